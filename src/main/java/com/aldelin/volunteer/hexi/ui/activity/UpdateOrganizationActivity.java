/*
 * Lets a signed-in user set the three-level region they belong to (city, area, street) and saves
 * the street's department number to the server. mDepartmentParams holds the current selection.
 * When the user already has a street it is seeded from the cached user; otherwise a Baidu location
 * fix is converted and sent to the server to look the region up. Tapping a level fetches that
 * level's list and opens ChooseOrganizationDialog, and each pick clears the levels below it and
 * opens the next level's list, so choices flow from city to area to street. save() sends only the
 * street department number and, on success, stores the whole selection in the cached user.
 */
package com.aldelin.volunteer.hexi.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.mobilelibrary.util.NetworkUtils;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.entity.AreaSpecialEntity;
import com.aldelin.volunteer.hexi.api.entity.Gps;
import com.aldelin.volunteer.hexi.api.entity.Organization;
import com.aldelin.volunteer.hexi.api.response.AreaSpecialResponse;
import com.aldelin.volunteer.hexi.api.response.BooleanResponse;
import com.aldelin.volunteer.hexi.api.response.OrganizationResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.util.CollectionUtils;
import com.aldelin.volunteer.hexi.util.PositionUtil;
import com.aldelin.volunteer.hexi.widget.ActionBarHost;
import com.aldelin.volunteer.hexi.widget.ChooseOrganizationDialog;

import java.util.ArrayList;

