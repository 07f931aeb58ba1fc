/*
 * Shows a map of nearby volunteers. The fragment sets up the map and asks the location client for
 * one fix. It then requests up to 500 persons around that fix and draws a marker for each, plus a
 * circle and a marker for the current user. Tapping a marker fills a person card and loads a child
 * list for that volunteer, and three tabs swap that list. Touching the map hides the card. A state
 * popup and a two-step date picker trigger reloads. The callbacks share latitude, longitude,
 * personList and mState, and mBaiduMap is usable only between onCreateView and onDestroyView,
 * which sets it to null.
 */
package com.aldelin.volunteer.hexi.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.mobilelibrary.util.NetworkUtils;
import com.aldelin.mobilelibrary.util.TimeUtils;
import com.aldelin.volunteer.hexi.App;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.entity.AroundPerson;
import com.aldelin.volunteer.hexi.api.entity.Information;
import com.aldelin.volunteer.hexi.api.entity.InformationVo;
import com.aldelin.volunteer.hexi.api.response.AroundPersonResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.eventbus.EventDeleteInformation;
import com.aldelin.volunteer.hexi.eventbus.EventNetworkAvailable;
import com.aldelin.volunteer.hexi.ui.activity.AroundClueActivity;
import com.aldelin.volunteer.hexi.ui.activity.ClueDetailActivity;
import com.aldelin.volunteer.hexi.ui.activity.ClueThemeListActivity;
import com.aldelin.volunteer.hexi.util.Logger;
import com.aldelin.volunteer.hexi.util.RangeUtil;
import com.aldelin.volunteer.hexi.widget.PopWindowSelectorUtils;
import com.aldelin.volunteer.hexi.widget.RemoteCircleImageView;
import com.aldelin.volunteer.hexi.widget.SelectorPopupWindow;
import com.aldelin.volunteer.hexi.widget.TextViewFixTouchConsume;
import com.aldelin.volunteer.hexi.widget.ZoomControlView;
import com.aldelin.volunteer.hexi.widget.datepicker.DatePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * One onClick serves the filter bar, the time label, the info card root and the three card tabs,
 * and dispatches on the view id.
 */
public class CommunityFragment extends ActionBarFragment implements View.OnClickListener {

    private FrameLayout mAroundListFrame;

    private View mTransparentView;
    private LinearLayout mChoose;
    private ImageView mMap;
    private TextView mType;
    private SelectorPopupWindow mHelpPopWindow;
    private SelectorPopupWindow mProgressPopWindow;
    private LocationClient mLocClient;

    /**
     * Registered with the location client in startLocation. It stops the client after the first
     * usable fix.
     */
    private MyLocationListenner myListener = new MyLocationListenner();
    private TextView mTvTime;
    /**
     * startTime and endTime hold "year-month-day" strings joined from the picker values. Both stay
     * empty until a range is picked.
     */
    private String startTime = "";
    private String endTime = "";
    private DatePicker startDatePicker;
    /**
     * These coordinates centre the map before a fix arrives. getData and setReplace reject a
     * non-positive latitude or longitude.
     */
    private double longitude = 117.22336;
    private double latitude = 39.10954;
    /**
     * Nothing in this class sets this to false, so a popup selection always goes to getData and
     * not setReplace.
     */
    private boolean unType = true;
    private TextureMapView mMapView;
    private ZoomControlView mZoomControlView;
    private Marker markerMine;
    private Marker mMarker;
    /**
     * Blocks a second state popup while one is open. onClick clears it when the popup opens, and
     * the dismiss listener sets it back to true.
     */
    private boolean unRepeat1 = true;
    /**
     * Lets the network-available event restart location only once per fragment instance, because
     * nothing sets it back to true.
     */
    private boolean unReload = true;
    /**
     * Clue items that setMarker draws and that the delete event searches by information id.
     */
    private List<InformationVo> mList = new ArrayList<>();
    private RelativeLayout mRelativeInfor;
    private RemoteCircleImageView mUserHead;
    private ImageView mIcon;
    private TextView mUserName;
    private TextViewFixTouchConsume mContent;
    private TextView mTime;
    private TextView mStatus;
    /**
     * The item last bound by setInforData. A click on root_view opens its detail screen.
     */
    private InformationVo mInforVo;
    /**
     * Created once and reused for every label. It reads the item from the clicked view's tag, so
     * it does not depend on which item was bound first.
     */
    private ClickableSpan clickableSpan = null;
    private TextView mAway;
    private View mRootView;
    private LinearLayout mPersonInfo;
    private TextView userName;
    private TextView userType;
    private TextView joinDays;
    private RemoteCircleImageView userImg;
    /**
     * The id of the person whose card is shown. It goes to the child list fragments as a decimal
     * string.
     */
    private long volunteerId;
    /**
     * Last rows from the around-person request. A marker click or a map touch redraws them.
     */
    private List<AroundPerson> personList = new ArrayList<>();
    /**
     * Filter chosen in the popup: -1 is all, 0 added, 1 accepted, 3 handled and 2 finished.
     * onDestroyView resets it to -1.
     */
    private int mState = -1;
    private TextView hear;
    private TextView talk;
    private TextView task;

