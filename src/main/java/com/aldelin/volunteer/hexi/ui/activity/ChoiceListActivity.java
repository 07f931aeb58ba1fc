/*
 * Shows a paged list of weekly selections for the app's current area department and opens a detail
 * screen for a tapped row. The adapter's pull callback and lazy callback both go to
 * loadPublicPageData with a flag saying which one fired. When the API.getChoiceList request
 * returns, the flag picks between the fill and error hooks for that same mode, so the adapter
 * leaves the loading state it entered. Rows are drawn by the inner adapter, which keeps each row's
 * views in a ViewHolder stored as the row view's tag.
 */
package com.aldelin.volunteer.hexi.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.mobilelibrary.widget.list.PtrLazyListView;
import com.aldelin.mobilelibrary.widget.list.PtrLazyLoadAdapter;
import com.aldelin.volunteer.hexi.App;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.entity.WeeklySelection;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.api.response.WeeklySelectionListResponse;
import com.aldelin.volunteer.hexi.util.ServerTimeUtils;
import com.aldelin.volunteer.hexi.widget.RemoteImageView;

/**
 * 每周精选界面
 */
public class ChoiceListActivity extends ActionBarActivity{

	private PtrLazyListView ptrLazyListView;
	private ViewHolder meHolder;
	private WeeklySelectionAdapter adapter;
	long mInfoType = 4L;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choice_list);
		setTitle("每周精选");
		initView();
	}

	private void initView() {
		meHolder = new ViewHolder();
		ptrLazyListView = (PtrLazyListView) findViewById(R.id.ptr_lazy_list_view);
		adapter = new WeeklySelectionAdapter(this, ptrLazyListView);
		adapter.setPageSize(15);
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
		// Starts the first page load only after the adapter has been attached to the list view.
		adapter.resetAndLoad();
		ptrLazyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped position indexes the adapter's backing list directly.
				WeeklySelection info = adapter.getList().get(position);
				// Case type "2" opens the image detail and "1" opens the HTML detail, each with
				// the whole entry as the "data" extra; "-1" opens the clue detail; any other value
				// does nothing.
				if (info.getCaseType().equals("2")) {
					Intent intent = new Intent(ChoiceListActivity.this, ChoiceImageDetailActivity.class);
					intent.putExtra("data", info);
					startActivity(intent);
				} else if(info.getCaseType().equals("1")){
					Intent intent = new Intent(ChoiceListActivity.this, ChoiceHtmlDetailActivity.class);
					intent.putExtra("data", info);
					startActivity(intent);
				}else if(info.getCaseType().equals("-1")){
					// Only the entry id is passed, as a string; the other arguments are null,
					// false or zero.
					ClueDetailActivity.launch(ChoiceListActivity.this,null,String.valueOf(info.getId()),false,false,0l,0l,null);
				}
			}
		});
	}

	private void loadPageData(int page, int pageSize, boolean isOnPull) {
		loadPublicPageData(page,pageSize,isOnPull);
	}

	/**
	 * 加载公众版分页数据
	 * @param page
	 * @param pageSize 页大小
	 * @param isOnPull  是否是下拉刷新
	 *
	 */
	private void loadPublicPageData(int page, int pageSize, final boolean isOnPull) {
		// The department number is read from the application's area entity on each request, so
		// every page follows the area in effect at that moment.
		API.getChoiceList(ChoiceListActivity.this, App.getApplication().getAreaSpecialEntity().departmentNo,
				page, pageSize, new SimpleResponseListener<WeeklySelectionListResponse>() {
					@Override
					public void onSuccess(WeeklySelectionListResponse response) {
						if (!isFinishing()) {
							if (response.isSuccess()) {
								onDataSuccess(response, isOnPull);
							} else {
								// A failed business response shows a toast and ends the adapter's
								// pull or lazy state through the matching error hook.
								toastIfResumed(response.getErrorMessage());
								onDataError(isOnPull);
							}
						}
					}

					@Override
					public void onError(HError error) {
						// Transport errors have no finishing check and no toast; they only end the
						// adapter's pull or lazy state.
						onDataError(isOnPull);
					}
				});

	}

	private void onDataSuccess(WeeklySelectionListResponse response, boolean isOnPull) {
		// This repeats the caller's success check, so a failed response that reaches here still
		// ends the loading state through onDataError.
		if (response.isSuccess()) {
			// The server total is stored before the page's rows are handed to the adapter.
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

	/**
	 * Caches the three views of one row so that recycled rows skip findViewById.
	 */
	class ViewHolder {
		private TextView title;
		private TextView time;
		private RemoteImageView image;
	}

	public class WeeklySelectionAdapter extends PtrLazyLoadAdapter<WeeklySelection> {

		public WeeklySelectionAdapter(Context context, PtrLazyListView ptrLazyListView) {
			super(context, ptrLazyListView);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder tempHolder;
			final WeeklySelection weeklySelection = getItem(position);
			// A recycled view without a tag is treated like a missing one and inflated again, so
			// the cast below only sees views built here.
			if (convertView == null || convertView.getTag() == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_choice_list, null);
				tempHolder = new ViewHolder();
				tempHolder.image = (RemoteImageView) convertView.findViewById(R.id.iv_choice);
				tempHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
				tempHolder.time = (TextView) convertView.findViewById(R.id.tv_time);
				convertView.setTag(tempHolder);
			} else {
				tempHolder = (ViewHolder) convertView.getTag();
			}
			// A null or empty image URL hides the image view; setImageUri is still called for
			// every row, so a recycled row receives the current row's URL either way.
			if (weeklySelection.getCaseImgUrl() == null || "".equals(weeklySelection.getCaseImgUrl())) {
				tempHolder.image.setVisibility(View.GONE);
			} else {
				tempHolder.image.setVisibility(View.VISIBLE);
			}
			tempHolder.image.setImageUri(weeklySelection.getCaseImgUrl());
			tempHolder.title.setText(weeklySelection.getTitle());
			// The start time is formatted for display by ServerTimeUtils.DateToDisplay.
			tempHolder.time.setText(ServerTimeUtils.DateToDisplay(weeklySelection.getStartTime()));
			return convertView;
		}
	}
}
