/*
 * Holds the current user's profile as one UserBasicInfo, keeps it in step with the UserSP store,
 * and ties push alias registration to login state. Construction loads stored data and, if that
 * yields no session id, migrates data from OldCacheUtils through saveUser. A user counts as logged
 * in when sid and id are both non-null; logout clears sid and the store and turns push off. Plain
 * setters change memory only, while each update method also writes its field under one or more
 * UserSP keys. The static realName is shared by every instance.
 */
package com.aldelin.volunteer.hexi.api.entity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.aldelin.volunteer.hexi.App;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.sp.UserSP;
import com.aldelin.volunteer.hexi.ui.activity.LoginActivity;
import com.aldelin.volunteer.hexi.util.OldCacheUtils;
import com.aldelin.volunteer.hexi.util.ToastUtil;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import java.io.Serializable;

public class User implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Shared by all User instances and 0 until saveUser copies realNameState or updateRealName
     * raises it to 1.
     */
    public static int realName = 0;

    /**
     * Each User builds its own UserSP; init hands it this object, and every update method writes
     * through it.
     */
    UserSP userSP = new UserSP();

    /**
     * Assigned first thing in init, so it is not null after construction; saveUser with a null
     * argument keeps the current one.
     */
    UserBasicInfo basicInfo;

    public User() {
        init();
    }

    /**
     * Order matters: basicInfo must exist before readUser is handed this, and sid is tested only
     * afterwards, so whatever readUser leaves in sid decides the branch.
     */
    private void init() {
        basicInfo = new UserBasicInfo();
//如果cache中有登录情况，则以用户本地保存的用户信息为返回依据
        userSP.readUser(this);
        if (basicInfo.sid != null) {
            // enablePush still does nothing when id is null, even though sid is set here.
            enablePush();
        } else {

        // With no session id, older cached data is looked up; a non-null result goes through
        // saveUser, which replaces basicInfo, copies realNameState, enables push and caches it
        // into userSP.
        UserBasicInfo oldUser=OldCacheUtils.readUserDataBeforeV3000();
        if(oldUser!=null){
            saveUser(oldUser);
        }

        }

    }

    public void logout() {
        try{
            // The alias is removed by id, as enablePush set it; a failure here is
            // only printed so logout still completes.
            PushAgent.getInstance(App.getApplication()).deleteAlias(basicInfo.id, "ALDELIN_HEXIAPP");
        }catch (Exception e){
            e.printStackTrace();
        }
        //关闭推送
        PushAgent.getInstance(App.getApplication()).disable();
        // Only sid is cleared; id and the other fields stay in memory, which is enough for isLogin
        // and checkLogin to return false.
        basicInfo.sid = null;
        userSP.clearCache();
    }

    public boolean isLogin() {
        // Only null is tested, so an empty sid or id still counts as logged in.
        if (basicInfo.sid != null && basicInfo.id != null) {
            return true;
        }
        return false;
    }

    public void saveUser(UserBasicInfo basicInfo) {
        // The parameter shadows the field; on null the current basicInfo and realName stay, but
        // push and caching below still run.
        if (basicInfo != null) {
            this.basicInfo = basicInfo;
            realName = this.basicInfo.realNameState;
        }
        // Push is set up again on every save, using whichever id basicInfo holds now.
        enablePush();
        userSP.cacheUser(this);
    }

    private void enablePush() {
        // Without an id there is no alias to set, so push is left as it is.
        if (basicInfo.id != null) {
            // The exclusive alias is set now and again in onRegistered below, so it is applied
            // both at once and after registration completes.
            PushAgent.getInstance(App.getApplication()).setExclusiveAlias(basicInfo.id, "ALDELIN_HEXIAPP");
            PushAgent.getInstance(App.getApplication()).enable(new IUmengRegisterCallback() {
                @Override
                public void onRegistered(String s) {
                    // basicInfo is read when the callback runs, so if saveUser has replaced it by
                    // then, the newer id is used.
                    PushAgent.getInstance(App.getApplication()).setExclusiveAlias(basicInfo.id, "ALDELIN_HEXIAPP");
                }
            });
        }
    }

    public boolean checkLogin(Activity activity) {
        // Same test as isLogin; on failure it also shows a toast and opens LoginActivity from the
        // given activity, so callers should stop their action when false comes back.
        if (basicInfo.sid != null && basicInfo.id != null) {
            return true;
        }
        ToastUtil.toast(activity, R.string.please_login);
        activity.startActivity(new Intent(activity, LoginActivity.class));
        return false;
    }

    /**
     * The get and set pairs from here on touch only the wrapped basicInfo and write nothing to
     * userSP; values set this way reach the store only through saveUser or an update method.
     */
    public String getId() {
        return basicInfo.id;
    }

    public void setId(String id) {
        this.basicInfo.id = id;
    }

    public long getCreateDate() {
        return basicInfo.createDate;
    }

    public void setCreateDate(long createDate) {
        this.basicInfo.createDate = createDate;
    }

    public String getHeaderUrl() {
        return basicInfo.headerUrl;
    }

    public void setHeaderUrl(String headerUrl) {
        this.basicInfo.headerUrl = headerUrl;
    }

    public String getNickName() {
        return basicInfo.nickName;
    }

    public void setNickName(String nickName) {
        this.basicInfo.nickName = nickName;
    }

    public String getName() {
        return basicInfo.name;
    }

    public void setName(String name) {
        this.basicInfo.name = name;
    }

    public String getIdentityCard() {
        return basicInfo.identityCard;
    }

    public void setIdentityCard(String identityCard) {
        this.basicInfo.identityCard = identityCard;
    }

    public String getSex() {
        return basicInfo.sex;
    }

    public void setSex(String sex) {
        this.basicInfo.sex = sex;
    }

    public String getMobile() {
        return basicInfo.mobile;
    }

    public void setMobile(String mobile) {
        this.basicInfo.mobile = mobile;
    }

    public String getAddress() {
        return basicInfo.address;
    }

    public void setAddress(String address) {
        this.basicInfo.address = address;
    }

    public int getMessageSwit() {
        return basicInfo.messageSwit;
    }

    public void setMessageSwit(int messageSwit) {
        this.basicInfo.messageSwit = messageSwit;
    }

    public int getCertifiedType() {
        return basicInfo.certifiedType;
    }

    public void setCertifiedType(int certifiedType) {
        this.basicInfo.certifiedType = certifiedType;
    }

    public String getPcUserName() {
        return basicInfo.pcUserName;
    }

    public void setPcUserName(String pcUserName) {
        this.basicInfo.pcUserName = pcUserName;
    }

    public String getPcUserId() {
        return basicInfo.pcUserId;
    }

    public void setPcUserId(String pcUserId) {
        this.basicInfo.pcUserId = pcUserId;
    }

    public long getCityOrgId() {
        return basicInfo.cityOrgId;
    }

    public void setCityOrgId(long cityOrgId) {
        this.basicInfo.cityOrgId = cityOrgId;
    }

    public String getCityOrgName() {
        return basicInfo.cityOrgName;
    }

    public void setCityOrgName(String cityOrgName) {
        this.basicInfo.cityOrgName = cityOrgName;
    }

    public String getCityDepartmentNo() {
        return basicInfo.cityDepartmentNo;
    }

    public void setCityDepartmentNo(String cityDepartmentNo) {
        this.basicInfo.cityDepartmentNo = cityDepartmentNo;
    }

    public long getOrgId() {
        return basicInfo.orgId;
    }

    public void setOrgId(long orgId) {
        this.basicInfo.orgId = orgId;
    }

    public String getOrgName() {
        return basicInfo.orgName;
    }

    public void setOrgName(String orgName) {
        this.basicInfo.orgName = orgName;
    }

    public String getDepartmentNo() {
        return basicInfo.departmentNo;
    }

    public void setDepartmentNo(String departmentNo) {
        this.basicInfo.departmentNo = departmentNo;
    }

    public long getStreetOrgId() {
        return basicInfo.streetOrgId;
    }

    public void setStreetOrgId(long streetOrgId) {
        this.basicInfo.streetOrgId = streetOrgId;
    }

    public String getStreetOrgName() {
        return basicInfo.streetOrgName;
    }

    public void setStreetOrgName(String streetOrgName) {
        this.basicInfo.streetOrgName = streetOrgName;
    }

    public String getCommunityOrgName() {
        return basicInfo.communityOrgName;
    }

    public void setCommunityOrgName(String communityOrgName) {
        this.basicInfo.communityOrgName = communityOrgName;
    }

    public int getFlag() {
        return basicInfo.flag;
    }

    public void setFlag(int flag) {
        this.basicInfo.flag = flag;
    }

    public String getItemName() {
        return basicInfo.itemName;
    }

    public int getDays() {
        return basicInfo.days;
    }

    public void setDays(int days) {
        this.basicInfo.days = days;
    }

    public int getWorkType() {
        return basicInfo.workType;
    }

    public void setWorkType(int workType) {
        this.basicInfo.workType = workType;
    }

    public void setItemName(String itemName) {
        this.basicInfo.itemName = itemName;
    }

    public String getStreetdepartmentNo() {
        return basicInfo.streetdepartmentNo;
    }

    public void setStreetdepartmentNo(String streetdepartmentNo) {
        this.basicInfo.streetdepartmentNo = streetdepartmentNo;
    }

    public String getInviteCode() {
        return basicInfo.inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.basicInfo.inviteCode = inviteCode;
    }

    public int getInviteState() {
        return basicInfo.inviteState;
    }

    public void setInviteState(int inviteState) {
        this.basicInfo.inviteState = inviteState;
    }

    public void setEduBackground(String mEdu) {
        this.basicInfo.eduBackground = mEdu;
    }

    public void setProfessionType(String mProfessionType) {
        this.basicInfo.professionType = mProfessionType;
    }

    public void setPoliticalStatus(String mPoliticalStatus) {
        this.basicInfo.politicalStatus = mPoliticalStatus;
    }

    public void setSpecialty(String mSpecialty) {
        this.basicInfo.specialty = mSpecialty;
    }

    public void setIsVolunteerLeader(int isVolunteerLeader) {
        this.basicInfo.isVolunteerLeader = isVolunteerLeader;
    }

    public String getEduBackground() {
        return basicInfo.eduBackground;
    }

    public String getProfessionType() {
        return basicInfo.professionType;
    }

    public String getPoliticalStatus() {
        return basicInfo.politicalStatus;
    }

    public String getSpecialty() {
        return basicInfo.specialty;
    }

    public int getIsVolunteerLeader() {
        return basicInfo.isVolunteerLeader;
    }

    public int getScore() {
        return basicInfo.score;
    }

    public void setScore(int score) {
        basicInfo.score = score;
    }

    public String getSid() {
        return basicInfo.sid;
    }

    /**
     * Setting sid alone neither enables push nor persists it; saveUser does both.
     */
    public void setSid(String sid) {
        basicInfo.sid = sid;
    }

    public String getNation() {
        return basicInfo.nation;
    }

    public void setNation(String nation) {
        basicInfo.nation = nation;
    }

    public String getBirth() {
        return basicInfo.birth;
    }

    public void setBirth(String birth) {
        basicInfo.birth = birth;
    }

    public String getWorkStationId() {
        return basicInfo.workStationId;
    }

    public void setWorkStationId(String workStationId) {
        basicInfo.workStationId = workStationId;
    }

    public int getIsSignRange() {
        return basicInfo.isSignRange;
    }

    public void setIsSignRange(int isSignRange) {
        this.basicInfo.isSignRange = isSignRange;
    }

    /**
     * Each update method sets one field and writes it to userSP under its own key, and the key
     * does not always match the field name: workStationId here, but message_swit, header_url and
     * nick_name below.
     */
    public void updateWorkStationId(String workStationId) {
        basicInfo.workStationId = workStationId;
        userSP.putString("workStationId", workStationId);
    }

    public void updateMessageSwit(int messageSwit) {
        basicInfo.messageSwit = messageSwit;
        userSP.putInt("message_swit", messageSwit);
    }

    public void updateHeaderUrl(String headerUrl) {
        basicInfo.headerUrl = headerUrl;
        userSP.putString("header_url", headerUrl);
    }

    public void updateNickName(String nickName) {
        basicInfo.nickName = nickName;
        userSP.putString("nick_name", nickName);
    }

    public void updateAddress(String address) {
        basicInfo.address = address;
        userSP.putString("address", address);
    }

    public void updateName(String name) {
        basicInfo.name = name;
        userSP.putString("name", name);

    }

    public void updateEduBackground(String edu) {
        basicInfo.eduBackground = edu;

        userSP.putString("edu", edu);
    }

    public void updateProfessionType(String workIndustry) {
        basicInfo.professionType = workIndustry;
        userSP.putString("professionType", workIndustry);
    }

    public void updatePoliticalStatus(String politicalStatus) {
        basicInfo.politicalStatus = politicalStatus;
        userSP.putString("politicalStatus", politicalStatus);
    }

    public void updateSpecialty(String specialty) {
        basicInfo.specialty = specialty;
        userSP.putString("specialty", specialty);
    }

    public void updateIsVolunteerLeader(int isVolunteerLeader) {
        basicInfo.isVolunteerLeader = isVolunteerLeader;
        // The key is is_volunteer although the field is isVolunteerLeader.
        userSP.putInt("is_volunteer", isVolunteerLeader);
    }

    /**
     * 保存用户是否实名信息
     */
    public void updateRealName() {
        // All four fields must be non-empty; TextUtils.isEmpty is true for both null and "", so
        // for example address "" with sex, name and identityCard filled leaves realName unchanged.
        // Nothing is written to userSP here.
        if (basicInfo.address != null && basicInfo.sex != null
                && basicInfo.name != null && basicInfo.identityCard != null
                && !TextUtils.isEmpty(basicInfo.address) && !TextUtils.isEmpty(basicInfo.sex)
                && !TextUtils.isEmpty(basicInfo.name)
                && !TextUtils.isEmpty(basicInfo.identityCard)) {
            // Only ever raised here, never reset; clearing a field later keeps realName at 1 until
            // saveUser copies realNameState again.
            realName = 1;
        }

    }

    /**
     * mIndustryOrganization goes into itemName under item_name, and mStreetName into streetOrgName
     * under street_name, the same key updateOrganization writes, so whichever of the two runs last
     * decides the stored street name.
     */
    public void updateUserInfo(String mEdu, String mPoliticalStatus, String mWorkIndustry,
                               String mIndustryOrganization, String mSpecialty, String mStreetName, String mCommunityName, int workType) {
        basicInfo.eduBackground = mEdu;
        userSP.putString("edu", mEdu);
        basicInfo.politicalStatus = mPoliticalStatus;
        userSP.putString("politicalStatus", mPoliticalStatus);
        basicInfo.professionType = mWorkIndustry;
        userSP.putString("professionType", mWorkIndustry);
        basicInfo.itemName = mIndustryOrganization;
        userSP.putString("item_name", mIndustryOrganization);
        basicInfo.specialty = mSpecialty;
        userSP.putString("specialty", mSpecialty);
        basicInfo.streetOrgName = mStreetName;
        userSP.putString("street_name", mStreetName);
        basicInfo.communityOrgName = mCommunityName;
        userSP.putString("community_name", mCommunityName);
        basicInfo.workType = workType;
        userSP.putInt("work_type", workType);
    }

    public void updateSex(String sex) {
        basicInfo.sex = sex;
        // Sex is stored under the key gender, not sex.
        userSP.putString("gender", sex);
    }

    public void updateIdentityCard(String identityCard) {
        basicInfo.identityCard = identityCard;
        userSP.putString("identityCard", identityCard);

    }

    public void updateNation(String nation) {
        basicInfo.nation = nation;
        userSP.putString("nation", nation);
    }

    public void updateBirth(String birth) {
        basicInfo.birth = birth;
        userSP.putString("birth", birth);
    }

    /**
     * entity must not be null; its city, area and street ids, names and numbers are copied into
     * basicInfo, then written with ids as longs and names and numbers as strings, the area_ keys
     * holding orgId, orgName and departmentNo.
     */
    public void updateOrganization(AreaSpecialEntity entity) {
        basicInfo.cityOrgId = entity.cityOrgId;
        basicInfo.cityDepartmentNo = entity.cityDepartmentNo;
        basicInfo.cityOrgName = entity.cityOrgName;
        basicInfo.orgId = entity.orgId;
        basicInfo.departmentNo = entity.departmentNo;
        basicInfo.orgName = entity.orgName;
        basicInfo.streetOrgId = entity.streetOrgId;
        basicInfo.streetOrgName = entity.streetOrgName;
        basicInfo.streetdepartmentNo = entity.streetdepartmentNo;

        userSP.putLong("city_id", entity.cityOrgId);
        userSP.putString("city_name", entity.cityOrgName);
        userSP.putString("city_no", entity.cityDepartmentNo);
        userSP.putLong("area_id", entity.orgId);
        userSP.putString("area_name", entity.orgName);
        userSP.putString("area_no", entity.departmentNo);
        userSP.putLong("street_id", entity.streetOrgId);
        userSP.putString("street_name", entity.streetOrgName);
        userSP.putString("street_no", entity.streetdepartmentNo);
    }

}
