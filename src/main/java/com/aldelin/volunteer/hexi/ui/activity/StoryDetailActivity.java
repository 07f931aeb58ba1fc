/*
 * Shows one story in detail: the author header, the content with an optional theme link, images,
 * voice and video, up to two follow-up entries, and a three-page pager of official replies, public
 * comments and praises. onCreate reads the intent extras, and then loadOrBindDetailInfo either
 * binds the RevelationVo passed in or fetches it by clueId. Either way it inflates the layout and
 * runs initView, initHeaderView, initViewPager, bindViewData and updateInfoView in that order,
 * since each later step uses views or fields set by the earlier ones. Praise, comment, follow and
 * score results change counters on the in-memory informationVo and post EventBus events. Leaving
 * goes through returnEvent, which may first require a rating.
 */
package com.aldelin.volunteer.hexi.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.keyboard.utils.EmoticonsUtils;
import com.keyboard.view.EmoticonsEditText;
import com.rey.material.widget.DrawableCenterTextView;
import com.aldelin.mobilelibrary.adapter.ListAdapter;
import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.mobilelibrary.http.DownloadError;
import com.aldelin.mobilelibrary.http.FileDownloadTask;
import com.aldelin.mobilelibrary.http.FileDownloader;
import com.aldelin.mobilelibrary.util.NetworkUtils;
import com.aldelin.mobilelibrary.util.TimeUtils;
import com.aldelin.photopicker.PhotoPreviewActivity;
import com.aldelin.volunteer.hexi.App;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.entity.AttachFile;
import com.aldelin.volunteer.hexi.api.entity.Comment;
import com.aldelin.volunteer.hexi.api.entity.Information;
import com.aldelin.volunteer.hexi.api.entity.RevelationVo;
import com.aldelin.volunteer.hexi.api.response.AddCommentResponse;
import com.aldelin.volunteer.hexi.api.response.BooleanResponse;
import com.aldelin.volunteer.hexi.api.response.RevelationVoArrayResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.dialog.StoryOperationDialog;
import com.aldelin.volunteer.hexi.dialog.AldelinAlertDialog;
import com.aldelin.volunteer.hexi.eventbus.EventDeleteInformation;
import com.aldelin.volunteer.hexi.eventbus.EventIsForceScore;
import com.aldelin.volunteer.hexi.eventbus.EventPrise;
import com.aldelin.volunteer.hexi.eventbus.EventStoryChanged;
import com.aldelin.volunteer.hexi.media.RemoteSoundPlayer;
import com.aldelin.volunteer.hexi.ui.fragment.ScrollableFragment;
import com.aldelin.volunteer.hexi.ui.fragment.StoryCommentListFragment;
import com.aldelin.volunteer.hexi.ui.fragment.StoryOfficialReplyFragment;
import com.aldelin.volunteer.hexi.ui.fragment.StoryPraiseListFragment;
import com.aldelin.volunteer.hexi.util.CollectionUtils;
import com.aldelin.volunteer.hexi.util.IMEUtils;
import com.aldelin.volunteer.hexi.util.ToastUtil;
import com.aldelin.volunteer.hexi.widget.AutoGridView;
import com.aldelin.volunteer.hexi.widget.EmoticonsKeyBoardCustomPopWindow;
import com.aldelin.volunteer.hexi.widget.RemoteCircleImageView;
import com.aldelin.volunteer.hexi.widget.RemoteImageView;
import com.aldelin.volunteer.hexi.widget.ScrollableLayout;
import com.aldelin.volunteer.hexi.widget.UnderLineTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * One object is the listener for view clicks, for the emoji popup's dismissal and for the rating
 * dialog's button, so each callback below branches on the view id or assumes the single dialog
 * that uses it.
 */
