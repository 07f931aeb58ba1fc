/*
 * Shows one score-mall item fetched by the id in the launching intent and lets the signed-in user
 * redeem it with points. onCreate reads the extras, getInfo requests the item, and initData fills
 * either the quantity panel (goodsType 1) or the profile panel (any other type); failures swap the
 * content for a reload panel. onClick keeps the quantity and total in the views, then on confirm
 * checks stock and the inherited user's score before either calling addExchangeGoods or handing
 * off to IdInformationActivity. A successful exchange posts EventRefreshScoreMall, opens
 * ScoreMallSuccessActivity and closes this screen.
 */
package com.aldelin.volunteer.hexi.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
import com.aldelin.volunteer.hexi.eventbus.EventRefreshScoreMall;
import com.aldelin.volunteer.hexi.util.ToastUtil;
import com.aldelin.volunteer.hexi.widget.RemoteImageView;

import org.greenrobot.eventbus.EventBus;

public class ScoreMallPurchaseDetailActivity extends ActionBarActivity implements View.OnClickListener {
    /**
     * Null when the intent carried no "activity_no" extra; onClick ignores quantity and confirm
     * taps while it is null.
     */
    private String mActivityNo;
    /**
     * Holds -1 when the intent had no "id" extra, which getInfo treats as a deleted item.
     */
    private long   mCommodityId;
    private ScrollView dataView;
    private RemoteImageView imageView;
    private TextView textError;
    private DrawableCenterTextView reloadButton;
    private LinearLayout notData,mGoods,mCard;
    private TextView tv_type, tv_integral, tv_number, tv_all_integral, tv_details;
    private Button bt_ok;
    private ImageView iv_jian, iv_plus;
    /**
     * Last item loaded by getInfo; stays null until a successful response, and onClick acts on
     * quantity and confirm taps only once it is set.
     */
    private CommodityVo data;
    /**
     * Points charged for the pending exchange, set by the confirm branch of onClick and read by
     * addExchangeGoods.
     */
    private long totalScore;
    /**
     * Quantity re-read from tv_number on every click; for types other than 1 it is always 1.
     */
    private long number;

    public static void launch(Activity activity, long id, String activityNo) {
        activity.startActivity(getIntent(activity, id, activityNo));
    }

    public static Intent getIntent(Context context, long id, String activityNo) {
        Intent intent = new Intent(context, ScoreMallPurchaseDetailActivity.class);
        intent.putExtra("id", id);
        // Omitting the extra leaves processIntent with a null activity number.
        if (activityNo != null) intent.putExtra("activity_no", activityNo);
        return intent;
    }

    private void processIntent(Intent intent) {
        // -1 is the fallback when no id was supplied.
        mCommodityId = intent.getLongExtra("id", -1);
        mActivityNo = intent.getStringExtra("activity_no");
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needSession();
        processIntent(getIntent());
        setContentView(R.layout.activity_score_mall_purchase_detail);
        setTitle(R.string.score_gift_detail);
        initView();
        getInfo(mCommodityId);
    }

    private void initView() {
        dataView = (ScrollView) findViewById(R.id.sv_data);
        notData = (LinearLayout) findViewById(R.id.ll_reload);
        mGoods = (LinearLayout) findViewById(R.id.ll_goods);
        mCard = (LinearLayout) findViewById(R.id.ll_card);
        imageView = (RemoteImageView) findViewById(R.id.imageView);
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_integral = (TextView) findViewById(R.id.tv_integral);
        iv_jian = (ImageView) findViewById(R.id.iv_jian);
        tv_number = (TextView) findViewById(R.id.tv_number);
        iv_plus = (ImageView) findViewById(R.id.iv_plus);
        tv_all_integral = (TextView) findViewById(R.id.tv_all_integral);
        tv_details = (TextView) findViewById(R.id.tv_details);
        bt_ok = (Button) findViewById(R.id.bt_ok);
        iv_jian.setOnClickListener(this);
        iv_plus.setOnClickListener(this);
        bt_ok.setOnClickListener(this);
    }

    private void getInfo(Long mCommodityId) {
        // A missing id short-circuits: the user sees a toast and the screen closes without any
        // request.
        if (mCommodityId == -1) {
            ToastUtil.toast(this, "该商品信息已被删除！");
            finish();
        } else if (!NetworkUtils.isNetworkAvailable(this)) {
            showErrorView(getString(R.string.errcode_network_unavailable));
        } else {
            API.getGoodsById(this, mCommodityId,
                    new SimpleResponseListener<CommodityVoResponse>() {
                        @Override public void onSuccess(CommodityVoResponse response) {
                            // Skips view updates once the activity is finishing, since the
                            // response may arrive after the user left.
                            if (!isFinishing()) {
                                if (response.isSuccess()) {
                                    data = response.response.getModule();
                                    initData();
                                } else {
                                    showErrorView(response.getErrorMessage());
                                }
                            }
                        }

                        @Override public void onError(HError error) {
                            super.onError(error);
                            showErrorView(error.getErrorMsg());
                        }
                    });
        }
    }

