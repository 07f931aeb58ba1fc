/*
 * Runs a keyword search over clue posts. It shows up to six past keywords kept in shared
 * preferences, a hot keyword list fetched from the server, and a paged result list whose header
 * lists the matching theme labels. A search can start from the button, a history tag or a hot tag;
 * each sets userName and calls getData, which asks for themes and builds a new paged adapter. When
 * a result page comes back non-empty, cacheKeywork records the keyword, rewrites the stored
 * comma-joined string and refreshes the history tags. Two @Subscribe handlers patch or remove
 * loaded rows when another screen reports a change or a deletion.
 */
package com.aldelin.volunteer.hexi.ui.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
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
import com.aldelin.volunteer.hexi.api.entity.Information;
import com.aldelin.volunteer.hexi.api.entity.InformationVo;
import com.aldelin.volunteer.hexi.api.entity.ThemeLabel;
import com.aldelin.volunteer.hexi.api.entity.TopicVo;
import com.aldelin.volunteer.hexi.api.entity.User;
import com.aldelin.volunteer.hexi.api.response.HotWordsResponse;
import com.aldelin.volunteer.hexi.api.response.InformationVoListResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.api.response.ThemeLabelResponse;
import com.aldelin.volunteer.hexi.eventbus.EventClueChanged;
import com.aldelin.volunteer.hexi.eventbus.EventDeleteInformation;
import com.aldelin.volunteer.hexi.util.CollectionUtils;
import com.aldelin.volunteer.hexi.util.ToastUtil;
import com.aldelin.volunteer.hexi.widget.FlowLayout;
import com.aldelin.volunteer.hexi.widget.RemoteCircleImageView;
import com.aldelin.volunteer.hexi.widget.TextViewFixTouchConsume;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 搜线索
 */
public class ClueSearchActivity extends BaseActivity {
    /**
     * Tags for the search history, fed by adapter.
     */
    private FlowLayout flowLayout;
    /**
     * Tags for the hot keywords, fed by hotAdapter.
     */
    private FlowLayout tcy_hot_label;
    private View v_Height;  //搜索热词模块下面的空白部分

    private EditText etUserName;
    private ImageView ivClose;
    private Button btSearch;
    private LinearLayout ll_allHot;
    private LinearLayout ll_cleanHis;
    private LinearLayout ll_close;
    private LinearLayout ll_cleanAllHis;
    /**
     * Shown only when the first result page of a search comes back empty.
     */
    private LinearLayout ll_result;
    /**
     * Lives in the list header inflated in initView, so it scrolls with the results; hidden when
     * the theme query returns nothing.
     */
    private LinearLayout ll_theme;
    private FlowLayout fl_theme;


