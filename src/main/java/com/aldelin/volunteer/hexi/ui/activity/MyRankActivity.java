/*
 * Shows the points screen after calling needSession, then adds a header with two text fields and
 * two tappable areas above the pull-to-refresh list. Both header areas send their clicks to this
 * activity's onClick. A nested lazy-load adapter inflates list rows and keeps a ViewHolder in each
 * row's tag so recycled rows can reuse it.
 */
package com.aldelin.volunteer.hexi.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldelin.mobilelibrary.widget.list.PtrLazyListView;
import com.aldelin.mobilelibrary.widget.list.PtrLazyLoadAdapter;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.entity.RankExchangeEntity;

public class MyRankActivity extends ActionBarActivity implements View.OnClickListener {
	private TextView tvRank;
	private TextView tvRankRanking;

	private PtrLazyListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		needSession();
		setContentView(R.layout.activity_my_rank);
		setTitle("我的积分");

		listView = (PtrLazyListView) findViewById(R.id.list_view);
		listView.addHeaderView(createHeaderView());
	}

	private View createHeaderView() {
		// With a null parent the header's root layout parameters from XML are not applied; the
		// list gives it its own when the header is added.
		View view = LayoutInflater.from(this).inflate(R.layout.layout_header_my_rank, null);
		tvRank = (TextView) view.findViewById(R.id.tv_rank);
		tvRankRanking = (TextView) view.findViewById(R.id.tv_rank_ranking);

		// Passing this routes both taps into onClick, keyed by the view id.
		view.findViewById(R.id.layout_rank_detail).setOnClickListener(this);
		view.findViewById(R.id.layout_area_ranking).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	static class RankExchangeAdapter extends PtrLazyLoadAdapter<RankExchangeEntity> {

		public RankExchangeAdapter(Context context, PtrLazyListView ptrLazyListView) {
			super(context, ptrLazyListView);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A null convertView means no recycled row exists, so a new one is inflated and its
			// holder stored in the tag; otherwise the holder is read back from the tag.
			if (null == convertView) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_rank_exchange_list, null);
				ViewHolder viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			}

			return convertView;
		}
	}

	static class ViewHolder {

		public ViewHolder(View convertView) {

		}
	}
}
