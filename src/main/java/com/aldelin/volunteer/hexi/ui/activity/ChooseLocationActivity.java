/*
 * Three sources feed one selection: the first location fix, reverse geocoding of the map centre
 * after the user moves the map, and a tap on a keyword search result. All three go through
 * onSelectAddress, which fills the text box, stores the address and coordinates, and places the
 * single marker. The mAutoMove flag marks camera moves started by the code, so the map-move
 * callback that follows them does not reverse-geocode. Confirming needs the text box to match the
 * stored address exactly. The stored bd09ll point is then converted to WGS84 and sent to the
 * server, and the result is returned only if the selection has not changed while the request was
 * pending.
 */
package com.aldelin.volunteer.hexi.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.PoiOverlay;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.mobilelibrary.util.NetworkUtils;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.entity.AreaThemeLabel;
import com.aldelin.volunteer.hexi.api.entity.Gps;
import com.aldelin.volunteer.hexi.api.response.AreaThemeLabelResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.util.CollectionUtils;
import com.aldelin.volunteer.hexi.util.IMEUtils;
import com.aldelin.volunteer.hexi.util.PositionUtil;

/**
 * Lets the user pick an address on a Baidu map by locating the device, dragging the map, or
 * searching by keyword, and returns it with bd09ll coordinates and the open area's department,
 * org name and themes.
 */