    /**
     * Preferences file "clue"; the key "keyworld_list" holds the history as one comma-joined
     * string.
     */
    private SharedPreferences sp = null;
    private PictureAdapter adapter;
    private hotSearchAdapter hotAdapter;
    private themeSearchAdapter themeAdapter;
    /**
     * Recreated on every search; loadPublicPageData compares against it to drop replies that
     * belong to an earlier search.
     */
    private LazyLoadListAdapter clueAdapter;
    private LazyLoadListView lazyListView;
    /**
     * History held in memory, newest first. showDatavoid and cacheKeywork replace this instance,
     * so adapter must be rebound with setList after either runs.
     */
    private ArrayList<String> mhisClueList = new ArrayList<>();
    /**
     * Starts empty and is replaced by the hot list reply; the idle-view logic checks it to decide
     * whether the hot block is shown.
     */
    private ArrayList<Hotsearch> mhotList = new ArrayList<>();
    private List<ThemeLabel> mTheme = new ArrayList<>();
    /**
     * Current search keyword. The result and theme adapters read it to highlight matches, so it
     * must be set before their rows are drawn.
     */
    private String userName;
    /**
     * Last split of the stored history string, shared by showDatavoid and cacheKeywork.
     */
    private String[] split = null;
    /**
     * Also caps the number of hot tags hotSearchAdapter reports.
     */
    private static final int MAN_CACHE = 6;  //历史记录最多缓存6个
    protected String departmentNo = null;
    /**
     * Sent as the info type with the hot list request.
     */
    private final String INFOTYPE = "0";
    protected User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_search);
        // Scopes the hot, theme and result requests.
        departmentNo = App.getApplication().getAreaSpecialEntity().departmentNo;
        // Used by the row click to require login before a detail screen opens.
        user = App.getApplication().getUser_2();

        // Opened before initView, because initView reads the stored history from it.
        sp = getSharedPreferences("clue", Context.MODE_PRIVATE);

        initView();
    }

    /**
     * Finds the views and wires the listeners, shows the stored history, then requests the hot
     * keywords if a network is available.
     */
    @TargetApi(16)
    private void initView() {

        // Inflated without a parent and added to the list, so the theme views must be looked up in
        // header and not in the activity.
        View header = getLayoutInflater().inflate(R.layout.activity_clue_theme_serach, null);
        fl_theme = (FlowLayout) header.findViewById(R.id.fl_theme);

        ll_theme = (LinearLayout) header.findViewById(R.id.ll_theme);
        v_Height = findViewById(R.id.v_Height);
        ll_allHot = (LinearLayout) findViewById(R.id.ll_allHot);
        ll_result = (LinearLayout) findViewById(R.id.ll_result);
        ll_cleanHis = (LinearLayout) findViewById(R.id.ll_cleanHis);
        ll_cleanAllHis = (LinearLayout) findViewById(R.id.ll_cleanAllHis);
        ll_close = (LinearLayout) findViewById(R.id.ll_close);

        etUserName = (EditText) findViewById(R.id.etUserName);
        ivClose = (ImageView) findViewById(R.id.ivClose);
        btSearch = (Button) findViewById(R.id.btSearch);
        tcy_hot_label = (FlowLayout) findViewById(R.id.tcy_hot_label);
        flowLayout = (FlowLayout) findViewById(R.id.tcy_my_label);
        lazyListView = (LazyLoadListView) findViewById(R.id.ptr_lazy_list_view);
        // Added here, before any setAdapter call in getData.
        lazyListView.addHeaderView(header);

        etUserName.addTextChangedListener(new EditChangedListener());
        etUserName.setHint("搜爆料");

        //关闭搜索的内容
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text can run the text watcher; the toggles below run after it, so
                // they settle the final state of the button and icon.
                etUserName.setText("");
                btSearch.setFocusable(false);
                btSearch.setEnabled(false);
                btSearch.setTextColor(getResources().getColor(R.color.up));
                ivClose.setVisibility(View.GONE);
                ll_result.setVisibility(View.GONE);
                lazyListView.setVisibility(View.GONE);

                // Restores the idle view: the clear-history row appears only if a history string
                // is stored, and the hot block only if hot keywords were loaded.
                String key = sp.getString("keyworld_list", "");
                if (!StringUtils.isEmpty(key)) {
                    ll_cleanAllHis.setVisibility(View.VISIBLE);
                } else {
                    ll_cleanAllHis.setVisibility(View.GONE);
                }
                if (CollectionUtils.isEmpty(mhotList)) {
                    ll_allHot.setVisibility(View.GONE);
                    v_Height.setVisibility(View.GONE);
                } else {
                    ll_allHot.setVisibility(View.VISIBLE);
                    v_Height.setVisibility(View.VISIBLE);
                }
            }
        });

        //关闭页面
        ll_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked on every press. With an empty keyword the idle panels
                // are hidden and the list is shown, but no request is sent.
                if (!NetworkUtils.isNetworkAvailable(ClueSearchActivity.this)) {
                    ToastUtil.toast(ClueSearchActivity.this, R.string.errcode_network_unavailable);
                } else {
                    lazyListView.setVisibility(View.VISIBLE);
                    // Trimmed, so "  road " searches "road" and input made only of spaces sends
                    // nothing.
                    userName = etUserName.getText().toString().trim();
                    ll_cleanAllHis.setVisibility(View.GONE);
                    ll_allHot.setVisibility(View.GONE);
                    v_Height.setVisibility(View.GONE);
                    if (!StringUtils.isEmpty(userName)) {
                        getData(userName);
                    }
                }
            }
        });

