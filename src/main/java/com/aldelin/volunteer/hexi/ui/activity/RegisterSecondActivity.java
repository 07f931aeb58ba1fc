/*
 * Completes a registration started in RegisterFirstActivity: it takes that screen's field map from
 * the "map" extra, gathers work details and a region, and sends everything in one API.register
 * call. Region choice has two levels: showAreaDialog loads the list from API.getStreetList into
 * currentStreet, and showStreetDialog loads the communities under that entry's id into
 * currentCommunity. Work industry and industry organization come from server lists through
 * showChooseDomainDialog; the organization entity is kept so its id can be sent. The two type rows
 * set workType to 0 or 1. register() checks every required choice in order before it builds the
 * request, and on success the screen closes.
 */
package com.aldelin.volunteer.hexi.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.mobilelibrary.util.NetworkUtils;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.entity.DomainEntity;
import com.aldelin.volunteer.hexi.api.entity.Organization;
import com.aldelin.volunteer.hexi.api.entity.UserBasicInfo;
import com.aldelin.volunteer.hexi.api.response.DomainEntityResponse;
import com.aldelin.volunteer.hexi.api.response.OrganizationResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.api.response.UserResponse;
import com.aldelin.volunteer.hexi.util.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RegisterSecondActivity extends ActionBarActivity implements View.OnClickListener {
    private EditText mSpecialty;
    private TextView mWorkIndustry;
    private Button mRegiste;

    private TextView mIndustryOrganization;

    private TextView mTCity;
    private TextView mTArea;
    private TextView mTStreet;

    private TextView party1;
    private TextView party2;
    private TextView full1;
    private TextView full2;

    /**
     * -1 means no type has been chosen yet. The two type rows set 0 or 1, and register() refuses
     * to submit while the value is -1.
     */
    private int workType = -1;
    /**
     * Replaced in onCreate by the map from the first screen. register() copies it instead of
     * changing it.
     */
    HashMap<String, String> mParams = new HashMap<>();

    /**
     * currentCommunity is the value sent as registryOrgId. It is cleared whenever a new
     * currentStreet is picked, so the community must be chosen again after each area change.
     */
    private Organization currentCommunity;
    private Organization currentStreet;
    /**
     * Set together with the industry organization text, so non-empty text means this is non-null
     * when register() reads its id.
     */
    DomainEntity.ProperdityDict currentIndustryOrganization;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_second);
        Bundle extras = getIntent().getExtras();
        // The key must match the one RegisterFirstActivity uses when it puts the map in the
        // bundle.
        mParams = (HashMap<String, String>) extras.get("map");
        initView();
    }

    private void initView() {
        setTitle(R.string.register);
        mSpecialty = (EditText) findViewById(R.id.user_specialty);

        mWorkIndustry = (TextView) findViewById(R.id.user_work_industry);
        mWorkIndustry.setOnClickListener(this);

        mRegiste = (Button) findViewById(R.id.registe);

        mIndustryOrganization = (TextView) findViewById(R.id.user_industry_organization);
        mIndustryOrganization.setOnClickListener(this);

        mTCity = (TextView) findViewById(R.id.city);
        mTArea = (TextView) findViewById(R.id.area);
        mTStreet = (TextView) findViewById(R.id.street);

        mTCity.setText("河西区");

        findViewById(R.id.city_layout).setOnClickListener(this);
        findViewById(R.id.area_layout).setOnClickListener(this);
        findViewById(R.id.street_layout).setOnClickListener(this);

        mRegiste.setOnClickListener(this);
        findViewById(R.id.party).setOnClickListener(this);
        findViewById(R.id.full).setOnClickListener(this);
        party1 = (TextView) findViewById(R.id.party1);
        party2 = (TextView) findViewById(R.id.party2);
        full1 = (TextView) findViewById(R.id.full1);
        full2 = (TextView) findViewById(R.id.full2);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_work_industry:
                showDomainDialog(mWorkIndustry, "gongzuohangye");
                break;
            case R.id.user_industry_organization:
                // The label passed here is not sent to the server. It is only the value
                // showChooseDomainDialog matches to route the selection and save the entity.
                showIndustryOrganization(mIndustryOrganization, "行业组织");
                break;
            case R.id.area_layout:
                showAreaDialog();
                break;
            case R.id.street_layout:
                showStreetDialog();
                break;
            case R.id.party:
                // The selected row is shown in one color and the other row in another, and
                // workType records which was tapped last.
                party1.setTextColor(getResources().getColor(R.color.text_color_blue));
                party2.setTextColor(getResources().getColor(R.color.text_color_blue));
                full1.setTextColor(getResources().getColor(R.color.text_color_third));
                full2.setTextColor(getResources().getColor(R.color.text_color_third));
                workType = 0;
                break;
            case R.id.full:
                party1.setTextColor(getResources().getColor(R.color.text_color_third));
                party2.setTextColor(getResources().getColor(R.color.text_color_third));
                full1.setTextColor(getResources().getColor(R.color.text_color_blue));
                full2.setTextColor(getResources().getColor(R.color.text_color_blue));
                workType = 1;
                break;
            case R.id.registe:
                register();
                break;
        }
    }

    private void showDomainDialog(final TextView view, final String domainName) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            toastIfResumed(R.string.errcode_network_unavailable);
            return;
        }
        API.getDomain(this, domainName, new SimpleResponseListener<DomainEntityResponse>() {
            @Override
            public void onSuccess(DomainEntityResponse domainEntityResponse) {
                if (domainEntityResponse.isSuccess()) {
                    DomainEntity entity = domainEntityResponse.response.getModule();
                    if (entity != null) {
                        List<DomainEntity.ProperdityDict> properdityDicts = entity.properdityDicts;
                        showChooseDomainDialog(properdityDicts, domainName);
                    }
                } else {
                    toastIfResumed(domainEntityResponse.getErrorMessage());
                }
            }

            @Override
            public void onError(HError error) {
                super.onError(error);
                toastIfResumed(error.getErrorMsg());
            }
        });
    }

    /**
     * Unlike showDomainDialog, this request takes no domain name, so domainName serves only to
     * route the picker result.
     */
    private void showIndustryOrganization(final TextView view, final String domainName) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            toastIfResumed(R.string.errcode_network_unavailable);
            return;
        }
        API.getIndustryOrganization(this, new SimpleResponseListener<DomainEntityResponse>() {
            @Override
            public void onSuccess(DomainEntityResponse domainEntityResponse) {
                if (domainEntityResponse.isSuccess()) {
                    DomainEntity entity = domainEntityResponse.response.getModule();
                    if (entity != null) {
                        List<DomainEntity.ProperdityDict> properdityDicts = entity.properdityDicts;
                        showChooseDomainDialog(properdityDicts, domainName);
                    }
                } else {
                    toastIfResumed(domainEntityResponse.getErrorMessage());
                }
            }

            @Override
            public void onError(HError error) {
                super.onError(error);
                toastIfResumed(error.getErrorMsg());
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * data lists display names in the same order as list, so options1 is a valid index into both;
     * choosing row 0 stores data.get(0) as text and list.get(0) as the entity.
     */
    private void showChooseDomainDialog(final List<DomainEntity.ProperdityDict> list, final String domain) {
        final List<String> data = new ArrayList<>();
        for (DomainEntity.ProperdityDict p : list) {
            data.add(p.displayName);
        }
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // Work industry keeps only its display text, while the organization also saves its
                // entity, because register() sends the organization's id.
                if ("gongzuohangye".equals(domain)) {
                    mWorkIndustry.setText(data.get(options1));
                } else if ("行业组织".equals(domain)) {
                    mIndustryOrganization.setText(data.get(options1));
                    currentIndustryOrganization = list.get(options1);
                }

            }
        }).build();
        pvOptions.setPicker(data);
        pvOptions.show();
    }

    /**
     * Works without any earlier choice, and showStreetDialog also calls it when no currentStreet
     * is set yet.
     */
    private void showAreaDialog() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            toastIfResumed(R.string.errcode_network_unavailable);
            return;
        }
        API.getStreetList(this, new SimpleResponseListener<OrganizationResponse>() {
            @Override
            public void onSuccess(OrganizationResponse organizationResponse) {
                if (organizationResponse.isSuccess()) {
                    final ArrayList<Organization> list = organizationResponse.response.getModule();
                    // A null or empty list opens no picker and shows no message.
                    if (!CollectionUtils.isEmpty(list)) {
                        OptionsPickerView pvOptions = new OptionsPickerView.Builder(RegisterSecondActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
                            @Override
                            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                                // Picking a new entry clears currentCommunity and resets the
                                // community label, because the old community may not belong to the
                                // new parent.
                                currentStreet = list.get(options1);
                                mTArea.setText(currentStreet.orgName);
                                currentCommunity = null;
                                mTStreet.setText("未知");
                            }
                        }).build();
                        pvOptions.setPicker(list);
                        pvOptions.show();
                    }
                } else {
                    toastIfResumed(organizationResponse.getErrorMessage());
                }
            }

            @Override
            public void onError(HError error) {
                super.onError(error);
                toastIfResumed(error.getErrorMsg());
            }
        });
    }

    /**
     * The community list depends on the chosen parent's id, so with none chosen this opens the
     * parent picker instead.
     */
    private void showStreetDialog() {
        if (currentStreet == null) {
            showAreaDialog();
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            toastIfResumed(R.string.errcode_network_unavailable);
            return;
        }
        // The id of currentStreet at the time of the request is captured here, so a later area
        // change does not affect this response.
        API.getCommunityList(this, currentStreet.id, new SimpleResponseListener<OrganizationResponse>() {
            @Override
            public void onSuccess(OrganizationResponse organizationResponse) {
                if (organizationResponse.isSuccess()) {
                    final ArrayList<Organization> list = organizationResponse.response.getModule();
                    if (!CollectionUtils.isEmpty(list)) {
                        OptionsPickerView pvOptions = new OptionsPickerView.Builder(RegisterSecondActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
                            @Override
                            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                                currentCommunity = list.get(options1);
                                mTStreet.setText(currentCommunity.orgName);
                            }
                        }).build();
                        pvOptions.setPicker(list);
                        pvOptions.show();
                    }
                } else {
                    toastIfResumed(organizationResponse.getErrorMessage());
                }
            }

            @Override
            public void onError(HError error) {
                super.onError(error);
                toastIfResumed(error.getErrorMsg());
            }
        });
    }

    /**
     * Checks run in a fixed order (industry, community, type, organization, network), and only the
     * first failure is shown.
     */
    private void register() {
        String workIndustry = mWorkIndustry.getText().toString().trim();
        if (TextUtils.isEmpty(workIndustry)) {
            toastIfResumed("请选择工作行业");
        } else if (currentCommunity == null) {
            toastIfResumed("请选择所属区域");
        } else if (-1 == workType) {
            toastIfResumed("请选择志愿者类型");
        } else if (TextUtils.isEmpty(mIndustryOrganization.getText().toString().trim())) {
            toastIfResumed("请选择行业组织类型");
        } else if (!NetworkUtils.isNetworkAvailable(this)) {
            toastIfResumed(R.string.errcode_network_unavailable);
        } else {
            // The copy leaves mParams unchanged, so a failed request can be resent with the same
            // first-screen data.
            HashMap<String, String> params = new HashMap<>();
            params.putAll(mParams);
            // Adding to an empty string turns the int values into strings for the map; workType
            // becomes "0" or "1".
            params.put("workType", "" + workType);
            params.put("registryOrgId", "" + currentCommunity.id);
            params.put("professionType", workIndustry);
            String specialty = mSpecialty.getText().toString().trim();
            // Specialty is optional and is left out of the request when blank.
            if (!TextUtils.isEmpty(specialty)) {
                params.put("specialty", specialty);
            }
            params.put("itemName", mIndustryOrganization.getText().toString().trim());
            params.put("itemId", "" + currentIndustryOrganization.id);
            API.register(this, params, new SimpleResponseListener<UserResponse>() {
                @Override
                public void onSuccess(UserResponse userResponse) {
                    if (userResponse.isSuccess()) {
                        UserBasicInfo info = userResponse.response.getModule();
                        toastIfResumed(R.string.registe_success);
                        // The screen closes only on a successful response. A server error or
                        // network error leaves it open with the entered data so the user can
                        // retry.
                        finish();
                    } else {
                        toastIfResumed(userResponse.getErrorMessage());
                    }
                }

                @Override
                public void onError(HError error) {
                    super.onError(error);
                    toastIfResumed(error.getErrorMsg());
                }
            });
        }
    }
}
