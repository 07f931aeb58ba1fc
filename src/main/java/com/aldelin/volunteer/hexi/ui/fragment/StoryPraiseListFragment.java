/*
 * Lists the users who praised a clue, loaded page by page. The lazy-loading adapter asks for pages
 * of 20 through its listener, loadPublicPageData requests that page for the clue id, and the
 * result's total and rows go back into the adapter. EventBus registration lasts for the fragment's
 * whole lifetime, from onCreate to onDestroy, and an EventPrise event restarts loading from the
 * first page. The list view and the adapter are each created once and reused whenever the
 * fragment's view is rebuilt.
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
 * 问题详情->帮忙
 */
public class StoryPraiseListFragment extends ScrollableFragment implements ScrollableHelper.ScrollableContainer {

    /**
     * Comes from the "clue_id" argument, which newInstance supplies.
     */
    private long clueId;
    private LazyLoadListView lazyLoadListView;
    private PraiseAdapter praiseAdapter;

    public static StoryPraiseListFragment newInstance(long clueId) {
        StoryPraiseListFragment fragment = new StoryPraiseListFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("clue_id", clueId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clueId = getArguments().getLong("clue_id");
        // Registered here and unregistered in onDestroy, so events still arrive while only the
        // view is destroyed.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent on first use; after that the cached view is detached from its
        // old parent, because a view cannot belong to two parents.
        if (lazyLoadListView == null) {
            lazyLoadListView = (LazyLoadListView) inflater.inflate(R.layout.fragment_clue_comment, null);
        } else {
            if (lazyLoadListView.getParent() != null) {
                ((ViewGroup) lazyLoadListView.getParent()).removeView(lazyLoadListView);
            }
        }
        // The adapter outlives view re-creation, so an existing one only redraws instead of
        // restarting the paging.
        if (praiseAdapter == null) {
            praiseAdapter = new PraiseAdapter(getActivity(), lazyLoadListView);
            praiseAdapter.setPageSize(20);
            // The listener is installed before resetAndLoad so that any page request the reset
            // makes is routed to loadPublicPageData.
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

    private void loadPublicPageData(int page, int pageSize) {
        // page and pageSize come straight from the adapter's request; the fixed 8L argument is
        // passed through unchanged.
        API.getPraisesUserList(getActivity(), clueId, 8L, page, pageSize,
                new SimpleResponseListener<PriseUserListResponse>() {
                    @Override
                    public void onSuccess(PriseUserListResponse response) {
                        if (response.isSuccess()) {
                            if (response.isSuccess()) {
                                // The total is set before this page's rows are handed to the
                                // adapter.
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
                        // A network error both informs the user and tells the adapter that the
                        // requested page failed.
                        ToastUtil.toast(getActivity(), error.getErrorMsg());
                        praiseAdapter.onLazyDataError();
                    }
                });
    }

    /**
     * Views of one praise row, looked up once per inflated row and stored in its tag.
     */
    class ViewHolder {
        public View spaceView;
        public RemoteCircleImageView icon;
        public TextView name;
        public TextView time;
        public ImageView v_icon;
    }

    public class PraiseAdapter extends LazyLoadListAdapter<PriseUser> {
        public PraiseAdapter(Context context, LazyLoadListView lazyLoadListView) {
            super(context, lazyLoadListView);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            PriseUser comment = getItem(position);
            ViewHolder holder;
            // A recycled view without a tag is treated like no view at all and inflated again.
            if (view == null || view.getTag() == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.prise_user_item, null);
                holder = new ViewHolder();
                holder.v_icon = (ImageView) view.findViewById(R.id.v_icon);
                holder.name = (TextView) view.findViewById(R.id.comment_item_name);
                holder.time = (TextView) view.findViewById(R.id.comment_item_time);
                holder.icon = (RemoteCircleImageView) view.findViewById(R.id.comment_item_icon);
                holder.spaceView = view.findViewById(R.id.view_space);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // The spacer is first set back to visible because a recycled row may have been the
            // last row before; only the row at the last list position hides it.
            if (holder.spaceView != null) {
                holder.spaceView.setVisibility(View.VISIBLE);
                if (position == getList().size() - 1) {
                    holder.spaceView.setVisibility(View.GONE);
                }
            }
            if (comment != null) {
                // Clearing the image first stops a recycled row from showing the previous user's
                // avatar while the new one loads.
                holder.icon.setImageUri(null);
                holder.name.setText(comment.nickName);
                // praiseDate is a numeric string of milliseconds since the epoch, parsed with
                // Long.valueOf, so a non-numeric value throws NumberFormatException.
                if (!StringUtils.isEmpty(comment.praiseDate)) {
                    Date date = new Date(Long.valueOf(comment.praiseDate));
                    holder.time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date));
                }
                if (comment.headerUrl != null) {
                    holder.icon.setImageUri(comment.headerUrl);
                } else {
                    holder.icon.setImageResource(R.drawable.icon_default_user_head);
                }
                // The verified badge shows only for a certifiedType above zero; null, zero or
                // negative values hide it, which also resets recycled rows.
                Long certifyType = comment.certifiedType;
                if (certifyType != null && certifyType > 0) {
                    holder.v_icon.setVisibility(View.VISIBLE);
                } else {
                    holder.v_icon.setVisibility(View.GONE);
                }
            }
            return view;
        }
    }

    /**
     * Lets the enclosing scroll container coordinate its scrolling with this list.
     */
    @Override
    public View getScrollableView() {
        return lazyLoadListView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any praise event reloads the list from its first page so that a new praise appears.
     */
    @Subscribe
    public void onEventMainThread(EventPrise e) {
        praiseAdapter.resetAndLoad();
    }
}