    /**
     * Binds the filter bar and hides the list frame, so the map is the visible content at start.
     */
    private void initView(View view) {
        mAroundListFrame = (FrameLayout) view.findViewById(R.id.frame_around_lsit);
        mTransparentView = view.findViewById(R.id.transparent);
        mChoose = (LinearLayout) view.findViewById(R.id.ll_choose);
        mMap = (ImageView) view.findViewById(R.id.iv_map);
        mType = (TextView) view.findViewById(R.id.tv_type);
        mTvTime = (TextView) view.findViewById(R.id.tv_time);
        mTvTime.setOnClickListener(this);
        mChoose.setOnClickListener(this);

        mAroundListFrame.setVisibility(View.GONE);

    }

    /**
     * Uses the same position check as getData. Only when type is false does it put an
     * AroundListFragment into the list frame, with the state under "progress_state", longitude
     * under "progress_x" and latitude under "progress_y".
     */
    private void setReplace(boolean type) {
        if (longitude <= 0 || latitude <= 0) {
            showErrorView("定位失败！");
        } else {


            if (!type) {
                Fragment mFragment = new AroundListFragment();
                getChildFragmentManager().beginTransaction().replace(R.id.frame_around_lsit, mFragment).commit();
                Bundle data = new Bundle();
                data.putInt("progress_state", mState);
                data.putDouble("progress_x", longitude);
                data.putDouble("progress_y", latitude);
                mFragment.setArguments(data);
            }}
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The map views must be bound before startLocation, because it reads mMapView and
        // mZoomControlView at once. initBtn binds hear, talk and task, which onMarkerClick uses
        // through initFram.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initMapView(view);
        startLocation();
        setTitle("志愿社区");
        getActionBarHost().getLeftBtn().setVisibility(View.GONE);
        initView(view);
        initBtn(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Stops the client so no later fix reaches the listener. The listener also returns early
        // once mMapView is null.
        if (mLocClient != null && mLocClient.isStarted())
            mLocClient.stop();
        // After these lines, setPoint and setMarker return early on a null mBaiduMap, and the
        // location listener returns on a null mMapView, so late callbacks draw nothing.
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        mBaiduMap = null;
        // Resets the filter so a recreated view starts at all states.
        mState = -1;
        super.onDestroyView();

    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_community;
    }

    private BaiduMap mBaiduMap;

    /**
     * Sets up the map, starts a one-shot location request and installs the marker-click and
     * map-touch listeners. The network-available event calls it a second time, which builds a new
     * LocationClient and installs the listeners again.
     */
    private void startLocation() {
        mMapView.showZoomControls(false);
        mBaiduMap = mMapView.getMap();
        // The zoom-by animation is followed at once by an animation to the default position at
        // zoom 20. The limits set below keep zoom between 12 and 20.
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomBy(4f);
        mBaiduMap.animateMapStatus(mapStatusUpdate);
        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.setMaxAndMinZoomLevel(20, 12);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(new LatLng(latitude, longitude)).zoom(20).build()));
        mLocClient = new LocationClient(getContext());
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();

