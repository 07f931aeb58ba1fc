/*
 * A full-width translucent dialog that lists organizations with a radio button each, checking the
 * row whose id equals the selected id. showDialogWidthData copies the caller's list, stores a tag
 * and the selected id, refreshes the adapter and shows the dialog. Tapping a row passes that
 * organization and the tag to the listener only when its id differs from the selected one, and the
 * dialog closes either way. The adapter reads the dialog's fields directly, so showDialog alone
 * shows whatever was loaded last.
 */
package com.aldelin.volunteer.hexi.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.entity.Organization;
import com.aldelin.volunteer.hexi.util.CollectionUtils;

import java.util.ArrayList;

public class ChooseOrganizationDialog{
    private Context mContext;
    private Dialog mDialog;
    private OnOrganizationSelected mListener;
    private ListView mListView;
    private OrganizationAdapter mAdapter;
    /**
     * Null until showDialogWidthData runs, then reused and refilled on each call.
     */
    private ArrayList<Organization> mOrganizationList;
    /**
     * Defaults to 0 before any data is set, so a row whose id is 0 counts as selected from the
     * start.
     */
    private long mSelectId;
    private Object mTag;

    public interface OnOrganizationSelected {
        void OnOrganizationSelect(Organization organization, Object tag);
    }

    public ChooseOrganizationDialog(Context context) {
        mContext = context;
        createDialog(context);
    }

    public ChooseOrganizationDialog(Context context, OnOrganizationSelected listener) {
        mContext = context;
        mListener = listener;
        createDialog(context);
    }

    public void setOnOrganizationSelected(OnOrganizationSelected listener) {
        mListener = listener;
    }

    private void createDialog(Context context) {
        mDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_choose_organization, null);
        // Sets a minimum width of the full screen width so the dialog spans the screen under the
        // translucent theme.
        view.setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels);
        mDialog.setContentView(view);
        mListView = (ListView) view.findViewById(R.id.listview);
        mAdapter = new OrganizationAdapter();
        mListView.setAdapter(mAdapter);
    }

    /**
     * Refreshes rows in case the data fields changed since the last show.
     */
    public void showDialog() {
        mAdapter.notifyDataSetChanged();
        mDialog.show();
    }

    public void showDialogWidthData(ArrayList<Organization> list, Object tag, long selectedId) {
        if (mOrganizationList == null) {
            mOrganizationList = new ArrayList<>();
        }
        // Clear plus addAll copies the entries, so later changes to the caller's list don't show
        // here; a null list throws NullPointerException.
        mOrganizationList.clear();
        mOrganizationList.addAll(list);
        mTag = tag;
        mSelectId = selectedId;
        mAdapter.notifyDataSetChanged();
        mDialog.show();
    }

    /**
     * Dismisses only while the dialog is showing, so repeated calls do nothing.
     */
    private void dismisssDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }


    /**
     * Keeps the row's radio button and name view in the view's plain tag so recycled rows skip the
     * lookups.
     */
    private static class ViewHolder {

        private RadioButton select;
        private TextView name;

        public static ViewHolder findAndCacheViews(View view) {
            ViewHolder holder = new ViewHolder();
            holder.select = (RadioButton) view.findViewById(R.id.org_select);
            holder.name = (TextView) view.findViewById(R.id.org_name);
            view.setTag(holder);
            return holder;
        }
    }

    class OrganizationAdapter extends BaseAdapter implements View.OnClickListener {

        @Override
        public int getCount() {
            // mOrganizationList is null until showDialogWidthData runs; the count goes through
            // CollectionUtils.isEmpty before size is read.
            return CollectionUtils.isEmpty(mOrganizationList) ? 0 : mOrganizationList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions; getItem offers no entry, so data is read from
            // mOrganizationList by position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_organization, parent, false);
                holder = ViewHolder.findAndCacheViews(convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Organization org = mOrganizationList.get(position);
            // For example, with selectedId 12 and rows with ids 5 and 12, only the second is
            // checked; setting the state on every bind also clears a recycled row's old check.
            if (org.id == mSelectId) {
                holder.select.setChecked(true);
            } else {
                holder.select.setChecked(false);
            }
            holder.name.setText(org.orgName);
            // Position goes under its own key because the plain tag already holds the ViewHolder.
            convertView.setTag(R.id.position, position);
            convertView.setOnClickListener(this);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag(R.id.position);
            Organization org = mOrganizationList.get(position);
            // Tapping the already selected organization only closes the dialog without notifying.
            if (org.id != mSelectId) {
                if (mListener != null) {
                    mListener.OnOrganizationSelect(org, mTag);
                }
            }
            dismisssDialog();
        }
    }
}
