/*
 * Shows the paged list of users who praised one clue. The clue id goes from newInstance into the
 * arguments and is read back in onCreate. The adapter's lazy-load callback calls
 * loadPublicPageData with a page and size, and the answer sets the total and appends rows, or
 * marks the load as failed. The list view and adapter live in fields across view re-creation, so
 * only the first onCreateView starts loading. While created, the fragment is registered on the
 * default EventBus, and each EventPrise resets the list and loads it again.
 */
package com.aldelin.volunteer.hexi.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.mobilelibrary.util.StringUtils;
import com.aldelin.mobilelibrary.widget.list.LazyLoadListAdapter;
import com.aldelin.mobilelibrary.widget.list.LazyLoadListView;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.entity.PriseUser;
import com.aldelin.volunteer.hexi.api.response.PriseUserListResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.eventbus.EventPrise;
import com.aldelin.volunteer.hexi.util.ToastUtil;
import com.aldelin.volunteer.hexi.widget.RemoteCircleImageView;
import com.aldelin.volunteer.hexi.widget.ScrollableHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as the scrollable container by handing out its list view through getScrollableView.
 */
public class CluePraiseListFragment extends ScrollableFragment implements ScrollableHelper.ScrollableContainer {

    /**
     * Read from the "clue_id" argument in onCreate, before any view exists, so every page request
     * already has it.
     */
    private long clueId;
    private LazyLoadListView lazyLoadListView;
    private PraiseAdapter praiseAdapter;

    /**
     * Use this instead of the constructor: the framework keeps the arguments bundle when it
     * re-creates the fragment, and onCreate reads the id back under the same key.
     */
    public static CluePraiseListFragment newInstance(long clueId) {
        CluePraiseListFragment fragment = new CluePraiseListFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("clue_id", clueId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clueId = getArguments().getLong("clue_id");
        // Paired with the unregister in onDestroy, so events arrive for the whole fragment
        // lifetime, not just while a view exists.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and reused. On later calls it may still sit in the old container,
        // and it must be detached first, because Android throws when a view that already has a
        // parent is added again.
        if (lazyLoadListView == null) {
            lazyLoadListView = (LazyLoadListView) inflater.inflate(R.layout.fragment_clue_comment, null);
        } else {
            if (lazyLoadListView.getParent() != null) {
                ((ViewGroup) lazyLoadListView.getParent()).removeView(lazyLoadListView);
            }
        }
        // Only the first creation sets up paging with 20 rows per page and starts the first load;
        // a re-created view just redraws the rows the adapter already holds.
        if (praiseAdapter == null) {
            praiseAdapter = new PraiseAdapter(getActivity(), lazyLoadListView);
            praiseAdapter.setPageSize(20);
            praiseAdapter.setOnLazyPagerListener(new LazyLoadListAdapter.OnLazyLoadPagerListener() {
                @Override
                public void onLazy(int page, int pageSize) {
                    loadPublicPageData(page, pageSize);
                }
            });
            praiseAdapter.resetAndLoad();
        } else {
            praiseAdapter.notifyDataSetChanged();
        }
        return lazyLoadListView;
    }

    /**
     * A successful answer sets the total and appends the page's rows. A failed answer only shows
     * the server message as a toast. A network error shows a toast and also ends the lazy load in
     * the error state.
     */
    private void loadPublicPageData(int page, int pageSize) {
        API.getPraisesUserList(getActivity(), clueId, 0, page, pageSize, new SimpleResponseListener<PriseUserListResponse>() {
            @Override
            public void onSuccess(PriseUserListResponse response) {
                if (response.isSuccess()) {
                    if (response.isSuccess()) {
                        praiseAdapter.setTotal(response.response.getModule().total);
                        praiseAdapter.fillLazyData(response.response.getModule().rows);
                    } else {
                        praiseAdapter.onLazyDataError();
                    }
                } else {
                    ToastUtil.toast(getActivity(), response.getErrorMessage());
                }
            }

            @Override
            public void onError(HError error) {
                ToastUtil.toast(getActivity(), error.getErrorMsg());
                praiseAdapter.onLazyDataError();
            }
        });

    }

    @Override
    public View getScrollableView() {
        return lazyLoadListView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }

    @Subscribe
    public void onEventMainThread(EventPrise event) {
        praiseAdapter.resetAndLoad();
    }


    /**
     * Kept in each row's tag so the child views are looked up once per inflated row.
     */
    class ViewHolder {

        public TextView name;
        public RemoteCircleImageView icon;
        public TextView time;
        public ImageView v_icon;
        public View spaceView;
    }


    public class PraiseAdapter extends LazyLoadListAdapter<PriseUser> {

        public PraiseAdapter(Context context, LazyLoadListView lazyLoadListView) {
            super(context, lazyLoadListView);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PriseUser comment = getItem(position);
            ViewHolder mHolder;
            // A recycled row without a tag is inflated again, so every row that is bound carries a
            // ViewHolder.
            if (convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.prise_user_item, null);
                mHolder = new ViewHolder();
                mHolder.v_icon = (ImageView) convertView.findViewById(R.id.v_icon);
                mHolder.name = (TextView) convertView.findViewById(R.id.comment_item_name);
                mHolder.time = (TextView) convertView.findViewById(R.id.comment_item_time);
                mHolder.icon = (RemoteCircleImageView) convertView.findViewById(R.id.comment_item_icon);
                mHolder.spaceView = convertView.findViewById(R.id.view_space);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            // The spacer shows under every row except the last. With 5 loaded rows, positions 0 to
            // 3 show it and position 4 hides it. It is reset to VISIBLE first because a recycled
            // row may have been the last one before.
            if (mHolder.spaceView != null) {
                mHolder.spaceView.setVisibility(View.VISIBLE);
                if (position == getList().size() - 1) {
                    mHolder.spaceView.setVisibility(View.GONE);
                }
            }
            if (comment != null) {
                // 先设为空, 防止图片异步加载时机不一致错乱
                mHolder.icon.setImageUri(null);
                mHolder.name.setText(comment.nickName);
                // praiseDate holds epoch milliseconds as a decimal string. It is formatted in the
                // device's default time zone, and a non-numeric value makes Long.valueOf throw
                // NumberFormatException.
                if (!StringUtils.isEmpty(comment.praiseDate)) {
                    Date date = new Date(Long.valueOf(comment.praiseDate));
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String result = sdf.format(date);
                    mHolder.time.setText(result);
                }
                // Only a null URL falls back to the default head; an empty string is still passed
                // to the image view.
                if (comment.headerUrl != null) {
                    mHolder.icon.setImageUri(comment.headerUrl);
                } else {
                    mHolder.icon.setImageResource(R.drawable.icon_default_user_head);
                }
                // The verified badge shows only when certifiedType is positive; null or 0 hides
                // it.
                Long certifyType = comment.certifiedType;
                if (null != certifyType && certifyType > 0) {
                    mHolder.v_icon.setVisibility(View.VISIBLE);
                } else {
                    mHolder.v_icon.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

    }
}
