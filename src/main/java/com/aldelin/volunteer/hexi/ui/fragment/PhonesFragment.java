/*
 * Shows the area's phone directory as an expandable list of categories, each holding company phone
 * entries, and lets the user call a chosen number. updateData asks the API for the current
 * department's categories, and fillData copies the rows into mPhoneGroup, which ExpandableAdapter
 * reads for every count and view. Tapping a child stores that entry in mPhone and shows a reused
 * action sheet whose call button starts a phone call to it. An empty result or a network error
 * hides the list and shows the center text view instead.
 */
package com.aldelin.volunteer.hexi.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.mobilelibrary.widget.ActionSheetDialog;
import com.aldelin.mobilelibrary.widget.ActionSheetHelper;
import com.aldelin.volunteer.hexi.App;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.entity.CategoryPhoneEntity;
import com.aldelin.volunteer.hexi.api.entity.CommonPhone;
import com.aldelin.volunteer.hexi.api.response.CategoryPhoneEntityListResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.util.CollectionUtils;
import com.aldelin.volunteer.hexi.util.ToastUtil;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录
 * 
 */
public class PhonesFragment extends Fragment {

  private ExpandableListView mListView;
  /**
   * Category rows shared with ExpandableAdapter; created in onCreate, which Android runs before
   * onCreateView, so the list exists by the time the adapter is attached.
   */
  private ArrayList<CategoryPhoneEntity> mPhoneGroup;
  private PtrFrameLayout mPtrFrame;
  private ExpandableAdapter mAdapter;
  /**
   * Entry picked by the last child tap; read by the call button and cleared by cancel.
   */
  private CommonPhone mPhone;
  /**
   * Built on the first child tap and kept, so later taps only change its text and show it again.
   */
  private ActionSheetDialog operationDialog;
  private TextView mCallPhone, mCenter;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
    View view = inflater.inflate(R.layout.fragment_phone_list, null);
    mPtrFrame = (PtrClassicFrameLayout)view.findViewById(R.id.ptr_frame);
    mListView = (ExpandableListView)view.findViewById(R.id.ptr_list_view);
    mCenter = (TextView)view.findViewById(R.id.tv_center);

