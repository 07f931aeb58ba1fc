/*
 * Application subclass holding process-wide state and wiring the SDKs at startup: a static
 * instance, a main-thread Handler, the cache directory, the image memory cache budget and the
 * current user. It keeps one mutable AreaSpecialEntity for the selected area. Each area change
 * copies new org data into it, moves it to the front of a stored history of up to four areas, and
 * fetches that area's home image and QR code. It also installs push handlers that refresh the
 * unread count, may show a system overlay while the app is in front, and route notification clicks
 * to a detail screen by infoType.
 */
package com.aldelin.volunteer.hexi;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.bumptech.glide.request.target.ViewTarget;
import com.keyboard.utils.EmoticonsUtils;
import com.aldelin.mobilelibrary.api.Debugger;
import com.aldelin.mobilelibrary.util.NetworkUtils;
import com.aldelin.mobilelibrary.util.StorageUtils;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.entity.AreaSpecialEntity;
import com.aldelin.volunteer.hexi.api.entity.Information;
import com.aldelin.volunteer.hexi.api.entity.MessageBean;
import com.aldelin.volunteer.hexi.api.entity.Organization;
import com.aldelin.volunteer.hexi.api.entity.UMessageCustom;
import com.aldelin.volunteer.hexi.api.entity.User;
import com.aldelin.volunteer.hexi.api.response.AreaSpecialResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.api.response.StringResponse;
import com.aldelin.volunteer.hexi.eventbus.EventMessageRead;
import com.aldelin.volunteer.hexi.service.MyPushIntentService;
import com.aldelin.volunteer.hexi.sp.AppSp;
import com.aldelin.volunteer.hexi.ui.activity.ClueDetailActivity;
import com.aldelin.volunteer.hexi.ui.activity.HisFeedBackListDetailActivity;
import com.aldelin.volunteer.hexi.ui.activity.NoticeDetailActivity;
import com.aldelin.volunteer.hexi.ui.activity.OperationNoticeDetailActivity;
import com.aldelin.volunteer.hexi.ui.activity.TopicCommentActivity;
import com.aldelin.volunteer.hexi.ui.activity.WelcomeActivity;
import com.aldelin.volunteer.hexi.util.Logger;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.openudid.OpenUDID_manager;

public class App extends Application {
    /**
     * Bound to the main looper, so post and postDelayed run their Runnables on the UI thread
     * whichever thread calls them.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private File baseCacheDir;
    /**
     * Set in onCreate, so getApplication, isFront and MyGlideModule get null if they are used
     * before the application is created.
     */
    private static App app;
    private User user;

    private int imageMemoryCacheSize;
    /**
     * Starts empty, and this one object is changed in place, so a reference taken from
     * getAreaSpecialEntity sees later area changes. checkAreaSpecialEntity treats a null or empty
     * departmentNo as no area chosen.
     */
    private AreaSpecialEntity currentArea = new AreaSpecialEntity();

    @Override
    public void onCreate() {
        super.onCreate();
        // Glide keeps its request in the view tag; a dedicated resource id keeps it from clashing
        // with other code that calls View.setTag.
        ViewTarget.setTagId(R.id.glide_tag);//tag id conflict
        // Assigned before the other init steps so anything they trigger through getApplication
        // finds the instance.
        app = this;
        OpenUDID_manager.sync(this);
        setAutoPush();
        SDKInitializer.initialize(this);//初始化百度地图
        baseCacheDir = StorageUtils.getExternalCacheDir(this);
        // Must have run before Glide reads getImageMemoryCacheSize in MyGlideModule.
        initImageCacheSize();
        EmoticonsUtils.initEmoticonsDB(this);
        // A fresh User per process; getUser_2 returns this same object, and isLogin on it gates
        // getUnReadMessage.
        user = new User();
        Debugger.setDebug(Constants.IS_DEBUG);
    }

