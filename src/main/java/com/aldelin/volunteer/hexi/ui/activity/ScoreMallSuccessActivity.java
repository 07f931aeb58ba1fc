/*
 * Confirms a completed points exchange from the CommodityVo passed as a serializable extra.
 * goodsType 0 and 1 each get their own heading, note and balance label, and the remaining score is
 * shown as the inherited user's score minus the item's exchangePoints. Without the extra nothing
 * is filled. The two links open the exchange record list or the mall list without closing this
 * screen.
 */
package com.aldelin.volunteer.hexi.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.entity.CommodityVo;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 兑换成功
 */
public class ScoreMallSuccessActivity extends ActionBarActivity implements View.OnClickListener {
    /**
     * Null when launched without data; initData then leaves every view at its layout default.
     */
    private CommodityVo successData;
    private TextView tv_type, tv_be_careful, tv_score_balance, mResidueScore, tv_check, tv_continue_to_exchange;

    public static void launch(Activity activity, CommodityVo data) {
        activity.startActivity(getIntent(activity, data));
    }

    public static Intent getIntent(Context context, CommodityVo data) {
        Intent intent = new Intent(context, ScoreMallSuccessActivity.class);
        if (data != null) intent.putExtra("commodity", data);
        return intent;
    }

    private void processIntent(Intent intent) {
        successData = (CommodityVo) intent.getSerializableExtra("commodity");
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needSession();
        processIntent(getIntent());
        setTitle(R.string.order_confirm);
        setContentView(R.layout.activity_score_mall_success);
        initView();
        initData();
    }

    private void initView() {
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_be_careful = (TextView) findViewById(R.id.tv_be_careful);
        tv_score_balance = (TextView) findViewById(R.id.tv_score_balance);
        mResidueScore = (TextView) findViewById(R.id.tv_score);
        tv_check = (TextView) findViewById(R.id.tv_check);
        tv_continue_to_exchange = (TextView) findViewById(R.id.tv_continue_to_exchange);
        tv_check.setOnClickListener(this);
        tv_continue_to_exchange.setOnClickListener(this);
    }

    private void initData() {
        if (successData != null) {
            // goodsType 0: card, 1: physical goods
            if (successData.goodsType == 0) {
                tv_type.setText("成功提交");
                tv_be_careful.setText("具体充值规则，详见积分规则特别说明");
                tv_score_balance.setText(getString(R.string.score_remain_detail_card));
            } else if (successData.goodsType == 1) {
                tv_type.setText("取货验证码已经发送至您的手机");
                // exchangeOverDate is read as epoch milliseconds held in a string and shown as
                // yyyy-MM-dd in the device's time zone; a non-numeric value makes Long.parseLong
                // throw.
                tv_be_careful.setText("请于" + new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(successData.exchangeOverDate))) + "日前携带短信前往所在社区领取奖品");
                tv_score_balance.setText(getString(R.string.score_remain_detail_goods));
            }
            // Subtracts one unit's exchangePoints, e.g. a score of 500 and 120 points shows 380.
            mResidueScore.setText(String.valueOf(user.getScore() - successData.exchangePoints));
        }
    }

    /**
     * Both links start a new activity and keep this one on the back stack.
     */
    @Override public void onClick(View v) {
        if (v.getId() == R.id.tv_check) {
            Intent intent = new Intent(this, ScoreMallRecordListActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.tv_continue_to_exchange) {
            Intent intent = new Intent(this, ScoreMallListActivity.class);
            startActivity(intent);
        }
    }
}
