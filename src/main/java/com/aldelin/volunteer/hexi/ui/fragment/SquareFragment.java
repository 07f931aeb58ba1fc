/*
 * Shows a map of nearby clue items as state-coloured markers, with a filter bar for clue state and
 * date range. On creation the view starts a location request and centres on a fixed default point.
 * The first location fix re-centres the map and calls getData, which fetches up to 500 items
 * around that point into mList. setMarker redraws mList every time the filter, the selected
 * marker, the network state or a deletion event changes. Tapping a marker fills the info panel and
 * enlarges that marker, and touching the map hides the panel again.
 */
package com.aldelin.volunteer.hexi.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.mobilelibrary.util.NetworkUtils;
import com.aldelin.mobilelibrary.util.TimeUtils;
import com.aldelin.volunteer.hexi.App;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.entity.Information;
import com.aldelin.volunteer.hexi.api.entity.InformationVo;
import com.aldelin.volunteer.hexi.api.response.InformationVoListResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.eventbus.EventDeleteInformation;
import com.aldelin.volunteer.hexi.eventbus.EventNetworkAvailable;
import com.aldelin.volunteer.hexi.ui.activity.AroundClueActivity;
import com.aldelin.volunteer.hexi.ui.activity.ClueDetailActivity;
import com.aldelin.volunteer.hexi.ui.activity.ClueThemeListActivity;
import com.aldelin.volunteer.hexi.util.Logger;
import com.aldelin.volunteer.hexi.util.RangeUtil;
import com.aldelin.volunteer.hexi.widget.ActionBarHost;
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
 * Acts as the click listener for the filter bar, the time field and the info panel. The EventBus
 * methods at the end handle deletions and network recovery.
 */
public class SquareFragment extends ActionBarFragment implements View.OnClickListener {
    /**
     * Receives location fixes from mLocClient. It is registered again each time startLocation
     * runs.
     */
    private MyLocationListenner myListener = new MyLocationListenner();
    private TextureMapView mMapView;
    private BaiduMap mBaiduMap = null;
    private LocationClient mLocClient;
    private Marker mMarker;

    /**
     * Root of the info panel, which is the bubble shown for the tapped marker. Clicking it opens
     * the detail screen for mInforVo.
     */
    private View mRootView;/*详情页*/
    private RemoteCircleImageView mUserHead;
    private ImageView mIcon;
    private TextView mUserName;
    private TextViewFixTouchConsume mContent;
    private TextView mTime;
    private TextView mStatus;
    private RelativeLayout mRelativeInfor;
    private ImageView mMap;
    private TextView mType;
    private TextView mTvTime;
    private LinearLayout mChoose;
    private TextView mAway;
    private ZoomControlView mZoomControlView;
    private FrameLayout mAroundListFrame;
    private SelectorPopupWindow mProgressPopWindow;
    private SelectorPopupWindow mHelpPopWindow;
    private View mTransparentView;
    private RelativeLayout mRelativeMap;
    private DatePicker startDatePicker;
    /**
     * Both dates start empty and are sent to getData as they are until the user picks a start date
     * and then an end date. The format is year-month-day, as the picker returns them.
     */
    private String startTime = "";
    private String endTime = "";
    /**
     * Default centre used for the first camera move, before a real fix replaces these values.
     * getData and setReplace treat any value <= 0 as a failed location.
     */
    private double longitude = 117.22336;
    private double latitude = 39.10954;
    /**
     * Chooses between reloading the markers (true) and rebuilding the list fragment (false) after
     * a state filter is picked. It is not reassigned in this class.
     */
    private boolean unType = true;
    /**
     * Clue state filter sent to the server: -1 means all, and 0, 1, 2 and 3 match the states that
     * setMarker maps to icons.
     */
    private int mState = -1;
    /**
     * True while no state popup is open, which keeps a second click on the filter bar from opening
     * another one.
     */
    private boolean unRepeat1 = true;
    /**
     * Lets the network-available event restart location only once for each fragment instance.
     */
    private boolean unReload = true;
    /**
     * Item shown in the info panel. It stays set after the panel hides, so clicking the panel root
     * still refers to the last tapped item.
     */
    private InformationVo mInforVo;
    /**
     * Latest list from the server, shared by marker drawing, marker taps and deletion events. It
     * may be replaced by null from a response.
     */
    private List<InformationVo> mList = new ArrayList<>();

