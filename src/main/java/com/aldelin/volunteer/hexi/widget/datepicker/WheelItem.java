package com.aldelin.volunteer.hexi.widget.datepicker;

import java.io.Serializable;

/**
 * Serializable, so implementations can be passed in a Bundle or Intent; their fields must be
 * serializable too.
 */
public interface WheelItem extends Serializable {

    /**
     * Returns the text to display for this item.
     */
    public String getName();

}
