/*
 * IAldelinEvent with a public department number, ranking number and points sum, all set by the
 * sender after construction.
 */
package com.aldelin.volunteer.hexi.eventbus;

import com.aldelin.mobilelibrary.event.IAldelinEvent;

/**
 * 刷新排行榜
 */

public class EventRefreshRank  implements IAldelinEvent{ // 刷新当前角色的排行榜

    public String departmentNo;
    public int rankingNo;
    public int sumPoints;

}