    /**
     * Created lazily and reused for every theme label. It finds its item through the TextView's
     * tag, not through a captured variable.
     */
    private ClickableSpan clickableSpan = null;

    /**
     * initMapView must run before startLocation, because startLocation uses mMapView, and its
     * listeners use the panel views that initMapView looks up.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        initMapView(rootView);
        startLocation();
        setTitle(R.string.square);
        getActionBarHost().getLeftBtn().setVisibility(View.GONE);
        addRightButton(new ActionBarHost.RightButton(getString(R.string.around_list), mRightOnClickListener));
        initView(rootView);
        return rootView;
    }

    /**
     * Stops a running location client and releases the map view. mState is reset to all, so a
     * recreated view starts unfiltered.
     */
    @Override
    public void onDestroyView() {
        if (mLocClient != null && mLocClient.isStarted()) {
            mLocClient.stop();
        }
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        mState = -1;
        super.onDestroyView();
    }

    /**
     * Looks up the filter bar views. The around-list container starts hidden.
     */
    private void initView(View rootView) {
        mAroundListFrame = (FrameLayout) rootView.findViewById(R.id.frame_around_lsit);
        mTransparentView = rootView.findViewById(R.id.transparent);
        mChoose = (LinearLayout)rootView.findViewById(R.id.ll_choose);
        mMap = (ImageView)rootView.findViewById(R.id.iv_map);
        mType = (TextView)rootView.findViewById(R.id.tv_type);
        mTvTime = (TextView)rootView.findViewById(R.id.tv_time);
        mTvTime.setOnClickListener(this);
        mChoose.setOnClickListener(this);
        mAroundListFrame.setVisibility(View.GONE);
    }

    /**
     * Only the false case does work: it replaces the child container with a new AroundListFragment
     * and passes it the state filter and coordinates. A non-positive coordinate shows a location
     * error instead.
     */
    private void setReplace(boolean type) {
        if (longitude <= 0 || latitude <= 0) {
            showErrorView("定位失败！");
        } else {
            if (!type) {
                Fragment fragment = new AroundListFragment();
                getChildFragmentManager().beginTransaction().replace(R.id.frame_around_lsit, fragment).commit();
                Bundle data = new Bundle();
                data.putInt("progress_state", mState);
                data.putDouble("progress_x", longitude);
                data.putDouble("progress_y", latitude);
                fragment.setArguments(data);
            }
        }
    }

    /**
     * Layout that the superclass inflates for this fragment.
     */
    protected int getContentViewId() {
        return R.layout.activity_around_clue;
    }

