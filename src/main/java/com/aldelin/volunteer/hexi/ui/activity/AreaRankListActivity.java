package com.aldelin.volunteer.hexi.ui.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.mobilelibrary.widget.list.PtrLazyListView;
import com.aldelin.mobilelibrary.widget.list.PtrLazyLoadAdapter;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.entity.Rank;
import com.aldelin.volunteer.hexi.api.response.RankListResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.widget.RemoteCircleImageView;

/**
 * 各区域排名: the user's points and rank in each area, opened from the "me" row of
 * RankListActivity; each row is drawn in that screen's item_rank, with the area in place of the
 * name and the user's rank there in place of the list position.
 */
public class AreaRankListActivity extends ActionBarActivity {

    private PtrLazyLoadAdapter<Rank> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needSession();
        setContentView(R.layout.simple_prtlazy_listview);
        setTitle(R.string.area_rank_title);
        PtrLazyListView ptrLazyListView = (PtrLazyListView) findViewById(R.id.ptr_lazy_list_view);
        adapter = new AreaRankAdapter(this, ptrLazyListView);
        adapter.setPageSize(10);
        adapter.setOnPtrLazyLoadPagerListener(new PtrLazyLoadAdapter.OnPtrLazyLoadPagerListener() {
            @Override
            public void onPull(int page, int pageSize) {
                loadPageData(page, pageSize, true);
            }

            @Override
            public void onLazy(int page, int pageSize) {
                loadPageData(page, pageSize, false);
            }
        });
        ptrLazyListView.setAdapter(adapter);
        adapter.resetAndLoad();
    }

    private void loadPageData(int page, int pageSize, final boolean isOnPull) {
        API.getScoreRank(this, page, pageSize, new SimpleResponseListener<RankListResponse>() {
            @Override
            public void onSuccess(RankListResponse response) {
                if (isFinishing()) {
                    return;
                }
                if (response.isSuccess()) {
                    adapter.setTotal(response.response.getModule().total);
                    if (isOnPull) {
                        adapter.fillPullData(response.response.getModule().rows);
                    } else {
                        adapter.fillLazyData(response.response.getModule().rows);
                    }
                } else {
                    toastIfResumed(response.getErrorMessage());
                    onDataError(isOnPull);
                }
            }

            @Override
            public void onError(HError error) {
                super.onError(error);
                onDataError(isOnPull);
            }
        });
    }

    private void onDataError(boolean isOnPull) {
        if (isOnPull) {
            adapter.onPullDataError();
        } else {
            adapter.onLazyDataError();
        }
    }

    class ViewHolder {
        TextView rank;
        TextView name;
        TextView me_fen;
        RemoteCircleImageView img_head;
        ImageView v_icon;
    }

    public class AreaRankAdapter extends PtrLazyLoadAdapter<Rank> {

        public AreaRankAdapter(Context context, PtrLazyListView ptrLazyListView) {
            super(context, ptrLazyListView);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            Rank mRank = getItem(position);
            if (convertView == null || convertView.getTag() == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_rank, null);
                holder = new ViewHolder();
                holder.rank = (TextView) convertView.findViewById(R.id.rank);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.me_fen = (TextView) convertView.findViewById(R.id.me_fen);
                holder.img_head = (RemoteCircleImageView) convertView.findViewById(R.id.img_head);
                holder.v_icon = (ImageView) convertView.findViewById(R.id.v_icon);
                // Same look as the list rows of RankListActivity.
                convertView.findViewById(R.id.fen).setVisibility(View.GONE);
                holder.me_fen.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.v_icon.setVisibility(mRank.certifiedType > 0 ? View.VISIBLE : View.GONE);
            holder.rank.setText("" + mRank.rankingNo);
            holder.name.setText(mRank.orgName);
            holder.me_fen.setText(Html.fromHtml("<i>" + mRank.pointsStatistics.sumPoints + "积分</i>"));
            if (TextUtils.isEmpty(mRank.userHeaderUrl)) {
                holder.img_head.setImageResource(R.drawable.icon_default_user_head);
            } else {
                holder.img_head.setImageUri(mRank.userHeaderUrl);
            }
            return convertView;
        }
    }
}
