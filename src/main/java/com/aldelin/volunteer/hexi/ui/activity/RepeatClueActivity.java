/*
 * Shows an existing clue at the top, optionally a second clue below it, and a text box where the
 * user writes a repeat report that is sent as a child of the first clue's parent. onCreate reads
 * both clues from the saved state or the launch intent, builds the action bar, then binds the
 * views. Every edit refreshes the character counter and the publish button's look. Publishing
 * checks the text and the network, calls API.repeatClue, and on success posts refresh events and
 * returns to MainActivity. A request timestamp makes only the newest request's success count.
 */
package com.aldelin.volunteer.hexi.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldelin.mobilelibrary.adapter.ListAdapter;
import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.mobilelibrary.util.NetworkUtils;
import com.aldelin.mobilelibrary.util.TimeUtils;
import com.aldelin.volunteer.hexi.App;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.entity.AttachFile;
import com.aldelin.volunteer.hexi.api.entity.Information;
import com.aldelin.volunteer.hexi.api.entity.InformationVo;
import com.aldelin.volunteer.hexi.api.response.BooleanResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.eventbus.EventChangeThemePage;
import com.aldelin.volunteer.hexi.eventbus.EventClueAdded;
import com.aldelin.volunteer.hexi.media.RemoteSoundPlayer;
import com.aldelin.volunteer.hexi.widget.ActionBarHost;
import com.aldelin.volunteer.hexi.widget.AutoGridView;
import com.aldelin.volunteer.hexi.widget.RemoteCircleImageView;
import com.aldelin.volunteer.hexi.widget.RemoteImageView;

import org.greenrobot.eventbus.EventBus;

public class RepeatClueActivity extends ActionBarActivity implements TextWatcher{

    /**
     * Extra and saved-state keys. The same keys serve the launch intent and onSaveInstanceState,
     * so processIntent can read either source with them.
     */
    public static final String KEY_INFORMATION_VO1 = "information_vo1";
    public static final String KEY_INFORMATION_VO2 = "information_vo2";

    /**
     * The second clue may be null; bindInformationView then hides the lower clue section. A null
     * first clue makes onCreate throw.
     */
    public static void launch(Activity activity, InformationVo informationVo1, InformationVo informationVo2) {
        Intent intent = new Intent(activity, RepeatClueActivity.class);
        intent.putExtra(KEY_INFORMATION_VO1, informationVo1);
        intent.putExtra(KEY_INFORMATION_VO2, informationVo2);
        activity.startActivity(intent);
    }

    /**
     * Read from an integer resource in onCreate and used only as the denominator of the counter.
     * Nothing here stops input past it.
     */
    private int mMaxLength;
    /**
     * Reused for every call to setContextText and cleared at its start, so earlier text never
     * piles up.
     */
    private SpannableStringBuilder mSpanBuilder = new SpannableStringBuilder();

    private View mPublishView;
    private RemoteCircleImageView mUserHeadView;
    private ImageView mUserIcon;
    private TextView mUserNameView;
    private TextView mContentTextView;
    private TextView mPublishTimeView;
    private TextView mStatusView;
    private AutoGridView mImageGridView;
    private View mVoiceLayout;
    private ImageView mVoicePlayIcon;
    private TextView mAddressView;
    private TextView mBrowserCountView;

    private EditText mContent;
    private TextView mRemainInput;

    private InformationVo mInformationVo1;
    private InformationVo mInformationVo2;
    private RemoteSoundPlayer mRemoteSoundPlayer;
    /**
     * Created lazily on the first setContextText call and reused after that.
     */
    private ForegroundColorSpan themeSpan;

