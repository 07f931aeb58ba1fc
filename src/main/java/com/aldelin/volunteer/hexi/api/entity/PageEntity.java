/*
 * One page of results of any element type, with the page number, counts and the rows themselves.
 */
package com.aldelin.volunteer.hexi.api.entity;

import java.io.Serializable;
import java.util.List;

public class PageEntity<E> implements Serializable {
    public static final long serialVersionUID = 1L;
    public int records;
    public int total;
    public int page;
    public List<E> rows;
}
