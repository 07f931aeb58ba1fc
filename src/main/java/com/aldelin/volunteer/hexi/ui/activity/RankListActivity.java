/*
 * Shows a paged points ranking for the department of the current area, with a pinned row for the
 * signed-in user above the list. initView binds that row into meHolder, styles and hides it, then
 * asks for the user's own rank. On success it fills and shows the row and posts an
 * EventRefreshRank on the default EventBus. The list uses a RankAdapter with page size 10, whose
 * pull and lazy callbacks both go through getLocalRank. Each request keeps its own isOnPull flag,
 * which picks the pull or lazy fill or error method when it returns. Tapping the pinned row opens
 * AreaRankListActivity.
 */
package com.aldelin.volunteer.hexi.ui.activity;

import android.content.Context;
import android.content.Intent;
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
import com.aldelin.volunteer.hexi.App;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.entity.Rank;
import com.aldelin.volunteer.hexi.api.response.RankListResponse;
import com.aldelin.volunteer.hexi.api.response.RankResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.eventbus.EventRefreshRank;
import com.aldelin.volunteer.hexi.widget.ActionBarHost;
import com.aldelin.volunteer.hexi.widget.RemoteCircleImageView;

import org.greenrobot.eventbus.EventBus;

public class RankListActivity extends ActionBarActivity implements View.OnClickListener {

