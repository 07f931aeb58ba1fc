/*
 * Base for the square list fragments. A caller picks the list type with one of the set…ListType
 * methods before adding the fragment, which stores the type in the argument Bundle. onCreate reads
 * the type back, along with the theme id, theme name and the application's department number.
 * onCreateView inflates fragment_list once, keeps it, and calls the subclass's initAdapter. Later
 * calls return the same view after it is detached. Helpers build a clickable theme label and
 * choose the comment and praise icons for list rows.
 */
package com.aldelin.volunteer.hexi.ui.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldelin.mobilelibrary.widget.list.PtrLazyListView;
import com.aldelin.volunteer.hexi.App;
import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.api.entity.InformationVo;
import com.aldelin.volunteer.hexi.api.entity.TopicVo;
import com.aldelin.volunteer.hexi.ui.activity.ClueThemeListActivity;
import com.aldelin.volunteer.hexi.ui.activity.TopicThemeListActivity;

/**
 * 广场列表基类
 * 使用时请实现initAdapter()方法，并通过setXXXType()设置列表类型
 */
public abstract class SquareBaseListFragment extends BaseFragment implements View.OnClickListener {

    /**
     * 最新list
     */
    public static final int LIST_TYPE_PUBLIC = 1;
    /**
     * 我的list
     */
    public static final int LIST_TYPE_MINE = 2;
    /**
     * 我关注的list
     */
    public static final int LIST_TYPE_MY_CONCERT = 3;

    /**
     * Keys shared by the setters and onCreate. The two sides must use the same strings, or
     * onCreate reads defaults.
     */
    private final String KEY_THEME_ID = "theme_id";
    private final String KEY_THEME_NAME = "theme_name";
    private final String KEY_LIST_TYPE = "list_type";

    /**
     * Theme id and name stay null unless setPublicListType was given non-null values.
     */
    protected String themeId = null;
    protected String themeName = null;
    protected String departmentNo = null;
    /**
     * Used when the arguments carry no list type.
     */
    protected int listType = LIST_TYPE_PUBLIC;