    /**
     * Swaps the content for the reload panel and shows the message both inline and as a toast when
     * resumed. The reload button's listener is this activity, so tapping it reaches the btn_reload
     * branch of onClick and repeats getInfo.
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

    /**
     * Does nothing while data is null. For goodsType 1 the quantity is reset to 1 and the total
     * starts equal to the unit points, e.g. 50 points shows "50积分" in both places; other types
     * hide the quantity panel and show the profile text or a placeholder.
     */
    private void initData() {
        if (data != null) {
            dataView.setVisibility(View.VISIBLE);
            notData.setVisibility(View.GONE);
            if (data.androidThumbnailImgUrl != null) {
                imageView.setImageUri(data.androidThumbnailImgUrl);
            } else {
                imageView.setImageResource(R.drawable.default_image_loading);
            }
            tv_type.setText(data.goodsName != null ? data.goodsName : "无商品名");
            tv_integral.setText(data.exchangePoints + "积分");
            if (data.goodsType == 1) {
                mGoods.setVisibility(View.VISIBLE);
                mCard.setVisibility(View.GONE);
                tv_number.setText("1");
                tv_all_integral.setText(data.exchangePoints + "积分");
            } else {
                mGoods.setVisibility(View.GONE);
                mCard.setVisibility(View.VISIBLE);
                tv_details.setText(data.goodsProfile != null ? data.goodsProfile : "暂无详情");
            }
        }
    }

    @Override public void onClick(View v) {
        int viewId = v.getId();
        // The reload check does not return; the branches after it match no other id, so a reload
        // tap has no further effect.
        if (viewId == R.id.btn_reload) {
            getInfo(mCommodityId);
        }
        if (data != null && mActivityNo != null) {
            // Quantity comes from the displayed text, so tv_number must always hold a plain
            // integer string.
            number = data.goodsType == 1 ? Long.parseLong(tv_number.getText().toString()) : 1;
            if (viewId == R.id.iv_jian) {
                // Decrement stops at 1: with tv_number "1" a minus tap leaves 1 and the total
                // stays at one unit.
                if (number > 1) {
                    number = number - 1;
                }
                tv_number.setText(Long.toString(number));
                tv_all_integral.setText(data.exchangePoints * number + "积分");
            } else if (viewId == R.id.iv_plus) {
                // No upper bound here; stock is only checked on confirm. Example: 50 points per
                // unit and tv_number "2" becomes 3 with a total of "150积分".
                number = number + 1;
                tv_number.setText(Long.toString(number));
                tv_all_integral.setText(data.exchangePoints * number + "积分");
            } else if (viewId == R.id.bt_ok) {
                // Only goodsType 1 multiplies by quantity; other types cost one unit's points.
                totalScore = data.goodsType == 1 ? data.exchangePoints * number : data.exchangePoints;
                // Both conditions must hold: with goodsNum 2 and number 3, or with goodsNum 0, the
                // stock toast is shown and nothing is submitted.
                if (data.goodsNum > 0 && data.goodsNum >= number) {
                    // Compared against the score held by the inherited user; a score equal to the
                    // cost is enough.
                    if (totalScore > user.getScore()) {
                        ToastUtil.toast(this, "对不起，您的积分不足！");
                    } else {
                        if (data.goodsType == 1) {
                            addExchangeGoods();
                        } else {
                            IdInformationActivity.launch(this, data, mActivityNo);
                        }
                    }
                } else {
                    ToastUtil.toast(this, "对不起，商品库存不足！");
                }
            }
        }
    }

    /**
     * Submits the exchange using the totalScore and number just set by the confirm branch, so it
     * must only run from there. On success an EventRefreshScoreMall with unRefresh set is posted,
     * the returned item is forwarded to ScoreMallSuccessActivity and this screen finishes;
     * failures only toast while resumed.
     */
    private void addExchangeGoods() {
        API.addExchangeGoods(this, user.getNickName(), Long.parseLong(user.getId()), user.getMobile(), data.goodsName, data.goodsType, totalScore, data.departmentNo, data.orgName, number, data.id, data.quota, data.operators, null, null, data.goodsNo, mActivityNo, new SimpleResponseListener<CommodityVoResponse>() {
            @Override public void onSuccess(CommodityVoResponse response) {
                if (!isFinishing()) {
                    if (response.isSuccess()) {
                        CommodityVo successData = response.response.getModule();
                        ToastUtil.toast(ScoreMallPurchaseDetailActivity.this, "兑换成功");
                        EventRefreshScoreMall event = new EventRefreshScoreMall();
                        event.unRefresh = true;
                        EventBus.getDefault().post(event);
                        ScoreMallSuccessActivity.launch(ScoreMallPurchaseDetailActivity.this, successData);
                        finish();
                    } else {
                        toastIfResumed(response.getErrorMessage());
                    }
                }
            }

            @Override public void onError(HError error) {
                super.onError(error);
                toastIfResumed(error.getErrorMsg());
            }
        });
    }
}