//清空历史记录
        ll_cleanHis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // clear() wipes the whole "clue" file, not only the history key; commit writes
                // synchronously.
                sp.edit().clear().commit();
                mhisClueList.clear();
                // A new adapter over the emptied list; showDatavoid then finds no stored string
                // and leaves the list empty.
                adapter = new PictureAdapter(ClueSearchActivity.this, mhisClueList, R.layout.activity_serch_item);
                showDatavoid();
                flowLayout.setAdapter(adapter);
                ll_cleanAllHis.setVisibility(View.GONE);
            }
        });

        // showDatavoid may replace mhisClueList after this adapter is built, so setList below
        // rebinds it to the new instance before it is attached.
        adapter = new PictureAdapter(ClueSearchActivity.this, mhisClueList, R.layout.activity_serch_item);
        showDatavoid();
        adapter.setList(mhisClueList);
        flowLayout.setAdapter(adapter);

//热词列表
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtil.toast(this, R.string.errcode_network_unavailable);
        } else {
            // On an empty module the hot block is hidden; otherwise the list replaces mhotList and
            // a fresh adapter is attached. A reply that is not a success changes nothing.
            API.getHotList(this, departmentNo, INFOTYPE, new SimpleResponseListener<HotWordsResponse>() {
                @Override
                public void onSuccess(HotWordsResponse response) {
                    if (response.isSuccess()) {
                        if (CollectionUtils.isEmpty(response.response.getModule())) {
                            ll_allHot.setVisibility(View.GONE);
                            v_Height.setVisibility(View.GONE);
                        } else {
                            ll_allHot.setVisibility(View.VISIBLE);
                            v_Height.setVisibility(View.VISIBLE);
                            mhotList = response.response.getModule();
                            hotAdapter = new hotSearchAdapter(ClueSearchActivity.this, mhotList, R.layout.activity_serch_item);
                            hotAdapter.setList(mhotList);
                            tcy_hot_label.setAdapter(hotAdapter);
                        }

                    }
                }

                @Override
                public void onError(HError error) {
                    // The toast tells lost connectivity apart from a server error message.
                    if (!NetworkUtils.isNetworkAvailable(ClueSearchActivity.this)) {
                        ToastUtil.toast(ClueSearchActivity.this, R.string.errcode_network_unavailable);
                    } else {
                        ToastUtil.toast(ClueSearchActivity.this, error.getErrorMsg());
                    }
                }
            });
        }
    }

    /**
     * Copies praise and comment counts, views, and follow and praise states from the changed item
     * onto each loaded row with the same information id, redrawing the list after each match.
     */
    @Subscribe
    public void onEventMainThread(EventClueChanged event) {

        if (clueAdapter != null) {
            List<InformationVo> informationVoList = clueAdapter.getList();
            if (informationVoList != null) {
                for (InformationVo vo : informationVoList) {
                    if (vo.information.id == event.infoVo.information.id) {
                        vo.information.praiseNum = event.infoVo.information.praiseNum;
                        vo.information.commentNum = event.infoVo.information.commentNum;
                        vo.concernState = event.infoVo.concernState;
                        vo.praiseState = event.infoVo.praiseState;
                        vo.information.views = event.infoVo.information.views;
                        clueAdapter.notifyDataSetChanged();
                    }
                }
            }
        }

    }

    /**
     * Starts a search for the keyword with two independent requests: theme labels for the header,
     * and a new paged adapter of ten rows per page whose loads go through loadPageData with this
     * keyword. The replies may arrive in either order.
     */
    private void getData(final String userName) {

//爆料类型列表
        API.getThemeSearh(this, departmentNo, userName, "0", new SimpleResponseListener<ThemeLabelResponse>() {
            @Override
            public void onSuccess(ThemeLabelResponse response) {
                if (response.isSuccess()) {
                    if (CollectionUtils.isEmpty(response.response.getModule())) {
                        ll_theme.setVisibility(View.GONE);
                    } else {
                        ll_theme.setVisibility(View.VISIBLE);
                        mTheme = response.response.getModule();
                        themeAdapter = new themeSearchAdapter(ClueSearchActivity.this, mTheme, R.layout.activity_serch_item);
                        themeAdapter.setList(mTheme);
                        fl_theme.setAdapter(themeAdapter);
                        themeAdapter.notifyDataSetChanged();

                    }
                }
            }
            @Override
            public void onError(HError error) {
                if (!NetworkUtils.isNetworkAvailable(ClueSearchActivity.this)) {
                    ToastUtil.toast(ClueSearchActivity.this, R.string.errcode_network_unavailable);
                } else {
                    ToastUtil.toast(ClueSearchActivity.this, error.getErrorMsg());
                }

            }
        });

//所有爆料
        clueAdapter = new ClueSearchAdapter(this, lazyListView);
        clueAdapter.setPageSize(10);
        clueAdapter.setOnLazyPagerListener(new LazyLoadListAdapter.OnLazyLoadPagerListener() {
            @Override
            public void onLazy(int page, int pageSize) {
                loadPageData(page, pageSize, false, userName);
            }
        });
        lazyListView.setAdapter(clueAdapter);
        // Starts loading through the onLazy callback set above.
        clueAdapter.resetAndLoad();

    }

    /**
     * Single entry point for page loads; the arguments are forwarded unchanged.
     */
    private void loadPageData(int page, int pageSize, boolean isOnPull, final String userName) {

        loadPublicPageData(page, pageSize, isOnPull, userName);

    }


    /**
     * Captures the adapter of the search that issued this request so that a late reply can be
     * recognised and ignored.
     */
    private void loadPublicPageData(final int page, int pageSize, boolean isOnPull, final String userName) {
        final LazyLoadListAdapter requestAdapter = clueAdapter;
        API.getClueSerachList(this, departmentNo, userName, page, pageSize,
                new SimpleResponseListener<InformationVoListResponse>() {
                    @Override
                    public void onSuccess(InformationVoListResponse response) {
                        // Drops the reply if the activity is finishing or a newer search has
                        // replaced the adapter.
                        if (!isFinishing() && requestAdapter == clueAdapter) {
                            if (response.isSuccess()) {
                                // Only an empty first page counts as "no results". An empty later
                                // page goes to the else branch, which is harmless because
                                // cacheKeywork ignores a keyword it already holds.
                                if (page == 1 && CollectionUtils.isEmpty(response.response.getModule().rows)) {
                                    //搜索无内容
                                    ll_result.setVisibility(View.VISIBLE);
                                    ll_cleanAllHis.setVisibility(View.GONE);
                                    ll_allHot.setVisibility(View.GONE);
                                    v_Height.setVisibility(View.GONE);
                                    btSearch.setEnabled(true);
                                    btSearch.setTextColor(getResources().getColor(R.color.down));
                                    ivClose.setVisibility(View.VISIBLE);

                                } else {
                                    ll_result.setVisibility(View.GONE);
                                    ll_cleanAllHis.setVisibility(View.GONE);
                                    ll_allHot.setVisibility(View.GONE);
                                    v_Height.setVisibility(View.GONE);
                                    btSearch.setEnabled(true);
                                    btSearch.setTextColor(getResources().getColor(R.color.down));
                                    ivClose.setVisibility(View.VISIBLE);
                                    lazyListView.setVisibility(View.VISIBLE);
                                    // Runs for every accepted page, but a keyword already in the
                                    // history is skipped, so each keyword is stored once and only
                                    // after a search has returned rows.
                                    cacheKeywork(userName);  //缓存搜索历史记录
                                }
                                // The total and rows go to the adapter even for an empty first
                                // page, so it holds no stale rows from earlier.
                                clueAdapter.setTotal(response.response.getModule().total);
                                clueAdapter.fillLazyData(response.response.getModule().rows);
                            } else {
                                ToastUtil.toast(ClueSearchActivity.this, response.getErrorMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(HError error) {
                        clueAdapter.onLazyDataError();
                    }
                });
    }


    //读取历史记录
    private void showDatavoid() {
        String key = sp.getString("keyworld_list", "");
        if (!StringUtils.isEmpty(key)) {
            ll_cleanAllHis.setVisibility(View.VISIBLE);
            split = key.split(",");
            if (split != null && split.length > 0) {
                mhisClueList = new ArrayList<String>(split.length);
                for (String uid : split) {
                    mhisClueList.add(uid);
                }

            }
        }


    }

    /**
     * Paged result rows showing avatar, nickname, time, a state badge, a clickable theme label and
     * the content with the keyword highlighted. Deleted items are covered by an overlay.
     */
    public class ClueSearchAdapter extends LazyLoadListAdapter<InformationVo> {

        private View.OnClickListener onTransparentClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.toast(ClueSearchActivity.this, R.string.info_deleted_remind);
            }
        };

        private View.OnClickListener onItemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not logged in: checkLogin handles it and the row does nothing more.
                if (!user.checkLogin(ClueSearchActivity.this)) {
                    return;
                }
                InformationVo vo = (InformationVo) v.getTag();
                // Items with delState 1 only show a notice; any other item opens its detail screen
                // by id.
                if (vo.information.delState == 1) {
                    ToastUtil.toast(ClueSearchActivity.this, getString(R.string.info_deleted_remind));
                } else if (vo != null) {
                    ClueDetailActivity.launch(ClueSearchActivity.this, null, String.valueOf(vo.information.id), false, false, 0l, 0l, null);
                }
            }
        };

        public ClueSearchAdapter(Context context, LazyLoadListView ptrLazyListView) {
            super(context, ptrLazyListView);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                // Inflated once per recycled view; the holder caches the lookups.
                convertView = LayoutInflater.from(ClueSearchActivity.this).inflate(R.layout.item_search_clue, null);
                viewHolder = new ViewHolder();
                viewHolder.transparentView = convertView.findViewById(R.id.transparent);
                viewHolder.rootView = convertView.findViewById(R.id.root_view);
                viewHolder.userHead = (RemoteCircleImageView) convertView.findViewById(R.id.user_head);
                viewHolder.vIcon = (ImageView) convertView.findViewById(R.id.v_icon);
                viewHolder.userName = (TextView) convertView.findViewById(R.id.title);
                viewHolder.time = (TextView) convertView.findViewById(R.id.publish_time);
                viewHolder.status = (TextView) convertView.findViewById(R.id.status);
                viewHolder.content = (TextViewFixTouchConsume) convertView.findViewById(R.id.content);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            InformationVo informationVo = getItem(position);
            // The row carries its item so the shared click listener can find it.
            viewHolder.rootView.setTag(informationVo);
            viewHolder.rootView.setOnClickListener(onItemClickListener);

            Information information = informationVo.information;
            if (information != null) {
                // setText replaces the text of a recycled view with the theme label, and the
                // content is then appended after it.
                viewHolder.content.setText(buildThemeLabelContentText(informationVo.themeContentName));
                String temp = information.contentText;
                // 高亮内容中出现的搜索关键字
                while (!StringUtils.isEmpty(userName) && temp.indexOf(userName) != -1) {
                    SpannableStringBuilder stringBuilder = new SpannableStringBuilder(temp.substring(0, temp.indexOf(userName) + userName.length()));
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.orange));
                    stringBuilder.setSpan(colorSpan, temp.indexOf(userName), temp.indexOf(userName) + userName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    viewHolder.content.append(stringBuilder);
                    temp = temp.substring(temp.indexOf(userName) + userName.length());
                }

                viewHolder.content.append(temp);

                viewHolder.userName.setText(information.nickName);

                viewHolder.content.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
                // The theme ClickableSpan reads this tag to decide which theme list to open.
                viewHolder.content.setTag(informationVo);

                viewHolder.time.setText(TimeUtils.parse(information.reSubmitDate, "yyyy-MM-dd HH:mm"));
                // The badge colour and text both come from state together with reSubmit.
                viewHolder.status.setBackgroundColor(ActivityCompat.getColor(ClueSearchActivity.this, Information.getStateColorRes(information.state, information.reSubmit)));
                viewHolder.status.setText(Information.getStateStringRes(information.state, information.reSubmit));
            }
            if (informationVo.publishUserHeaderUrl != null) {
                viewHolder.userHead.setImageUri(informationVo.publishUserHeaderUrl);
            } else {
                viewHolder.userHead.setImageResource(R.drawable.icon_default_user_head);
            }
            // The overlay and its listener are set or cleared on every bind, because views are
            // recycled.
            if (informationVo.information.delState == 1) {
                viewHolder.transparentView.setVisibility(View.VISIBLE);
                viewHolder.transparentView.setOnClickListener(onTransparentClick);
            } else {
                viewHolder.transparentView.setVisibility(View.GONE);
                viewHolder.transparentView.setOnClickListener(null);
            }
            return convertView;
        }

        class ViewHolder {
            public View rootView;
            public RemoteCircleImageView userHead;
            public ImageView vIcon;
            public TextView userName;
            public TextView time;
            public TextView status;
            public TextViewFixTouchConsume content;
            public View transparentView;
        }
    }

    @Subscribe
    public void onEventMainThread(EventDeleteInformation event) {
        if (event.inforType == 0) {
            if (clueAdapter != null) {
                List<InformationVo> clueVoList = clueAdapter.getList();
                InformationVo deleClue = null;
                if (clueVoList == null || clueVoList.isEmpty()) {
                    return;
                }
                for (InformationVo vo : clueVoList) {
                    if (vo.information.id == event.informId) {
                        deleClue = vo;
                        break;
                    }
                }
                if (deleClue != null) {
                    clueAdapter.getList().remove(deleClue);
                    clueAdapter.notifyDataSetChanged();
                }
            }
        }

    }

    /**
     * Holder used by the three tag adapters; it keeps the single bt_item TextView.
     */
    public final class ViewHolder {
        public TextView viewTv;
    }


    //缓存搜索记录
    private void cacheKeywork(String keyworld) {
        if (!StringUtils.isEmpty(keyworld)) {
            boolean unAdd = true;
            if (!CollectionUtils.isEmpty(mhisClueList)) {
                for (String item : mhisClueList) {
                    if (item.equals(keyworld)) {
                        unAdd = false;
                    }
                }
            }
            if (unAdd) {
                mhisClueList.add(0, keyworld);
            }
            // Index MAN_CACHE is the seventh entry, so the loop keeps the six newest.
            while (mhisClueList.size() > MAN_CACHE) {
                mhisClueList.remove(MAN_CACHE);
            }
            //使用join方法将List中的字符串内容逗号分隔开，生成新的字符串
            sp.edit().putString("keyworld_list", TextUtils.join(",", mhisClueList)).commit();
            // Read back so the in-memory list matches exactly what was stored.
            split = sp.getString("keyworld_list", "").split(",");
            mhisClueList = new ArrayList<String>(split.length);
            for (String uid : split) {
                mhisClueList.add(uid);
            }
            adapter.setList(mhisClueList);
            adapter.notifyDataSetChanged();
        }
    }

    //爆料类型
    class themeSearchAdapter extends BaseAdapter implements View.OnClickListener {
        private Context context;
        private List<ThemeLabel> list;
        private int resource;

        public void setList(List<ThemeLabel> list) {
            this.list = list;
        }

        public themeSearchAdapter(Context context, List<ThemeLabel> mTheme, int resource) {
            super();
            this.context = context;
            this.list = mTheme;
            this.resource = resource;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder pholder;
            if (convertView == null) {
                pholder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(resource, null);
                pholder.viewTv = (TextView) convertView.findViewById(R.id.bt_item);
                convertView.setTag(pholder);
            } else {
                pholder = (ViewHolder) convertView.getTag();
            }

            ThemeLabel vo = list.get(position);
            if (vo != null) {
                String temp = vo.name;
                pholder.viewTv.append("#");
                // If the name or the keyword is empty, only the two "#" marks are appended.
                if (!StringUtils.isEmpty(temp) && !StringUtils.isEmpty(userName)) {
                    while (temp.indexOf(userName) != -1) {
                        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(temp.substring(0, temp.indexOf(userName) + userName.length()));
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.orange));
                        stringBuilder.setSpan(colorSpan, temp.indexOf(userName), temp.indexOf(userName) + userName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        pholder.viewTv.append(stringBuilder);
                        temp = temp.substring(temp.indexOf(userName) + userName.length());
                    }

                    pholder.viewTv.append(temp);
                }
                pholder.viewTv.append("#");
            }
            // The tag carries the label so onClick can read its id and name.
            pholder.viewTv.setTag(vo);
            pholder.viewTv.setOnClickListener(this);
            return convertView;
        }

        @Override
        public void onClick(View v) {

            Object obj = v.getTag();
            ThemeLabel vo = (ThemeLabel) obj;
            ClueThemeListActivity.start(ClueSearchActivity.this,vo.id,vo.name);
        }
    }

    //搜索热点
    class hotSearchAdapter extends BaseAdapter implements View.OnClickListener {
        Context context;
        List<Hotsearch> list;
        private int resource;

        public void setList(List<Hotsearch> list) {
            this.list = list;
        }

        public hotSearchAdapter(Context context, List<Hotsearch> mhotList, int resource) {
            super();
            this.context = context;
            this.list = mhotList;
            this.resource = resource;
        }

        @Override
        public int getCount() {
            // For example, nine hot keywords give a count of 6 and four give 4.
            return list.size() <= MAN_CACHE ? list.size() : MAN_CACHE;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder pholder;
            if (convertView == null) {
                pholder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(resource, null);
                pholder.viewTv = (TextView) convertView.findViewById(R.id.bt_item);
                convertView.setTag(pholder);
            } else {
                pholder = (ViewHolder) convertView.getTag();
            }
            String hottory = list.get(position).keyword;
            // An empty keyword leaves the tag text as it is.
            if (!StringUtils.isEmpty(hottory)) {
                pholder.viewTv.setVisibility(View.VISIBLE);
                pholder.viewTv.setText(list.get(position).keyword);
            }
            // The position is stored under R.id.position so onClick can look up the keyword in the
            // current list.
            pholder.viewTv.setTag(R.id.position, position);
            pholder.viewTv.setOnClickListener(this);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            onQuickSearch(list.get((Integer) v.getTag(R.id.position)).keyword);
        }
    }

    //搜索历史
    class PictureAdapter extends BaseAdapter implements View.OnClickListener {
        Context context;
        List<String> list;
        private int resource;

        public void setList(List<String> list) {
            this.list = list;
        }

        public PictureAdapter(Context context, List<String> list, int resource) {
            super();
            this.context = context;
            this.list = list;
            this.resource = resource;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder pholder;
            if (convertView == null) {
                pholder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(resource, null);
                pholder.viewTv = (TextView) convertView.findViewById(R.id.bt_item);
                convertView.setTag(pholder);
            } else {
                pholder = (ViewHolder) convertView.getTag();
            }
            String history = list.get(position).toString();
            if (!StringUtils.isEmpty(history)) {
                pholder.viewTv.setVisibility(View.VISIBLE);
                pholder.viewTv.setText(list.get(position).toString());
            }

            pholder.viewTv.setTag(R.id.position, position);
            pholder.viewTv.setOnClickListener(this);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            onQuickSearch(list.get((Integer) v.getTag(R.id.position)));
        }

    }


    /**
     * Runs a search without the button: it sets userName first so highlighting uses it, hides the
     * idle panels, puts the keyword in the box and calls getData.
     */
    private void onQuickSearch(String key) {
        if (!NetworkUtils.isNetworkAvailable(ClueSearchActivity.this)) {
            ToastUtil.toast(ClueSearchActivity.this, R.string.errcode_network_unavailable);
        } else {
            userName = key;
            lazyListView.setVisibility(View.VISIBLE);
            ll_cleanAllHis.setVisibility(View.GONE);
            ll_allHot.setVisibility(View.GONE);
            v_Height.setVisibility(View.GONE);
            // This goes through the text watcher just like typed input.
            etUserName.setText(key);
            // Places the cursor after the keyword.
            etUserName.setSelection(etUserName.length());
            getData(key);
        }
    }

    /**
     * Switches between the typing state and the idle state based on the sequence last passed to
     * beforeTextChanged.
     */
    class EditChangedListener implements TextWatcher {
        private CharSequence temp;
        private final int charMaxNum = 0;

        EditChangedListener() {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Non-empty text enables the search button and shows the clear icon. Empty text
            // restores the same idle view as the clear icon.
            if (!StringUtils.isEmpty(temp.toString()) && temp.length() > 0) {
                btSearch.setEnabled(true);
                btSearch.setTextColor(getResources().getColor(R.color.down));
                ivClose.setVisibility(View.VISIBLE);
            } else {
                btSearch.setEnabled(false);
                btSearch.setTextColor(getResources().getColor(R.color.up));
                ivClose.setVisibility(View.GONE);
                ll_result.setVisibility(View.GONE);
                lazyListView.setVisibility(View.GONE);

                String key = sp.getString("keyworld_list", "");
                if (!StringUtils.isEmpty(key)) {
                    ll_cleanAllHis.setVisibility(View.VISIBLE);
                } else {
                    ll_cleanAllHis.setVisibility(View.GONE);
                }
                if (CollectionUtils.isEmpty(mhotList)) {
                    ll_allHot.setVisibility(View.GONE);
                    v_Height.setVisibility(View.GONE);
                } else {
                    ll_allHot.setVisibility(View.VISIBLE);
                    v_Height.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * One span, created lazily and reused by every theme label. It reads its target from the tag
     * of the clicked widget, so that tag must hold the row's item.
     */
    ClickableSpan clickableSpan = null;

    /**
     * Returns "" when the name is empty. Otherwise it returns "# name # " covered entirely by the
     * shared span; for example "Roads" gives "# Roads # ", spanned over 0 to 10.
     */
    protected CharSequence buildThemeLabelContentText(String theTemp) {
        CharSequence builder = "";
        String themeTitle = theTemp;

        if (!TextUtils.isEmpty(themeTitle)) {
            String sequence = "# " + theTemp + " # ";
            SpannableString ss = new SpannableString(sequence);
            builder = ss;
            if (clickableSpan == null) {
                clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Object obj = widget.getTag();
                        // InformationVo tags open the clue theme list and TopicVo tags open the
                        // topic theme list; any other tag does nothing.
                        if (obj instanceof InformationVo) {
                            InformationVo vo = (InformationVo) obj;
                            ClueThemeListActivity.start(ClueSearchActivity.this, vo.information.themeContentId, vo.themeContentName);
                        } else if (obj instanceof TopicVo) {
                            TopicVo vo = (TopicVo) obj;
                            TopicThemeListActivity.start(ClueSearchActivity.this, vo.casualTalk.themeContentId, vo.casualTalk.themeContentName);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Drawn without an underline, in the theme colour.
                        ds.setUnderlineText(false);
                        ds.setColor(getResources().getColor(R.color.theme_color));
                    }
                };
            }
            ss.setSpan(clickableSpan, 0, sequence.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

}
