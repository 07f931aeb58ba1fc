/*
 * Shows one topic in detail: a header with author, time, text with a clickable theme link, images
 * and counters, above a paged list that holds either the topic's comments or the users who praised
 * it. The topic arrives as a serialized TopicVo in the intent or is fetched by id in getInfo;
 * either way initView, initData, initAdapter and updateInfoView then run in that order, because
 * each step uses views or data that the step before it set up. One LazyLoadListView is shared, and
 * clicks on the comment and praise counters swap the adapter on it between TopicCommentListAdapter
 * and PraiseAdapter. Comment actions pass the chosen comment through mTempComment and
 * mCurrComment. Server results update the local TopicVo counters in place and post EventBus events
 * so subscribers can follow the changes.
 */
package com.aldelin.volunteer.hexi.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.keyboard.utils.EmoticonsUtils;
import com.keyboard.view.EmoticonsEditText;
import com.rey.material.widget.DrawableCenterTextView;
import com.aldelin.mobilelibrary.adapter.ListAdapter;
import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.mobilelibrary.util.NetworkUtils;
import com.aldelin.mobilelibrary.util.StringUtils;
import com.aldelin.mobilelibrary.widget.ActionSheetDialog;
import com.aldelin.mobilelibrary.widget.ActionSheetHelper;
import com.aldelin.mobilelibrary.widget.list.LazyLoadListAdapter;
import com.aldelin.mobilelibrary.widget.list.LazyLoadListView;
import com.aldelin.photopicker.PhotoPreviewActivity;
import com.aldelin.volunteer.hexi.App;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.entity.AttachFile;
import com.aldelin.volunteer.hexi.api.entity.Comment;
import com.aldelin.volunteer.hexi.api.entity.PriseUser;
import com.aldelin.volunteer.hexi.api.entity.TopicVo;
import com.aldelin.volunteer.hexi.api.response.AddCommentResponse;
import com.aldelin.volunteer.hexi.api.response.BooleanResponse;
import com.aldelin.volunteer.hexi.api.response.CommentListResponse;
import com.aldelin.volunteer.hexi.api.response.PriseUserListResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.api.response.TopicVoResponse;
import com.aldelin.volunteer.hexi.dialog.ClueOperationDialog;
import com.aldelin.volunteer.hexi.eventbus.EventDeleteComment;
import com.aldelin.volunteer.hexi.eventbus.EventDeleteInformation;
import com.aldelin.volunteer.hexi.eventbus.EventTopicChanged;
import com.aldelin.volunteer.hexi.util.IMEUtils;
import com.aldelin.volunteer.hexi.util.ServerTimeUtils;
import com.aldelin.volunteer.hexi.util.ToastUtil;
import com.aldelin.volunteer.hexi.widget.AutoGridView;
import com.aldelin.volunteer.hexi.widget.EmoticonsKeyBoardCustomPopWindow;
import com.aldelin.volunteer.hexi.widget.RemoteCircleImageView;
import com.aldelin.volunteer.hexi.widget.RemoteImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

/**
 * The activity is its own click listener for the header, the input bar, the reload button and the
 * comment sheet buttons, so the one-second debounce in onClick applies to all of them. It also
 * listens for the emoji popup closing so it can hide the spacer view.
 */
public class TopicCommentActivity extends ActionBarActivity implements View.OnClickListener, PopupWindow.OnDismissListener {

    /**
     * Intent extra keys. TOPIC_VO carries a whole TopicVo. INFO_ID carries only an id and is used
     * when no TopicVo is passed.
     */
    private static final String INFO_ID = "info_id";
    private static final String IS_MINE = "is_mine";
    private static final String TOPIC_VO = "topicvo";

    /**
     * Both ids are read from the intent and used only to fill EventDeleteInformation when the
     * topic turns out to be deleted, so receivers can match the event to what opened this screen.
     */
    private long messageId;
    private long commentId;

    private TextView praiseButton;
    private TextView publicCommentButton;
    private View mHeader;
    private ImageView operationButton;
    private LazyLoadListView lazyListView;
    /**
     * Used instead of lazyListView when type is "wonderful": it shows only the header and has no
     * adapter.
     */
    private LazyLoadListView noUseList;
    private RemoteCircleImageView photo;
    private ImageView vIcon; //认证图标
    private TextView name;
    private TextView time;
    private AutoGridView imageGridView;
    private TextView content;
    private TextView infoView;
    private View commentInputLayout;
    private EmoticonsEditText commentInputEdit;
    private Button sendCommentButton;
    private ImageView emojiButton;
    /**
     * Holds the comment adapter. It is set to null while the praise list is shown and is rebuilt
     * by initAdapter when the comment counter is clicked.
     */
    private LazyLoadListAdapter<Comment> adapter;
    private ActionSheetDialog operationDialog;
    private RelativeLayout mChatContainer;

    /**
     * Comes from the TopicVo id or the INFO_ID extra, and defaults to 0 when neither is present. A
     * value of -1 makes getInfo close the screen.
     */
    private long mInfoId;
    /**
     * The comment being replied to. Null means the next send posts a top-level comment; doComment
     * reads it to choose the comment type and the receiver.
     */
    private Comment mCurrComment;
    private boolean isMine;
    private GridImageAdapter imageAdapter;
    /**
     * Makes lazyInit run only once, after the first comment page returns.
     */
    private boolean mLazyInit;
    /**
     * Spacer shown while the emoji popup is open and hidden again in onDismiss.
     */
    private View keyboardHeightView;
    private EmoticonsKeyBoardCustomPopWindow emojiKeyBoard;
    private TopicVo mTopicVo;
    /**
     * Time of the last accepted click in milliseconds. It starts at 0, so the first click always
     * passes the debounce.
     */
    private long lastClick;

    /**
     * Optional mode string from the intent. "wonderful" switches initView to the header-only list
     * and hides the comment input.
     */
    private String type;
    /**
     * Convenience wrapper that builds the intent with getIntent and starts the activity from the
     * given one.
     */
    public static void start(Activity context, TopicVo topicVo, long infoId, boolean isMine, long messageId, long commentId, String type) {

        context.startActivity(getIntent(context, topicVo, infoId, isMine, messageId, commentId, type));
    }