    updateData();
    // No group arrow, divider or highlight comes from the list itself; getGroupView draws its own
    // expand icon instead.
    mListView.setGroupIndicator(null);
    mListView.setDivider(null);
    mListView.setSelector(android.R.color.transparent);
    mAdapter = new ExpandableAdapter();
    mListView.setAdapter(mAdapter);
    mPtrFrame.disableWhenHorizontalMove(true);
    mPtrFrame.setPtrHandler(new PtrHandler(){

      @Override
      public void onRefreshBegin(final PtrFrameLayout frame){
        // Refresh ends at once without a new request, so pulling does not reload the directory;
        // only updateData fetches it.
        mPtrFrame.refreshComplete();
      }

      @Override
      public boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content,
          final View header){
        // Allows the pull only when the list is scrolled to its top, as the library's default
        // check decides.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
      }
    });

    mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

      @Override
      public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
          int childPosition, long id){
        // Maps the tapped position to a phone, e.g. group 2, child 0 takes the first companyPhones
        // entry of the third category.
        mPhone = mPhoneGroup.get(groupPosition).companyPhones.get(childPosition);
        if (operationDialog == null) {
          // The comment-operation layout is reused: reply_comment becomes the call button showing
          // the number, and delete_comment is hidden.
          View view = getActivity().getLayoutInflater().inflate(
              R.layout.dialog_my_comment_operation, null);
          mCallPhone = (TextView)view.findViewById(R.id.reply_comment);
          view.findViewById(R.id.reply_comment).setOnClickListener(mOnClickListener);
          view.findViewById(R.id.delete_comment).setVisibility(View.GONE);
          view.findViewById(R.id.cancel).setOnClickListener(mOnClickListener);
          operationDialog = ActionSheetHelper.createActionDialog(getActivity(), view);
        }
        // Text is refreshed on each tap because the dialog is built only once.
        mCallPhone.setText(mPhone.telePhone);
        operationDialog.show();
        return true;
      }
    });

    return view;
  }

  public void updateData(){
    // Requests the directory for the department of the current area, passing 1 and 100 as fixed
    // paging arguments.
    API.getPhoneList(getActivity(),
        App.getApplication().getAreaSpecialEntity().departmentNo, 1l, 100l,
        new SimpleResponseListener<CategoryPhoneEntityListResponse>(){

          @Override
          public void onSuccess(CategoryPhoneEntityListResponse response){
            // A reply that arrives but reports failure only shows its message; the current rows
            // and which view is visible stay as they were.
            if (response.isSuccess()) {
              fillData(response.response.getModule().rows);
            } else {
              ToastUtil.toast(getActivity(), response.getErrorMessage());
            }
          }

          @Override
          public void onError(HError error){
            super.onError(error);
            ToastUtil.toast(getActivity(), error.getErrorMsg());
            // On a network error the list is hidden and the center text shown, whatever rows were
            // loaded before.
            mPtrFrame.setVisibility(View.GONE);
            mCenter.setVisibility(View.VISIBLE);
          }
        });

  }

  @Override
  public void onCreate(Bundle savedInstanceState){
    super.onCreate(savedInstanceState);
    mPhoneGroup = new ArrayList<CategoryPhoneEntity>();
  }

  View.OnClickListener mOnClickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v){
      switch (v.getId()) {
        case R.id.cancel:
          // Cancel forgets the picked entry; the next child tap sets it again.
          mPhone = null;
          operationDialog.dismiss();
          break;
        case R.id.reply_comment:
          operationDialog.dismiss();
          if (mPhone != null) {
            // ACTION_CALL places the call directly instead of opening the dialer, which Android
            // allows only when the app holds the CALL_PHONE permission.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mPhone.telePhone));
            startActivity(intent);

          }
          break;
      }
    }
  };

  /**
   * Results replace earlier rows, so calling updateData again does not duplicate groups.
   */
  private void fillData(List<CategoryPhoneEntity> list){
    // A list that CollectionUtils reports as empty keeps the old rows in mPhoneGroup but hides the
    // list and shows the center text.
    if (!CollectionUtils.isEmpty(list)) {
      mPhoneGroup.clear();
      mPhoneGroup.addAll(list);
      mPtrFrame.setVisibility(View.VISIBLE);
      mCenter.setVisibility(View.GONE);
      // Redraws the groups from the replaced rows.
      mAdapter.notifyDataSetChanged();
    } else {
      mPtrFrame.setVisibility(View.GONE);
      mCenter.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Reads mPhoneGroup directly on every call, so after notifyDataSetChanged it reflects whatever
   * fillData last stored.
   */
  public class ExpandableAdapter extends BaseExpandableListAdapter {

    @Override
    public int getGroupCount(){
      return mPhoneGroup == null ? 0 : mPhoneGroup.size();
    }

    @Override
    public int getChildrenCount(int groupPosition){
      return mPhoneGroup == null ? 0 : mPhoneGroup.get(groupPosition).companyPhones.size();
    }

    @Override
    public Object getGroup(int groupPosition){
      return mPhoneGroup.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition){
      return mPhoneGroup.get(groupPosition).companyPhones.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition){
      // Group ids equal positions, e.g. the third group has id 2.
      return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition){
      // Child ids restart at 0 in each group, so they are unique only together with the group id.
      return childPosition;
    }

    @Override
    public boolean hasStableIds(){
      return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
        ViewGroup parent){
      GroupHolder gViewHolder;
      // Inflates and caches the holder only for a fresh row; recycled rows reuse the holder stored
      // in their tag.
      if (convertView == null) {
        convertView = LayoutInflater.from(getActivity())
            .inflate(R.layout.expandablelistview_board, null);
        gViewHolder = new GroupHolder();
        gViewHolder.icon = (ImageView)convertView.findViewById(R.id.expandable_img);
        gViewHolder.text = (TextView)convertView.findViewById(R.id.expandable_text);
        convertView.setTag(gViewHolder);
      } else {
        gViewHolder = (GroupHolder)convertView.getTag();
      }
      // The icon is set on every bind, down for an open group and right for a closed one, since a
      // recycled row keeps its last icon.
      if (isExpanded == true) {
        gViewHolder.icon.setImageResource(R.drawable.icon_expand_down);
      } else {
        gViewHolder.icon.setImageResource(R.drawable.icon_expand_right);
      }
      gViewHolder.text.setText(mPhoneGroup.get(groupPosition).categoryName);
      return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
        View convertView, ViewGroup parent){
      ChildrenHolder cViewHolder;
      if (convertView == null) {
        convertView = LayoutInflater.from(getActivity()).inflate(R.layout.expand_child_item, null);
        cViewHolder = new ChildrenHolder();
        cViewHolder.text = (TextView)convertView.findViewById(R.id.expandable_text);
        convertView.setTag(cViewHolder);
      } else {
        cViewHolder = (ChildrenHolder)convertView.getTag();
      }
      // Child rows show only the company name; the number appears in the action sheet after a tap.
      cViewHolder.text.setText(mPhoneGroup.get(groupPosition).companyPhones.get(childPosition).companyName);
      return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition){
      return true;
    }
  }

  /**
   * Caches a group row's views so rebinding a recycled row skips findViewById.
   */
  private class GroupHolder {

    ImageView icon;
    TextView text;
  }

  private class ChildrenHolder {

    TextView text;
  }

}
