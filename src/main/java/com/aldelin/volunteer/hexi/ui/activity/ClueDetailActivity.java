/*
 * Shows one clue with its text, images, voice and video attachments, up to two appended
 * follow-ups, and a three-tab pager of official replies, public comments and praises. onCreate
 * reads the launch Intent, and loadOrBindDetailInfo then either binds a passed InformationVo or
 * fetches the list by id. After that it sets the detail layout and runs initView, initHeaderView,
 * initViewPager and bindViewData in that order, because each later step reads views or fields that
 * an earlier step filled. The informationVo field is the shared state: the praise, comment,
 * concern, view-count and score callbacks change it in place, and the changes go out as EventBus
 * events. Leaving through the back key or the title-bar button can be held up by a forced rating
 * dialog when an EventIsForceScore event turned that on.
 */
package com.aldelin.volunteer.hexi.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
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
import com.aldelin.volunteer.hexi.api.entity.InformationVo;
import com.aldelin.volunteer.hexi.api.response.AddCommentResponse;
import com.aldelin.volunteer.hexi.api.response.BooleanResponse;
import com.aldelin.volunteer.hexi.api.response.InformationVoArrayResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.dialog.ClueOperationDialog;
import com.aldelin.volunteer.hexi.dialog.AldelinAlertDialog;
import com.aldelin.volunteer.hexi.eventbus.EventClueChanged;
import com.aldelin.volunteer.hexi.eventbus.EventDeleteInformation;
import com.aldelin.volunteer.hexi.eventbus.EventIsForceScore;
import com.aldelin.volunteer.hexi.eventbus.EventPrise;
import com.aldelin.volunteer.hexi.media.RemoteSoundPlayer;
import com.aldelin.volunteer.hexi.ui.fragment.ClueCommentListFragment;
import com.aldelin.volunteer.hexi.ui.fragment.ClueOfficialCommentFragment;
import com.aldelin.volunteer.hexi.ui.fragment.CluePraiseListFragment;
import com.aldelin.volunteer.hexi.ui.fragment.ScrollableFragment;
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
 * 爆料详情页面
 */
public class ClueDetailActivity extends ActionBarActivity implements View.OnClickListener, PopupWindow.OnDismissListener, android.content.DialogInterface.OnClickListener {
    /**
     * Intent extra keys. getIntent writes them and processIntent reads them, so renaming only one
     * side would make that extra silently read as its default value.
     */
    private static final String CLUE = "clue";
    private static final String CLUE_ID = "clue_id";
    private static final String IS_MINE = "is_mine";
    private static final String FROM_MY_COMMENT = "from_my_comment";
    private static final String MESSAGE_ID = "message_id";
    private static final String COMMENT_ID = "comment_id";
    private static final String TYPE = "type";
    /**
     * messageId and commentId are only passed through from the launcher into
     * EventDeleteInformation events; they are 0 when the extra is absent.
     */
    private long messageId;
    private long commentId;
    /**
     * fromMyComment opens the pager on the public comment tab (index 1). isMine makes the verified
     * badge follow the signed-in user's own certification instead of the clue's.
     */
    private boolean fromMyComment;
    private boolean isMine;
    private UnderLineTextView officialCommentButton;
    private UnderLineTextView publicCommentButton;
    private UnderLineTextView praiseButton;
    private TextView userNameView;
    private TextView statusView;
    private TextView timeView;
    private ImageView operationButton;
    private AutoGridView imageGridView;
    private View voiceLayout;
    private ImageView voicePlayIcon;

    /**
     * informationVo is the clue itself, entry 0 of the fetched list. informationVoSp1 and
     * informationVoSp2 are entries 1 and 2, shown as appended follow-ups, and stay null when the
     * server returns fewer entries or the clue was passed in directly.
     */
    private InformationVo informationVo;
    private InformationVo informationVoSp1;
    private InformationVo informationVoSp2;

    /**
     * Built lazily on the first emoji tap and reused for later taps.
     */
    private EmoticonsKeyBoardCustomPopWindow emojiKeyBoard;
    private EmoticonsEditText commentInputEdit;
    private Button sendCommentButton;
    private ImageView emojiButton;

    private TextView addressView;
    private TextView infoView;

    private ViewPager viewPager;

    private View commentInputLayout;
    /**
     * Mirrors the pager's selected index and is updated in onPageSelected; changePage compares
     * against it to skip switching to the tab already shown.
     */
    private int currentPage = 0;

    /**
     * Kept so that doComment can reload the public comment list after a successful post.
     */
    private ClueCommentListFragment commentFragment;

    private ScrollableLayout scrollableLayout;

    // 回复的点评
    private Comment mCurrComment;
    private TextView contentTextView;
    private RemoteCircleImageView userHeadView;
    private ImageView v_icon;
    /**
     * The span is created once in setContextText and reused; the builder is a single instance that
     * is cleared and refilled on every call.
     */
    private ClickableSpan clickableSpan;
    private SpannableStringBuilder mSpanBuilder = new SpannableStringBuilder();
    /**
     * The id string used by every request. It comes from the Intent or is derived from
     * informationVo in onCreate, and initViewPager parses it with Long.parseLong, so it must be
     * numeric.
     */
    private String clueId;
    private LinearLayout notData;
    private TextView textError;
    private DrawableCenterTextView reloadButton;