    private void initImageCacheSize() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        int memoryClass = am.getMemoryClass();
        // With android:largeHeap set, the larger limit applies. getLargeMemoryClass exists only
        // from Honeycomb on, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && isLargeHeap()) {
            memoryClass = am.getLargeMemoryClass();
        }
        // One eighth of the per-app heap limit, converted from MB to bytes. For example, a
        // memoryClass of 192 gives 1024*1024*192/8 = 25165824 bytes (24 MB). The product is
        // computed in int and stays in range for memory classes below 2048.
        imageMemoryCacheSize = 1024 * 1024 * memoryClass / 8;
    }

    public int getImageMemoryCacheSize() {
        return imageMemoryCacheSize;
    }

    private boolean isLargeHeap() {
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
    }

    public User getUser_2() {
        return user;
    }

    public static App getApplication() {
        return app;
    }

    public void post(Runnable r) {
        mainHandler.post(r);
    }

    public void postDelayed(Runnable r, int delayMillis) {
        mainHandler.postDelayed(r, delayMillis);
    }

    public File getBaseCacheDir() {
        return baseCacheDir;
    }

    public AreaSpecialEntity getAreaSpecialEntity() {
        return currentArea;
    }

    /**
     * Does nothing when area is null or has the same departmentNo as the current area;
     * area.departmentNo must not be null. Otherwise it copies area into currentArea and records it
     * in history. Unless updateDepartmentNo is true, it then fetches the area's home image and QR
     * code.
     */
    public void changeDepartment(AreaSpecialEntity area, boolean updateDepartmentNo) {
        if (area != null && !area.departmentNo.equals(currentArea.departmentNo)) {
            currentArea.copyEntity(area);
            cacheAreaHistory();
            if (!updateDepartmentNo) {
                updateAreaSpecial();
            }
        }
    }

    /**
     * Switches to organization one under city. The street fields and the old homePageImg and
     * qRCode are cleared because they belonged to the previous area; updateAreaSpecial refills the
     * last two when the network is up.
     */
    public void changeDepartment(Organization city, Organization one) {
        if (city != null && one != null
                && !one.departmentNo.equals(currentArea.departmentNo)) {
            currentArea.cityOrgId = city.id;
            currentArea.cityOrgName = city.orgName;
            currentArea.cityDepartmentNo = city.departmentNo;
            currentArea.orgId = one.id;
            currentArea.orgName = one.orgName;
            currentArea.departmentNo = one.departmentNo;

            currentArea.streetOrgId = 0;
            currentArea.streetdepartmentNo = null;
            currentArea.streetOrgName = null;

            currentArea.homePageImg = null;
            currentArea.qRCode = null;
            cacheAreaHistory();
            updateAreaSpecial();
        }
    }

    /**
     * Seeds the area from the user's own organization only when no area is chosen yet and the user
     * has a departmentNo; an area already chosen is kept.
     */
    public void checkAreaSpecialEntity() {
        if (TextUtils.isEmpty(currentArea.departmentNo) && !TextUtils.isEmpty(user.getDepartmentNo())) {
            currentArea.cityOrgId = user.getCityOrgId();
            currentArea.cityDepartmentNo = user.getCityDepartmentNo();
            currentArea.cityOrgName = user.getCityOrgName();
            currentArea.orgId = user.getOrgId();
            currentArea.departmentNo = user.getDepartmentNo();
            currentArea.orgName = user.getOrgName();
            cacheAreaHistory();
            updateAreaSpecial();
        }
    }

    /**
     * Keeps a most-recent-first list of at most four areas in AppSp, matched by departmentNo.
     * Example: with history [A,B,C,D], current C gives [C,A,B,D]. Current E gives [E,A,B,C,D], and
     * then D is dropped.
     */
    private void cacheAreaHistory() {
        if (!TextUtils.isEmpty(currentArea.departmentNo)) {
            ArrayList<AreaSpecialEntity> history = AppSp.getAreaHistory();
            if (history == null) {
                history = new ArrayList<>();
            }
            int size = history.size();
            AreaSpecialEntity theArea = null;
            for (int i = 0; i < size; i++) {
                if (history.get(i).departmentNo.equals(currentArea.departmentNo)) {
                    theArea = history.get(i);
                    break;
                }
            }

            if (theArea == null) {
                theArea = new AreaSpecialEntity();
                // A copy is stored so later in-place edits to currentArea leave the entry alone. A
                // found entry is moved as it is, so its fields stay those recorded when it was
                // first added.
                theArea.copyEntity(currentArea);
            } else {
                history.remove(theArea);

            }
            history.add(0, theArea);
            while (history.size() > 4) {
                history.remove(4);
            }

            AppSp.putAreaHistory(history);
        }
    }

    /**
     * Skipped without a network, which leaves homePageImg and qRCode as they were; after the
     * Organization overload they stay null.
     */
    private void updateAreaSpecial() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            // Captured so that a reply arriving after the user has switched area is ignored rather
            // than writing the old area's images into the new one.
            final String departmentNo = currentArea.departmentNo;
            API.getPersonalized(null, departmentNo, new SimpleResponseListener<AreaSpecialResponse>() {
                @Override
                public void onSuccess(AreaSpecialResponse response) {
                    if (response.isSuccess() && currentArea.departmentNo.equals(departmentNo)) {
                        AreaSpecialEntity module = response.response.getModule();
                        currentArea.homePageImg = module.homePageImg;
                        currentArea.qRCode = module.qRCode;
                    }
                }
            });
        }
    }

    //自动推送接入
    private void setAutoPush() {
        // Push setup: enable registration if needed, then install the message handler, the
        // notification click handler and the intent service class.
        PushAgent mPushAgent = PushAgent.getInstance(getApplicationContext());
        mPushAgent.setPushCheck(true);
        Logger.e("CJH", "TOCKEN:" + mPushAgent.getRegistrationId());
        // Enable is requested only when push is off or the device is not yet registered; the
        // callback just logs the registration id.
        if (!mPushAgent.isEnabled() || !mPushAgent.isRegistered()) {
            mPushAgent.enable(new IUmengRegisterCallback() {
                @Override
                public void onRegistered(String s) {
                    Logger.e("CJH", "TOCKEN:" + s);
                }
            });
        }
        // sdk消息处理
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            @Override
            public void dealWithCustomMessage(Context context, final UMessage msg) {
                // new Handler() binds to the looper of the thread calling dealWithCustomMessage.
                // Custom messages are only counted in the SDK's tracking; nothing is displayed.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // 对自定义消息的处理方式，点击或者忽略
                        boolean isClickOrDismissed = true;
                        if (isClickOrDismissed) {
                            //自定义消息的点击统计
                            UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
                        } else {
                            //自定义消息的忽略统计
                            UTrack.getInstance(getApplicationContext()).trackMsgDismissed(msg);
                        }
                    }
                });
            }


            //收到消息后发送通知
            @Override
            public Notification getNotification(Context context, UMessage msg) {
                //获取未读消息
                getUnReadMessage();
                // Runs for each notification the SDK builds. It refreshes the unread count and may
                // show the in-app overlay, and the notification is still returned.
                showDialog(msg);
                Logger.e("getNotification" + msg.text);
                int builder_id = msg.builder_id;
                Notification n = super.getNotification(context, msg);
                if (n != null) {
                    // Adds the default LED light effect to whatever defaults the SDK already set.
                    n.defaults |= Notification.DEFAULT_LIGHTS;//指定LED指示灯的效果
                }
                return n;
            }
        };
        mPushAgent.setMessageHandler(messageHandler);
        //sdk设置通知点击事件处理
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {

            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {

            }

            @Override
            public void launchApp(Context context, UMessage message) {
                // Picks the detail screen from the infoType and informationId parsed from the
                // message extras. An unmatched type or an id of zero or less falls back to the
                // welcome screen.
                Intent intent = null;
                UMessageCustom custom = new UMessageCustom(message.extra);
                if (custom != null && custom.informationId > 0) {
                    switch (custom.infoType) {
                        case Information.INFOTYPE_CLUE:
                            intent = ClueDetailActivity.getIntent(context, null, String.valueOf(custom.informationId), true, false, custom.umMessageId, 0, null);
                            break;
                        case Information.INFOTYPE_NOTICE_APP:
                            intent = OperationNoticeDetailActivity.getIntent(context, custom.informationId);
                            break;
                        case Information.INFOTYPE_NOTICE_PEACE:
                            intent = NoticeDetailActivity.getIntent(context, 4, custom.informationId);
                            break;
                        case Information.INFOTYPE_TOPIC:
                            intent = TopicCommentActivity.getIntent(context, null, custom.informationId, true, custom.umMessageId, 0, null);
                            break;
                        case Information.INFOTYPE_FEEDBACK:
                            intent = HisFeedBackListDetailActivity.getIntent(context, String.valueOf(custom.informationId));
                            break;
                        case Information.INFOTYPE_NOTICE:
                            intent = NoticeDetailActivity.getIntent(context, 99, custom.informationId);
                            break;
                    }
                }
                // The fallback opens WelcomeActivity in a new task, reusing an existing task or
                // activity instance where there is one.
                if (intent == null) {
                    intent = new Intent(context, WelcomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                            | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                } else {
                    // NEW_TASK is required because the activity is started from a non-activity
                    // context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        };
        mPushAgent.setNotificationClickHandler(notificationClickHandler);
        mPushAgent.setPushIntentServiceClass(MyPushIntentService.class);
    }

    /**
     * Runs only for a logged-in user with network. The server returns the count as a string
     * module, which is parsed and posted on EventBus as an EventMessageRead. A non-numeric module
     * makes Integer.valueOf throw NumberFormatException.
     */
    public void getUnReadMessage() {
        if (user.isLogin() && NetworkUtils.isNetworkAvailable(this)) {
            API.getMessageCount(null, user.getId(), new SimpleResponseListener<StringResponse>() {
                @Override
                public void onSuccess(StringResponse response) {
                    if (response.isSuccess()) {
                        String module = response.response.getModule();
                        EventMessageRead eventMessageRead = new EventMessageRead();
                        eventMessageRead.unread = Integer.valueOf(module);
                        EventBus.getDefault().post(eventMessageRead);
                    }
                }
            });
        }
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * The overlay shows only while this app's package is in front, and only for clue messages of
     * the org message type and for feedback messages. The literals 0 and 9 are matched against
     * INFOTYPE_CLUE and INFOTYPE_FEEDBACK in the other showDialog, so the title, text and view
     * action are set only if they equal those constants.
     */
    private void showDialog(UMessage msg) {
        if (isFront()) {
            UMessageCustom custom = new UMessageCustom(msg.extra);
            if (custom != null && custom.informationId > 0) {
                if (custom.infoType == Information.INFOTYPE_CLUE && MessageBean.MESSAGE_TYPE_ORG.equals(custom.type)) {
                    showDialog(0, String.valueOf(custom.informationId), custom.umMessageId);
                } else if (custom.infoType == Information.INFOTYPE_FEEDBACK) {
                    showDialog(9, String.valueOf(custom.informationId), custom.umMessageId);
                }
            }
        }
    }

    /**
     * Holds the single overlay on screen. It is replaced when a new one comes and cleared when
     * either button dismisses it.
     */
    private View mWindowView;
    private void showDialog(final int infoType,final String informationId,final long messageId) {
        final Context c = getApplicationContext();
        final WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        // Removing the previous overlay first makes repeated pushes replace the window instead of
        // stacking windows.
        if (mWindowView != null) {
            wm.removeView(mWindowView);
            mWindowView = null;
        }
        final WindowManager.LayoutParams para = new WindowManager.LayoutParams();
        para.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        para.width = ViewGroup.LayoutParams.MATCH_PARENT;
        para.format = PixelFormat.RGBA_8888;
        // Not focusable, so key input still goes to the window beneath. TYPE_SYSTEM_ALERT draws
        // above other apps and needs the overlay permission.
        para.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        para.x = 0;
        para.y = 0;
        para.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        para.gravity = Gravity.CENTER_VERTICAL;
        mWindowView = LayoutInflater.from(c).inflate(R.layout.dialog_window, null);
        TextView title = (TextView) mWindowView.findViewById(R.id.title);
        TextView message = (TextView) mWindowView.findViewById(R.id.message);
        if (infoType == Information.INFOTYPE_CLUE) {
            title.setText(R.string.my_information_details);
            message.setText(R.string.clue_state_change);
        } else if (infoType == Information.INFOTYPE_FEEDBACK){
            title.setText(R.string.feedback);
            message.setText(R.string.feedback_has_reply);
        }
        wm.addView(mWindowView, para);
        mWindowView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wm.removeView(mWindowView);
                mWindowView = null;
            }
        });
        // Besides dismissing, the view button opens the matching detail screen; NEW_TASK is added
        // because the application context starts it.
        mWindowView.findViewById(R.id.view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wm.removeView(mWindowView);
                mWindowView = null;
                Intent i = null;
                if (infoType == Information.INFOTYPE_CLUE) {
                    i = ClueDetailActivity.getIntent(app, null, informationId, true, false, messageId, 0, null);
                } else if (infoType == Information.INFOTYPE_FEEDBACK){
                    i = HisFeedBackListDetailActivity.getIntent(app, informationId);
                }
                if (i != null) {
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }
            }
        });
    }

    /**
     * True only when the package found in front equals this app's package. A null package, or any
     * exception thrown while looking it up, gives false.
     */
    public static boolean isFront() {
        String activePackage = "";
        try {
            // API 21 and up read usage statistics; older versions read the top running task.
            if (Build.VERSION.SDK_INT > 20) {
                activePackage = app.getProcessNew();
            } else {
                activePackage = app.getProcessOld();
            }
            return app.getPackageName().equals(activePackage);
        } catch (Exception e) {
        }
        return false;

    }

    @TargetApi(21)
    private String getProcessNew() throws Exception {
        UsageStatsManager usage = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        long time = System.currentTimeMillis();
        // Queries usage stats for the window from ten seconds (10 * 1000 ms) before now up to now.
        List<UsageStats> stats = usage.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 10 * 1000, time);
        String topPackageName = null;
        if (stats != null) {
            // Keyed by last-used time so that lastKey picks the most recently used package. Stats
            // with the same timestamp overwrite each other, and the later one in the list wins.
            SortedMap<Long, UsageStats> runningTask = new TreeMap<>();
            for (UsageStats usageStats : stats) {
                runningTask.put(usageStats.getLastTimeUsed(), usageStats);
            }
            if (runningTask.isEmpty()) {
                topPackageName = null;
            } else {
                topPackageName = runningTask.get(runningTask.lastKey()).getPackageName();
            }
        }
        return topPackageName;
    }

    private String getProcessOld() throws Exception {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        String topPackageName = null;
        // Asks for just the top task; the package of its top activity is taken as the foreground
        // app.
        List<ActivityManager.RunningTaskInfo> runningTask = activityManager.getRunningTasks(1);
        if (runningTask != null) {
            ActivityManager.RunningTaskInfo taskTop = runningTask.get(0);
            ComponentName componentTop = taskTop.topActivity;
            topPackageName = componentTop.getPackageName();
        }
        return topPackageName;
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run here, before onCreate, so that classes in secondary dex files can be loaded
        // during startup.
        MultiDex.install(this);
    }
}
