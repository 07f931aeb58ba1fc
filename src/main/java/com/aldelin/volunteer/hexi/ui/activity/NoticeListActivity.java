/*
 * Shows a paged, pull-to-refresh list of notices from the server, filtered by an info type that
 * two radio tabs select. The adapter's pull and lazy callbacks go through loadPageData to
 * API.getNoticesList. Its result goes back into the adapter through fillPullData or fillLazyData,
 * or through the adapter's error hooks. mInfoType is the shared state: a tab change sets it and
 * then calls resetAndLoad, so every later request uses the new type. Tapping a row opens
 * NoticeDetailActivity, and an EventDeleteNotice removes the matching row from the local list.
 */
package com.aldelin.volunteer.hexi.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.mobilelibrary.widget.list.PtrLazyListView;
import com.aldelin.mobilelibrary.widget.list.PtrLazyLoadAdapter;
import com.aldelin.volunteer.hexi.App;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.entity.InformationVo;
import com.aldelin.volunteer.hexi.api.response.InformationVoListResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.eventbus.EventDeleteNotice;
import com.aldelin.volunteer.hexi.util.HtmlUtil;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 通知通告list
 *
 */
public class NoticeListActivity extends ActionBarActivity {
    /**
     * Pages through the notices 15 rows at a time and holds the loaded rows, which the click
     * handler and the delete event both read through getList.
     */
    private PtrLazyLoadAdapter<InformationVo> adapter;
    private PtrLazyListView ptrLazyListView;
    /**
     * Serves two roles: meHolder fills only the tab fields, and each list row fills only title,
     * image and msg, so the other fields stay null in each use.
     */
    class ViewHolder{
        RadioGroup mTabGroup;
        RadioButton shi_cout,all_cout;
        TextView line1,line2;
        private TextView title;
        private ImageView image;
        private TextView msg;
    }
    private ViewHolder meHolder;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_list);
        setTitle(R.string.module_propaganda);
        initView();
    }

    /**
     * The pager listener and the adapter are both set up before the first resetAndLoad, so the
     * first request has a handler ready.
     */
    private void initView() {
        meHolder = new ViewHolder();
        meHolder.line1 = (TextView) findViewById(R.id.line1);
        meHolder.line2 = (TextView) findViewById(R.id.line2);
        meHolder.shi_cout= (RadioButton) findViewById(R.id.shi_cout);
        meHolder.all_cout= (RadioButton) findViewById(R.id.all_cout);
        meHolder.mTabGroup = (RadioGroup) findViewById(R.id.group);
        // mTabChangeListener is a field initializer, so it already exists during construction,
        // before onCreate reaches this call.
        meHolder.mTabGroup.setOnCheckedChangeListener(mTabChangeListener);
        ptrLazyListView = (PtrLazyListView) findViewById(R.id.ptr_lazy_list_view);
        adapter = new NoticeAdapter( this, ptrLazyListView );
        // This 15 is the pageSize handed to onPull and onLazy and sent on to the server request.
        adapter.setPageSize(15);
        // Both callbacks share one loader, and the isOnPull flag records which one fired so the
        // result reaches the matching fill or error method.
        adapter.setOnPtrLazyLoadPagerListener( new PtrLazyLoadAdapter.OnPtrLazyLoadPagerListener() {

            @Override
            public void onPull( int page, int pageSize ) {
                loadPageData( page, pageSize, true );
            }

            @Override
            public void onLazy( int page, int pageSize ) {
                loadPageData( page, pageSize, false );
            }
        } );
        ptrLazyListView.setAdapter(adapter);
        adapter.resetAndLoad();
        ptrLazyListView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
                // The tapped position indexes the adapter's list directly, and only the item's
                // infoType and id go to the detail screen.
                InformationVo info = adapter.getList().get( position );
                NoticeDetailActivity.launch( NoticeListActivity.this, info.information.infoType, info.information.id );
            }
        } );
    }
    private void loadPageData( int page, int pageSize, boolean isOnPull ) {
        loadPublicPageData( page, pageSize, isOnPull );
    }

    /**
     * Each request reads mInfoType when it is built, so it uses the tab selected at that moment,
     * along with the current area's departmentNo.
     */
    private void loadPublicPageData( int page, int pageSize, final boolean isOnPull ) {
        API.getNoticesList( this, mInfoType,App.getApplication().getAreaSpecialEntity().departmentNo,page, pageSize,
                new SimpleResponseListener<InformationVoListResponse>(){
                    @Override
                    public void onSuccess( InformationVoListResponse response ) {
                        // Responses that arrive after the activity starts finishing are dropped,
                        // so the adapter is not touched then.
                        if ( !isFinishing() ) {
                            if ( response.isSuccess() ) {
                                onDataSuccess( response, isOnPull );
                            } else {
                                // A failed response shows a toast and calls the adapter's error
                                // hooks.
                                toastIfResumed( response.getErrorMessage() );
                                onDataError( isOnPull );
                            }
                        }
                    }

                    // A transport error only resets the adapter state, with no toast and no
                    // isFinishing check.
                    @Override
                    public void onError( HError error ) {
                        onDataError( isOnPull );
                    }
                } );
    }

    /**
     * The total is set before the rows are filled, and isSuccess is checked again here, so a
     * failed response still ends in onDataError.
     */
    private void onDataSuccess( InformationVoListResponse response, boolean isOnPull ) {
        if ( response.isSuccess() ) {
            adapter.setTotal( response.response.getModule().total );
            if ( isOnPull ) {
                adapter.fillPullData( response.response.getModule().rows );
            } else {
                adapter.fillLazyData( response.response.getModule().rows );
            }
        } else {
            onDataError( isOnPull );
        }
    }

    /**
     * Routes a failure to the adapter hook that matches how the page was requested.
     */
    private void onDataError( boolean isOnPull ) {
        if ( isOnPull ) {
            adapter.onPullDataError();
        } else {
            adapter.onLazyDataError();
        }
    }

    public class NoticeAdapter extends PtrLazyLoadAdapter<InformationVo> {

        public NoticeAdapter( Context context, PtrLazyListView ptrLazyListView ) {
            super( context, ptrLazyListView );
        }

        @Override
        public View getView( int position, View convertView, ViewGroup parent ) {
            InformationVo informationVo = (InformationVo) getItem( position );
            ViewHolder holder;

            // A recycled row is reused only if it carries a holder tag; otherwise a fresh row is
            // inflated and tagged.
            if ( convertView != null && convertView.getTag() != null ) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = getLayoutInflater().inflate( R.layout.item_notice_list, null );
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById( R.id.title );
                holder.msg = (TextView) convertView.findViewById( R.id.msg );
                holder.image = (ImageView) convertView.findViewById( R.id.image );
                convertView.setTag( holder );
            }
            holder.title.setText( informationVo.information.title );
            // HTML tags and "&nbsp;" entities are removed so the preview shows plain text.
            holder.msg.setText(HtmlUtil.delHTMLTag(informationVo.information.contentText).replace( "&nbsp;", "" ));
            // contentImgs is split on commas and only the first entry is loaded. Example:
            // "a.jpg,b.jpg" loads a.jpg, and an empty value hides the image.
            if ( TextUtils.isEmpty( informationVo.information.contentImgs ) ) {
                holder.image.setVisibility( View.GONE );
            } else {
                holder.image.setVisibility( View.VISIBLE );
                Glide.with( NoticeListActivity.this ).load( informationVo.information.contentImgs.split( "," )[0] )
                        .placeholder( R.color.default_image_bg ).into( holder.image );
            }

            return convertView;
        }
    }
    /**
     * Remembers the last checked id, so a repeated callback for the same tab does not reload. For
     * all_cout it sets type 4, highlights line1 and the all_cout text; for shi_cout it sets type
     * 1, highlights line2 and the shi_cout text.
     */
    private RadioGroup.OnCheckedChangeListener mTabChangeListener=new RadioGroup.OnCheckedChangeListener() {
        private int currentId;
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (currentId != checkedId) {
                currentId = checkedId;
                switch (checkedId) {
                    case R.id.all_cout:
                        mInfoType=4;
                        adapter.resetAndLoad();
                        meHolder.line1.setBackgroundResource(R.color.underline_blue);
                        meHolder.line2.setBackgroundResource(R.color.listview_divider_color);
                        meHolder.shi_cout.setTextColor(getResources().getColor(R.color.gray_txt));
                        meHolder.all_cout.setTextColor(getResources().getColor(R.color.underline_blue));
                        break;
                    case R.id.shi_cout:
                        mInfoType=1;
                        adapter.resetAndLoad();
                        meHolder.line1.setBackgroundResource(R.color.listview_divider_color);
                        meHolder.line2.setBackgroundResource(R.color.underline_blue);
                        meHolder.shi_cout.setTextColor(getResources().getColor(R.color.underline_blue));
                        meHolder.all_cout.setTextColor(getResources().getColor(R.color.gray_txt));
                        break;
                    default:
                        break;
                }
            }
        }
    };
    /**
     * The default of 4 is the value the all_cout tab sets, so the first load uses the same type as
     * that tab.
     */
    long mInfoType = 4;
    /**
     * 客户端删除通告item
     */
    @Subscribe
    public void onEventMainThread(EventDeleteNotice event) {
        // Scans the whole list and keeps the last item whose id matches. If one is found, it
        // removes that object and refreshes the list; if none matches, nothing changes.
        if (adapter != null) {
            List<InformationVo> informationVoList = adapter.getList();
            InformationVo deleInformation = null;
            if (informationVoList != null) {
                for (InformationVo vo : informationVoList) {
                    if (vo.information.id == event.noticeId) {
                        deleInformation = vo;
                    }
                }
                if (deleInformation != null) {
                    adapter.getList().remove(deleInformation);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
