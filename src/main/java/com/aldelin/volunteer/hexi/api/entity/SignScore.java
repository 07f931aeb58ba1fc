/*
 * Two score counts, one daily and one bonus.
 */
package com.aldelin.volunteer.hexi.api.entity;

public class SignScore {
    public int dailyScore;
    public int bonusScore;
}
