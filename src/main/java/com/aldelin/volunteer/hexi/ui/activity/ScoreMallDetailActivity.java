/*
 * Shows one points-mall commodity fetched by id and lets the user go on to exchange it. The launch
 * intent carries the commodity id and an optional activity number; onCreate reads them, binds the
 * views, then calls getInfo. getInfo finishes on a missing id, shows the error panel when offline,
 * or else requests the commodity from the API. A successful response is stored in data and
 * rendered by initData, while failures switch to a reload panel whose button repeats getInfo.
 */
package com.aldelin.volunteer.hexi.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rey.material.widget.DrawableCenterTextView;
import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.mobilelibrary.util.NetworkUtils;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.entity.CommodityVo;
import com.aldelin.volunteer.hexi.api.response.CommodityVoResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.util.ToastUtil;
import com.aldelin.volunteer.hexi.widget.RemoteImageView;

/**
 * 积分兑换小细节页面
 */
public class ScoreMallDetailActivity extends ActionBarActivity implements
		View.OnClickListener {

	private RemoteImageView imageView;
	private TextView tv_type;

	private TextView tv_integral;
	private TextView tv_exchange;
	private TextView tv_stock;

	private TextView tv_details;
	private ImageView iv_ok;

	private long mCommodityId;
	private String mActivityNo;
	private CommodityVo data;
	private ScrollView dataView;
	private LinearLayout notData;
	private TextView textError;
	private DrawableCenterTextView reloadButton;

	public static void launch(Activity activity, long id, String activityNo) {
		activity.startActivity(getIntent(activity, id, activityNo));
	}

	/**
	 * The activity number is added only when non-null, so a null leaves the extra absent and
	 * processIntent reads it back as null.
	 */
	public static Intent getIntent(Context context, long id, String activityNo) {
		Intent intent = new Intent(context, ScoreMallDetailActivity.class);
		intent.putExtra("id", id);
		if (activityNo != null) {
			intent.putExtra("activity_no", activityNo);
		}
		return intent;
	}

	private void processIntent(Intent intent) {
		// -1 is the fallback when no id extra exists; getInfo treats that value as a deleted
		// commodity.
		mCommodityId = intent.getLongExtra("id", -1);
		mActivityNo = intent.getStringExtra("activity_no");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		needSession();
		processIntent(getIntent());
		setContentView(R.layout.activity_score_mall_detail);
		setTitle(R.string.score_gift_detail);
		initView();
		getInfo(mCommodityId);
	}

	private void initView() {
		dataView = (ScrollView) findViewById(R.id.sv_data);
		notData = (LinearLayout) findViewById(R.id.ll_reload);
		imageView = (RemoteImageView) findViewById(R.id.imageView);
		tv_type = (TextView) findViewById(R.id.tv_type);

		tv_integral = (TextView) findViewById(R.id.tv_integral);
		tv_exchange = (TextView) findViewById(R.id.tv_exchange);
		tv_stock = (TextView) findViewById(R.id.tv_stock);

		tv_details = (TextView) findViewById(R.id.tv_details);
		iv_ok = (ImageView) findViewById(R.id.iv_ok);
		iv_ok.setOnClickListener(this);
	}

	/**
	 * Comparing the boxed id with -1 unboxes it, so an id of -1 toasts and closes the screen
	 * instead of sending a request.
	 */
	private void getInfo(Long mCommodityId) {
		if (mCommodityId == -1) {
			ToastUtil.toast(this, "该商品信息已被删除！");
			finish();
		} else if (!NetworkUtils.isNetworkAvailable(this)) {
			showErrorView(getString(R.string.errcode_network_unavailable));
		} else {
			API.getGoodsById(this, mCommodityId,
					new SimpleResponseListener<CommodityVoResponse>() {

						@Override
						public void onSuccess(CommodityVoResponse response) {
							// Responses that arrive after the activity has started finishing are
							// dropped, so no view is touched on a closing screen.
							if (!isFinishing()) {
								if (response.isSuccess()) {
									data = response.response.getModule();
									initData();
								} else {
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
	}

	/**
	 * The error text and reload button are looked up and wired on each call, so the reload button
	 * gets its click listener only after the first error has been shown.
	 */
	private void showErrorView(String error) {
		toastIfResumed(error);
		dataView.setVisibility(View.GONE);
		notData.setVisibility(View.VISIBLE);

		textError = (TextView) findViewById(R.id.tv_error);
		textError.setText(error);
		reloadButton = (DrawableCenterTextView) findViewById(R.id.btn_reload);
		reloadButton.setOnClickListener(this);
	}

	private void initData() {
		// A successful response with a null module leaves the current panels and texts unchanged.
		if (data != null) {
			dataView.setVisibility(View.VISIBLE);
			notData.setVisibility(View.GONE);

			if (data.androidGoodsUrl != null) {
				imageView.setImageUri(data.androidGoodsUrl);
			} else {
				imageView.setImageResource(R.drawable.default_image_loading);
			}
			tv_type.setText(data.goodsName != null ? data.goodsName : "无商品名");

			// Numbers are joined to fixed suffixes, e.g. exchangePoints 50 shows "50积分" and
			// goodsNum 3 shows "库存3件".
			tv_integral.setText(data.exchangePoints + "积分");
			tv_exchange.setText(data.hasExchangeNum + "人已兑换");
			tv_stock.setText("库存" + data.goodsNum + "件");

			tv_details.setText(data.goodsDetails != null ? data.goodsDetails
					: "无商品简介");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_ok:
			// Without loaded data or an activity number the tap does nothing; otherwise the loaded
			// commodity's own id is passed on.
			if (data != null && mActivityNo != null) {
				ScoreMallPurchaseDetailActivity.launch(this, data.id,
						mActivityNo);
			}
			break;
		case R.id.btn_reload:
			// Retrying reuses the id from the launch intent and runs the same checks as the first
			// load.
			getInfo(mCommodityId);
			break;
		}
	}
}
