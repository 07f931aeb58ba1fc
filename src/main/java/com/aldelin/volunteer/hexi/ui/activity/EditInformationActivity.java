/*
 * Lets a signed-in user review and edit their profile and send the changes to the server. The
 * screen is filled from the cached user object on the first resume. Taps on the choice rows fetch
 * option lists through API calls and show them in an OptionsPickerView. The selection writes back
 * into the row's text and, for area, community and industry organization, into fields that hold
 * the chosen entity. Area and community are chained: picking an area clears any chosen community,
 * and the community list is requested with the chosen area's id. Saving reads the texts, validates
 * them in a fixed order, posts a parameter map and, on a true result, updates the cached user.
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
import com.aldelin.volunteer.hexi.api.response.BooleanResponse;
import com.aldelin.volunteer.hexi.api.response.DomainEntityResponse;
import com.aldelin.volunteer.hexi.api.response.OrganizationResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.util.CollectionUtils;
import com.aldelin.volunteer.hexi.util.IDCardUtil;
import com.aldelin.volunteer.hexi.util.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EditInformationActivity extends ActionBarActivity implements View.OnClickListener {

    private TextView mName;
    private TextView mEdu;
    private TextView mIdNum;
    private TextView mNumber;
    private TextView mWorkIndustry;
    private TextView mPoliticalStatus;
    private TextView mIndustryOrganization;
    private EditText mSpecialty;

    private TextView mTCity;
    private TextView mTArea;
    private TextView mTStreet;

    /**
     * Area picked in this session. It stays null until the area picker fires, so until then the
     * community row opens the area picker instead.
     */
    private Organization currentStreet;
    /**
     * Community picked in this session. While null, saving sends no registryOrgId and keeps the
     * user's stored street and community names.
     */
    private Organization currentCommunity;
    /**
     * Industry organization picked in this session; its id is sent as itemId only when this is
     * non-null.
     */
    DomainEntity.ProperdityDict currentIndustryOrganization;
    private TextView party1, full1, party2, full2;
    /**
     * Set to 0 by the party row and 1 by the full row, and sent as the workType parameter.
     * updateView sets it from the cached user, so after the first resume it holds 0 or 1.
     */
    private int workType = -1;//-1未选中
    private Button save;
    /**
     * Makes updateView run only on the first onResume, so later resumes keep the user's unsaved
     * edits instead of reloading the cached values.
     */
    private boolean viewLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_information);
        needSession();
        // initView must come after setContentView, because it looks up every view in that layout.
        initView();
    }

    private void initView() {
        setTitle(R.string.edit_information);

        mName = (TextView) findViewById(R.id.name);
        mIdNum = (TextView) findViewById(R.id.idNum);
        mNumber = (TextView) findViewById(R.id.phone);

        mEdu = (TextView) findViewById(R.id.edu);
        mEdu.setOnClickListener(this);

        mWorkIndustry = (TextView) findViewById(R.id.user_work_industry);
        mWorkIndustry.setOnClickListener(this);

        mPoliticalStatus = (TextView) findViewById(R.id.political);
        mPoliticalStatus.setOnClickListener(this);
        mSpecialty = (EditText) findViewById(R.id.user_specialty);

        mIndustryOrganization = (TextView) findViewById(R.id.user_industry_organization);
        mIndustryOrganization.setOnClickListener(this);

        mTCity = (TextView) findViewById(R.id.city);
        mTArea = (TextView)findViewById(R.id.area);
        mTStreet = (TextView) findViewById(R.id.street);
        // The city row shows a fixed literal; no picker changes it, and it is not sent when
        // saving.
        mTCity.setText("河西区");

        findViewById(R.id.city_layout).setOnClickListener(this);
        findViewById(R.id.area_layout).setOnClickListener(this);
        findViewById(R.id.street_layout).setOnClickListener(this);

        save = (Button) findViewById(R.id.save);
        save.setOnClickListener(this);

        findViewById(R.id.party).setOnClickListener(this);
        findViewById(R.id.full).setOnClickListener(this);
        party1 = (TextView) findViewById(R.id.party1);
        party2 = (TextView) findViewById(R.id.party2);
        full1 = (TextView) findViewById(R.id.full1);
        full2 = (TextView) findViewById(R.id.full2);
    }


    @Override
    public void onResume() {
        super.onResume();
        if (!viewLoaded) {
            updateView();
            viewLoaded = true;
        }
    }

    private void updateView() {
        mName.setText(user.getName());
        mIdNum.setText(user.getIdentityCard());
        mNumber.setText(user.getMobile());
        mEdu.setText(user.getEduBackground());
        mWorkIndustry.setText(user.getProfessionType());
        mPoliticalStatus.setText(user.getPoliticalStatus());
        mSpecialty.setText(user.getSpecialty());
        // The area row shows the stored street org name and the street row the community org name,
        // matching what the area and community pickers write into them.
        mTArea.setText(user.getStreetOrgName());
        mTStreet.setText(user.getCommunityOrgName());
        mIndustryOrganization.setText(user.getItemName());

        // Any stored work type other than 0 is shown as the full option and becomes 1.
        if (user.getWorkType() == 0) {
            party1.setTextColor(getResources().getColor(R.color.text_color_blue));
            party2.setTextColor(getResources().getColor(R.color.text_color_blue));
            full1.setTextColor(getResources().getColor(R.color.text_color_third));
            full2.setTextColor(getResources().getColor(R.color.text_color_third));
            workType = 0;
        } else {
            party1.setTextColor(getResources().getColor(R.color.text_color_third));
            party2.setTextColor(getResources().getColor(R.color.text_color_third));
            full1.setTextColor(getResources().getColor(R.color.text_color_blue));
            full2.setTextColor(getResources().getColor(R.color.text_color_blue));
            workType = 1;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edu:
                // Each domain key passed here must equal one of the strings tested in
                // showChooseDomainDialog, because that test decides which row receives the choice.
                showDomainDialog(mEdu, "xueli");
                break;
            case R.id.political:
                showDomainDialog(mPoliticalStatus, "zhengzhimianmao");
                break;
            case R.id.user_work_industry:
                showDomainDialog(mWorkIndustry, "gongzuohangye");
                break;
            case R.id.user_industry_organization:
                // The literal only routes the choice in showChooseDomainDialog; the list itself
                // comes from getIndustryOrganization.
                showIndustryOrganization(mIndustryOrganization, "行业组织");
                break;
            case R.id.area_layout:
                showAreaDialog();
                break;
            case R.id.street_layout:
                showStreetDialog();
                break;
            case R.id.party:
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
            case R.id.save:
                updateMessage();
                break;
            default:
                break;
        }
    }

    /**
     * Checks connectivity, fetches the named domain's entries and hands them to the picker. The
     * view argument is not read, because routing is by domainName. A null module shows nothing,
     * and a failed response or an error shows a toast.
     */
    private void showDomainDialog(final TextView view, final String domainName) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            toastIfResumed(R.string.errcode_network_unavailable);
            return;
        }
        API.getDomain(this,domainName, new SimpleResponseListener<DomainEntityResponse>() {
            @Override
            public void onSuccess(DomainEntityResponse response) {
                if (response.isSuccess()) {
                    DomainEntity module = response.response.getModule();
                    if (module != null) {
                        showChooseDomainDialog(module.properdityDicts, domainName);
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

        });

    }

    /**
     * Same flow as showDomainDialog, but the list comes from the industry organization endpoint
     * and the key is only used for routing.
     */
    private void showIndustryOrganization(final TextView view, final String domainName) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            toastIfResumed(R.string.errcode_network_unavailable);
            return;
        }
        API.getIndustryOrganization(this, new SimpleResponseListener<DomainEntityResponse>() {
            @Override
            public void onSuccess(DomainEntityResponse response) {
                if (response.isSuccess()) {
                    DomainEntity module = response.response.getModule();
                    if (module != null) {
                        showChooseDomainDialog(module.properdityDicts, domainName);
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

        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds data with display names in the same order as list, so the picker's options1 index
     * picks both the text and the entity. A domain key matching no branch still shows the picker,
     * but a selection changes nothing.
     */
    private void showChooseDomainDialog(final List<DomainEntity.ProperdityDict> list, final String domain) {
        final List<String> data = new ArrayList<String>();
        for (DomainEntity.ProperdityDict dict:list) {
            data.add(dict.displayName);
        }
        OptionsPickerView pickerView = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int options2, int options3,View v) {
                if ("xueli".equals(domain)) {
                    mEdu.setText(data.get(options1));
                } else if ("gongzuohangye".equals(domain)) {
                    mWorkIndustry.setText(data.get(options1));
                } else if ("zhengzhimianmao".equals(domain)) {
                    mPoliticalStatus.setText(data.get(options1));
                } else if ("行业组织".equals(domain)) {
                    mIndustryOrganization.setText(data.get(options1));
                    // Only this branch keeps the entity, since its id is needed for itemId when
                    // saving.
                    currentIndustryOrganization  = list.get(options1);
                }

            }
        }).build();
        pickerView.setPicker(data);
        pickerView.show();

    }

    /**
     * Loads the street-level organizations. An empty or null list shows no picker and no message,
     * and a failed response shows the server's message.
     */
    private void showAreaDialog() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            toastIfResumed(R.string.errcode_network_unavailable);
            return;
        }
        API.getStreetList(this, new SimpleResponseListener<OrganizationResponse>() {
            @Override
            public void onSuccess(OrganizationResponse response) {
                if (response.isSuccess()) {
                    final ArrayList<Organization> list = response.response.getModule();
                    if (!CollectionUtils.isEmpty(list)) {
                        OptionsPickerView pickerView = new OptionsPickerView.Builder(EditInformationActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
                            @Override
                            public void onOptionsSelect(int options1, int options2, int options3,View v) {
                                currentStreet = list.get(options1);
                                mTArea.setText(currentStreet.orgName);
                                // Clearing the community means a new community must be picked for
                                // the new area. Until then, saving keeps the stored names and
                                // sends no registryOrgId.
                                currentCommunity = null;
                                mTStreet.setText("未知");
                            }
                        }).build();
                        pickerView.setPicker(list);
                        pickerView.show();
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

        });
    }

    /**
     * Requires an area chosen in this session; without one it opens the area picker, even when the
     * user already has a stored street.
     */
    private void showStreetDialog() {
        if (currentStreet == null) {
            showAreaDialog();
        } else if (!NetworkUtils.isNetworkAvailable(this)) {
            toastIfResumed(R.string.errcode_network_unavailable);
        } else {
            // The community list is scoped to the chosen area's id, so it always matches the area
            // shown.
            API.getCommunityList(this, currentStreet.id,new SimpleResponseListener<OrganizationResponse>() {
                @Override
                public void onSuccess(OrganizationResponse response) {
                    if (response.isSuccess()) {
                        final ArrayList<Organization> list = response.response.getModule();
                        if (!CollectionUtils.isEmpty(list)) {
                            OptionsPickerView pickerView = new OptionsPickerView.Builder(EditInformationActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
                                @Override
                                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                                    currentCommunity = list.get(options1);
                                    mTStreet.setText(currentCommunity.orgName);
                                }
                            }).build();
                            pickerView.setPicker(list);
                            pickerView.show();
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

            });
        }
    }

    private void updateMessage() {
        String name = mName.getText().toString().trim();
        String idNum = mIdNum.getText().toString().trim();
        String phoneNum = mNumber.getText().toString().trim();
        String edu = mEdu.getText().toString().trim();
        String workIndustry = mWorkIndustry.getText().toString().trim();
        String politicalStatus = mPoliticalStatus.getText().toString().trim();
        String industryOrg = mIndustryOrganization.getText().toString().trim();
        // The on-screen area and community texts are used only when a community was picked this
        // session. Otherwise the cached names are kept, so an area chosen without a community
        // never reaches the cached user.
        String street = currentCommunity != null ? mTArea.getText().toString().trim() : user.getStreetOrgName();
        String community = currentCommunity != null ? mTStreet.getText().toString().trim() : user.getCommunityOrgName();
        String specialty = mSpecialty.getText().toString().trim();

        // The ID is validated up front, but its error is shown only if phone and name pass. The
        // first failing check shows one toast and stops. Example: phone 1380000 has 7 characters,
        // fewer than 11, so only the account error shows, whatever else is wrong.
        Result mResult = IDCardUtil.validateIDNum(idNum);
        if (TextUtils.isEmpty(phoneNum) || phoneNum.length() < 11) {
            toastIfResumed(R.string.login_error_account);
        } else if (TextUtils.isEmpty(name)) {
            toastIfResumed(R.string.login_error_name);
        } else if (!TextUtils.isEmpty(mResult.getError())) {
            toastIfResumed(mResult.getError());
        } else if (TextUtils.isEmpty(edu)) {
            toastIfResumed("请选择学历");
        } else if (TextUtils.isEmpty(workIndustry)) {
            toastIfResumed("请选择工作行业");
        } else if (TextUtils.isEmpty(politicalStatus)) {
            toastIfResumed("请选择政治面貌");
        } else if (-1 == workType) {
            toastIfResumed("请选择志愿者类型");
        } else if (!NetworkUtils.isNetworkAvailable(this)) {
            toastIfResumed(R.string.errcode_network_unavailable);
        } else {
            // The required fields are always put. registryOrgId, specialty and the item pair are
            // put only when set, so otherwise those keys are absent from the request.
            HashMap<String, String> params = new HashMap<>();
            params.put("id", user.getId());
            params.put("name", name);
            params.put("identityCard", idNum);
            params.put("mobile", phoneNum);
            params.put("eduBackground", edu);
            params.put("politicalStatus", politicalStatus);
            params.put("professionType", workIndustry);
            if (currentCommunity != null) {
                params.put("registryOrgId", "" + currentCommunity.id);
            }
            params.put("workType", "" + workType);
            if (!TextUtils.isEmpty(specialty)) {
                params.put("specialty", specialty);
            }
            if (currentIndustryOrganization != null) {
                // itemName is read from the row text, which the picker set together with
                // currentIndustryOrganization.
                params.put("itemName", mIndustryOrganization.getText().toString().trim());
                params.put("itemId", "" + currentIndustryOrganization.id);
            }
            API.updateUserNew(this, params, new SimpleResponseListener<BooleanResponse>() {
                @Override
                public void onSuccess(BooleanResponse response) {
                    // The cached user changes only when the call succeeds and the module is true.
                    // It uses the strings captured before the request, not the views' current
                    // text.
                    if (response.isSuccess() && response.response.getModule()) {
                        user.updateUserInfo(edu, politicalStatus, workIndustry,
                                industryOrg, specialty, street, community, workType);
                        toastIfResumed(R.string.update_data_success);
                    } else {
                        toastIfResumed(response.getErrorMessage());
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
