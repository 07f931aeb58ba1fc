/*
 * Shows the official handling timeline for one clue in a scrollable expandable list, and lets the
 * clue's publisher rate the handling or ask for it to be handled again. On first display it
 * fetches up to three handling records for the clue; the first is kept as the base record and the
 * second and third as later rounds. The adapter flattens their steps into one group list with the
 * newest round first. Steps in state 3 can be expanded to show inner steps, which are fetched per
 * group on demand and cached by group position. After each data change the fragment redraws the
 * header and footer and posts an EventIsForceScore event on the EventBus saying whether a score is
 * still required.
 */
package com.aldelin.volunteer.hexi.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.mobilelibrary.util.NetworkUtils;
import com.aldelin.mobilelibrary.util.StringUtils;
import com.aldelin.photopicker.PhotoPreviewActivity;
import com.aldelin.volunteer.hexi.App;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.entity.InformationStep;
import com.aldelin.volunteer.hexi.api.entity.InformationStepVo;
import com.aldelin.volunteer.hexi.api.entity.InformationVo;
import com.aldelin.volunteer.hexi.api.entity.InnerStepVo;
import com.aldelin.volunteer.hexi.api.entity.StepAttachFiles;
import com.aldelin.volunteer.hexi.api.response.BooleanResponse;
import com.aldelin.volunteer.hexi.api.response.InformationStepVoResponse;
import com.aldelin.volunteer.hexi.api.response.InnerStepVoListResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.eventbus.EventIsForceScore;
import com.aldelin.volunteer.hexi.ui.activity.ClueDetailActivity;
import com.aldelin.volunteer.hexi.ui.activity.RepeatClueActivity;
import com.aldelin.volunteer.hexi.util.CollectionUtils;
import com.aldelin.volunteer.hexi.util.ToastUtil;
import com.aldelin.volunteer.hexi.widget.CollapsibleTextView;
import com.aldelin.volunteer.hexi.widget.RemoteImageView;
import com.aldelin.volunteer.hexi.widget.ScrollableHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ClueOfficialCommentFragment extends ScrollableFragment implements View.OnClickListener,
		ScrollableHelper.ScrollableContainer, ExpandableListView.OnGroupClickListener {
	private ExpandableListView mListView;
	private ExpandableAdapter mAdapter;
	private View mOfficeReplyLayout;
	private View mEvaluateLayout;
	private TextView mSubmit;
	private CollapsibleTextView mOfficeReply;
	private RatingBar mRatingBar;
	private TextView mShowAll;
	private View mRepeatView;
	private TextView mScoreHeader;

	/**
	 * Inner steps fetched for a state-3 group, keyed by flattened group position. A group has
	 * children only once its entry exists here.
	 */
	private HashMap<Integer, ArrayList<InnerStepVo>> mCache =
			new HashMap<Integer, ArrayList<InnerStepVo>>();
	/**
	 * Group positions with an inner-step request in flight; stops a second tap from sending a
	 * duplicate request. The entry is removed on every outcome, so a failed or empty response lets
	 * the next tap retry.
	 */
	private HashMap<Integer, Boolean> mCacheLoading = new HashMap<Integer, Boolean>();
	private long clueId;
	/**
	 * First record from the server list, and the only one whose score is read or written. Sp1 and
	 * Sp2 hold the second and third records, if present. The "latest" record is Sp2 if set, else
	 * Sp1, else this one.
	 */
	private InformationStepVo mInformationStepVo;
	private InformationStepVo mInformationStepVoSp1;
	private InformationStepVo mInformationStepVoSp2;

	/**
	 * Puts the clue id in the arguments so that onCreate can read it back after the fragment is
	 * recreated.
	 */
	public static ClueOfficialCommentFragment newInstance(long clueId) {
		ClueOfficialCommentFragment fragment = new ClueOfficialCommentFragment();
		Bundle bundle = new Bundle();
		bundle.putLong("clue_id", clueId);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.clueId = getArguments().getLong("clue_id");
	}

	/**
	 * Builds the list only once and reuses it when the view is recreated. A reused list is first
	 * detached from its old parent, because a view can have only one parent. The header, footer,
	 * adapter and score event are then refreshed from whatever data is already held. Step data is
	 * fetched only if none has arrived yet and the network is up.
	 */
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		if (mListView == null) {
			mListView = new ExpandableListView(getActivity());
			mListView.setDivider(null);
			mListView.setSelector(R.drawable.transparent);
			mListView.setGroupIndicator(null);
			mListView.addHeaderView(createHeader(inflater));
			mListView.addFooterView(createFooter(inflater));
			mAdapter = new ExpandableAdapter();
			mListView.setAdapter(mAdapter);
			mListView.setOnGroupClickListener(this);
		} else if (mListView.getParent() != null) {
			((ViewGroup) mListView.getParent()).removeView(mListView);
		}
		postScoreStatus();
		refreshView();
		mAdapter.notifyDataSetChanged();
		if (mInformationStepVo == null && NetworkUtils.isNetworkAvailable(getContext())) {
			loadStepData();
		}
		return mListView;
	}

	/**
	 * Consuming every group click stops the list from expanding groups by itself. Expansion is
	 * driven only by the per-row toggle button, through showInnerStep.
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		return true;
	}

	/**
	 * Expands a state-3 group. Cached inner steps are shown at once; otherwise one request per
	 * group is sent and the group expands when the data arrives. Groups in any other state are
	 * ignored. The cache key is the group position at request time, so it names a group only while
	 * the flattened order stays the same.
	 */
	private void showInnerStep(final int groupPosition) {
		final InformationStep step = (InformationStep) mAdapter.getGroup(groupPosition);
		if (step.state == 3) {
			if (mCache.containsKey(groupPosition)) {
				mListView.expandGroup(groupPosition);
			} else {
				if (!mCacheLoading.containsKey(groupPosition)) {
					mCacheLoading.put(groupPosition, true);
					if (NetworkUtils.isNetworkAvailable(getActivity())) {
						API.getOfficialHandleList(getActivity(), String.valueOf(step.id), new SimpleResponseListener<InnerStepVoListResponse>() {
							@Override
							public void onSuccess(InnerStepVoListResponse response) {
								// The response can arrive after the host activity has gone, so all
								// UI work is skipped in that case.
								if (getActivity() == null || getActivity().isFinishing()) {
									return;
								}
								mCacheLoading.remove(groupPosition);
								if (response.isSuccess()) {
									// A success with a null module clears the loading flag but
									// caches nothing, so the group stays collapsed and can be
									// retried.
									ArrayList<InnerStepVo> innerStepVo = response.response.getModule();
									if (innerStepVo != null) {
										mCache.put(groupPosition, innerStepVo);
										mAdapter.notifyDataSetChanged();
										mListView.expandGroup(groupPosition);
									}
								} else {
									ToastUtil.toast(getActivity(), response.getErrorMessage());
								}
							}

							@Override
							public void onError(HError error) {
								super.onError(error);
								if (getActivity() == null || getActivity().isFinishing()) {
									return;
								}
								mCacheLoading.remove(groupPosition);
								ToastUtil.toast(getActivity(), error.getErrorMsg());
							}
						});
					} else {
						mCacheLoading.remove(groupPosition);
						ToastUtil.toast(getActivity(), R.string.errcode_network_unavailable);
					}

				}
			}
		}
	}

	/**
	 * Fetches the clue's handling records. Only the first three list entries are used: index 0
	 * becomes the base record, 1 becomes Sp1 and 2 becomes Sp2. An empty or null list leaves all
	 * fields unchanged and the view as it was.
	 */
	private void loadStepData() {
		API.getOfficialList(this.getActivity(), String.valueOf(clueId), new SimpleResponseListener<InformationStepVoResponse>() {
			@Override
			public void onSuccess(InformationStepVoResponse response) {
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				if (response.isSuccess()) {
					ArrayList<InformationStepVo> list = response.response.getModule();
					if (list != null && !CollectionUtils.isEmpty(list)) {
						int size = list.size();
						mInformationStepVo = list.get(0);
						if (size > 1) {
							mInformationStepVoSp1 = list.get(1);
						}
						if (size > 2) {
							mInformationStepVoSp2 = list.get(2);
						}
						// Same refresh sequence as onCreateView, so the header, footer, group list
						// and score event match the new data.
						postScoreStatus();
						refreshView();
						mAdapter.notifyDataSetChanged();
					}
				} else {
					ToastUtil.toast(getActivity(), response.getErrorMessage());
				}
			}

			@Override
			public void onError(HError error) {
				super.onError(error);
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				ToastUtil.toast(getActivity(), error.getErrorMsg());

			}
		});
	}

	/**
	 * Posts true when the latest record has informationState 2, the current user published the
	 * clue, and the base record's score is still 0. In every other case it posts false, including
	 * when no data has loaded yet. A non-null latest record implies a base record, because Sp1 and
	 * Sp2 are only set together with it. The host activity must be a ClueDetailActivity.
	 */
	private void postScoreStatus() {
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		ClueDetailActivity activity = (ClueDetailActivity) getActivity();
		InformationVo mInformationVo = activity.getClue();
		InformationStepVo vo;
		if (mInformationStepVoSp2 == null) {
			if (mInformationStepVoSp1 == null) {
				vo = mInformationStepVo;
			} else {
				vo = mInformationStepVoSp1;
			}
		} else {
			vo = mInformationStepVoSp2;
		}
		if (vo != null && vo.informationState == 2 && mInformationVo != null && String.valueOf(mInformationVo.information.publishUserId).equals(App.getApplication().getUser_2().getId()) && mInformationStepVo.score == 0) {
			EventIsForceScore isForce = new EventIsForceScore();
			isForce.isForceScore = true;
			EventBus.getDefault().post(isForce);
		} else {
			EventIsForceScore isForce = new EventIsForceScore();
			isForce.isForceScore = false;
			EventBus.getDefault().post(isForce);
		}
	}

	/**
	 * Inflates the header that holds the official reply and the rating area, and keeps references
	 * that refreshView and scroe update later.
	 */
	public View createHeader(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.layout_clue_score, null);
		mOfficeReplyLayout = view.findViewById(R.id.clue_office_reply_layout);
		mEvaluateLayout = view.findViewById(R.id.clue_evaluate_layout);
		mSubmit = (TextView) view.findViewById(R.id.clue_evaluate_submit);
		mScoreHeader = (TextView) view.findViewById(R.id.clue_evaluate_header);
		mSubmit.setOnClickListener(this);
		mRatingBar = (RatingBar) view.findViewById(R.id.clue_evaluate_ratingbar);
		mRatingBar.setOnRatingBarChangeListener(new RatingBarListener());
		mOfficeReply = (CollapsibleTextView) view.findViewById(R.id.clue_office_reply);
		mShowAll = (TextView) view.findViewById(R.id.clue_show_all);
		// Long replies are collapsed; the toggle label switches between "show all" and "collapse".
		mOfficeReply.setToggleView(mShowAll, "查看全部", "收起");
		return view;
	}

	/**
	 * The footer holds the re-handle button. Its container is kept so that refreshView can show or
	 * hide it.
	 */
	private View createFooter(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.layout_clue_repeat, null);
		mRepeatView = view.findViewById(R.id.clue_repeat_layout);
		view.findViewById(R.id.clue_repeat).setOnClickListener(this);
		return view;
	}

	/**
	 * Chooses the header and footer state from the latest record. A base score above zero always
	 * shows the read-only rating. Otherwise, a finished record viewed by its publisher shows the
	 * rating form. In that case the re-handle footer appears only while there is no third record,
	 * so a clue can be re-handled at most twice. The official reply block follows the latest
	 * record's reply text.
	 */
	private void refreshView() {
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		ClueDetailActivity activity = (ClueDetailActivity) getActivity();
		InformationVo mInformationVo = activity.getClue();
		InformationStepVo vo;
		if (mInformationStepVoSp2 == null) {
			if (mInformationStepVoSp1 == null) {
				vo = mInformationStepVo;
			} else {
				vo = mInformationStepVoSp1;
			}
		} else {
			vo = mInformationStepVoSp2;
		}
		if (vo == null) {
			mOfficeReplyLayout.setVisibility(View.GONE);
			mEvaluateLayout.setVisibility(View.GONE);
			mRepeatView.setVisibility(View.GONE);
		} else {
			if (mInformationStepVo.score != 0) {
				mEvaluateLayout.setVisibility(View.VISIBLE);
				mRepeatView.setVisibility(View.GONE);// 已评分隐藏重新处理
				mSubmit.setVisibility(View.GONE);
				mRatingBar.setRating(mInformationStepVo.score);
				mRatingBar.setIsIndicator(true);
				mScoreHeader.setText(R.string.already_score);
			} else if (vo.informationState == 2 && mInformationVo != null && String.valueOf(mInformationVo.information.publishUserId).equals(App.getApplication().getUser_2().getId())) {// 已办结且为发布者显示评分和重新处理
				mEvaluateLayout.setVisibility(View.VISIBLE);
				mSubmit.setVisibility(View.VISIBLE);
				if (mInformationStepVoSp2 == null) {
					mRepeatView.setVisibility(View.VISIBLE);
				} else {
					mRepeatView.setVisibility(View.GONE);
				}
			} else {
				mEvaluateLayout.setVisibility(View.GONE);// 到了最后也不显示
				mRepeatView.setVisibility(View.GONE);
			}
			String sReply = vo.officialReply;
			if (!StringUtils.isEmpty(sReply)) {
				mOfficeReplyLayout.setVisibility(View.VISIBLE);
				mOfficeReply.setText(sReply);
			} else {
				mOfficeReplyLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Gives the submit button a different background depending on whether the rating, truncated to
	 * an int, is zero. For example, a rating of 0.5 truncates to 0 and keeps the zero-rating
	 * style.
	 */
	class RatingBarListener implements RatingBar.OnRatingBarChangeListener {
		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
			if ((int) ratingBar.getRating() == 0) {
				mSubmit.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btn_submit_divider));
			} else {
				mSubmit.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_submit_theme));
			}
		}

	}

	/**
	 * Submit sends the truncated rating only when it is at least 1. Re-handle passes the clue and
	 * its first re-handle record from the host activity to RepeatClueActivity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.clue_evaluate_submit:
				if ((int) mRatingBar.getRating() == 0) {
					ToastUtil.toast(getActivity(), R.string.toast_mark);
					break;
				} else {
					scroe();
				}
				break;
			case R.id.clue_repeat:
				ClueDetailActivity activity = (ClueDetailActivity) getActivity();
				RepeatClueActivity.launch(getActivity(), activity.getClue(), activity.getClueSp1());
				break;
			default:
		}
	}

	/**
	 * Sends the current user's id, the clue id and the int rating. On a true result it stores the
	 * score in the base record, so any later refreshView shows the scored state. It then posts a
	 * false force-score event and switches the header to the read-only rating itself, without a
	 * reload.
	 */
	private void scroe() {
		API.scoreById(getActivity(), App.getApplication().getUser_2().getId(), String.valueOf(clueId), (int) mRatingBar.getRating(), new SimpleResponseListener<BooleanResponse>() {
			@Override
			public void onSuccess(BooleanResponse response) {
				if (response.isSuccess() && response.response.getModule()) {
					if (mInformationStepVo != null) {
						mInformationStepVo.score = (long) mRatingBar.getRating();
					}
					ToastUtil.toast(getActivity(), R.string.success_score);
					EventIsForceScore isForce = new EventIsForceScore();
					isForce.isForceScore = false;
					EventBus.getDefault().post(isForce);
					mOfficeReplyLayout.setVisibility(View.GONE);
					mEvaluateLayout.setVisibility(View.VISIBLE);
					mRatingBar.setRating(mInformationStepVo.score);
					mRatingBar.setIsIndicator(true);
					mScoreHeader.setText(R.string.already_score);
					mSubmit.setVisibility(View.GONE);
					mRepeatView.setVisibility(View.GONE);
				} else {
					ToastUtil.toast(getActivity(), response.getErrorMessage());
				}
			}

			@Override
			public void onError(HError error) {
				super.onError(error);
				ToastUtil.toast(getActivity(), error.getErrorMsg());
			}
		});
	}

	@Override
	public View getScrollableView() {
		return mListView;
	}

	/**
	 * Flattens the records' steps into one group list: Sp2's steps first, then Sp1's, then the
	 * base record's. Children are the cached inner steps of a group. The adapter also handles taps
	 * on attachment thumbnails and on the expand/collapse button.
	 */
	public class ExpandableAdapter extends BaseExpandableListAdapter implements View.OnClickListener {

		@Override
		public int getGroupCount() {
			return getGroupCount1() + getGroupCount2() + getGroupCount3();
		}

		private int getGroupCount1() {
			return mInformationStepVo == null ? 0 : mInformationStepVo.informationSteps.size();
		}

		private int getGroupCount2() {
			return mInformationStepVoSp1 == null ? 0 : mInformationStepVoSp1.informationSteps.size();

		}

		private int getGroupCount3() {
			return mInformationStepVoSp2 == null ? 0 : mInformationStepVoSp2.informationSteps.size();
		}

		/**
		 * Maps a flat position to its record using the same boundaries as getGroup. Example with
		 * base 3, Sp1 2 and Sp2 1 steps: position 0 maps to Sp2, positions 1 and 2 map to Sp1, and
		 * positions 3 to 5 map to the base record.
		 */
		public InformationStepVo getGroupVo(int groupPosition) {
			InformationStepVo vo;
			int count3 = getGroupCount3();
			if (count3 > groupPosition) {
				vo = mInformationStepVoSp2;
			} else {
				int count2 = getGroupCount2();
				if (count2 > groupPosition - count3) {
					vo = mInformationStepVoSp1;
				} else {
					vo = mInformationStepVo;
				}
			}
			return vo;
		}

		/**
		 * Zero until the group's inner steps have been fetched and cached.
		 */
		@Override
		public int getChildrenCount(int groupPosition) {
			if (mCache.containsKey(groupPosition)) {
				return mCache.get(groupPosition).size();
			}
			return 0;
		}

		/**
		 * Subtracts the sizes of the blocks before the position to get the index inside its
		 * record. With counts base 3, Sp1 2 and Sp2 1, position 2 gives Sp1 index 2-1=1, and
		 * position 4 gives base index 4-2-1=1.
		 */
		@Override
		public Object getGroup(int groupPosition) {
			Object o;
			int count3 = getGroupCount3();
			if (count3 > groupPosition) {
				o = mInformationStepVoSp2.informationSteps.get(groupPosition);
			} else {
				int count2 = getGroupCount2();
				if (count2 > groupPosition - count3) {
					o = mInformationStepVoSp1.informationSteps.get(groupPosition - count3);
				} else {
					o = mInformationStepVo.informationSteps.get(groupPosition - count2 - count3);
				}
			}
			return o;
		}

		@Override
		public Object getChild(final int groupPosition, int childPosition) {
			return mCache.get(groupPosition).get(childPosition);
		}

		/**
		 * Ids are plain positions, reported as stable.
		 */
		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		/**
		 * Binds one step row: organisation, time, state label and colour, official reply, timeline
		 * connectors, reply bubble with attachment thumbnails, and the expand toggle for state-3
		 * steps. Every optional view is set on each bind, because recycled rows keep their old
		 * state.
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			GroupHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_information_step, null);
				holder = new GroupHolder();
				holder.pointHeader = convertView.findViewById(R.id.time_point_header);
				holder.point = (ImageView) convertView.findViewById(R.id.time_point);
				holder.progress = (TextView) convertView.findViewById(R.id.progress);
				holder.close = (TextView) convertView.findViewById(R.id.close);
				holder.bubble = (TextView) convertView.findViewById(R.id.bubble);
				holder.imageLine = convertView.findViewById(R.id.image_line);
				holder.imageLayout = (LinearLayout) convertView.findViewById(R.id.attach_file);
				// Sets the same id on every thumbnail slot in the layout, so the adapter's single
				// onClick can tell group thumbnails from child thumbnails by id.
				holder.imageArray = new RemoteImageView[holder.imageLayout.getChildCount()];
				for (int i = 0; i < holder.imageArray.length; i++) {
					holder.imageArray[i] = (RemoteImageView) holder.imageLayout.getChildAt(i);
					holder.imageArray[i].setId(R.id.image);
				}
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.org = (TextView) convertView.findViewById(R.id.org);
				holder.officialreply = (TextView) convertView.findViewById(R.id.officialreply);
				holder.bottomLine = convertView.findViewById(R.id.divider);

				holder.officeReplyLayout = convertView.findViewById(R.id.clue_office_reply_layout);
				holder.officeReply = (CollapsibleTextView) convertView.findViewById(R.id.clue_office_reply);
				holder.showAll = (TextView) convertView.findViewById(R.id.clue_show_all);
				holder.officeReply.setToggleView(holder.showAll, "查看全部", "收起");

				convertView.setTag(holder);
			} else {
				holder = (GroupHolder) convertView.getTag();
			}

			InformationStepVo stepVo = getGroupVo(groupPosition);
			InformationStep step = (InformationStep) getGroup(groupPosition);
			int count1 = getGroupCount1();
			int count2 = getGroupCount2();
			int count3 = getGroupCount3();

			if (step.orgName != null) {
				holder.org.setVisibility(View.VISIBLE);
				holder.org.setText(step.orgName);
			} else {
				holder.org.setVisibility(View.GONE);
			}

			if (groupPosition == 0 && !TextUtils.isEmpty(stepVo.officialReply)) {
				holder.officeReplyLayout.setVisibility(View.VISIBLE);
				holder.officeReply.setText(stepVo.officialReply);
			} else {
				holder.officeReplyLayout.setVisibility(View.GONE);
			}

			if (step.state == 3) {
				// createDate is parsed as epoch milliseconds and formatted in the device's default
				// time zone.
				holder.time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(step.createDate))));
			} else if (step.createDate != null) {
				holder.time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(step.createDate))));
			}
			holder.officeReplyLayout.setVisibility(View.GONE);
			if (step.state == 2) {
				holder.point.setImageResource(R.drawable.timeline_select);
				holder.progress.setText("办结");
				holder.progress.setTextColor(ActivityCompat
						.getColor(getActivity(), R.color.theme_color));
			} else if (step.state == 1 || step.state == 5) {
				holder.point.setImageResource(R.drawable.timeline_normal);
				holder.progress.setText("受理");
				holder.progress.setTextColor(ActivityCompat
						.getColor(getActivity(), R.color.text_color_primary));
			} else if (step.state == 6) {
				holder.point.setImageResource(R.drawable.timeline_normal);
				holder.progress.setText("退回");
				holder.progress.setTextColor(ActivityCompat
						.getColor(getActivity(), R.color.text_color_primary));
			} else if (step.state == 3) {
				holder.point.setImageResource(R.drawable.timeline_normal);
				holder.progress.setText("办理");
				holder.progress.setTextColor(ActivityCompat
						.getColor(getActivity(), R.color.text_color_primary));
			} else {
				// Any other state is labelled by block. Rows in the base record's block (position
				// at least count2 + count3) read "新增" (new); rows in later rounds read "重新提交"
				// (resubmitted) in the reply colour.
				holder.point.setImageResource(R.drawable.timeline_normal);
				if (groupPosition >= count2 + count3) {
					holder.progress.setText("新增");
					holder.progress.setTextColor(ActivityCompat.getColor(getActivity(),
							R.color.text_color_primary));
				} else {
					holder.progress.setText("重新提交");
					holder.progress.setTextColor(ActivityCompat.getColor(getActivity(),
							R.color.text_offical_reply));
				}
			}

			if (step.officialreply != null) {
				holder.officialreply.setVisibility(View.VISIBLE);
				holder.officialreply.setText("官方回复: " + step.officialreply);
			} else {
				holder.officialreply.setVisibility(View.GONE);
			}

			// Hides the upper timeline connector on the first row of each record's block. With
			// counts base 3, Sp1 2 and Sp2 1, those rows are 0, 1 and 3. When a record is empty,
			// its boundary falls on the same row as the next block's.
			if (groupPosition == 0 || groupPosition == count3
					|| groupPosition == count2 + count3) {

				holder.pointHeader.setVisibility(View.INVISIBLE);
			} else {
				holder.pointHeader.setVisibility(View.VISIBLE);
			}
			// Hides the divider on the last row of each block; with the same counts, these are
			// rows 0, 2 and 5. An empty Sp2 block gives -1, which matches no row.
			if (groupPosition != count3 - 1 && groupPosition != count2 + count3 - 1
					&& groupPosition != count1 + count2 + count3 - 1) {
				holder.bottomLine.setVisibility(View.VISIBLE);
			} else {
				holder.bottomLine.setVisibility(View.GONE);
			}
			holder.imageLine.setVisibility(View.GONE);
			holder.imageLayout.setVisibility(View.GONE);
			// The bubble and thumbnails appear only when the record's opinionSwit is 1 and the
			// step has reply text. Thumbnails also need state 2 or 3. Slots beyond the attachment
			// count are made INVISIBLE rather than GONE, so the row keeps its spacing.
			if (stepVo.opinionSwit == 1 && !TextUtils.isEmpty(step.replyContent)) {
				holder.bubble.setVisibility(View.VISIBLE);
				holder.bubble.setText(step.replyContent);
				List<StepAttachFiles> attachs = step.stepAttachFiles;
				if (!CollectionUtils.isEmpty(attachs) && (step.state == 2 || step.state == 3)) {
					holder.imageLayout.setVisibility(View.VISIBLE);
					holder.imageLine.setVisibility(View.VISIBLE);
					int size = attachs.size();
					for (int i = 0; i < holder.imageArray.length; i++) {
						RemoteImageView image = holder.imageArray[i];
						if (i < size) {
							StepAttachFiles attach = attachs.get(i);
							image.setVisibility(View.VISIBLE);
							image.setImageUri(attach.thumbnailImgUrl);
							// The tags give onClick the group and the tapped index, so the preview
							// can open at that image.
							image.setTag(R.id.position, groupPosition);
							image.setTag(R.id.index, i);
							image.setOnClickListener(this);
						} else {
							image.setVisibility(View.INVISIBLE);
						}
					}
				}
			} else {
				holder.bubble.setVisibility(View.GONE);
			}

			// Only state-3 steps can expand. The toggle carries its group position, and its label
			// and icon follow the current expanded state.
			if (step.state == 3) {
				holder.close.setVisibility(View.VISIBLE);
				holder.close.setTag(R.id.position, groupPosition);
				holder.close.setOnClickListener(this);
				if (isExpanded) {
					holder.close.setText("收起");
					holder.close.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.officereply_icon_open, 0);
				} else {
					holder.close.setText("展开");
					holder.close.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.officereply_icon_close, 0);
				}
			} else {
				holder.close.setVisibility(View.GONE);
			}

			return convertView;
		}

		/**
		 * Binds one inner step: its description, time and, when the record's opinionSwit is 1 and
		 * there is an opinion, the opinion bubble with attachments. Unlike group rows, child
		 * attachments have no state check.
		 */
		@Override
		public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			ChildrenHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_information_inner_step, null);
				holder = new ChildrenHolder();
				holder.pointHeader = convertView.findViewById(R.id.time_point_header);
				holder.point = (ImageView) convertView.findViewById(R.id.time_point);
				holder.progress = (TextView) convertView.findViewById(R.id.progress);
				holder.bubble = (TextView) convertView.findViewById(R.id.bubble);
				holder.imageLine = convertView.findViewById(R.id.image_line);
				holder.imageLayout = (LinearLayout) convertView.findViewById(R.id.attach_file);
				holder.imageArray = new RemoteImageView[holder.imageLayout.getChildCount()];
				for (int i = 0; i < holder.imageArray.length; i++) {
					holder.imageArray[i] = (RemoteImageView) holder.imageLayout.getChildAt(i);
					// A separate id from the group thumbnails makes taps here take the child
					// branch of onClick.
					holder.imageArray[i].setId(R.id.child_image);
				}
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.bottomLine = convertView.findViewById(R.id.divider);
				convertView.setTag(holder);
			} else {
				holder = (ChildrenHolder) convertView.getTag();
			}

			InformationStepVo stepVo = getGroupVo(groupPosition);
			InnerStepVo innerStepVo = (InnerStepVo) getChild(groupPosition, childPosition);

			holder.progress.setText(innerStepVo.innerStep.description);
			holder.progress.setTextColor(ActivityCompat.getColor(getActivity(), R.color.blue));
			// An empty createDate leaves the recycled row's previous time text in place.
			if (!TextUtils.isEmpty(innerStepVo.innerStep.createDate)) {
				holder.time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(innerStepVo.innerStep.createDate))));
			}
			holder.imageLine.setVisibility(View.GONE);
			holder.imageLayout.setVisibility(View.GONE);
			if (stepVo.opinionSwit == 1 && !TextUtils.isEmpty(innerStepVo.innerStep.opinion)) {
				holder.bubble.setVisibility(View.VISIBLE);
				holder.bubble.setText(innerStepVo.innerStep.opinion);
				List<StepAttachFiles> attachs = innerStepVo.stepAttachFiles;
				if (!CollectionUtils.isEmpty(attachs)) {
					holder.imageLayout.setVisibility(View.VISIBLE);
					holder.imageLine.setVisibility(View.VISIBLE);
					int size = attachs.size();
					for (int i = 0; i < holder.imageArray.length; i++) {
						RemoteImageView image = holder.imageArray[i];
						if (i < size) {
							StepAttachFiles attach = attachs.get(i);
							image.setVisibility(View.VISIBLE);
							image.setImageUri(attach.thumbnailImgUrl);
							image.setTag(R.id.group_position, groupPosition);
							image.setTag(R.id.child_position, childPosition);
							image.setTag(R.id.index, i);
							image.setOnClickListener(this);
						} else {
							image.setVisibility(View.INVISIBLE);
						}
					}
				}
			} else {
				holder.bubble.setVisibility(View.GONE);
			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

		/**
		 * The preview always gets full file paths for all attachments of the tapped step, even
		 * where only some thumbnails fit in the row, and opens at the tapped index. The toggle
		 * collapses an expanded group; otherwise it goes through showInnerStep, which may fetch
		 * inner steps first.
		 */
		@Override
		public void onClick(View v) {

			InformationStep innerStep;
			ArrayList<String> bigImagePathList;
			switch (v.getId()) {
				case R.id.image:
					innerStep = (InformationStep) getGroup((Integer) v.getTag(R.id.position));
					bigImagePathList = new ArrayList<>(innerStep.stepAttachFiles.size());
					for (StepAttachFiles file : innerStep.stepAttachFiles) {
						bigImagePathList.add(file.physicsFullFileName);
					}
					PhotoPreviewActivity.launch(getActivity(), bigImagePathList, (Integer) v.getTag(R.id.index));
					break;
				case R.id.child_image:
					InnerStepVo innerStepVo = mCache.get((Integer) v.getTag(R.id.group_position)).get((Integer) v.getTag(R.id.child_position));
					bigImagePathList = new ArrayList<>(innerStepVo.stepAttachFiles.size());
					for (StepAttachFiles file : innerStepVo.stepAttachFiles) {
						bigImagePathList.add(file.physicsFullFileName);
					}
					PhotoPreviewActivity.launch(getActivity(), bigImagePathList, (Integer) v.getTag(R.id.index));
					break;
				case R.id.close:
					int groupPosition = (Integer) v.getTag(R.id.position);
					if (mListView.isGroupExpanded(groupPosition)) {
						mListView.collapseGroup(groupPosition);
					} else {
						showInnerStep(groupPosition);
					}
					break;
			}
		}
	}

	/**
	 * Cached child views of one step row. It is stored as the row's tag so that recycled rows skip
	 * the findViewById calls.
	 */
	private class GroupHolder {
		TextView bubble;
		ImageView point;
		TextView progress;
		TextView close;
		TextView time;
		TextView org;
		LinearLayout imageLayout;
		RemoteImageView[] imageArray;
		View imageLine;
		TextView officialreply;
		View bottomLine;
		View pointHeader;
		View officeReplyLayout;
		CollapsibleTextView officeReply;
		TextView showAll;
	}

	/**
	 * Cached child views of one inner-step row, used the same way as GroupHolder.
	 */
	private class ChildrenHolder {
		TextView bubble;
		ImageView point;
		TextView progress;
		TextView time;

		LinearLayout imageLayout;
		RemoteImageView[] imageArray;
		View imageLine;
		View bottomLine;
		View pointHeader;
	}
}