    /**
     * Time of the latest publish request. Each request keeps its own copy, so a success reply from
     * an older request is dropped once a newer one has started.
     */
    private long mRequestTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_repeat_clue);

        mMaxLength = getResources().getInteger(R.integer.append_max_length);
        setTitle(R.string.clue_repeat);

        // Must run before bindInformationView, which dereferences mInformationVo1 without a null
        // check.
        processIntent(getIntent(), savedInstanceState);
        // Creates mPublishView, which updateRightButtonAndRemain uses in onResume. onResume runs
        // after onCreate, so both views exist by then.
        initActionBar();

        mContent = (EditText) findViewById(R.id.append_content);
        mContent.addTextChangedListener(this);

        mRemainInput = (TextView) findViewById(R.id.remain_input);

        initInformationView();
        bindInformationView();

    }

    @Override
    public void onResume() {
        super.onResume();
        //底部或内容字数显示
        updateRightButtonAndRemain();
    }

    /**
     * Saved state wins over the intent, so a recreated activity keeps the clues it had even if the
     * intent changes. A missing second clue comes back as null either way.
     */
    private void processIntent(Intent intent, Bundle saveInstanceState) {
        if (saveInstanceState != null) {
            mInformationVo1 = (InformationVo) saveInstanceState.getSerializable(KEY_INFORMATION_VO1);
            mInformationVo2 = (InformationVo) saveInstanceState.getSerializable(KEY_INFORMATION_VO2);
        } else {
            mInformationVo1 = (InformationVo) intent.getSerializableExtra(KEY_INFORMATION_VO1);
            mInformationVo2 = (InformationVo) intent.getSerializableExtra(KEY_INFORMATION_VO2);
        }
        // Only the first clue is required. The second is optional, and its section is hidden when
        // it is absent.
        if (mInformationVo1 == null) {
            throw new RuntimeException();
        }
    }

    /**
     * The left button's icon is hidden and its text set to the cancel string. The right publish
     * button sends the clue when clicked.
     */
    private void initActionBar() {
        //ActionBar左侧取消键
        mActionBarHost.getLeftBtn().findViewById(R.id.left_icon).setVisibility(View.GONE);
        mActionBarHost.setLeftText(getString(R.string.cancel));

        //ActionBar右侧发表键
        ActionBarHost.RightButton publishButton = new ActionBarHost.RightButton(getString(R.string.publish), 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publishClue();
            }
        });
        mPublishView = mActionBarHost.addRightButton(publishButton);
    }

    /**
     * The layout reuses a clue item. The second append block and the operation button are hidden
     * because this screen shows a single appended entry and offers no actions on the clue.
     */
    private void initInformationView() {
        //上部线索信息显示
        findViewById(R.id.append2).setVisibility(View.GONE);
        findViewById(R.id.operation_button).setVisibility(View.INVISIBLE);

        mUserHeadView = (RemoteCircleImageView) findViewById(R.id.user_head);
        mUserIcon = (ImageView) findViewById(R.id.v_icon);
        mUserNameView = (TextView) findViewById(R.id.user_name);
        mContentTextView = (TextView) findViewById(R.id.content);
        mPublishTimeView = (TextView) findViewById(R.id.publish_time);
        mStatusView = (TextView) findViewById(R.id.status);
        mImageGridView = (AutoGridView) findViewById(R.id.image_grid);
        mVoiceLayout = findViewById(R.id.voice_btn);
        mVoicePlayIcon = (ImageView) findViewById(R.id.voice_play_icon);
        mAddressView = (TextView) findViewById(R.id.address);
        mBrowserCountView = (TextView) findViewById(R.id.tv_browser);
    }


    /**
     * Fills the upper block from the first clue and the lower block from the second clue, if there
     * is one.
     */
    private void bindInformationView() {
        //用户头像和v标志判断
        if (mInformationVo1.publishUserHeaderUrl != null) {
            mUserHeadView.setImageUri(mInformationVo1.publishUserHeaderUrl);
        } else {
            mUserHeadView.setImageResource(R.drawable.icon_default_user_head);
        }
        // The badge shows if either the clue's certifiedType or the current user's certifiedType
        // is above zero. For example, clue 0 and user 1 gives VISIBLE.
        if (mInformationVo1.certifiedType > 0 || (user.getCertifiedType() > 0)) {
            mUserIcon.setVisibility(View.VISIBLE);
        } else {
            mUserIcon.setVisibility(View.GONE);
        }

        mUserNameView.setText(mInformationVo1.information.nickName);
        setContextText(mContentTextView, mInformationVo1.themeContentName, mInformationVo1.information.contentText);
        mPublishTimeView.setText(TimeUtils.parse(mInformationVo1.information.publishDate,"yyyy-MM-dd HH:mm"));
        // State drives both the background color and the label through Information's lookup
        // helpers, so the two always match the same state value.
        mStatusView.setBackgroundColor(ActivityCompat.getColor(this,
                Information.getStateColorRes(mInformationVo1.information.state)));
        mStatusView.setText(Information.getStateStringRes(mInformationVo1.information.state));
        mAddressView.setText(mInformationVo1.information.address);
        // Plain concatenation: a label string followed by the view count, e.g. label + 12 becomes
        // label followed by "12".
        mBrowserCountView.setText( getString(R.string.info_browser)+mInformationVo1.information.views);


        //图片内容
        if (mInformationVo1.imgAttachFiles != null && mInformationVo1.imgAttachFiles.size() != 0) {
            mImageGridView.setVisibility(View.VISIBLE);
            mImageGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            GridImageAdapter adapter = new GridImageAdapter(this);
            adapter.setList(mInformationVo1.imgAttachFiles);
            mImageGridView.setAdapter(adapter);
        } else {
            mImageGridView.setVisibility(View.GONE);
        }

        //语音内容
        if (mInformationVo1.voiceAttachFiles != null && mInformationVo1.voiceAttachFiles.size() != 0) {
            mVoiceLayout.setVisibility(View.VISIBLE);
        } else {
            mVoiceLayout.setVisibility(View.GONE);
        }

        //下部重复线索信息显示
        if (mInformationVo2 != null) {
            View append1 = findViewById(R.id.append1);
            TextView state = (TextView) append1.findViewById(R.id.append_status);
            TextView time = (TextView) append1.findViewById(R.id.append_time);
            TextView content = (TextView) append1.findViewById(R.id.append_content);

            // The lower block shows the second clue's resubmit date rather than its publish date.
            content.setText(mInformationVo2.information.contentText);
            time.setText(TimeUtils.parse(mInformationVo2.information.reSubmitDate,"yyyy-MM-dd HH:mm"));
            state.setBackgroundColor(ActivityCompat.getColor(this,
                    Information.getStateColorRes(mInformationVo2.information.state)));
            state.setText(Information.getStateStringRes(mInformationVo2.information.state));
        } else {
            findViewById(R.id.append1).setVisibility(View.GONE);
        }
    }


    /**
     * Builds the content as an optional theme label, colored with the theme color, followed by the
     * plain content. An empty or null theme adds only the content.
     */
    private void setContextText(TextView textView, String theme, String content) {
        if (themeSpan == null) {
            themeSpan = new ForegroundColorSpan(ActivityCompat.getColor(this, R.color.theme_color));
        }
        mSpanBuilder.clear();
        if (TextUtils.isEmpty(theme) == false) {
            String themeText = String.format(getString(R.string.theme_link_format), theme);
            SpannableString ss = new SpannableString(themeText);
            // The span covers the whole formatted theme label. EXCLUSIVE_EXCLUSIVE keeps the
            // content appended after it from taking on the color.
            ss.setSpan(themeSpan, 0, themeText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mSpanBuilder.append(ss);
        }
        mSpanBuilder.append(content);
        textView.setText(mSpanBuilder);
    }

    /**
     * Checks run in order: trimmed text empty, then network, then send. Each failed check shows a
     * toast and sends nothing.
     */
    private void publishClue() {
        String content = mContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            toastIfResumed(R.string.content_empty);
        } else if (!NetworkUtils.isNetworkAvailable(this)) {
            toastIfResumed(R.string.errcode_network_unavailable);
        } else {
            // The field and the final local copy are compared in onSuccess. If the user taps
            // publish twice, only the second request's reply passes that check.
            mRequestTime = System.currentTimeMillis();
            final long requestTime = mRequestTime;
            // Uses the first clue's parentInforId, not its own id, so the repeat attaches to the
            // same parent.
            API.repeatClue(this, mInformationVo1.information.parentInforId, content,
                    new SimpleResponseListener<BooleanResponse>() {
                        @Override
                        public void onError(HError error) {
                            super.onError(error);
                            toastIfResumed(error.getErrorMsg());
                        }

                        @Override
                        public void onSuccess(BooleanResponse response) {
                            // Skips all handling once the activity is finishing, so no navigation
                            // or events happen after it closes.
                            if (isFinishing() || requestTime != mRequestTime) {
                                return;
                            }
                            // Counts as success only when the response is successful and its
                            // module flag is true; anything else goes to the error branch.
                            if (response.isSuccess() && response.response.getModule()) {
                                toastIfResumed(R.string.add_information_success);
                                // EventClueAdded is posted only when the clue's department matches
                                // the application's current area department. The theme page change
                                // event is posted in both cases.
                                if (mInformationVo1.information.departmentNo.equals(
                                        App.getApplication().getAreaSpecialEntity().departmentNo)) {
                                    EventClueAdded event = new EventClueAdded();
                                    event.themeId = mInformationVo1.information.themeContentId;
                                    EventBus.getDefault().post(event);
                                }
                                EventBus.getDefault().post(new EventChangeThemePage(-1L, 1));
                                // CLEAR_TOP returns to an existing MainActivity instead of
                                // stacking a new one. The "target" extra carries which tab to
                                // show.
                                Intent intent = new Intent(RepeatClueActivity.this, MainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("target", "tab_square");
                                startActivity(intent);
                                finish();
                            } else {
                                RepeatClueActivity.this.toastIfResumed(response.getErrorMessage());
                                // For this specific error code, the login screen opens after the
                                // error toast.
                                if ("IOE100-01".equals(response.getErrorCode())) {
                                    startActivity(new Intent(RepeatClueActivity.this,LoginActivity.class));
                                }
                            }
                        }
                    });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The second clue is written only when present. A missing key reads back as null in
        // processIntent, matching the launch case.
        outState.putSerializable(KEY_INFORMATION_VO1, mInformationVo1);
        if (mInformationVo2 != null) {
            outState.putSerializable(KEY_INFORMATION_VO2, mInformationVo2);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        updateRightButtonAndRemain();
    }

    /**
     * The publish view is marked selected when the trimmed text is empty, which only changes its
     * look. publishClue still guards against empty text on its own.
     */
    private void updateRightButtonAndRemain() {
        String content = mContent.getText().toString().trim();
        if (content.length() > 0) {
            mPublishView.setSelected(false);
        } else {
            mPublishView.setSelected(true);
        }
        // Counts the trimmed text, so "  ab " shows "2/" followed by the max length.
        mRemainInput.setText(content.length() + "/" + mMaxLength);//字数输入
    }

    /**
     * Shows thumbnails for the first clue's image attachments.
     */
    class GridImageAdapter extends ListAdapter<AttachFile> {

        public GridImageAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new item for every call without using convertView. The root of
            // item_grid_image is cast to RemoteImageView.
            View view = getLayoutInflater().inflate(R.layout.item_grid_image, null);
            // An empty or null thumbnail URL falls back to the default head drawable.
            if (TextUtils.isEmpty(getItem(position).thumbnailImgUrl))
                ((RemoteImageView) view).setImageResource(R.drawable.icon_default_user_head);
            else
                ((RemoteImageView) view).setImageUri(getItem(position).thumbnailImgUrl);
            return view;
        }
    }

}