    /**
     * Builds the launch intent. The TopicVo is added only when it is non-null, and infoId only
     * when it is above 0, so a missing id is read back as 0 by processIntent. IS_MINE is always
     * put, which keeps getExtras() non-null for intents built here.
     */
    public static Intent getIntent(Context context, TopicVo topicVo, long infoId, boolean isMine, long messageId, long commentId, String type) {
        Intent intent = new Intent(context, TopicCommentActivity.class);
        intent.putExtra(IS_MINE, isMine);//是否是自己发布的
        if (topicVo != null) {
            intent.putExtra(TOPIC_VO, topicVo);
        }
        if (infoId > 0) {
            intent.putExtra(INFO_ID, infoId);//无话题对象时走接口获取数据
        }
        // These keys are plain literals rather than constants; processIntent reads the same
        // literals back.
        intent.putExtra("message_id", messageId);
        intent.putExtra("comment_id", commentId);
        intent.putExtra("type", type);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The intent is read before the layout is set because the choice of branch below depends
        // on mTopicVo.
        super.onCreate(savedInstanceState);
        needSession();
        processIntent(getIntent());
        setContentView(R.layout.topic_comment_layout);
        // The reload and data containers are looked up here, not in initView, because
        // showErrorView needs them even when getInfo fails before initView has ever run.
        notData = (LinearLayout) findViewById(R.id.ll_reload);
        dataView = (RelativeLayout) findViewById(R.id.rl_data);
        // Shared builder for every comment row's text, used by setContent.
        mBuilder = new SpannableStringBuilder();
        setTitle(R.string.topic_detail);
        // Leaving through the title-bar back button first posts the current topic, so subscribers
        // receive any counters changed on this screen.
        setLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTopicVo != null) {
                    postTopicChanged(mTopicVo);
                }
                finish();
            }
        });
        // With a TopicVo from the intent, the page is built at once. Otherwise the topic is
        // fetched first and getInfo runs the same four steps when it succeeds.
        if (mTopicVo != null) {
            initView();
            initData();
            initAdapter();
            updateInfoView();
        } else {
            getInfo();
        }
    }

    /**
     * Reports one view of the topic to the server. Only when the server returns true is the local
     * count raised by one and redrawn; for example, views 41 becomes 42, shown after the
     * info_browser label. The 5 is the same type code the comment, praise and delete calls here
     * pass.
     */
    private void updateInfoView() {
        API.updateInforView(null, mTopicVo.casualTalk.id, 5, new SimpleResponseListener<BooleanResponse>() {
            @Override
            public void onSuccess(BooleanResponse response) {
                // Callbacks can arrive after the screen closes, so the views are only touched
                // while the activity is not finishing.
                if (!isFinishing()) {
                    if (response.isSuccess() && response.response.getModule()) {
                        mTopicVo.casualTalk.views++;
                        infoView.setText(getString(R.string.info_browser) + mTopicVo.casualTalk.views);
                    } else {
                        toastIfResumed(response.getErrorMessage());
                    }
                }
            }

            @Override
            public void onError(HError error) {
                super.onError(error);
                toastIfResumed(error.getErrorMsg());
            }
        });
    }

    /**
     * Loads the topic by mInfoId when no TopicVo was passed in, and on a reload click. It leaves
     * at once for -1 and shows the error panel without a request when the network is down.
     */
    private void getInfo() {
        if (mInfoId == -1) {
            ToastUtil.toast(TopicCommentActivity.this, R.string.info_has_del);
            finish();
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(this)) {
            showErrorView(getString(R.string.errcode_network_unavailable));
            return;
        } else {
            API.getTopicById(this, mInfoId, new SimpleResponseListener<TopicVoResponse>() {

                @Override
                public void onSuccess(final TopicVoResponse response) {
                    if (!isFinishing()) {
                        if (response.isSuccess()) {
                            mTopicVo = response.response.getModule();
                            // An empty toString or a missing casualTalk is treated as a deleted
                            // topic: the code only shows a toast and none of the views are built.
                            if (TextUtils.isEmpty(mTopicVo.toString()) || mTopicVo.casualTalk == null) {
                                ToastUtil.toast(TopicCommentActivity.this, R.string.info_deleted_remind);
                            } else {
                                // delState 1 marks a soft-deleted topic. The code posts
                                // EventDeleteInformation with type 5 and the ids it was opened
                                // with, then calls finish. finish does not return, so the views
                                // below are still built while the activity closes.
                                if (mTopicVo.casualTalk.delState == 1) {//软删除
                                    ToastUtil.toast(TopicCommentActivity.this, R.string.info_deleted_remind);
                                    EventDeleteInformation event = new EventDeleteInformation();
                                    event.inforType = 5;
                                    event.informId = mTopicVo.casualTalk.id;
                                    event.messageId = messageId;
                                    event.commentId = commentId;
                                    EventBus.getDefault().post(event);
                                    finish();
                                }
                                // Switches from the error panel back to the data panel before
                                // running the same setup sequence as onCreate.
                                dataView.setVisibility(View.VISIBLE);
                                notData.setVisibility(View.GONE);
                                initView();
                                initData();
                                initAdapter();
                                updateInfoView();
                            }
                        } else {
                            showErrorView(response.getErrorMessage());
                        }
                    }
                }

                @Override
                public void onError(HError error) {
                    super.onError(error);
                    showErrorView(error.getErrorMsg());
                }
            });
        }
    }

    private RelativeLayout dataView; //数据显示部分
    private LinearLayout notData; //无数据显示部分
    private TextView textError;
    private DrawableCenterTextView reloadButton;

    /**
     * Shows the message as a toast and swaps the data panel for the error panel. The error text
     * and reload button are looked up on each call, and a reload click goes through onClick to
     * getInfo, subject to the debounce.
     */
    private void showErrorView(String error) {
        toastIfResumed(error);
        dataView.setVisibility(View.GONE);
        notData.setVisibility(View.VISIBLE);
        textError = (TextView) findViewById(R.id.tv_error);
        textError.setText(error);
        reloadButton = (DrawableCenterTextView) findViewById(R.id.btn_reload);
        reloadButton.setOnClickListener(this);
    }

    /**
     * Finds the input bar and inflates the topic header. It must run before initData and
     * initAdapter, which write into these views and attach an adapter to lazyListView.
     */
    private void initView() {
        mChatContainer = (RelativeLayout) findViewById(R.id.chatContainer);
        commentInputLayout = findViewById(R.id.comment_input_layout);
        emojiButton = (ImageView) findViewById(R.id.emoji_button);
        emojiButton.setOnClickListener(this);

        commentInputEdit = (EmoticonsEditText) findViewById(R.id.input_edit);
        sendCommentButton = (Button) findViewById(R.id.add_comment_btn);
        sendCommentButton.setOnClickListener(this);
        keyboardHeightView = findViewById(R.id.keyboard_height);

        // The send button's background only reflects whether the raw text is empty. doComment
        // trims first, so text of only spaces shows the active button but sends nothing.
        commentInputEdit.setOnTextChangedInterface(new EmoticonsEditText.OnTextChangedInterface() {
            @Override
            public void onTextChanged(CharSequence charSequence) {
                String text = charSequence.toString();
                if (TextUtils.isEmpty(text)) {
                    sendCommentButton.setBackgroundResource(R.drawable.btn_send_bg_disable);
                } else {
                    sendCommentButton.setBackgroundResource(R.drawable.btn_send_bg);
                }
            }
        });
        commentInputEdit.setHint(R.string.topic_hint_comment);
        sendCommentButton.setText(R.string.topic_send_comment);

        lazyListView = (LazyLoadListView) findViewById(R.id.list_view);
        // The header is inflated without a parent and added to a list as a header view, so it
        // scrolls with the rows.
        mHeader = LayoutInflater.from(this).inflate(R.layout.topic_detail_header, null);
        photo = (RemoteCircleImageView) mHeader.findViewById(R.id.user_photo);
        vIcon = (ImageView) mHeader.findViewById(R.id.user_authentication);
        name = (TextView) mHeader.findViewById(R.id.user_name);
        time = (TextView) mHeader.findViewById(R.id.topic_time);
        imageGridView = (AutoGridView) mHeader.findViewById(R.id.image_grid);
        content = (TextView) mHeader.findViewById(R.id.topic_content);
        operationButton = (ImageView) mHeader.findViewById(R.id.operation_button);
        publicCommentButton = (TextView) mHeader.findViewById(R.id.comment_num);
        praiseButton = (TextView) mHeader.findViewById(R.id.praise_num);
        infoView = (TextView) mHeader.findViewById(R.id.tv_browser);
        publicCommentButton.setOnClickListener(this);
        praiseButton.setOnClickListener(this);
        operationButton.setOnClickListener(this);
        mHeader.findViewById(R.id.topic_user_layout).setOnClickListener(this);
        noUseList = (LazyLoadListView) findViewById(R.id.nouse_list);
        // In "wonderful" mode the header lives in noUseList, which gets a null adapter so it shows
        // the header alone, and the comment input is hidden.
        if (type != null && "wonderful".equals(type)) {//精彩赞 要放到无用的list中显示
            noUseList.setVisibility(View.VISIBLE);
            lazyListView.setVisibility(View.GONE);
            commentInputLayout.setVisibility(View.GONE);
            noUseList.setAdapter(null);
            noUseList.addHeaderView(mHeader);
        } else {
            noUseList.setVisibility(View.GONE);
            lazyListView.setVisibility(View.VISIBLE);
            commentInputLayout.setVisibility(View.VISIBLE);
            // addHeaderView runs before initAdapter calls setAdapter. Older ListView versions
            // reject headers added after an adapter is set.
            lazyListView.addHeaderView(mHeader);
        }
    }

    /**
     * Creates a fresh comment adapter with 10 rows per page. Each lazy page request goes to
     * loadPublicPageData, and resetAndLoad starts again from the first page. It also runs from the
     * comment_num click, which reloads the list, and it restores the item click listener that the
     * praise view removes. In "wonderful" mode it still runs even though lazyListView is hidden.
     */
    private void initAdapter() {
        adapter = new TopicCommentListAdapter(this, lazyListView);
        adapter.setPageSize(10);
        adapter.setOnLazyPagerListener(new LazyLoadListAdapter.OnLazyLoadPagerListener() {
            @Override
            public void onLazy(int page, int pageSize) {
                loadPublicPageData(page, pageSize);
            }
        });
        lazyListView.setAdapter(adapter);
        adapter.resetAndLoad();
        lazyListView.setOnItemClickListener(mCommentItemClickListener);
    }

    /**
     * Fills the header from mTopicVo: counters, icons, avatar, badge, name, time, text and images.
     * It assumes mTopicVo and casualTalk are non-null and that initView has run.
     */
    private void initData() {
        infoView.setText(getString(R.string.info_browser) + mTopicVo.casualTalk.views);
        publicCommentButton.setText(String.valueOf(mTopicVo.casualTalk.commentNum));
        praiseButton.setText(String.valueOf(mTopicVo.casualTalk.praiseNum));
        setCommnetIcon(publicCommentButton, mTopicVo.casualTalk.commentNum);
        setPraisedIcon(mTopicVo.praiseState);

        if (mTopicVo.publishUserHeaderUrl != null) {
            photo.setImageUri(mTopicVo.publishUserHeaderUrl);
        } else {
            photo.setImageResource(R.drawable.icon_default_user_head);
        }

        // For the user's own topic, the avatar comes from the current user rather than from the
        // topic data, with the default head used when no URL is set.
        if (isMine) {
            String headUrl = user.getHeaderUrl();
            if (String.valueOf(user.getId()) == null || headUrl == null) {
                photo.setImageResource(R.drawable.icon_default_user_head);
            } else {
                photo.setImageUri(headUrl);
            }
        }

        // Shows the badge when the author's certifiedType is positive. For the user's own topic,
        // the current user's certifiedType decides instead.
        if (mTopicVo.certifiedType > 0) {
            vIcon.setVisibility(View.VISIBLE);
        } else {
            vIcon.setVisibility(View.GONE);
        }

        if (isMine) {
            if (user.getCertifiedType() > 0) {
                vIcon.setVisibility(View.VISIBLE);
            } else {
                vIcon.setVisibility(View.GONE);
            }
        }

        name.setText(mTopicVo.casualTalk.nickName);
        // publishDate is read as epoch milliseconds and shown to the minute in the device's
        // default time zone.
        Date date = new Date();
        date.setTime(Long.valueOf(mTopicVo.casualTalk.publishDate));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        time.setText(format.format(date));
        setContextText(content, mTopicVo.casualTalk.themeContentName, mTopicVo.casualTalk.contentText);

        // The grid shows thumbnails through GridImageAdapter, and the empty ColorDrawable selector
        // removes the pressed highlight. A click sends the full-size physicsFullFileName of every
        // image to the preview, opened at the clicked position.
        if (mTopicVo.hasImgAttach) {
            imageGridView.setVisibility(View.VISIBLE);
            imageGridView.setSelector(new ColorDrawable(0));
            imageAdapter = new GridImageAdapter(this);
            imageAdapter.setList(mTopicVo.imgAttachFiles);
            imageGridView.setAdapter(imageAdapter);
            imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    if (mTopicVo.imgAttachFiles != null) {
                        ArrayList<String> bigImagePathList = new ArrayList<String>(mTopicVo.imgAttachFiles.size());
                        for (AttachFile file : mTopicVo.imgAttachFiles) {
                            bigImagePathList.add(file.physicsFullFileName);
                        }
                        PhotoPreviewActivity.launch(TopicCommentActivity.this, bigImagePathList, position);
                    }
                }
            });
        } else {
            imageGridView.setVisibility(View.GONE);
        }
        mHeader.setOnClickListener(this);
    }

    /**
     * Runs once after the first comment page response, whether it succeeded or failed. It redraws
     * the image grid and sets the topic text again. The guards skip it when closing, already done,
     * or when there is no topic.
     */
    private void lazyInit() {
        if (isFinishing() || mLazyInit || mTopicVo == null) {
            return;
        }

        mLazyInit = true;

        if (imageAdapter != null) {
            imageAdapter.notifyDataSetChanged();
        }
        setContextText(content, mTopicVo.casualTalk.themeContentName, mTopicVo.casualTalk.contentText);
    }

    /**
     * The theme link span is created once and reused; mSpanBuilder is cleared and refilled on each
     * setContextText call.
     */
    private ClickableSpan clickableSpan;
    private SpannableStringBuilder mSpanBuilder = new SpannableStringBuilder();
    private SpannableString builder;

    /**
     * Builds the topic text: an optional clickable theme label made from theme_link_format,
     * followed by the content. EmoticonsUtils.buildFace then works on the builder before it is set
     * on the TextView.
     */
    private void setContextText(TextView contentView, String themeName, String content) {
        if (clickableSpan == null) {
            clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Opens the theme list with the current topic's theme id and name. It reads
                    // mTopicVo when clicked, not when the span was created.
                    TopicThemeListActivity.start(TopicCommentActivity.this, mTopicVo.casualTalk.themeContentId, mTopicVo.casualTalk.themeContentName);// 第一个参数是话题详情的主题内容id,第二个参数是主题内容名称
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // 设置文字的颜色和下划线
                    ds.setUnderlineText(false);
                    ds.setColor(getResources().getColor(R.color.theme_color));
                }
            };
        }
        // The builder is shared and lazyInit calls this method a second time, so without clear the
        // theme and content would be appended twice.
        mSpanBuilder.clear();

        if (!TextUtils.isEmpty(themeName)) {
            String themeSpan = String.format(getString(R.string.theme_link_format), themeName);
            builder = new SpannableString(themeSpan);
            // The span covers the whole formatted theme string, from 0 to its length, so every
            // character of the label is clickable.
            builder.setSpan(clickableSpan, 0, themeSpan.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            mSpanBuilder.append(builder);
        }
        // LinkMovementMethod is what passes touches to the ClickableSpan; without it the theme
        // label would not react to clicks.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        mSpanBuilder.append(content);

        EmoticonsUtils.buildFace(this, contentView, mSpanBuilder);
        contentView.setText(mSpanBuilder);
    }

    //请求最新评论
    private void loadPublicPageData(int page, int pageSize) {
        // Fetches one page of the topic's comments with type 5. On success it sets the server's
        // total before filling rows so the adapter can tell when paging ends. A failed response
        // only shows a toast, while a transport error also marks the lazy load as failed. Both
        // paths call lazyInit.
        API.getCommentList(null, mTopicVo.casualTalk.id, 5, page, pageSize, new SimpleResponseListener<CommentListResponse>() {

            @Override
            public void onSuccess(CommentListResponse commentListResponse) {
                if (!isFinishing()) {
                    if (commentListResponse.isSuccess()) {
                        adapter.setTotal(commentListResponse.response.getModule().total);
                        adapter.fillLazyData(commentListResponse.response.getModule().rows);
                    } else {
                        toastIfResumed(commentListResponse.getErrorMessage());
                    }
                    lazyInit();
                }
            }

            @Override
            public void onError(HError error) {
                super.onError(error);
                toastIfResumed(error.getErrorMsg());
                adapter.onLazyDataError();
                lazyInit();
            }
        });
    }

    /**
     * Shared by every comment row: setContent clears and refills it for each row it draws.
     */
    private SpannableStringBuilder mBuilder;
    private ForegroundColorSpan mColorSpan;

    /**
     * Shows a comment's text in a row. Without replyNick the content is rendered with emoticons
     * directly. With replyNick, a topic_reply_user header is put before the content and colored
     * with the theme color.
     */
    public void setContent(TextView tv_content, String replyNick, String content) {
        if (TextUtils.isEmpty(replyNick)) {
            EmoticonsUtils.displayFace(this, tv_content, content, mBuilder);
        } else {
            if (mColorSpan == null) {
                mColorSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.theme_color));
            }
            String header = getString(R.string.topic_reply_user, replyNick);
            // The span runs from one character before the nick to its end. For example, a nick of
            // 3 characters found at index 2 gives a span from 1 to 5. This needs the formatted
            // header to contain replyNick at index 1 or later.
            int index = header.indexOf(replyNick);
            mBuilder.clear();
            mBuilder.append(header);
            mBuilder.append(content);
            mBuilder.setSpan(mColorSpan, index - 1, replyNick.length() + index, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
            EmoticonsUtils.buildFace(this, tv_content, mBuilder);
            tv_content.setText(mBuilder);
        }
    }

    /**
     * Cached row views for listitem_comment, kept in the convertView tag.
     */
    class ViewHolder {
        public View listitem;
        public ImageView conmet_item_icon;
        public RemoteCircleImageView icon;
        public TextView time;
        public TextView name;
        public TextView reply;
        public ImageView v_icon;
    }

    /**
     * Comment rows for lazyListView; paging itself is handled by LazyLoadListAdapter.
     */
    public class TopicCommentListAdapter extends LazyLoadListAdapter<Comment> {

        public TopicCommentListAdapter(Context context, LazyLoadListView lazyListView) {
            super(context, lazyListView);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled view without a tag is inflated again, so only rows that carry a
            // ViewHolder are reused.
            if (convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(TopicCommentActivity.this).inflate(R.layout.listitem_comment, null);
                holder = new ViewHolder();
                holder.v_icon = (ImageView) convertView.findViewById(R.id.v_icon);
                holder.name = (TextView) convertView.findViewById(R.id.comment_item_name);
                holder.time = (TextView) convertView.findViewById(R.id.comment_item_time);
                holder.reply = (TextView) convertView.findViewById(R.id.comment_item_reply);
                holder.icon = (RemoteCircleImageView) convertView.findViewById(R.id.comment_item_icon);
                holder.listitem = convertView.findViewById(R.id.listitem);
                holder.conmet_item_icon = (ImageView) convertView.findViewById(R.id.conmet_item_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A negative position hides the row content instead of reading an item.
            if (position < 0) {
                holder.listitem.setVisibility(View.GONE);
            } else {
                holder.listitem.setVisibility(View.VISIBLE);
                int realPosition = position;
                // The row's position is also stored under its own tag key, separate from the
                // ViewHolder tag.
                convertView.setTag(R.id.position, Integer.valueOf(realPosition));
                Comment comment = getItem(realPosition);
                // commentType 0 is a top-level comment: no reply prefix, and commentDate as the
                // time. Any other type is a reply, showing replyNickName and replyDate.
                if (comment.commentType == 0) {
                    setContent(holder.reply, "", comment.contentText);
                    holder.time.setText(ServerTimeUtils.TimeToDisplay(Long.valueOf(comment.commentDate)));
                } else {
                    setContent(holder.reply, comment.replyNickName, comment.contentText);
                    holder.time.setText(ServerTimeUtils.TimeToDisplay(Long.valueOf(comment.replyDate)));
                }

                //过滤制表符\t等无用字符
                String nickName = comment.commentNickName;
                if (nickName != null) {
                    if (nickName != null) {
                        nickName = nickName.replaceAll("[\\t\\n\\r]", "");
                    }
                    comment.commentNickName = nickName;
                }

                holder.name.setText(comment.commentNickName);
                if (comment.commentHeaderUrl != null) {
                    holder.icon.setImageUri(comment.commentHeaderUrl);
                } else {
                    holder.icon.setImageResource(R.drawable.icon_default_user_head);
                }
                Long certifyType = comment.certifiedType;
                if (certifyType != null && certifyType > 0) {
                    holder.v_icon.setVisibility(View.VISIBLE);
                } else {
                    holder.v_icon.setVisibility(View.GONE);
                }

                // The author marker is shown only when the commenter's nickname equals the topic
                // author's nickname, so the match is by name, not by user id. It is hidden when
                // either name is empty.
                String conNickName = null;
                if (comment.commentNickName != null) {
                    conNickName = comment.commentNickName.toString();
                }

                String bnickName = mTopicVo.casualTalk.nickName.toString();
                if (StringUtils.isEmpty(conNickName) || StringUtils.isEmpty(bnickName)) {
                    holder.conmet_item_icon.setVisibility(View.GONE);
                } else if (conNickName.equals(bnickName)) {
                    holder.conmet_item_icon.setVisibility(View.VISIBLE);
                } else {
                    holder.conmet_item_icon.setVisibility(View.GONE);
                }
            }
            return convertView;
        }
    }

    /**
     * Copies the launch extras into fields without touching any view, which is why it can run
     * before setContentView. A passed TopicVo supplies mInfoId; otherwise INFO_ID is read with 0
     * as the default.
     */
    private void processIntent(Intent intent) {
        if (intent.getExtras().containsKey(TOPIC_VO)) {
            mTopicVo = (TopicVo) intent.getSerializableExtra(TOPIC_VO);
            mInfoId = mTopicVo.casualTalk.id;
        } else {
            mInfoId = intent.getLongExtra(INFO_ID, 0);
        }
        isMine = intent.getBooleanExtra(IS_MINE, false);
        messageId = intent.getLongExtra("message_id", 0);
        commentId = intent.getLongExtra("comment_id", 0);
        type = intent.getStringExtra("type");
    }

    @Override
    public void onClick(View v) {

        // Drops any click within 1000 ms of the last accepted one. For example, clicks at 0 ms and
        // 1200 ms are handled, but one at 800 ms is ignored. Buttons in the comment sheet are
        // throttled too.
        if ((System.currentTimeMillis() - lastClick) > 1000) { //防止重复点击
            lastClick = System.currentTimeMillis();
        } else {
            return;
        }

        switch (v.getId()) {
            case R.id.btn_reload:
                getInfo();
                break;
            case R.id.input_edit:
                IMEUtils.showSoftinput(commentInputEdit);
                break;
            case R.id.emoji_button:
                showEmojiKeyboard();
                break;
            case R.id.add_comment_btn:
                doComment();
                break;
            case R.id.operation_button:
                showOperationDialog();
                break;
            case R.id.cancel:
                operationDialog.dismiss();
                break;
            // Closes the sheet, then sets up the reply 350 ms later, reading mTempComment at that
            // moment.
            case R.id.reply_comment:
                operationDialog.dismiss();
                App.getApplication().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setReplyComment(mTempComment);
                    }
                }, 350);
                break;
            case R.id.delete_comment:
                operationDialog.dismiss();
                deleteComment();
                break;
            // The sheet built in mCommentItemClickListener hides this button, so this case only
            // runs for views that show it.
            case R.id.update_comment:
                operationDialog.dismiss();
                updateCommentShowSate();
                break;
            // Returns to the comment view: shows the input bar, rebuilds the comment adapter from
            // page one, and drops the praise adapter.
            case R.id.comment_num:
                mChatContainer.setVisibility(View.VISIBLE);
                initAdapter();
                praiseAdapter = null;
                break;
            // Switches the shared list to praise users, 20 per page, with the input bar hidden and
            // row clicks turned off. doPraise also adds the user's praise if the topic has not
            // been praised yet, and the comment adapter is dropped.
            case R.id.praise_num:
                mChatContainer.setVisibility(View.GONE);
                praiseAdapter = new PraiseAdapter(this, lazyListView);
                praiseAdapter.setPageSize(20);
                praiseAdapter.setOnLazyPagerListener(new LazyLoadListAdapter.OnLazyLoadPagerListener() {
                    @Override
                    public void onLazy(int page, int pageSize) {
                        loadPublicPage(page, pageSize);
                    }
                });
                praiseAdapter.resetAndLoad();
                lazyListView.setOnItemClickListener(null);
                doPraise();
                adapter = null;
                break;
            // Tapping the author area goes back to a top-level comment rather than a reply.
            case R.id.topic_user_layout:
                setReplyComment(null);
                break;
        }
    }

    /**
     * Sends a praise only when praiseState is 0. On success it sets the state to 1, raises the
     * count by one and redraws the counter and icon. State 1 only shows the already-praised toast,
     * and any other state does nothing.
     */
    private void doPraise() {
        if (mTopicVo != null && mTopicVo.praiseState == 0) {
            API.addTopicPraise(this, mTopicVo.casualTalk.id, user.getId(), new SimpleResponseListener<BooleanResponse>() {

                @Override
                public void onSuccess(BooleanResponse response) {
                    if (!isFinishing()) {
                        if (response.isSuccess() && response.response.getModule()) {
                            mTopicVo.praiseState = 1;
                            mTopicVo.casualTalk.praiseNum++;
                            ToastUtil.toast(TopicCommentActivity.this, R.string.praise_success);
                            praiseButton.setText(String.valueOf(mTopicVo.casualTalk.praiseNum));
                            setPraisedIcon(mTopicVo.praiseState);
                        } else {
                            toastIfResumed(response.getErrorMessage());
                        }
                    }
                }

                @Override
                public void onError(HError error) {
                    // On failure, the network is checked again so the user sees the standard
                    // offline message instead of the raw error text.
                    if (!NetworkUtils.isNetworkAvailable(TopicCommentActivity.this)) {
                        ToastUtil.toast(TopicCommentActivity.this, R.string.errcode_network_unavailable);
                    } else {
                        toastIfResumed(error.getErrorMsg());
                    }
                }
            });
        } else if (mTopicVo != null && mTopicVo.praiseState == 1) {
            ToastUtil.toast(TopicCommentActivity.this, R.string.praise_already);
        }
    }

    /**
     * State 0 shows the gray icon and any other value the blue one. setBounds is needed because
     * setCompoundDrawables draws with the bounds already set on the drawable.
     */
    private void setPraisedIcon(int praiseState) {
        final Drawable drawable;
        if (praiseState == 0) {
            drawable = getResources().getDrawable(R.drawable.icon_praise_gray);
        } else {
            drawable = getResources().getDrawable(R.drawable.icon_praise_blue);
        }
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        praiseButton.setCompoundDrawables(drawable, null, null, null);
    }


    /**
     * Cached row views for prise_user_item, used by PraiseAdapter.
     */
    class ViewHolderCo {
        public TextView name;
        public RemoteCircleImageView icon;
        public TextView time;
        public ImageView v_icon;
        public View spaceView;
    }

    /**
     * Praise user rows on the same lazyListView, paged through loadPublicPage.
     */
    public class PraiseAdapter extends LazyLoadListAdapter<PriseUser> {

        public PraiseAdapter(Context context, LazyLoadListView lazyListView) {
            super(context, lazyListView);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PriseUser cPriseUser = getItem(position);
            ViewHolderCo viewHolder;

            if (convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(TopicCommentActivity.this).inflate(R.layout.prise_user_item, null);
                viewHolder = new ViewHolderCo();
                viewHolder.v_icon = (ImageView) convertView.findViewById(R.id.v_icon);
                viewHolder.name = (TextView) convertView.findViewById(R.id.comment_item_name);
                viewHolder.time = (TextView) convertView.findViewById(R.id.comment_item_time);
                viewHolder.icon = (RemoteCircleImageView) convertView.findViewById(R.id.comment_item_icon);
                viewHolder.spaceView = convertView.findViewById(R.id.view_space);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolderCo) convertView.getTag();
            }
            // The spacer separates rows and is hidden on the last loaded row.
            if (viewHolder.spaceView != null) {
                viewHolder.spaceView.setVisibility(View.VISIBLE);
                if (position == getList().size() - 1) {
                    viewHolder.spaceView.setVisibility(View.GONE);
                }
            }
            if (cPriseUser != null) {
                // The avatar is cleared first so a recycled row does not briefly show the previous
                // user's image.
                viewHolder.icon.setImageUri(null);
                viewHolder.name.setText(cPriseUser.nickName);
                if (!StringUtils.isEmpty(cPriseUser.praiseDate)) {
                    // praiseDate is read as epoch milliseconds and shown to the second; an empty
                    // value leaves the time text unchanged.
                    Date date = new Date(Long.valueOf(cPriseUser.praiseDate));
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    viewHolder.time.setText(sdf.format(date));
                }

                if (cPriseUser.headerUrl != null) {
                    viewHolder.icon.setImageUri(cPriseUser.headerUrl);
                } else {
                    viewHolder.icon.setImageResource(R.drawable.icon_default_user_head);
                }
                Long certifyType = cPriseUser.certifiedType;

                if (certifyType != null && certifyType > 0) {
                    viewHolder.v_icon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.v_icon.setVisibility(View.GONE);
                }
            }
            return convertView;
        }
    }

    /**
     * Opens the topic operation dialog. A delete result (requestCode 1) or an update result
     * (requestCode 2) shows its toast, then posts EventDeleteInformation and closes the screen. A
     * follow change only adjusts concernState and concernNum on the local TopicVo.
     */
    private void showOperationDialog() {
        ClueOperationDialog dialog = new ClueOperationDialog(this, mTopicVo, new ClueOperationDialog.OperationListener() {
            @Override
            public void onDeleteSuccess(int requestCode) {
                if (requestCode == 1) {
                    ToastUtil.toast(TopicCommentActivity.this, R.string.delete_success);
                } else if (requestCode == 2) {
                    ToastUtil.toast(TopicCommentActivity.this, R.string.update_success);
                }
                EventDeleteInformation event = new EventDeleteInformation();
                event.inforType = 5;
                event.informId = mTopicVo.casualTalk.id;
                event.messageId = messageId;
                event.commentId = commentId;
                EventBus.getDefault().post(event);
                finish();
            }

            @Override
            public void onConcernSuccess(boolean isConcern) {
                if (isConcern) {
                    mTopicVo.concernState = 1;
                    mTopicVo.casualTalk.concernNum++;
                    ToastUtil.toast(TopicCommentActivity.this, R.string.concern_success);
                } else {
                    mTopicVo.concernState = 0;
                    mTopicVo.casualTalk.concernNum--;
                    ToastUtil.toast(TopicCommentActivity.this, R.string.cancel_concern_success);
                }
            }
        });
        dialog.show();
    }

    /**
     * The comment picked in the list, used by the reply, delete and hide actions. Delete and hide
     * clear it before sending their request.
     */
    private Comment mTempComment;
    private AdapterView.OnItemClickListener mCommentItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is the header view, so the first comment is at list position 1 and is
            // read with index 0.
            Comment comment = adapter.getItem(position - 1);
            if (comment != null) {
                mTempComment = comment;
                // commentUserId is turned into text and compared with user.getId(). The user's own
                // comments open a sheet with reply, delete and cancel; other comments go straight
                // to reply.
                if ((comment.commentUserId + "").equals(user.getId())) {
                    View v = getLayoutInflater().inflate(R.layout.dialog_my_comment_operation, null);
                    v.findViewById(R.id.reply_comment).setOnClickListener(TopicCommentActivity.this);
                    v.findViewById(R.id.delete_comment).setOnClickListener(TopicCommentActivity.this);
                    v.findViewById(R.id.update_comment).setOnClickListener(TopicCommentActivity.this);
                    v.findViewById(R.id.cancel).setOnClickListener(TopicCommentActivity.this);
                    v.findViewById(R.id.update_comment).setVisibility(View.GONE);
                    operationDialog = ActionSheetHelper.createActionDialog(TopicCommentActivity.this, v);
                    operationDialog.show();
                } else {
                    setReplyComment(mTempComment);
                }
            }
        }
    };

    /**
     * Sets the reply target, with null meaning a top-level comment. The draft is cleared only when
     * the target user changes: picking a second comment by user 7 keeps the text, while moving to
     * user 9 clears it. Top-level counts as user 0. It then updates the hint, opens the soft
     * keyboard and closes the emoji popup.
     */
    public void setReplyComment(Comment comment) {
        //返回相同的评论人id判断
        long ccUserId = mCurrComment == null ? 0 : mCurrComment.commentUserId;
        long rcUserId = comment == null ? 0 : comment.commentUserId;
        if (ccUserId != rcUserId) {
            commentInputEdit.setText("");
        }
        mCurrComment = comment;
        if (mCurrComment == null) {
            commentInputEdit.setHint(R.string.topic_hint_comment);
        } else {
            commentInputEdit.setHint(getString(R.string.topic_reply_user, mCurrComment.commentNickName));
        }
        IMEUtils.showSoftinput(commentInputEdit);
        if (emojiKeyBoard != null && emojiKeyBoard.isShowing()) {
            emojiKeyBoard.dismiss();
        }
    }

    /**
     * Non-null only while the praise list is active; loadPublicPage fills it.
     */
    private PraiseAdapter praiseAdapter;

    /**
     * Creates the emoji popup on first use and binds it to the comment field so chosen emoticons
     * are inserted there. The spacer is shown with it, and onDismiss hides the spacer again.
     */
    public void showEmojiKeyboard() {
        if (emojiKeyBoard == null) {
            emojiKeyBoard = new EmoticonsKeyBoardCustomPopWindow(this);
            emojiKeyBoard.setOnDismissListener(this);
            // 绑定表情
            emojiKeyBoard.setBuilder(EmoticonsUtils.getBuilder(this));
            // 绑定需要插入表情的EditText
            emojiKeyBoard.setEditText(commentInputEdit);
        }
        emojiKeyBoard.showPopupWindow(commentInputEdit);
        keyboardHeightView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDismiss() {
        keyboardHeightView.setVisibility(View.GONE);
    }

    /**
     * A back press first closes the emoji popup if it is open, and only otherwise goes through the
     * normal back handling.
     */
    @Override
    public void onBackPressed() {
        if (emojiKeyBoard != null && emojiKeyBoard.isShowing()) {
            emojiKeyBoard.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sends the trimmed input as a comment; for example, "  hi " is sent as "hi" and empty text
     * sends nothing. With a reply target, the type is 1 and the receiver is that commenter;
     * otherwise the type is 0 and the receiver is -1. On success it resets to top-level mode,
     * reloads the list from page one and adds 1 to the counter.
     */
    private void doComment() {
        String text = commentInputEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(text)) {
            long commentType = 0;
            long receiverId = -1;
            if (mCurrComment != null) {
                commentType = 1;
                receiverId = mCurrComment.commentUserId;
            }
            String headerUrl = user.getHeaderUrl();
            API.addTopicComment(this, text, mTopicVo.casualTalk.id, user.getId(), commentType, headerUrl, receiverId, new SimpleResponseListener<AddCommentResponse>() {

                        @Override
                        public void onSuccess(AddCommentResponse addCommentResponse) {
                            if (!isFinishing()) {
                                if (addCommentResponse.isSuccess() && addCommentResponse.response.getModule() != null) {
                                    ToastUtil.toast(TopicCommentActivity.this, R.string.comment_success);
                                    mCurrComment = null;
                                    commentInputEdit.setText("");
                                    commentInputEdit.setHint(R.string.topic_hint_comment);
                                    adapter.resetAndLoad();
                                    updateCommentCount(1);
                                } else {
                                    toastIfResumed(addCommentResponse.getErrorMessage());
                                }
                            }
                        }

                        @Override
                        public void onError(HError error) {
                            if (!NetworkUtils.isNetworkAvailable(TopicCommentActivity.this)) {
                                ToastUtil.toast(TopicCommentActivity.this, R.string.errcode_network_unavailable);
                            } else {
                                toastIfResumed(error.getErrorMsg());
                            }
                        }
                    }

            );
        }
    }

    /**
     * Deletes mTempComment, capturing its id and clearing the field before the request. On success
     * it posts EventDeleteComment with the topic id as text, reloads the list and lowers the
     * counter by one.
     */
    private void deleteComment() {
        if (mTempComment != null) {
            final long commentId = mTempComment.id;
            mTempComment = null;
            API.deleteTopicComment(this, commentId, 5, new SimpleResponseListener<BooleanResponse>() {
                @Override
                public void onSuccess(BooleanResponse booleanResponse) {
                    if (!isFinishing()) {
                        if (booleanResponse.isSuccess() && booleanResponse.response.getModule()) {
                            ToastUtil.toast(TopicCommentActivity.this, R.string.del_comment_success);
                            EventDeleteComment event = new EventDeleteComment();
                            event.informId = String.valueOf(mInfoId);
                            event.commentId = commentId;
                            EventBus.getDefault().post(event);
                            adapter.resetAndLoad();
                            updateCommentCount(-1);
                        } else {
                            toastIfResumed(booleanResponse.getErrorMessage());
                        }

                    }
                }

                @Override
                public void onError(HError error) {
                    if (!NetworkUtils.isNetworkAvailable(TopicCommentActivity.this)) {
                        ToastUtil.toast(TopicCommentActivity.this, R.string.errcode_network_unavailable);
                    } else {
                        toastIfResumed(error.getErrorMsg());
                    }
                }
            });
        }
    }

    /**
     * Follows the same flow as deleteComment but calls updateTopicComment with 5 and 1. On success
     * it is treated like a removal: the same event is posted, the list is reloaded and the counter
     * goes down by one.
     */
    private void updateCommentShowSate() {
        if (mTempComment != null) {
            final long commentId = mTempComment.id;
            mTempComment = null;
            API.updateTopicComment(this, commentId, 5, 1, new SimpleResponseListener<BooleanResponse>() {
                @Override
                public void onSuccess(BooleanResponse booleanResponse) {
                    if (!isFinishing()) {
                        if (booleanResponse.isSuccess() && booleanResponse.response.getModule()) {
                            ToastUtil.toast(TopicCommentActivity.this, R.string.update_comment_success);
                            EventDeleteComment event = new EventDeleteComment();
                            event.informId = String.valueOf(mInfoId);
                            event.commentId = commentId;
                            EventBus.getDefault().post(event);
                            adapter.resetAndLoad();
                            updateCommentCount(-1);
                        } else {
                            toastIfResumed(booleanResponse.getErrorMessage());
                        }

                    }
                }

                @Override
                public void onError(HError error) {
                    if (!NetworkUtils.isNetworkAvailable(TopicCommentActivity.this)) {
                        ToastUtil.toast(TopicCommentActivity.this, R.string.errcode_network_unavailable);
                    } else {
                        toastIfResumed(error.getErrorMsg());
                    }
                }
            });
        }
    }

    /**
     * Posts the current TopicVo, counters included, to EventBus subscribers.
     */
    private void postTopicChanged(TopicVo topicVo) {
        EventTopicChanged event = new EventTopicChanged(topicVo);
        EventBus.getDefault().post(event);
    }

    /**
     * Adds a signed change to the local comment count and redraws it: +1 after sending, -1 after
     * delete or hide. For example, going from 1 to 0 also switches the icon to gray.
     */
    public void updateCommentCount(int addCount) {
        mTopicVo.casualTalk.commentNum = mTopicVo.casualTalk.commentNum + addCount;
        publicCommentButton.setText(String.valueOf(mTopicVo.casualTalk.commentNum));
        setCommnetIcon(publicCommentButton, mTopicVo.casualTalk.commentNum);
    }


    /**
     * A blue icon is shown for one or more comments and a gray one for zero. Bounds are set for
     * the same reason as in setPraisedIcon.
     */
    protected void setCommnetIcon(TextView textView, long commentNum) {
        if (commentNum > 0) {
            Drawable drawable = getResources().getDrawable(R.drawable.icon_comment_blue);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            textView.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.icon_comment_gray);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            textView.setCompoundDrawables(drawable, null, null, null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean isHandle = false;
        // The back key first closes the emoji popup and reports the key as handled. Otherwise it
        // posts the topic and finishes, returning false. Other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (emojiKeyBoard != null && emojiKeyBoard.isShowing()) {
                emojiKeyBoard.dismiss();
                return true;
            }
            if (mTopicVo != null) {
                postTopicChanged(mTopicVo);
            }
            finish();
        } else {
            isHandle = super.onKeyDown(keyCode, event);
        }

        return isHandle;
    }

    /**
     * Fetches one page of praise users with type 5. On success it sets the total and fills rows.
     * An unsuccessful response only shows a toast, while a transport error also marks the lazy
     * load as failed. It writes to praiseAdapter, which is set while the praise list is active.
     */
    private void loadPublicPage(int page, int pagesize) {
        API.getPraisesUserList(this, mTopicVo.casualTalk.id, 5, page, pagesize,
                new SimpleResponseListener<PriseUserListResponse>() {

                    @Override
                    public void onSuccess(PriseUserListResponse personPriseListResponse) {
                        if (personPriseListResponse.isSuccess()) {
                            if (personPriseListResponse.isSuccess()) {
                                praiseAdapter.setTotal(personPriseListResponse.response.getModule().total);
                                praiseAdapter.fillLazyData(personPriseListResponse.response.getModule().rows);
                            } else {
                                praiseAdapter.onLazyDataError();
                            }
                        } else {
                            ToastUtil.toast(TopicCommentActivity.this, personPriseListResponse.getErrorMessage());
                        }
                    }

                    @Override
                    public void onError(HError error) {

                        ToastUtil.toast(TopicCommentActivity.this, error.getErrorMsg());
                        praiseAdapter.onLazyDataError();
                    }
                });
    }

    /**
     * Thumbnail grid for the topic's image attachments.
     */
    public class GridImageAdapter extends ListAdapter<AttachFile> {

        public GridImageAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new view on every call without reusing convertView. The layout root is
            // expected to be a RemoteImageView, since it is cast to one below.
            View view = TopicCommentActivity.this.getLayoutInflater().inflate(R.layout.item_grid_image, null);
            // An attachment with no thumbnail URL shows the default head drawable instead.
            if (TextUtils.isEmpty(getItem(position).thumbnailImgUrl)) {
                ((RemoteImageView) view).setImageResource(R.drawable.icon_default_user_head);
            } else {
                ((RemoteImageView) view).setImageUri(getItem(position).thumbnailImgUrl);
            }
            return view;
        }
    }


}
