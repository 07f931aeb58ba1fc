/*
 * Lists company phones that match a name, page by page, with pull-to-refresh and loading on
 * scroll, and calls the number of a tapped entry. PtrLazyLoadAdapter drives loading through onPull
 * and onLazy, which both reach loadPublicPageData with the page and size it asks for; each reply
 * goes back to the adapter as rows or as an error on the same path. setCompanyName changes the
 * search term and asks the adapter to refresh. A row tap stores the entry in phone and shows an
 * action sheet built once and then reused.
 */
package com.aldelin.volunteer.hexi.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.mobilelibrary.widget.ActionSheetDialog;
import com.aldelin.mobilelibrary.widget.ActionSheetHelper;
import com.aldelin.mobilelibrary.widget.list.PtrLazyListView;
import com.aldelin.mobilelibrary.widget.list.PtrLazyLoadAdapter;
import com.aldelin.volunteer.hexi.App;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.entity.CommonPhone;
import com.aldelin.volunteer.hexi.api.response.CommonPhoneListResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.util.ToastUtil;

public class PhonesSearchFragment extends BaseFragment {

  /**
   * Search term sent with every page request; changed only through setCompanyName.
   */
  private String mCompanyName = "";
  private PtrLazyListView ptrLazyListView;
  private PtrLazyLoadAdapter<CommonPhone> adapter;
  private CommonPhone phone;
  private TextView mCallPhone;

  private ActionSheetDialog operationDialog;

  @Override
  public void onCreate(Bundle savedInstanceState){
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
    View view = inflater.inflate(R.layout.fragment_phone_search_list, container, false);
    ptrLazyListView = (PtrLazyListView)view.findViewById(R.id.ptr_lazy_list_view);
    adapter = new PhonesSearchAdapter(getActivity(), ptrLazyListView);
    // Each request asks for 15 rows.
    adapter.setPageSize(15);
    adapter.setOnPtrLazyLoadPagerListener(new PtrLazyLoadAdapter.OnPtrLazyLoadPagerListener(){
      @Override
      public void onPull(int page, int pageSize){
        loadPageData(page, pageSize, true);
      }

      @Override
      public void onLazy(int page, int pageSize){
        loadPageData(page, pageSize, false);
      }
    });
    ptrLazyListView.setAdapter(adapter);
    // The first load runs as soon as the view is built, using the current mCompanyName.
    adapter.resetAndLoad();

    ptrLazyListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id){
        // Looks the entry up by the row id cast to int rather than by position, so this relies on
        // the adapter's ids matching item indexes.
        phone = adapter.getItem((int)id);
        if (operationDialog == null) {
          View view1 = getActivity().getLayoutInflater().inflate(
              R.layout.dialog_my_comment_operation, null);
          mCallPhone = (TextView)view1.findViewById(R.id.reply_comment);
          view1.findViewById(R.id.reply_comment).setOnClickListener(mOnClickListener);
          view1.findViewById(R.id.delete_comment).setVisibility(View.GONE);
          view1.findViewById(R.id.cancel).setOnClickListener(mOnClickListener);

          operationDialog = ActionSheetHelper.createActionDialog(getActivity(), view1);
        }
        // Updated on every tap, since the dialog and its text view are created just once.
        mCallPhone.setText(phone.telePhone);
        operationDialog.show();
      }
    });
    return view;
  }

  View.OnClickListener mOnClickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v){
      switch (v.getId()) {
        case R.id.cancel:
          // Cancel only closes the sheet; phone keeps the last pick until the next tap replaces
          // it.
          operationDialog.dismiss();
          break;
        case R.id.reply_comment:
          operationDialog.dismiss();
          if (phone != null) {
            // Starts the call straight away with a tel: URI, which Android permits only when the
            // app holds CALL_PHONE.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone.telePhone));
            startActivity(intent);
          }
          break;
      }
    }
  };

  /**
   * Single entry point for both adapter callbacks; it forwards its arguments unchanged.
   */
  private void loadPageData(final int page, final int pageSize, final boolean isOnPull){
    loadPublicPageData(page, pageSize, isOnPull);
  }

  private void loadPublicPageData(final int page, final int pageSize, final boolean isOnPull){
    API.getPhoneByNameList(getActivity(),
        App.getApplication().getAreaSpecialEntity().departmentNo, mCompanyName, page, pageSize,
        new SimpleResponseListener<CommonPhoneListResponse>(){

          @Override
          public void onSuccess(CommonPhoneListResponse response){
            // Answers that arrive while isFinishing reports true are dropped, leaving the adapter
            // as it was.
            if (!isFinishing()) {
              // A failed answer shows its message and ends the pending load as an error on the
              // same path that started it.
              if (!response.isSuccess()) {
                ToastUtil.toast(getActivity(), response.getErrorMessage());
                onDataError(isOnPull);
              } else {
                onDataSuccess(response, isOnPull);
              }
            }

          }

          @Override
          public void onError(HError error){
            super.onError(error);
            ToastUtil.toast(getActivity(), error.getErrorMsg());
            onDataError(isOnPull);

          }

        });
  }

  private void onDataSuccess(CommonPhoneListResponse response, boolean isOnPull){
    if (response.isSuccess()) {
      // The total goes to the adapter before the rows; isOnPull picks the fill method that matches
      // the callback which started the load.
      adapter.setTotal(response.response.getModule().total);
      if (isOnPull)
        adapter.fillPullData(response.response.getModule().rows);
      else
        adapter.fillLazyData(response.response.getModule().rows);
    } else {
      onDataError(isOnPull);
    }
  }

  private void onDataError(boolean isOnPull){
    if (isOnPull)
      adapter.onPullDataError();
    else
      adapter.onLazyDataError();
  }

  public String getCompanyName(){
    return mCompanyName;
  }

  public void setCompanyName(String name){
    // Null or empty names are ignored, so this cannot clear the term; it also needs onCreateView
    // to have run, since it uses adapter.
    if (!TextUtils.isEmpty(name)) {
      mCompanyName = name;
      adapter.autoRefresh();
    }
  }

  public class PhonesSearchAdapter extends PtrLazyLoadAdapter<CommonPhone> {

    public PhonesSearchAdapter(Context context, PtrLazyListView ptrlv){
      super(context, ptrlv);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
      CommonPhone rank = (CommonPhone)getItem(position);
      ViewHolder vh;
      if (convertView == null) {
        convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_phone, null);
        vh = new ViewHolder();

        vh.phone = (TextView)convertView.findViewById(R.id.phone);
        convertView.setTag(vh);
      } else {
        vh = (ViewHolder)convertView.getTag();
      }
      // Rows show the company name only; the number is shown in the action sheet.
      vh.phone.setText(rank.companyName);
      return convertView;
    }
  }

  class ViewHolder {

    TextView phone;
  }
}
