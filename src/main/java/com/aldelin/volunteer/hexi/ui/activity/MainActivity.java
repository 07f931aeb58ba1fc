/*
 * Main screen that hosts four tab fragments under a bottom tab bar, plus a publish button, a
 * first-run tutorial overlay, an app update dialog and a double-back-to-exit rule. On a fresh
 * start, onCreate asks the server for a new version and refreshes the logged-in user. After a
 * recreation it restores the current fragment and tab position instead. Tab requests from clicks,
 * intents and EventBus events all go through changeTab. changeTab maps a tag to an index, calls
 * switchContent to detach, attach or add fragments, then calls changePage to update the tab views
 * and publish icon. mPosition and mContent are the shared state every step reads and writes.
 */
package com.aldelin.volunteer.hexi.ui.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.aldelin.mobilelibrary.api.ResponseListener;
import com.aldelin.mobilelibrary.util.NetworkUtils;
import com.aldelin.mobilelibrary.util.StorageUtils;
import com.aldelin.volunteer.hexi.App;
import com.aldelin.volunteer.hexi.Constants;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.entity.MobileUpdate;
import com.aldelin.volunteer.hexi.api.entity.UserBasicInfo;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.api.response.UserResponse;
import com.aldelin.volunteer.hexi.dialog.AldelinAlertDialog;
import com.aldelin.volunteer.hexi.eventbus.EventChangeMainTab;
import com.aldelin.volunteer.hexi.service.GpsService;
import com.aldelin.volunteer.hexi.sp.AppSp;
import com.aldelin.volunteer.hexi.ui.fragment.CommunityFragment;
import com.aldelin.volunteer.hexi.ui.fragment.MainFragment;
import com.aldelin.volunteer.hexi.ui.fragment.MineFragment;
import com.aldelin.volunteer.hexi.ui.fragment.TaskFragmentTotal;
import com.aldelin.volunteer.hexi.widget.FileDownloaderDialog;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;

/**
 * @Describe 主界面
 */

public class MainActivity extends BaseActivity implements View.OnClickListener, DialogInterface.OnClickListener {

    /**
     * fragment tag
     */
    public final static String TAB_MAIN = "tab_main";
    /**
     * These tags name the fragments in the fragment manager and are also the keys of
     * mRadioButtons.
     */
    public final static String TAB_SQUARE = "tab_square";
    public final static String TAB_NOTICE = "tab_notice";
    public final static String TAB_PERSONAL = "tab_personal";
    /**
     * Intent extra holding one of the tab tags; processIntent reads it to choose the tab to open.
     */
    public final static String KEY_TARGET_TAG = "target";

    /**
     * TAGS and CLASSES are parallel: TAGS[i] is the fragment tag for an instance of CLASSES[i],
     * and i is the position stored in mPosition. changeTab treats index 2 specially, so reordering
     * needs both arrays and that check changed together.
     */
    public final String[] TAGS = new String[]{TAB_MAIN, TAB_SQUARE, TAB_NOTICE, TAB_PERSONAL};
    public final Class<?>[] CLASSES = new Class<?>[]{MainFragment.class, CommunityFragment.class, TaskFragmentTotal.class, MineFragment.class};

    /**
     * Fragment 标记常量
     */
    private final static String POSITION = "position";
    /**
     * POSITION and CONTENT are keys into the saved-instance-state bundle, written in
     * onSaveInstanceState and read back in onCreate.
     */
    private final static String CONTENT = "content";

    /**
     * 返回间隔时间
     */
    private final static int MAIN_BACK_TIME = 2000;
    /**
     * Request code for the storage permissions asked from the update dialog;
     * onRequestPermissionsResult uses it to resume the download.
     */
    public static final int UPDATE = 17;

    /**
     * 启动时权限请求码
     */
    public static final int LOGINLOCATION = 2;

    /**
     * 引导页资源
     */
    private int[] TUTORIAL_RES = {R.drawable.ic_tutorial_1, R.drawable.ic_tutorial_2,
            R.drawable.ic_tutorial_3, R.drawable.ic_tutorial_4, R.drawable.ic_tutorial_5, R.drawable.ic_tutorial_6,};
    /**
     * 当前fragment
     */
    private Fragment mContent;

