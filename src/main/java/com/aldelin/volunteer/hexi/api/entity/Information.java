/*
 * Serializable holder for one information item, plus static helpers that map a state and a
 * resubmit flag to a string resource and a color resource. The INFOTYPE constants are the values
 * `infoType` is compared against.
 */
package com.aldelin.volunteer.hexi.api.entity;

import com.aldelin.volunteer.hexi.R;

import java.io.Serializable;

/**
 * 线索实例类
 */
public class Information implements Serializable {

    public static final int INFOTYPE_CLUE = 0;
    public static final int INFOTYPE_NOTICE_APP = 1;
    public static final int INFOTYPE_TASK = 2;
    public static final int INFOTYPE_NOTICE_PEACE = 4;
    public static final int INFOTYPE_TOPIC = 5;
    public static final int INFOTYPE_NOTICE = 99;
    public static final int INFOTYPE_FEEDBACK = 9;

    /**
     * Same as the two-argument form with reSubmit 0, so only `state` decides.
     */
    public static int getStateStringRes(int state) {
        int clueState = getStateStringRes(state, 0);
        return clueState;
    }

    public static int getStateColorRes(int state) {
        int colorRes = getStateColorRes(state, 0);
        return colorRes;
    }

    /**
     * A reSubmit of 1 overrides any state. Otherwise 0, 1 or 5, 2 and 3 pick their strings, and
     * any other state, e.g. 4, gives `R.string.unknow`.
     */
    public static int getStateStringRes(int state, int reSubmit) {
        int clueState = R.string.unknow;
        if (reSubmit == 1) {
            clueState = R.string.clue_state_repeat;
        } else if (state == 0) {
            clueState = R.string.clue_state_added;
        } else if ((state == 1 || state == 5)) {
            clueState = R.string.clue_state_accepted;
        } else if (state == 2) {
            clueState = R.string.clue_state_finish;
        } else if (state == 3) {
            clueState = R.string.clue_state_handled;
        }
        return clueState;
    }

    /**
     * Uses the same order of cases as `getStateStringRes`, but an unmatched state, e.g. 4, falls
     * back to the "added" color rather than a separate unknown color.
     */
    public static int getStateColorRes(int state, int reSubmit) {
        int colorRes = R.color.clue_state_added;
        if (reSubmit == 1) {
            colorRes = R.color.clue_state_repeat;
        } else if (state == 0) {
            colorRes = R.color.clue_state_added;
        } else if (state == 1 || state == 5) {
            colorRes = R.color.clue_state_accepted;
        } else if (state == 2) {
            colorRes = R.color.clue_state_finish;
        } else if (state == 3) {
            colorRes = R.color.clue_state_handled;
        }
        return colorRes;
    }

    private static final long serialVersionUID = 1L;
    public long id;
    public double baiduX;
    public double baiduY;
    public String title;
    public String contentText;   //线索详情文本内容
    public long publishUserId;
    public String address;       //发布地址
    public String departmentNo; //组织机构编号
    public long orgId;
    public long issueId;
    public String contentPlainText;
    public long parentInforId;
    public String mobile;
    public long praiseNum;      //点赞数
    public long publishDate;  //发布时间
    public long concernNum;
    public long views;
    public String nickName;
    public long commentNum;
    public String contentImgs;
    public String y;
    public String x;
    public int delState;
    public long showState;
    public int stepNum;            //事件动作数量
    public int officialReplyNum;   //部门回复次数
    public int reSubmit;           //0 初次提交，1重复提交
    public long reSubmitDate;      //重复提交的时间
    public int state;         //  0 已添加  1已受理  2  已解决  3  已处理
    public String officialReply;//部门回复
    public int infoType;//信息类型
    public long score;
    public long themeContentId;
}
