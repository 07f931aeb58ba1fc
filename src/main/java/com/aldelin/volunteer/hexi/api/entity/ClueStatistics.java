/*
 * Plain holder of four integer counters and flags.
 */
package com.aldelin.volunteer.hexi.api.entity;

public class ClueStatistics {

    public  int provinceWeekComplete;
    public  int countyWeekComplete;
    public  int todayAdd;
    public int brokeStatisticsSwitc;
}
