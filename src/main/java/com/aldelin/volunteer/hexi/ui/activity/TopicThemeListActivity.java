/*
 * Shows a pull-to-refresh list of the topics in one theme, loaded page by page. The theme id and
 * name come from the launching Intent's extras. onCreate reads both, builds a TopicThemeAdapter,
 * and wires its pull and lazy callbacks through loadPageData to API.getTopicList. The rows of each
 * response go back to the adapter either as fresh data or appended data. Each row shows the
 * poster, the text with a colored theme label in front, the comment and praise counters and up to
 * three thumbnails; taps open comments, send a praise, preview photos or open an operation dialog.
 * Two EventBus subscribers remove deleted topics and copy changed counters into rows with a
 * matching id.
 */
package com.aldelin.volunteer.hexi.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.keyboard.utils.EmoticonsUtils;
import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.mobilelibrary.util.NetworkUtils;
import com.aldelin.mobilelibrary.util.TimeUtils;
import com.aldelin.mobilelibrary.widget.list.PtrLazyListView;
import com.aldelin.mobilelibrary.widget.list.PtrLazyLoadAdapter;
import com.aldelin.photopicker.PhotoPreviewActivity;
import com.aldelin.volunteer.hexi.App;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.entity.AttachFile;
import com.aldelin.volunteer.hexi.api.entity.Topic;
import com.aldelin.volunteer.hexi.api.entity.TopicVo;
import com.aldelin.volunteer.hexi.api.response.BooleanResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.api.response.TopicVoListResponse;
import com.aldelin.volunteer.hexi.dialog.ClueOperationDialog;
import com.aldelin.volunteer.hexi.eventbus.EventDeleteInformation;
import com.aldelin.volunteer.hexi.eventbus.EventTopicChanged;
import com.aldelin.volunteer.hexi.util.CollectionUtils;
import com.aldelin.volunteer.hexi.util.ToastUtil;
import com.aldelin.volunteer.hexi.widget.RemoteCircleImageView;
import com.aldelin.volunteer.hexi.widget.RemoteImageView;
import com.aldelin.volunteer.hexi.widget.TextViewFixTouchConsume;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class TopicThemeListActivity extends ActionBarActivity {

    /**
     * Intent extra keys shared by getIntent and processIntent. The id extra is written only when
     * positive, so a launch without a usable id reads back as -1.
     */
    private final static String THEME_ID = "theme_id";
    private final static String THEME_NAME = "theme_name";

    private PtrLazyListView ptrLazyListView;

    /**
     * Holds -1 when the Intent carried no positive id. In that case loadPublicPageData sends no
     * request at all.
     */
    private long mThemeId;
    private String mThemeName;
    /**
     * These two fields are created lazily by setContextText and then reused for every row bound by
     * the adapter, instead of allocating a new builder and span per row.
     */
    private SpannableStringBuilder mSpanBuilder;
    private ForegroundColorSpan mColorSpan;

    public static void start(Activity activity, long theme_id, String theme_name) {
        activity.startActivity(getIntent(activity, theme_id, theme_name));
    }

    /**
     * The id is put only when it is greater than zero; for example 0 or -5 adds no extra and
     * processIntent falls back to -1. The name is always put, even when it is null.
     */
    public static Intent getIntent(Context context, long theme_id, String theme_name) {
        Intent intent = new Intent(context, TopicThemeListActivity.class);

        if (theme_id > 0) {
            intent.putExtra(THEME_ID, theme_id);
        }

        intent.putExtra(THEME_NAME, theme_name);

        return intent;
    }

    private PtrLazyLoadAdapter<TopicVo> adapter;

    private View.OnClickListener onAddTopicClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Forwards the current theme id, which is -1 when none was supplied.
            AddTopicActivity.launch(TopicThemeListActivity.this, mThemeId);
        }
    };

    private View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The login check comes first, so a signed-out user is stopped before the row's
            // TopicVo tag is read.
            if (user.checkLogin(TopicThemeListActivity.this)) {

                TopicVo infor = (TopicVo) v.getTag();
                if (infor != null) {
                    // Only the topic's casualTalk id identifies the target. The remaining
                    // arguments are passed as null, false or zero.
                    TopicCommentActivity.start(TopicThemeListActivity.this, null, infor.casualTalk.id, false, 0, 0L, null);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        needSession();
        setContentView(R.layout.activity_theme_list);

        // processIntent must run before setTitle and initView, because the title uses mThemeName
        // and initView starts the first load, which needs mThemeId.
        processIntent(getIntent());
        setTitle(mThemeName);
        initView();
    }

    /**
     * 预处理Intent
     */
    private void processIntent(Intent intent) {
        // The -1 default is the sentinel that loadPublicPageData checks before requesting.
        mThemeId = intent.getLongExtra(THEME_ID, -1L);
        mThemeName = intent.getStringExtra(THEME_NAME);
    }

    private void initView() {
        ImageView mImageView = (ImageView) findViewById(R.id.topic_create);
        mImageView.setImageResource(R.drawable.square_topic_create);
        mImageView.setOnClickListener(onAddTopicClick);

        ptrLazyListView = (PtrLazyListView) findViewById(R.id.ptr_lazy_list_view);
        adapter = new TopicThemeAdapter(this, ptrLazyListView);

        adapter.setPageSize(10);
        // Pull callbacks pass isOnPull true and lazy callbacks pass false. That flag travels
        // through the request so the result reaches the matching fill or error method.
        adapter.setOnPtrLazyLoadPagerListener(new PtrLazyLoadAdapter.OnPtrLazyLoadPagerListener() {
            @Override
            public void onPull(int pageIndex, int pageSize) {
                loadPageData(pageIndex, pageSize, true);
            }

            @Override
            public void onLazy(int pageIndex, int pageSize) {
                loadPageData(pageIndex, pageSize, false);
            }
        });
        ptrLazyListView.setAdapter(adapter);

        // Starts the first load only after the adapter is attached to the list view.
        adapter.resetAndLoad();
    }

    /**
     * Every page load goes through here to loadPublicPageData, keeping the pull/lazy flag intact.
     */
    private void loadPageData(int pageIndex, int pageSize, final boolean isOnPull) {
        loadPublicPageData(pageIndex, pageSize, isOnPull);
    }



    /**
     * 加载公共区数据
     */
    private void loadPublicPageData(int pageIndex, int pageSize, final boolean isOnPull) {
        // With the sentinel id no request is made, so the adapter receives neither data nor an
        // error callback for that page.
        if (mThemeId != -1L) {
            // The request carries the user id, the department number from the application's area
            // entity, the theme id as a decimal string, the page index and the page size.
            API.getTopicList(this, user.getId(), App.getApplication().getAreaSpecialEntity().departmentNo, Long.toString(mThemeId), pageIndex, pageSize,
                    new SimpleResponseListener<TopicVoListResponse>() {
                        @Override
                        public void onSuccess(TopicVoListResponse response) {
                            onDataSuccess(response, isOnPull);
                        }

                        @Override
                        public void onError(HError herror) {
                            onDataError(isOnPull);
                        }
                    });
        }
    }

    private void onDataSuccess(TopicVoListResponse response, boolean isOnPull) {
        // A response that arrives but reports failure is handled exactly like a transport error,
        // so the adapter gets an error callback in both cases.
        if (response.isSuccess()) {
            // The total is set before the rows are filled, for both pull and lazy results.
            adapter.setTotal(response.response.getModule().total);
            if (isOnPull) {
                adapter.fillPullData(response.response.getModule().rows);
            } else {
                adapter.fillLazyData(response.response.getModule().rows);
            }
        } else {
            onDataError(isOnPull);
        }
    }

    /**
     * Routes the failure to the adapter's pull or lazy error method, matching how the page was
     * requested.
     */
    private void onDataError(boolean isOnPull) {
        if (isOnPull){
            adapter.onPullDataError();
        }else {
            adapter.onLazyDataError();
        }
    }

    /**
     * Builds the row text in the shared builder: an optional theme label colored from 0 to its
     * length, then the content. The span uses SPAN_EXCLUSIVE_EXCLUSIVE, so content appended at the
     * label's end is not colored. A null or empty theme name gives plain content.
     * EmoticonsUtils.buildFace processes the builder before it is set on the view.
     */
    private void setContextText(TextView contentView, String themeName, String content) {
        if (mSpanBuilder == null || mColorSpan == null) {
            mSpanBuilder = new SpannableStringBuilder();
            mColorSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.theme_color));
        }

        // Clearing discards the previous row's text. Without it, each bound row would accumulate
        // all earlier contents.
        mSpanBuilder.clear();

        if (!TextUtils.isEmpty(themeName)) {
            final String themeSpan = String.format(getString(R.string.theme_link_format), themeName);
            mSpanBuilder.append(themeSpan);
            mSpanBuilder.setSpan(mColorSpan, 0, themeSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        mSpanBuilder.append(content);

        EmoticonsUtils.buildFace(this, contentView, mSpanBuilder);
        contentView.setText(mSpanBuilder);
    }

    /**
     * Shows the blue icon for any count above zero and the gray one for zero or less. setBounds is
     * required because setCompoundDrawables uses the drawable's current bounds, and a drawable
     * without bounds draws nothing.
     */
    protected void setCommnetIcon(TextView textView, long commentNum) {
        Drawable img;
        if (commentNum > 0) {
            img = getResources().getDrawable(R.drawable.icon_comment_blue);
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            textView.setCompoundDrawables(img, null, null, null);
        } else {
            img = getResources().getDrawable(R.drawable.icon_comment_gray);
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            textView.setCompoundDrawables(img, null, null, null);
        }
    }

    /**
     * Only praiseState 0 shows the gray icon. Any other value shows the blue one, for example the
     * 1 that doPraise sets after a successful praise.
     */
    protected void setPraiseIcon(TextView textView, int praiseState) {
        Drawable img;
        if (praiseState == 0) {
            img = getResources().getDrawable(R.drawable.icon_praise_gray);
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            textView.setCompoundDrawables(img, null, null, null);
        } else {
            img = getResources().getDrawable(R.drawable.icon_praise_blue);
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            textView.setCompoundDrawables(img, null, null, null);
        }
    }

    @Subscribe
    public void onEventMainThread(EventDeleteInformation event) {
        // Only events whose inforType is 5 are handled here. The adapter may still be null, so it
        // is checked first.
        if (event.inforType == 5 && adapter != null) {
            List<TopicVo> topicVoList = adapter.getList();
            if (!CollectionUtils.isEmpty(topicVoList)) {
                TopicVo deleTopic = null;
                // The loop stops at the first topic whose casualTalk id equals the event id, so at
                // most one row is removed per event.
                for (TopicVo vo : topicVoList) {
                    if (vo.casualTalk.id == event.informId) {
                        deleTopic = vo;
                        break;
                    }
                }
                if (deleTopic != null) {
                    // The removal changes the adapter's backing list directly, so
                    // notifyDataSetChanged is needed for the list to redraw.
                    adapter.getList().remove(deleTopic);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Subscribe
    public void onEventMainThread(EventTopicChanged event) {
        if (adapter != null) {
            List<TopicVo> topicVoList = adapter.getList();
            if (topicVoList != null) {
                // There is no break here, so every row with a matching id is updated. The praise,
                // comment and concern counts, both states and the view count are copied from the
                // event's topic, and a redraw is requested per match.
                for (TopicVo vo : topicVoList) {
                    if (vo.casualTalk.id == event.topicVo.casualTalk.id) {
                        vo.casualTalk.praiseNum = event.topicVo.casualTalk.praiseNum;
                        vo.casualTalk.commentNum = event.topicVo.casualTalk.commentNum;
                        vo.casualTalk.concernNum = event.topicVo.casualTalk.concernNum;
                        vo.concernState = event.topicVo.concernState;
                        vo.praiseState = event.topicVo.praiseState;
                        vo.casualTalk.views = event.topicVo.casualTalk.views;

                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * An inner class, so it can use the activity's click listeners, user object and icon/text
     * helpers directly.
     */
    public class TopicThemeAdapter extends PtrLazyLoadAdapter<TopicVo> {

        public TopicThemeAdapter(Context context, PtrLazyListView ptrLazyListView) {
            super(context, ptrLazyListView);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            // A fresh row gets a ViewHolder stored as its tag. A recycled row reuses its holder
            // and skips the findViewById lookups.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_topic, null);

                viewHolder = new ViewHolder();
                viewHolder.rootView = convertView.findViewById(R.id.root_view);
                viewHolder.userHead = (RemoteCircleImageView) convertView.findViewById(R.id.user_head);

                viewHolder.vIcon = (ImageView) convertView.findViewById(R.id.v_icon);

                viewHolder.userName = (TextView) convertView.findViewById(R.id.title);
                viewHolder.content = (TextViewFixTouchConsume) convertView.findViewById(R.id.content);
                viewHolder.time = (TextView) convertView.findViewById(R.id.publish_time);

                viewHolder.commentNum = (TextView) convertView.findViewById(R.id.comment_num);
                viewHolder.praiseNum = (TextView) convertView.findViewById(R.id.praise_num);
                viewHolder.operationButton = (ImageView) convertView.findViewById(R.id.operation_button);

                viewHolder.imageLayout = (LinearLayout) convertView.findViewById(R.id.image_layout);
                viewHolder.image1 = (RemoteImageView) convertView.findViewById(R.id.image_1);
                viewHolder.image2 = (RemoteImageView) convertView.findViewById(R.id.image_2);
                viewHolder.image3 = (RemoteImageView) convertView.findViewById(R.id.image_3);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final TopicVo topicVo = getItem(position);
            // The root view, operation button and praise counter get the current TopicVo as their
            // tag on every bind. A recycled view may still carry another position's item.
            viewHolder.rootView.setTag(topicVo);
            viewHolder.rootView.setOnClickListener(onItemClickListener);

            viewHolder.operationButton.setTag(topicVo);
            viewHolder.operationButton.setOnClickListener(onOperationClick);

            Topic topic = topicVo.casualTalk;

            // Text fields are only set when casualTalk is present. Without it the comment icon
            // below falls back to the zero-comment state.
            if (topic != null) {
                viewHolder.userName.setText(topic.nickName);
                setContextText(viewHolder.content, topicVo.casualTalk.themeContentName, topicVo.casualTalk.contentText);
                // publishDate is held as a string and parsed with Long.parseLong; text that is not
                // numeric throws NumberFormatException.
                viewHolder.time.setText(TimeUtils.parse(Long.parseLong(topic.publishDate), "yyyy-MM-dd HH:mm"));
                viewHolder.commentNum.setText(String.valueOf(topic.commentNum));
                viewHolder.praiseNum.setText(String.valueOf(topic.praiseNum));
            }

            setCommnetIcon(viewHolder.commentNum, topic != null ? topic.commentNum : 0);
            setPraiseIcon(viewHolder.praiseNum, topicVo.praiseState);

            viewHolder.praiseNum.setTag(topicVo);
            viewHolder.praiseNum.setOnClickListener(onPraiseClick);

            // Both branches set an image, so a recycled row never keeps the previous poster's
            // head.
            if (topicVo.publishUserHeaderUrl != null) {
                viewHolder.userHead.setImageUri(topicVo.publishUserHeaderUrl);
            } else {
                viewHolder.userHead.setImageResource(R.drawable.icon_default_user_head);
            }

            // The badge is shown when certifiedType is positive and removed from layout otherwise.
            if (topicVo.certifiedType > 0) {
                viewHolder.vIcon.setVisibility(View.VISIBLE);

            } else {
                viewHolder.vIcon.setVisibility(View.GONE);
            }

            // A null or empty attachment list hides the whole image strip.
            if (topicVo.imgAttachFiles == null || topicVo.imgAttachFiles.size() == 0) {

                viewHolder.imageLayout.setVisibility(View.GONE);

            } else {

                viewHolder.imageLayout.setVisibility(View.VISIBLE);

                // All three slots are reset to INVISIBLE before filling, so a recycled row cannot
                // show old thumbnails. INVISIBLE keeps their space, so one image leaves slots two
                // and three blank but still sized.
                viewHolder.image1.setVisibility(View.INVISIBLE);
                viewHolder.image2.setVisibility(View.INVISIBLE);
                viewHolder.image3.setVisibility(View.INVISIBLE);

                for (int i = 0; i < topicVo.imgAttachFiles.size(); i++) {

                    AttachFile imageFile = topicVo.imgAttachFiles.get(i);

                    // Each visible slot is tagged with its index. With five images, slots 0 to 2
                    // are filled and the loop breaks at i == 2; the preview still receives all
                    // five paths.
                    if (i == 0) {
                        viewHolder.image1.setVisibility(View.VISIBLE);
                        viewHolder.image1.setTag(new ImageClickTag(topicVo, 0));
                        viewHolder.image1.setImageUri(imageFile.thumbnailImgUrl);
                        viewHolder.image1.setOnClickListener(imageOnClickListener);
                    } else if (i == 1) {
                        viewHolder.image2.setVisibility(View.VISIBLE);
                        viewHolder.image2.setTag(new ImageClickTag(topicVo, 1));
                        viewHolder.image2.setImageUri(imageFile.thumbnailImgUrl);
                        viewHolder.image2.setOnClickListener(imageOnClickListener);
                    } else if (i == 2) {
                        viewHolder.image3.setVisibility(View.VISIBLE);
                        viewHolder.image3.setTag(new ImageClickTag(topicVo, 2));
                        viewHolder.image3.setImageUri(imageFile.thumbnailImgUrl);
                        viewHolder.image3.setOnClickListener(imageOnClickListener);
                        break;
                    }
                }
            }

            return convertView;
        }

        private View.OnClickListener onPraiseClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login check comes first, and only a praiseState of 0 sends a request. Any
                // other state just shows the already-praised toast.
                if (user.checkLogin(TopicThemeListActivity.this)) {
                    TopicVo topicVo = (TopicVo) v.getTag();
                    if (topicVo.praiseState == 0) {
                        doPraise(topicVo);
                    } else {
                        ToastUtil.toast(TopicThemeListActivity.this, R.string.praise_already);
                    }
                }
            }
        };

        private View.OnClickListener imageOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageClickTag tag = (ImageClickTag) v.getTag();
                // Builds the full-size path list from every attachment, not just the three shown.
                // clickIndex then selects where the preview starts.
                ArrayList<String> bigImagePathList = new ArrayList<String>(tag.info.imgAttachFiles.size());
                for (AttachFile file : tag.info.imgAttachFiles) {
                    bigImagePathList.add(file.physicsFullFileName);
                }
                PhotoPreviewActivity.launch(TopicThemeListActivity.this, bigImagePathList, tag.clickIndex);
            }
        };

        private View.OnClickListener onOperationClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog callbacks below change this captured TopicVo in place and then
                // redraw. Delete removes the object itself from the adapter's list.
                final TopicVo topicVo = (TopicVo) v.getTag();
                if (topicVo != null) {
                    ClueOperationDialog dialog = new ClueOperationDialog(TopicThemeListActivity.this, topicVo, new ClueOperationDialog.OperationListener() {
                        @Override
                        public void onDeleteSuccess(int detailType) {
                            adapter.getList().remove(topicVo);
                            adapter.notifyDataSetChanged();

                            ToastUtil.toast(TopicThemeListActivity.this, R.string.delete_success);
                        }

                        @Override
                        public void onConcernSuccess(boolean isConcern) {
                            if (isConcern) {
                                topicVo.concernState = 1;
                                // Concern count moves by one in each direction together with
                                // concernState, mirroring the server change the dialog reported.
                                ++topicVo.casualTalk.concernNum;

                                ToastUtil.toast(TopicThemeListActivity.this, R.string.concern_success);
                            } else {
                                topicVo.concernState = 0;
                                --topicVo.casualTalk.concernNum;

                                ToastUtil.toast(TopicThemeListActivity.this, R.string.cancel_concern_success);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });
                    dialog.show();
                }
            }
        };

        /**
         * 提交点赞，成功后更新点赞状态和数量
         */
        private void doPraise(final TopicVo topicVo) {
            API.addTopicPraise(TopicThemeListActivity.this, topicVo.casualTalk.id, user.getId(), new SimpleResponseListener<BooleanResponse>() {
                @Override
                public void onSuccess(BooleanResponse response) {
                    // Results arriving after the activity started finishing are ignored, so no
                    // list update or toast follows.
                    if (!isFinishing()) {
                        // Both the response status and its boolean module must be true. For
                        // example, a successful response whose module is false shows the server's
                        // error message instead.
                        if (response.isSuccess() && response.response.getModule()) {
                            // The state and count are updated locally rather than reloaded, and
                            // setPraiseIcon then shows the blue icon on redraw.
                            topicVo.praiseState = 1;
                            ++topicVo.casualTalk.praiseNum;
                            adapter.notifyDataSetChanged();

                            ToastUtil.toast(TopicThemeListActivity.this, R.string.praise_success);
                        } else {
                            toastIfResumed(response.getErrorMessage());
                        }
                    }
                }

                @Override
                public void onError(HError herror) {

                    // Offline failures get the fixed network-unavailable message. Other failures
                    // show the error text from the HError.
                    if (!NetworkUtils.isNetworkAvailable(TopicThemeListActivity.this)) {
                        ToastUtil.toast(TopicThemeListActivity.this, R.string.errcode_network_unavailable);
                    } else {
                        toastIfResumed(herror.getErrorMsg());
                    }
                }
            });
        }

        class ViewHolder {
            public View rootView;
            public RemoteCircleImageView userHead;
            public ImageView vIcon;
            public TextView userName;
            public TextViewFixTouchConsume content;
            public TextView time;
            public TextView commentNum;
            public TextView praiseNum;
            public ImageView operationButton;

            public LinearLayout imageLayout;
            public RemoteImageView image1;
            public RemoteImageView image2;
            public RemoteImageView image3;
        }

        class ImageClickTag {
            final TopicVo info;
            final int clickIndex;	// 点击的图片下标

            public ImageClickTag(TopicVo info, int clickIndex) {
                this.info = info;
                this.clickIndex = clickIndex;
            }
        }
    }
}