    /**
     * Holder for the pinned row, bound once from the activity layout in initView; the callback in
     * initModel writes into it, so it must be bound before that request starts.
     */
    private ViewHolder meHolder;
    private PtrLazyListView ptrLazyListView;
    private PtrLazyLoadAdapter<Rank> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.needSession();
        setContentView(R.layout.activity_rank_list);
        setTitle(R.string.module_rank);
        addRightButton(new ActionBarHost.RightButton(getString(R.string.score_rule), new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                startActivity(new Intent(RankListActivity.this, ScoreRuleActivity.class));
            }
        }));
        initView();

    }

    /**
     * Shared by the pinned row and every list item; list items never look up orgName, so it stays
     * null in their holders and only the pinned row may use it.
     */
    class ViewHolder {

        TextView fen;
        TextView rank;
        TextView name;
        TextView orgName;
        TextView me_fen;
        View line_me, divider;
        RemoteCircleImageView img_head;
        ImageView v_icon;
    }

    private void initModel() {
        // No request is made when the user id is empty, so the pinned row stays hidden as initView
        // left it.
        if (!TextUtils.isEmpty(user.getId())) {
            API.getMyRank(this, App.getApplication().getAreaSpecialEntity().departmentNo,
                    new SimpleResponseListener<RankResponse>() {

                        @Override
                        public void onSuccess(RankResponse response) {
                            // The response can arrive after the activity has begun finishing; in
                            // that case no view is touched and no event is posted.
                            if (isFinishing()) {
                                return;
                            }
                            if (response.isSuccess()) {
                                Rank mMyRank = response.response.getModule();
                                // The certification icon shows only for a certified type above
                                // zero, and is hidden again for zero or below.
                                if(user.getCertifiedType()>0){
                                    meHolder.v_icon.setVisibility(View.VISIBLE);
                                }
                                else{
                                    meHolder.v_icon.setVisibility(View.GONE);
                                }
                                // The only place the pinned row becomes visible, so it appears
                                // only after a successful rank response.
                                meHolder.line_me.setVisibility(View.VISIBLE);
                                
                                meHolder.name.setText(user.getNickName());
                                meHolder.orgName.setText(App.getApplication().getAreaSpecialEntity().orgName);
                                meHolder.me_fen.setText(Html.fromHtml("<i>" + mMyRank.pointsStatistics.sumPoints + "积分<i>"));
                                if (!TextUtils.isEmpty(user.getHeaderUrl())) {
                                    meHolder.img_head.setImageUri(user.getHeaderUrl());
                                }
                                else{
                                    meHolder.img_head.setImageResource(R.drawable.icon_default_user_head);

                                }
                                // A rank of 7 shows "No.7"; a rank of 0 or less leaves the text
                                // empty rather than showing an invalid position.
                                meHolder.fen.setText(mMyRank.rankingNo > 0 ? "No." + mMyRank.rankingNo : "");
                                // Department number, rank and total points are sent to any
                                // subscriber of EventRefreshRank, and only on a successful
                                // response.
                                EventRefreshRank event = new EventRefreshRank();
                                event.departmentNo = App.getApplication().getAreaSpecialEntity().departmentNo;
                                event.rankingNo = mMyRank.rankingNo;
                                event.sumPoints = mMyRank.pointsStatistics.sumPoints;
                                EventBus.getDefault().post(event);
                            } else {
                                toastIfResumed(response.getErrorMessage());
                            }
                        }


                        @Override
                        public void onError(HError error) {
                            super.onError(error);
                            toastIfResumed(error.getErrorMsg());
                        }
                    });
        }
    }

    private void initView() {
        meHolder = new ViewHolder();
        meHolder.fen = (TextView) findViewById(R.id.fen);
        meHolder.rank = (TextView) findViewById(R.id.rank);
        meHolder.name = (TextView) findViewById(R.id.name);
        meHolder.orgName = (TextView) findViewById(R.id.tv_org_name);
        meHolder.me_fen = (TextView) findViewById(R.id.me_fen);
        meHolder.line_me = findViewById(R.id.line_me);
        meHolder.divider = findViewById(R.id.v_divider);
        meHolder.img_head = (RemoteCircleImageView) findViewById(R.id.img_head);
        meHolder.v_icon = (ImageView) findViewById(R.id.v_icon);
        // Styling comes before hiding, so the row already has its final look when initModel's
        // callback makes it visible.
        setMeStyle();
        meHolder.line_me.setVisibility(View.GONE);

        meHolder.divider.setVisibility(View.GONE);
        meHolder.orgName.setVisibility(View.VISIBLE);
        meHolder.line_me.setOnClickListener(this);
        // Called before the list adapter exists; only meHolder is needed by its callback, and that
        // is already bound at this point.
        initModel();
        ptrLazyListView = (PtrLazyListView) findViewById(R.id.ptr_lazy_list_view);
        adapter = new RankAdapter(this, ptrLazyListView);
        // This size comes back as pageSize in both pager callbacks and is passed straight to the
        // server request.
        adapter.setPageSize(10);
        adapter.setOnPtrLazyLoadPagerListener(new PtrLazyLoadAdapter.OnPtrLazyLoadPagerListener() {
            @Override
            public void onPull(int page, int pageSize) {
                // A pull passes true, so its result replaces the list through fillPullData; a lazy
                // load passes false and appends through fillLazyData.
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

    private void loadPageData(int page, int pageSize, boolean isOnPull) {
        loadPublicPageData(page, pageSize, isOnPull);
    }

    /**
     * isOnPull is final because the anonymous listener reads it when the response arrives, which
     * ties each reply to the kind of load that sent it.
     */
    private void loadPublicPageData(int page, int pageSize, final boolean isOnPull) {
        API.getLocalRank(this, App.getApplication().getAreaSpecialEntity().departmentNo, page,
                pageSize, new SimpleResponseListener<RankListResponse>() {
            @Override
            public void onSuccess(RankListResponse response) {
                if (isFinishing()) {
                    return;
                }
                if (response.isSuccess()) {
                    onDataSuccess(response, isOnPull);
                } else {
                    // On a server-reported failure a toast is shown and the adapter is told of
                    // the error, so it can end its pull or lazy-load state.
                    toastIfResumed(response.getErrorMessage());
                    onDataError(isOnPull);
                }
            }

            @Override
            public void onError(HError error) {
                onDataError(isOnPull);
            }
        });
    }

    private void onDataSuccess(RankListResponse response, boolean isOnPull) {
        // The result is checked again, so a failed response that reaches here still ends the
        // adapter's loading state through onDataError.
        if (response.isSuccess()) {
            // The total is set before the rows are filled, so the adapter knows the full count
            // when it takes in the new page.
            adapter.setTotal(response.response.getModule().total);
            if (isOnPull) {
                adapter.fillPullData(response.response.getModule().rows);
            } else {
                adapter.fillLazyData(response.response.getModule().rows);
            }
        } else {
            onDataError(isOnPull);
        }
    }

    private void onDataError(boolean isOnPull) {
        if (isOnPull) {
            adapter.onPullDataError();
        } else {
            adapter.onLazyDataError();
        }

    }

    public class RankAdapter extends PtrLazyLoadAdapter<Rank> {

        public RankAdapter(Context context, PtrLazyListView ptrLazyListView) {
            super(context, ptrLazyListView);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused only when it carries a holder tag; otherwise item_rank is
            // inflated and its holder is built and tagged.
            ViewHolder holder = null;
            Rank mRank = getItem(position);
            if (convertView == null || convertView.getTag() == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_rank, null);
                holder = new ViewHolder();
                holder.fen = (TextView) convertView.findViewById(R.id.fen);
                holder.rank = (TextView) convertView.findViewById(R.id.rank);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.me_fen = (TextView) convertView.findViewById(R.id.me_fen);
                holder.line_me = convertView.findViewById(R.id.line_me);
                holder.divider = convertView.findViewById(R.id.v_divider);
                holder.img_head = (RemoteCircleImageView) convertView.findViewById(R.id.img_head);
                holder.v_icon = (ImageView) convertView.findViewById(R.id.v_icon);
                // Item style is set only once, when the view is created; the binding below sets
                // only content, so recycled views keep their style.
                setListStyle(holder);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if(mRank.certifiedType>0){
                holder.v_icon.setVisibility(View.VISIBLE);
            }
            else{
                holder.v_icon.setVisibility(View.GONE);
            }
            // The rank shown is the list position plus one, not the rankingNo field: position 0
            // shows "1", position 9 shows "10".
            holder.rank.setText("" + (position + 1));
            holder.name.setText(mRank.pointsStatistics.userName);
            String fen = mRank.pointsStatistics.sumPoints + "积分";
            holder.me_fen.setText(Html.fromHtml("<i>" + fen + "</i>"));
            if (TextUtils.isEmpty(mRank.userHeaderUrl)) {
                holder.img_head.setImageResource(R.drawable.icon_default_user_head);
            } else {
                holder.img_head.setImageUri(mRank.userHeaderUrl);
            }
            return convertView;
        }
    }

    /**
     * List items show the rank column and divider and hide fen; setMeStyle does the reverse, so
     * the pinned row shows its rank through fen.
     */
    private void setListStyle(ViewHolder holder) {
        holder.line_me.setBackgroundColor(getResources().getColor(R.color.white));
        holder.rank.setVisibility(View.VISIBLE);
        holder.me_fen.setVisibility(View.VISIBLE);
        holder.divider.setVisibility(View.VISIBLE);
        holder.me_fen.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
        holder.fen.setVisibility(View.GONE);
    }

    private void setMeStyle() {
        meHolder.line_me.setBackgroundColor(getResources().getColor(R.color.me_bg_gray));
        meHolder.rank.setVisibility(View.GONE);
        meHolder.me_fen.setVisibility(View.VISIBLE);
        meHolder.me_fen.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
        meHolder.fen.setTextColor(getResources().getColor(R.color.theme_color));
        meHolder.fen.setTypeface(Typeface.MONOSPACE, Typeface.NORMAL);
    }

    @Override
    public void onClick(View view) {
        // Only the pinned row is registered with this listener, in initView; any other id falls to
        // the empty default.
        switch (view.getId()) {
        case R.id.line_me:
            startActivity(new Intent(this, AreaRankListActivity.class));
            break;

        default:
            break;
        }

    }
}
