package com.aldelin.volunteer.hexi.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.mobilelibrary.util.NetworkUtils;
import com.aldelin.volunteer.hexi.App;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.entity.AreaSpecialEntity;
import com.aldelin.volunteer.hexi.api.entity.Organization;
import com.aldelin.volunteer.hexi.api.response.OrganizationResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.eventbus.EventAreaChange;
import com.aldelin.volunteer.hexi.sp.AppSp;
import com.aldelin.volunteer.hexi.util.CollectionUtils;
import com.aldelin.volunteer.hexi.widget.ChooseOrganizationDialog;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * 选择区域: a city and then its county become the app's current area, or one of the recently
 * chosen areas does; the screen then closes.
 */
public class SelectAreaActivity extends ActionBarActivity implements View.OnClickListener,
        ChooseOrganizationDialog.OnOrganizationSelected {
    private TextView mTCity;
    private ChooseOrganizationDialog mChooseOrganizationDialog;
    private Organization mCity;
    private ArrayList<AreaSpecialEntity> mHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_area);
        setTitle(R.string.select_area_title);
        mTCity = (TextView) findViewById(R.id.city);
        findViewById(R.id.city_layout).setOnClickListener(this);
        findViewById(R.id.area_layout).setOnClickListener(this);
        initHistory();
    }

    private void initHistory() {
        mHistory = AppSp.getAreaHistory();
        if (mHistory == null) {
            mHistory = new ArrayList<>();
        }
        ArrayList<String> names = new ArrayList<>();
        for (AreaSpecialEntity area : mHistory) {
            names.add(area.cityOrgName + " " + area.orgName);
        }
        ListView listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // false: the home image and QR code of that area are fetched again.
                App.getApplication().changeDepartment(mHistory.get(position), false);
                onAreaChanged();
            }
        });
        findViewById(R.id.title).setVisibility(mHistory.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.city_layout:
                showCityDialog();
                break;
            case R.id.area_layout:
                showAreaDialog();
                break;
        }
    }

    // tag: null for a city, the city for a county
    @Override
    public void OnOrganizationSelect(Organization org, Object tag) {
        if (tag == null) {
            mCity = org;
            mTCity.setText(org.orgName);
            showAreaDialog();
        } else {
            App.getApplication().changeDepartment(mCity, org);
            onAreaChanged();
        }
    }

    private void onAreaChanged() {
        EventBus.getDefault().post(new EventAreaChange());
        finish();
    }

    private void showChooseDialog(ArrayList<Organization> list, Object tag) {
        if (mChooseOrganizationDialog == null) {
            mChooseOrganizationDialog = new ChooseOrganizationDialog(this, this);
        }
        mChooseOrganizationDialog.showDialogWidthData(list, tag, 0);
    }

    private void showCityDialog() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            toastIfResumed(R.string.errcode_network_unavailable);
            return;
        }
        API.getOpenCityList(this, chooseFrom(null));
    }

    private void showAreaDialog() {
        if (mCity == null) {
            showCityDialog();
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            toastIfResumed(R.string.errcode_network_unavailable);
            return;
        }
        API.getOpenCountyList(this, mCity.id, chooseFrom(mCity));
    }

    /** Shows the organisations of the answer in the choose dialog, which hands the tag back. */
    private SimpleResponseListener<OrganizationResponse> chooseFrom(final Object tag) {
        return new SimpleResponseListener<OrganizationResponse>() {
            @Override
            public void onSuccess(OrganizationResponse response) {
                if (response.isSuccess()) {
                    ArrayList<Organization> list = response.response.getModule();
                    if (!CollectionUtils.isEmpty(list)) {
                        showChooseDialog(list, tag);
                    }
                } else {
                    toastIfResumed(response.getErrorMessage());
                }
            }

            @Override
            public void onError(HError error) {
                super.onError(error);
                toastIfResumed(error.getErrorMsg());
            }
        };
    }
}
