/*
 * Shows the user's current position on a Baidu map, lets them check in at it, and lists their past
 * check-ins page by page. LocationClient feeds fixes to MyLocationListenner, which stores the
 * latest coordinates and address in fields, redraws the position marker and an address bubble, and
 * centers the map on the first fix only. doSign reads those fields, converts the Baidu coordinates
 * to WGS-84 and sends both pairs with the address; a successful check-in reloads the history list.
 * The list adapter requests pages through loadPageData, and results are routed to its pull or lazy
 * fill and error handlers. Map lifecycle calls are forwarded from onPause, onResume and onDestroy.
 */
package com.aldelin.volunteer.hexi.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.mobilelibrary.util.NetworkUtils;
import com.aldelin.mobilelibrary.widget.list.PtrLazyListView;
import com.aldelin.mobilelibrary.widget.list.PtrLazyLoadAdapter;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.entity.Gps;
import com.aldelin.volunteer.hexi.api.entity.HistorySignEntity;
import com.aldelin.volunteer.hexi.api.response.BooleanResponse;
import com.aldelin.volunteer.hexi.api.response.HistorySignResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.util.PositionUtil;
import com.aldelin.volunteer.hexi.widget.ActionBarHost;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class UserSignInActivity extends ActionBarActivity implements View.OnClickListener {
	// 定位相关
	private LocationClient mLocClient;
	/**
	 * Registered with mLocClient in initBaidMap; every fix lands in its onReceiveLocation.
	 */
	private MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Cleared on the first fix, so the camera animates to the user once; later fixes move the
	 * marker but not the view.
	 */
	private boolean isFirstLoc = true;
	/**
	 * Null until the first fix arrives; doSign refuses to check in while it is still null.
	 */
	private MyLocationData locData = null;
	private PtrLazyLoadAdapter<HistorySignEntity> adapter;
	private ArrayList<HistorySignEntity> mHistoryList;
	private PtrLazyListView ptrLazyListView;
	/**
	 * Guards against overlapping check-in requests; set before addUserPosition and cleared in both
	 * callbacks.
	 */
	private boolean mSendingData;
	/**
	 * Latest fix in bd09ll coordinates, written by the listener and read by doSign.
	 */
	private double latitude;
	private double longitude;
	private TextView addressText;
	// 地图相关
	private static MapView mMapView;
	private BaiduMap mBaiduMap;

	/**
	 * Address text of the latest fix, shown in the map bubble and sent with the check-in.
	 */
	private String selectAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_sign_in);
		setTitle(getString(R.string.user_location));
		needSession();
		initActionBar();
		initView();
		initBaidMap();
	}

	private void initActionBar() {
		ActionBarHost.RightButton rightButton = new ActionBarHost.RightButton(getString(R.string.user_sign_authentication),
				0, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						doSign();
					}
				});
		mActionBarHost.addRightButton(rightButton);
	}

	private void initBaidMap() {
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);

		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(myListener);
		LocationClientOption lcOption = new LocationClientOption();
		lcOption.setOpenGps(true);
		// The stored fix uses this coordinate type, which doSign later passes to
		// PositionUtil.bd09_To_Gps84.
		lcOption.setCoorType("bd09ll"); // 设置坐标类型
		// A fix is requested every 1000 ms, so the stored position keeps updating while the screen
		// is open.
		lcOption.setScanSpan(1000);
		// Without this, getAddrStr would give no address for selectAddress.
		lcOption.setIsNeedAddress(true);
		mLocClient.setLocOption(lcOption);
		mLocClient.start();
	}

	private void initView() {
		ptrLazyListView = (PtrLazyListView) findViewById(R.id.ptr_lazy_list_view);
		adapter = new UserSignListAdapter(this, ptrLazyListView);
		// The adapter passes its page number and this size of 10 to the pager listener below.
		adapter.setPageSize(10);
		adapter.setOnPtrLazyLoadPagerListener(new PtrLazyLoadAdapter.OnPtrLazyLoadPagerListener() {
			@Override
			public void onPull(int page, int pageSize) {
				// Pull results replace the list through fillPullData; lazy results append through
				// fillLazyData, and each has its own error handler.
				loadPageData(page, pageSize, true);
			}

			@Override
			public void onLazy(int page, int pageSize) {
				loadPageData(page, pageSize, false);
			}
		});
		ptrLazyListView.setAdapter(adapter);
		// Starts the first load; doSign calls it again after a successful check-in.
		adapter.resetAndLoad();
	}

	private void loadPageData(int page, int pageSize, boolean reset) {
		loadPublicPageData(page, pageSize, reset);
	}

	private void loadPublicPageData(final int page, final int pageSize, final boolean isOnPull) {
		API.getPositionList(this, user.getId(), page, pageSize,
				new SimpleResponseListener<HistorySignResponse>() {
					@Override
					public void onSuccess(HistorySignResponse response) {
						// Responses that arrive after the activity has started finishing are
						// dropped without touching the adapter.
						if (isFinishing()) {
							return;
						}
						if (response.isSuccess()) {
							onDataSuccess(response, isOnPull);
						} else {
							toastIfResumed(response.getErrorMessage());
							onDataError(isOnPull);
						}
					}

					@Override
					public void onError(HError error) {
						super.onError(error);
						onDataError(isOnPull);
					}
				});
	}

	private void onDataSuccess(HistorySignResponse response, boolean isOnPull) {
		if (response.isSuccess()) {
			// The total count is set before the rows are filled, for the adapter to use when
			// paging.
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

	private void onDataError(boolean isOnPull) {
		if (isOnPull) {
			adapter.onPullDataError();
		} else {
			adapter.onLazyDataError();
		}
	}

	public void doSign() {
		if (locData == null) {
			toastIfResumed("定位失败，请确保当前打开GPS.");
			return;
		}

		if (mSendingData) {
			toastIfResumed(R.string.errcode_have_accessing);
			return;
		}

		if (!NetworkUtils.isNetworkAvailable(this)) {
			toastIfResumed(R.string.errcode_network_unavailable);
			return;
		}

		mSendingData = true;
		// The request carries both the Baidu pair and this converted WGS-84 pair.
		Gps gps = PositionUtil.bd09_To_Gps84(latitude, longitude);

		String mobile = user.getMobile();
		// Longitude comes before latitude for both coordinate pairs in this call.
		API.addUserPosition(this, user.getId(), mobile, selectAddress, user.getPcUserId(),
				longitude, latitude, gps.getWgLon(), gps.getWgLat(),
				new SimpleResponseListener<BooleanResponse>() {
					@Override
					public void onSuccess(BooleanResponse response) {
						if (isFinishing()) {
							return;
						}
						if (response.isSuccess() && response.response.getModule()) {
							// Reloads the history from the first page so the new check-in shows
							// up.
							adapter.resetAndLoad();
							toastIfResumed("签到成功");
						} else {
							toastIfResumed(response.getErrorMessage());
						}
						mSendingData = false;
					}

					@Override
					public void onError(HError error) {
						super.onError(error);
						toastIfResumed(error.getErrorMsg());
						mSendingData = false;
					}
				});
	}

	public class UserSignListAdapter extends PtrLazyLoadAdapter<HistorySignEntity> {

		public UserSignListAdapter(Context context, PtrLazyListView ptrLazyListView) {
			super(context, ptrLazyListView);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HistorySignEntity entity = getItem(position);
			ViewHolder holder;
			// A recycled view without a tag is treated like a missing one and inflated again.
			if (convertView == null || convertView.getTag() == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(UserSignInActivity.this).inflate(
						R.layout.item_sign_history, null);
				holder.signTime = (TextView) convertView.findViewById(R.id.signTime);
				holder.signAddr = (TextView) convertView.findViewById(R.id.signAddr);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// createDate is parsed as epoch milliseconds with Long.valueOf, so a non-numeric value
			// throws NumberFormatException; it is shown in the device's default time zone.
			Date date = new Date(Long.valueOf(entity.createDate));
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			holder.signTime.setText(sdf.format(date));
			holder.signAddr.setText(entity.address);

			return convertView;
		}
	}

	class ViewHolder {
		public TextView signTime;
		public TextView signAddr;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_btn:
			doSign();
			break;

		default:
			break;
		}
	}

	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Skips null fixes and any fix arriving after onDestroy has cleared mMapView.
			if (location == null || mMapView == null)
				return;
			// The heading is fixed at 100 rather than taken from the fix.
			locData = new MyLocationData.Builder().accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			LatLng llA = new LatLng(location.getLatitude(), location.getLongitude());
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			selectAddress = location.getAddrStr();

			// A new bubble view is built on every fix, so the address shown always matches the
			// latest location.
			addressText = new TextView(UserSignInActivity.this);
			addressText.setBackgroundResource(R.drawable.location_tips);
			addressText.setTextColor(getResources().getColor(R.color.red));
			addressText.setText(selectAddress);
			InfoWindow mInfoWindow = new InfoWindow(addressText, llA, 0);
			mBaiduMap.showInfoWindow(mInfoWindow);

			// On the first fix only, the map zooms to level 18 centered on the user.
			if (isFirstLoc) {
				isFirstLoc = false;
				// 新建地理坐标点对象
				LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
				// 新建更新地理坐标和缩放级别的参数构建器对象
				MapStatus.Builder builder = new MapStatus.Builder();
				// 设置目标地理坐标点
				// 设置中心坐标以及缩放级别，为地图状态数据构建地理坐标点，设置地图的缩放级别
				builder.target(ll).zoom(18.0f);
				// 设置地图的状态，更新地图视图的中心地理坐标点和缩放级别，完成地图的状态更新
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	public void onPause() {
		// The map view has to be told about pause and resume so it can suspend and restore itself
		// along with the activity.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		mLocClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		// Location updates are stopped first; clearing mMapView afterwards makes any late callback
		// return at the listener's null check.
		mMapView.onDestroy();
		mBaiduMap = null;
		mMapView = null;
		super.onDestroy();
	}

}