public class UpdateOrganizationActivity extends ActionBarActivity implements View.OnClickListener, ChooseOrganizationDialog.OnOrganizationSelected
{
    private boolean mSendingData;
    private TextView mTCity, mTArea, mTStreet;
    /**
     * The working selection for all three levels. The dialog methods treat an id of 0 or less as
     * an unchosen level, and updateLocationView treats an empty name or number as unknown.
     */
    private AreaSpecialEntity mDepartmentParams;
    /**
     * Created lazily for the first list and then reused for every level; the tag shown with each
     * list tells OnOrganizationSelect which level was picked.
     */
    private ChooseOrganizationDialog mChooseOrganizationDialog;
    /**
     * Assigned only by startLocation, so it stays null when the user already has a street, which
     * onDestroy checks.
     */
    private LocationClient mLocClient;
    private MyLocationListenner myListener = new MyLocationListenner();
    /**
     * mRStreet repeats the street name and is blanked when no street is chosen; mTLocation is
     * hidden once a saved region is loaded or a location fix arrives.
     */
    private TextView mTLocation, mRStreet;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_organization);
        needSession();
        setTitle(R.string.update_organization);
        initActionBar();
        initView();
        mDepartmentParams = new AreaSpecialEntity();
        // A user without a street department number gets a location lookup; a user who has one
        // starts from the saved region, and the location label is hidden.
        if (TextUtils.isEmpty(user.getStreetdepartmentNo()))
        {
            startLocation();
        }
        else
        {
            mTLocation.setVisibility(View.INVISIBLE);
            mDepartmentParams.cityOrgId = user.getCityOrgId();
            mDepartmentParams.cityOrgName = user.getCityOrgName();
            mDepartmentParams.cityDepartmentNo = user.getCityDepartmentNo();
            mDepartmentParams.orgId = user.getOrgId();
            mDepartmentParams.orgName = user.getOrgName();
            mDepartmentParams.departmentNo = user.getDepartmentNo();
            mDepartmentParams.streetOrgId = user.getStreetOrgId();
            mDepartmentParams.streetOrgName = user.getStreetOrgName();
            mDepartmentParams.streetdepartmentNo = user.getStreetdepartmentNo();
        }
        // This runs on both paths so that the labels match mDepartmentParams before any dialog or
        // location result changes it.
        updateLocationView();
    }

    private void initActionBar()
    {
        ActionBarHost.RightButton rightButton = new ActionBarHost.RightButton(getString(R.string.save), 0, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                save();
            }
        });
        mActionBarHost.addRightButton(rightButton);
    }

    private void initView()
    {
        mRStreet = (TextView) findViewById(R.id.registe_street);
        mTLocation = (TextView) findViewById(R.id.registe_location);
        mTCity = (TextView) findViewById(R.id.city);
        mTArea = (TextView) findViewById(R.id.area);
        mTStreet = (TextView) findViewById(R.id.street);
        mTLocation.setOnClickListener(this);
        findViewById(R.id.city_layout).setOnClickListener(this);
        findViewById(R.id.area_layout).setOnClickListener(this);
        findViewById(R.id.street_layout).setOnClickListener(this);
    }

    private void startLocation()
    {
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // The bd09ll coordinate type matches the bd09_To_Gps84 conversion done in the listener.
        option.setCoorType("bd09ll");
        // A scan span of 0 asks the Baidu client for a single fix rather than periodic updates;
        // the listener also stops the client once it accepts a fix.
        option.setScanSpan(0);
        option.setIsNeedAddress(true);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    /**
     * Each row shows its level's name, or the unknown text when it is unset. The area row is
     * chosen by whether departmentNo is present and then shows orgName.
     */
    private void updateLocationView()
    {
        if (TextUtils.isEmpty(mDepartmentParams.cityOrgName))
        {
            mTCity.setText(R.string.unknow);
        }
        else
        {
            mTCity.setText(mDepartmentParams.cityOrgName);
        }
        if (TextUtils.isEmpty(mDepartmentParams.departmentNo))
        {
            mTArea.setText(R.string.unknow);
        }
        else
        {
            mTArea.setText(mDepartmentParams.orgName);
        }
        if (TextUtils.isEmpty(mDepartmentParams.streetOrgName))
        {
            mTStreet.setText(R.string.unknow);
            mRStreet.setText("");
        }

        else
        {
            mTStreet.setText(mDepartmentParams.streetOrgName);
            mRStreet.setText(mDepartmentParams.streetOrgName);
        }
    }

    @Override
    public void onClick(View v)
    {
        // Only the three layout rows are handled here; clicks on any other view registered with
        // this listener do nothing.
        switch (v.getId())
        {
            case R.id.city_layout:
                showCityDialog();
                break;
            case R.id.area_layout:
                showAreaDialog();
                break;
            case R.id.street_layout:
                showStreetDialog();
                break;
        }
    }

    // tag: null for a city, the city name for an area, otherwise a street
    @Override
    public void OnOrganizationSelect(Organization org, Object tag)
    {
        // A city pick resets the area and street (ids to 0, names and numbers to null) and opens
        // the area list, so a lower level never stays attached to a different city.
        if (tag == null)
        {
            mDepartmentParams.cityOrgId = org.id;
            mDepartmentParams.cityOrgName = org.orgName;
            mDepartmentParams.cityDepartmentNo = org.departmentNo;
            mDepartmentParams.orgId = 0;
            mDepartmentParams.orgName = null;
            mDepartmentParams.departmentNo = null;
            mDepartmentParams.streetOrgId = 0;
            mDepartmentParams.streetOrgName = null;
            mDepartmentParams.streetdepartmentNo = null;
            showAreaDialog();
        }
        else if (tag.equals(mDepartmentParams.cityOrgName))
        {
            // An area pick keeps the city, clears the street and chains on to the street list.
            mDepartmentParams.orgId = org.id;
            mDepartmentParams.orgName = org.orgName;
            mDepartmentParams.departmentNo = org.departmentNo;
            mDepartmentParams.streetOrgId = 0;
            mDepartmentParams.streetOrgName = null;
            mDepartmentParams.streetdepartmentNo = null;
            showStreetDialog();
        }
        else
        {
            // The street is the last level, so no further dialog opens.
            mDepartmentParams.streetOrgId = org.id;
            mDepartmentParams.streetOrgName = org.orgName;
            mDepartmentParams.streetdepartmentNo = org.departmentNo;
        }
        // The labels are refreshed after every pick, and this also shows the lower levels that
        // were just cleared as unknown.
        updateLocationView();
    }

    @Override
    protected void onDestroy()
    {
        // The client exists only on the location path and may already have been stopped by the
        // listener, so both conditions are checked.
        if (mLocClient != null && mLocClient.isStarted())
        {
            mLocClient.stop();
        }
        super.onDestroy();
    }

    /**
     * Shows a list in the shared dialog. The tag identifies the level for OnOrganizationSelect,
     * and selectId is the id currently held for that level, which is 0 right after a higher level
     * changes.
     */
    private void showChooseDialog(ArrayList<Organization> list, Object tag, long selectId)
    {
        if (mChooseOrganizationDialog == null)
        {
            mChooseOrganizationDialog = new ChooseOrganizationDialog(this, this);
        }
        mChooseOrganizationDialog.showDialogWidthData(list, tag, selectId);
    }

    /**
     * The top of the chain. It requests the open city list; an empty list opens no dialog and
     * shows no message.
     */
    private void showCityDialog()
    {
        if (!NetworkUtils.isNetworkAvailable(this))
        {
            toastIfResumed(R.string.errcode_network_unavailable);
        }
        else
        {
            API.getOpenCityList(this, new SimpleResponseListener<OrganizationResponse>()
            {
                @Override
                public void onSuccess(OrganizationResponse response)
                {
                    if (response.isSuccess())
                    {
                        ArrayList<Organization> list = response.response.getModule();
                        if (!CollectionUtils.isEmpty(list))
                        {
                            // A null tag marks this as a city list for OnOrganizationSelect.
                            showChooseDialog(list, null, mDepartmentParams.cityOrgId);
                        }
                    }
                    else
                    {
                        toastIfResumed(response.getErrorMessage());
                    }
                }

                @Override
                public void onError(HError error)
                {
                    super.onError(error);
                    toastIfResumed(error.getErrorMsg());
                }
            });
        }
    }

    private void showAreaDialog()
    {
        // The area list needs a city id, so without one the city dialog opens instead; a city pick
        // then chains back here.
        if (mDepartmentParams.cityOrgId <= 0)
        {
            showCityDialog();
        }
        else if (!NetworkUtils.isNetworkAvailable(this))
        {
            toastIfResumed(R.string.errcode_network_unavailable);
        }
        else
        {
            API.getOpenCountyList(this, mDepartmentParams.cityOrgId, new SimpleResponseListener<OrganizationResponse>()
            {
                @Override
                public void onSuccess(OrganizationResponse response)
                {
                    if (response.isSuccess())
                    {
                        ArrayList<Organization> list = response.response.getModule();
                        if (!CollectionUtils.isEmpty(list))
                        {
                            // The city name is passed as the tag, which is how
                            // OnOrganizationSelect recognises an area pick.
                            showChooseDialog(list, mDepartmentParams.cityOrgName, mDepartmentParams.orgId);
                        }
                    }
                    else
                    {
                        toastIfResumed(response.getErrorMessage());
                    }
                }

                @Override
                public void onError(HError error)
                {
                    super.onError(error);
                    toastIfResumed(error.getErrorMsg());
                }
            });
        }
    }

    private void showStreetDialog()
    {
        // Without an area this falls back to the area dialog, and from there to the city dialog.
        // For example, with nothing chosen, tapping the street row runs showStreetDialog, then
        // showAreaDialog, then showCityDialog.
        if (mDepartmentParams.orgId <= 0)
        {
            showAreaDialog();
        }
        else if (!NetworkUtils.isNetworkAvailable(this))
        {
            toastIfResumed(R.string.errcode_network_unavailable);
        }
        else
        {
            API.getOpenStreetList(this, mDepartmentParams.orgId, new SimpleResponseListener<OrganizationResponse>()
            {
                @Override
                public void onSuccess(OrganizationResponse response)
                {
                    if (response.isSuccess())
                    {
                        ArrayList<Organization> list = response.response.getModule();
                        if (!CollectionUtils.isEmpty(list))
                        {
                            // Any tag other than null or the current city name is handled as a
                            // street pick.
                            showChooseDialog(list, mDepartmentParams.orgName, mDepartmentParams.streetOrgId);
                        }
                    }
                    else
                    {
                        toastIfResumed(response.getErrorMessage());
                    }
                }

                @Override
                public void onError(HError error)
                {
                    super.onError(error);
                    toastIfResumed(error.getErrorMsg());
                }
            });
        }
    }

    private void save()
    {
        // A street department number is required, because it is the value that gets sent.
        if (TextUtils.isEmpty(mDepartmentParams.streetdepartmentNo))
        {
            toastIfResumed("请选择所属区域");
        }
        else if (mDepartmentParams.streetdepartmentNo.equals(user.getStreetdepartmentNo()))
        {
            // Choosing the same street the user already has needs no request, so the screen
            // closes.
            finish();
        }
        else if (!NetworkUtils.isNetworkAvailable(this))
        {
            toastIfResumed(R.string.errcode_network_unavailable);
        }
        else if (mSendingData)
        {
            toastIfResumed(R.string.errcode_have_accessing);
        }
        else
        {
            mSendingData = true;
            // A separate entity is filled from the selection before the request. The success
            // handler stores this entity, not mDepartmentParams, which the user can still change
            // through the dialogs while the request is pending.
            final AreaSpecialEntity entity = new AreaSpecialEntity();
            entity.copyEntity(mDepartmentParams);
            // The street department number is the only value sent, as the seventh argument after
            // the user id.
            API.updateUser(
                    this,
                    user.getId(),
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    entity.streetdepartmentNo,
                    null,
                    null,
                    null,
                    null,
                    new SimpleResponseListener<BooleanResponse>()
                    {
                        @Override
                        public void onSuccess(BooleanResponse response)
                        {
                            if (response.isSuccess() && response.response.getModule().booleanValue())
                            {
                                // The cached user is updated with all levels of the saved
                                // selection, not just the street number that was sent.
                                user.updateOrganization(entity);
                                toastIfResumed(R.string.update_data_success);
                                finish();
                            }
                            else
                            {
                                toastIfResumed(response.getErrorMessage());
                            }
                            mSendingData = false;
                        }

                        @Override
                        public void onError(HError error)
                        {
                            super.onError(error);
                            toastIfResumed(error.getErrorMsg());
                            mSendingData = false;
                        }
                    });
        }
    }

    /**
     * Receives Baidu location results and turns the first usable one into a region lookup on the
     * server.
     */
    public class MyLocationListenner implements BDLocationListener
    {
        @Override
        public void onReceiveLocation(BDLocation location)
        {
            // A result is ignored while the screen is finishing, when it is null, or when an area
            // is already set, for example because the user picked one by hand before the fix
            // arrived.
            if (isFinishing() || location == null || !TextUtils.isEmpty(mDepartmentParams.departmentNo)) { return; }
            // The client is stopped on the first accepted fix, so later fixes do not start another
            // lookup.
            mLocClient.stop();
            mTLocation.setVisibility(View.INVISIBLE);
            // The fix, in the bd09ll type requested in startLocation, is converted by
            // PositionUtil.bd09_To_Gps84, and the lookup receives its longitude before its
            // latitude.
            final Gps gps = PositionUtil.bd09_To_Gps84(location.getLatitude(), location.getLongitude());
            API.getRegisterAreaCapture(UpdateOrganizationActivity.this, gps.getWgLon(), gps.getWgLat(), new SimpleResponseListener<AreaSpecialResponse>()
            {
                @Override
                public void onSuccess(AreaSpecialResponse response)
                {
                    if (response.isSuccess())
                    {
                        AreaSpecialEntity departmentParams = response.response.getModule();
                        // A successful response with no region asks the user to pick one by hand.
                        if (departmentParams == null)
                        {
                            toastIfResumed("区域定位失败，请手工选择区域");
                        }
                        else
                        {
                            // The server's region replaces the whole working selection, and the
                            // labels are then redrawn.
                            mDepartmentParams.copyEntity(departmentParams);
                            updateLocationView();
                        }
                    }
                    else
                    {
                        toastIfResumed(response.getErrorMessage());
                    }
                }

                @Override
                public void onError(HError error)
                {
                    super.onError(error);
                    toastIfResumed(error.getErrorMsg());
                }
            });
        }

        /**
         * Left empty; this activity only acts on onReceiveLocation.
         */
        public void onReceivePoi(BDLocation poiLocation)
        {
        }
    }
}