        option.setOpenGps(true);// 打开gps
        // The bd09ll type returns latitude and longitude in the map's own coordinate system, so
        // the fix can go straight into a LatLng.
        option.setCoorType("bd09ll"); // 设置坐标类型
        // A scan span of 0 asks for a single location instead of periodic ones.
        option.setScanSpan(0);
        option.setIsNeedAddress(true);
        mLocClient.setLocOption(option);
        mLocClient.start();

        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(final Marker marker) {
                AroundPerson aroundPerson;
                if (marker.getExtraInfo().getString("type") != null && "mine".equals(marker.getExtraInfo().getString("type"))) {
                    aroundPerson = new AroundPerson();
                    aroundPerson.days = user.getDays();
                    aroundPerson.name = user.getName();
                    aroundPerson.headUrl = user.getHeaderUrl();
                    aroundPerson.volunteerId = Long.parseLong(user.getId());
                } else {
                    aroundPerson = (AroundPerson) marker.getExtraInfo().get("marker_infor");

                }
                volunteerId = aroundPerson.volunteerId;
                if (aroundPerson != null && volunteerId >= 0) {
                    mPersonInfo.setVisibility(View.VISIBLE);
                    // Passes the tapped id with unClick true, so the markers are redrawn but the
                    // camera stays where it is.
                    setPoint(personList, volunteerId, true);
                    bindData(aroundPerson);
                    initFram();
                }
                // Returning true consumes the click, so the map does not handle it further.
                return true;
            }
        });
        mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            // Any touch while the card is open hides it and redraws the markers with no selected
            // id. unClick true keeps the camera still.
            public void onTouch(MotionEvent motionEvent) {
                if (mPersonInfo.getVisibility() == View.VISIBLE) {
                    mPersonInfo.setVisibility(View.GONE);
                    setPoint(personList, -1, true);
                }
            }
        });

    }

    /**
     * The day count is turned into a string because TextView.setText(int) would treat a bare int
     * as a resource id. A null head URL falls back to the default head image.
     */
    private void bindData(AroundPerson aroundPerson) {
        userName.setText(aroundPerson.name);
        joinDays.setText(aroundPerson.days + "");
        if (aroundPerson.headUrl != null) {
            userImg.setImageUri(aroundPerson.headUrl);
        } else {
            userImg.setImageResource(R.drawable.icon_default_user_head);
        }
    }

    /**
     * The content is the theme label span followed by the item text. The tag is set to the item so
     * the shared span can find it on click.
     */
    private void setInforData(InformationVo inforVo) {
        mInforVo = inforVo;
        Information information = mInforVo.information;
        if (information != null) {
            mUserName.setText(information.nickName);
            mContent.setText(buildThemeLabelContentText(mInforVo.themeContentName));
            mContent.append(information.contentText);
            // Without this movement method, the ClickableSpan in the label would not receive
            // touches.
            mContent.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
            mContent.setTag(mInforVo);
            mTime.setText(TimeUtils.parse(information.reSubmitDate, "yyyy-MM-dd HH:mm"));
            mStatus.setBackgroundColor(getResources().getColor(Information.getStateColorRes(information.state)));
            mStatus.setText(Information.getStateStringRes(information.state));
        }

        if (mInforVo.publishUserHeaderUrl != null) {
            mUserHead.setImageUri(mInforVo.publishUserHeaderUrl);
        } else {
            mUserHead.setImageResource(R.drawable.icon_default_user_head);
        }

        if (mInforVo.certifiedType > 0) {
            mIcon.setVisibility(View.VISIBLE);
        } else {
            mIcon.setVisibility(View.GONE);
        }
        // Casting to int drops the fraction. Below 1000 the value shows in metres, otherwise in
        // kilometres with one decimal: 850 gives "850m" and 1534 gives "1.5km".
        int mRange = (int) RangeUtil.getDistance(longitude, latitude, information.baiduX, information.baiduY);
        if (mRange < 1000) {
            mAway.setText(mRange + "m");
        } else {
            mAway.setText(String.format("%.1f", mRange * 1.0 / 1000) + "km");
        }
    }

    /**
     * An empty or null theme returns "", so only the content text shows. Otherwise the whole label
     * "# theme # " is covered by the shared span. The span draws in the theme colour with no
     * underline, and on click it needs a login before it opens the theme list.
     */
    private CharSequence buildThemeLabelContentText(String itemTepTheme) {
        final String tempTheme = itemTepTheme;
        CharSequence sequence;
        if (TextUtils.isEmpty(tempTheme)) {
            sequence = "";
        } else {
            String themeLabel = "# " + tempTheme + " # ";
            SpannableString string = new SpannableString(themeLabel);
            sequence = string;
            if (clickableSpan == null) {
                clickableSpan = new ClickableSpan() {

                    @Override
                    public void onClick(View widget) {
                        // The tag holds the item set in setInforData. This is how the single span
                        // serves whichever item is currently bound.
                        InformationVo vo = (InformationVo) widget.getTag();
                        if (App.getApplication().getUser_2().checkLogin(getActivity())) {
                            ClueThemeListActivity.start(getActivity(), vo.information.themeContentId, vo.themeContentName);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(false);
                        ds.setColor(getResources().getColor(R.color.theme_color));
                    }
                };
            }
            string.setSpan(clickableSpan, 0, themeLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return sequence;
    }

    @Override
    public void onPause() {
        // Hides and pauses the map view together with the fragment. onResume shows and resumes it
        // again.
        mMapView.setVisibility(View.INVISIBLE);
        mMapView.onPause();
        super.onPause();
    }

    private void initMapView(View view) {
        mMapView = (TextureMapView) view.findViewById(R.id.mapview);
        mZoomControlView = (ZoomControlView) view.findViewById(R.id.ZoomControlView);
        mRelativeInfor = (RelativeLayout) view.findViewById(R.id.rl_infor);
        mRootView = view.findViewById(R.id.root_view);
        mUserHead = (RemoteCircleImageView) view.findViewById(R.id.user_head);
        mIcon = (ImageView) view.findViewById(R.id.v_icon);
        mUserName = (TextView) view.findViewById(R.id.title);
        mContent = (TextViewFixTouchConsume) view.findViewById(R.id.content);
        mTime = (TextView) view.findViewById(R.id.publish_time);
        mStatus = (TextView) view.findViewById(R.id.status);
        mAway = (TextView) view.findViewById(R.id.tv_away);
        mRootView.setOnClickListener(this);
        mPersonInfo = (LinearLayout) view.findViewById(R.id.rl_person_info);
        userName = (TextView) view.findViewById(R.id.user_name);
        userType = (TextView) view.findViewById(R.id.user_type);
        joinDays = (TextView) view.findViewById(R.id.join_days);
        userImg = (RemoteCircleImageView) view.findViewById(R.id.user_img);
    }

    @Override
    public void onResume() {
        mMapView.setVisibility(View.VISIBLE);
        mMapView.onResume();
        super.onResume();
        readArgument();
    }

    private void readArgument() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            bundle.getBundle("arg");
        }
    }


    @Override
    public void onClick(View v) {
        // Every branch depends on a view id registered as a click target in initView, initMapView
        // or initBtn.
        switch (v.getId()) {
            case R.id.ll_choose:
                // With no network, the map is cleared and an error is shown, but the code still
                // falls through to open the popup.
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    mRelativeInfor.setVisibility(View.GONE);
                    setMarker(null, -1, false);
                    showErrorView(getString(R.string.errcode_network_unavailable));
                } else {
                    mRelativeInfor.setVisibility(View.GONE);
                    // Redraws the clue markers with no selected item. unClick true leaves the
                    // camera unchanged.
                    setMarker(mList, -1, true);
                }
                // The popup is built only when none is open. Opening it shows the transparent
                // overlay and turns the arrow upward.
                if (unRepeat1) {
                    unRepeat1 = false;
                    mTransparentView.setVisibility(View.VISIBLE);
                    // Bounds must be set because setCompoundDrawables draws a drawable at its own
                    // bounds. Without them the arrow would be empty.
                    Drawable drawable = getResources().getDrawable(R.drawable.triangle_up);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mType.setCompoundDrawables(null, null, drawable, null);

                    mProgressPopWindow = PopWindowSelectorUtils.popAroundProgressSelector(getActivity(), v, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Each option sets the label, the small state icon and mState. Any
                            // other id leaves mState as it was, but still reloads and dismisses
                            // the popup.
                            if (v.getId() == R.id.tv_all) {
                                mMap.setVisibility(View.GONE);
                                mType.setText(R.string.around_state_all);
                                mState = -1;
                            } else if (v.getId() == R.id.tv_increased) {
                                mMap.setVisibility(View.VISIBLE);
                                mMap.setImageResource(R.drawable.increased_small);
                                mType.setText(R.string.clue_state_added);
                                mState = 0;
                            } else if (v.getId() == R.id.tv_accept) {
                                mMap.setVisibility(View.VISIBLE);
                                mMap.setImageResource(R.drawable.accept_small);
                                mType.setText(R.string.clue_state_accepted);
                                mState = 1;
                            } else if (v.getId() == R.id.tv_manage) {
                                mMap.setVisibility(View.VISIBLE);
                                mMap.setImageResource(R.drawable.manage_small);
                                mType.setText(R.string.clue_state_handled);
                                mState = 3;
                            } else if (v.getId() == R.id.tv_lawsuit) {
                                mMap.setVisibility(View.VISIBLE);
                                mMap.setImageResource(R.drawable.lawsuit_small);
                                mType.setText(R.string.clue_state_finish);
                                mState = 2;
                            }
                            // Because unType is true, a selection reloads the persons around the
                            // current fix.
                            if (unType) {
                                getData();
                            } else {
                                setReplace(unType);
                            }
                            mProgressPopWindow.dismiss();
                        }
                    });
                    // On dismiss, the overlay is hidden, the arrow points down again, and
                    // unRepeat1 allows the next opening.
                    mProgressPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            mTransparentView.setVisibility(View.GONE);
                            Drawable drawables = getResources().getDrawable(R.drawable.triangle_down);
                            drawables.setBounds(0, 0, drawables.getMinimumWidth(), drawables.getMinimumHeight());
                            mType.setCompoundDrawables(null, null, drawables, null);
                            unRepeat1 = true;
                            mProgressPopWindow.dismiss();

                        }
                    });
                }
                break;
            case R.id.tv_time:
                selectTimeInterval();
                break;
            case R.id.root_view:
                // Needs a login and a bound item. The detail screen opens by the item's
                // information id as a string.
                if (App.getApplication().getUser_2().checkLogin(getActivity()) && mInforVo != null) {
                    ClueDetailActivity.launch(getActivity(), null, String.valueOf(mInforVo.information.id), false, false, 0, 0, null);
                }
                break;
            // Each tab shows its own label in blue and the other two in the third text colour,
            // then puts its list into R.id.frame for volunteerId. commitAllowingStateLoss lets the
            // swap run even after state is saved, though it may be lost on restore.
            case R.id.hear:
                hear.setTextColor(getResources().getColor(R.color.text_color_blue));
                talk.setTextColor(getResources().getColor(R.color.text_color_third));
                task.setTextColor(getResources().getColor(R.color.text_color_third));
                ClueListFragment mFragment = new ClueListFragment();
                getChildFragmentManager().beginTransaction().replace(R.id.frame, mFragment).commitAllowingStateLoss();
                Bundle data = new Bundle();
                data.putString("volunteerId", volunteerId + "");
                // The clue and topic lists get list_type 2. The task list below receives only
                // volunteerId.
                data.putInt("list_type", 2);
                mFragment.setArguments(data);
                break;
            case R.id.talk:
                hear.setTextColor(getResources().getColor(R.color.text_color_third));
                talk.setTextColor(getResources().getColor(R.color.text_color_blue));
                task.setTextColor(getResources().getColor(R.color.text_color_third));
                TopicListFragment mm = new TopicListFragment();
                getChildFragmentManager().beginTransaction().replace(R.id.frame, mm).commitAllowingStateLoss();
                Bundle args = new Bundle();
                args.putString("volunteerId", volunteerId + "");
                args.putInt("list_type", 2);
                mm.setArguments(args);
                break;

            case R.id.task:
                hear.setTextColor(getResources().getColor(R.color.text_color_third));
                talk.setTextColor(getResources().getColor(R.color.text_color_third));
                task.setTextColor(getResources().getColor(R.color.text_color_blue));
                TaskFragmentNew taskFragment = new TaskFragmentNew();
                getChildFragmentManager().beginTransaction().replace(R.id.frame, taskFragment).commitAllowingStateLoss();
                Bundle info = new Bundle();
                info.putString("volunteerId", volunteerId + "");
                taskFragment.setArguments(info);
                break;
        }
    }

    /**
     * Gets the fix from the location client, moves the map to it and starts the data load.
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Ignores the fix if the fragment is finishing, if the location is null, or if the
            // view is already destroyed.
            if (isFinishing() || location == null || mMapView == null) {
                return;
            }
            // Stopping after the first fix means each start() gives a single position update.
            mLocClient.stop();
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            // Animates to the fix at zoom 15. The getData call after it reaches setPoint, which
            // then sets the camera to zoom 20.
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(new LatLng(latitude, longitude)).zoom(15).build()));
            getData();
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    /**
     * The start picker is built once and reused. Its range runs from 2017-1-1 to today.
     * Calendar.MONTH counts from zero, so 1 is added, and March, stored as 2, becomes 3.
     */
    public void selectTimeInterval() {
        if (startDatePicker == null) {
            startDatePicker = new DatePicker(getActivity());
            startDatePicker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
                @Override
                public void onDatePicked(String year, String month, String day) {
                    // The same strings become startTime and, parsed as ints, the lowest date the
                    // end picker allows.
                    startTime = year + "-" + month + "-" + day;
                    //开始时间选择完毕后选择结束时间
                    selectEndTime(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day));
                }
            });
            Calendar calendar = Calendar.getInstance();
            startDatePicker.setRangeStart(2017, 1, 1);//最小日期到2017年1月
            startDatePicker.setRangeEnd(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));//最大日期为当天
            startDatePicker.setSelectedItem(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));//默认选中当天
            startDatePicker.setTitleText("选择起始时间");
        }
        startDatePicker.show();
    }

    /**
     * Builds a new picker on each call, with a range from the chosen start to today, so the end
     * can never come before the start. Picking a date shows "start--end" and reloads.
     */
    public void selectEndTime(int year, int month, int day) {
        final DatePicker datePicker = new DatePicker(getActivity());
        datePicker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                endTime = year + "-" + month + "-" + day;
                mTvTime.setText(startTime + "--" + endTime);
                getData();
            }
        });
        Calendar calendar = Calendar.getInstance();
        datePicker.setRangeEnd(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));//最大日期为当天
        datePicker.setRangeStart(year, month, day);//最小日期为开始时间
        datePicker.setTitleText("选择结束时间");
        datePicker.show();
    }

    /**
     * Needs positive coordinates and a network connection. It then asks for page 1, with up to 500
     * rows, of persons around the current position for the inherited user id. A success replaces
     * personList and redraws, recentring the camera. Any failure redraws only the user's own
     * marker and shows the message.
     */
    private void getData() {
        if (longitude <= 0 || latitude <= 0) {
            showErrorView("定位失败！");
        } else {
            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                setMarker(null, -1, false);
                setPoint(null, -1, false);
                showErrorView(getString(R.string.errcode_network_unavailable));
            } else {
                long page = 1;
                long pageSize = 500;
                API.getAroundPersonList(getActivity(), user.getId(), longitude, latitude, page, pageSize, new SimpleResponseListener<AroundPersonResponse>() {
                    @Override
                    public void onSuccess(AroundPersonResponse response) {
                        // Drops a response that arrives after the fragment has started finishing.
                        if (isFinishing()) {
                            return;
                        }
                        if (response.isSuccess()) {
                            // The rows may be null. The log line and setPoint both treat null as
                            // an empty list.
                            personList = response.response.getModule().rows;
                            Logger.d("responseListSize",(personList==null?0:personList.size()) + "");
                            setPoint(personList, -1, false);
                        } else {
                            setPoint(null, -1, false);
                            showErrorView(response.getErrorMessage());
                        }
                    }

                    @Override
                    public void onError(HError error) {
                        // A transport error leaves personList unchanged but clears the person
                        // markers from the map.
                        setPoint(null, -1, false);
                        showErrorView(error.getErrorMsg());
                    }
                });
            }
        }
    }

    private void showErrorView(String s) {
        toastIfResumed(s);
    }

    /**
     * Clears every overlay and redraws it all. Each person gets a name bitmap at (lat, lon) and a
     * Bundle under "marker_infor". Then the circle and the user's own marker are drawn at the
     * current position, and the zoom control is updated. id names the tapped person, with -1 for
     * none. unClick false snaps the camera to the position at zoom 20.
     */
    private void setPoint(List<AroundPerson> list, long id, boolean unClick) {
        if (mBaiduMap == null) {
            return;
        }
        // clear() also removes the circle and the user's own marker, so both are added again on
        // every call.
        mBaiduMap.clear();
        if (list == null) {
            list = new ArrayList<>();
        }
        for (AroundPerson vo : list) {
            Logger.e("testTag", "绘制");
            BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(getViewBitmap(2,vo.name));

            if (id >= 0 && vo.volunteerId==id) {
                descriptor = BitmapDescriptorFactory.fromBitmap(getViewBitmap(2,vo.name));
            }
            OverlayOptions oA = new MarkerOptions()
                    .position(new LatLng(vo.lat, vo.lon))
                    .icon(descriptor)
                    .zIndex(1).draggable(false);


            // mMarker is overwritten on each pass. The click listener finds the person only
            // through the attached Bundle.
            mMarker = (Marker) mBaiduMap.addOverlay(oA);
            Bundle bundle = new Bundle();
            bundle.putSerializable("marker_infor", vo);
            mMarker.setExtraInfo(bundle);
        }
        if (!unClick) {
            // setMapStatus moves the camera at once, with no animation, to the current position at
            // zoom 20, the highest level allowed.
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(new LatLng(latitude, longitude)).zoom(20).build()));
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(20));

        }

        LatLng thisPos = new LatLng(latitude, longitude);
        // The circle has radius 50 and is centred on the current position, under the user's own
        // marker.
        OverlayOptions ooCircle = new CircleOptions().fillColor(0x303DAFFF).center(thisPos)
                .stroke(new Stroke(2, 0xAA3DAFFF)).radius(50);
        mBaiduMap.addOverlay(ooCircle);
        BitmapDescriptor myBitmap = BitmapDescriptorFactory.fromBitmap(getViewBitmap(1,user.getName()));
        BitmapDescriptorFactory.fromResource(R.drawable.mine);
        OverlayOptions ooMarker = new MarkerOptions()
                .draggable(false)
                .visible(true)
                .icon(myBitmap)
                .position(thisPos);

        markerMine = (Marker) mBaiduMap.addOverlay(ooMarker);
        Bundle bundle = new Bundle();
        // onMarkerClick checks for this "mine" value to tell the user's own marker apart from
        // person markers.
        bundle.putSerializable("type", "mine");
        markerMine.setExtraInfo(bundle);

        // Gives the zoom control the map and the current centre after each redraw.
        mZoomControlView.setMapView(mBaiduMap, latitude, longitude);
    }

    /**
     * Clears the map and draws one icon per clue item, at LatLng(baiduY, baiduX), so Y is latitude
     * and X is longitude. Unlike setPoint, it draws no circle and no own marker. unClick false
     * snaps the camera to zoom 12, the lowest level allowed.
     */
    private void setMarker(List<InformationVo> listInfor, long cheakedId, boolean unClick) {
        if (mBaiduMap == null) {
            return;
        }
        mBaiduMap.clear();
        if (listInfor == null) {
            listInfor = new ArrayList<>();
        }
        for (InformationVo vo : listInfor) {
            Logger.e("testTag", "绘制");
            int imageId;
            // The small icon is chosen by state: 0 increased, 1 accept, 2 lawsuit, 3 manage, and
            // any other state uses myself.
            if (vo.information.state == 0) {
                imageId = R.drawable.increased_small;
            } else if (vo.information.state == 1) {
                imageId = R.drawable.accept_small;
            } else if (vo.information.state == 2) {
                imageId = R.drawable.lawsuit_small;
            } else if (vo.information.state == 3) {
                imageId = R.drawable.manage_small;
            } else {
                imageId = R.drawable.myself;
            }
            // The item whose information id equals cheakedId gets the big version of its icon. For
            // example, state 1 shows accept_big when selected and accept_small otherwise. A
            // negative cheakedId selects nothing.
            if (cheakedId >= 0 && vo.information.id == cheakedId) {
                if (vo.information.state == 0) {
                    imageId = R.drawable.increased_big;
                } else if (vo.information.state == 1) {
                    imageId = R.drawable.accept_big;
                } else if (vo.information.state == 2) {
                    imageId = R.drawable.lawsuit_big;
                } else if (vo.information.state == 3) {
                    imageId = R.drawable.manage_big;
                } else {
                    imageId = R.drawable.myself;
                }
            }
            OverlayOptions oA = new MarkerOptions()
                    .position(new LatLng(vo.information.baiduY, vo.information.baiduX))
                    .icon(BitmapDescriptorFactory.fromResource(imageId))
                    .zIndex(1).draggable(false);

            mMarker = (Marker) mBaiduMap.addOverlay(oA);
            Bundle bundle = new Bundle();
            bundle.putSerializable("marker_infor", vo);
            mMarker.setExtraInfo(bundle);
        }
        if (!unClick) {
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(new LatLng(latitude, longitude)).zoom(12).build()));
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(12));
        }
        mZoomControlView.setMapView(mBaiduMap, latitude, longitude);
    }


    /**
     * Opens the around-clue activity.
     */
    private View.OnClickListener mRightOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startActivity(new Intent(getContext(), AroundClueActivity.class));
        }
    };

    /**
     * Handles only inforType 0. It finds the first clue with the deleted id, hides the card,
     * removes the clue, and redraws with the camera reset to zoom 12.
     */
    @Subscribe
    public void onEventMainThread(EventDeleteInformation event) {
        if (event.inforType == 0) {
            InformationVo deleInformation = null;
            for (InformationVo vo : mList) {
                if (vo.information.id == event.informId) {
                    deleInformation = vo;
                    break;
                }
            }
            if (deleInformation != null) {
                mRelativeInfor.setVisibility(View.GONE);
                mList.remove(deleInformation);
                setMarker(mList, -1, false);
            }
        }
    }

    /**
     * Only the first network-available event restarts location, because unReload is never set back
     * to true.
     */
    @Subscribe
    public void onEventMainThread(EventNetworkAvailable event) {
        if (unReload) {
            unReload = false;
            startLocation();
        }
    }

    /**
     * The default tab when a card opens. It matches the hear tab: the clue list for volunteerId
     * with list_type 2.
     */
    private void initFram() {
        ClueListFragment mFragment = new ClueListFragment();
        hear.setTextColor(getResources().getColor(R.color.text_color_blue));
        talk.setTextColor(getResources().getColor(R.color.text_color_third));
        task.setTextColor(getResources().getColor(R.color.text_color_third));
        getChildFragmentManager().beginTransaction().replace(R.id.frame, mFragment).commitAllowingStateLoss();
        Bundle data = new Bundle();
        data.putString("volunteerId", volunteerId + "");
        data.putInt("list_type", 2);
        mFragment.setArguments(data);
    }

    private void initBtn(View view) {
        hear = (TextView) view.findViewById(R.id.hear);
        hear.setOnClickListener(this);
        talk = (TextView) view.findViewById(R.id.talk);
        talk.setOnClickListener(this);
        task = (TextView) view.findViewById(R.id.task);
        task.setOnClickListener(this);
    }
    /**
     * Renders the marker layout off screen into a bitmap. Type 1 uses the own-user icon, type 2
     * the other-person icon, and any other type keeps the layout's default image.
     */
    private Bitmap getViewBitmap(int type,String name) {
        View addViewContent = LayoutInflater.from(getActivity()).inflate(R.layout.community_icon_layout, null);
        TextView mName = (TextView) addViewContent.findViewById(R.id.name);
        ImageView img = (ImageView) addViewContent.findViewById(R.id.img);
        mName.setText(name);
        if (1==type){
            img.setImageResource(R.drawable.mine);
        }else if (2==type){
            img.setImageResource(R.drawable.other);
        }

        addViewContent.setDrawingCacheEnabled(true);

        // Measuring with UNSPECIFIED gives the view its natural size. It must then be laid out
        // before the drawing cache is built, or the cache would have no size.
        addViewContent.measure(
                View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED));

        addViewContent.layout(0, 0,
                addViewContent.getMeasuredWidth(),
                addViewContent.getMeasuredHeight());

        addViewContent.buildDrawingCache();
        Bitmap cacheBitmap = addViewContent.getDrawingCache();
        // The marker bitmap is made from the drawing cache, which belongs to the inflated view.
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

        return bitmap;
    }
}
