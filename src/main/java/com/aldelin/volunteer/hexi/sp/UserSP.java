/*
 * Maps a User object to and from separate keys under the "USER" preference name through the SP
 * base class. cacheUser writes only the fields that pass a per-field check, so absent values in a
 * partial User leave earlier stored values in place. readUser sets every field from its key, and
 * clearCache removes each key that cacheUser can write. Organization keys are nested: area keys
 * are written only with a city id above zero, and street keys only when the area id is above zero
 * too. When adding a stored field, keep the key constant, readUser, clearCache and cacheUser in
 * step.
 */
package com.aldelin.volunteer.hexi.sp;

import android.text.TextUtils;

import com.aldelin.volunteer.hexi.api.entity.User;

public class UserSP extends SP {

    public static final String PRE_USER = "USER";

    public static final String KEY_ID = "id";
    public static final String KEY_SID = "sid";
    public static final String KEY_NICK_NAME = "nick_name";
    public static final String KEY_GENDER = "gender";
    public static final String KEY_CREATE_DATE = "create_date";
    public static final String KEY_MOBILE = "mobile";
    public static final String KEY_ADDRESS = "address";
    public static final String KEY_HEADER_URL = "header_url";
    public static final String KEY_CERTIFIED_TYPE = "certified_type";
    public static final String KEY_PC_USERNAME = "pc_username";
    public static final String KEY_PC_USER_ID = "pc_user_id";
    public static final String KEY_SCORE = "score";
    public static final String KEY_NAME = "name";
    public static final String KEY_IDDENTITY_CARD = "identity_card";
    public static final String KEY_INVITE_CODE = "invite_code";
    public static final String KEY_INVITE_STATE = "invite_state";
    public static final String KEY_CITY_ID = "city_id";
    public static final String KEY_CITY_DEPARTMENT_NO = "city_no";
    public static final String KEY_CITY_NAME = "city_name";
    public static final String KEY_AREA_ID = "area_id";
    public static final String KEY_AREA_DEPARTMENT_NO = "area_no";
    public static final String KEY_AREA_NAME = "area_name";
    public static final String KEY_STREET_ID = "street_id";
    public static final String KEY_STREET_DEPARTMENT_NO = "street_no";
    public static final String KEY_STREET_NAME = "street_name";
    public static final String KEY_MESSAGE_SWIT = "message_swit";
    public static final String KEY_SIGN_STATE = "sign_state";
    public static final String KEY_EDU = "edu";
    public static final String KEY_PROFESSION_TYPE = "professionType";
    public static final String KEY_POLITICAL_STATUS = "politicalStatus";
    public static final String KEY_SPECIALTY = "specialty";
    public static final String KEY_IS_VOLUNTEER = "is_volunteer";
    public static final String KEY_WORK_STATION_ID = "workStationId";
    public static final String NATION = "nation";
    public static final String BIRTH = "birth";
    public static final String IDENTITYCARD = "identityCard";
    public static final String KEY_WORK_TYPE = "work_type";
    public static final String KEY_COMMUNITY_NAME = "community_name";
    public static final String KEY_ITEM_NAME = "item_name";
    public static final String KEY_DAYS = "days";
    public static final String KEY_IS_SIGN_RANGE = "is_sign_range";


    /**
     * Unlike AppSp there is no singleton: each call builds a new object over the same "USER" name.
     */
    public UserSP() {
        super(PRE_USER);
    }


