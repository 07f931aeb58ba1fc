/*
 * Serializable holder of a list of id/name pairs that can fill a picker.
 */
package com.aldelin.volunteer.hexi.api.entity;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.io.Serializable;
import java.util.List;

public class DomainEntity implements Serializable {

    public List<ProperdityDict> properdityDicts;

    /**
     * Implements the pickerview library's IPickerViewData interface so the list can be handed to a
     * picker.
     */
    public static class ProperdityDict implements IPickerViewData{
        public long id;
        public String displayName;

        /**
         * Returns `displayName` unchanged, so a null name reaches the picker as null.
         */
        @Override
        public String getPickerViewText() {
            return displayName;
        }
    }
}
