/*
 * Exchange item with title, image path and rank; canExchange starts at 0.
 */
package com.aldelin.volunteer.hexi.api.entity;

public class RankExchangeEntity {
    public String id;
    public String title;
    public String imgPath;
    public int rank;
    public int canExchange = 0;
}
