/*
 * A full-width dialog that lists nation names from a string array resource. Tapping a name sends
 * it to the server as the user's nation through API.updateUser; when the server confirms, the
 * cached user is updated, the listener gets the name, a success toast shows and the dialog closes.
 * On a refused update or a request error a toast shows the message and the dialog stays open for
 * another choice.
 */
package com.aldelin.volunteer.hexi.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.response.BooleanResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.ui.activity.BaseActivity;
import com.aldelin.volunteer.hexi.util.ToastUtil;

public class ChooseNationDialog implements AdapterView.OnItemClickListener {
    private Dialog mDialog;
    private ListView listView;
    private AdapterView.OnItemClickListener onItemClickListener;
    private OnNationListener listener;
    private BaseActivity context;

    public ChooseNationDialog(BaseActivity context, OnNationListener listener) {
        this.listener = listener;
        this.context = context;
        createDialog(context);
    }

    public interface OnNationListener {

        public void onNationSelect(String value);
    }

    private void createDialog(Context context) {
        mDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        View view = LayoutInflater.from(context).inflate(R.layout.nation_list, null);
        view.setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels);
        mDialog.setContentView(view);
        listView = (ListView) view.findViewById(R.id.nation_list);
        // simple_list_item_1 rows are single TextViews, which the click handler relies on when it
        // casts the clicked view to read the name.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,context.getResources().getStringArray(R.array.nation));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    public void showDialog() {
        mDialog.show();
    }

    /**
     * Dismisses without checking isShowing, unlike the other choice dialogs.
     */
    private void dismisssDialog() {
        mDialog.dismiss();
    }



    @Override
    public void onItemClick(AdapterView<?> adapterView, final View view, int i, long l) {
        // The clicked row's text is the only non-null value besides the user id and the callback;
        // it is read from the view again inside the callback.
        API.updateUser(context, context.getUser_2().getId(), null, null, null, null,
                null, null, null, null, null,
                null, String.valueOf(((TextView) view).getText()), new SimpleResponseListener<BooleanResponse>() {
                    @Override
                    public void onSuccess(BooleanResponse response) {
                        // Both the request and the returned module flag must be true; otherwise
                        // the server's message is shown and nothing local changes.
                        if (response.isSuccess() && response.response.getModule()) {
                            // The cached user is changed only after the server confirms, so local
                            // state follows the server's.
                            context.getUser_2().updateNation(String.valueOf(((TextView) view).getText()));
                            listener.onNationSelect(String.valueOf(((TextView) view).getText()));
                            ToastUtil.toast(context, R.string.update_data_success);
                            dismisssDialog();
                        } else {
                            ToastUtil.toast(context, response.getErrorMessage());
                        }
                    }

                    @Override
                    public void onError(HError error) {
                        // The dialog stays open after an error so the user can pick again.
                        super.onError(error);
                        ToastUtil.toast(context, error.getErrorMsg());
                    }
                });

    }
}