public class ChooseLocationActivity extends ActionBarActivity implements
		OnGetPoiSearchResultListener, View.OnClickListener {

	/**
	 * Keys of the extras in the result Intent set on success.
	 */
	public static final String TAG_LOCATION = "tag_location";
	public static final String TAG_LONGITUDE = "tag_longitude";
	public static final String TAG_LATITUDE = "tag_latitude";
	public static final String TAG_DEPARTMENT_NO = "tag_department_no";
	public static final String TAG_ORG_NAME = "tag_org_name";
	public static final String TAG_THEME_LIST = "tag_theme_list";

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	/**
	 * The single selection marker; it is removed when search results are drawn and created again
	 * by the next onSelectAddress.
	 */
	private Marker mMarker;
	private AutoCompleteTextView keyWorldsView = null;
	private PoiSearch mPoiSearch = null;
	private LocationClient mLocClient;
	private MyLocationListenner myListener = new MyLocationListenner();
	private PoiOverlay mPoiOverlay;
	/**
	 * Stays null until the first location fix; until then searches and reverse geocoding are
	 * skipped, and it makes the first-fix branch run only once.
	 */
	private String mCurrentCity;
	private GeoCoder mGeoSearch;
	/**
	 * True while a camera move started by the code is in progress; cleared by the next map-move
	 * finish.
	 */
	private boolean mAutoMove;

	private String selectAddress;
	private double longitude, latitude;
	private ImageView search;
	/**
	 * Marker icon shared by every marker this screen creates; it is recycled in onDestroy.
	 */
	private BitmapDescriptor bd = BitmapDescriptorFactory
			.fromResource(R.drawable.map);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_location);
		setTitle(R.string.choose_location);
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);
		keyWorldsView = (AutoCompleteTextView) findViewById(R.id.search_key);
		search = (ImageView) findViewById(R.id.search);
		search.setOnClickListener(this);
		startLocation();
		keyWorldsView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
	}

	/**
	 * 开始定位
	 */
	private void startLocation() {
		mMapView = (MapView) findViewById(R.id.mapview);
		mBaiduMap = mMapView.getMap();
		MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomBy(4f);

		mBaiduMap.animateMapStatus(mapStatusUpdate);
		mBaiduMap.setMyLocationEnabled(true);

		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// bd09ll coordinates match the Baidu map, so fixes can be shown and stored without
		// conversion.
		option.setCoorType("bd09ll");
		// Requests a fix every 600000 ms (ten minutes), but only the first fix is acted on because
		// mCurrentCity is set then.
		option.setScanSpan(600000);
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
		mGeoSearch = GeoCoder.newInstance();
		mGeoSearch
				.setOnGetGeoCodeResultListener(new MyOnGetGeoCoderResultListener());
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			@Override
			public void onMapStatusChangeStart(MapStatus mapStatus) {
			}
			@Override
			public void onMapStatusChange(MapStatus mapStatus) {

			}
			@Override
			public void onMapStatusChangeFinish(MapStatus mapStatus) {
				// Reverse-geocodes the new centre only after the city is known and only for moves
				// the user made; the flag is cleared after every finish, so each code-started move
				// suppresses one lookup.
				if (mCurrentCity != null && !mAutoMove) {
					mGeoSearch.reverseGeoCode(new ReverseGeoCodeOption()
							.location(mapStatus.target));
				}
				mAutoMove = false;
			}
		});
	}

	/**
	 * 获取定位信息
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// mMapView is set to null in onDestroy, so fixes that arrive after teardown are
			// ignored here.
			if (isFinishing() || location == null || mMapView == null) {
				return;
			}
			if (mCurrentCity == null) {
				mCurrentCity = location.getCity();
				// onSelectAddress ignores an empty address, so a fix without one sets the city and
				// moves the map but leaves the text and marker as they were.
				onSelectAddress(location.getAddrStr(), location.getLatitude(),
						location.getLongitude());
				// Latitude and longitude here come from the fix itself, so the map follows the
				// fix even when its address was empty.
				MyLocationData locData = new MyLocationData.Builder()
						.accuracy(location.getRadius())
						.direction(100)
						.latitude(location.getLatitude())
						.longitude(location.getLongitude())
						.build();
				mBaiduMap.setMyLocationData(locData);
				// Set before the animation so that its finish callback does not reverse-geocode
				// the point just selected.
				mAutoMove = true;
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory
						.newLatLng(new LatLng(location.getLatitude(),
								location.getLongitude())));
			}
		}
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * 获取反向地理编码结果
	 *
	 */
	public class MyOnGetGeoCoderResultListener
			implements
				OnGetGeoCoderResultListener {

		@Override
		public void onGetGeoCodeResult(GeoCodeResult GCR) {}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult RGCR) {
			if (isFinishing()) {
				return;
			}
			LatLng latLng = RGCR.getLocation();
			// A reverse-geocode result with no location is dropped and the earlier selection is
			// kept.
			if (latLng != null) {
				onSelectAddress(RGCR.getAddress(), latLng.latitude,
						latLng.longitude);
			}
		}
	}

	/**
	 * 搜索与确认按钮点击事件
	 */
	@Override
	public void onClick(View v) {
		// Read and trimmed once here, because the search branch and the confirm branch both use
		// it.
		String key = keyWorldsView.getText().toString().trim();
		switch (v.getId()) {
			case R.id.search :
				// Searches the current city from page 0 only once a city is known and the key is
				// not empty; the keyboard is hidden in every case.
				if (mCurrentCity != null && !TextUtils.isEmpty(key)) {
					mPoiSearch.searchInCity(new PoiCitySearchOption()
							.city(mCurrentCity).keyword(key).pageNum(0));
				}
				IMEUtils.hideSoftinput(keyWorldsView);
				break;
			case R.id.confirm : {
				// The trimmed text must equal the stored address exactly; for example, if the user
				// picked "X Road 1" and then typed "X Road 12", the toast is shown and nothing is
				// sent.
				if (TextUtils.isEmpty(selectAddress)
						|| !selectAddress.equals(key)) {
					toastIfResumed(R.string.choose_location_error);
				} else {
					getAreaThemeLabel(latitude, longitude, key);
				}
			}
				break;
			default :
				break;
		}
	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		// A null result, a not-found result, or a finishing screen all end at the empty-result
		// toast.
		if (isFinishing()
				|| result == null
				|| result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
			toastIfResumed(R.string.search_empty_result);
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			// The overlay is created once and also handles marker taps; later searches remove the
			// earlier results from the map before adding new ones.
			if (mPoiOverlay == null) {
				mPoiOverlay = new MyPoiOverlay(mBaiduMap);
				mBaiduMap.setOnMarkerClickListener(mPoiOverlay);
			} else {
				mPoiOverlay.removeFromMap();
			}
			if (mMarker != null) {
				mMarker.remove();
				mMarker = null;
			}
			mPoiOverlay.setData(result);
			mPoiOverlay.addToMap();
			// When the search returns exactly one result, it is selected as though tapped.
			if (mPoiOverlay.getOverlayOptions().size() == 1) {
				mPoiOverlay.onPoiClick(0);
			}
			mPoiOverlay.zoomToSpan();

		} else if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {

			// 当输入关键字在本市没有找到，但在其他城市找到时，返回包含该关键字信息的城市列表
			String strInfo = "在";
			// For suggested cities A and B this builds "在A,B,找到结果", with a comma after each city
			// name.
			for (CityInfo cityInfo : result.getSuggestCityList()) {
				strInfo += cityInfo.city;
				strInfo += ",";
			}
			strInfo += "找到结果";
			toastIfResumed(strInfo);
		}
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {}


	@Override
	public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

	}

	/**
	 * 保存搜索结果
	 */
	private void onSelectAddress(String address, double lat, double lon) {
		// An empty address leaves the text, the stored coordinates and the marker untouched.
		if (isFinishing() || TextUtils.isEmpty(address)) {
			return;
		}
		keyWorldsView.setText(address);
		selectAddress = address;
		latitude = lat;
		longitude = lon;
		LatLng latLng = new LatLng(latitude, longitude);
		// The marker's title is set only when the marker is created, so moving it later keeps the
		// first address as its title.
		if (mMarker == null) {
			MarkerOptions markerOptions = new MarkerOptions().position(latLng)
					.icon(bd).zIndex(1).title(selectAddress).draggable(false);
			mMarker = (Marker) mBaiduMap.addOverlay(markerOptions);
		} else {
			mMarker.setPosition(latLng);
		}
	}

	/**
	 * 获取搜索结果
	 */
	private class MyPoiOverlay extends PoiOverlay {

		public MyPoiOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public boolean onPoiClick(int index) {
			super.onPoiClick(index);
			PoiInfo poi = getPoiResult().getAllPoi().get(index);
			// Bus stations pass the POI name as the address; all other POI types pass the POI
			// address.
			if (poi.type == PoiInfo.POITYPE.BUS_STATION) {
				onSelectAddress(poi.name, poi.location.latitude,
						poi.location.longitude);
			} else {
				onSelectAddress(poi.address, poi.location.latitude,
						poi.location.longitude);
			}
			mAutoMove = true;
			mBaiduMap.animateMapStatus(MapStatusUpdateFactory
					.newLatLng(new LatLng(latitude, longitude)));
			return true;
		}
	}

	private void onPoiSeachSuccess() {
	}

	@Override
	public void onPause() {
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
		// Stops location updates and releases the map, the search and the icon, all of which this
		// screen created in onCreate.
		bd.recycle();
		mLocClient.stop();
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		mPoiSearch.destroy();
		super.onDestroy();
	}

	/**
	 * 判断该组织此时是否开通
	 *
	 */
	private void getAreaThemeLabel(final double locationLat,
			final double locationLon, final String address) {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			toastIfResumed(R.string.errcode_network_unavailable);
			return;
		}
		// The fields are used here; onClick passes these same fields, so they match the parameters
		// when the request is sent.
		Gps gps = PositionUtil.bd09_To_Gps84(latitude, longitude);
		// The server receives WGS84 longitude and then latitude, converted from the stored bd09ll
		// point.
		API.getThemeList(this, gps.getWgLon(),gps.getWgLat(), 0,
				new SimpleResponseListener<AreaThemeLabelResponse>() {
					@Override
					public void onError(HError error) {
						super.onError(error);
						toastIfResumed(error.getErrorMsg());
					}

					@Override
					public void onSuccess(AreaThemeLabelResponse response) {
						// Drops the reply if the screen is finishing or the selection moved while
						// the request was pending; the exact double comparison works because both
						// values come from the same fields.
						if (isFinishing()
								|| ChooseLocationActivity.this.latitude != locationLat
								|| ChooseLocationActivity.this.longitude != locationLon) {
							return;
						}
						if (response.isSuccess()) {
							AreaThemeLabel at = response.response.getModule();
							// No module or an empty department number means the area is not open,
							// and the screen stays on the map.
							if (at == null
									|| TextUtils.isEmpty(at.departmentNo)) {
								toastIfResumed(R.string.not_open_area);
							} else {
								Intent intent = new Intent();
								intent.putExtra(TAG_LOCATION, address);
								// The returned coordinates are the bd09ll values, not the WGS84
								// values sent to the server.
								intent.putExtra(TAG_LONGITUDE, locationLon);
								intent.putExtra(TAG_LATITUDE, locationLat);
								intent.putExtra(TAG_DEPARTMENT_NO,
										at.departmentNo);
								intent.putExtra(TAG_ORG_NAME, at.orgName);
								// The theme list extra is added only when the list is not empty,
								// so callers may find it absent.
								if (!CollectionUtils
										.isEmpty(at.themeContentMobileVo)) {
									intent.putParcelableArrayListExtra(
											TAG_THEME_LIST,
											at.themeContentMobileVo);
								}
								setResult(RESULT_OK, intent);
								finish();
							}
						} else {
							toastIfResumed(response.getErrorMessage());
						}
					}
				});
	}
}
