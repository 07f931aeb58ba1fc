/*
 * Plain data holder for one user's profile, with public fields and no methods. User wraps one
 * instance and routes all its accessors here; sid with id marks a logged-in user, and saveUser
 * copies realNameState into User.realName.
 */
package com.aldelin.volunteer.hexi.api.entity;

/**
 * 志愿者基本信息
 */
public class UserBasicInfo {

    public String id;
    public long createDate;
    public String headerUrl;
    public String nickName;
    public String name;
    public String identityCard;
    public String sex;
    public String mobile;
    public String address;
    public int messageSwit;
    public int certifiedType;
    public String pcUserName;
    public String pcUserId;
    public long cityOrgId;
    public String cityOrgName;
    public String cityDepartmentNo;
    public long orgId;
    public String orgName;
    public String departmentNo;
    public long streetOrgId;
    public String streetOrgName;
    public int flag;
    public String itemName;
    public String streetdepartmentNo;
    public String inviteCode;
    public int inviteState;
    public String eduBackground;
    public String professionType;
    public String politicalStatus;
    public String specialty;
    public int isVolunteerLeader;
    public String communityOrgName;
    public int score;
    public int realNameState;
    public String authDate;
    /**
     * Boxed, so it can be null, unlike the int fields, which default to 0.
     */
    public Integer auth;
    public String nation;
    public String birth;
    public String sid;
    public int days;
    public int workType;
    public String workStationId;
    public int isSignRange;
}
