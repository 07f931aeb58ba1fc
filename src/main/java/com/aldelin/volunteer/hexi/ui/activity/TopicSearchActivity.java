/*
 * Runs a search screen for posts, with the keyword entered by hand or picked from saved history or
 * hot keywords. A search sends two requests: one fills a header flow layout with matching theme
 * labels, and one pages matching posts into a lazy-load list with the keyword highlighted. Before
 * any search, the screen shows up to six saved history keywords and up to six hot keywords;
 * tapping either runs the search again through onQuickSearch. History is kept comma-joined in
 * shared preferences under "histopic_list", and mhisTopicList is rebuilt from that string whenever
 * it changes. The field userName holds the current keyword, and the list and theme adapters read
 * it while highlighting, so it must be set before getData runs. Each search replaces topicAdapter,
 * and event-bus handlers patch or remove items in whichever adapter is current.
 */
package com.aldelin.volunteer.hexi.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.keyboard.utils.EmoticonsUtils;
import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.mobilelibrary.util.NetworkUtils;
import com.aldelin.mobilelibrary.util.StringUtils;
import com.aldelin.mobilelibrary.util.TimeUtils;
import com.aldelin.mobilelibrary.widget.list.LazyLoadListAdapter;
import com.aldelin.mobilelibrary.widget.list.LazyLoadListView;
import com.aldelin.volunteer.hexi.App;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.API;
import com.aldelin.volunteer.hexi.api.entity.Hotsearch;
import com.aldelin.volunteer.hexi.api.entity.InformationVo;
import com.aldelin.volunteer.hexi.api.entity.ThemeLabel;
import com.aldelin.volunteer.hexi.api.entity.Topic;
import com.aldelin.volunteer.hexi.api.entity.TopicVo;
import com.aldelin.volunteer.hexi.api.entity.User;
import com.aldelin.volunteer.hexi.api.response.HotWordsResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.api.response.ThemeLabelResponse;
import com.aldelin.volunteer.hexi.api.response.TopicVoListResponse;
import com.aldelin.volunteer.hexi.eventbus.EventDeleteInformation;
import com.aldelin.volunteer.hexi.eventbus.EventTopicChanged;
import com.aldelin.volunteer.hexi.util.CollectionUtils;
import com.aldelin.volunteer.hexi.util.ToastUtil;
import com.aldelin.volunteer.hexi.widget.FlowLayout;
import com.aldelin.volunteer.hexi.widget.RemoteCircleImageView;
import com.aldelin.volunteer.hexi.widget.TextViewFixTouchConsume;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * Activity that owns every view and adapter of the search screen; the adapters are inner classes
 * so they can read userName and call onQuickSearch.
 */
public class TopicSearchActivity extends BaseActivity {

    /**
     * Upper bound on stored history keywords; cacheKeywork trims the list down to this size after
     * inserting at the front.
     */
    private static final int MAN_CACHE = 6;
    private PictureAdapter adapter;
    private LazyLoadListView lazyListView;
    private LinearLayout cleanHis,cleanAllHis,ll_result,ll_theme,close,ll_allHot;
    private EditText etUserName;
    private ImageView ivClose;
    private Button btSearch;
    /**
     * Current history keywords, newest first; showDatavoid and cacheKeywork replace this reference
     * with a fresh list, so any adapter holding the old one must be given the new one through
     * setList.
     */
    private ArrayList<String> mhisTopicList = new ArrayList<String>();
    /**
     * Hot keywords from the startup request; the clear actions use whether it is empty to decide
     * whether the hot section is shown.
     */
    private ArrayList<Hotsearch> mhotList = new ArrayList<Hotsearch>();
    private List<ThemeLabel> mTheme = new ArrayList<ThemeLabel>();
    /**
     * Last result of splitting the stored history string on commas.
     */
    private String[] split=null;
    private FlowLayout flowLayout,tcy_hot_label,fl_theme;
    private SharedPreferences sp=null;
    /**
     * Keyword of the current search, set by the search button or onQuickSearch, and read by
     * TopicSearchAdapter and themeSearchAdapter for highlighting.
     */
    private String userName;
    private View v_Height;