    public void readUser(User user) {
        // Each setter gets the stored value or the default given here, null for strings and 0 for
        // numbers, so a key removed by clearCache reads back as that default.
        user.setSid(getString(KEY_SID, null));
        user.setId(getString(KEY_ID, null));
        user.setNickName(getString(KEY_NICK_NAME, null));
        user.setSex(getString(KEY_GENDER, null));
        user.setMobile(getString(KEY_MOBILE, null));
        user.setAddress(getString(KEY_ADDRESS, null));
        // Read as a long to match the putLong in cacheUser; the org ids below follow the same
        // pairing.
        user.setCreateDate(getLong(KEY_CREATE_DATE, 0));
        user.setMessageSwit(getInt(KEY_MESSAGE_SWIT, 0));
        user.setHeaderUrl(getString(KEY_HEADER_URL, null));

        user.setEduBackground(getString(KEY_EDU, null));
        user.setProfessionType(getString(KEY_PROFESSION_TYPE, null));
        user.setPoliticalStatus(getString(KEY_POLITICAL_STATUS, null));
        user.setSpecialty(getString(KEY_SPECIALTY, null));
        user.setIsVolunteerLeader(getInt(KEY_IS_VOLUNTEER, 0));
        user.setWorkStationId(getString(KEY_WORK_STATION_ID, null));

        user.setCityOrgId(getLong(KEY_CITY_ID, 0));
        user.setCityOrgName(getString(KEY_CITY_NAME, null));
        user.setCityDepartmentNo(getString(KEY_CITY_DEPARTMENT_NO, null));
        user.setOrgId(getLong(KEY_AREA_ID, 0));
        user.setOrgName(getString(KEY_AREA_NAME, null));
        user.setDepartmentNo(getString(KEY_AREA_DEPARTMENT_NO, null));
        user.setStreetdepartmentNo(getString(KEY_STREET_DEPARTMENT_NO, null));
        user.setStreetOrgId(getLong(KEY_STREET_ID, 0));
        user.setStreetOrgName(getString(KEY_STREET_NAME, null));

        user.setCertifiedType(getInt(KEY_CERTIFIED_TYPE, 0));
        user.setPcUserId(getString(KEY_PC_USER_ID, null));
        user.setPcUserName(getString(KEY_PC_USERNAME, null));

        user.setScore(getInt(KEY_SCORE, 0));
        user.setName(getString(KEY_NAME, null));
        user.setIdentityCard(getString(KEY_IDDENTITY_CARD, null));
        user.setInviteCode(getString(KEY_INVITE_CODE, null));
        user.setInviteState(getInt(KEY_INVITE_STATE, 0));
        user.setCommunityOrgName(getString(KEY_COMMUNITY_NAME, null));
        // The sign-state key feeds setFlag, matching cacheUser, which stores getFlag under that
        // key.
        user.setFlag(getInt(KEY_SIGN_STATE, 0));
        user.setItemName(getString(KEY_ITEM_NAME, null));
        user.setWorkType(getInt(KEY_WORK_TYPE, 0));
        // Read with getInt; cacheUser writes this key only when createDate is non-zero.
        user.setDays(getInt(KEY_DAYS, 0));
        user.setIsSignRange(getInt(KEY_IS_SIGN_RANGE, 0));
    }

    public void clearCache() {
        // One remove per key. A key added to cacheUser but not removed here survives clearing and
        // is read back by readUser.
        remove(KEY_SID);
        remove(KEY_ID);
        remove(KEY_CREATE_DATE);
        remove(KEY_HEADER_URL);
        remove(KEY_NICK_NAME);
        remove(KEY_GENDER);
        remove(KEY_MOBILE);
        remove(KEY_ADDRESS);
        remove(KEY_CERTIFIED_TYPE);
        remove(KEY_PC_USERNAME);
        remove(KEY_PC_USER_ID);
        remove(KEY_SCORE);
        remove(KEY_NAME);
        remove(KEY_IDDENTITY_CARD);
        remove(KEY_INVITE_CODE);
        remove(KEY_INVITE_STATE);

        remove(KEY_CITY_ID);
        remove(KEY_CITY_DEPARTMENT_NO);
        remove(KEY_CITY_NAME);

        remove(KEY_AREA_ID);
        remove(KEY_AREA_DEPARTMENT_NO);
        remove(KEY_AREA_NAME);
        remove(KEY_STREET_ID);
        remove(KEY_STREET_DEPARTMENT_NO);
        remove(KEY_STREET_NAME);

        remove(KEY_MESSAGE_SWIT);

        remove(KEY_EDU);
        remove(KEY_PROFESSION_TYPE);
        remove(KEY_POLITICAL_STATUS);
        remove(KEY_SPECIALTY);
        remove(KEY_IS_VOLUNTEER);
        remove(KEY_WORK_STATION_ID);
        remove(KEY_COMMUNITY_NAME);
        remove(KEY_SIGN_STATE);
        remove(KEY_ITEM_NAME);
        remove(KEY_WORK_TYPE);
        remove(KEY_DAYS);
        remove(KEY_IS_SIGN_RANGE);
    }

