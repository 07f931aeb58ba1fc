/*
 * A full-width dialog with two rows for the localized man and woman strings, each with a radio
 * button. showDialogWidthData sets the current value and syncs the radio buttons; tapping a row
 * that differs from it updates the state, passes the new string to the listener and closes the
 * dialog, while tapping the current choice only closes it.
 */
package com.aldelin.volunteer.hexi.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;

import com.aldelin.volunteer.hexi.R;

public class ChooseGenderDialog implements View.OnClickListener {
    private Dialog mDialog;
    private OnGenderSelected mListener;
    private String mManValue;
    private String mWomanValue;
    private RadioButton mManSelect;
    private RadioButton mWomanSelect;
    private String mSelectValue;

    public interface OnGenderSelected {
        void onOrganizationSelect(String value);
    }

    public ChooseGenderDialog(Context context) {
        createDialog(context);
    }

    public ChooseGenderDialog(Context context, OnGenderSelected listener) {
        mListener = listener;
        createDialog(context);
    }

    public void setOnGenderSelected(OnGenderSelected listener) {
        mListener = listener;
    }

    private void createDialog(Context context) {
        mDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_choose_gender, null);
        view.setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels);
        mDialog.setContentView(view);
        // Both values come from resources, so a value passed in must be the same localized string
        // to match either row.
        mManValue = context.getResources().getString(R.string.man);
        mWomanValue = context.getResources().getString(R.string.woman);
        mManSelect = (RadioButton) view.findViewById(R.id.man_select);
        mWomanSelect =  (RadioButton) view.findViewById(R.id.woman_select);
        view.findViewById(R.id.woman_layout).setOnClickListener(this);
        view.findViewById(R.id.man_layout).setOnClickListener(this);
    }

    /**
     * Shows without changing mSelectValue, so the radio state from the last use stays.
     */
    public void showDialog() {
        mDialog.show();
    }

    public void showDialogWidthData(String value) {
        mSelectValue = value;
        updateView();
        mDialog.show();
    }

    /**
     * Checks the button whose value equals mSelectValue; a value matching neither, including null,
     * leaves both unchecked.
     */
    private void updateView(){
        if (mWomanValue.equals(mSelectValue)){
            mWomanSelect.setChecked(true);
        }else {
            mWomanSelect.setChecked(false);
        }
        if (mManValue.equals(mSelectValue)){
            mManSelect.setChecked(true);
        }else {
            mManSelect.setChecked(false);
        }
    }

    private void dismisssDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.man_layout:
                // Only a change of choice updates the state and reaches the listener.
                if(!mManValue.equals(mSelectValue)){
                    mSelectValue = mManValue;
                    updateView();
                    if (mListener != null){
                        mListener.onOrganizationSelect(mManValue);
                    }
                }
                break;
            case R.id.woman_layout:
                if(!mWomanValue.equals(mSelectValue)){
                    mSelectValue = mWomanValue;
                    updateView();
                    if (mListener != null){
                        mListener.onOrganizationSelect(mWomanValue);
                    }
                }
                break;
        }
        // Reached for either row, so every handled click closes the dialog whether or not the
        // value changed.
        dismisssDialog();
    }
}