    /**
     * Filled in onCreate before processIntent runs; changePage looks up every entry of TAGS here,
     * so each tag needs a view.
     */
    private HashMap<String, TextView> mRadioButtons;
    /**
     * 发布按钮
     */
    private ImageView mPublishView;
    private ImageView ivTutorial;
    private View mTutorial;

    /**
     * Index into TUTORIAL_RES of the image currently shown; each tap on the overlay advances it.
     */
    private int currentTutorial = 0;
    /**
     * 记录返回时间.
     */
    private long exitTime = 0;
    /**
     * -1 means no tab has been shown yet. switchContent compares against it to decide whether a
     * fragment swap is needed, and changePage overwrites it.
     */
    private int mPosition = -1;
    /**
     * 0: 资讯 1: 话题
     */
    private int squareType = -1;
    /**
     * 用于app升级
     */
    private String updateUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        App app = App.getApplication();
        app.checkAreaSpecialEntity();
        // A non-null bundle means the activity is being recreated; the fragment manager has
        // already restored its fragments, so only the reference and position are recovered and the
        // network calls are skipped.
        if (savedInstanceState != null) {
            // 恢复最后的状态
            mContent = getSupportFragmentManager().getFragment(savedInstanceState, CONTENT);
            if (mContent != null) {
                // The position is restored only when the fragment came back; otherwise it stays -1
                // and processIntent falls back to the intent extra or the main tab.
                mPosition = savedInstanceState.getInt(POSITION);
            }
        } else {
            // 获取网络服务器最新版本号
            checkAppNewVersion();
            updateUserInformation();
        }

        setContentView(R.layout.main_activity_layout);

        multiFragment();
        // The tab map must exist before processIntent, because changeTab ends in changePage, which
        // reads it.
        mRadioButtons = new HashMap<String, TextView>();
        mPublishView = (ImageView) findViewById(R.id.edit_information);
        ivTutorial = (ImageView) findViewById(R.id.iv_tutorial);
        TextView main = (TextView) findViewById(R.id.tab_main);
        TextView information = (TextView) findViewById(R.id.tab_information);
        TextView notice = (TextView) findViewById(R.id.tab_notice);
        TextView personal = (TextView) findViewById(R.id.tab_personal);

        mRadioButtons.put(TAB_MAIN, main);
        mRadioButtons.put(TAB_SQUARE, information);
        mRadioButtons.put(TAB_NOTICE, notice);
        mRadioButtons.put(TAB_PERSONAL, personal);
        main.setOnClickListener(this);
        information.setOnClickListener(this);
        notice.setOnClickListener(this);
        personal.setOnClickListener(this);

        findViewById(R.id.tv_jump_out).setOnClickListener(this);

        mPublishView.setOnClickListener(this);

        // Runs after all views and listeners are set up. Example: after recreation with mPosition
        // 3 and no extra, the tag resolves to "tab_personal", and switchContent sees the same
        // position, so no transaction is made.
        processIntent(getIntent());