    /**
     * Null until the first voice tap, and set back to null in onPause so the next tap builds a new
     * player.
     */
    private RemoteSoundPlayer remoteSoundPlayer;
    private RatingBar mRatingBar;
    private String type;
    /**
     * mScore holds the rating from the dialog, truncated to an int. isForceScore is set only by an
     * EventIsForceScore event and decides whether returnEvent shows the rating dialog.
     */
    private int mScore;
    private boolean isForceScore = false;
    /**
     * keyboardHeightView is made visible while the emoji popup is showing and hidden again in
     * onDismiss.
     */
    private View keyboardHeightView;
    private View commentLayout;
    private View videoBtn;
    /**
     * Reassigned in bindViewData from informationVo.videoAttachFiles, so it can become null when
     * the clue has no video list.
     */
    private List<AttachFile> mVideoList = new ArrayList<>();
    /**
     * The "video" subfolder of the app cache directory. download saves files here, and onComplete
     * rebuilds the saved path by appending the last segment of the URL to this folder's absolute
     * path.
     */
    File baseMediaCacheDir = new File(App.getApplication()
            .getBaseCacheDir().getAbsolutePath()
            + File.separator + "video"
            + File.separator);
    //判断是否正在下载
    private boolean isDownloading = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // processIntent has to run before the id checks below, because it is what fills clueId and
        // informationVo from the extras.
        needSession();
        processIntent(getIntent());
        setTitle(R.string.clue_detail);
        // The title-bar back button goes through returnEvent, the same path as the hardware back
        // key, so both exits respect forced scoring.
        setLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnEvent();
            }
        });
        // When only an InformationVo was passed, the id is taken from it. For example,
        // information.id 42 gives clueId "42".
        if (clueId == null) {
            if (informationVo != null) {
                if (informationVo.information != null) {
                    clueId = String.valueOf(informationVo.information.id);
                }
            }
        }

        // With neither an id nor an object there is nothing to load. finish() only schedules the
        // close, so the toast after it still shows.
        if (clueId == null) {
            finish();
            ToastUtil.toast(this, "该条爆料不存在");
        } else {
            loadOrBindDetailInfo();
        }
    }

    /**
     * Wires the comment input row. It must run after setContentView, since every lookup here
     * targets the detail layout.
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
        keyboardHeightView = findViewById(R.id.keyboard_height);
        commentLayout = findViewById(R.id.comment_layout);
        // Only the type "wonderful" hides the comment area and the pager and leaves just the
        // header. Any other value, including null, keeps them.
        if (type != null) {
            if ("wonderful".equals(type)) {
                commentLayout.setVisibility(View.GONE);
                viewPager.setVisibility(View.GONE);
            }
        }
        // The send button's background only reflects whether the input is empty. doComment still
        // rejects text that is blank after trimming on its own.
        commentInputEdit.setOnTextChangedInterface(new EmoticonsEditText.OnTextChangedInterface() {
            @Override
            public void onTextChanged(CharSequence c) {
                String content = c.toString();

                if (TextUtils.isEmpty(content)) {
                    sendCommentButton.setBackgroundResource(R.drawable.btn_send_bg_disable);
                } else {
                    sendCommentButton.setBackgroundResource(R.drawable.btn_send_bg);
                }
            }
        });
    }

    /**
     * The player is released every time the screen pauses and the field is cleared. playVoice only
     * creates a new player when the field is null, so the next tap builds a fresh instance.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (remoteSoundPlayer != null) {
            remoteSoundPlayer.stop();
            remoteSoundPlayer.release();
            remoteSoundPlayer = null;
        }
    }

    /**
     * Starts this screen with the extras built by getIntent.
     */
    public static void launch(Activity context, InformationVo info, String clueId, boolean isMine,
                              boolean fromMyComment, long messageId, long commentId, String type) {
        context.startActivity(getIntent(context, info, clueId, isMine, fromMyComment, messageId, commentId, type));
    }

    /**
     * A null info or clueId is left out of the Intent, so processIntent reads null for it. The
     * booleans, longs and type are always put, with type possibly null.
     */
    public static Intent getIntent(Context context, InformationVo info, String clueId, boolean isMine,
                                   boolean fromMyComment, long messageId, long commentId, String type) {
        Intent intent = new Intent(context, ClueDetailActivity.class);
        if (info != null) {
            intent.putExtra(CLUE, info);
        }
        if (clueId != null) {
            intent.putExtra(CLUE_ID, clueId);
        }
        intent.putExtra(IS_MINE, isMine);
        intent.putExtra(FROM_MY_COMMENT, fromMyComment);
        intent.putExtra(MESSAGE_ID, messageId);
        intent.putExtra(COMMENT_ID, commentId);
        intent.putExtra(TYPE, type);
        return intent;
    }

    /**
     * Missing extras fall back to false, 0 or null, which onCreate then uses to decide whether the
     * clue can be shown at all.
     */
    private void processIntent(Intent intent) {
        informationVo = (InformationVo) getIntent().getSerializableExtra(
                CLUE);
        clueId = getIntent().getStringExtra(CLUE_ID);
        isMine = intent.getBooleanExtra(IS_MINE, false);
        fromMyComment = intent.getBooleanExtra(FROM_MY_COMMENT, false);
        messageId = intent.getLongExtra(MESSAGE_ID, 0);
        commentId = intent.getLongExtra(COMMENT_ID, 0);
        type = intent.getStringExtra(TYPE);
    }

    /**
     * Looks up the header views and registers this activity's onClick for the tabs, user area and
     * video button. It must run after the layout is set.
     */
    private void initHeaderView() {
        officialCommentButton = (UnderLineTextView) findViewById(R.id.official_comment_btn);
        publicCommentButton = (UnderLineTextView) findViewById(R.id.public_comment_btn);
        praiseButton = (UnderLineTextView) findViewById(R.id.praise_btn);

        // The official tab starts checked to match the pager's default page 0.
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
        // statusView is hidden here; bindViewData only fills its color and text.
        statusView.setVisibility(View.GONE);
        operationButton = (ImageView) findViewById(R.id.operation_button);
        imageGridView = (AutoGridView) findViewById(R.id.image_grid);
        voiceLayout = findViewById(R.id.voice_btn);
        voicePlayIcon = (ImageView) findViewById(R.id.voice_play_icon);
        addressView = (TextView) findViewById(R.id.address);
        infoView = (TextView) findViewById(R.id.tv_browser);
        // Tapping the publisher's area calls setReplyComment(null), which switches the input back
        // to a top-level comment on the clue.
        findViewById(R.id.user_layout).setOnClickListener(this);

        videoBtn = findViewById(R.id.video_btn);
        videoBtn.setOnClickListener(this);

    }

    /**
     * Fills the header from informationVo, then the two append sections from informationVoSp1 and
     * informationVoSp2. It depends on initHeaderView having looked up the views first.
     */
    private void bindViewData() {
        if (informationVo != null) {
            Information info = informationVo.information;
            if (info != null) {
                userNameView.setText(info.nickName);
                setContextText(contentTextView,
                        informationVo.themeContentName, info.contentText);
                timeView.setText(TimeUtils.parse(info.publishDate,
                        "yyyy-MM-dd HH:mm"));
                praiseButton.setText(getString(R.string.praise_num, info.praiseNum)
                );
                publicCommentButton.setText(getString(R.string.comment_num, info.commentNum)
                );
                // Color and text are chosen from both state and reSubmit, unlike the append
                // sections below, which pass only state.
                statusView.setBackgroundColor(ActivityCompat.getColor(this, Information.getStateColorRes(info.state, info.reSubmit)));
                statusView.setText(Information.getStateStringRes(info.state, info.reSubmit));

                officialCommentButton.setText(getString(R.string.offical_reply_num, info.officialReplyNum)
                );
                addressView.setText(informationVo.information.address);
                // The browse count is the label text followed by the raw number; updateInfoView
                // writes the same format after incrementing.
                infoView.setText(getString(R.string.info_browser) + informationVo.information.views);
                addressView.setOnClickListener(this);
            }
            // The clue is stored as the button's tag, and clicks open the operation dialog through
            // onClick.
            operationButton.setTag(informationVo);
            operationButton.setOnClickListener(this);

            if (informationVo.publishUserHeaderUrl != null) {
                userHeadView.setImageUri(informationVo.publishUserHeaderUrl);
            } else {
                userHeadView.setImageResource(R.drawable.icon_default_user_head);
            }

            // The badge shows when certifiedType is above 0. For the user's own clue it is then
            // overridden by the signed-in user's certifiedType, read from the inherited user
            // field.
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

            // The video button shows only for a non-empty list, and a click downloads the first
            // entry.
            if (informationVo.videoAttachFiles != null && informationVo.videoAttachFiles.size() != 0) {
                mVideoList = informationVo.videoAttachFiles;
                videoBtn.setVisibility(View.VISIBLE);
            } else {
                mVideoList = informationVo.videoAttachFiles;
                videoBtn.setVisibility(View.GONE);
            }

            // ColorDrawable(0) is fully transparent, which removes the grid's press highlight.
            if (informationVo.imgAttachFiles != null && informationVo.imgAttachFiles.size() != 0) {
                imageGridView.setVisibility(View.VISIBLE);
                imageGridView.setSelector(new ColorDrawable(0));
                GridImageAdapter gridImageAdapter = new GridImageAdapter(this);
                gridImageAdapter.setList(informationVo.imgAttachFiles);
                imageGridView.setAdapter(gridImageAdapter);
                imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Full-size paths are collected in the same order as the grid items, so
                        // position picks the tapped image. For example, tapping the third
                        // thumbnail opens the preview at index 2.
                        if (informationVo.imgAttachFiles != null) {
                            ArrayList<String> bigImagePathList = new ArrayList<String>(
                                    informationVo.imgAttachFiles.size());
                            for (AttachFile attachFile : informationVo.imgAttachFiles) {
                                bigImagePathList.add(attachFile.physicsFullFileName);
                            }
                            PhotoPreviewActivity.launch(ClueDetailActivity.this,
                                    bigImagePathList, position);
                        }

                    }
                });
            } else {
                imageGridView.setVisibility(View.GONE);
            }

            // The voice button shows for any non-empty list, but onClick always plays entry 0.
            if (informationVo.voiceAttachFiles != null && informationVo.voiceAttachFiles.size() != 0) {
                voiceLayout.setVisibility(View.VISIBLE);
                voiceLayout.setOnClickListener(this);
            } else {
                voiceLayout.setVisibility(View.GONE);
            }
        }


        //追加1
        View append1 = findViewById(R.id.append1);
        // First follow-up. Its status badge shows only when there is no second follow-up, so the
        // status appears on the newest append alone.
        if (informationVoSp1 == null) {
            append1.setVisibility(View.GONE);
        } else {
            append1.setVisibility(View.VISIBLE);
            final TextView state = (TextView) append1.findViewById(R.id.append_status);
            final TextView time = (TextView) append1.findViewById(R.id.append_time);
            final TextView content = (TextView) append1.findViewById(R.id.append_content);
            // Shows the follow-up's contentText and reSubmitDate rather than publishDate.
            content.setText(informationVoSp1.information.contentText);
            time.setText(TimeUtils.parse(informationVoSp1.information.reSubmitDate, "yyyy-MM-dd HH:mm"));
            if (informationVoSp2 == null) {
                state.setVisibility(View.VISIBLE);
                state.setBackgroundColor(ActivityCompat.getColor(this, Information.getStateColorRes(informationVoSp1.information.state)));
                state.setText(Information.getStateStringRes(informationVoSp1.information.state));
            } else {
                state.setVisibility(View.GONE);
            }
        }

        //追加2
        View append2 = findViewById(R.id.append2);
        // Second follow-up. When present, it always shows its own status badge.
        if (informationVoSp2 == null) {
            append2.setVisibility(View.GONE);
        } else {
            append2.setVisibility(View.VISIBLE);
            final TextView state2 = (TextView) append2.findViewById(R.id.append_status);
            final TextView time2 = (TextView) append2.findViewById(R.id.append_time);
            final TextView content2 = (TextView) append2.findViewById(R.id.append_content);
            content2.setText(informationVoSp2.information.contentText);
            time2.setText(TimeUtils.parse(informationVoSp2.information.reSubmitDate, "yyyy-MM-dd HH:mm"));
            state2.setBackgroundColor(ActivityCompat.getColor(this, Information.getStateColorRes(informationVoSp2.information.state)));
            state2.setText(Information.getStateStringRes(informationVoSp2.information.state));
        }
    }

    /**
     * Keys 0, 1 and 2 match the tab indexes. The adapter and the ScrollableLayout helper both read
     * from this array, and after initViewPager its size of 3 is the page count.
     */
    private SparseArray<ScrollableFragment> fragmentArray = new SparseArray<ScrollableFragment>(3);

    /**
     * 给主题 加了一个超链接
     **/
    private void setContextText(TextView textView, final String showName,
                                String string) {
        // The span opens the theme list for the clue's themeContentId. updateDrawState drops the
        // underline and uses the theme color so the link reads as a colored prefix.
        if (clickableSpan == null) {
            clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    ClueThemeListActivity.start(
                            ClueDetailActivity.this,
                            informationVo.information.themeContentId,
                            informationVo.themeContentName);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                    ds.setColor(getResources().getColor(R.color.theme_color));
                }
            };
        }
        // The builder is a field that is reused across calls, so it must be cleared here or the
        // text would pile up on every rebind.
        mSpanBuilder.clear();
        // With a theme name, the formatted theme string is placed before the content, and the span
        // covers its full length. With an empty name, only the plain content is shown.
        if (!TextUtils.isEmpty(showName)) {
            String themeName = String.format(
                    getString(R.string.theme_link_format), showName);
            SpannableString themeSpannableString = new SpannableString(
                    themeName);
            themeSpannableString.setSpan(clickableSpan, 0,
                    themeName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mSpanBuilder.append(themeSpannableString);
        }
        mSpanBuilder.append(string);
        textView.setText(mSpanBuilder);
        // LinkMovementMethod is what makes the TextView pass taps to the ClickableSpan; without it
        // the theme link would not respond.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Returns whatever informationVo currently holds: the passed object, the fetched one, or null
     * before a fetch succeeds.
     */
    public InformationVo getClue() {
        return informationVo;
    }

    /**
     * Returns the first follow-up, which is non-null only after a fetch returned at least two
     * entries.
     */
    public InformationVo getClueSp1() {
        return informationVoSp1;
    }


    /**
     * Takes one of two paths. Without an object it fetches by clueId; with one it binds at once.
     * The reload button on the error view calls this again, and it fetches again because
     * informationVo is still null.
     */
    private void loadOrBindDetailInfo() {
        if (informationVo == null) {
            // Without a network, the error view is shown and no request is sent.
            if (!NetworkUtils.isNetworkAvailable(this)) {
                showErrorView(getString(R.string.errcode_network_unavailable));
            } else {
                API.getInformationById(null, clueId,
                        new SimpleResponseListener<InformationVoArrayResponse>() {
                            @Override
                            public void onSuccess(InformationVoArrayResponse response) {
                                // A late response after the activity started finishing is dropped,
                                // so no views are touched.
                                if (isFinishing()) {
                                    return;
                                }
                                // Success needs a non-empty module list. For example, three
                                // entries fill the clue and both follow-ups, while two entries
                                // leave informationVoSp2 null.
                                if (response.isSuccess() && !CollectionUtils.isEmpty(response.response.getModule())) {
                                    ArrayList<InformationVo> informationVoArrayList = response.response.getModule();
                                    informationVo = informationVoArrayList.get(0);
                                    if (informationVoArrayList.size() > 1) {
                                        informationVoSp1 = informationVoArrayList.get(1);
                                    }
                                    if (informationVoArrayList.size() > 2) {
                                        informationVoSp2 = informationVoArrayList.get(2);
                                    }
                                    // A delState of 1 means the clue was deleted. The code toasts,
                                    // then posts the same delete event as the operation dialog,
                                    // with inforType 0 and the ids passed in, and calls finish.
                                    if (informationVo.information.delState == 1) {
                                        ToastUtil
                                                .toast(ClueDetailActivity.this,
                                                        R.string.info_deleted_remind);
                                        EventDeleteInformation events = new EventDeleteInformation();
                                        events.inforType = 0;//爆料类型
                                        events.informId = informationVo.information.id;
                                        events.messageId = messageId;
                                        events.commentId = commentId;
                                        EventBus.getDefault().post(events);
                                        finish();
                                    }
                                    // The layout is set only after data arrives, and the init
                                    // calls keep this order because each one reads views or fields
                                    // that the previous one set.
                                    setContentView(R.layout.activity_clue_detail);
                                    initView();
                                    initHeaderView();
                                    initViewPager();
                                    bindViewData();
                                    // 成功之后将更新infoView 和爆料信息已被浏览
                                    updateInfoView();
                                } else {
                                    showErrorView(response.getErrorMessage());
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
            // When an object was passed, the same setup runs without a network fetch, and the view
            // is still reported through updateInfoView.
            setContentView(R.layout.activity_clue_detail);
            initView();
            initHeaderView();
            initViewPager();
            bindViewData();
            updateInfoView();
        }
    }

    /**
     * Replaces the content with the detail layout showing only the reload panel. An empty message
     * gives the fixed fallback toast, while the error text view still gets the raw, possibly empty
     * message.
     */
    private void showErrorView(String errorMessage) {
        if (TextUtils.isEmpty(errorMessage)) {
            toastIfResumed("此条信息已被删除");
        } else {
            toastIfResumed(errorMessage);
        }
        setContentView(R.layout.activity_clue_detail);
        scrollableLayout = (ScrollableLayout) findViewById(R.id.scrollable_layout);
        scrollableLayout.setVisibility(View.GONE);
        notData = (LinearLayout) findViewById(R.id.ll_reload);
        notData.setVisibility(View.VISIBLE);
        textError = (TextView) findViewById(R.id.tv_error);
        textError.setText(errorMessage);
        reloadButton = (DrawableCenterTextView) findViewById(R.id.btn_reload);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadOrBindDetailInfo();
            }
        });
    }

    /**
     * Reports one view of the clue. On a true module result the local count goes up by one, for
     * example 10 becomes 11, without fetching again. infoView must already be bound.
     */
    private void updateInfoView() {


        API.updateInforView(null, informationVo.information.id, informationVo.information.infoType,
                new SimpleResponseListener<BooleanResponse>() {
                    @Override
                    public void onSuccess(BooleanResponse response) {
                        if (isFinishing()) {
                            return;
                        }
                        if (response.isSuccess() && response.response.getModule()) {
                            // Only the local copy changes; the new count reaches other screens
                            // only through a later EventClueChanged.
                            informationVo.information.views += 1;
                            infoView.setText(getString(R.string.info_browser) + informationVo.information.views);
                        } else {
                            toastIfResumed(response.getErrorMessage());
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
     * Each tab fragment gets the numeric clue id. Long.parseLong throws NumberFormatException if
     * clueId is not numeric.
     */
    private void initViewPager() {
        fragmentArray.put(0, ClueOfficialCommentFragment.newInstance(Long.parseLong(clueId)));
        commentFragment = ClueCommentListFragment.newInstance(Long.parseLong(clueId));
        fragmentArray.put(1, commentFragment);
        fragmentArray.put(2, CluePraiseListFragment.newInstance(Long.parseLong(clueId)));

        // The adapter hands out the instances already stored in fragmentArray instead of creating
        // new ones.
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
                // The ScrollableLayout helper is pointed at the visible fragment so header
                // scrolling follows that tab's list.
                scrollableLayout.getHelper().setCurrentScrollableContainer(fragmentArray.get(position));
                selectPagerIndicator(position);
                currentPage = position;

                // The input row is visible only on the public comment tab. Other tabs use
                // INVISIBLE, which keeps its space, and setReplyComment does nothing while it is
                // not visible.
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

        // Opening from the user's own comment jumps to the public comment tab.
        if (fromMyComment) {
            viewPager.setCurrentItem(1);
        }

        // Sets the starting scroll container for whichever page is current after the jump above.
        scrollableLayout.getHelper().setCurrentScrollableContainer(fragmentArray.get(viewPager.getCurrentItem()));
    }

    /**
     * Checks exactly one tab for indexes 0 to 2; any other index leaves all three tabs unchanged.
     */
    private void selectPagerIndicator(int item) {
        if (item == 0) {
            officialCommentButton.setChecked(true);
            publicCommentButton.setChecked(false);
            praiseButton.setChecked(false);
        } else if (item == 1) {
            officialCommentButton.setChecked(false);
            publicCommentButton.setChecked(true);
            praiseButton.setChecked(false);
        } else if (item == 2) {
            officialCommentButton.setChecked(false);
            publicCommentButton.setChecked(false);
            praiseButton.setChecked(true);
        }
    }

    /**
     * Does nothing for the tab already shown. Otherwise it updates the indicator at once and moves
     * the pager, and the pager's onPageSelected then updates currentPage.
     */
    private void changePage(int item) {
        if (currentPage == item) {
            return;
        }
        selectPagerIndicator(item);
        viewPager.setCurrentItem(item);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. The ids of the fields read here come from views looked up in
        // initView and initHeaderView.
        if (v.getId() == officialCommentButton.getId()) {
            changePage(0);
        } else if (v.getId() == publicCommentButton.getId()) {
            changePage(1);
        } else if (v.getId() == praiseButton.getId()) {
            changePage(2);
            // Each tap on the praise tab also tries to praise; doPraise sends a request only while
            // praiseState is 0.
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
            // Passes information.baiduY first and baiduX second to MapActivity.
            MapActivity.launch(this, informationVo.information.baiduY, informationVo.information.baiduX);
        } else if (v.getId() == R.id.user_layout) {
            setReplyComment(null);
        } else if (v.getId() == R.id.video_btn) {
            // mkdirs creates the cache folder on first use so the downloader has a directory to
            // write into.
            if (!baseMediaCacheDir.exists()) {
                baseMediaCacheDir.mkdirs();
            }
            String url = informationVo.videoAttachFiles.get(0).physicsFullFileName;
            download(baseMediaCacheDir, url);
        }
    }

    /**
     * On delete success it posts the same EventDeleteInformation as the deleted-on-load path and
     * closes. A concern change sets concernState to 1 or 0 and moves concernNum by one in place.
     */
    private void showOperationDialog() {
        ClueOperationDialog dialog = new ClueOperationDialog(this, informationVo, new ClueOperationDialog.OperationListener() {
            @Override
            public void onDeleteSuccess(int inform) {
                ToastUtil.toast(ClueDetailActivity.this, R.string.delete_success);
                EventDeleteInformation events = new EventDeleteInformation();
                events.inforType = 0;//爆料类型
                events.informId = informationVo.information.id;
                events.messageId = messageId;
                events.commentId = commentId;
                EventBus.getDefault().post(events);
                finish();
            }

            @Override
            public void onConcernSuccess(boolean concern) {
                if (concern) {
                    informationVo.concernState = 1;
                    informationVo.information.concernNum ++;
                    ToastUtil.toast(ClueDetailActivity.this, R.string.concern_success);
                } else {
                    informationVo.concernState = 0;
                    informationVo.information.concernNum --;
                    ToastUtil.toast(ClueDetailActivity.this, R.string.cancel_concern_success);
                }
            }
        });
        dialog.setUmEventId("EVENT_CLUE_DETAIL_CLICK_ATTENTION");
        dialog.show();
    }

    /**
     * The player is built once with this attachment's URL; later taps reuse it and call start
     * again. The listener shows the animated icon on start and puts the static icon back on stop
     * or error.
     */
    private void playVoice(AttachFile attachFile) {
        if (remoteSoundPlayer == null) {
            remoteSoundPlayer = new RemoteSoundPlayer(attachFile.physicsFullFileName);
            remoteSoundPlayer.setPlayListener(new RemoteSoundPlayer.PlayListener() {
                @Override
                public void onStart(String url, String filePath) {
                    AnimationDrawable animationDrawable = (AnimationDrawable) getResources()
                            .getDrawable(R.drawable.voice_btn_play_anim);
                    if (animationDrawable != null) {
                        voicePlayIcon.setImageDrawable(animationDrawable);
                        // The animation is started after it is set on the ImageView, so the frames
                        // run on the shown drawable.
                        animationDrawable.start();
                    }
                }

                @Override
                public void onStop(String url) {
                    voicePlayIcon.setImageResource(R.drawable.icon_thread_voice_reply_curve_one);
                }

                @Override
                public void onError(String url) {
                    voicePlayIcon.setImageResource(R.drawable.icon_thread_voice_reply_curve_one);
                }
            });
        }
        remoteSoundPlayer.start();
    }

    /**
     * Works only while the input row is visible. The draft is cleared only when the target user
     * changes, so a second reply to user 5 keeps the text, while switching to user 7, or to null,
     * which counts as 0, clears it.
     */
    public void setReplyComment(Comment comment) {
        if (commentInputLayout.getVisibility() == View.VISIBLE) {
            long currUserId = (mCurrComment == null) ? 0 : mCurrComment.commentUserId;
            long replyUserId = (comment == null) ? 0 : comment.commentUserId;
            if (currUserId != replyUserId) {
                commentInputEdit.setText("");
            }

            mCurrComment = comment;
            if (mCurrComment == null) {
                commentInputEdit.setHint("");
            } else {
                commentInputEdit.setHint(getString(R.string.topic_reply_user, mCurrComment.commentNickName));
            }

            // The soft keyboard is shown and the emoji popup dismissed, so only one input panel is
            // open.
            IMEUtils.showSoftinput(commentInputEdit);
            if (emojiKeyBoard != null && emojiKeyBoard.isShowing()) {
                emojiKeyBoard.dismiss();
            }
        }
    }


    /**
     * The popup is built on first use and bound to commentInputEdit. This activity is its dismiss
     * listener, so onDismiss hides the spacer shown here.
     */
    public void showEmojiKeyboard() {
        if (emojiKeyBoard == null) {
            emojiKeyBoard = new EmoticonsKeyBoardCustomPopWindow(this);
            emojiKeyBoard.setOnDismissListener(this);
            emojiKeyBoard.setBuilder(EmoticonsUtils.getBuilder(this));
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
     * A back press first closes an open emoji popup and stops there; only a second press goes on
     * to the default handling.
     */
    @Override
    public void onBackPressed() {
        if (emojiKeyBoard != null && emojiKeyBoard.isShowing()) {
            emojiKeyBoard.dismiss();
            return;
        }
        super.onBackPressed();
    }

    /**
     * A praiseState of 0 sends the request, and 1 only toasts that the clue was already praised.
     * Any other state, or a null clue, does nothing.
     */
    private void doPraise() {
        if (informationVo != null && informationVo.praiseState == 0) {
            API.addInformationPraise(this, informationVo.information.id, user.getId(),
                    new SimpleResponseListener<BooleanResponse>() {
                        @Override
                        public void onSuccess(BooleanResponse response) {
                            if (isFinishing()) {
                                return;
                            }
                            // On a true result the local state becomes 1 and praiseNum goes up by
                            // one. EventPrise then carries clueId and the new count so other lists
                            // can update.
                            if (response.isSuccess() && response.response.getModule()) {
                                if (informationVo != null) {
                                    informationVo.praiseState = 1;
                                    informationVo.information.praiseNum++;
                                }
                                praiseButton.setText(getString(R.string.praise_num, informationVo.information.praiseNum)
                                );
                                ToastUtil.toast(ClueDetailActivity.this, R.string.praise_success);
                                EventPrise mEventPrise = new EventPrise();
                                mEventPrise.informId = String.valueOf(clueId);
                                mEventPrise.num = informationVo.information.praiseNum;
                                EventBus.getDefault().post(mEventPrise);
                            } else {
                                toastIfResumed(response.getErrorMessage());
                            }
                        }

                        @Override
                        public void onError(HError error) {
                            super.onError(error);
                            // The network is checked when the error arrives, which decides between
                            // the offline message and the server's message.
                            if (!NetworkUtils.isNetworkAvailable(ClueDetailActivity.this)) {
                                ToastUtil.toast(ClueDetailActivity.this, R.string.errcode_network_unavailable);
                            } else {
                                toastIfResumed(error.getErrorMsg());

                            }

                        }
                    });
        } else if (informationVo != null && informationVo.praiseState == 1) {
            ToastUtil.toast(ClueDetailActivity.this, R.string.praise_already);
        }
    }

    /**
     * Text that is empty after trimming sends nothing. Type "0" is a top-level comment with an
     * empty target id; type "1" is a reply to mCurrComment's user, with the id sent as a string.
     */
    private void doComment() {
        final String comment = commentInputEdit.getText().toString().trim();
        if (TextUtils.isEmpty(comment)) {
            return;
        }
        String type = "0";
        String commentUserId = "";
        if (mCurrComment != null) {
            type = "1";
            commentUserId = mCurrComment.commentUserId + "";
        }
        // The avatar URL and user id come from the application's getUser_2 rather than the
        // inherited user field.
        final String imageUrl = App.getApplication().getUser_2().getHeaderUrl();
        API.addInformationComment(this, comment, clueId + "", App.getApplication().getUser_2().getId(), type, imageUrl, commentUserId,
                new SimpleResponseListener<AddCommentResponse>() {
                    @Override
                    public void onSuccess(AddCommentResponse response) {
                        if (isFinishing()) {
                            return;
                        }
                        // After success the reply target and input are reset, the comment tab
                        // reloads, and the local comment count goes up by one.
                        if (response.isSuccess()) {
                            ToastUtil.toast(ClueDetailActivity.this, R.string.comment_success);
                            mCurrComment = null;
                            commentInputEdit.setText("");
                            commentInputEdit.setHint("");
                            commentFragment.reloadData();
                            updateCommentCount(1);
                        } else {
                            toastIfResumed(response.getErrorMessage());
                        }
                    }

                    @Override
                    public void onError(HError error) {
                        super.onError(error);
                        if (!NetworkUtils.isNetworkAvailable(ClueDetailActivity.this)) {
                            ToastUtil.toast(ClueDetailActivity.this, R.string.errcode_network_unavailable);
                        } else {
                            toastIfResumed(error.getErrorMsg());

                        }

                    }
                });
    }

    /**
     * Posts the current clue so other screens can refresh it. returnEvent calls this on a normal
     * exit.
     */
    public void postClueChanged() {
        EventClueChanged event = new EventClueChanged(informationVo);
        EventBus.getDefault().post(event);
    }

    /**
     * Adds the delta to the local count and redraws the label. For example, 4 comments plus 1
     * gives 5.
     */
    public void updateCommentCount(int i) {
        informationVo.information.commentNum += i;
        publicCommentButton.setText(getString(R.string.comment_num, informationVo.information.commentNum));
    }

    /**
     * An EventBus subscriber. A null event is ignored, and otherwise the flag is copied as sent.
     */
    @Subscribe
    public void onEventMainThread(EventIsForceScore event) {
        if (event != null)
            isForceScore = event.isForceScore;
    }

    /**
     * The back key goes through returnEvent, which may show the rating dialog instead of closing.
     * Other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnEvent();
            return false;
        } else {
            return super.onKeyDown(keyCode, keyEvent);
        }
    }

    /**
     * With forced scoring on and a clue that is not deleted, the screen switches to the official
     * tab and asks for a rating instead of closing. Otherwise it posts the change event when a
     * clue exists and finishes.
     */
    private void returnEvent() {
        if (isForceScore && informationVo != null && informationVo.information.delState != 1) {// 已经删除的返回 则不给予评分
            changePage(0);
            showRatingBarDialog();
        } else {
            if (informationVo != null) {
                postClueChanged();
            }
            finish();
        }
    }

    /**
     * The dialog cannot be cancelled and does not auto-dismiss, so its only way out is the commit
     * button handled by onClick, which is registered as the negative button.
     */
    private void showRatingBarDialog() {
        AldelinAlertDialog.Builder dialog = new AldelinAlertDialog.Builder(this);
        View mView = LayoutInflater.from(this).inflate(R.layout.view_give_mark, null);
        mRatingBar = (RatingBar) mView.findViewById(R.id.ratingBar);
        dialog.setView(mView);
        dialog.setAutoDismiss(false);
        dialog.setNegativeButton(R.string.commit, this);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.create().show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // getRating returns a float that is truncated here, so 3.5 stars gives 3. A score of 0
        // keeps the dialog open and shows a toast.
        mScore = (int) mRatingBar.getRating();
        if (mScore > 0) {
            // giveMark is asynchronous, so the dialog closes before the server answers; a failure
            // only toasts and leaves the screen open.
            giveMark();
            dialog.dismiss();
        } else {
            ToastUtil.toast(this, R.string.toast_mark);
        }
    }

    // 评分
    private void giveMark() {
        // Sends the user id, clue id and score. On success the score is stored on the local clue
        // and the screen finishes directly, so postClueChanged in returnEvent is not reached on
        // this path.
        API.scoreById(this, App.getApplication().getUser_2().getId(), clueId + "", mScore,
                new SimpleResponseListener<BooleanResponse>() {
                    @Override
                    public void onSuccess(BooleanResponse response) {
                        if (isFinishing()) {
                            return;
                        }
                        if (response.isSuccess() && response.response.getModule()) {
                            if (informationVo != null) {
                                informationVo.information.score = mScore;
                            }
                            ToastUtil.toast(ClueDetailActivity.this, R.string.success_score);
                            finish();
                        } else {
                            toastIfResumed(response.getErrorMessage());
                        }
                    }

                    @Override
                    public void onError(HError error) {
                        super.onError(error);
                        toastIfResumed(error.getErrorMsg());

                    }
                });
    }

    private void download(File saveDir, final String url) {
        isDownloading = true;
        FileDownloader.download(url, saveDir.getAbsolutePath(), new FileDownloadTask.DownloadListener() {

            @Override
            public void onStart(String fileUrl) {

            }

            @Override
            public void onUpdateProgress(long completedSize, long totalSize, int percent) {

            }

            @Override
            public void onPause(String filePath, long completedSize, long totalSize) {
                isDownloading = false;

            }

            @Override
            public void onComplete(File file, FileDownloadTask.FileFrom from) {
                isDownloading = false;
                Intent intent = new Intent("android.intent.action.VIEW");
                Uri uri = null;
                // From API 24 a file URI passed to another app throws FileUriExposedException. The
                // code therefore uses a content URI from the FileProvider authority packageName +
                // ".provider" and grants read access.
                if (Build.VERSION.SDK_INT >= 24) {
                    uri = FileProvider.getUriForFile(getApplicationContext(),
                            getApplicationContext().getPackageName() + ".provider",
                            new File(baseMediaCacheDir.getAbsolutePath() + url.substring(url.lastIndexOf(File.separator))));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);// 赋予临时权限
                } else {
                    uri = Uri.fromFile(new File(baseMediaCacheDir.getAbsolutePath() + url.substring(url.lastIndexOf(File.separator))));
                }
                intent.setDataAndType(uri, "video/*");
                startActivity(intent);
            }

            @Override
            public void onCompleteInThread(File file, FileDownloadTask.FileFrom from) throws Throwable {
                // Runs alongside onComplete and only clears the flag; opening the player happens
                // in onComplete.
                isDownloading = false;

            }

            @Override
            public void onError(DownloadError error) {
                isDownloading = false;
                // Any download failure shows one generic toast, and only while the screen is
                // resumed.
                toastIfResumed("附件下载失败！");
            }
        });
    }

    /**
     * Thumbnail adapter for the image grid. Each call inflates item_grid_image, whose root must be
     * a RemoteImageView for the cast to succeed, and an empty thumbnailImgUrl falls back to the
     * default head drawable.
     */
    class GridImageAdapter extends ListAdapter<AttachFile> {
        public GridImageAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View grid_item_image = getLayoutInflater().inflate(
                    R.layout.item_grid_image, null);
            RemoteImageView image = (RemoteImageView) grid_item_image;
            if (TextUtils.isEmpty(getItem(position).thumbnailImgUrl)) {
                image.setImageResource(R.drawable.icon_default_user_head);
            } else {
                image.setImageUri(getItem(position).thumbnailImgUrl);
            }
            return image;
        }
    }
}
