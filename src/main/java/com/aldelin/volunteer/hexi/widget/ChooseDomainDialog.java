/*
 * A full-width translucent dialog that lists domain entries with a radio button each, checking the
 * row whose displayName equals the current selection. showDialogWidthData copies the caller's
 * list, stores a tag and the current name, refreshes the adapter and shows the dialog. Tapping a
 * row reports that entry and the tag to the listener only when it differs from the current name,
 * and then closes the dialog. The adapter reads the dialog's fields directly, so showDialog alone
 * shows whatever was loaded last.
 */
package com.aldelin.volunteer.hexi.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.entity.DomainEntity;
import com.aldelin.volunteer.hexi.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class ChooseDomainDialog {
    private Context mContext;
    private Dialog mDialog;
    private OnDomainSelected mListener;
    private ListView mListView;
    private OrganizationAdapter mAdapter;
    private ArrayList<DomainEntity.ProperdityDict> mDomainEntity;
    private String mSelectDomain;
    private Object mTag;

    public interface OnDomainSelected {
        void OnDomainSelect(DomainEntity.ProperdityDict domain, Object tag);
    }

    public ChooseDomainDialog(Context context) {
        mContext = context;
        createDialog(context);
    }

    public ChooseDomainDialog(Context context, OnDomainSelected listener) {
        mContext = context;
        mListener = listener;
        createDialog(context);
    }

    public void setOnOrganizationSelected(OnDomainSelected listener) {
        mListener = listener;
    }

    private void createDialog(Context context) {
        mDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_choose_organization, null);
        // A minimum width of the full screen width makes the dialog span the screen under the
        // translucent, title-less theme.
        view.setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels);
        mDialog.setContentView(view);
        mListView = (ListView) view.findViewById(R.id.listview);
        mAdapter = new OrganizationAdapter();
        mListView.setAdapter(mAdapter);
    }

    public void showDialog() {
        // Refreshes rows in case the data fields changed since the dialog was last shown.
        mAdapter.notifyDataSetChanged();
        mDialog.show();
    }

    public void showDialogWidthData(List<DomainEntity.ProperdityDict> list, Object tag, String domain) {
        // The list is reused across calls; clear plus addAll copies the entries, so later changes
        // to the caller's list don't show here, and a null list throws NullPointerException.
        if (mDomainEntity == null) {
            mDomainEntity = new ArrayList<>();
        }
        mDomainEntity.clear();
        mDomainEntity.addAll(list);
        mTag = tag;
        mSelectDomain = domain;
        mAdapter.notifyDataSetChanged();
        mDialog.show();
    }

    /**
     * Dismisses only while showing, so a repeated call does nothing.
     */
    private void dismisssDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }


    /**
     * Caches the row's child lookups in the view's plain tag, so recycled rows skip findViewById.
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
            // mDomainEntity stays null until showDialogWidthData runs; the count goes through
            // CollectionUtils.isEmpty before size is read.
            return CollectionUtils.isEmpty(mDomainEntity) ? 0 : mDomainEntity.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions; getItem offers no entry, so data is read from
            // mDomainEntity by position.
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
            DomainEntity.ProperdityDict org = mDomainEntity.get(position);
            // TextUtils.equals treats two nulls as equal, so with no selected name only a row
            // whose displayName is also null is checked; setting the state on every bind also
            // clears the check left on a recycled row.
            if (TextUtils.equals(org.displayName, mSelectDomain)) {
                holder.select.setChecked(true);
            } else {
                holder.select.setChecked(false);
            }
            holder.name.setText(org.displayName);
            // Position goes under its own key because the plain tag already holds the ViewHolder.
            convertView.setTag(R.id.position, position);
            convertView.setOnClickListener(this);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag(R.id.position);
            DomainEntity.ProperdityDict org = mDomainEntity.get(position);
            // Tapping the row that is already selected only closes the dialog without notifying.
            if (!org.displayName.equals(mSelectDomain)) {
                if (mListener != null) {
                    mListener.OnDomainSelect(org, mTag);
                }
            }
            dismisssDialog();
        }
    }
}
