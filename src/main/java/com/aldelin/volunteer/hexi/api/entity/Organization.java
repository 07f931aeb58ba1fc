/*
 * Serializable organisation record that can also serve as an item in a pickerview list.
 */
package com.aldelin.volunteer.hexi.api.entity;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.io.Serializable;

public class Organization implements Serializable, IPickerViewData {

    public long id;
    public String orgName;
    public String departmentNo;
    public long seq;
    public long orgLevel;// 组织级别

    /**
     * Lists every field for logs and debugging.
     */
    @Override
    public String toString() {
        return "Organization{" +
                "id=" + id +
                ", orgName='" + orgName + '\'' +
                ", departmentNo='" + departmentNo + '\'' +
                ", seq=" + seq +
                ", orgLevel=" + orgLevel +
                '}';
    }

    /**
     * The picker shows orgName as the item text, so an organisation with no name shows as null
     * text.
     */
    @Override
    public String getPickerViewText() {
        return orgName;
    }
}