    /**
     * 存储user的信息到本地偏好文件中SharedPreferences
     */
    public void cacheUser(User user) {
        // A null sid leaves any previously stored sid in place rather than erasing it.
        if (user.getSid() != null) {
            putString(KEY_SID, user.getSid());
        }
        if (user.getId() != null) {
            // The create date is written only together with a non-null id. Example: id null with
            // createDate set stores neither.
            putString(KEY_ID, user.getId());
            putLong(KEY_CREATE_DATE, user.getCreateDate());
        }
        // The pc name and id are written together with a certification type above 0 even when they
        // are null or empty, since no check applies to them.
        if (user.getCertifiedType() > 0) {
            putInt(KEY_CERTIFIED_TYPE, user.getCertifiedType());
            putString(KEY_PC_USERNAME, user.getPcUserName());
            putString(KEY_PC_USER_ID, user.getPcUserId());
        }
        // Example: city id 5, area id 0 and street id 9 store the city keys only; the street check
        // sits inside the area check, so it is skipped too.
        if (user.getCityOrgId() > 0) {
            putLong(KEY_CITY_ID, user.getCityOrgId());
            putString(KEY_CITY_NAME, user.getCityOrgName());
            putString(KEY_CITY_DEPARTMENT_NO, user.getCityDepartmentNo());
            if (user.getOrgId() > 0) {
                putLong(KEY_AREA_ID, user.getOrgId());
                putString(KEY_AREA_NAME, user.getOrgName());
                putString(KEY_AREA_DEPARTMENT_NO, user.getDepartmentNo());
                if (user.getStreetOrgId() > 0) {
                    putLong(KEY_STREET_ID, user.getStreetOrgId());
                    putString(KEY_STREET_NAME, user.getStreetOrgName());
                    putString(KEY_STREET_DEPARTMENT_NO, user.getStreetdepartmentNo());
                }
            }
        }
        // With >= 0 a value of 0 overwrites the stored switch, and only negative values are
        // skipped; the invite state below uses the same rule.
        if (user.getMessageSwit() >= 0) {
            putInt(KEY_MESSAGE_SWIT, user.getMessageSwit());
        }
        // TextUtils.isEmpty skips both null and "", so a blank value cannot clear a stored string;
        // every string field below follows this rule.
        if (!TextUtils.isEmpty(user.getHeaderUrl())) {
            putString(KEY_HEADER_URL, user.getHeaderUrl());
        }
        if (!TextUtils.isEmpty(user.getNickName())) {
            putString(KEY_NICK_NAME, user.getNickName());
        }
        if (!TextUtils.isEmpty(user.getSex())) {
            putString(KEY_GENDER, user.getSex());
        }
        if (!TextUtils.isEmpty(user.getMobile())) {
            putString(KEY_MOBILE, user.getMobile());
        }
        if (!TextUtils.isEmpty(user.getAddress())) {
            putString(KEY_ADDRESS, user.getAddress());
        }
        // Score 0 is skipped, so this method cannot reset a stored non-zero score to 0, but
        // negative scores are written.
        if (user.getScore() != 0) {
            putInt(KEY_SCORE, user.getScore());
        }
        if (!TextUtils.isEmpty(user.getName())) {
            putString(KEY_NAME, user.getName());
        }
        if (!TextUtils.isEmpty(user.getIdentityCard())) {
            putString(KEY_IDDENTITY_CARD, user.getIdentityCard());
        }
        if (!TextUtils.isEmpty(user.getInviteCode())) {
            putString(KEY_INVITE_CODE, user.getInviteCode());
        }
        if (user.getInviteState() >= 0) {
            putInt(KEY_INVITE_STATE, user.getInviteState());
        }
        if (!TextUtils.isEmpty(user.getEduBackground())) {
            putString(KEY_EDU, user.getEduBackground());
        }
        if (!TextUtils.isEmpty(user.getProfessionType())) {
            putString(KEY_PROFESSION_TYPE, user.getProfessionType());
        }
        if (!TextUtils.isEmpty(user.getPoliticalStatus())) {
            putString(KEY_POLITICAL_STATUS, user.getPoliticalStatus());
        }
        if (!TextUtils.isEmpty(user.getSpecialty())) {
            putString(KEY_SPECIALTY, user.getSpecialty());
        }
        // A value of 0 is skipped here and for the flag, work type and sign-range keys below, so a
        // stored non-zero value stays until clearCache.
        if (user.getIsVolunteerLeader() != 0) {
            putInt(KEY_IS_VOLUNTEER, user.getIsVolunteerLeader());
        }
        if (!TextUtils.isEmpty(user.getWorkStationId())) {
            putString(KEY_WORK_STATION_ID, user.getWorkStationId());
        }
        if (!TextUtils.isEmpty(user.getCommunityOrgName())) {
            putString(KEY_COMMUNITY_NAME, user.getCommunityOrgName());
        }
        if (user.getFlag() != 0) {
            putInt(KEY_SIGN_STATE, user.getFlag());
        }
        if (!TextUtils.isEmpty(user.getItemName())) {
            putString(KEY_ITEM_NAME, user.getItemName());
        }
        if (user.getWorkType() != 0) {
            putInt(KEY_WORK_TYPE, user.getWorkType());
        }
        // The days value is written under a createDate check, not a days check. Example:
        // createDate 0 with days 7 leaves the stored days unchanged, while a non-zero createDate
        // with days 0 writes 0.
        if (user.getCreateDate() != 0) {
            putInt(KEY_DAYS, user.getDays());
        }
        if (user.getIsSignRange() != 0) {
            putInt(KEY_IS_SIGN_RANGE, user.getIsSignRange());
        }
    }

}