        initLocation();

    }

    private void startLocation(){
        // Starts the GPS service only for a logged-in user with network, and never while it is
        // already running; because onResume calls this, every return to the screen retries.
        if (user.isLogin() && NetworkUtils.isNetworkAvailable(this)
                && !GpsService.isRunning()) {
            startService(new Intent(this, GpsService.class));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume re-evaluates the tutorial overlay and reapplies the tab selection for the
        // current position.
        showTutorial();
        changePage(mPosition);
        startLocation();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Lets a reused activity switch tabs from the new intent's extra; getIntent() still
        // returns the first intent because setIntent is not called.
        processIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(POSITION, mPosition);
        getSupportFragmentManager().putFragment(outState, CONTENT, mContent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The current tab's fragment gets the result before the base class handles it.
        if (mContent != null) {
            mContent.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Records the square tab's subtype (0 or 1 per the field comment). The topic icon is shown
     * only while the square tab is current and the subtype is 1; changePage applies the same rule.
     */
    public void changeSquareType(int type) {
        squareType = type;
        if (TAGS[mPosition] == TAB_SQUARE && squareType == 1) {
            mPublishView.setImageResource(R.drawable.btn_edit_topic);
        } else {
            mPublishView.setImageResource(R.drawable.btn_edit_information);
        }
    }

    private void initLocation() {
        // Runtime permissions exist only from API 23. If any of the seven is missing, all seven
        // are requested together under LOGINLOCATION.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, LOGINLOCATION);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Square tab clicks pass an empty Bundle rather than null, so tapping it while it is
        // already shown still goes through updateArgument and resumes the fragment.
        switch (v.getId()) {
            case R.id.tab_main:
                changeTab(MainActivity.TAB_MAIN);
                break;
            case R.id.tab_information:
                changeTab(MainActivity.TAB_SQUARE, new Bundle());
                break;
            case R.id.tab_notice:
                changeTab(MainActivity.TAB_NOTICE);
                break;
            case R.id.tab_personal:
                changeTab(MainActivity.TAB_PERSONAL);
                break;
            case R.id.edit_information:
                startActivity(new Intent(MainActivity.this, PublishChooseActivity.class));
                break;
            // The first tap already marks the tutorial as learned, so the overlay will not return
            // on the next resume even if unfinished. With six images, taps on images 0 to 4
            // advance, and the tap on the last one hides the overlay.
            case R.id.tutorial_publish_case:
                AppSp.learnTutorialPublish();
                if (currentTutorial < TUTORIAL_RES.length - 1) {
                    currentTutorial++;
                    ivTutorial.setImageResource(TUTORIAL_RES[currentTutorial]);
                } else {
                    v.setVisibility(View.GONE);
                }
                break;
            // The skip button marks the tutorial learned and hides the whole overlay at once.
            case R.id.tv_jump_out:
                AppSp.learnTutorialPublish();
                mTutorial.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * tab切换
     */
    private void switchContent(int position, Bundle argument) {
        // Fragments are swapped only for a new, in-range position. Detach keeps the old fragment
        // in the manager under its tag, so a later findFragmentByTag returns it with its state.
        // New fragments get the argument wrapped under "arg"; existing ones have that key
        // replaced. commitAllowingStateLoss avoids an exception when this runs after state was
        // saved. executePendingTransactions applies the change before returning.
        if (mPosition != position && position >= 0 && position < CLASSES.length) {
            // 加载目标tab的fragment
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAGS[position]);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (mContent != null) {
                ft.detach(mContent);
            }
            if (fragment == null) {
                fragment = Fragment.instantiate(this, CLASSES[position].getName());
                if (argument != null) {
                    Bundle bundle = new Bundle();
                    bundle.putBundle("arg", argument);
                    fragment.setArguments(bundle);
                }
                ft.add(R.id.content_frame, fragment, TAGS[position]);
            } else {
                updateArgument(fragment, "arg", argument);
                ft.attach(fragment);
            }
            mContent = fragment;
            mPosition = position;
            ft.commitAllowingStateLoss();
            // 确保所有变更的操作都被提交了
            getSupportFragmentManager().executePendingTransactions();
        } else if (TAGS[mPosition] == TAB_SQUARE)
            updateArgument(mContent, "arg", argument);
    }

    /**
     * Does nothing unless the fragment, key and argument are all non-null. A fragment created
     * without arguments has no bundle to store into, though it is still resumed again.
     */
    private void updateArgument(Fragment fragment, String argumentKey, Bundle argument) {
        if (fragment != null && argumentKey != null && argument != null) {
            if (fragment.getArguments() != null) {
                fragment.getArguments().putBundle(argumentKey, argument);
            }
            if (fragment.isResumed()) {
                // Calling onResume directly makes a visible fragment reread its updated arguments
                // without waiting for a lifecycle change.
                fragment.onResume();
            }
        }
    }

    private void changeTab(String tag) {
        changeTab(tag, null);
    }

    private void changeTab(String tag, Bundle argument) {
        // Linear search over TAGS; an unknown tag leaves index at -1, which switchContent's range
        // check rejects.
        int index = -1;
        for (int i = 0; i < TAGS.length; i++) {
            if (TAGS[i].equals(tag)) {
                index = i;
                break;
            }
        }
        // Index 2 is the notice tab and needs user.checkLogin to pass. When it fails and nothing
        // is shown yet, the main tab opens so the screen is not empty; otherwise the current tab
        // stays.
        if (index == 2) {
            if (user.checkLogin(this)) {
                switchContent(index, argument);
                changePage(index);
            } else if (mContent == null) {
                switchContent(0, argument);
                changePage(0);
            }
        } else {
            switchContent(index, argument);
            changePage(index);
        }
    }

    private void processIntent(Intent intent) {
        // Tag priority: explicit extra first, then the last shown position, then the main tab.
        String tag = intent.getStringExtra(MainActivity.KEY_TARGET_TAG);
        if (tag == null && mPosition >= 0 && mPosition < TAGS.length) {
            // 空间不足，由系统强杀，当启动MainActivity时会重新加载上次退出时的fragment。
            tag = TAGS[mPosition];
        }
        if (tag == null) {
            tag = MainActivity.TAB_MAIN;
        }

        // All intent extras, including the target tag itself, are copied into a new Bundle that
        // becomes the fragment argument.
        if (intent.getExtras() == null) {
            changeTab(tag, null);
        } else {
            changeTab(tag, new Bundle(intent.getExtras()));
        }
    }

    /**
     * 改变界面状态 position小于0初始化界面
     */
    private void changePage(int position) {
        // A negative position means reinitialize with the current tab. Because the test is
        // mPosition > 0, both position 0 and -1 resolve to 0 here.
        if (position < 0) {
            if (mPosition > 0) {
                position = mPosition;
            } else {
                position = 0;
            }
        }
        mPosition = position;
        String tag = TAGS[position];
        // Exactly one tab view ends up selected; the loop clears all others.
        mRadioButtons.get(tag).setSelected(true);
        mRadioButtons.get(tag).invalidate();
        for (int i = 0; i < TAGS.length; i++) {
            if (i != position) {
                mRadioButtons.get(TAGS[i]).setSelected(false);
                mRadioButtons.get(TAGS[i]).invalidate();
            }
        }
        if (TAGS[mPosition] == TAB_SQUARE && squareType == 1) {
            mPublishView.setImageResource(R.drawable.btn_edit_topic);
        } else {
            mPublishView.setImageResource(R.drawable.btn_edit_information);
        }
    }

    private void showTutorial() {
        // The overlay view is looked up once and cached for later resumes.
        if (mTutorial == null) {
            mTutorial = findViewById(R.id.tutorial_publish_case);
        }
        // The overlay stays visible on each resume until AppSp records that the tutorial was
        // learned.
        if (!AppSp.isLearnedTutorialPublish()) {
            mTutorial.setVisibility(View.VISIBLE);
            mTutorial.setOnClickListener(this);
        } else {
            mTutorial.setVisibility(View.GONE);
        }
    }

    /**
     * 展示更新街道组织机构dialog
     */
    private void showUpdateOrganizationDialog() {
        // Shown only to a logged-in user with no street department number. It cannot be dismissed
        // by cancel or outside touch, and its single button is handled by onClick(DialogInterface,
        // int).
        if (user.isLogin() && TextUtils.isEmpty(user.getStreetdepartmentNo())) {
            AldelinAlertDialog.Builder builder = new AldelinAlertDialog.Builder(this);
            builder.setMessage(R.string.dialog_select_street);
            builder.setNegativeButton(R.string.select, this);
            builder.setCancelable(false);
            builder.setCanceledOnTouchOutside(false);
            builder.create().show();
        }
    }

    /**
     * 展示更新版本Dialog
     */
    private void showUpdateDialog(final MobileUpdate event) {
        // The URL is stored before the type check so the permission callback can start the
        // download after the user grants storage access.
        updateUrl = event.url;
        int updateType = event.getUpdateType();
        if (updateType != MobileUpdate.NOUPDATE) {
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_update, null);
            TextView versionView = (TextView) view.findViewById(R.id.update_version);
            TextView informationView = (TextView) view.findViewById(R.id.update_information);
            versionView.setText(event.version);
            informationView.setText(event.information);

            AldelinAlertDialog.Builder builder = new AldelinAlertDialog.Builder(this);
            builder.setView(view);
            builder.setNeutralButton(R.string.update_do_update, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Storage permission is needed before downloading into the disk cache path. If
                    // it is missing, the request goes out under UPDATE and the download resumes in
                    // onRequestPermissionsResult.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                                ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            new FileDownloaderDialog(MainActivity.this, event.url, StorageUtils.getDiskCachePath("linkage/temp/update", MainActivity.this).getAbsolutePath()).show();
                        } else {
                            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, UPDATE);
                        }
                    } else {
                        new FileDownloaderDialog(MainActivity.this, event.url, StorageUtils.getDiskCachePath("linkage/temp/update", MainActivity.this).getAbsolutePath()).show();
                    }

                }
            });

            // The "next update" button has a null listener, so it only dismisses the dialog.
            builder.setPositiveButton(R.string.update_next_update, null);
            builder.create().show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case LOGINLOCATION:
                if (grantResults.length > 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED) {

                }
                break;
            case UPDATE:
                // Both results must be granted, in the order requested (write, then read), before
                // the stored URL is downloaded; otherwise a long toast is shown.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    if (updateUrl != null) {
                        new FileDownloaderDialog(this, updateUrl, StorageUtils.getDiskCachePath("linkage/temp/update", this).getAbsolutePath()).show();
                    }
                } else {
                    Toast.makeText(this, "对不起你没有同意该权限", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 进行app更新检测
     */
    private void checkAppNewVersion() {
        // Only attempted with network; the dialog appears only when the response carries a
        // non-empty URL.
        if (NetworkUtils.isNetworkAvailable(this)) {
            API.getUpdate(null, Constants.APPTYPE, new ResponseListener<MobileUpdate>() {
                @Override
                public void onSuccess(MobileUpdate response) {
                    if (response != null && !TextUtils.isEmpty(response.url)) {
                        showUpdateDialog(response);
                    }
                }
            });
        }
    }

    private void updateUserInformation() {
        if (user.isLogin() && NetworkUtils.isNetworkAvailable(this)) {
            // The user id is captured so that a response arriving after logout or an account
            // switch is ignored.
            final String userId = user.getId();
            API.getUserById(null, userId, new SimpleResponseListener<UserResponse>() {
                @Override
                public void onSuccess(UserResponse response) {
                    if (response.isSuccess() && user.isLogin() && userId.equals(user.getId())) {
                        UserBasicInfo userBasicInfo = response.response.getModule();
                        if (userBasicInfo != null) {
                            // When the server omits the session id, the current one is kept so
                            // saving the profile does not clear it.
                            if (TextUtils.isEmpty(userBasicInfo.sid)) {
                                userBasicInfo.sid = user.getSid();
                            }
                            user.saveUser(userBasicInfo);
                        }
                    } else if ("IOE100-01".equals(response.getErrorCode())) {
                        toastIfResumed(R.string.errcode_session_expired);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The update dialog uses its own anonymous listeners, so this handler is reached from the
        // street-selection dialog's button and opens UpdateOrganizationActivity.
        startActivity(new Intent(MainActivity.this, UpdateOrganizationActivity.class));
    }

    /**
     * EventBus subscriber: other screens post EventChangeMainTab to switch tabs, with arguments
     * passed through changeTab as for clicks.
     */
    @Subscribe
    public void onEventMainThread(EventChangeMainTab event) {
        changeTab(event.getTabTag(), event.getArguments());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press shows a toast and records the time; a second press within 2000 ms
        // finishes. Example: presses at 10000, 11500 and 14000 ms give a toast (10000 > 2000),
        // then finish (1500 ≤ 2000); the third would toast again (2500 > 2000) if the activity
        // were still open.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > MAIN_BACK_TIME) {
                Toast.makeText(getApplicationContext(), getString(R.string.repeat_exit),
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }

            // Consuming the key stops the default back handling from closing the activity on the
            // first press.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
