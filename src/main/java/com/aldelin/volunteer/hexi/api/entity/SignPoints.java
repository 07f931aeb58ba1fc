/*
 * Two point counts, one daily and one bonus.
 */
package com.aldelin.volunteer.hexi.api.entity;

public class SignPoints {
    public int dailyPoint;
    public int bonusPoint;
}
