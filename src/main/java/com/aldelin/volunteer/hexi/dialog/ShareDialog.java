/*
 * Click listener whose onClick ignores every view it receives.
 */
package com.aldelin.volunteer.hexi.dialog;

import android.view.View;

public class ShareDialog implements View.OnClickListener {

    @Override
    public void onClick(View view) {

    }
}