public class StoryDetailActivity extends ActionBarActivity
        implements View.OnClickListener, PopupWindow.OnDismissListener, DialogInterface.OnClickListener {

    private ViewPager viewPager;

    private UnderLineTextView officialCommentButton;
    private UnderLineTextView publicCommentButton;
    private UnderLineTextView praiseButton;

    /**
     * Index of the selected pager page: 0 official replies, 1 public comments, 2 praises. It is
     * written only in onPageSelected and read by changePage to skip a page that is already shown.
     */
    private int currentPage = 0;
    /**
     * The main story, taken from the intent or from the first element of the fetched list. Most
     * handlers below dereference it, so they assume binding has happened.
     */
    private RevelationVo informationVo;
    /**
     * Second and third elements of the fetched list, shown as the append1 and append2 follow-ups.
     * They stay null when the story came in through the intent.
     */
    private RevelationVo informationVoSp1;
    private RevelationVo informationVoSp2;
    //话题
    private ClickableSpan clickableSpan;
    /**
     * Field-level builder that is reused, so setContextText clears it before each fill.
     */
    private SpannableStringBuilder mSpanBuilder = new SpannableStringBuilder();

    private RemoteCircleImageView userHeadView;
    private ImageView v_icon;
    private TextView userNameView;
    private TextView contentTextView;
    private TextView timeView;
    private TextView statusView;
    private ImageView operationButton;
    private AutoGridView imageGridView;
    private View voiceLayout;
    private ImageView voicePlayIcon;
    private TextView addressView, infoView;
    /**
     * Created lazily by playVoice, then stopped, released and nulled in onPause, so the next play
     * after resuming builds a new player.
     */
    private RemoteSoundPlayer remoteSoundPlayer;

    /**
     * The story id as a string. initViewPager parses it with Long.parseLong, so it must hold a
     * plain integer.
     */
    private String clueId;
    /**
     * When true, the verified icon follows the logged-in user's certification instead of the
     * story's certifiedType.
     */
    private boolean isMine;
    /**
     * The value "wonderful" makes initView hide the comment area and the pager, leaving only the
     * header.
     */
    private String type;//区分精彩案例

    private View commentInputLayout;
    private ImageView emojiButton;
    private EmoticonsEditText commentInputEdit;//评论输入
    private Button sendCommentButton;//评论提交
    /**
     * Comment that the input currently replies to. Null means the comment goes to the story
     * itself, and doComment chooses replyId and replyTo from this.
     */
    private Comment mCurrComment;

    private EmoticonsKeyBoardCustomPopWindow emojiKeyBoard;

    /**
     * Made visible by showEmojiKeyboard and hidden again by onDismiss when the popup closes.
     */
    private View keyboardHeightView;//表情框以下内容框高度

    private ScrollableLayout scrollableLayout;

    //是否是从我的评论过来的
    private boolean fromMyComment;
    /**
     * This value and messageId default to 0 when absent, and both are copied unchanged into every
     * EventDeleteInformation this screen posts.
     */
    private long commentId;
    private long messageId;

    /**
     * Kept apart from fragmentArray so doComment can call reloadData on it after a successful
     * send.
     */
    private StoryCommentListFragment commentFragment;

    /**
     * Set from EventIsForceScore events. While true, returnEvent shows the rating dialog instead
     * of closing.
     */
    private boolean isForceScore = false;
    /**
     * Whole-star rating read from the rating bar in the dialog's click handler and sent by
     * giveMark.
     */
    private int mScore;
    private RatingBar mRatingBar;
    /**
     * Replaced in bindViewData by the story's own video list, which may be null.
     */
    private List<AttachFile> mVideoList = new ArrayList<AttachFile>();
    /**
     * Cache subfolder for downloaded videos. It is built when the activity object is constructed
     * and created on disk only on the first video click.
     */
    File baseMediaCacheDir = new File(App.getApplication().getBaseCacheDir().getAbsolutePath() + File.separator + "video" + File.separator);
    private boolean isDownloading = false;
    private LinearLayout notData;
    private TextView textError;
    private View commentLayout;
    private View videoBtn;
    private DrawableCenterTextView reloadButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needSession();
        // Must run before the fallback below, which reads the clueId and informationVo it sets.
        processIntent(getIntent());
        setTitle(R.string.story_detail);
        setLeftButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                returnEvent();
            }
        });
        // When only the object was passed, the id comes from it; for example, revelation.id 42
        // gives clueId "42".
        if (clueId == null && informationVo != null && informationVo.revelation != null) {
            clueId = String.valueOf(informationVo.revelation.id);
        }
        // With neither an id nor a story there is nothing to load, so the screen closes with a
        // toast.
        if (clueId == null) {
            finish();
            ToastUtil.toast(this, "该条爆料不存在");
        } else {
            loadOrBindDetailInfo();
        }
    }

    /**
     * Looks up the comment input widgets in the layout that setContentView has just set. For the
     * "wonderful" type it hides the comment area and the pager.
     */
    private void initView() {
        scrollableLayout = (ScrollableLayout) findViewById(R.id.scrollable_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        commentInputLayout = findViewById(R.id.comment_input_layout);
        emojiButton = (ImageView) findViewById(R.id.emoji_button);
        emojiButton.setOnClickListener(this);
        commentInputEdit = (EmoticonsEditText) findViewById(R.id.input_edit);
        sendCommentButton = (Button) findViewById(R.id.add_comment_btn);
        sendCommentButton.setOnClickListener(this);
        //表情输入框高度
        keyboardHeightView = findViewById(R.id.keyboard_height);
        commentLayout = findViewById(R.id.comment_layout);
        if (type != null && type.equals("wonderful")) {
            commentLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
        }
        // Only switches the send button's background between the enabled and disabled drawables.
        // The click stays active, and doComment does its own check for blank text.
        commentInputEdit.setOnTextChangedInterface(new EmoticonsEditText.OnTextChangedInterface() {

            @Override
            public void onTextChanged(CharSequence text) {
                String string = text.toString();
                // This test does not trim, so whitespace-only text gets the active background,
                // while doComment trims it and sends nothing.
                if (TextUtils.isEmpty(string)) {
                    sendCommentButton.setBackgroundResource(R.drawable.btn_send_bg_disable);
                } else {
                    sendCommentButton.setBackgroundResource(R.drawable.btn_send_bg);
                }
            }
        });
    }

    /**
     * Stops voice playback whenever the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        //停止并释放语音播放
        if (remoteSoundPlayer != null) {
            remoteSoundPlayer.stop();
            remoteSoundPlayer.release();
            remoteSoundPlayer = null;
        }
    }

    /**
     * Starts the screen from an Activity, using the same extras that getIntent builds.
     */
    public static void launch(Activity activity, RevelationVo informationVo, String clueId, boolean isMine,
                              boolean fromMyComment, long messageId, long commentId, String type) {
        activity.startActivity(getIntent(activity, informationVo, clueId, isMine, fromMyComment, messageId, commentId, type));
    }

    /**
     * Builds the launch intent. The story and clueId extras are added only when non-null, so
     * processIntent reads null for a missing one, and onCreate needs at least one of them. The
     * flags, the ids and type are always written, and type may be null.
     */
    public static Intent getIntent(Context context, RevelationVo informationVo, String clueId,
                                   boolean isMine, boolean fromMyComment, long messageId, long commentId, String type) {
        Intent intent = new Intent(context, StoryDetailActivity.class);
        if (informationVo != null) {
            intent.putExtra("clue", informationVo);
        }
        if (clueId != null) {
            intent.putExtra("clue_id", clueId);
        }
        intent.putExtra("is_mine", isMine);
        intent.putExtra("from_my_comment", fromMyComment);
        intent.putExtra("message_id", messageId);
        intent.putExtra("comment_id", commentId);
        intent.putExtra("type", type);

        return intent;
    }

    /**
     * Copies every extra into fields, using false and 0 as defaults for absent flags and ids.
     */
    private void processIntent(Intent intent) {
        informationVo = (RevelationVo) getIntent().getSerializableExtra("clue");
        clueId = getIntent().getStringExtra("clue_id");
        isMine = intent.getBooleanExtra("is_mine", false);
        fromMyComment = intent.getBooleanExtra("from_my_comment", false);
        messageId = intent.getLongExtra("message_id", 0);
        commentId = intent.getLongExtra("comment_id", 0);
        type = intent.getStringExtra("type");
    }

    /**
     * Finds the header widgets and the three tab buttons and sets their click listeners. The
     * operation button and the address view get their listeners later, in bindViewData.
     */
    private void initHeaderView() {
        officialCommentButton = (UnderLineTextView) findViewById(R.id.official_comment_btn);
        publicCommentButton = (UnderLineTextView) findViewById(R.id.public_comment_btn);
        praiseButton = (UnderLineTextView) findViewById(R.id.praise_btn);
        // The official tab starts checked to match pager page 0, which is shown unless
        // fromMyComment moves to page 1.
        officialCommentButton.setChecked(true);

        officialCommentButton.setOnClickListener(this);
        publicCommentButton.setOnClickListener(this);
        praiseButton.setOnClickListener(this);

        userHeadView = (RemoteCircleImageView) findViewById(R.id.user_head);
        v_icon = (ImageView) findViewById(R.id.v_icon);
        userNameView = (TextView) findViewById(R.id.user_name);
        contentTextView = (TextView) findViewById(R.id.content);
        timeView = (TextView) findViewById(R.id.publish_time);
        statusView = (TextView) findViewById(R.id.status);
        statusView.setVisibility(View.GONE);
        operationButton = (ImageView) findViewById(R.id.operation_button);
        imageGridView = (AutoGridView) findViewById(R.id.image_grid);
        voiceLayout = findViewById(R.id.voice_btn);
        voicePlayIcon = (ImageView) findViewById(R.id.voice_play_icon);
        addressView = (TextView) findViewById(R.id.address);
        infoView = (TextView) findViewById(R.id.tv_browser);
        findViewById(R.id.user_layout).setOnClickListener(this);
        videoBtn = findViewById(R.id.video_btn);
        videoBtn.setOnClickListener(this);
    }

    /**
     * Fills the header from informationVo, then shows or hides the two follow-up blocks. The main
     * part is skipped when informationVo is null, and the inner fields are skipped when its
     * revelation is null.
     */
    private void bindViewData() {
        if (informationVo != null) {
            Information information = informationVo.revelation;
            if (information != null) {
                userNameView.setText(information.nickName);
                setContextText(contentTextView, informationVo.themeContentName, information.contentText);
                timeView.setText(TimeUtils.parse(information.publishDate, "yyyy-MM-dd HH:mm"));
                // Tab labels carry their counts through format strings, and updateCommentCount and
                // doPraise refresh them later with the same resources.
                praiseButton.setText(getString(R.string.praise_num, information.praiseNum));
                publicCommentButton.setText(getString(R.string.comment_num, information.commentNum));
                // The colour and text are chosen from state together with reSubmit, even though
                // initHeaderView keeps this view hidden.
                statusView.setBackgroundColor(ActivityCompat.getColor(this,
                        Information.getStateColorRes(information.state, information.reSubmit)));
                statusView.setText(Information.getStateStringRes(information.state, information.reSubmit));
                officialCommentButton.setText(
                        getString(R.string.offical_reply_num, information.officialReplyNum));
                addressView.setText(informationVo.revelation.address);
                infoView.setText(getString(R.string.info_browser) + informationVo.revelation.views);
                addressView.setOnClickListener(this);
            }
            // The story is also stored as the operation button's tag; showOperationDialog itself
            // reads the field.
            operationButton.setTag(informationVo);
            operationButton.setOnClickListener(this);
            if (informationVo.publishUserHeaderUrl != null) {
                userHeadView.setImageUri(informationVo.publishUserHeaderUrl);
            } else {
                userHeadView.setImageResource(R.drawable.icon_default_user_head);
            }
            // The verified badge shows for any certifiedType above 0. The isMine block below
            // overrides this with the current user's certification.
            if (informationVo.certifiedType > 0) {
                v_icon.setVisibility(View.VISIBLE);
            } else {
                v_icon.setVisibility(View.GONE);
            }
            if (isMine) {
                if (user.getCertifiedType() > 0) {
                    v_icon.setVisibility(View.VISIBLE);
                } else {
                    v_icon.setVisibility(View.GONE);
                }
            }
            // All three branches copy the list into mVideoList. The video button is visible only
            // for a non-empty list, and onClick then downloads its first entry.
            if (informationVo.videoAttachFiles == null) {
                mVideoList = informationVo.videoAttachFiles;
                videoBtn.setVisibility(View.GONE);
            } else if (informationVo.videoAttachFiles.size() != 0) {
                mVideoList = informationVo.videoAttachFiles;
                videoBtn.setVisibility(View.VISIBLE);
            } else {
                mVideoList = informationVo.videoAttachFiles;
                videoBtn.setVisibility(View.GONE);
            }
            // The image grid is shown only when there is at least one image, using a transparent
            // selector and thumbnails from GridImageAdapter.
            if (informationVo.imgAttachFiles != null
                    && informationVo.imgAttachFiles.size() != 0) {
                imageGridView.setVisibility(View.VISIBLE);
                imageGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
                GridImageAdapter adapter = new GridImageAdapter(this);
                adapter.setList(informationVo.imgAttachFiles);
                imageGridView.setAdapter(adapter);
                // A tap opens the full-size file names of every image, in list order, starting at
                // the tapped position. For example, the third of four images opens the preview at
                // index 2.
                imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (informationVo.imgAttachFiles != null) {
                            ArrayList<String> list = new ArrayList<String>(
                                    informationVo.imgAttachFiles.size());
                            for (AttachFile attachFile : informationVo.imgAttachFiles) {
                                list.add(attachFile.physicsFullFileName);
                            }
                            PhotoPreviewActivity.launch(StoryDetailActivity.this, list, position);
                        }
                    }
                });
            } else {
                imageGridView.setVisibility(View.GONE);
            }
            // The voice button shows when there is at least one voice file, and onClick always
            // plays the first one.
            if (informationVo.voiceAttachFiles != null && informationVo.voiceAttachFiles.size() != 0) {
                voiceLayout.setVisibility(View.VISIBLE);
                voiceLayout.setOnClickListener(this);
            } else {
                voiceLayout.setVisibility(View.GONE);
            }
        }
        // The first follow-up shows its own status badge only when it is the last follow-up, that
        // is, when there is no second one. It uses the single-argument state helpers without
        // reSubmit.
        View append1View = findViewById(R.id.append1);
        if (informationVoSp1 == null) {
            append1View.setVisibility(View.GONE);
        } else {
            append1View.setVisibility(View.VISIBLE);
            TextView append1StatusView = (TextView) append1View.findViewById(R.id.append_status);
            TextView append1TimeView = (TextView) append1View.findViewById(R.id.append_time);
            TextView append1ContentView = (TextView) append1View.findViewById(R.id.append_content);
            append1ContentView.setText(informationVoSp1.revelation.contentText);
            append1TimeView
                    .setText(TimeUtils.parse(informationVoSp1.revelation.reSubmitDate, "yyyy-MM-dd HH:mm"));
            if (informationVoSp2 == null) {
                append1StatusView.setVisibility(View.VISIBLE);
                append1StatusView.setBackgroundColor(ActivityCompat.getColor(this,
                        Information.getStateColorRes(informationVoSp1.revelation.state)));
                append1StatusView.setText(Information.getStateStringRes(informationVoSp1.revelation.state));
            } else {
                append1StatusView.setVisibility(View.GONE);
            }
        }

        // The second follow-up, when present, always shows its status badge.
        View append2View = findViewById(R.id.append2);
        if (informationVoSp2 == null) {
            append2View.setVisibility(View.GONE);
        } else {
            append2View.setVisibility(View.VISIBLE);
            TextView append2StatusView = (TextView) append2View.findViewById(R.id.append_status);
            TextView append2TimeView = (TextView) append2View.findViewById(R.id.append_time);
            TextView append2ContentView = (TextView) append2View.findViewById(R.id.append_content);
            append2ContentView.setText(informationVoSp2.revelation.contentText);
            append2TimeView
                    .setText(TimeUtils.parse(informationVoSp2.revelation.reSubmitDate, "yyyy-MM-dd HH:mm"));
            append2StatusView.setBackgroundColor(ActivityCompat.getColor(this,
                    Information.getStateColorRes(informationVoSp2.revelation.state)));
            append2StatusView.setText(Information.getStateStringRes(informationVoSp2.revelation.state));
        }
    }

    /**
     * Builds the content text, prefixed by a clickable theme link when themeContentName is
     * non-empty. The span is created once and reads informationVo only when clicked, so it opens
     * the theme of the story that is shown at that moment. The span covers the whole formatted
     * theme text, and contentText is appended without a style.
     */
    private void setContextText(TextView contentTextView, String themeContentName, String contentText) {
        if (clickableSpan == null) {
            clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    //跳转至话题详情页
                    ClueThemeListActivity.start(StoryDetailActivity.this,
                            informationVo.revelation.themeContentId, informationVo.themeContentName);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                    ds.setColor(getResources().getColor(R.color.theme_color));
                }
            };
        }
        // Clearing is needed because the builder is a field and would otherwise keep the text of
        // an earlier call.
        mSpanBuilder.clear();
        if (!TextUtils.isEmpty(themeContentName)) {
            String content = String.format(getString(R.string.theme_link_format), themeContentName);
            SpannableString themeStr = new SpannableString(content);
            themeStr.setSpan(clickableSpan, 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mSpanBuilder.append(themeStr);
        }
        mSpanBuilder.append(contentText);
        contentTextView.setText(mSpanBuilder);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 获取爆料信息
     */
    public RevelationVo getClue() {
        return informationVo;
    }

    /**
     * Null unless the fetched list had at least two elements.
     */
    public RevelationVo getClueSp1() {
        return informationVoSp1;
    }

    /**
     * 获得爆料详情
     */
    private void loadOrBindDetailInfo() {
        if (informationVo == null) {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                showErrorView(getString(R.string.errcode_network_unavailable));
            } else {
                API.getStoryById(null, clueId, new SimpleResponseListener<RevelationVoArrayResponse>() {

                    @Override
                    public void onSuccess(RevelationVoArrayResponse response) {
                        // Responses that arrive after the screen has started finishing are
                        // dropped, so views are not touched.
                        if (!isFinishing()) {
                            if (response.isSuccess() && !CollectionUtils.isEmpty(response.response.getModule())) {
                                ArrayList<RevelationVo> list = response.response.getModule();
                                informationVo = list.get(0);
                                if (list.size() > 1) {
                                    informationVoSp1 = list.get(1);
                                }
                                if (list.size() > 2) {
                                    informationVoSp2 = list.get(2);
                                }
                                // A story marked with delState 1 triggers a toast, a delete event
                                // of inforType 0 and finish(). finish() does not return from this
                                // method, so the binding below still runs.
                                if (informationVo.revelation.delState == 1) {
                                    ToastUtil.toast(StoryDetailActivity.this, R.string.info_deleted_remind);
                                    EventDeleteInformation event = new EventDeleteInformation();
                                    event.inforType = 0;
                                    event.informId = informationVo.revelation.id;
                                    event.messageId = messageId;
                                    event.commentId = commentId;
                                    EventBus.getDefault().post(event);
                                    finish();
                                }
                                // Sets the layout again because an earlier showErrorView may have
                                // replaced it with the error state.
                                setContentView(R.layout.activity_clue_detail);
                                initView();
                                initHeaderView();
                                initViewPager();
                                bindViewData();
                                updateInfoView();
                            } else {
                                // A failed call or an empty module both lead to the error view
                                // with the server's message.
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
        } else {
            setContentView(R.layout.activity_clue_detail);
            initView();
            initHeaderView();
            initViewPager();
            bindViewData();
            updateInfoView();
        }
    }

    /**
     * Toasts the message, or a fixed fallback text when it is empty. It then inflates the detail
     * layout, hides the scrollable content and shows the reload panel. Reload calls
     * loadOrBindDetailInfo, which sets the layout again on success.
     */
    private void showErrorView(String errorMssage) {
        if (TextUtils.isEmpty(errorMssage)) {
            toastIfResumed("此条信息已被删除");
        } else {
            toastIfResumed(errorMssage);
        }
        setContentView(R.layout.activity_clue_detail);
        scrollableLayout = (ScrollableLayout) findViewById(R.id.scrollable_layout);
        scrollableLayout.setVisibility(View.GONE);
        notData = (LinearLayout) findViewById(R.id.ll_reload);
        notData.setVisibility(View.VISIBLE);
        textError = (TextView) findViewById(R.id.tv_error);
        textError.setText(errorMssage);
        reloadButton = (DrawableCenterTextView) findViewById(R.id.btn_reload);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadOrBindDetailInfo();
            }
        });
    }

    /**
     * Reports one view of the story to the server. On success it adds one to the local count and
     * refreshes the label; for example, 10 views becomes 11. It needs informationVo and infoView,
     * so it runs last in the bind sequence.
     */
    private void updateInfoView() {
        API.updateStoryView(null, informationVo.revelation.id, informationVo.revelation.infoType,
                new SimpleResponseListener<BooleanResponse>() {

                    @Override
                    public void onSuccess(BooleanResponse response) {
                        if (!isFinishing()) {
                            if (response.isSuccess() && response.response.getModule()) {
                                informationVo.revelation.views += 1;
                                infoView.setText(getString(R.string.info_browser)
                                        + informationVo.revelation.views);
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
     * Maps page index to fragment. The adapter returns these stored instances, and onPageSelected
     * uses them as the scroll container.
     */
    private SparseArray<ScrollableFragment> fragmentArray = new SparseArray<ScrollableFragment>(3);

    /**
     * Creates the three page fragments for the same story id at keys 0 to 2 and installs an
     * adapter backed by fragmentArray. The page listener is registered before the optional jump to
     * page 1, so that jump also goes through onPageSelected.
     */
    private void initViewPager() {
        fragmentArray.put(0, StoryOfficialReplyFragment.newInstance(Long.parseLong(clueId)));
        commentFragment = StoryCommentListFragment.newInstance(Long.parseLong(clueId));
        fragmentArray.put(1, commentFragment);
        fragmentArray.put(2, StoryPraiseListFragment.newInstance(Long.parseLong(clueId)));

        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragmentArray.get(position);
            }

            @Override
            public int getCount() {
                return fragmentArray.size();
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Points the ScrollableLayout helper at the fragment of the selected page.
                scrollableLayout.getHelper().setCurrentScrollableContainer(fragmentArray.get(position));
                selectPagerIndicator(position);
                currentPage = position;
                // The comment input exists only on the comments page. INVISIBLE hides it but keeps
                // its space in the layout.
                if (position == 1) {
                    commentInputLayout.setVisibility(View.VISIBLE);
                } else {
                    commentInputLayout.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Opening from "my comments" goes straight to the comments page, which shows the input and
        // checks that tab through onPageSelected.
        if (fromMyComment) {
            viewPager.setCurrentItem(1);
        }
        // Staying on page 0 fires no page-selected event, so the scroll container is set here for
        // whichever page is current.
        scrollableLayout.getHelper().setCurrentScrollableContainer(fragmentArray.get(viewPager.getCurrentItem()));
    }

    /**
     * Checks exactly one tab for positions 0 to 2 and leaves all tabs unchanged for any other
     * value.
     */
    private void selectPagerIndicator(int position) {
        if (position == 0) {
            officialCommentButton.setChecked(true);
            publicCommentButton.setChecked(false);
            praiseButton.setChecked(false);
        } else if (position == 1) {
            officialCommentButton.setChecked(false);
            publicCommentButton.setChecked(true);
            praiseButton.setChecked(false);
        } else if (position == 2) {
            officialCommentButton.setChecked(false);
            publicCommentButton.setChecked(false);
            praiseButton.setChecked(true);
        }
    }

    /**
     * Does nothing when the index is already current. currentPage itself is updated in
     * onPageSelected, not here.
     */
    private void changePage(int index) {
        if (currentPage != index) {
            selectPagerIndicator(index);
            viewPager.setCurrentItem(index);
        }
    }

    /**
     * Sends every registered click to its action by comparing view ids. The praise tab also calls
     * doPraise on every tap, and the address opens the map with baiduY as the first argument and
     * baiduX as the second.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == officialCommentButton.getId()) {
            changePage(0);
        } else if (v.getId() == publicCommentButton.getId()) {
            changePage(1);
        } else if (v.getId() == praiseButton.getId()) {
            changePage(2);
            doPraise();
        } else if (v.getId() == emojiButton.getId()) {
            showEmojiKeyboard();
        } else if (v.getId() == voiceLayout.getId()) {
            playVoice(informationVo.voiceAttachFiles.get(0));
        } else if (v.getId() == sendCommentButton.getId()) {
            doComment();
        } else if (v.getId() == operationButton.getId()) {
            showOperationDialog();
        } else if (v.getId() == addressView.getId()) {
            MapActivity.launch(this, informationVo.revelation.baiduY, informationVo.revelation.baiduX);
        } else if (v.getId() == R.id.user_layout) {
            // Tapping the author header clears the reply target, so the next comment goes to the
            // story itself.
            setReplyComment(null);
        } else if (v.getId() == R.id.video_btn) {
            // The cache folder is created on first use, and then the first video attachment is
            // downloaded into it.
            if (!baseMediaCacheDir.exists()) {
                baseMediaCacheDir.mkdirs();
            }
            String url = informationVo.videoAttachFiles.get(0).physicsFullFileName;
            download(baseMediaCacheDir, url);
        }
    }

    /**
     * Shows the story's operation dialog. After a delete it posts the same delete event as the
     * load path and closes. After a follow change it sets concernState to 1 or 0 and moves
     * concernNum up or down by one, without refreshing any view here.
     */
    private void showOperationDialog() {
        StoryOperationDialog dialog = new StoryOperationDialog(this, informationVo,
                new StoryOperationDialog.OperationListener() {
                    @Override
                    public void onDeleteSuccess(int infoType) {
                        ToastUtil.toast(StoryDetailActivity.this, R.string.delete_success);
                        EventDeleteInformation event = new EventDeleteInformation();
                        event.inforType = 0;
                        event.informId = informationVo.revelation.id;
                        event.messageId = messageId;
                        event.commentId = commentId;
                        EventBus.getDefault().post(event);
                        finish();
                    }

                    @Override
                    public void onConcernSuccess(boolean isConcerned) {
                        if (isConcerned) {
                            informationVo.concernState = 1;
                            informationVo.revelation.concernNum += 1;
                            ToastUtil.toast(StoryDetailActivity.this, R.string.concern_success);
                        } else {
                            informationVo.concernState = 0;
                            informationVo.revelation.concernNum -= 1;
                            ToastUtil.toast(StoryDetailActivity.this, R.string.cancel_concern_success);
                        }
                    }
                });
        dialog.setUmEventId("EVENT_CLUE_DETAIL_CLICK_ATTENTION");
        dialog.show();
    }

    /**
     * Creates the player only on the first call, for the given file. Later calls restart that same
     * player until onPause releases it. onStart swaps in the playing animation, and onStop and
     * onError restore the static icon.
     */
    private void playVoice(final AttachFile attachFile) {
        if (remoteSoundPlayer == null) {
            remoteSoundPlayer = new RemoteSoundPlayer(attachFile.physicsFullFileName);
            remoteSoundPlayer.setPlayListener(new RemoteSoundPlayer.PlayListener() {
                @Override
                public void onStart(String key, String filePath) {
                    AnimationDrawable animationDrawable = (AnimationDrawable) getResources()
                            .getDrawable(R.drawable.voice_btn_play_anim);
                    // The null check skips the animation instead of failing when getDrawable
                    // returns null.
                    if (animationDrawable != null) {
                        voicePlayIcon.setImageDrawable(animationDrawable);
                        animationDrawable.start();
                    }
                }

                @Override
                public void onStop(String key) {
                    voicePlayIcon.setImageResource(R.drawable.icon_thread_voice_reply_curve_one);
                }

                @Override
                public void onError(String key) {
                    voicePlayIcon.setImageResource(R.drawable.icon_thread_voice_reply_curve_one);
                }
            });
        }
        remoteSoundPlayer.start();
    }

    /**
     * 设置对一条回复发起回复
     */
    public void setReplyComment(Comment comment) {
        if (commentInputLayout.getVisibility() == View.VISIBLE) {
            long currCommentUserId = mCurrComment == null ? 0 : mCurrComment.commentUserId;
            long newCommentUserId = comment == null ? 0 : comment.commentUserId;
            if (currCommentUserId != newCommentUserId) {
                commentInputEdit.setText("");
            }
            mCurrComment = comment;
            if (mCurrComment == null) {
                commentInputEdit.setHint("");
            } else {
                commentInputEdit.setHint(getString(R.string.topic_reply_user, comment.commentNickName));
            }
            //显示软键盘
            IMEUtils.showSoftinput(commentInputEdit);

            if (emojiKeyBoard != null && emojiKeyBoard.isShowing()) {
                emojiKeyBoard.dismiss();
            }
        }
    }

    /**
     * Builds the emoji popup once, bound to the comment input and with this activity as its
     * dismiss listener. Each call then shows it anchored to the input and reveals the spacer view.
     */
    public void showEmojiKeyboard() {
        if (emojiKeyBoard == null) {
            emojiKeyBoard = new EmoticonsKeyBoardCustomPopWindow(this);
            emojiKeyBoard.setOnDismissListener(this);
            emojiKeyBoard.setBuilder(EmoticonsUtils.getBuilder(this));//配置appbuilder
            emojiKeyBoard.setEditText(commentInputEdit);//设置编辑框
        }
        emojiKeyBoard.showPopupWindow(commentInputEdit);
        keyboardHeightView.setVisibility(View.VISIBLE);
    }

    /**
     * Called when the emoji popup closes, to hide the spacer that showEmojiKeyboard revealed.
     */
    @Override
    public void onDismiss() {
        keyboardHeightView.setVisibility(View.GONE);
    }

    /**
     * When the emoji popup is open, back only closes it.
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
     * 点赞
     */
    private void doPraise() {
        // Sends a praise only while praiseState is 0. State 1 shows an "already praised" toast,
        // and any other value does nothing. On success it sets the state to 1, adds one to
        // praiseNum, refreshes the tab and posts EventPrise with the story id and the new count.
        // For example, 3 becomes 4.
        if (informationVo != null && informationVo.praiseState == 0) {
            API.addStoryPraise(this, informationVo.revelation.id, user.getId(),
                    new SimpleResponseListener<BooleanResponse>() {

                        @Override
                        public void onSuccess(BooleanResponse response) {
                            if (!isFinishing()) {
                                if (response.isSuccess() && response.response.getModule()) {
                                    if (informationVo != null) {
                                        informationVo.praiseState = 1;
                                        informationVo.revelation.praiseNum += 1;
                                    }
                                    praiseButton.setText(getString(R.string.praise_num,
                                            informationVo.revelation.praiseNum));
                                    ToastUtil.toast(StoryDetailActivity.this, R.string.praise_success);
                                    EventPrise mEventPrise = new EventPrise();
                                    mEventPrise.informId = String.valueOf(clueId);
                                    mEventPrise.num = informationVo.revelation.praiseNum;
                                    EventBus.getDefault().post(mEventPrise);
                                } else {
                                    toastIfResumed(response.getErrorMessage());
                                }
                            }
                        }

                        @Override
                        public void onError(HError error) {
                            super.onError(error);
                            // On failure, the network state decides between the fixed "network
                            // unavailable" toast and the server's error text.
                            if (!NetworkUtils.isNetworkAvailable(StoryDetailActivity.this)) {
                                ToastUtil.toast(StoryDetailActivity.this,
                                        R.string.errcode_network_unavailable);
                            } else {
                                toastIfResumed(error.getErrorMsg());
                            }
                        }
                    });
        } else if (informationVo != null && informationVo.praiseState == 1) {
            ToastUtil.toast(StoryDetailActivity.this, R.string.praise_already);
        }
    }

    /**
     * Sends the trimmed text, and blank input does nothing. A top-level comment sends replyId "0"
     * with an empty replyTo. A reply sends "1" with the target's commentUserId. On success it
     * clears the reply target and the input, reloads the comment page and adds one to the comment
     * count.
     */
    private void doComment() {
        String string = commentInputEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(string)) {
            String replyId = "0";
            String replyTo = "";
            if (mCurrComment != null) {
                replyId = "1";
                replyTo = mCurrComment.commentUserId + "";
            }
            String headerUrl = App.getApplication().getUser_2().getHeaderUrl();
            API.addStoryComment(this, string, String.valueOf(clueId),
                    App.getApplication().getUser_2().getId(), replyId, headerUrl, replyTo,
                    new SimpleResponseListener<AddCommentResponse>() {

                        @Override
                        public void onSuccess(AddCommentResponse response) {
                            if (!isFinishing()) {
                                if (response.isSuccess()) {
                                    ToastUtil.toast(StoryDetailActivity.this, R.string.comment_success);
                                    mCurrComment = null;
                                    commentInputEdit.setText("");
                                    commentInputEdit.setHint("");
                                    commentFragment.reloadData();
                                    updateCommentCount(1);
                                } else {
                                    toastIfResumed(response.getErrorMessage());
                                }
                            }
                        }

                        @Override
                        public void onError(HError error) {
                            super.onError(error);
                            if (!NetworkUtils.isNetworkAvailable(StoryDetailActivity.this)) {
                                ToastUtil.toast(StoryDetailActivity.this,
                                        R.string.errcode_network_unavailable);
                            } else {
                                toastIfResumed(error.getErrorMsg());
                            }
                        }
                    });
        }
    }

    /**
     * Posts the whole current story so other screens can pick up its changed counters and states.
     */
    public void postClueChanged() {
        EventStoryChanged event = new EventStoryChanged(informationVo);
        EventBus.getDefault().post(event);
    }

    /**
     * Adds diff to the local comment count and refreshes the tab; for example, 4 with diff 1 shows
     * 5. It needs informationVo and publicCommentButton to be bound already.
     */
    public void updateCommentCount(int diff) {
        informationVo.revelation.commentNum += diff;
        publicCommentButton.setText(getString(R.string.comment_num, informationVo.revelation.commentNum));
    }

    /**
     * Stores the forced-score flag from the event and ignores a null event.
     */
    @Subscribe
    public void onEventMainThread(EventIsForceScore event) {
        if (event != null) {
            isForceScore = event.isForceScore;
        }
    }

    /**
     * The back key goes to returnEvent and is reported as not handled. Every other key uses the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isBackKey = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnEvent();
        } else {
            isBackKey = super.onKeyDown(keyCode, event);
        }
        return isBackKey;
    }

    /**
     * When a rating is required and the story is held and not deleted, it switches to the official
     * page, shows the rating dialog and stays open. Otherwise it posts the change event, if a
     * story is held, and closes.
     */
    private void returnEvent() {
        if (this.isForceScore) {
            if (informationVo != null && informationVo.revelation.delState != 1) {
                changePage(0);
                showRatingBarDialog();
                return;
            }
        }
        if (informationVo != null) {
            postClueChanged();
        }
        finish();
    }

    /**
     * Builds a rating dialog that cannot be cancelled by back or by an outside touch and does not
     * close by itself. Its only button, the commit button set as the negative button, calls this
     * activity's onClick(DialogInterface, int).
     */
    private void showRatingBarDialog() {
        AldelinAlertDialog.Builder builder = new AldelinAlertDialog.Builder(this);
        View mView = LayoutInflater.from(this).inflate(R.layout.view_give_mark, null);
        mRatingBar = (RatingBar) mView.findViewById(R.id.ratingBar);
        builder.setView(mView);
        builder.setAutoDismiss(false);
        builder.setNegativeButton(R.string.commit, this);
        builder.setCancelable(false);
        builder.setCanceledOnTouchOutside(false);
        builder.create().show();
    }

    /**
     * The rating is cast to int, so 2.5 stars becomes 2. A score of 0 keeps the dialog open with a
     * toast, and a positive score is sent before the dialog closes.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        mScore = (int) mRatingBar.getRating();
        if (mScore > 0) {
            giveMark();
            dialog.dismiss();
        } else {
            ToastUtil.toast(this, R.string.toast_mark);
        }
    }

    //打分
    private void giveMark() {
        API.scoreById(this, App.getApplication().getUser_2().getId(), String.valueOf(clueId), mScore,
                new SimpleResponseListener<BooleanResponse>() {
                    @Override
                    public void onSuccess(BooleanResponse response) {
                        if (!isFinishing()) {
                            if (response.isSuccess() && response.response.getModule()) {
                                if (informationVo != null) {
                                    informationVo.revelation.score = mScore;
                                }
                                ToastUtil.toast(StoryDetailActivity.this, R.string.success_score);
                                finish();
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


    private void download(File saveDir, final String videoUrl) {
        isDownloading = true;
        FileDownloader.download(videoUrl, saveDir.getAbsolutePath(), new FileDownloadTask.DownloadListener() {
            @Override
            public void onStart(String url) {

            }

            @Override
            public void onUpdateProgress(long downloadedSize, long fileTotalSize, int percent) {

            }

            @Override
            public void onPause(String url, long downloadedSize, long fileTotalSize) {
                isDownloading = false;
            }

            @Override
            public void onComplete(File localFile, FileDownloadTask.FileFrom fileFrom) {
                isDownloading = false;

                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri;
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(
                            getApplicationContext()
                            , getApplicationContext().getPackageName() + ".provider"
                            , new File(baseMediaCacheDir.getAbsolutePath() + (videoUrl.substring(videoUrl.lastIndexOf(File.separator)))));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    uri = Uri.fromFile(new File(baseMediaCacheDir.getAbsolutePath() + videoUrl.substring(videoUrl.lastIndexOf(File.separator))));
                }
                intent.setDataAndType(uri, "video/*");
                startActivity(intent);
            }

            @Override
            public void onCompleteInThread(File localFile, FileDownloadTask.FileFrom fileFrom) throws Throwable {
                isDownloading = false;
            }

            @Override
            public void onError(DownloadError error) {
                isDownloading = false;
                toastIfResumed("附件下载失败！");
            }
        });
    }


    /**
     * Shows each image's thumbnail, or the default drawable when thumbnailImgUrl is empty. Each
     * call inflates a new item view, and the root of the item layout must be a RemoteImageView for
     * the casts to work.
     */
    class GridImageAdapter extends ListAdapter<AttachFile> {

        public GridImageAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = getLayoutInflater().inflate(R.layout.item_grid_image, null);
            if (TextUtils.isEmpty(getItem(position).thumbnailImgUrl)) {
                ((RemoteImageView) convertView).setImageResource(R.drawable.icon_default_user_head);
            } else {
                ((RemoteImageView) convertView).setImageUri(getItem(position).thumbnailImgUrl);
            }
            return convertView;
        }
    }
}
