/*
 * Defines the event-id strings for analytics, grouped by screen. Each value is the same text as
 * its constant name, so the id a tracking call sends is exactly the literal shown here.
 */
package com.aldelin.volunteer.hexi;

/**
 * 友盟统计事件
 */
public class UMEvent {

    /*首页*/
    public static final String EVENT_BANNER_CLICK = "EVENT_BANNER_CLICK"; // Banner点击
    /**
     * Each id must be a distinct string; two constants with the same text would be recorded as one
     * event.
     */
    public static final String EVENT_ROLL_NOTICE_CLICK = "EVENT_ROLL_NOTICE_CLICK"; // 滚动公告点击
    public static final String EVENT_MODULE_MY_CLUE = "EVENT_MODULE_MY_CLUE"; // 我的线索快捷入口
    public static final String EVENT_MODULE_SHARE_CLUE = "EVENT_MODULE_SHARE_CLUE"; // 线索分享快捷入口
    public static final String EVENT_MODULE_PROPAGANDA = "EVENT_MODULE_PROPAGANDA"; // 冀时宣传快捷入口
    public static final String EVENT_MODULE_SERVICE = "EVENT_MODULE_SERVICE"; // 志愿服务快捷入口
    public static final String EVENT_MODULE_TOPIC = "EVENT_MODULE_TOPIC"; // 主题活动快捷入口
    public static final String EVENT_MODULE_RECOMMEND = "EVENT_MODULE_RECOMMEND"; // 线索推荐快捷入口

    /* 底部导航栏 */
    public static final String EVENT_BOTTOM_BAR_HOME = "EVENT_BOTTOM_BAR_HOME"; // 底部导航栏首页快捷入口
    public static final String EVENT_BOTTOM_BAR_SQUARE = "EVENT_BOTTOM_BAR_SQUARE"; // 底部导航栏圈子快捷入口
    public static final String EVENT_BOTTOM_BAR_ADD_CLUE = "EVENT_BOTTOM_BAR_ADD_CLUE"; // 底部导航栏+线索快捷入口
    public static final String EVENT_BOTTOM_BAR_ADD_TOPIC = "EVENT_BOTTOM_BAR_ADD_TOPIC"; // 底部导航栏+主题快捷入口
    public static final String EVENT_BOTTOM_BAR_NOTICE = "EVENT_BOTTOM_BAR_NOTICE"; // 底部导航栏公告快捷入口
    public static final String EVENT_BOTTOM_BAR_PERSONAL = "EVENT_BOTTOM_BAR_PERSONAL"; // 底部导航栏个人信息快捷入口

    /*选择区域*/
    public static final String EVENT_CHOOSE_AREA_START = "EVENT_CHOOSE_AREA_START"; // 选择区域 开始搜索

    /*我的线索*/
    public static final String EVENT_CLUE_PANLES_BTN = "EVENT_CLUE_PANLES_BTN"; // 线索经验分值按钮弹窗
    /**
     * The spelling inside the string is what gets recorded, so correcting the name alone leaves
     * the id unchanged.
     */
    public static final String EVENT_CLUE_PANLES_MSG = "EVENT_CLUE_PANLES_MSG"; // 线索经验分值短信弹窗

    /*线索*/
    public static final String EVENT_CLUE_SEARCH_COMMIT = "EVENT_CLUE_SEARCH_COMMIT"; // 搜索线索点击搜索
    public static final String EVENT_CLUE_SEARCH_HOT = "EVENT_CLUE_SEARCH_HOT"; // 搜索热门线索
    public static final String EVENT_CLUE_SEARCH_HISTORY = "EVENT_CLUE_SEARCH_HISTORY"; // 历史搜索

    /*线索详情*/
    public static final String EVENT_CLUE_DETAIL_CLICK_OPERATION = "EVENT_CLUE_DETAIL_CLICK_OPERATION"; // 线索详情更多操作
    public static final String EVENT_CLUE_DETAIL_CLICK_PRAISE = "EVENT_CLUE_DETAIL_CLICK_PRAISE"; // 线索详情赞
    public static final String EVENT_CLUE_DETAIL_CLICK_COMMENT = "EVENT_CLUE_DETAIL_CLICK_COMMENT"; // 线索详情评论
    public static final String EVENT_CLUE_DETAIL_CLICK_ATTENTION = "EVENT_CLUE_DETAIL_CLICK_ATTENTION"; // 线索详情关注
    public static final String EVENT_CLUE_DETAIL_CLICK_OFFICE = "EVENT_CLUE_DETAIL_CLICK_OFFICE"; // 线索详情责任单位

