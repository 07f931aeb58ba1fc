/*
 * Lists the area's safety service guides page by page with pull-to-refresh and loading on scroll,
 * and opens a detail screen for a tapped guide. The adapter asks for pages through onPull and
 * onLazy, both going to loadPublicPageData for the area's department number, and each reply
 * returns to the adapter as a total and rows or as an error on the same path. A row tap fetches
 * the full record by id and only then starts SafeDetailActivity with it.
 */
package com.aldelin.volunteer.hexi.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.mobilelibrary.widget.list.PtrLazyListView;
import com.aldelin.mobilelibrary.widget.list.PtrLazyLoadAdapter;
import com.aldelin.volunteer.hexi.App;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.entity.ServiceGuide;
import com.aldelin.volunteer.hexi.api.entity.ServiceGuideListResponse;
import com.aldelin.volunteer.hexi.api.entity.ServiceSafeVoResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.ui.activity.SafeDetailActivity;
import com.aldelin.volunteer.hexi.util.ServerTimeUtils;

public class SafeFragment extends Fragment {

  private PtrLazyListView ptrLazyListView;
  private PtrLazyLoadAdapter<ServiceGuide> adapter;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
    View view = inflater.inflate(R.layout.simple_prtlazy_listview, null);
    ptrLazyListView = (PtrLazyListView)view.findViewById(R.id.ptr_lazy_list_view);
    adapter = new GuideAdapter(getActivity(), ptrLazyListView);
    // Each page holds 15 guides.
    adapter.setPageSize(15);
    adapter.setOnPtrLazyLoadPagerListener(new PtrLazyLoadAdapter.OnPtrLazyLoadPagerListener(){
      @Override
      public void onPull(int page, int pageSize){
        loadPublicPageData(page, pageSize, true);
      }

      @Override
      public void onLazy(int page, int pageSize){
        loadPublicPageData(page, pageSize, false);
      }
    });
    ptrLazyListView.setAdapter(adapter);
    // Loads the first page as soon as the view exists.
    adapter.resetAndLoad();

    ptrLazyListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

      @Override
      public void onItemClick(AdapterView<?> parent, View view, final int position, long id){
        // Fetches the full record by the guide's id as text; the list row holds only the title and
        // date.
        API.getServiceSafeById(getActivity(),
            adapter.getItem(position).id.toString(),
            new SimpleResponseListener<ServiceSafeVoResponse>(){

              @Override
              public void onSuccess(ServiceSafeVoResponse response){
                // No screen opens on a failed answer, and the activity check skips the start when
                // the fragment is no longer attached as the reply comes back.
                if (response.isSuccess() && getActivity() != null) {
                  Intent intent = new Intent(getActivity(), SafeDetailActivity.class);
                  // The record is passed under the extra key "data".
                  intent.putExtra("data", response.response.getModule());
                  getActivity().startActivity(intent);
                }

              }
            });
      }
    });
    return view;
  }

  /**
   * isOnPull is carried through so the answer reaches the adapter path that asked for it.
   */
  private void loadPublicPageData(final int page, final int pageSize, final boolean isOnPull){
    // A network error ends the adapter's loading state as a failed answer does.
    API.getServiceSafeList(getActivity(),
        App.getApplication().getAreaSpecialEntity().departmentNo, page, pageSize,
        new SimpleResponseListener<ServiceGuideListResponse>(){

          @Override
          public void onSuccess(ServiceGuideListResponse response){
            onDataSuccess(response, isOnPull);
          }

          @Override
          public void onError(HError error){
            super.onError(error);
            onDataError(isOnPull);
          }
        });
  }

  private void onDataSuccess(ServiceGuideListResponse response, boolean isOnPull){
    if (response.isSuccess()) {
      // The total is set before the rows are handed over; isOnPull picks pull or lazy fill.
      adapter.setTotal(response.response.getModule().total);
      if (isOnPull)
        adapter.fillPullData(response.response.getModule().rows);
      else
        adapter.fillLazyData(response.response.getModule().rows);
    } else {
      onDataError(isOnPull);
    }
  }

  /**
   * Maps a failure to the adapter's pull or lazy error handler, so the matching loading state
   * ends.
   */
  private void onDataError(boolean isOnPull){
    if (isOnPull)
      adapter.onPullDataError();
    else
      adapter.onLazyDataError();
  }

  class GuideAdapter extends PtrLazyLoadAdapter<ServiceGuide> {

    public GuideAdapter(Context context, PtrLazyListView ptrlv){
      super(context, ptrlv);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
      ServiceGuide mberResponse = (ServiceGuide)getItem(position);
      ViewHolder h = null;
      // Rebuilds the row when there is no recycled view or the recycled one carries no holder in
      // its tag.
      if (convertView == null || convertView.getTag() == null) {
        convertView = getActivity().getLayoutInflater().inflate(R.layout.item_notice_list, null);
        h = new ViewHolder();
        h.title = (TextView)convertView.findViewById(R.id.title);
        h.msg = (TextView)convertView.findViewById(R.id.msg);
        h.msg.setVisibility(View.GONE);// 先隐藏
        h.img = (ImageView)convertView.findViewById(R.id.image);
        h.img.setVisibility(View.GONE);// 先隐藏
        convertView.setTag(h);
      } else {
        h = (ViewHolder)convertView.getTag();
      }
      h.title.setText(mberResponse.serviceTitle);
      // updateDate is unboxed with longValue, so a null date throws NullPointerException here; the
      // number is then formatted by ServerTimeUtils.
      h.msg.setText(ServerTimeUtils.TimeToDisplay(mberResponse.updateDate.longValue()));
      return convertView;
    }
  }

  class ViewHolder {

    private TextView title;
    private TextView msg;
    private ImageView img;
    RadioButton all_cout;
    RadioButton shi_cout;
    TextView line1;
    TextView line2;
    RadioGroup mTabGroup;
  }
}