    protected String departmentNo = null;
    protected User user;
    /**
     * Sent with both the hot-word and theme-search requests; the deletion event handler reacts
     * only to inforType 5, the same value as a number.
     */
    private final String INFOTYPE="5"; 

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // departmentNo and user are read before initView because the hot-word request issued there
        // sends departmentNo.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_search);
        this.departmentNo = App.getApplication().getAreaSpecialEntity().departmentNo;
        this.user = App.getApplication().getUser_2();
        // Private preferences file holding the search history string.
        sp=getSharedPreferences("topic", Context.MODE_PRIVATE);
        initView();
    }

    private void initView() {
        // The theme-label header is inflated separately and attached to the list, so its views
        // come from header rather than from the activity layout.
        View header= getLayoutInflater().inflate(R.layout.activity_clue_theme_serach, null);
        fl_theme = (FlowLayout) header.findViewById(R.id.fl_theme);
        ll_theme = (LinearLayout) header.findViewById(R.id.ll_theme);
        v_Height = findViewById(R.id.v_Height);
        ll_allHot = (LinearLayout) findViewById(R.id.ll_allHot);
        ll_result = (LinearLayout) findViewById(R.id.ll_result);
        lazyListView = (LazyLoadListView) findViewById(R.id.ptr_lazy_list_view);
        lazyListView.addHeaderView(header);
        cleanHis = (LinearLayout) findViewById(R.id.ll_cleanHis);
        cleanAllHis = (LinearLayout) findViewById(R.id.ll_cleanAllHis);
        close= (LinearLayout) findViewById(R.id.ll_close);
        etUserName = (EditText) findViewById(R.id.etUserName);
        ivClose = (ImageView) findViewById(R.id.ivClose);
        btSearch = (Button) findViewById(R.id.btSearch);
        flowLayout = (FlowLayout) findViewById(R.id.tcy_my_label);
        tcy_hot_label = (FlowLayout) findViewById(R.id.tcy_hot_label);

        etUserName.addTextChangedListener(new EditChangedListener());

        // Hint shown while the search box is empty.
        etUserName.setHint("搜说说");
        // Clear button: empties the box and restores the pre-search state, showing the history and
        // hot sections only when they have content.
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                etUserName.setText("");
                btSearch.setFocusable(false);
                btSearch.setEnabled(false);
                btSearch.setTextColor(getResources().getColor(R.color.up));
                ivClose.setVisibility(View.GONE);
                ll_result.setVisibility(View.GONE);
                lazyListView.setVisibility(View.GONE);
                // This local userName holds the stored history string and shadows the keyword
                // field; an empty string means no history is saved.
                String userName=sp.getString("histopic_list", "");
                if(!StringUtils.isEmpty(userName)){
                    cleanAllHis.setVisibility(View.VISIBLE);
                }else{
                    cleanAllHis.setVisibility(View.GONE);
                }
                if (CollectionUtils.isEmpty(mhotList)) {
                    ll_allHot.setVisibility(View.GONE);
                    v_Height.setVisibility(View.GONE);
                }else{
                    ll_allHot.setVisibility(View.VISIBLE);
                    v_Height.setVisibility(View.VISIBLE);
                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Search button: with no network it shows a toast and does nothing else; otherwise it
        // switches to the result list and starts a search only when the trimmed text is non-empty.
        btSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!NetworkUtils.isNetworkAvailable(TopicSearchActivity.this)) {
                    ToastUtil.toast(TopicSearchActivity.this,
                    R.string.errcode_network_unavailable);
                    return;
                } else {
                    // The trimmed text is stored in the field before getData so that adapters
                    // built by the search highlight the same keyword that was sent.
                    userName=etUserName.getText().toString().trim();
                    lazyListView.setVisibility(View.VISIBLE);
                    cleanAllHis.setVisibility(View.GONE);
                    ll_allHot.setVisibility(View.GONE);
                    v_Height.setVisibility(View.GONE);
                    if(!StringUtils.isEmpty(userName)){
                    getData(userName);
                    }
                }
            }
        });

        // Clear-history action: empties the whole "topic" preferences file, not only the history
        // key, then rebinds an empty adapter.
        cleanHis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                sp.edit().clear().commit();              
                mhisTopicList.clear();
                // A new adapter is built over the emptied list; showDatavoid then finds no stored
                // string and leaves mhisTopicList empty.
                adapter = new PictureAdapter(TopicSearchActivity.this, mhisTopicList, R.layout.activity_serch_item);
                showDatavoid();
                flowLayout.setAdapter(adapter);
                cleanAllHis.setVisibility(View.GONE);
            }
        });
        // The adapter is built with the initial empty list, and showDatavoid may then replace
        // mhisTopicList with the stored entries; setList points the adapter at that new list
        // before it is attached.
        adapter = new PictureAdapter(TopicSearchActivity.this, mhisTopicList, R.layout.activity_serch_item);
        showDatavoid();
        adapter.setList(mhisTopicList);
        flowLayout.setAdapter(adapter);
        // Without a network the hot-word request is skipped entirely, so mhotList stays empty and
        // the hot section stays hidden after later clears.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtil.toast(this, R.string.errcode_network_unavailable);
            return;
        } else {
        // Fetches hot keywords once at startup; an empty module hides the hot section, otherwise
        // the list is stored and bound to the hot flow layout.
        API.getHotList(this, departmentNo,INFOTYPE,new SimpleResponseListener<HotWordsResponse>() {

            @Override
            public void onSuccess(HotWordsResponse response) {
                if (response.isSuccess()) {
                    if(CollectionUtils.isEmpty(response.response.getModule())){
                        ll_allHot.setVisibility(View.GONE);
                        v_Height.setVisibility(View.GONE);
                    }else{
                        ll_allHot.setVisibility(View.VISIBLE);
                        v_Height.setVisibility(View.VISIBLE);
                    // mhotList is replaced here, which the clear actions later check to decide
                    // visibility of the hot section.
                    mhotList = response.response.getModule();
                    hotAdapter=new hotSearchAdapter(TopicSearchActivity.this, mhotList, R.layout.activity_serch_item);
                    hotAdapter.setList(mhotList);
                    tcy_hot_label.setAdapter(hotAdapter);
                    }
                }
            }

            @Override
            public void onError(HError error) {
                // On failure, a network-unavailable toast takes priority over the server's error
                // message.
                if (!NetworkUtils.isNetworkAvailable(TopicSearchActivity.this)) {
                    ToastUtil.toast(TopicSearchActivity.this,
                            R.string.errcode_network_unavailable);
                } else {
                    ToastUtil.toast(TopicSearchActivity.this,
                            error.getErrorMsg());
                }
            }

        });
    }
    }
    
    /**
     * Loads the stored history string and, when it is non-empty, shows the clear-all row and
     * rebuilds mhisTopicList from its comma-separated parts; with no stored string the list and
     * visibility are left as they are.
     */
    private void showDatavoid() {
        String userName=sp.getString("histopic_list", "");
        if(!StringUtils.isEmpty(userName)){
            cleanAllHis.setVisibility(View.VISIBLE);
            // Example: a stored "b,a" yields split {"b","a"}, so mhisTopicList becomes ["b","a"]
            // with the newest first.
            split=userName.split(",");
            if(split!=null&&split.length>0){
            	 mhisTopicList = new ArrayList<String>(split.length);
                 for (String uid : split) {
                        mhisTopicList.add(uid);
                 }
            }
        }
    }
    /**
     * Removes a deleted post from the current result list when the event's type is 5; the first
     * item whose post id matches is removed and the list redrawn.
     */
    @Subscribe
    public void onEventMainThread(EventDeleteInformation event) {
        if (event.inforType == 5) {
            // Before the first search there is no adapter, so the event is ignored.
            if (topicAdapter == null) {
                return;
            }
            List<TopicVo> topicVoList = topicAdapter.getList();
            if (CollectionUtils.isEmpty(topicVoList)) {
                return;
            }
            TopicVo deleTopic = null;
            for (TopicVo topic : topicVoList) {
                if (topic.casualTalk.id == event.informId) {
                    deleTopic = topic;
                    break;
                }
            }
            if (deleTopic != null) {
                topicAdapter.getList().remove(deleTopic);
                topicAdapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * Records a successful keyword in history: it is inserted at the front only if not already
     * present, the list is cut to MAN_CACHE entries, saved comma-joined, then read back to rebuild
     * mhisTopicList for the history adapter.
     */
    private void cacheKeywork(String keyword) {
        if (!StringUtils.isEmpty(keyword)) {
            // A keyword that is already present stays at its current position instead of moving to
            // the front.
            boolean unAdd=true;
            if(!CollectionUtils.isEmpty(mhisTopicList)){
				for (String item : mhisTopicList) {
					if (item.equals(keyword)) {
						unAdd=false;
					}
				}
            }
            if (unAdd) {
                mhisTopicList.add(0, keyword);
            }
            // Inserting at the front pushes the oldest entry to index MAN_CACHE; with six entries
            // plus one new keyword the size is 7, and removing index 6 drops the oldest, leaving
            // 6.
            while(mhisTopicList.size() > MAN_CACHE){
                mhisTopicList.remove(MAN_CACHE);
            }
            // Saves the list as one comma-joined string, for example ["c","b","a"] becomes
            // "c,b,a".
            sp.edit().putString("histopic_list", TextUtils.join(",", mhisTopicList)).commit();
            // The list is rebuilt from the saved string, so mhisTopicList and the stored value
            // match; the adapter is then given the new list because the reference changed.
            split=sp.getString("histopic_list", "").split(",");
            mhisTopicList = new ArrayList<String>(split.length);
            for (String uid : split) {
                   mhisTopicList.add(uid);
            }
            adapter.setList(mhisTopicList);
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Copies counts and praise and follow states from an updated post into every matching item of
     * the current result list, so rows reflect changes made on another screen.
     */
    @Subscribe
    public void onEventMainThread(EventTopicChanged event) {
        if (topicAdapter == null) {
            return;
        }
        List<TopicVo> topicVoList = topicAdapter.getList();
        if (topicVoList == null) {
            return;
        }
        for (TopicVo topic : topicVoList) {
            if (topic.casualTalk.id == event.topicVo.casualTalk.id) {
                topic.casualTalk.praiseNum = event.topicVo.casualTalk.praiseNum;
                topic.casualTalk.commentNum = event.topicVo.casualTalk.commentNum;
                topic.casualTalk.concernNum = event.topicVo.casualTalk.concernNum;
                topic.concernState = event.topicVo.concernState;
                topic.praiseState = event.topicVo.praiseState;
                topic.casualTalk.views = event.topicVo.casualTalk.views;
                // The list is redrawn once for each matching item.
                topicAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Runs a search for a tapped history or hot keyword: it switches to the result view, puts the
     * keyword in the box with the cursor at its end, and calls getData.
     */
    private void onQuickSearch(String keyword) {

        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtil.toast(this, R.string.errcode_network_unavailable);
            return;
        } else {
        	lazyListView.setVisibility(View.VISIBLE);
        	cleanAllHis.setVisibility(View.GONE);
        	ll_allHot.setVisibility(View.GONE);
        	v_Height.setVisibility(View.GONE);
            // The field must hold the keyword before getData so that the new adapters highlight
            // it.
            userName = keyword;
            // Setting the text also fires EditChangedListener, which enables the search button for
            // non-empty text.
            etUserName.setText(userName);
            etUserName.setSelection(userName.length());
            getData(keyword);
        }
    }
    
    
    /**
     * Starts a search: it requests matching theme labels for the header and, independently, builds
     * a new paged adapter for posts and loads its first page; the two requests complete in either
     * order.
     */
    private void getData(final String userName){
        API.getThemeSearh(this,departmentNo, userName, INFOTYPE,new SimpleResponseListener<ThemeLabelResponse>() {

            @Override
            public void onSuccess(ThemeLabelResponse response) {
                if (response.isSuccess()) {
                    // No matching themes hides the theme header; otherwise a fresh
                    // themeSearchAdapter is bound, and it reads userName for highlighting.
                    if(CollectionUtils.isEmpty(response.response.getModule())){
                        ll_theme.setVisibility(View.GONE);
                    }else{
                        ll_theme.setVisibility(View.VISIBLE);
                    mTheme = response.response.getModule();
                    themeAdapter=new themeSearchAdapter(TopicSearchActivity.this, mTheme,R.layout.activity_serch_item);
                    themeAdapter.setList(mTheme);
                    fl_theme.setAdapter(themeAdapter);
                    themeAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(HError error) {
                if (!NetworkUtils.isNetworkAvailable(TopicSearchActivity.this)) {
                    ToastUtil.toast(TopicSearchActivity.this,
                            R.string.errcode_network_unavailable);
                } else {
                    ToastUtil.toast(TopicSearchActivity.this,
                            error.getErrorMsg());
                }
            }

        });
        // A new adapter per search makes older page replies detectable, because loadPublicPageData
        // compares its captured adapter with this field.
        topicAdapter = new TopicSearchAdapter(this,
                lazyListView);
        // Each page asks for 10 posts; the adapter calls onLazy with the page number and size when
        // it needs more.
        topicAdapter.setPageSize(10);
        topicAdapter
                .setOnLazyPagerListener(new LazyLoadListAdapter.OnLazyLoadPagerListener() {
                    @Override
                    public void onLazy(final int page, int pageSize) {
                        loadPageData(page, pageSize, false,userName);
                    }
                });

        lazyListView.setAdapter(topicAdapter);
        // Resets paging and triggers the first onLazy call, which sends the first page request for
        // this keyword.
        topicAdapter.resetAndLoad();

    }
    /**
     * Forwards a paging request to loadPublicPageData unchanged.
     */
    private void loadPageData(int page, int pageSize, boolean isOnPull,String userName) {
       loadPublicPageData(page, pageSize, isOnPull,userName);
    }
    /**
     * Requests one page of matching posts; a reply either shows the no-result view (page 1 with no
     * rows) or shows the list and saves the keyword to history, and then hands total and rows to
     * the adapter.
     */
    private void loadPublicPageData(final int page, final int pageSize,
        boolean onPull,final String userName) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtil.toast(this, R.string.errcode_network_unavailable);
            return;
        } else {
            // The adapter current at request time is captured so the reply can be matched against
            // the adapter current when it arrives.
            final LazyLoadListAdapter<TopicVo> requestAdapter = topicAdapter;
            API.getTopicSearchList(this, departmentNo,userName,page,pageSize,
                    new SimpleResponseListener<TopicVoListResponse>() {
                        @Override
                        public void onSuccess(TopicVoListResponse response) {
                            // Responses that arrive after the activity starts finishing, or that
                            // belong to an earlier search, are dropped before they touch any views.
                            if (isFinishing() || requestAdapter != topicAdapter) {
                                return;
                            }
                            if (response.isSuccess()) {
                                // Only an empty first page counts as no result; an empty later
                                // page still takes the else branch.
                                if (page == 1 && CollectionUtils.isEmpty(response.response.getModule().rows)) {
                                    ll_result.setVisibility(View.VISIBLE);
                                    cleanAllHis.setVisibility(View.GONE);
                                    ll_allHot.setVisibility(View.GONE);
                                    v_Height.setVisibility(View.GONE);
                                    btSearch.setEnabled(true);
                                    btSearch.setTextColor(getResources().getColor(R.color.down));
                                    ivClose.setVisibility(View.VISIBLE);
                                } else {
                                    ll_result.setVisibility(View.GONE);
                                    cleanAllHis.setVisibility(View.GONE);
                                    ll_allHot.setVisibility(View.GONE);
                                    v_Height.setVisibility(View.GONE);
                                    btSearch.setEnabled(true);
                                    btSearch.setTextColor(getResources().getColor(R.color.down));
                                    ivClose.setVisibility(View.VISIBLE);
                                    lazyListView.setVisibility(View.VISIBLE);
                                    // The keyword goes into history only once a page has come back
                                    // with rows or a later page has loaded.
                                    cacheKeywork(userName);
                                }

                                // The total from the server lets the adapter decide whether more
                                // pages remain.
                                topicAdapter.setTotal(response.response.getModule().total);
                                topicAdapter.fillLazyData(
                                        response.response.getModule().rows);

                            } else {
                                ToastUtil
                                        .toast(TopicSearchActivity.this,
                                                response.getErrorMessage());
                            }

                        }

                        @Override
                        public void onError(HError error) {
                            // A failed request is reported to the current adapter.
                            topicAdapter.onLazyDataError();
                        }

                    });
        }
    }

    /**
     * Adapter of the current search's post list; it is null until the first search, which the
     * event handlers check.
     */
    private LazyLoadListAdapter<TopicVo> topicAdapter;

    /**
     * Renders each found post with author, time and content, where the content is the theme label
     * followed by the text with every keyword match coloured; the activity's userName is the
     * keyword.
     */
    public class TopicSearchAdapter extends
            LazyLoadListAdapter<TopicVo> {

        /**
         * One builder is reused for every row and cleared before each use, so the text set on a
         * row must be built fully within getView.
         */
        private SpannableStringBuilder mSpanBuilder = new SpannableStringBuilder();

        public TopicSearchAdapter(Context context,
                LazyLoadListView ptrLazyListView) {
            super(context, ptrLazyListView);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are recycled through a ViewHolder stored as the view's tag, so
            // findViewById runs only when a row is inflated.
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(
                        TopicSearchActivity.this).inflate(
                        R.layout.item_search_topic, null);
                viewHolder = new ViewHolder();
                viewHolder.rootView = convertView
                        .findViewById(R.id.root_view);
                viewHolder.userHead = (RemoteCircleImageView) convertView
                        .findViewById(R.id.user_head);
                viewHolder.vIcon = (ImageView) convertView
                        .findViewById(R.id.v_icon);
                viewHolder.userName = (TextView) convertView
                        .findViewById(R.id.title);
                viewHolder.time = (TextView) convertView
                        .findViewById(R.id.publish_time);
                viewHolder.content = (TextViewFixTouchConsume) convertView
                        .findViewById(R.id.content);
                viewHolder.transparentView = convertView
                        .findViewById(R.id.transparent);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            TopicVo topicVo = getItem(position);

            // Deleted posts get a transparent overlay that intercepts taps and shows a reminder
            // toast; other rows hide it and drop its listener, since recycled views may carry an
            // earlier state.
            if (topicVo.casualTalk.delState == 1) {
                viewHolder.transparentView.setVisibility(View.VISIBLE);
                viewHolder.transparentView
                        .setOnClickListener(onTransparentClick);
            } else {
                viewHolder.transparentView.setVisibility(View.GONE);
                viewHolder.transparentView.setOnClickListener(null);
            }
            // The row's post is stored on the root view so the shared click listener can find
            // which post was tapped.
            viewHolder.rootView.setTag(topicVo);
            viewHolder.rootView.setOnClickListener(onItemClickListener);

            Topic topic = topicVo.casualTalk;
            if (topic != null) {

                viewHolder.userName.setText(topic.nickName);
                mSpanBuilder.clear();
                mSpanBuilder.append(buildThemeLabelContentText(topic.themeContentName));
                String userDate=topic.contentText;
                
                // highlight every occurrence of the search keyword
                while(userDate.indexOf(userName) != -1){
                	SpannableStringBuilder mspanName = new SpannableStringBuilder(userDate.substring(0, userDate.indexOf(userName)+userName.length()));
                	ForegroundColorSpan  red = new ForegroundColorSpan(getResources().getColor(R.color.orange));
                	mspanName.setSpan(red, userDate.indexOf(userName), userDate.indexOf(userName)+userName.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                	mSpanBuilder.append(mspanName);
                	userDate = userDate.substring(userDate.indexOf(userName)+userName.length());            	
                }                
            
                	mSpanBuilder.append(userDate);
                    // Emoticon processing runs on the assembled span text before it is set on the
                    // view.
                    EmoticonsUtils.buildFace(TopicSearchActivity.this,
                            viewHolder.content, mSpanBuilder);
                    viewHolder.content.setText(mSpanBuilder);
                    // The post is stored on the content view because the shared theme-label span
                    // reads the clicked widget's tag to decide which list to open.
                    viewHolder.content.setTag(topicVo);
                	viewHolder.content
                    .setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod
                            .getInstance());
                // publishDate must hold a numeric string; Long.parseLong throws
                // NumberFormatException otherwise.
                viewHolder.time.setText(TimeUtils.parse(
                        Long.parseLong(topic.publishDate), "yyyy-MM-dd HH:mm"));


            }
            // Without a header URL the default head image is set, so a recycled row never keeps an
            // earlier user's image.
            if(topicVo.publishUserHeaderUrl!=null){
                viewHolder.userHead.setImageUri(topicVo.publishUserHeaderUrl);
              }else{
                viewHolder.userHead.setImageResource(R.drawable.icon_default_user_head);
              }
            return convertView;
        }
         /**
          * Cached child views of one post row.
          */
         class ViewHolder {
            public View rootView;
            public RemoteCircleImageView userHead;
            public ImageView vIcon;
            public TextView userName;
            public TextView time;
            public TextViewFixTouchConsume content;
            public View transparentView;

        }

        private View.OnClickListener onTransparentClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ToastUtil.toast(TopicSearchActivity.this,
                        R.string.info_deleted_remind);
            }
        };

        /**
         * Opening a post requires a logged-in user; deleted posts show a reminder instead of
         * opening, and others open the comment screen for the post id.
         */
        private View.OnClickListener onItemClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!user.checkLogin(TopicSearchActivity.this)) {
                    return;
                }
                TopicVo vo = (TopicVo) v.getTag();
                if (vo.casualTalk.delState == 1) {
                    ToastUtil.toast(TopicSearchActivity.this,
                            getString(R.string.info_deleted_remind));
                    return;
                }
                if (vo == null){
                    return;
                }

                TopicCommentActivity.start(TopicSearchActivity.this, null,
                        vo.casualTalk.id, false, 0L,0L,null);

            }
        };
    }

    ClickableSpan clickableSpan = null;
    /**
     * Builds the clickable "# name # " prefix for a post, or returns an empty sequence when the
     * theme name is null or empty.
     */
    protected CharSequence buildThemeLabelContentText(String itemTepTheme) {
        String tempTheme = itemTepTheme;
        CharSequence text = "";
        if (TextUtils.isEmpty(tempTheme)) {
            return text;
        } else {
            String themeLabel = "# " + tempTheme + " # ";
            SpannableString spannable = new SpannableString(
                    themeLabel);
            text = spannable;
            // One span instance is created lazily and shared by all labels; it learns which post
            // was clicked from the clicked view's tag, not from its own state.
            if (clickableSpan == null) {
                clickableSpan = new ClickableSpan() {

                    @Override
                    public void onClick(View widget) {
                        Object themeTag = widget.getTag();
                        // A post row sets a TopicVo tag, so that branch opens the theme list for
                        // the post's theme id and name; an InformationVo tag opens the clue theme
                        // list instead.
                        if (themeTag instanceof InformationVo) {
                            InformationVo themeVo = (InformationVo) themeTag;
                            ClueThemeListActivity.start(
                                    TopicSearchActivity.this,
                                            themeVo.information.themeContentId,
                                    themeVo.themeContentName);
                        } else if (themeTag instanceof TopicVo) {
                            TopicVo themeVo = (TopicVo) themeTag;
                            TopicThemeListActivity.start(
                                    TopicSearchActivity.this,
                                    themeVo.casualTalk.themeContentId,
                                    themeVo.casualTalk.themeContentName);

                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Drawn without underline and in the theme colour instead of the default
                        // link style.
                        ds.setUnderlineText(false);
                        ds.setColor(getResources().getColor(
                                R.color.theme_color));
                    }
                };
            }
            spannable.setSpan(clickableSpan, 0, themeLabel.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return text;
        }
    }
    
    /**
     * Shows hot keywords in the hot flow layout, and a tap runs onQuickSearch with that keyword.
     */
    class hotSearchAdapter extends BaseAdapter  implements View.OnClickListener{

        private int resource;
        Context context;
        List<Hotsearch> list;

        public void setList(List<Hotsearch> list) {
            this.list = list;
        }
        public hotSearchAdapter(Context context,List<Hotsearch> list,int resource) {
            this.context=context;
            this.list=list;
            this.resource = resource;
        }

        @Override
        public int getCount() {
            // Shows at most the first six hot keywords, for example 9 fetched give 6 shown.
            return list.size() <= 6?list.size():6;
        }

        @Override
        public Object getItem(int arg0) {
            // Returns the position rather than the item.
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder=null;
            if(convertView==null){
                holder=new ViewHolder();
                convertView=LayoutInflater.from(context).inflate(resource, null);
                holder.viewTv=(TextView) convertView.findViewById(R.id.bt_item);
                convertView.setTag(holder);
            }else{
                holder=(ViewHolder) convertView.getTag();
            }
            String hotword =list.get(position).keyword;
           
          if (!StringUtils.isEmpty(hotword)) {
                holder.viewTv.setVisibility(View.VISIBLE);
                holder.viewTv.setText(hotword);
            }
            // The position is stored under a tag key so the shared click handler can find the
            // keyword in list.
            holder.viewTv.setTag(R.id.position, position);
            holder.viewTv.setOnClickListener(this);
            return convertView;
        }

        @Override
        public void onClick(View v) {
           int position = (Integer) v
            .getTag(R.id.position);
            final Hotsearch hot = list.get(position); 
            onQuickSearch(hot.keyword);
        }
    }
    private hotSearchAdapter hotAdapter;
    private themeSearchAdapter themeAdapter;
    
    /**
     * Shows the matched theme labels as "#name#" with each keyword occurrence coloured, and a tap
     * opens that theme's post list.
     */
    class themeSearchAdapter extends BaseAdapter  implements View.OnClickListener{

        private int resource;
        private Context context;
        private List<ThemeLabel> list;

        public void setList(List<ThemeLabel> list) {
            this.list = list;
        }
        public themeSearchAdapter(Context context,List<ThemeLabel> list,int resource) {
            this.context=context;
            this.list=list;
            this.resource = resource;
        }

        @Override
        public int getCount() {
            // Every theme returned by the search is shown, with no cap.
            return list.size();
        }

        @Override
        public Object getItem(int arg0) {
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder=null;
            if(convertView==null){
                holder=new ViewHolder();
                convertView=LayoutInflater.from(context).inflate(resource, null);
                holder.viewTv=(TextView) convertView.findViewById(R.id.bt_item);
                convertView.setTag(holder);
            }else{
                holder=(ViewHolder) convertView.getTag();
            }
            ThemeLabel themeVo=list.get(position);
           if(themeVo!=null){
        	   String themeDate=themeVo.name;
        	   // Text is built with append calls between the two # marks; when the name or the
        	   // keyword is empty, only the two marks are appended.
        	   holder.viewTv.append("#");
        	   if(!StringUtils.isEmpty(themeDate)&&!StringUtils.isEmpty(userName)){
        		   // highlight every occurrence of the search keyword
        		   while(themeDate.indexOf(userName) != -1){
                   	SpannableStringBuilder mspanName = new SpannableStringBuilder(themeDate.substring(0, themeDate.indexOf(userName)+userName.length()));
                   	ForegroundColorSpan  red = new ForegroundColorSpan(getResources().getColor(R.color.orange));
                   	mspanName.setSpan(red, themeDate.indexOf(userName), themeDate.indexOf(userName)+userName.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                   	holder.viewTv.append(mspanName);
                   	themeDate = themeDate.substring(themeDate.indexOf(userName)+userName.length());            	
                   }                
               
                   	holder.viewTv.append(themeDate);
        	   }
        	   holder.viewTv.append("#");
           }
            // The label itself is stored as the tag, and onClick casts it back to read its id and
            // name.
            holder.viewTv.setTag(themeVo);
            holder.viewTv.setOnClickListener(this);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            Object themeTag = v.getTag();
            ThemeLabel themeVo=(ThemeLabel) themeTag;
            TopicThemeListActivity.start(
            		TopicSearchActivity.this,
            		themeVo.id,
            		themeVo.name);
        }
    }
    /**
     * Holder shared by the three flow-layout adapters, each of which uses only the bt_item text
     * view.
     */
    public final class ViewHolder {
        public TextView viewTv;
        }
    
    
    /**
     * Shows the history keywords in the history flow layout, and a tap runs onQuickSearch with
     * that keyword.
     */
    class PictureAdapter extends BaseAdapter implements View.OnClickListener{

        private int resource;
        Context context;
        List<String> list;

        public void setList(List<String> list) {
            this.list = list;
        }
        public PictureAdapter(Context context,List<String> list,int resource) {
            this.context=context;
            this.list=list;
            this.resource = resource;
        }

        @Override
        public int getCount() {
            // Counts whatever list was last given, so callers must call setList after
            // mhisTopicList is replaced.
            return list.size();
        }

        @Override
        public Object getItem(int arg0) {
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder=null;
            if(convertView==null){
                holder=new ViewHolder();
                convertView=LayoutInflater.from(context).inflate(resource, null);
                holder.viewTv=(TextView) convertView.findViewById(R.id.bt_item);
                convertView.setTag(holder);
            }else{
                holder=(ViewHolder) convertView.getTag();
            }
            String history =list.get(position).toString();
           
          // Empty entries keep the text of a recycled view, since the text is set only for
          // non-empty keywords.
          if (!StringUtils.isEmpty(history)) {
                holder.viewTv.setVisibility(View.VISIBLE);
                holder.viewTv.setText(list.get(position).toString());
            }
            holder.viewTv.setTag(R.id.position, position);
            holder.viewTv.setOnClickListener(this);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag(R.id.position);
            onQuickSearch(list.get(position));
        }

    }
    
    /**
     * Keeps the search button and clear icon in step with the box: text enables both, and empty
     * text resets the screen to its pre-search state, just as the clear button does.
     */
    class EditChangedListener implements TextWatcher {
        private CharSequence temp;
        private final int charMaxNum = 0;

        EditChangedListener() {
            super();

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
            // The CharSequence seen before the change is kept, and afterTextChanged decides based
            // on it.
            temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {


        }

        @Override
        public void afterTextChanged(Editable s) {
            if(!StringUtils.isEmpty(temp.toString()) && temp.length()>0){
                btSearch.setEnabled(true);
                btSearch.setTextColor(getResources().getColor(R.color.down));
                ivClose.setVisibility(View.VISIBLE);
            }else{
                btSearch.setEnabled(false);
                btSearch.setTextColor(getResources().getColor(R.color.up));
                ivClose.setVisibility(View.GONE);
                ll_result.setVisibility(View.GONE);
                lazyListView.setVisibility(View.GONE);
                String userName=sp.getString("histopic_list", "");
                if(!StringUtils.isEmpty(userName)){
                    cleanAllHis.setVisibility(View.VISIBLE);
                }else{
                    cleanAllHis.setVisibility(View.GONE);
                }
                if (CollectionUtils.isEmpty(mhotList)) {
                    ll_allHot.setVisibility(View.GONE);
                    v_Height.setVisibility(View.GONE);
                }else{
                    ll_allHot.setVisibility(View.VISIBLE);
                    v_Height.setVisibility(View.VISIBLE);
                }
            }
        }

    }
}