    /*线索列表*/
    public static final String EVENT_CLUE_LIST_CLICK_CONTENT = "EVENT_CLUE_LIST_CLICK_CONTENT"; // 点击线索文章
    public static final String EVENT_CLUE_LIST_CLICK_PRAISE = "EVENT_CLUE_LIST_CLICK_PRAISE"; // 点击赞
    public static final String EVENT_CLUE_LIST_CLICK_COMMENT = "EVENT_CLUE_LIST_CLICK_COMMENT"; // 点击评论
    public static final String EVENT_CLUE_LIST_ATTENTION = "EVENT_CLUE_LIST_ATTENTION"; // 关注
    public static final String EVENT_CLUE_LIST_OPERATION = "EVENT_CLUE_LIST_OPERATION"; // 更多操作
    public static final String EVENT_CLUE_LIST_CLICK_OFFICE = "EVENT_CLUE_LIST_CLICK_OFFICE"; //  责任单位

    /*圈子页面*/
    public static final String EVENT_SQUARE_CLUE_SCROLL_PAGE = "EVENT_SQUARE_CLUE_SCROLL_PAGE"; // 滑动进入线索页面
    /**
     * The scroll and click variants for entering a page are distinct ids, so the two ways of
     * switching pages are counted apart.
     */
    public static final String EVENT_SQUARE_CHANGE_CLUE = "EVENT_SQUARE_CHANGE_CLUE"; // 进入线索子圈
    public static final String EVENT_SQUARE_CLUE_CLICK_PAGE = "EVENT_SQUARE_CLUE_CLICK_PAGE"; // 切到线索页面
    public static final String EVENT_SQUARE_CLUE_SEARCH = "EVENT_SQUARE_CLUE_SEARCH";  // 线索页面点击搜索
    public static final String EVENT_SQUARE_TOPIC_SCROLL_PAGE = "EVENT_SQUARE_TOPIC_SCROLL_PAGE" ; // 滑动进入主题页面
    public static final String EVENT_SQUARE_CHANGE_TOPIC = "EVENT_SQUARE_CHANGE_TOPIC"; // 进入主题子圈
    public static final String EVENT_SQUARE_TOPIC_CLICK_PAGE = "EVENT_SQUARE_TOPIC_CLICK_PAGE"; // 切到主题页面
    public static final String EVENT_SQUARE_TOPIC_SEARCH = "EVENT_SQUARE_TOPIC_SEARCH";  // 切到主题页面点击搜索

    /*主题页面*/
    public static final String EVENT_TOPIC_SEARCH_HOT = "EVENT_TOPIC_SEARCH_HOT"; // 搜索热门点击
    public static final String EVENT_TOPIC_SEARCH_COMMIT = "EVENT_TOPIC_SEARCH_COMMIT"; // 在搜索页面点击搜索
    public static final String EVENT_TOPIC_SEARCH_HISTORY = "EVENT_TOPIC_SEARCH_HISTORY"; // 历史搜索
    public static final String EVENT_TOPIC_LIST_OPERATION = "EVENT_TOPIC_LIST_OPERATION"; // 更多操作
    public static final String EVENT_TOPIC_LIST_ATTENTION = "EVENT_TOPIC_LIST_ATTENTION"; /// 主题我的关注

    /*线索添加*/
    public static final String EVENT_ADD_CLUE_PUBLISH = "EVENT_ADD_CLUE_PUBLISH"; // 现场采集 发布
    public static final String EVENT_ADD_CLUE_CHOOSE_THEME = "EVENT_ADD_CLUE_CHOOSE_THEME"; // 现场采集 选择主题
    public static final String EVENT_ADD_CLUE_EDIT_CONTENT = "EVENT_ADD_CLUE_EDIT_CONTENT"; // 现场采集 编辑内容
    public static final String EVENT_ADD_CLUE_CHOOSE_ADDRESS = "EVENT_ADD_CLUE_CHOOSE_ADDRESS"; // 现场采集 编辑地址
    public static final String EVENT_ADD_CLUE_UPLOAD = "EVENT_ADD_CLUE_UPLOAD"; // 现场采集 有上传图片

    /*线索主题详情*/
    public static final String EVENT_THEME_LIST_ADD_CLUE = "EVENT_THEME_LIST_ADD_CLUE"; // 线索添加
    public static final String EVENT_THEME_LIST_ADD_TOPIC = "EVENT_THEME_LIST_ADD_TOPIC"; // 主题添加

    /*主题-综合资讯页面*/
    public static final String EVENT_INFORMATION_LIST_CLICK_THEME = "EVENT_INFORMATION_LIST_CLICK_THEME"; // 资讯列表页面点击主题
    public static final String EVENT_INFORMATION_DETAIL_CLICK_THEME = "EVENT_INFORMATION_DETAIL_CLICK_THEME"; // 资讯详情页面点击主题

}
