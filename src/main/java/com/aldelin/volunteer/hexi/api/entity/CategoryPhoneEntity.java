/*
 * Serializable holder of one category, with an id, a name and a list of CommonPhone entries.
 */
package com.aldelin.volunteer.hexi.api.entity;

import java.io.Serializable;
import java.util.List;

public class CategoryPhoneEntity implements Serializable {

    private static final long serialVersionUID = 1L;
    public long id;
    public String categoryName;
    public List<CommonPhone> companyPhones;
}