    protected LayoutInflater layoutInflater;
    protected PtrLazyListView ptrLazyListView;
    protected View contentView;
    protected LinearLayout linNoData;
    protected TextView tvAddClue;
    /**
     * Created lazily on first use, then reused for every theme label this fragment builds.
     */
    ClickableSpan clickableSpan = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from application state on each onCreate, before the arguments are checked.
        departmentNo = App.getApplication().getAreaSpecialEntity().departmentNo;
        Bundle bundle = getArguments();
        // A fragment added without calling any of the setters fails here, because each setter is
        // what creates the arguments.
        if (bundle == null) {
            throw new IllegalArgumentException("list_type 参数不能为空");
        }
        themeId = bundle.getString(KEY_THEME_ID);
        themeName = bundle.getString(KEY_THEME_NAME);
        // Falls back to the current value, LIST_TYPE_PUBLIC, when the key is absent.
        listType = bundle.getInt(KEY_LIST_TYPE, listType);
    }


    @Override
    public final View onCreateView(LayoutInflater inflater,
                                   ViewGroup container, Bundle savedInstanceState) {

        layoutInflater = inflater;
        // Keeping the view across onCreateView calls preserves the list and its adapter.
        // initAdapter therefore runs only on the first inflation.
        if (contentView == null) {
            contentView = getLayoutInflater(savedInstanceState).inflate(R.layout.fragment_list, null);
            ptrLazyListView = (PtrLazyListView) contentView.findViewById(R.id.ptr_lazy_list_view);
            linNoData = (LinearLayout) contentView.findViewById(R.id.ll_no_data);
            tvAddClue = (TextView) contentView.findViewById(R.id.tv_add_clue);
            tvAddClue.setOnClickListener(this);
            initAdapter();
        } else {
            // A view that already has a parent cannot be added to another container, so the kept
            // view goes through removeSelf before it is returned again.
            removeSelf(contentView);
        }
        return contentView;
    }

    /**
     * 最新拍拍列表
     *
     * @param themeId
     */
    public void setPublicListType(String themeId, String themeName) {
        // Each setter replaces the whole argument Bundle, so a later setter discards theme values
        // set earlier. Call it before the fragment is added.
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_LIST_TYPE, LIST_TYPE_PUBLIC);
        // Null theme values are left out of the Bundle, so onCreate reads them back as null.
        if (themeId != null) {
            bundle.putString(KEY_THEME_ID, themeId);
        }
        if (themeName != null) {
            bundle.putString(KEY_THEME_NAME, themeName);
        }
        setArguments(bundle);
    }

    /**
     * 我的列表
     */

    public void setMineListType() {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_LIST_TYPE, LIST_TYPE_MINE);
        setArguments(bundle);
    }

    /**
     * 我关注的列表
     */

    public void setMyConcernListType() {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_LIST_TYPE, LIST_TYPE_MY_CONCERT);
        setArguments(bundle);
    }

    /**
     * 创建listview的adapter
     */
    protected abstract void initAdapter();

    /**
     * 构造话题文本
     */
    protected CharSequence buildThemeLabelContentText(String itemTepTheme) {
        // A null or empty theme gives an empty label with no span.
        if (TextUtils.isEmpty(itemTepTheme)) {
            return "";
        }

        // For example, "abc" becomes "# abc # ", and the span below covers all 8 characters.
        String tempTheme = "# " + itemTepTheme + " # ";
        SpannableString spanableInfo = new SpannableString(tempTheme);
        if (clickableSpan == null) {
            clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View v) {
                    // The item comes from the tag of the tapped view. Only an InformationVo or
                    // TopicVo tag leads to navigation, and any other tag does nothing.
                    Object obj = v.getTag();
                    // Navigation goes ahead only when user.checkLogin returns true for the current
                    // activity.
                    if (user.checkLogin(getActivity())) {
                        //只有最新列表（无主题时）、我的列表和我关注的列表可以点进主题列表
                        if (("最新".equals(themeName) && themeId == null)
                                || (listType == LIST_TYPE_MINE)
                                || listType == LIST_TYPE_MY_CONCERT) {
                            if (obj instanceof InformationVo) {
                                InformationVo informationVo = (InformationVo) obj;
                                ClueThemeListActivity.start(getActivity(),
                                        informationVo.information.themeContentId,
                                        informationVo.themeContentName);
                            } else if (obj instanceof TopicVo) {
                                TopicVo topicVo = (TopicVo) obj;
                                TopicThemeListActivity.start(getActivity(),
                                        topicVo.casualTalk.themeContentId,
                                        topicVo.casualTalk.themeContentName);
                            }
                        }
                    }

                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Draws the label in theme_color with no underline, so it looks like coloured
                    // text rather than a link.
                    ds.setUnderlineText(false);
                    ds.setColor(getActivity().getResources().getColor(R.color.theme_color));
                }
            };
        }
        // Exclusive on both ends, so text inserted right before or after the label is not
        // clickable.
        spanableInfo.setSpan(clickableSpan, 0, tempTheme.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanableInfo;
    }

    /**
     * 根据评论数设置各自评论图片
     */

    protected void setCommentIcon(TextView comment, long commentNum) {
        // A positive count picks the blue icon; zero or a negative count picks the gray one.
        if (commentNum > 0) {
            Drawable commentDrawable = getResources().getDrawable(R.drawable.icon_comment_blue);
            // setCompoundDrawables draws using the drawable's own bounds, so they are set to the
            // minimum size first. With empty bounds the icon would not show.
            commentDrawable.setBounds(0, 0, commentDrawable.getMinimumWidth(), commentDrawable.getMinimumHeight());
            comment.setCompoundDrawables(commentDrawable, null, null, null);
        } else {
            Drawable commentDrawable = getResources().getDrawable(R.drawable.icon_comment_gray);
            commentDrawable.setBounds(0, 0, commentDrawable.getMinimumWidth(), commentDrawable.getMinimumHeight());
            comment.setCompoundDrawables(commentDrawable, null, null, null);
        }
    }

    /**
     * @param praiseState 点赞状态（0 显示灰色图标，其他显示蓝色图标）
     */
    protected void setPraiseIcon(TextView praise, int praiseState) {
        // Only exactly 0 gives gray. Any other value, including a negative one, gives blue.
        if (praiseState == 0) {
            Drawable praiseDrawable = getResources().getDrawable(R.drawable.icon_praise_gray);
            praiseDrawable.setBounds(0, 0, praiseDrawable.getMinimumWidth(), praiseDrawable.getMinimumHeight());
            praise.setCompoundDrawables(praiseDrawable, null, null, null);
        } else {
            Drawable praiseDrawable = getResources().getDrawable(R.drawable.icon_praise_blue);
            praiseDrawable.setBounds(0, 0, praiseDrawable.getMinimumWidth(), praiseDrawable.getMinimumHeight());
            praise.setCompoundDrawables(praiseDrawable, null, null, null);
        }
    }


}