    /**
     * Right action-bar button that opens the around-clue screen.
     */
    private View.OnClickListener mRightOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startActivity(new Intent(getContext(), AroundClueActivity.class));
        }
    };

    public class MyLocationListenner implements BDLocationListener {

        /**
         * Handles the first usable fix only: the client is stopped at once. It skips the fix while
         * the fragment is finishing or the map view has been destroyed. It then stores the
         * coordinates, animates to zoom 15, draws the blue dot with fixed accuracy and direction,
         * and loads nearby clues.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (!isFinishing() && location != null && mMapView != null) {
                mLocClient.stop();
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(new LatLng(latitude, longitude)).zoom(15).build()));
                MyLocationData locData = new MyLocationData.Builder().accuracy(50).direction(100).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
                mBaiduMap.setMyLocationData(locData);
                getData();
            }
        }

        /**
         * Not part of the listener contract used here, so it is never called back.
         */
        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    /**
     * Configures the map and starts one location request. Zoom is clamped to 12 through 20, and
     * the camera moves to the current coordinates at zoom 12. bd09ll coordinates match the map, so
     * the fix can be used directly as a LatLng.
     */
    private void startLocation() {
        mMapView.showZoomControls(false);
        mBaiduMap = mMapView.getMap();
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomBy(4);
        mBaiduMap.animateMapStatus(mapStatusUpdate);
        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.setMaxAndMinZoomLevel(20, 12);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(new LatLng(latitude, longitude)).zoom(12).build()));
        mLocClient = new LocationClient(getContext());
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        // A scan span of 0 requests a single fix rather than periodic updates.
        option.setScanSpan(0);
        option.setIsNeedAddress(true);
        mLocClient.setLocOption(option);
        mLocClient.start();
        // Each marker carries its InformationVo in an extra-info bundle under "marker_infor", set
        // in setMarker. Returning true consumes the tap, so the map does not handle it further.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            public boolean onMarkerClick(Marker marker) {
                InformationVo vo = (InformationVo) marker.getExtraInfo().get("marker_infor");
                if (vo != null && vo.information.id >= 0) {
                    mRelativeInfor.setVisibility(View.VISIBLE);
                    // Redraws all markers with this id enlarged. unClick true keeps the camera
                    // where the user left it.
                    setMarker(mList, vo.information.id, true);
                    setInforData(vo);
                }
                return true;
            }
        });
        // Any touch on the map closes an open panel and shrinks the selected marker back, again
        // without moving the camera.
        mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                if (mRelativeInfor.getVisibility() == View.VISIBLE) {
                    mRelativeInfor.setVisibility(View.GONE);
                    setMarker(mList, -1, true);
                }
            }
        });
    }


    /**
     * Fills the info panel from one item. The theme label goes first and the content text is
     * appended after it. The link movement method is needed for the label's span to receive
     * clicks, and the tag tells the span which item it belongs to.
     */
    private void setInforData(InformationVo vo) {
        mInforVo = vo;
        Information information = mInforVo.information;
        if (information != null) {
            mUserName.setText(information.nickName);
            mContent.setText(buildThemeLabelContentText(mInforVo.themeContentName));
            mContent.append(information.contentText);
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
        // The distance from the current location is shown in metres below 1000 and in kilometres
        // with one decimal otherwise. For example, 850 shows "850m" and 2400 shows "2.4km".
        int mRange = (int) RangeUtil.getDistance(longitude, latitude, information.baiduX, information.baiduY);
        if (mRange < 1000) {
            mAway.setText(mRange + "m");
        } else {
            mAway.setText(String.format("%.1f", mRange * 1.0 / 1000) + "km");
        }
    }

    /**
     * Returns "" for an empty theme, so only the content text appears. Otherwise it returns "#
     * theme # " with the whole label covered by one clickable, un-underlined span in the theme
     * colour. The click opens the theme list only after a login check passes.
     */
    private CharSequence buildThemeLabelContentText(final String itemTepTheme) {
        CharSequence content;
        String tempTheme = itemTepTheme;
        if (TextUtils.isEmpty(tempTheme)) {
            content = "";
        } else {
            String themeLabel = "# " + tempTheme + " # ";
            SpannableString spannableString = new SpannableString(themeLabel);
            content = spannableString;
            if (clickableSpan == null) {
                clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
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
            spannableString.setSpan(clickableSpan, 0, themeLabel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return content;
    }

    /**
     * The map view must get the fragment's pause and resume calls. It is hidden while paused and
     * shown again in onResume.
     */
    @Override
    public void onPause() {
        mMapView.setVisibility(View.INVISIBLE);
        mMapView.onPause();
        super.onPause();
    }


    /**
     * Looks up the map, the zoom control and the info panel views. Only the panel root gets a
     * click listener.
     */
    private void initMapView(View rootView) {
        mMapView = (TextureMapView) rootView.findViewById(R.id.mapview);
        mRelativeMap = (RelativeLayout)rootView.findViewById(R.id.rl_map);
        mZoomControlView = (ZoomControlView)rootView.findViewById(R.id.ZoomControlView);
        /*气泡挂件*/
        mRelativeInfor = (RelativeLayout) rootView.findViewById(R.id.rl_infor);
        mRootView = rootView.findViewById(R.id.root_view);
        mUserHead = (RemoteCircleImageView)rootView.findViewById(R.id.user_head);
        mIcon = (ImageView)rootView.findViewById(R.id.v_icon);
        mUserName = (TextView)rootView.findViewById(R.id.title);
        mContent = (TextViewFixTouchConsume)rootView.findViewById(R.id.content);
        mTime = (TextView)rootView.findViewById(R.id.publish_time);
        mStatus = (TextView)rootView.findViewById(R.id.status);
        mAway = (TextView)rootView.findViewById(R.id.tv_away);
        mRootView.setOnClickListener(this);
    }

    /**
     * Reads the "arg" bundle from the arguments, but does not store the result.
     */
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

    /**
     * Dispatches clicks for the filter bar, the time field and the info panel root.
     */
    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.ll_choose) {
            // Every open of the filter hides the panel and deselects markers. When offline, the
            // markers are cleared and an error is shown. The popup still opens in both cases.
            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                mRelativeInfor.setVisibility(View.GONE);
                setMarker(null, -1, false);
                showErrorView(getString(R.string.errcode_network_unavailable));
            } else {
                mRelativeInfor.setVisibility(View.GONE);
                setMarker(mList, -1, true);
            }
            if (unRepeat1) {
                unRepeat1 = false;
                mTransparentView.setVisibility(View.VISIBLE);
                // setCompoundDrawables draws using the drawable's own bounds, so they are set to
                // the intrinsic size first. This arrow points up while the popup is open.
                Drawable drawable1 = getResources().getDrawable(R.drawable.triangle_up);
                drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                mType.setCompoundDrawables(null, null, drawable1, null);
                // The popup's click handler maps each option to a filter state and icon. Note that
                // "manage" is state 3 and "lawsuit" is state 2, matching setMarker. It then
                // reloads the markers and closes the popup.
                mProgressPopWindow = PopWindowSelectorUtils.popAroundProgressSelector(getActivity(), view, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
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
                        if (unType) {
                            getData();
                        } else {
                            setReplace(unType);
                        }
                        mProgressPopWindow.dismiss();
                    }
                });

                // On any dismissal, the overlay is hidden and the arrow points down again.
                // unRepeat1 is reset so the next click can open a new popup.
                mProgressPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        mTransparentView.setVisibility(View.GONE);
                        Drawable drawable2 = getResources().getDrawable(R.drawable.triangle_down);
                        drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
                        mType.setCompoundDrawables(null, null, drawable2, null);
                        unRepeat1 = true;
                        mProgressPopWindow.dismiss();
                    }
                });
            }
        } else if (id == R.id.tv_time) {
            selectTimeInterval();
        } else if (view.getId() == R.id.root_view) {
            // The detail screen opens only after a login check and only if a marker has been
            // tapped at least once.
            if (App.getApplication().getUser_2().checkLogin(getActivity())) {
                if (mInforVo != null){
                    ClueDetailActivity.launch(getActivity(), null, String.valueOf(mInforVo.information.id), false, false, 0, 0, null);
                }
            }
        }
    }

    /**
     * The start picker is built once and reused. Its range runs from 2017-01-01 to today, and
     * today is preselected. Calendar months are zero-based, so 1 is added. Picking a date stores
     * startTime and moves straight on to the end picker.
     */
    public void selectTimeInterval() {
        if (startDatePicker == null) {
            startDatePicker = new DatePicker(getActivity());
            startDatePicker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
                @Override
                public void onDatePicked(String year, String month, String day) {
                    startTime = year + "-" + month + "-" + day;
                    selectEndTime(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day));
                }
            });
            Calendar id = Calendar.getInstance();
            startDatePicker.setRangeStart(2017, 1, 1);
            startDatePicker.setRangeEnd(id.get(Calendar.YEAR), id.get(Calendar.MONTH) + 1, id.get(Calendar.DAY_OF_MONTH));
            startDatePicker.setSelectedItem(id.get(Calendar.YEAR), id.get(Calendar.MONTH) + 1, id.get(Calendar.DAY_OF_MONTH));
            startDatePicker.setTitleText("选择起始时间");
        }
        startDatePicker.show();
    }

    /**
     * A new end picker is built on each call. Its range starts at the chosen start date, so the
     * end date cannot come before it. Confirming sets endTime, shows "start--end" and reloads the
     * markers.
     */
    public void selectEndTime(int year, int month, int day) {
        DatePicker endDatePicker = new DatePicker(getActivity());
        endDatePicker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                endTime = year + "-" + month + "-" + day;
                mTvTime.setText(startTime + "--" + endTime);
                getData();
            }
        });
        Calendar id = Calendar.getInstance();
        endDatePicker.setRangeEnd(id.get(Calendar.YEAR), id.get(Calendar.MONTH) + 1, id.get(Calendar.DAY_OF_MONTH));
        endDatePicker.setRangeStart(year, month, day);
        endDatePicker.setTitleText("选择结束时间");
        endDatePicker.show();
    }

    /**
     * Requests page 1 with up to 500 items within distance 15000 of the current coordinates, using
     * the current state filter and date range. Success replaces mList and redraws it centred on
     * the user. A failed response or an error clears the markers and shows the message.
     */
    private void getData() {
        if (longitude <= 0 || latitude <= 0) {
            showErrorView("定位失败！");
        } else if (!NetworkUtils.isNetworkAvailable(getContext())) {
            setMarker(null, -1, false);
            showErrorView(getString(R.string.errcode_network_unavailable));
        } else {
            long distance = 15000;
            long page = 1;
            long pageSize = 500;
            API.getAroundClueList(getActivity(), longitude, latitude, distance, mState, page, pageSize, startTime, endTime, new SimpleResponseListener<InformationVoListResponse>() {
                @Override
                public void onSuccess(InformationVoListResponse informationVoListResponse) {
                    // The success path does nothing once the fragment is finishing. The error path
                    // has no such check.
                    if (!isFinishing()) {
                        if (informationVoListResponse.isSuccess()) {
                            mList = informationVoListResponse.response.getModule().rows;
                            Logger.d("responseListSize", mList == null ? "" + 0 : "" + mList.size());
                            setMarker(mList, -1, false);
                        } else {
                            setMarker(null, -1, false);
                            showErrorView(informationVoListResponse.getErrorMessage());
                        }
                    }
                }

                @Override
                public void onError(HError error) {
                    setMarker(null, -1, false);
                    showErrorView(error.getErrorMsg());
                }
            });
        }
    }

    /**
     * Errors are shown as a toast only while the fragment is resumed.
     */
    private void showErrorView(String errMsg) {
        toastIfResumed(errMsg);
    }

    //设置marker标记
    private void setMarker(List<InformationVo> listInfor, long cheakedId, boolean unClick) {
        // Clears every overlay and adds one marker per item, so the whole set is redrawn on each
        // call. A null list draws nothing. The item whose id equals cheakedId (>= 0) gets the big
        // icon for its state. For example, id 7 in state 1 gets accept_big while the others keep
        // their small icons. unClick false also re-centres on the user at zoom 12.
        if (mBaiduMap != null) {
            mBaiduMap.clear();
            List<InformationVo> list = listInfor == null ? new ArrayList<InformationVo>() : listInfor;
            for (InformationVo vo : list) {
                Logger.e("testTag","绘制");
                int imageId = 0;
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
                // LatLng takes latitude first, so baiduY is used as the latitude and baiduX as the
                // longitude.
                MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(vo.information.baiduY, vo.information.baiduX)).icon(BitmapDescriptorFactory.fromResource(imageId)).zIndex(1).draggable(false);
                mMarker = (Marker) mBaiduMap.addOverlay(markerOptions);
                Bundle bundle = new Bundle();
                bundle.putSerializable("marker_infor", vo);
                mMarker.setExtraInfo(bundle);
            }
            if (!unClick) {
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(new LatLng(latitude, longitude)).zoom(12).build()));
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(12));
            }
            // The zoom control is handed the map and the current centre after every redraw.
            mZoomControlView.setMapView(mBaiduMap,latitude,longitude);
        }
    }
    /**
     * A deletion with inforType 0 removes the first item with the same id from mList. It then
     * hides the panel and redraws with the camera re-centred. Ids that are not in the list are
     * ignored.
     */
    @Subscribe
    public void onEventMainThread(EventDeleteInformation eventModifyState) {
        if (eventModifyState.inforType == 0 && mList != null) {
            InformationVo deleInformation = null;
            for (InformationVo vo : mList) {
                if (vo.information.id == eventModifyState.informId) {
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
     * The first network-available event per instance runs startLocation again, which creates a new
     * client and requests a fresh fix that reloads the markers.
     */
    @Subscribe
    public void onEventMainThread(EventNetworkAvailable eventNetworkAvailable) {
        if (unReload) {
            unReload = false;
            startLocation();
        }
    }
}
