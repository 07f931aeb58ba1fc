/*
 * Builds and sends the app's server requests as static helpers, one per endpoint. Each helper
 * creates a JsonRequest typed with the response class and the caller's listener, chooses the HTTP
 * method where it calls post() or get(), adds parameters with put(), and passes the request to
 * APIExecutor, usually together with the calling Activity. Two server base addresses are kept in
 * the "clue_srevice" SharedPreferences through setUrl; getRealUrl and getRealCenterUrl join a path
 * onto them, while most helpers pass their path constant straight to JsonRequest. The helpers that
 * upload attachments build nested JSON first and, if that fails, call the listener's onCancel
 * instead of sending.
 */
package com.aldelin.volunteer.hexi.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.aldelin.mobilelibrary.api.APIExecutor;
import com.aldelin.mobilelibrary.api.ResponseListener;
import com.aldelin.volunteer.hexi.App;
import com.aldelin.volunteer.hexi.api.entity.MobileUpdate;
import com.aldelin.volunteer.hexi.api.entity.ServiceGuideListResponse;
import com.aldelin.volunteer.hexi.api.entity.ServiceGuideVoResponse;
import com.aldelin.volunteer.hexi.api.entity.ServiceSafeVoResponse;
import com.aldelin.volunteer.hexi.api.entity.UploadAttach;
import com.aldelin.volunteer.hexi.api.response.AboutUsResponse;
import com.aldelin.volunteer.hexi.api.response.ActiveEntityListResponse;
import com.aldelin.volunteer.hexi.api.response.ActivePromptEntityResponse;
import com.aldelin.volunteer.hexi.api.response.ActiveScoreEntityListResponse;
import com.aldelin.volunteer.hexi.api.response.AdResponse;
import com.aldelin.volunteer.hexi.api.response.AddCommentResponse;
import com.aldelin.volunteer.hexi.api.response.AddTaskReplyResponse;
import com.aldelin.volunteer.hexi.api.response.AppConfigResponse;
import com.aldelin.volunteer.hexi.api.response.AreaSpecialResponse;
import com.aldelin.volunteer.hexi.api.response.AreaThemeLabelResponse;
import com.aldelin.volunteer.hexi.api.response.AroundPersonResponse;
import com.aldelin.volunteer.hexi.api.response.BooleanResponse;
import com.aldelin.volunteer.hexi.api.response.CategoryPhoneEntityListResponse;
import com.aldelin.volunteer.hexi.api.response.ClueStatisticsResponse;
import com.aldelin.volunteer.hexi.api.response.CommentListResponse;
import com.aldelin.volunteer.hexi.api.response.CommodityVoListResponse;
import com.aldelin.volunteer.hexi.api.response.CommodityVoResponse;
import com.aldelin.volunteer.hexi.api.response.CommonPhoneListResponse;
import com.aldelin.volunteer.hexi.api.response.ConvenienceVoListResponse;
import com.aldelin.volunteer.hexi.api.response.CustomResponse;
import com.aldelin.volunteer.hexi.api.response.DomainEntityResponse;
import com.aldelin.volunteer.hexi.api.response.EventNumberResponse;
import com.aldelin.volunteer.hexi.api.response.GoodsEntityResponse;
import com.aldelin.volunteer.hexi.api.response.HisFeedBackDetailResponse;
import com.aldelin.volunteer.hexi.api.response.HisFeedBackListResponse;
import com.aldelin.volunteer.hexi.api.response.HistorySignResponse;
import com.aldelin.volunteer.hexi.api.response.HotWordsResponse;
import com.aldelin.volunteer.hexi.api.response.InformationOfficialReplyListResponse;
import com.aldelin.volunteer.hexi.api.response.InformationStepVoResponse;
import com.aldelin.volunteer.hexi.api.response.InformationVoArrayResponse;
import com.aldelin.volunteer.hexi.api.response.InformationVoListResponse;
import com.aldelin.volunteer.hexi.api.response.InformationVoResponse;
import com.aldelin.volunteer.hexi.api.response.InnerStepVoListResponse;
import com.aldelin.volunteer.hexi.api.response.MessageBeanListResponse;
import com.aldelin.volunteer.hexi.api.response.MyActiveListResponse;
import com.aldelin.volunteer.hexi.api.response.NoticeVoListResponse;
import com.aldelin.volunteer.hexi.api.response.NoticeVoResponse;
import com.aldelin.volunteer.hexi.api.response.OrganizationResponse;
import com.aldelin.volunteer.hexi.api.response.PointRankResponse;
import com.aldelin.volunteer.hexi.api.response.PointsResponse;
import com.aldelin.volunteer.hexi.api.response.PointsRuleResponse;
import com.aldelin.volunteer.hexi.api.response.PriseUserListResponse;
import com.aldelin.volunteer.hexi.api.response.RankEntityResponse;
import com.aldelin.volunteer.hexi.api.response.RankListResponse;
import com.aldelin.volunteer.hexi.api.response.RankResponse;
import com.aldelin.volunteer.hexi.api.response.RecoreVoListResponse;
import com.aldelin.volunteer.hexi.api.response.RevelationVoArrayResponse;
import com.aldelin.volunteer.hexi.api.response.RevelationVoResponse;
import com.aldelin.volunteer.hexi.api.response.RollTextResponse;
import com.aldelin.volunteer.hexi.api.response.ScoreDetailResponse;
import com.aldelin.volunteer.hexi.api.response.SignAreaResponse;
import com.aldelin.volunteer.hexi.api.response.SignHistoryResponse;
import com.aldelin.volunteer.hexi.api.response.SignPointResponse;
import com.aldelin.volunteer.hexi.api.response.SignStateResponse;
import com.aldelin.volunteer.hexi.api.response.SimpleResponseListener;
import com.aldelin.volunteer.hexi.api.response.StringResponse;
import com.aldelin.volunteer.hexi.api.response.TaskDetailResponse;
import com.aldelin.volunteer.hexi.api.response.TaskListResponse;
import com.aldelin.volunteer.hexi.api.response.TaskMsgListResponse;
import com.aldelin.volunteer.hexi.api.response.TaskReplyListResponse;
import com.aldelin.volunteer.hexi.api.response.ThemeLabelResponse;
import com.aldelin.volunteer.hexi.api.response.TopicVoListResponse;
import com.aldelin.volunteer.hexi.api.response.TopicVoResponse;
import com.aldelin.volunteer.hexi.api.response.UserListResponse;
import com.aldelin.volunteer.hexi.api.response.UserResponse;
import com.aldelin.volunteer.hexi.api.response.WeeklySelectionListResponse;
import com.aldelin.volunteer.hexi.api.response.WonderfulResponse;
import com.aldelin.volunteer.hexi.api.response.WorkStationResponse;
import com.aldelin.volunteer.hexi.util.CollectionUtils;
import com.aldelin.volunteer.hexi.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.openudid.OpenUDID_manager;

/**
 * Static-only holder with no instance fields; besides the path constants, its only state is what
 * setUrl writes to SharedPreferences, which getSPUrl and getSPUrlCenter read back on every call.
 */
public class API {

    // update
    final static String GET_UPDATE = "http://updates.example/appVersionManage/getAppVersionManageByMobileAndAppType";
    // login
    final static String USER_LOGIN = "/api/clue/loginDubboService/loginNew";
    /**
     * The register and reset code paths are picked by the boolean flags of the getValidateCode
     * overloads and getValidateResetCode, which resolve them with getRealUrl before the request is
     * built.
     */
    final static String GET_VALIDATECODE_REGISTER = "/api/clue/loginDubboService/getValidateCodeForRegister";
    final static String GET_VALIDATECODE_CHANGE = "/api/clue/loginDubboService/getValidateCodeForChange";
    final static String GET_VALIDATECODE_RESET = "/api/clue/loginDubboService/getValidateCodeForReset";
    final static String USER_LOGIN_OUT = "/api/clue/loginDubboService/loginOut";

    /**
     * UPDATE_USER is shared by updateUser, updateUserNew, updateUserDomain, updateUserSpecialty
     * and updateMine, which differ only in which fields they send and whether they call post().
     */
    final static String REGISTER = "/api/clue/userDubboService/addUser";
    final static String UPDATE_USER = "/api/clue/userDubboService/updateUser";
    final static String GET_USER_BY_ID = "/api/clue/userDubboService/getUserById";
    final static String RESET_PASSWORD = "/api/clue/userDubboService/resetpassword";
    final static String CHANGE_PASSWORD = "/api/clue/userDubboService/fristChangePassword";
    final static String ADD_USER_FEED_BACK = "/api/clue/userDubboService/addUserFeedBack";
    final static String SET_PUSH_SWITCH = "/api/clue/userDubboService/updateUserMessageSwit";
    final static String ADD_USER_POSITION = "/api/clue/userDubboService/addUserPosition";
    final static String GET_POSITION_LIST = "/api/clue/userDubboService/findUserPositionsByUserIdForPage";

    /**
     * Invite-code endpoints: addInviteCode posts a code for a user id, and getInviteCodeList pages
     * through the users tied to that id.
     */
    final static String ADD_INVITE_CODE = "/api/clue/userDubboService/addUserInviteCode";
    final static String GET_INVITE_CODE_LIST = "/api/clue/userDubboService/findInviteUserListPageForMobile";

    /**
     * Area lookups go from city to county to street: getOpenCountyList sends a cityOrgId and
     * getOpenStreetList a countyOrgId, each taken from an entry of the level above.
     */
    final static String GET_OPEN_CITY_LIST = "/api/clue/areaAcquisitionDubboService/findCityOrganizations";
    final static String GET_OPEN_COUNTY_LIST = "/api/clue/areaAcquisitionDubboService/findCountyOrganizationsByCityOrgId";
    final static String GET_AREA_CAPTURE = "/api/clue/areaAcquisitionDubboService/getAreaCapture";
    final static String GET_OPEN_STREET_LIST = "/api/clue/areaAcquisitionDubboService/findStreetOrganizationsByCountyOrgId";
    /**
     * Used by both getStreetList, which always sends the same fixed parentId, and
     * getCommunityList, which takes the parentId from its caller.
     */
    final static String GET_STREET_LIST = "/api/clue/organizationDubboService/findOrganizationsByParentId";
    final static String GET_REGISTER_AREA_CAPTURE = "/api/clue/areaAcquisitionDubboService/getRegisterAreaCapture";

    //***************************************** 信息 *******************
    // 通知列表
    final static String GET_NOTICES_LIST = "/api/clue/informationDubboService/findNoticesForPageForMobile";

    /**
     * Weekly selection list, filtered by departmentNo and paged through getChoiceList.
     */
    final static String GET_CHOICE_LIST = "/api/clue/weeklySelectionDubboService/findWeeklySelectionListForMobile";
    // 信息列表
    final static String GET_INFORMATION_LIST = "/api/clue/informationDubboService/findInformationsForPageForMobile";
    // 周边信息列表
    final static String GET_AROUND_INFORMATION_LIST = "/api/clue/informationDubboService/searchNearbyInformation";
    // 新增信息
    final static String ADD_INFORMATION = "/api/clue/informationDubboService/addInformationForMobile";
    // 重新上报信息
    final static String RESUBMIT_INFORMATION = "/api/clue/informationDubboService/reSubmitInformation";
    // 信息详细
    final static String GET_INFORMATION_BY_ID = "/api/clue/informationDubboService/getInformationByParentInforId";
    // 我的信息
    final static String MY_CLUE_LIST = "/api/clue/informationDubboService/findInformationsForPageByUserId";
    // 信息阅读数
    final static String UPDATE_INFOR_VIEW = "/api/clue/informationDubboService/updateInforViews";
    // 评分
    final static String SCORE_BY_ID = "/api/clue/informationDubboService/updateScoreById";
    // 精彩推荐
    final static String GET_RECOMMEND_LIST = "/api/clue/informationDubboService/findWonderfulRecommendForPageForMobile";


    // 共享线索
    final static String GET_SHARE_CLUE_LIST = "/api/clue/informationDubboService/findCompletedShare";

    /**
     * Single-notice lookup by numeric id, parsed as an InformationVoResponse in getNoticesById.
     */
    final static String GET_NOTICES_BY_ID = "/api/clue/informationDubboService/getNoticesById";
    // 删除线索
    final static String DELETE_INFORMATION = "/api/clue/informationDubboService/updateInformationDelStateById";
    // 新增话题
    final static String ADD_TOPIC = "/api/clue/casualTalkDubboService/addCasualTalkForMobile";
    // 话题列表
    final static String GET_TOPIC_LIST = "/api/clue/casualTalkDubboService/findCasualTalksForPageForMobile";

    //************************************ 话题 ***********************
    // 话题详细
    final static String GET_TOPIC_BY_ID = "/api/clue/casualTalkDubboService/getCasualTalksById";
    // 新增信息评论
    final static String ADD_INFORMATION_COMMENT = "/api/clue/commentDubboService/addComment";
    // 新增话题评论
    final static String ADD_TOPIC_COMMENT = "/api/clue/commentDubboService/addCommentForCasualTalk";
    /**
     * Comment lists: the general list is sorted by id descending in getCommentList, while the "my"
     * variant sends no user id and filters only by infoType.
     */
    final static String GET_COMMENT_LIST = "/api/clue/commentDubboService/findCommentsByInfoIdForPage";
    final static String GET_MY_COMMENT_LIST = "/api/clue/commentDubboService/findMyCommentsByInfoIdForPage";
    /**
     * Praise endpoints come as separate paths per content kind, but every helper that uses them
     * sends the same two fields, informationId and praiseUserId.
     */
    final static String ADD_INFORMATION_PRAISE = "/api/clue/praiseDubboService/addPraise";
    final static String ADD_TOPIC_PRAISE = "/api/clue/praiseDubboService/addPraiseForCasualTalk";
    final static String GET_INFORMATION_PRAISES_LIST = "/api/clue/praiseDubboService/findPraisesByUserIdForPage";
    final static String GET_TOPIC_PRAISES_LIST = "/api/clue/praiseDubboService/findCasualTalkPraisesByUserIdForPage";
    final static String GET_PRAISES_USER_LIST = "/api/clue/praiseDubboService/findPraisesUserListByInfoId";
    /**
     * Concern (follow) endpoints; the add helpers send informationId and concernUserId, and the
     * information delete path also takes an infoType.
     */
    final static String ADD_INFORMATION_CONCERN = "/api/clue/concernDubboService/addConcern";
    final static String ADD_TOPIC_CONCERN = "/api/clue/concernDubboService/addConcernForCasualTalk";
    final static String DELETE_INFORMATION_CONCERN = "/api/clue/concernDubboService/updateConcernByUserIdAndInfoId";
    final static String DELETE_TOPIC_CONCERN = "/api/clue/concernDubboService/updateCasualTalkConcernByUserIdAndInfoId";
    final static String GET_INFORMATION_MY_CONCERN_LIST = "/api/clue/concernDubboService/findConcernsByUserIdForPage";
    final static String GET_TOPIC_MY_CONCERN_LIST = "/api/clue/concernDubboService/findCasualTalkConcernsByUserIdForPage";

    //************************************* 我的评论  ********************

    final static String DELETE_INFORMATION_COMMENT = "/api/clue/commentDubboService/updateCommentDelStateById";
    /**
     * Soft deletion of a casual-talk comment; deleteTopicComment sends the comment id plus an
     * infoType.
     */
    final static String DELETE_TOPIC_COMMENT = "/api/clue/commentDubboService/updateCasualTalkCommentDelStateById";

    /**
     * Show-state updates for comments; both helpers send the same id, showState and infoType
     * fields and differ only in path.
     */
    final static String UPDATE_TOPIC_COMMENT_SHOW_STATE = "/api/clue/commentDubboService/updateCasualTalkCommentShowStateById";
    final static String UPDATE_BROKE_COMMENT_SHOW_STATE = "/api/clue/commentDubboService/updateCommentShowStateById";
    final static String DELETE_TOPIC = "/api/clue/casualTalkDubboService/updateCasualTalkDelStateById";
    final static String GET_MY_TOPIC_LIST = "/api/clue/casualTalkDubboService/findCasualTalksForPageForMobileByUserId";
    final static String UPDATE_CASUALTALK_SHOW_STATE = "/api/clue/casualTalkDubboService/updateCasualTalkShowStateById";
    final static String ADD_REPORT = "/api/clue/informationDubboService/addInformationReport";


    // 官方答复
    final static String GET_OFFICIAL_LIST = "/api/clue/informationStepDubboService/getInformationOfficialReplyByParentInforId";
    /**
     * Inner handling steps of an official reply, looked up by the step id taken from a reply
     * entry.
     */
    final static String GET_OFFICIAL_HANDLE_LIST = "/api/clue/informationStepDubboService/findInnerStepByStepId";

    /**
     * Directory lookups: the first pages by departmentNo, the second also filters by companyName.
     */
    final static String GET_PHONE_LIST = "/api/clue/companyPhoneDubboService/findCompanyPhoneListForMobile";
    final static String GET_PHONE_BY_COMPANY_NAME_LIST = "/api/clue/companyPhoneDubboService/findCompanyPhoneListByCompanyName";

    /**
     * Configuration endpoints; GET_APP_CONFIG is the one requested without an Activity, through
     * the one-argument APIExecutor.execute.
     */
    final static String GET_CONVENIENCE = "/api/clue/personalizedConfigurationDubboService/findConvenienceServicesByMobileTypeNew";
    final static String GET_EVENT_CONFIG = "/api/clue/personalizedConfigurationDubboService/findPersonalizedConfigurationFromDepartmentNo";
    final static String GET_PERSONALIZED = "/api/clue/personalizedConfigurationDubboService/findPersonalizedConfigurationByDepartmentNo";
    final static String GET_APP_CONFIG = "/api/clue/personalizedConfigurationDubboService/findGlobalConfigByMobileType";
    /**
     * Points store configuration, prompt, goods list and detail; ADD_EXCHANGE_GOODS receives the
     * large form built in addExchangeGoods.
     */
    final static String GET_EVENT_SCORE_CONFIG = "/api/clue/goodsConfigurationMobileDubboService/findStoreImageConfigurationListForMobile";
    final static String GET_EVENT_SCORE_PROMPT = "/api/clue/goodsConfigurationMobileDubboService/getActiveTimeConfigurationByDepartmentNo";
    final static String GET_GOODS_LIST = "/api/clue/goodsConfigurationMobileDubboService/findGoodsConfigurationListForMobile";
    final static String GET_GOODS_BY_ID = "/api/clue/goodsConfigurationMobileDubboService/getGoodsConfigurationById";
    /**
     * Exchange record endpoints: addExchangeGoods posts to the first and getExchangeRecordList
     * pages through the second.
     */
    final static String ADD_EXCHANGE_GOODS = "/api/clue/exchangeRecordMobileDubboService/addExchangeRecordNew";
    final static String GET_EXCHANG_RECORD_LSIT = "/api/clue/exchangeRecordMobileDubboService/findExchangeRecordListForMobile";

    /**
     * Rank statistics: the user's own rank, a global paged list, and a list filtered by
     * departmentNo.
     */
    final static String GET_MY_RANK = "/api/clue/pointsStatisticsDubboService/getPointsStatisticsForMobileByUserId";
    final static String GET_SCORE_RANK = "/api/clue/pointsStatisticsDubboService/findPointsStatisticsListForMobileByUserId";
    final static String GET_LOCAL_RANK = "/api/clue/pointsStatisticsDubboService/findPointsStatisticsListForMobile";

    /**
     * Message box endpoints: unread count, marking read, paged listing and deletion by id.
     */
    final static String GET_MESSAGE_COUNT = "/api/clue/umMessageBoxDubboService/getUmMessageBoxUnReadCountNew";


    final static String MESSAGE_READ = "/api/clue/umMessageBoxDubboService/updateUmMessageBoxIsRead";
    final static String GET_MESSAGE_LIST = "/api/clue/umMessageBoxDubboService/findUmMessageBoxForPageNew";

    final static String DELETE_MESSAGE = "/api/clue/umMessageBoxDubboService/deleteUmMessageBoxById";

    /**
     * Same path as ABOUT_US_DETAIL; getAboutUs parses the reply as a BooleanResponse and
     * getAboutUsDetail as an AboutUsResponse.
     */
    final static String GET_ABOUT_US = "/api/clue/systemNoticesDubboService/getAboutUs";

    /**
     * Theme lookups by map point (x, y) or by departmentNo, each filtered by infoType.
     */
    final static String GET_THEME_BY_POINT = "/api/clue/personalizedConfigurationDubboService/findThemeContentByPoint";
    final static String GET_THEME = "/api/clue/personalizedConfigurationDubboService/findThemeContentByDepartmentNo";

    /**
     * Operation notices, listed per departmentNo with paging, or fetched one at a time by numeric
     * id.
     */
    final static String GET_OPERATION_NOTICE_LIST = "/api/clue/operationNoticeDubboService/findOperationNoticeForPageForMobile";
    final static String GET_OPERATION_NOTICE_BY_ID = "/api/clue/operationNoticeDubboService/getOperationNoticeById";

    /**
     * Scrolling text entries and the clue statistics summary, both keyed only by departmentNo.
     */
    final static String GET_ROLL_INFORMATION_LIST = "/api/clue/personalizedConfigurationDubboService/findRollInformationByDepartmentNo";
    final static String GET_CLUE_STATISTICS = "/api/clue/informationDubboService/getBrokeStatisticsCount";

    //运营位点击
    final static String POST_AD_CLICK = "/api/clue/personalizedConfigurationDubboService/eventConfigurationClick";
    //获取积分规则
    final static String GET_SCORE_RULE = "/api/clue/pointsStatisticsDubboService/getPointsruleByDepartmentNo";
    //搜索事件列表
    final static String POST_SEARCH_CLUE = "/api/clue/informationDubboService/searchInformationsForPageForMobile";
    //搜索随便说说
    final static String POST_SEARCH_TOPIC = "/api/clue/casualTalkDubboService/searchCasualTalksForPageForMobile";
    // 获取热门搜索
    final static String GET_ROT_LIST = "/api/clue/personalizedConfigurationDubboService/findHotSearch";

    /**
     * User sign-in, today's sign state and the feedback history endpoints of the user service.
     */
    final static String POST_USER_SIGN = "/api/clue/userDubboService/userSignIn";
    final static String GET_USER_SIGN_STATE = "/api/clue/userDubboService/getTodaySignState";
    /**
     * Feedback history: the list is filtered by a nested userFeedBack object carrying the mobile
     * number, and the detail is fetched by id.
     */
    final static String POST_HIS_FEEDBACK = "/api/clue/userDubboService/findUserFeedBackListPageForMobile";
    final static String POST_HIS_FEEDBACK_DETAIL = "/api/clue/userDubboService/getUserFeedBackByIdForMobile";
    /**
     * Theme search by departmentNo, a name fragment and infoType, sent by getThemeSearh.
     */
    final static String GET_THEME_SEARCH = "/api/clue/personalizedConfigurationDubboService/searchThemeContentByDepartmentNoAndDescription";
    // 便民服务
    public static final String GET_SERVICE_GUIDE_LIST = "/api/clue/serviceGuideDubboService/findServiceGuideListForMobile";
    /**
     * Public so code outside the package can reach them; the helpers in this class resolve them
     * with getRealUrl before building the request.
     */
    public static final String GET_SERVICE_SAFE_LIST = "/api/clue/safetyKnowledgeDubboService/findSafetyKnowledgeListForMobile";
    public static final String GET_SERVICE_GUIDE_BY_ID = "/api/clue/serviceGuideDubboService/findServiceGuideById";
    public static final String GET_SERVICE_SAFE_BY_ID = "/api/clue/safetyKnowledgeDubboService/findSafetyKnowledgeById";

    // 积分值
    public static final String GET_POINTS = "/api/clue/userPointDubboService/searchUserPointByUserIdForMobile";
    // 积分规则
    final static String GET_POINTS_RULE = "/api/clue/pointRuleDetailDubboService/searchPointRuleDetailByOrgId";
    /**
     * Points-service sign-in and sign-status paths used by userSignIn and getUserSignState, both
     * keyed by departmentNo.
     */
    final static String USER_SIGN = "/api/clue/userPointDubboService/userSignIn";
    final static String USER_SIGN_STATE = "/api/clue/userPointDubboService/checkUserSignStatus";
    /**
     * Property dictionary lookup by domain name, used by getDomain.
     */
    final static String DOMAIN_NAME = "/api/clue/propertyDictDubboService/findPropertyDictByDomainName";

    /**
     * Volunteer record endpoints: work stations, punch status by volunteerId and flag, and the
     * punch-in itself.
     */
    final static String GET_WORK_STATION = "/api/clue/volunteerRecordDubboService/findWorkStations";
    final static String GET_SIGN_STATUS = "/api/clue/volunteerRecordDubboService/getVolunteerPunchByVolunteerId";
    final static String USER_SIGN_NEW = "/api/clue/volunteerRecordDubboService/volunteerPunchIn";

    /**
     * Volunteer record listing, paged by page and rows in getMyActiveList.
     */
    final static String USER_ACTIVE_LIST = "/api/clue/volunteerRecordDubboService/findVolunteerRecord";

    /**
     * Task endpoints. The ones without a leading slash still resolve correctly through getRealUrl,
     * which inserts the slash, but the task helpers pass them to JsonRequest as written.
     */
    final static String USER_TASK_LIST = "/api/clue/taskDubboService/searchUserTaskByConditionForMobile";
    final static String USER_TASK_DETAIL = "api/clue/taskDubboService/searchTaskInfoByTaskIdAndUserIdForMobile";
    final static String USER_TASK_DONE = "api/clue/taskDubboService/finishTaskForMobile";
    final static String TASK_MSG_LIST = "api/clue/volunteerRecordDubboService/findVolunteerChatRecordByTaskIdAndzyzId";
    final static String TASK_MSG_CHAT = "api/clue/volunteerRecordDubboService/sendVolunteerChatRecord";
    /**
     * Carousel list; getEventConfig builds its request on this path with a departmentNo.
     */
    final static String GET_MAIN_PICTURE = "/api/clue/carouselDubboService/findCarouselListForMobile";
    /**
     * Nearby volunteers around a lon/lat point, paged, used by getAroundPersonList.
     */
    final static String GET_AROUND_PERSON = "/api/clue/volunteerRecordDubboService/findSurroundVolunteer";

    /**
     * Identity check by name, identity card number and mobile, used by check.
     */
    final static String CHECK_PERSON = "/api/clue/userDubboService/checkUser";
    final static String GET_RECOMMEND_LIST_NEW = "/api/clue/wonderfulRecommendDubboService/findWonderfulRecommendListForPage";
    final static String UPDATE_PASSWORD = "/api/clue/userDubboService/updatePassword";
    final static String GET_CUSTOM = "/api/clue/informationDubboService/findWonderfulRecommendContextById";
    final static String USER_TASK_DETAIL_BANNER = "api/clue/taskDubboService/searchTaskInfoByTaskIdForMobile";

    /**
     * Points, goods, rank and score detail; GET_MY_SCORE holds the same path as GET_POINTS but is
     * parsed into a PointRankResponse instead of a PointsResponse.
     */
    final static String ABOUT_US_DETAIL = "/api/clue/systemNoticesDubboService/getAboutUs";
    final static String GET_INDUSTRY_ORGANIZATION = "/api/clue/propertyDictDubboService/findItemNameByMainType";
    //广告
    final static String GET_AD = "/api/clue/carouselDubboService/findAdvertiseForMobile";

    final static String GET_MY_SCORE = "/api/clue/userPointDubboService/searchUserPointByUserIdForMobile";
    final static String GET_GOODS = "/api/clue/commodityConfigDubboService/searchCommodityConfigByCondition";
    final static String GET_RANK = "/api/clue/userPointDubboService/findUserPointsOrderByPoints";
    final static String GET_SCORE_DETAIL = "/api/clue/userPointDubboService/searchUserPointDetailList";


    /**
     * Per-user counts, resolved through getRealUrl in getEventCount before the request is built.
     */
    final static String GET_EVENT_COUNT = "/api/clue/userDubboService/findInfoCasualRevelCount";


    /**
     * Volunteer sign areas: list, history, the permission check for a position, and the sign-in
     * itself.
     */
    final static String GET_SIGN_AREA = "/api/clue/volunteerSignDubboService/findVolunteerSignList";
    final static String GET_SIGN_HISTORY = "/api/clue/volunteerSignDubboService/findHistoryList";
    final static String USER_SIGN_ALLOW = "/api/clue/volunteerSignDubboService/findVolunteerSignForMobile";
    final static String USER_SIGN_IN = "/api/clue/volunteerSignDubboService/volunteerSignIn";

    /**
     * Story (revelation) endpoints mirror the information endpoints: list, my list, add, praise,
     * concern, detail, official reply, comment, view count and delete.
     */
    final static String GET_STORY_LIST = "/api/clue/revelationDubboService/findRevelationsForPageForMobile";
    final static String GET_MY_STORY_LIST = "api/clue/revelationDubboService/findRevelationsForPageByUserId";
    final static String ADD_STORY = "/api/clue/revelationDubboService/addRevelationForMobile";
    final static String ADD_STORY_PRASE = "/api/clue/praiseDubboService/addRevelationPraise";

    final static String ADD_STORY_CONCERN = "/api/clue/concernDubboService/addRevelationConcern";
    final static String GET_STORY_BY_ID = "/api/clue/revelationDubboService/getRevelationByParentInforId";

    final static String GET_STORY_OFFICAL = "/api/clue/revelationStepDubboService/getRevelationOfficialReplyByParentInforId";
    final static String ADD_STORY_COMMENT = "/api/clue/commentDubboService/addRevelationComment";
    final static String UPDATE_STORY_VIEW = "/api/clue/revelationDubboService/updateRevelationViews";

    final static String DELETE_STORY = "/api/clue/revelationDubboService/updateRevelationDelStateById";
    /**
     * Task comments: the add path takes a content text and comment type, and the list is paged and
     * sorted by id descending.
     */
    final static String TASK_REPLY = "/api/clue/commentDubboService/addCommentForTask";
    final static String TASK_REPLY_LIST = "/api/clue/commentDubboService/findMyCommentsByTaskIdForPage";

    /**
     * Hot information and hot casual-talk lists, paged per departmentNo.
     */
    final static String GET_HEAR_LIST = "/api/clue/informationDubboService/searchHotInformationsForPageForMobile";
    final static String GET_TALK_LIST = "/api/clue/casualTalkDubboService/searchHotCasualTalksForPageForMobile";

    /**
     * Written without a leading slash; getPictureValidate resolves it through getRealUrl, which
     * adds the slash between base and path.
     */
    public static final String GET_PICTURE_VERIFICATION = "api/clue/loginDubboService/getPcitureValidate";


    /**
     * A static final int set from a constant is a compile-time constant, so Java inlines it into
     * other classes that read it; they must be recompiled to see a new value.
     */
    public static final int VERSION = 3;

    public static void setUrl(String sERER_NAME, String sERER_NAME_CENTER) {
        // The preferences name and the two keys must match those read in getSPUrl and
        // getSPUrlCenter, or the stored addresses are never found.
        SharedPreferences sharedPreferences = App.getApplication().getSharedPreferences("clue_srevice", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("serer_name", sERER_NAME);
        editor.putString("serer_name_center", sERER_NAME_CENTER);
        // apply() writes to disk in the background, but SharedPreferences updates its in-memory
        // copy at once, so a getSPUrl call right after this already sees the new value.
        editor.apply();

    }

    /**
     * Reads the main base address on every call, so a setUrl change takes effect for the next
     * request resolved through getRealUrl.
     */
    public static String getSPUrl() {
        SharedPreferences sharedPreferences = App.getApplication().getSharedPreferences("clue_srevice", Context.MODE_PRIVATE);
        // Falls back to the built-in main address when setUrl has never stored one.
        String sERER_NAME = sharedPreferences.getString("serer_name", "http://203.0.113.10:8080");
        if (!sERER_NAME.startsWith("http://"))
            sERER_NAME = "http://" + sERER_NAME;
        return sERER_NAME;
    }

    /**
     * Same lookup as getSPUrl but under the separate "serer_name_center" key, with its own default
     * address.
     */
    public static String getSPUrlCenter() {
        SharedPreferences sharedPreferences = App.getApplication().getSharedPreferences("clue_srevice", Context.MODE_PRIVATE);
        String sERER_NAME = sharedPreferences.getString("serer_name_center", "http://203.0.113.10:18080");
        if (!sERER_NAME.startsWith("http://"))
            sERER_NAME = "http://" + sERER_NAME;
        return sERER_NAME;
    }

    public static String getRealUrl(String api) {
        // Any string starting with "http" counts as already absolute, which is why the full
        // GET_UPDATE address would pass through untouched.
        if (!api.startsWith("http")) {
            // Joins with or without an extra slash, so the paths written without a leading slash
            // resolve the same as those with one.
            if (api.startsWith("/"))
                api = getSPUrl() + api;
            else
                api = getSPUrl() + "/" + api;
        }
        return api;
    }

    /**
     * Same joining rules as getRealUrl, but against the center base from getSPUrlCenter instead of
     * the main base.
     */
    public static String getRealCenterUrl(String api) {
        if (!api.startsWith("http")) {
            if (api.startsWith("/"))
                api = getSPUrlCenter() + api;
            else
                api = getSPUrlCenter() + "/" + api;
        }
        return api;
    }


    // 新登录接口
    public static void login(Activity object, String userName, String password,
                             SimpleResponseListener<UserResponse> listener) {
        // Passes the relative USER_LOGIN path as it stands and sends the mobile number and
        // password without calling post().
        JsonRequest<UserResponse> request = new JsonRequest<UserResponse>(USER_LOGIN,
                UserResponse.class, listener);
        request.put("mobile", userName);
        request.put("password", password);
        APIExecutor.execute(request, object, true);
    }

    // 获取短信验证码
    public static void getValidateCode(Activity object, String mobile, String pictureValidate, boolean isRegister, String accessIp,
                                       SimpleResponseListener<BooleanResponse> listener) {
        // The boolean only chooses the endpoint; the six-argument requestValidate is called
        // because a picture code is supplied.
        if (isRegister)
            requestValidate(object, getRealUrl(GET_VALIDATECODE_REGISTER), pictureValidate, mobile, accessIp, listener);
        else
            requestValidate(object, getRealUrl(GET_VALIDATECODE_RESET), pictureValidate, mobile, accessIp, listener);
    }

    /**
     * Variant without a picture code; with five arguments Java binds the five-argument
     * requestValidate, so no pictureValidate field is sent.
     */
    public static void getValidateCode(Activity object, String mobile, boolean isRegister, String accessIp,
                                       SimpleResponseListener<BooleanResponse> listener) {
        if (isRegister)
            requestValidate(object, getRealUrl(GET_VALIDATECODE_REGISTER), mobile, accessIp, listener);
        else
            requestValidate(object, getRealUrl(GET_VALIDATECODE_RESET), mobile, accessIp, listener);
    }

    /**
     * Whichever way isReset is set, this requests a code from the reset endpoint through the
     * five-argument requestValidate.
     */
    public static void getValidateResetCode(Activity object, String mobile, boolean isReset, String accessIp,
                                            SimpleResponseListener<BooleanResponse> listener) {
        if (isReset)
            requestValidate(object, getRealUrl(GET_VALIDATECODE_RESET), mobile, accessIp, listener);
        else
            requestValidate(object, getRealUrl(GET_VALIDATECODE_RESET), mobile, accessIp, listener);
    }


    /**
     * Takes pictureValidate before mobile; since both are Strings, swapping them at a call site
     * would still compile and send the values under the wrong keys.
     */
    private static void requestValidate(Activity object, String url, String pictureValidate, String mobile, String accessIp,
                                        SimpleResponseListener<BooleanResponse> listener) {
        JsonRequest<BooleanResponse> request = new JsonRequest<BooleanResponse>(url,
                BooleanResponse.class, listener);
        request.post();
        // TextUtils.isEmpty is true for both null and "", so the picture code field is left out in
        // either case.
        if (!TextUtils.isEmpty(pictureValidate))
            request.put("pictureValidate", pictureValidate);
        request.put("mobile", mobile);
        request.put("accessIp", accessIp);
        APIExecutor.execute(request, object, true);
    }

    /**
     * Posts only mobile and accessIp, for the callers that have no picture code.
     */
    private static void requestValidate(Activity object, String url, String mobile, String accessIp,
                                        SimpleResponseListener<BooleanResponse> listener) {
        JsonRequest<BooleanResponse> request = new JsonRequest<BooleanResponse>(url,
                BooleanResponse.class, listener);
        request.post();
        request.put("mobile", mobile);
        request.put("accessIp", accessIp);
        APIExecutor.execute(request, object, true);
    }

    /**
     * Fetches a picture verification for a mobile number; the reply arrives as a StringResponse
     * and its value is what later callers can pass as pictureValidate.
     */
    public static void getPictureValidate(Activity object, String mobile, SimpleResponseListener<StringResponse> listener) {
        JsonRequest<StringResponse> request = new JsonRequest<StringResponse>(getRealUrl(GET_PICTURE_VERIFICATION), StringResponse.class, listener);
        request.post();
        request.put("mobile", mobile);

        APIExecutor.execute(request, object, true);
    }

    // loginout
    public static void loginOut(Activity object,
                                SimpleResponseListener<BooleanResponse> listener) {

        // Sends no parameters at all; whatever identifies the session has to come from the request
        // machinery, not from this helper.
        JsonRequest<BooleanResponse> request = new JsonRequest<BooleanResponse>(
                USER_LOGIN_OUT, BooleanResponse.class, listener);
        APIExecutor.execute(request, object, true);
    }

    // register
    public static void register(Activity object, HashMap<String, String> params,
                                SimpleResponseListener<UserResponse> listener) {
        // Registration fields come from the caller's map, so any key the server expects must be
        // present in params.
        JsonRequest<UserResponse> request = new JsonRequest<UserResponse>(REGISTER,
                UserResponse.class, listener);
        request.post();
        // HashMap iteration order is unspecified, so the fields are put in no fixed order.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            request.put(entry.getKey(), entry.getValue());
        }
        // The device identifier and the encrypted string are put after the caller's entries, on
        // every registration.
        request.put("mobileKey", OpenUDID_manager.getOpenUDID());
        request.put("mobileKeyEncrypt", Utils.getEncryptString());
        APIExecutor.execute(request, object, true);
    }

    public static void check(Activity object, String name, String card, String phone,
                             SimpleResponseListener<UserResponse> listener) {
        // Posts name, identityCard and mobile so the server can match an existing person, and
        // returns the match as a UserResponse.
        JsonRequest<UserResponse> request = new JsonRequest<UserResponse>(CHECK_PERSON,
                UserResponse.class, listener);
        request.post();
        request.put("name", name);
        request.put("identityCard", card);
        request.put("mobile", phone);
        APIExecutor.execute(request, object, true);
    }

    // update user
    public static void updateUser(Activity object, String id, String headImg, String headName,
                                  String fullName, String nickName, String sex, String phone,
                                  String city_id, String address, String pwd, String card, String nation,
                                  SimpleResponseListener<BooleanResponse> listener) {
        // Puts all twelve fields unconditionally; note that city_id is sent under departmentNo,
        // fullName under name and sex under gender.
        JsonRequest<BooleanResponse> request = new JsonRequest<BooleanResponse>(UPDATE_USER,
                BooleanResponse.class, listener);
        request.post();
        request.put("id", id);
        request.put("headerUrl", headImg);
        request.put("headerFileName", headName);
        request.put("name", fullName);
        request.put("nickName", nickName);
        request.put("gender", sex);
        request.put("mobile", phone);
        request.put("departmentNo", city_id);
        request.put("address", address);
        request.put("password", pwd);
        request.put("identityCard", card);
        request.put("nation", nation);
        APIExecutor.execute(request, object, true);
    }

    /**
     * Map-based form of updateUser: only the keys present in params are sent, so a partial update
     * leaves out the rest.
     */
    public static void updateUserNew(Activity object, HashMap<String, String> params,
                                     SimpleResponseListener<BooleanResponse> listener) {
        JsonRequest<BooleanResponse> request = new JsonRequest<BooleanResponse>(UPDATE_USER,
                BooleanResponse.class, listener);
        request.post();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            request.put(entry.getKey(), entry.getValue());
        }
        APIExecutor.execute(request, object, true);
    }

    //修改密码
    public static void updatePassword(Activity object, String id, String pwd,
                                      SimpleResponseListener<BooleanResponse> listener) {
        // Sends the new password under "newPassword", unlike changePassword and resetPassword,
        // which use "password".
        JsonRequest<BooleanResponse> request = new JsonRequest<BooleanResponse>(UPDATE_PASSWORD,
                BooleanResponse.class, listener);
        request.post();
        request.put("id", id);
        request.put("newPassword", pwd);
        APIExecutor.execute(request, object, true);
    }

    // update user
    public static void updateUserDomain(Activity object, String id, String study, String job,
                                        String party, SimpleResponseListener<BooleanResponse> listener) {
        // Updates only education, profession and political status on the shared UPDATE_USER path,
        // and does not call post() the way updateUser does.
        JsonRequest<BooleanResponse> request = new JsonRequest<BooleanResponse>(UPDATE_USER,
                BooleanResponse.class, listener);
        request.put("id", id);
        request.put("eduBackground", study);
        request.put("professionType", job);
        request.put("politicalStatus", party);

        APIExecutor.execute(request, object, true);
    }

    /**
     * Single-field update of the user's specialty on the shared UPDATE_USER path, alongside the
     * user id.
     */
    public static void updateUserSpecialty(Activity object, String id, String ability,
                                           SimpleResponseListener<BooleanResponse> listener) {
        JsonRequest<BooleanResponse> request = new JsonRequest<BooleanResponse>(UPDATE_USER,
                BooleanResponse.class, listener);
        request.put("id", id);
        request.put("specialty", ability);
        APIExecutor.execute(request, object, true);
    }

    // get user by id
    public static void getUserById(Activity object, String id,
                                   SimpleResponseListener<UserResponse> listener) {
        // Fetches one user by id as a UserResponse, without calling post().
        JsonRequest<UserResponse> request = new JsonRequest<UserResponse>(GET_USER_BY_ID,
                UserResponse.class, listener);
        request.put("id", id);
        APIExecutor.execute(request, object, true);
    }

    // reset password
    public static void resetPassword(Activity object, String phone, String pwd, String code,
                                     SimpleResponseListener<UserResponse> listener) {
        // Resets by mobile number: the SMS code from getValidateCode goes in validateCode together
        // with the new password.
        JsonRequest<UserResponse> request = new JsonRequest<UserResponse>(RESET_PASSWORD,
                UserResponse.class, listener);
        request.post();
        request.put("mobile", phone);
        request.put("password", pwd);
        request.put("validateCode", code);
        APIExecutor.execute(request, object, true);
    }

    // change password
    public static void changePassword(Activity object, long id, String pwd,
                                      SimpleResponseListener<BooleanResponse> listener) {
        // Takes the user id as a long rather than a String like most user helpers here.
        JsonRequest<BooleanResponse> request = new JsonRequest<BooleanResponse>(CHANGE_PASSWORD,
                BooleanResponse.class, listener);
        request.post();
        request.put("id", id);
        request.put("password", pwd);
        APIExecutor.execute(request, object, true);
    }

    // app feedback
    public static void addFeedback(Activity object, String phone, String opinion,
                                   ArrayList<UploadAttach> attachList,
                                   SimpleResponseListener<BooleanResponse> listener) {
        // Builds a nested userFeedBack object with advice and mobile, plus an optional files
        // array, and sends nothing if building fails.
        JsonRequest<BooleanResponse> request = new JsonRequest<BooleanResponse>(ADD_USER_FEED_BACK,
                BooleanResponse.class, listener);
        request.post();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("advice", opinion);
            jsonObject.put("mobile", phone);
            request.put("userFeedBack", jsonObject);
            // The files array is added only when CollectionUtils.isEmpty reports the list as not
            // empty, so a feedback without images carries no files key.
            if (!CollectionUtils.isEmpty(attachList)) {
                // 上传图片
                JSONArray jsonArray = new JSONArray();
                // Each attachment becomes one JSON object with its name, type and data; a null
                // entry throws here and reaches the catch below.
                for (UploadAttach item : attachList) {
                    JSONObject json = new JSONObject();
                    json.put("fileName", item.fileName);
                    json.put("attachType", item.type);
                    json.put("fileData", item.data);
                    // Size is sent only when both sides are positive: 640 by 480 adds imgWidth and
                    // imgHeight, while 640 by 0 sends neither.
                    if (item.width > 0 && item.height > 0) {
                        json.put("imgWidth", item.width);
                        json.put("imgHeight", item.height);
                    }
                    jsonArray.put(json);
                }
                request.put("files", jsonArray);
            }
        } catch (Exception je) {
            // On any failure while building, the listener gets onCancel and no request is sent; a
            // null listener just means the call ends silently.
            if (listener != null) {
                listener.onCancel();
            }
            return;
        }
        APIExecutor.execute(request, object, true);
    }

    // set push switch
    public static void setPushSwitch(Activity object, String id, long messageSwit,
                                     SimpleResponseListener<BooleanResponse> listener) {
        // Posts the push switch as a long under messageSwit for the given user id.
        JsonRequest<BooleanResponse> request = new JsonRequest<BooleanResponse>(SET_PUSH_SWITCH,
                BooleanResponse.class, listener);
        request.post();
        request.put("id", id);
        request.put("messageSwit", messageSwit);
        APIExecutor.execute(request, object, true);
    }

    // location
    public static void addUserPosition(Activity object, String volunteerId, String phone,
                                       String address, String userId, double bdLocationLon, double bdLocationLat,
                                       double locationLon, double locationLat,
                                       SimpleResponseListener<BooleanResponse> listener) {
        // Carries two ids: volunteerId goes out as userId and userId as pcUserId, so the argument
        // order matters.
        JsonRequest<BooleanResponse> request =
                new JsonRequest<BooleanResponse>(ADD_USER_POSITION, BooleanResponse.class, listener);
        request.post();
        request.put("userId", volunteerId);
        request.put("mobile", phone);
        request.put("address", address);
        request.put("pcUserId", userId);
        // Sends both coordinate pairs: the bd pair under baiduX/baiduY and the plain pair under
        // x/y.
        request.put("baiduX", bdLocationLon);
        request.put("baiduY", bdLocationLat);
        request.put("x", locationLon);
        request.put("y", locationLat);
        APIExecutor.execute(request, object, true);
    }

    // get position list
    public static void getPositionList(Activity object, String id, int page, int pageSize,
                                       SimpleResponseListener<HistorySignResponse> listener) {
        // As in the other paged helpers, rows is the page size, so page 2 with pageSize 20 asks
        // for the second block of 20 entries.
        JsonRequest<HistorySignResponse> request = new JsonRequest<HistorySignResponse>(GET_POSITION_LIST,
                HistorySignResponse.class, listener);
        request.post();
        request.put("userId", id);
        request.put("page", page);
        request.put("rows", pageSize);
        APIExecutor.execute(request, object, true);
    }

    // invite code
    public static void addInviteCode(Activity object, String id, String inviteCode,
                                     SimpleResponseListener<BooleanResponse> listener) {
        // Posts an invite code against a user id.
        JsonRequest<BooleanResponse> request = new JsonRequest<BooleanResponse>(ADD_INVITE_CODE,
                BooleanResponse.class, listener);
        request.post();
        request.put("id", id);
        request.put("inviteCode", inviteCode);
        APIExecutor.execute(request, object, true);
    }

    // invite code list
    public static void getInviteCodeList(Activity object, String id, long page, long pageSize,
                                         SimpleResponseListener<UserListResponse> listener) {
        // Pages through the users tied to an invite, with longs for page and size.
        JsonRequest<UserListResponse> request = new JsonRequest<UserListResponse>(GET_INVITE_CODE_LIST,
                UserListResponse.class, listener);
        request.post();
        request.put("userId", id);
        request.put("page", page);
        request.put("rows", pageSize);
        APIExecutor.execute(request, object, true);
    }

    // get city list
    public static void getOpenCityList(Activity object,
                                       SimpleResponseListener<OrganizationResponse> listener) {
        // Sends no parameters; the reply lists the cities whose ids feed getOpenCountyList.
        JsonRequest<OrganizationResponse> request = new JsonRequest<OrganizationResponse>(GET_OPEN_CITY_LIST,
                OrganizationResponse.class, listener);
        APIExecutor.execute(request, object, true);
    }

    // get county list
    public static void getOpenCountyList(Activity object, long id,
                                         SimpleResponseListener<OrganizationResponse> listener) {
        // Takes a city id from getOpenCityList and returns its counties, whose ids feed
        // getOpenStreetList.
        JsonRequest<OrganizationResponse> request = new JsonRequest<OrganizationResponse>(GET_OPEN_COUNTY_LIST,
                OrganizationResponse.class, listener);
        request.put("cityOrgId", id);
        APIExecutor.execute(request, object, true);
    }

    /**
     * Posts a map point as x and y and returns the area settings that apply at that point.
     */
    public static void getAreaCapture(Activity object, double x, double y,
                                      SimpleResponseListener<AreaSpecialResponse> listener) {
        JsonRequest<AreaSpecialResponse> request = new JsonRequest<AreaSpecialResponse>(GET_AREA_CAPTURE,
                AreaSpecialResponse.class, listener);
        request.post();
        request.put("x", x);
        request.put("y", y);
        APIExecutor.execute(request, object, true);
    }
    // get street list
    public static void getOpenStreetList(Activity object, long id,
                                         SimpleResponseListener<OrganizationResponse> listener) {
        // Takes a county id from getOpenCountyList and returns its streets.
        JsonRequest<OrganizationResponse> request = new JsonRequest<OrganizationResponse>(GET_OPEN_STREET_LIST,
                OrganizationResponse.class, listener);
        request.put("countyOrgId", id);
        APIExecutor.execute(request, object, true);
    }


    // get street list
    public static void getStreetList(final Activity object,
                                     SimpleResponseListener<OrganizationResponse> listener) {
        // Always asks for the children of one fixed parent id, with no input from the caller.
        JsonRequest<OrganizationResponse> request = new JsonRequest<OrganizationResponse>(GET_STREET_LIST,
                OrganizationResponse.class, listener);
        request.put("parentId", "984");
        APIExecutor.execute(request, object, true);
    }


    public static void getCommunityList(final Activity object, long id,
                                        SimpleResponseListener<OrganizationResponse> listener) {
        // Shares GET_STREET_LIST with getStreetList but takes the parentId from the caller, so it
        // lists the children of any chosen organization.
        JsonRequest<OrganizationResponse> request = new JsonRequest<OrganizationResponse>(GET_STREET_LIST,
                OrganizationResponse.class, listener);
        request.put("parentId", id);
        APIExecutor.execute(request, object, true);
    }

    public static void getRegisterAreaCapture(Activity object, double x, double y,
                                              SimpleResponseListener<AreaSpecialResponse> listener) {
        // Same x/y post as getAreaCapture but to the registration-specific path.
        JsonRequest<AreaSpecialResponse> request = new JsonRequest<AreaSpecialResponse>(GET_REGISTER_AREA_CAPTURE,
                AreaSpecialResponse.class, listener);
        request.post();
        request.put("x", x);
        request.put("y", y);
        APIExecutor.execute(request, object, true);
    }

    // get notice list
    public static void getNoticesList(Activity object, long infoType, String regionId, long page,
                                      long pageSize, SimpleResponseListener<InformationVoListResponse> listener) {
        // Filters notices by infoType and departmentNo, with page and rows for paging.
        JsonRequest<InformationVoListResponse> request = new JsonRequest<InformationVoListResponse>(GET_NOTICES_LIST,
                InformationVoListResponse.class, listener);
        request.post();
        request.put("infoType", infoType);
        request.put("departmentNo", regionId);
        request.put("page", page);
        request.put("rows", pageSize);
        APIExecutor.execute(request, object, true);
    }

    // weekly selection
    public static void getChoiceList(Activity object, String regionId, long page,
                                     long pageSize, SimpleResponseListener<WeeklySelectionListResponse> listener) {
        // Weekly selection for a department, paged with longs.
        JsonRequest<WeeklySelectionListResponse> request = new JsonRequest<WeeklySelectionListResponse>(GET_CHOICE_LIST,
                WeeklySelectionListResponse.class, listener);
        request.post();
        request.put("departmentNo", regionId);
        request.put("page", page);
        request.put("rows", pageSize);
        APIExecutor.execute(request, object, true);
    }

    public static void getClueList(Activity object, String userId, String regionId, String theme, long page,
                                   long pageSize, SimpleResponseListener<InformationVoListResponse> listener) {
        // themeContentId is put even when theme is null or empty, unlike addClue, which drops a
        // theme id of zero or less.
        JsonRequest<InformationVoListResponse> request = new JsonRequest<InformationVoListResponse>(GET_INFORMATION_LIST,
                InformationVoListResponse.class, listener);
        request.post();
        request.put("userId", userId);
        request.put("departmentNo", regionId);
        request.put("page", page);
        request.put("rows", pageSize);
        request.put("themeContentId", theme);
        APIExecutor.execute(request, object, true);
    }

    public static void getStoryList(Activity object, String userId, String regionId, String theme, long page,
                                    long pageSize, SimpleResponseListener<RevelationVoResponse> listener) {
        // Same parameters as getClueList sent to the story path and parsed as a
        // RevelationVoResponse.
        JsonRequest<RevelationVoResponse> request = new JsonRequest<RevelationVoResponse>(GET_STORY_LIST,
                RevelationVoResponse.class, listener);
        request.post();
        request.put("userId", userId);
        request.put("departmentNo", regionId);
        request.put("page", page);
        request.put("rows", pageSize);
        request.put("themeContentId", theme);
        APIExecutor.execute(request, object, true);
    }


    public static void getAroundClueList(Activity object, double bdLocationLon,
                                         double bdLocationLat, long currentDistance, int state,
                                         long page, long pageSize, String beginTime, String endTime,
                                         SimpleResponseListener<InformationVoListResponse> listener) {
        // Sends the bd coordinates, a distance and a time window, with optional state filtering.
        JsonRequest<InformationVoListResponse> request = new JsonRequest<InformationVoListResponse>(GET_AROUND_INFORMATION_LIST,
                InformationVoListResponse.class, listener);
        request.post();
        request.put("baiduX", bdLocationLon);
        request.put("baiduY", bdLocationLat);
        request.put("distance", currentDistance);
        // A negative state leaves the filter out: state -1 lists clues in any state, while state 0
        // or 2 sends that value.
        if (state >= 0)
            request.put("state", state);
        request.put("page", page);
        request.put("rows", pageSize);
        request.put("startTime", beginTime);
        request.put("endTime", endTime);
        APIExecutor.execute(request, object, true);
    }

    public static void getAroundPersonList(Activity object, String id, double locationLon,
                                           double locationLat, long page, long pageSize,
                                           SimpleResponseListener<AroundPersonResponse> listener) {
        // Puts longitude under lon and latitude under lat, together with the volunteer's id and
        // paging.
        JsonRequest<AroundPersonResponse> request = new JsonRequest<AroundPersonResponse>(GET_AROUND_PERSON,
                AroundPersonResponse.class, listener);
        request.post();
        request.put("volunteerId", id);
        request.put("lon", locationLon);
        request.put("lat", locationLat);
        request.put("page", page);
        request.put("rows", pageSize);
        APIExecutor.execute(request, object, true);
    }


    public static void addClue(Activity object, String content, String address, String type,
                               double bdLocationLat, double bdLocationLon,
                               double locationLat, double locationLon, long theme, ArrayList<UploadAttach> attachList,
                               SimpleResponseListener<BooleanResponse> listener) {
        // Sends the clue as a nested "information" object plus an optional files array; if
        // building fails, no request is sent.
        JsonRequest<BooleanResponse> request = new JsonRequest<BooleanResponse>(ADD_INFORMATION,
                BooleanResponse.class, listener);
        request.post();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("contentText", content);
            // A theme id of zero or less is treated as "no theme", so themeContentId is left out
            // of the object.
            if (theme > 0)
                jsonObject.put("themeContentId", theme);
            jsonObject.put("address", address);
            jsonObject.put("type", type);
            jsonObject.put("baiduX", bdLocationLat);
            jsonObject.put("baiduY", bdLocationLon);
            jsonObject.put("x", locationLat);
            jsonObject.put("y", locationLon);

            request.put("information", jsonObject);
            // Attachments follow the same rules as in addFeedback, and images get sizes only when
            // both sides are positive.
            if (!CollectionUtils.isEmpty(attachList)) {
                // 上传图片
                JSONArray jsonArray = new JSONArray();
                for (UploadAttach item : attachList) {
                    JSONObject json = new JSONObject();
                    json.put("fileName", item.fileName);
                    json.put("attachType", item.type);
                    json.put("fileData", item.data);
                    if (item.width > 0 && item.height > 0) {
                        json.put("imgWidth", item.width);
                        json.put("imgHeight", item.height);
                    }
                    jsonArray.put(json);
                }
                request.put("files", jsonArray);
            }
        } catch (Exception je) {
            // Cancels rather than sending a partial clue when any JSON step or attachment read
            // throws.
            if (listener != null) {
                listener.onCancel();
            }
            return;
        }
        APIExecutor.execute(request, object, true);
    }

    public static void addStory(Activity object, String content, String address, String type,
                                double bdLocationLat, double bdLocationLon,
                                double locationLat, double locationLon, long theme, ArrayList<UploadAttach> attachList,
                                SimpleResponseListener<BooleanResponse> listener) {
        // Same layout as addClue, but the object goes under "revelation" and is posted to the
        // story path.
        JsonRequest<BooleanResponse> request = new JsonRequest<BooleanResponse>(ADD_STORY,
                BooleanResponse.class, listener);
        request.post();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("contentText", content);
            // Theme ids of zero or less are left out, as in addClue.
            if (theme > 0)
                jsonObject.put("themeContentId", theme);
            jsonObject.put("address", address);
            jsonObject.put("type", type);
            jsonObject.put("baiduX", bdLocationLat);
            jsonObject.put("baiduY", bdLocationLon);
            jsonObject.put("x", locationLat);
            jsonObject.put("y", locationLon);
            request.put("revelation", jsonObject);
            if (!CollectionUtils.isEmpty(attachList)) {
                // 上传图片
                JSONArray jsonArray = new JSONArray();
                for (UploadAttach item : attachList) {
                    JSONObject json = new JSONObject();
                    json.put("fileName", item.fileName);
                    json.put("attachType", item.type);
                    json.put("fileData", item.data);
                    if (item.width > 0 && item.height > 0) {
                        json.put("imgWidth", item.width);
                        json.put("imgHeight", item.height);
                    }
                    jsonArray.put(json);
                }
                request.put("files", jsonArray);
            }
        } catch (Exception je) {
            // Failures are reported through onCancel and nothing is executed, just as in addClue.
            if (listener != null) {
                listener.onCancel();
            }
            return;
        }
        APIExecutor.execute(request, object, true);
    }


    // 重复提交事件
    public static void repeatClue(Activity object, long parentInforId, String content,
                                  SimpleResponseListener<BooleanResponse> listener) {
        // Resubmits content against an existing entry identified by parentInforId.
        JsonRequest<BooleanResponse> request = new JsonRequest<BooleanResponse>(RESUBMIT_INFORMATION,
                BooleanResponse.class, listener);
        request.post();
        request.put("contentText", content);
        request.put("parentInforId", parentInforId);
        APIExecutor.execute(request, object, true);
    }

    public static void getInformationById(Activity object, String id,
                                          SimpleResponseListener<InformationVoArrayResponse> listener) {
        // Looks up by parentInforId, and the reply is parsed as an array response rather than a
        // single item.
        JsonRequest<InformationVoArrayResponse> request = new JsonRequest<InformationVoArrayResponse>(GET_INFORMATION_BY_ID,
                InformationVoArrayResponse.class, listener);
        request.put("parentInforId", id);
        APIExecutor.execute(request, object, true);
    }

    public static void getStoryById(Activity object, String id,
                                    SimpleResponseListener<RevelationVoArrayResponse> listener) {
        // Story counterpart of getInformationById, also keyed by parentInforId and parsed as an
        // array.
        JsonRequest<RevelationVoArrayResponse> request = new JsonRequest<RevelationVoArrayResponse>(GET_STORY_BY_ID,
                RevelationVoArrayResponse.class, listener);
        request.put("parentInforId", id);
        APIExecutor.execute(request, object, true);
    }

    // get clue list
    public static void getMyClueList(Activity object, String id, int page, int pageSize,
                                     SimpleResponseListener<InformationVoListResponse> listener) {
        // Lists one user's clues, with int paging instead of the longs most list helpers take.
        JsonRequest<InformationVoListResponse> request = new JsonRequest<InformationVoListResponse>(MY_CLUE_LIST,
                InformationVoListResponse.class, listener);
        request.post();
        request.put("userId", id);
        request.put("page", page);
        request.put("rows", pageSize);
        APIExecutor.execute(request, object, true);
    }

    public static void getMyStoryList(Activity object, String id, int page, int pageSize,
                                      SimpleResponseListener<RevelationVoResponse> listener) {
        // Story counterpart of getMyClueList on the path written without a leading slash.
        JsonRequest<RevelationVoResponse> request = new JsonRequest<RevelationVoResponse>(GET_MY_STORY_LIST,
                RevelationVoResponse.class, listener);
        request.post();
        request.put("userId", id);
        request.put("page", page);
        request.put("rows", pageSize);
        APIExecutor.execute(request, object, true);
    }

    // score by id
    public static void scoreById(Activity object, String userId, String id, int score,
                                 SimpleResponseListener<BooleanResponse> listener) {
        // The id of the entry is sent as id and the user as publishUserId, next to the score
        // value.
        JsonRequest<BooleanResponse> request = new JsonRequest<BooleanResponse>(SCORE_BY_ID,
                BooleanResponse.class, listener);
        request.post();
        request.put("publishUserId", userId);
        request.put("id", id);
        request.put("score", score);
        APIExecutor.execute(request, object, true);
    }

    // get recommend list
    public static void getRecommendList(Activity object, String regionId, int page, int pageSize,
                                        SimpleResponseListener<WonderfulResponse> listener) {
        // Sent without post(), with departmentNo and int paging.
        JsonRequest<WonderfulResponse> request = new JsonRequest<WonderfulResponse>(GET_RECOMMEND_LIST,
                WonderfulResponse.class, listener);
        request.put("departmentNo", regionId);
        request.put("page", page);
        request.put("rows", pageSize);
        APIExecutor.execute(request, object, true);
    }

    // get hot talk list
    public static void getTalkList(Activity object, String regionId, int page, int pageSize,
                                   SimpleResponseListener<TopicVoListResponse> listener) {
        // Hot casual talks for a department, without post().
        JsonRequest<TopicVoListResponse> request = new JsonRequest<TopicVoListResponse>(GET_TALK_LIST,
                TopicVoListResponse.class, listener);
        request.put("departmentNo", regionId);
        request.put("page", page);
        request.put("rows", pageSize);
        APIExecutor.execute(request, object, true);
    }

    // get hot information list
    public static void getHearList(Activity object, String regionId, int page, int pageSize,
                                   SimpleResponseListener<InformationVoListResponse> listener) {
        // Hot information list for a department, without post().
        JsonRequest<InformationVoListResponse> request = new JsonRequest<InformationVoListResponse>(GET_HEAR_LIST,
                InformationVoListResponse.class, listener);
        request.put("departmentNo", regionId);
        request.put("page", page);
        request.put("rows", pageSize);
        APIExecutor.execute(request, object, true);
    }


    // get task msg list
    public static void getTaskMsgList(Activity object, String taskId, String volunteerId, int page, int pageSize,
                                      SimpleResponseListener<TaskMsgListResponse> listener) {
        // Chat records for one task and one volunteer, paged.
        JsonRequest<TaskMsgListResponse> request = new JsonRequest<TaskMsgListResponse>(TASK_MSG_LIST,
                TaskMsgListResponse.class, listener);
        request.put("taskId", taskId);
        request.put("volunteerId", volunteerId);
        request.put("page", page);
        request.put("rows", pageSize);
        APIExecutor.execute(request, object, true);
    }

    // share clue list
    public static void getShareClueList(Activity object, String regionId,
                                        SimpleResponseListener<InformationVoListResponse> listener) {
        // Sends only departmentNo, with no paging parameters.
        JsonRequest<InformationVoListResponse> request = new JsonRequest<InformationVoListResponse>(GET_SHARE_CLUE_LIST,
                InformationVoListResponse.class, listener);
        request.put("departmentNo", regionId);
        request.post();
        APIExecutor.execute(request, object, true);
    }

    public static void getNoticesById(Activity object, long id,
                                      SimpleResponseListener<InformationVoResponse> listener) {
        // Fetches one notice by numeric id.
        JsonRequest<InformationVoResponse> request = new JsonRequest<InformationVoResponse>(GET_NOTICES_BY_ID,
                InformationVoResponse.class, listener);
        request.put("id", id);
        APIExecutor.execute(request, object, true);
    }

    public static void getCustom(Activity object, long id,
                                 SimpleResponseListener<CustomResponse> listener) {
        // Fetches one recommendation's content by id into a CustomResponse.
        JsonRequest<CustomResponse> request = new JsonRequest<CustomResponse>(GET_CUSTOM,
                CustomResponse.class, listener);
        request.put("id", id);
        APIExecutor.execute(request, object, true);
    }

    // delete clue
    public static void deleteClue(Activity object, long id,
                                  SimpleResponseListener<BooleanResponse> listener) {
        // Deletes by id on the information path; deleteStory and deleteTopic do the same on their
        // own paths.
        JsonRequest<BooleanResponse> request = new JsonRequest<BooleanResponse>(DELETE_INFORMATION,
                BooleanResponse.class, listener);
        request.put("id", id);
        APIExecutor.execute(request, object, true);
    }

    // delete story
    public static void deleteStory(Activity object, long id,
                                   SimpleResponseListener<BooleanResponse> listener) {
        // Story counterpart of deleteClue.
        JsonRequest<BooleanResponse> request = new JsonRequest<BooleanResponse>(DELETE_STORY,
                BooleanResponse.class, listener);
        request.put("id", id);
        APIExecutor.execute(request, object, true);
    }

    // 新增话题
    public static void addTopic(Activity object, double locationLat,
                                double locationLon, String content, String regionId,
                                long theme, ArrayList<UploadAttach> attachList,
                                SimpleResponseListener<BooleanResponse> listener) {
        // Builds a nested "casualTalk" object with a title cut from the content, optional theme
        // and coordinates, and optional files.
        JsonRequest<BooleanResponse> request = new JsonRequest<BooleanResponse>(ADD_TOPIC,
                BooleanResponse.class, listener);
        request.post();
        try {
            JSONObject jsonObject = new JSONObject();
            String title;
            // Content of 30 chars or fewer is used whole as the title; longer content is cut to 30
            // chars, or to 29 if that cut would split a character.
            if (content.length() <= 30) {
                title = content;
            } else {
                title = content.substring(0, 30);
                // 避免截断代理对
                final int cc = Character.charCount(Character.codePointAt(content.substring(29, 31), 0));
                if (cc == 2)
                    title = content.substring(0, 29);
            }

            jsonObject.put("title", title);
            jsonObject.put("contentText", content);
            if (theme > 0)
                jsonObject.put("themeContentId", theme);
            // The department goes inside the casualTalk object, not as a top-level parameter.
            jsonObject.put("departmentNo", regionId);
            // A latitude of exactly 0 is taken as "no location", so both x and y are left out; any
            // other latitude sends the pair.
            if (locationLat != 0) {
                jsonObject.put("x", locationLat);
                jsonObject.put("y", locationLon);
            }
            request.put("casualTalk", jsonObject);

            // Attachments are added under the same rules as in addClue.
            if (!CollectionUtils.isEmpty(attachList)) {
                // 上传图片
                JSONArray jsonArray = new JSONArray();
                for (UploadAttach item : attachList) {
                    JSONObject json = new JSONObject();
                    json.put("fileName", item.fileName);
                    json.put("attachType", item.type);
                    json.put("fileData", item.data);
                    if (item.width > 0 && item.height > 0) {
                        json.put("imgWidth", item.width);
                        json.put("imgHeight", item.height);
                    }
                    jsonArray.put(json);
                }
                request.put("files", jsonArray);
            }
        } catch (Exception je) {
            // Any failure while building calls onCancel and skips the request.
            if (listener != null) {
                listener.onCancel();
            }
            return;
        }
        APIExecutor.execute(request, object, true);
    }

    // get talk list
    public static void getTopicList(Activity object, String id, String regionId, String theme, int page, int pageSize,
                                    SimpleResponseListener<TopicVoListResponse> listener) {
        // themeContentId is put as given, even when null.
        JsonRequest<TopicVoListResponse> request = new JsonRequest<TopicVoListResponse>(GET_TOPIC_LIST,
                TopicVoListResponse.class, listener);
        request.post();
        request.put("userId", id);
        request.put("departmentNo", regionId);
        request.put("page", page);
        request.put("rows", pageSize);
        request.put("themeContentId", theme);
        APIExecutor.execute(request, object, true);
    }

    // get talk by id
    public static void getTopicById(Activity object, long id,
                                    SimpleResponseListener<TopicVoResponse> listener) {
        // Fetches one casual talk by numeric id.
        JsonRequest<TopicVoResponse> request = new JsonRequest<TopicVoResponse>(GET_TOPIC_BY_ID,
                TopicVoResponse.class, listener);
        request.put("id", id);
        APIExecutor.execute(request, object, true);
    }

    /**
     * Posts a comment on an information entry, optionally as a reply to another user.
     */
    public static void addInformationComment(Activity object, String content, String infoId,
                                             String userId, String type, String headUrl, String replyUserId,
                                             SimpleResponseListener<AddCommentResponse> listener) {
        JsonRequest<AddCommentResponse> request = new JsonRequest<AddCommentResponse>(ADD_INFORMATION_COMMENT,
                AddCommentResponse.class, listener);
        request.post();
        request.put("contentText", content);
        request.put("informationId", infoId);
        request.put("commentUserId", userId);
        request.put("commentType", type);
        // The header URL is sent only when non-empty, so a null or "" leaves the field out.
        if (!TextUtils.isEmpty(headUrl))
            request.put("commentHeaderUrl", headUrl);
        // The replyUserId is sent only when type is "1"; comparing from the literal side keeps a
        // null type from throwing and simply skips the field.
        if ("1".equals(type))
            request.put("replyUserId", replyUserId);
        APIExecutor.execute(request, object, true);
    }

    public static void addStoryComment(Activity object, String content, String infoId,
                                       String userId, String type, String headUrl, String replyUserId,
                                       final SimpleResponseListener<AddCommentResponse> listener) {
        // Same fields and conditions as addInformationComment, posted to the story comment path.
        JsonRequest<AddCommentResponse> request = new JsonRequest<AddCommentResponse>(ADD_STORY_COMMENT,
                AddCommentResponse.class, listener);
        request.post();
        request.put("contentText", content);
        request.put("informationId", infoId);
        request.put("commentUserId", userId);
        request.put("commentType", type);
        if (!TextUtils.isEmpty(headUrl))
            request.put("commentHeaderUrl", headUrl);
        if ("1".equals(type))
            request.put("replyUserId", replyUserId);
        APIExecutor.execute(request, object, true);
    }

    public static void addTopicComment(Activity object, String content, long infoId,
                                       String userId, long type, String headUrl, long replyUserId,
                                       SimpleResponseListener<AddCommentResponse> listener) {
        // Takes numeric ids and a numeric type; replyUserId is added only when type is exactly 1.
        JsonRequest<AddCommentResponse> request = new JsonRequest<AddCommentResponse>(ADD_TOPIC_COMMENT,
                AddCommentResponse.class, listener);
        request.post();
        request.put("contentText", content);
        request.put("informationId", infoId);
        request.put("commentUserId", userId);
        request.put("commentType", type);
        if (!TextUtils.isEmpty(headUrl))
            request.put("commentHeaderUrl", headUrl);
        if (type == 1)
            request.put("replyUserId", replyUserId);
        APIExecutor.execute(request, object, true);
    }

    public static void getCommentList(Activity object, long id, long type, long page, long pageSize,
                                      SimpleResponseListener<CommentListResponse> listener) {
        // Asks the server to sort by id in descending order through sidx and sord.
        JsonRequest<CommentListResponse> request = new JsonRequest<CommentListResponse>(GET_COMMENT_LIST,
                CommentListResponse.class, listener);
        request.post();
        request.put("informationId", id);
        request.put("infoType", type);
        request.put("page", page);
        request.put("rows", pageSize);
        request.put("sidx", "id");
        request.put("sord", "desc");
        APIExecutor.execute(request, object, true);
    }

    public static void updateInforView(Activity object, long id, long type,
                                       SimpleResponseListener<BooleanResponse> listener) {
        // Reports a single view: one array entry with viewNums 1 for the given id and type.
        JsonRequest<BooleanResponse> request = new JsonRequest<BooleanResponse>(
                UPDATE_INFOR_VIEW, BooleanResponse.class, listener);
        request.post();
        JSONArray array = new JSONArray();
        JSONObject json = new JSONObject();
        try {
            json.put("inforId", id);
            json.put("infoType", type);
            json.put("viewNums", 1);
            array.put(json);
            request.put("infoViews", array);
        } catch (JSONException je) {
            // If building the array fails, the listener is cancelled and nothing is sent.
            if (listener != null) {
                listener.onCancel();
            }
            return;
        }
        APIExecutor.execute(request, object, true);
    }


    public static void updateStoryView(Activity object, long id, long type,
                                       SimpleResponseListener<BooleanResponse> listener) {
        // Same single-view array as updateInforView, posted to the story view path.
        JsonRequest<BooleanResponse> request = new JsonRequest<BooleanResponse>(
                UPDATE_STORY_VIEW, BooleanResponse.class, listener);
        request.post();
        JSONArray array = new JSONArray();
        JSONObject json = new JSONObject();
        try {
            json.put("inforId", id);
            json.put("infoType", type);
            json.put("viewNums", 1);
            array.put(json);
            request.put("infoViews", array);
        } catch (JSONException je) {
            if (listener != null) {
                listener.onCancel();
            }
            return;
        }
        APIExecutor.execute(request, object, true);
    }

    public static void getMyCommentList(Activity object, long type, int page,
                                        int pageSize, SimpleResponseListener<CommentListResponse> listener) {
        // Sends no user id, only infoType and paging, sorted by id descending.
        JsonRequest<CommentListResponse> request = new JsonRequest<CommentListResponse>(GET_MY_COMMENT_LIST,
                CommentListResponse.class, listener);
        request.post();
        request.put("infoType", type);
        request.put("page", page);
        request.put("rows", pageSize);
        request.put("sidx", "id");
        request.put("sord", "desc");
        APIExecutor.execute(request, object, true);
    }

    public static void addInformationPraise(Activity object, long id, String userId,
                                            SimpleResponseListener<BooleanResponse> listener) {
        // Adds a praise for an information entry, identifying both the entry and the praising
        // user.
        JsonRequest<BooleanResponse> request = new JsonRequest<BooleanResponse>(ADD_INFORMATION_PRAISE,
                BooleanResponse.class, listener);
        request.post();
        request.put("informationId", id);
        request.put("praiseUserId", userId);
        APIExecutor.execute(request, object, true);
    }

    public static void addStoryPraise(Activity object, long id, String userId,
                                      SimpleResponseListener<BooleanResponse> listener) {
        // Story counterpart of addInformationPraise with the same two fields.
        JsonRequest<BooleanResponse> request = new JsonRequest<BooleanResponse>(ADD_STORY_PRASE,
                BooleanResponse.class, listener);
        request.post();
        request.put("informationId", id);
        request.put("praiseUserId", userId);
        APIExecutor.execute(request, object, true);
    }

    public static void addTopicPraise(Activity object, long id, String userId,
                                      SimpleResponseListener<BooleanResponse> listener) {
        // Casual-talk counterpart of addInformationPraise with the same two fields.
        JsonRequest<BooleanResponse> request = new JsonRequest<BooleanResponse>(ADD_TOPIC_PRAISE,
                BooleanResponse.class, listener);
        request.post();
        request.put("informationId", id);
        request.put("praiseUserId", userId);
        APIExecutor.execute(request, object, true);
    }

    public static void getInformationPraisesList(Activity object, long page,
                                                 long pageSize, SimpleResponseListener<InformationVoListResponse> listener) {
        // Praised information list, paged, with no user id sent.
        JsonRequest<InformationVoListResponse> request = new JsonRequest<InformationVoListResponse>(GET_INFORMATION_PRAISES_LIST,
                InformationVoListResponse.class, listener);
        request.post();
        request.put("page", page);
        request.put("rows", pageSize);
        APIExecutor.execute(request, object, true);
    }

    public static void getTopicPraisesList(Activity object, long page,
                                           long pageSize, SimpleResponseListener<TopicVoListResponse> listener) {
        // Praised topics list, paged, with no user id sent.
        JsonRequest<TopicVoListResponse> request = new JsonRequest<TopicVoListResponse>(GET_TOPIC_PRAISES_LIST,
                TopicVoListResponse.class, listener);
        request.post();
        request.put("page", page);
        request.put("rows", pageSize);
        APIExecutor.execute(request, object, true);
    }

    public static void getPraisesUserList(Activity object, long informationId, long infoType, long page,
                                          long pageSize, SimpleResponseListener<PriseUserListResponse> listener) {
        // Users who praised one entry, with infoType telling which kind of entry informationId
        // refers to.
        JsonRequest<PriseUserListResponse> request = new JsonRequest<PriseUserListResponse>(GET_PRAISES_USER_LIST,
                PriseUserListResponse.class, listener);
        request.post();
        request.put("informationId", informationId);
        request.put("infoType", infoType);
        request.put("page", page);
        request.put("rows", pageSize);
        APIExecutor.execute(request, object, true);
    }


    public static void addClueConcern(Activity object, long id, String userId,
                                      SimpleResponseListener<BooleanResponse> listener) {
        // Follows an information entry for the given user.
        JsonRequest<BooleanResponse> request = new JsonRequest<BooleanResponse>(ADD_INFORMATION_CONCERN,
                BooleanResponse.class, listener);
        request.post();
        request.put("informationId", id);
        request.put("concernUserId", userId);
        APIExecutor.execute(request, object, true);
    }

    public static void setAddStoryConcern(Activity object, long id, String userId,
                                          SimpleResponseListener<BooleanResponse> listener) {
        // Follows a story for the given user.
        JsonRequest<BooleanResponse> request = new JsonRequest<BooleanResponse>(ADD_STORY_CONCERN,
                BooleanResponse.class, listener);
        request.post();
        request.put("informationId", id);
        request.put("concernUserId", userId);
        APIExecutor.execute(request, object, true);
    }

    public static void addTopicConcern(Activity object, long id, String userId,
                                       SimpleResponseListener<BooleanResponse> listener) {
        // Follows a casual talk for the given user.
        JsonRequest<BooleanResponse> request = new JsonRequest<BooleanResponse>(ADD_TOPIC_CONCERN,
                BooleanResponse.class, listener);
        request.post();
        request.put("informationId", id);
        request.put("concernUserId", userId);
        APIExecutor.execute(request, object, true);
    }


    public static void deleteClueConcern(Activity object, int type, long id, String userId,
                                         SimpleResponseListener<BooleanResponse> listener) {
        // Unlike the topic variant, this one also sends an int infoType, so the same path covers
        // more than one kind of entry.
        JsonRequest<BooleanResponse> request = new JsonRequest<BooleanResponse>(DELETE_INFORMATION_CONCERN,
                BooleanResponse.class, listener);
        request.post();
        request.put("informationId", id);
        request.put("infoType", type);
        request.put("concernUserId", userId);
        APIExecutor.execute(request, object, true);
    }

    public static void deleteTopicConcern(Activity object, long id, String userId,
                                          SimpleResponseListener<BooleanResponse> listener) {
        // Removes a follow on a casual talk by entry id and user id.
        JsonRequest<BooleanResponse> request = new JsonRequest<BooleanResponse>(DELETE_TOPIC_CONCERN,
                BooleanResponse.class, listener);
        request.post();
        request.put("informationId", id);
        request.put("concernUserId", userId);
        APIExecutor.execute(request, object, true);
    }

    public static void getMyConcernClueList(Activity object, int page,
                                            int pageSize, SimpleResponseListener<InformationVoListResponse> listener) {
        // Followed clues, int paging, no user id sent.
        JsonRequest<InformationVoListResponse> request = new JsonRequest<InformationVoListResponse>(GET_INFORMATION_MY_CONCERN_LIST,
                InformationVoListResponse.class, listener);
        request.post();
        request.put("page", page);
        request.put("rows", pageSize);
        APIExecutor.execute(request, object, true);
    }

    public static void getMyConcernTopicList(Activity object, long page,
                                             long pageSize, SimpleResponseListener<TopicVoListResponse> listener) {
        // Followed topics, long paging, no user id sent.
        JsonRequest<TopicVoListResponse> request = new JsonRequest<TopicVoListResponse>(GET_TOPIC_MY_CONCERN_LIST,
                TopicVoListResponse.class, listener);
        request.post();
        request.put("page", page);
        request.put("rows", pageSize);
        APIExecutor.execute(request, object, true);
    }

    public static void deleteInformationComment(Activity object, long id, long type,
                                                SimpleResponseListener<BooleanResponse> listener) {
        // Deletes a comment by id together with the infoType of the entry it belongs to.
        JsonRequest<BooleanResponse> request = new JsonRequest<BooleanResponse>(DELETE_INFORMATION_COMMENT,
                BooleanResponse.class, listener);
        request.post();
        request.put("id", id);
        request.put("infoType", type);
        APIExecutor.execute(request, object, true);
    }

    public static void deleteTopicComment(Activity object, long id, long type,
                                          SimpleResponseListener<BooleanResponse> listener) {
        // Deletes a casual-talk comment; same fields as deleteInformationComment.
        JsonRequest<BooleanResponse> request = new JsonRequest<BooleanResponse>(DELETE_TOPIC_COMMENT,
                BooleanResponse.class, listener);
        request.post();
        request.put("id", id);
        request.put("infoType", type);
        APIExecutor.execute(request, object, true);
    }

    public static void updateTopicComment(Activity object, long id, int type, int shweState,
                                          SimpleResponseListener<BooleanResponse> listener) {
        // Sets a topic comment's show state from the caller's int.
        JsonRequest<BooleanResponse> request = new JsonRequest<BooleanResponse>(UPDATE_TOPIC_COMMENT_SHOW_STATE,
                BooleanResponse.class, listener);
        request.post();
        request.put("id", id);
        request.put("showState", shweState);
        request.put("infoType", type);
        APIExecutor.execute(request, object, true);
    }

    public static void updateBrokeComment(Activity object, long id, int type, int shweState,
                                          SimpleResponseListener<BooleanResponse> listener) {
        // Same fields as updateTopicComment, posted to the information comment path.
        JsonRequest<BooleanResponse> request = new JsonRequest<BooleanResponse>(UPDATE_BROKE_COMMENT_SHOW_STATE,
                BooleanResponse.class, listener);
        request.post();
        request.put("id", id);
        request.put("showState", shweState);
        request.put("infoType", type);
        APIExecutor.execute(request, object, true);
    }

    public static void deleteTopic(Activity object, long id,
                                   SimpleResponseListener<BooleanResponse> listener) {
        // Deletes a casual talk by id, without calling post().
        JsonRequest<BooleanResponse> request = new JsonRequest<BooleanResponse>(DELETE_TOPIC,
                BooleanResponse.class, listener);
        request.put("id", id);
        APIExecutor.execute(request, object, true);
    }

    public static void getMyTopicList(Activity object, int page, int pageSize,
                                      SimpleResponseListener<TopicVoListResponse> listener) {
        // Lists the user's topics with no user id sent.
        JsonRequest<TopicVoListResponse> request = new JsonRequest<TopicVoListResponse>(GET_MY_TOPIC_LIST,
                TopicVoListResponse.class, listener);
        request.post();
        request.put("page", page);
        request.put("rows", pageSize);
        APIExecutor.execute(request, object, true);
    }

    public static void getMyTopicListNew(Activity object, String userId, int page, int pageSize,
                                         SimpleResponseListener<TopicVoListResponse> listener) {
        // Same path as getMyTopicList but also puts userId, so any user's topics can be listed.
        JsonRequest<TopicVoListResponse> request = new JsonRequest<TopicVoListResponse>(GET_MY_TOPIC_LIST,
                TopicVoListResponse.class, listener);
        request.post();
        request.put("page", page);
        request.put("rows", pageSize);
        request.put("userId", userId);
        APIExecutor.execute(request, object, true);
    }

    public static void updateCasualTalkShowStateByIds(Activity object, long id, int state,
                                                      SimpleResponseListener<BooleanResponse> listener) {
        // Changes a topic's show state, sending the id and the int state.
        JsonRequest<BooleanResponse> request = new JsonRequest<BooleanResponse>(UPDATE_CASUALTALK_SHOW_STATE,
                BooleanResponse.class, listener);
        request.post();
        request.put("id", id);
        request.put("showState", state);
        APIExecutor.execute(request, object, true);
    }

    public static void addReport(Activity object, long id, int type,
                                 long date, String phone, long theme, String userId, String userPhone, int reportType,
                                 SimpleResponseListener<BooleanResponse> listener) {
        // Posts a report naming the entry, its publisher and theme, and the reporting user with a
        // reportType.
        JsonRequest<BooleanResponse> request = new JsonRequest<BooleanResponse>(ADD_REPORT,
                BooleanResponse.class, listener);
        request.post();
        request.put("infoId", id);
        request.put("infoType", type);

        request.put("publishDate", date);
        request.put("publishUserMobile", phone);
        request.put("themeContentId", theme);

        request.put("reportUserId", userId);
        request.put("reportUserMobile", userPhone);
        request.put("reportType", reportType);

        APIExecutor.execute(request, object, true);
    }

    public static void getOfficialList(Activity object, String id,
                                       SimpleResponseListener<InformationStepVoResponse> listener) {
        // Same path and id as getOfficialListNew, but the reply is parsed as an
        // InformationStepVoResponse.
        JsonRequest<InformationStepVoResponse> request = new JsonRequest<InformationStepVoResponse>(GET_OFFICIAL_LIST,
                InformationStepVoResponse.class, listener);
        request.post();
        request.put("informationId", id);
        APIExecutor.execute(request, object, true);
    }

    public static void getOfficialListNew(Activity object, String id,
                                          SimpleResponseListener<InformationOfficialReplyListResponse> listener) {
        // Same request as getOfficialList, parsed into an InformationOfficialReplyListResponse.
        JsonRequest<InformationOfficialReplyListResponse> request = new JsonRequest<InformationOfficialReplyListResponse>(GET_OFFICIAL_LIST,
                InformationOfficialReplyListResponse.class, listener);
        request.post();
        request.put("informationId", id);
        APIExecutor.execute(request, object, true);
    }

    public static void getStoryOfficialListNew(Activity object, String id,
                                               SimpleResponseListener<InformationOfficialReplyListResponse> listener) {
        // Story counterpart using the story official reply path with the same informationId field.
        JsonRequest<InformationOfficialReplyListResponse> request = new JsonRequest<InformationOfficialReplyListResponse>(GET_STORY_OFFICAL,
                InformationOfficialReplyListResponse.class, listener);
        request.post();
        request.put("informationId", id);
        APIExecutor.execute(request, object, true);
    }

    public static void getOfficialHandleList(Activity object, String id,
                                             SimpleResponseListener<InnerStepVoListResponse> listener) {
        // Inner steps of one official reply, keyed by stepId.
        JsonRequest<InnerStepVoListResponse> request = new JsonRequest<InnerStepVoListResponse>(GET_OFFICIAL_HANDLE_LIST,
                InnerStepVoListResponse.class, listener);
        request.put("stepId", id);
        APIExecutor.execute(request, object, true);
    }

    //获得公共黄页列表
    public static void getPhoneList(Activity object, String regionId, long page,
                                    long pageSize, SimpleResponseListener<CategoryPhoneEntityListResponse> listener) {
        // Directory list for a department, paged.
        JsonRequest<CategoryPhoneEntityListResponse> request = new JsonRequest<CategoryPhoneEntityListResponse>(GET_PHONE_LIST,
                CategoryPhoneEntityListResponse.class, listener);
        request.post();
        request.put("departmentNo", regionId);
        request.put("page", page);
        request.put("rows", pageSize);
        APIExecutor.execute(request, object, true);
    }

    //根据公司名字获得黄页列表
    public static void getPhoneByNameList(Activity object, String regionId, String name, long page,
                                          long pageSize, SimpleResponseListener<CommonPhoneListResponse> listener) {
        // Directory search by companyName within a department, paged.
        JsonRequest<CommonPhoneListResponse> request = new JsonRequest<CommonPhoneListResponse>(GET_PHONE_BY_COMPANY_NAME_LIST,
                CommonPhoneListResponse.class, listener);
        request.post();
        request.put("departmentNo", regionId);
        request.put("companyName", name);
        request.put("page", page);
        request.put("rows", pageSize);
        APIExecutor.execute(request, object, true);
    }

    //***************************************** 便民服务 **************************************/
    public static void getConvenience(Activity object, SimpleResponseListener<ConvenienceVoListResponse> listener) {
        // Sends no parameters and parses a list of convenience services.
        JsonRequest<ConvenienceVoListResponse> request = new JsonRequest<ConvenienceVoListResponse>(GET_CONVENIENCE,
                ConvenienceVoListResponse.class, listener);
        APIExecutor.execute(request, object, true);
    }

    public static void getEventConfig(Activity object, String regionId,
                                      SimpleResponseListener<ActiveEntityListResponse> listener) {
        // Requests the carousel path GET_MAIN_PICTURE with a departmentNo and parses an
        // ActiveEntityListResponse.
        JsonRequest<ActiveEntityListResponse> request = new JsonRequest<ActiveEntityListResponse>(GET_MAIN_PICTURE,
                ActiveEntityListResponse.class, listener);
        request.put("departmentNo", regionId);
        APIExecutor.execute(request, object, true);
    }

    public static void getPersonalized(Activity object, String regionId,
                                       SimpleResponseListener<AreaSpecialResponse> listener) {
        // Personalized settings for a department, parsed as an AreaSpecialResponse.
        JsonRequest<AreaSpecialResponse> request = new JsonRequest<AreaSpecialResponse>(GET_PERSONALIZED,
                AreaSpecialResponse.class, listener);
        request.put("departmentNo", regionId);
        APIExecutor.execute(request, object, true);
    }

    public static void getAppConfig(Activity object, SimpleResponseListener<AppConfigResponse> listener) {
        // The Activity argument is not passed on; the request goes through the one-argument
        // APIExecutor.execute overload.
        JsonRequest<AppConfigResponse> request = new JsonRequest<AppConfigResponse>(GET_APP_CONFIG,
                AppConfigResponse.class, listener);
        APIExecutor.execute(request);
    }

    public static void getEventScoreConfig(Activity object, String regionId,
                                           SimpleResponseListener<ActiveScoreEntityListResponse> listener) {
        // Posts the departmentNo to fetch the store image configuration list.
        JsonRequest<ActiveScoreEntityListResponse> request = new JsonRequest<ActiveScoreEntityListResponse>(GET_EVENT_SCORE_CONFIG,
                ActiveScoreEntityListResponse.class, listener);
        request.post();
        request.put("departmentNo", regionId);
        APIExecutor.execute(request, object, true);
    }

    public static void getEventScorePrompt(Activity object, String regionId,
                                           SimpleResponseListener<ActivePromptEntityResponse> listener) {
        // Fetches the active time prompt for a department, without post().
        JsonRequest<ActivePromptEntityResponse> request = new JsonRequest<ActivePromptEntityResponse>(GET_EVENT_SCORE_PROMPT,
                ActivePromptEntityResponse.class, listener);
        request.put("departmentNo", regionId);
        APIExecutor.execute(request, object, true);
    }

    public static void getGoodsList(Activity object, String regionId, long page, long pageSize,
                                    SimpleResponseListener<CommodityVoListResponse> listener) {
        // Goods list for a department, paged with longs.
        JsonRequest<CommodityVoListResponse> request = new JsonRequest<CommodityVoListResponse>(GET_GOODS_LIST,
                CommodityVoListResponse.class, listener);
        request.post();
        request.put("departmentNo", regionId);
        request.put("page", page);
        request.put("rows", pageSize);
        APIExecutor.execute(request, object, true);
    }

    public static void getGoodsById(Activity object, long id,
                                    SimpleResponseListener<CommodityVoResponse> listener) {
        // One goods entry by numeric id.
        JsonRequest<CommodityVoResponse> request = new JsonRequest<CommodityVoResponse>(GET_GOODS_BY_ID,
                CommodityVoResponse.class, listener);
        request.put("id", id);
        APIExecutor.execute(request, object, true);
    }

    public static void addExchangeGoods(Activity object, String userNickName, long userId, String userMobile,
                                        String goodsName, int goodsType, long consumptionPoints, String regionId,
                                        String orgName, long exchangeNum, long goodsConfigurationId, long quota, int deliveryMethod,
                                        String name, String identityCard, String goodsNo, String activityNo,
                                        SimpleResponseListener<CommodityVoResponse> listener) {
        // Several fields go out under other names: consumptionPoints as exchangePoints, regionId
        // as departmentNo and deliveryMethod as operators.
        JsonRequest<CommodityVoResponse> request = new JsonRequest<CommodityVoResponse>(ADD_EXCHANGE_GOODS,
                CommodityVoResponse.class, listener);
        request.post();
        request.put("userNickName", userNickName);
        request.put("userId", userId);
        request.put("userMobile", userMobile);

        request.put("goodsName", goodsName);
        request.put("goodsType", goodsType);
        request.put("exchangePoints", consumptionPoints);
        request.put("departmentNo", regionId);
        request.put("orgName", orgName);
        request.put("exchangeNum", exchangeNum);
        request.put("goodsConfigurationId", goodsConfigurationId);
        request.put("quota", quota);
        request.put("operators", deliveryMethod);
        request.put("name", name);
        request.put("identityCard", identityCard);
        request.put("goodsNo", goodsNo);
        request.put("activityNo", activityNo);

        APIExecutor.execute(request, object, true);

    }

    public static void getExchangeRecordList(Activity object, long userId, long page, long pageSize,
                                             String regionId,
                                             SimpleResponseListener<RecoreVoListResponse> listener) {
        // Exchange records for one user within a department, paged.
        JsonRequest<RecoreVoListResponse> request = new JsonRequest<RecoreVoListResponse>(GET_EXCHANG_RECORD_LSIT,
                RecoreVoListResponse.class, listener);
        request.post();
        request.put("userId", userId);
        request.put("page", page);
        request.put("rows", pageSize);
        request.put("departmentNo", regionId);
        APIExecutor.execute(request, object, true);
    }

    public static void getMyRank(Activity object, String id, SimpleResponseListener<RankResponse> listener) {
        // The id argument is sent as departmentNo.
        JsonRequest<RankResponse> request = new JsonRequest<RankResponse>(GET_MY_RANK,
                RankResponse.class, listener);
        request.post();
        request.put("departmentNo", id);
        APIExecutor.execute(request, object, true);
    }

    public static void getScoreRank(Activity object, long page, long pageSize,
                                    SimpleResponseListener<RankListResponse> listener) {
        // Global score rank, paged, with no user id sent.
        JsonRequest<RankListResponse> request = new JsonRequest<RankListResponse>(GET_SCORE_RANK,
                RankListResponse.class, listener);
        request.post();
        request.put("page", page);
        request.put("rows", pageSize);
        APIExecutor.execute(request, object, true);
    }


    public static void getLocalRank(Activity object, String id, long page, long pageSize,
                                    SimpleResponseListener<RankListResponse> listener) {
        // Rank within a department: id goes out as departmentNo.
        JsonRequest<RankListResponse> request = new JsonRequest<RankListResponse>(GET_LOCAL_RANK,
                RankListResponse.class, listener);
        request.post();
        request.put("departmentNo", id);
        request.put("page", page);
        request.put("rows", pageSize);
        APIExecutor.execute(request, object, true);
    }


    /*** 消息界面相关接口 ****/
    public static void getMessageCount(final Activity object, String id, SimpleResponseListener<StringResponse> listener) {
        // Unread count for a user, returned as a StringResponse rather than a number type.
        JsonRequest<StringResponse> request = new JsonRequest<StringResponse>(GET_MESSAGE_COUNT,
                StringResponse.class, listener);
        request.put("userId", id);
        APIExecutor.execute(request, object, true);
    }

    // 标记已读
    public static void messageRead(Activity object, String userId, long id,
                                   SimpleResponseListener<BooleanResponse> listener) {
        // Marks one message read, naming both the message id and its owner.
        JsonRequest<BooleanResponse> request = new JsonRequest<BooleanResponse>(MESSAGE_READ,
                BooleanResponse.class, listener);
        request.post();
        request.put("messageUserId", userId);
        request.put("id", id);
        APIExecutor.execute(request, object, true);
    }

    // 消息列表
    public static void getMessageList(Activity object, String id, long page, long isRead, String messageType,
                                      SimpleResponseListener<MessageBeanListResponse> listener) {
        // Filters by isRead and messageType; only page is sent, with no rows value.
        JsonRequest<MessageBeanListResponse> request = new JsonRequest<MessageBeanListResponse>(GET_MESSAGE_LIST,
                MessageBeanListResponse.class, listener);
        request.post();
        request.put("userId", id);
        request.put("page", page);
        request.put("isRead", isRead);
        request.put("messageType", messageType);
        APIExecutor.execute(request, object, true);
    }

    // 删除消息
    public static void deleteMessage(Activity object, long id,
                                     SimpleResponseListener<BooleanResponse> listener) {
        // Deletes one message by id, without calling post().
        JsonRequest<BooleanResponse> request = new JsonRequest<BooleanResponse>(DELETE_MESSAGE,
                BooleanResponse.class, listener);
        request.put("id", id);
        APIExecutor.execute(request, object, true);
    }

    // 关于我们
    public static void getAboutUs(Activity object,
                                  SimpleResponseListener<BooleanResponse> listener) {
        // Sends no parameters and parses the reply as a BooleanResponse.
        JsonRequest<BooleanResponse> request = new JsonRequest<BooleanResponse>(GET_ABOUT_US,
                BooleanResponse.class, listener);
        APIExecutor.execute(request, object, true);
    }


    public static void getUpdate(Activity object, final long appType,
                                 ResponseListener<MobileUpdate> listener) {
        // Uses the full GET_UPDATE address, turns signing off, takes a plain ResponseListener and
        // always sends mobileType "1".
        JsonRequest<MobileUpdate> request = new JsonRequest<MobileUpdate>(GET_UPDATE, MobileUpdate.class,
                listener);
        request.sign(false);
        request.put("appType", appType);
        request.put("mobileType", "1");
        APIExecutor.execute(request, object, true);
    }

    // 按部门获取主题
    public static void getThemeByDepartmentNo(Activity object, String id, int infotype,
                                              SimpleResponseListener<ThemeLabelResponse> listener) {
        // Turns signing on explicitly and sends departmentNo and infoType before calling post().
        JsonRequest<ThemeLabelResponse> request = new JsonRequest<ThemeLabelResponse>(GET_THEME,
                ThemeLabelResponse.class, listener);
        request.sign(true);
        request.put("departmentNo", id);
        request.put("infoType", infotype);
        request.post();
        APIExecutor.execute(request, object, true);
    }

    public static void getThemeList(Activity object, double x, double y, int infotype,
                                    SimpleResponseListener<AreaThemeLabelResponse> listener) {
        // Themes for a map point, sent as x and y with an infoType.
        JsonRequest<AreaThemeLabelResponse> request = new JsonRequest<AreaThemeLabelResponse>(GET_THEME_BY_POINT,
                AreaThemeLabelResponse.class, listener);
        request.put("x", x);
        request.put("y", y);
        request.put("infoType", infotype);
        APIExecutor.execute(request, object, true);
    }


    public static void getOperationNoticeList(Activity object, String departmentNo, long page, long pageSize,
                                              SimpleResponseListener<NoticeVoListResponse> listener) {
        // Operation notices for a department, paged.
        JsonRequest<NoticeVoListResponse> request = new JsonRequest<NoticeVoListResponse>(GET_OPERATION_NOTICE_LIST,
                NoticeVoListResponse.class, listener);
        request.put("departmentNo", departmentNo);
        request.put("page", page);
        request.put("rows", pageSize);
        APIExecutor.execute(request, object, true);
    }


    public static void getOperationNoticeById(Activity object, long id,
                                              SimpleResponseListener<NoticeVoResponse> listener) {
        // One operation notice by id.
        JsonRequest<NoticeVoResponse> request = new JsonRequest<NoticeVoResponse>(GET_OPERATION_NOTICE_BY_ID,
                NoticeVoResponse.class, listener);
        request.put("id", id);
        APIExecutor.execute(request, object, true);
    }

    public static void getRollInformationList(Activity object, String departmentNo,
                                              SimpleResponseListener<RollTextResponse> listener) {
        // Scrolling text entries for a department.
        JsonRequest<RollTextResponse> request = new JsonRequest<RollTextResponse>(GET_ROLL_INFORMATION_LIST,
                RollTextResponse.class, listener);
        request.put("departmentNo", departmentNo);
        APIExecutor.execute(request, object, true);
    }


    public static void getClueStatistics(Activity object, String departmentNo,
                                         SimpleResponseListener<ClueStatisticsResponse> listener) {
        // Clue statistics for a department.
        JsonRequest<ClueStatisticsResponse> request = new JsonRequest<ClueStatisticsResponse>(GET_CLUE_STATISTICS,
                ClueStatisticsResponse.class, listener);
        request.put("departmentNo", departmentNo);
        APIExecutor.execute(request, object, true);
    }

    public static void postAdClick(Activity object, long id,
                                   SimpleResponseListener<StringResponse> listener) {
        // Records a click on the operation slot with the given id.
        JsonRequest<StringResponse> request = new JsonRequest<StringResponse>(POST_AD_CLICK,
                StringResponse.class, listener);
        request.post();
        request.put("id", id);
        APIExecutor.execute(request, object, true);
    }

    public static void getScoreRule(Activity object, String departmentNo,
                                    SimpleResponseListener<StringResponse> listener) {
        // The scoring rule comes back as a StringResponse.
        JsonRequest<StringResponse> request = new JsonRequest<StringResponse>(GET_SCORE_RULE,
                StringResponse.class, listener);
        request.post();
        request.put("departmentNo", departmentNo);
        APIExecutor.execute(request, object, true);
    }

    public static void getClueSerachList(Activity object, String departmentNo, String content, long page, long pageSize,
                                         SimpleResponseListener<InformationVoListResponse> listener) {
        // Searches clues by contentText within a department, paged.
        JsonRequest<InformationVoListResponse> request = new JsonRequest<InformationVoListResponse>(POST_SEARCH_CLUE,
                InformationVoListResponse.class, listener);
        request.post();
        request.put("departmentNo", departmentNo);
        request.put("contentText", content);
        request.put("page", page);
        request.put("rows", pageSize);
        APIExecutor.execute(request, object, true);
    }

    public static void getTopicSearchList(Activity object, String departmentNo, String content, long page, long pageSize,
                                          SimpleResponseListener<TopicVoListResponse> listener) {
        // Same search fields as getClueSerachList, against the casual-talk path.
        JsonRequest<TopicVoListResponse> request = new JsonRequest<TopicVoListResponse>(POST_SEARCH_TOPIC,
                TopicVoListResponse.class, listener);
        request.post();
        request.put("departmentNo", departmentNo);
        request.put("contentText", content);
        request.put("page", page);
        request.put("rows", pageSize);
        APIExecutor.execute(request, object, true);
    }

    public static void userSignIn(Activity object, String regionId, SimpleResponseListener listener) {
        // The request is typed for SignPointResponse, but the listener parameter is a raw
        // SimpleResponseListener, so the compiler does not check the pairing.
        JsonRequest<SignPointResponse> request = new JsonRequest<SignPointResponse>(USER_SIGN,
                SignPointResponse.class, listener);
        request.post();
        request.put("departmentNo", regionId);
        APIExecutor.execute(request, object, true);
    }

    public static void getHotList(Activity object, String departmentNo, String infoType, SimpleResponseListener<HotWordsResponse> listener) {
        // Explicitly a GET with departmentNo and infoType.
        JsonRequest<HotWordsResponse> request = new JsonRequest<HotWordsResponse>(GET_ROT_LIST,
                HotWordsResponse.class, listener);
        request.get();
        request.put("departmentNo", departmentNo);
        request.put("infoType", infoType);
        APIExecutor.execute(request, object, true);
    }

    public static void getUserSignState(Activity object, String departmentNo, SimpleResponseListener listener) {
        // Raw listener as in userSignIn; the request is parsed as a BooleanResponse.
        JsonRequest<BooleanResponse> request = new JsonRequest<BooleanResponse>(USER_SIGN_STATE,
                BooleanResponse.class, listener);
        request.post();
        request.put("departmentNo", departmentNo);
        APIExecutor.execute(request, object, true);
    }

    public static void getHisFeedBackList(Activity object, String mobile, long page, long pageSize,
                                          SimpleResponseListener<HisFeedBackListResponse> listener) {
        // The mobile goes inside a nested userFeedBack object, while paging stays at the top
        // level.
        JsonRequest<HisFeedBackListResponse> request = new JsonRequest<HisFeedBackListResponse>(POST_HIS_FEEDBACK,
                HisFeedBackListResponse.class, listener);
        request.post();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobile", mobile);
            request.put("userFeedBack", jsonObject);
            request.put("page", page);
            request.put("rows", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        APIExecutor.execute(request, object, true);
    }

    public static void getHisFeedBackDetail(Activity object, String id,
                                            SimpleResponseListener<HisFeedBackDetailResponse> listener) {
        // One feedback entry by id.
        JsonRequest<HisFeedBackDetailResponse> request = new JsonRequest<HisFeedBackDetailResponse>(POST_HIS_FEEDBACK_DETAIL,
                HisFeedBackDetailResponse.class, listener);
        request.post();
        request.put("id", id);
        APIExecutor.execute(request, object, true);
    }


    public static void getThemeSearh(Activity object, String departmentNo, String searchName, String infoType,
                                     SimpleResponseListener<ThemeLabelResponse> listener) {
        // searchName is sent under the key "name".
        JsonRequest<ThemeLabelResponse> request = new JsonRequest<ThemeLabelResponse>(GET_THEME_SEARCH,
                ThemeLabelResponse.class, listener);
        request.post();
        request.put("departmentNo", departmentNo);
        request.put("name", searchName);
        request.put("infoType", infoType);
        APIExecutor.execute(request, object, true);
    }

    public static void getServiceGuideList(Activity object, String departmentNo, long page, long pageSize,
                                           SimpleResponseListener<ServiceGuideListResponse> listener) {
        // Resolved through getRealUrl and signed explicitly.
        JsonRequest<ServiceGuideListResponse> request = new JsonRequest<ServiceGuideListResponse>(getRealUrl(GET_SERVICE_GUIDE_LIST),
                ServiceGuideListResponse.class, listener);
        request.post();
        request.put("departmentNo", departmentNo);
        request.put("page", page);
        request.put("rows", pageSize);
        request.sign(true);
        APIExecutor.execute(request, object, true);
    }

    public static void getServiceSafeList(Activity object, String departmentNo, long page, long pageSize,
                                          SimpleResponseListener<ServiceGuideListResponse> listener) {
        // Safety knowledge list, parsed with the same ServiceGuideListResponse class as the guide
        // list.
        JsonRequest<ServiceGuideListResponse> request = new JsonRequest<ServiceGuideListResponse>(getRealUrl(GET_SERVICE_SAFE_LIST),
                ServiceGuideListResponse.class, listener);
        request.post();
        request.put("departmentNo", departmentNo);
        request.put("page", page);
        request.put("rows", pageSize);
        request.sign(true);
        APIExecutor.execute(request, object, true);
    }

    public static void getServiceGuideById(Activity object, String id, SimpleResponseListener<ServiceGuideVoResponse> listener) {
        // One guide by id, resolved through getRealUrl.
        JsonRequest<ServiceGuideVoResponse> request = new JsonRequest<ServiceGuideVoResponse>(getRealUrl(GET_SERVICE_GUIDE_BY_ID),
                ServiceGuideVoResponse.class, listener);
        request.put("id", id);
        APIExecutor.execute(request, object, true);
    }

    public static void getServiceSafeById(Activity object, String id, SimpleResponseListener<ServiceSafeVoResponse> listener) {
        // One safety entry by id, resolved through getRealUrl.
        JsonRequest<ServiceSafeVoResponse> request = new JsonRequest<ServiceSafeVoResponse>(getRealUrl(GET_SERVICE_SAFE_BY_ID),
                ServiceSafeVoResponse.class, listener);
        request.put("id", id);
        APIExecutor.execute(request, object, true);
    }

    public static void getPoints(Activity object, String id, SimpleResponseListener<PointsResponse> listener) {
        // GET request for a user's points on the resolved GET_POINTS path.
        JsonRequest<PointsResponse> request = new JsonRequest<PointsResponse>(getRealUrl(GET_POINTS),
                PointsResponse.class, listener);
        request.get();
        request.put("userId", id);
        APIExecutor.execute(request, object, true);
    }

    public static void getPointsRule(Activity object, String departmentNo,
                                     SimpleResponseListener<PointsRuleResponse> listener) {
        // departmentNo is sent as orgId.
        JsonRequest<PointsRuleResponse> request = new JsonRequest<PointsRuleResponse>(GET_POINTS_RULE,
                PointsRuleResponse.class, listener);
        request.get();
        request.put("orgId", departmentNo);
        APIExecutor.execute(request, object, true);
    }

    public static void getDomain(Activity object, String name, SimpleResponseListener<DomainEntityResponse> listener) {
        // Dictionary entries for a domain name.
        JsonRequest<DomainEntityResponse> request = new JsonRequest<DomainEntityResponse>(DOMAIN_NAME,
                DomainEntityResponse.class, listener);
        request.post();
        request.put("domainName", name);
        APIExecutor.execute(request, object, true);
    }

    public static void getWorkStation(Activity object, String id, SimpleResponseListener<WorkStationResponse> listener) {
        // Work stations looked up by id with a GET.
        JsonRequest<WorkStationResponse> request = new JsonRequest<WorkStationResponse>(GET_WORK_STATION,
                WorkStationResponse.class, listener);
        request.get();
        request.put("id", id);
        APIExecutor.execute(request, object, true);
    }

    public static void getSignStatus(Activity object, String userId, int state, SimpleResponseListener<SignStateResponse> listener) {
        // Punch status for a volunteer; state is sent as flag.
        JsonRequest<SignStateResponse> request = new JsonRequest<SignStateResponse>(GET_SIGN_STATUS,
                SignStateResponse.class, listener);
        request.get();
        request.put("volunteerId", userId);
        request.put("flag", state);
        APIExecutor.execute(request, object, true);
    }


    public static void userSignNew(Activity object, String userId, String userName,
                                   double lat, double lon, int state, SimpleResponseListener<BooleanResponse> listener) {
        // Punch-in with position; state is sent as flag and userName as createUser.
        JsonRequest<BooleanResponse> request = new JsonRequest<BooleanResponse>(USER_SIGN_NEW,
                BooleanResponse.class, listener);
        request.post();
        request.put("volunteerId", userId);
        request.put("createUser", userName);
        request.put("lat", lat);
        request.put("lon", lon);
        request.put("flag", state);
        APIExecutor.execute(request, object, true);
    }

    public static void getMyActiveList(Activity object, String userId, long page, long pageSize,
                                       SimpleResponseListener<MyActiveListResponse> listener) {
        // Paged by page and rows.
        JsonRequest<MyActiveListResponse> request = new JsonRequest<MyActiveListResponse>(USER_ACTIVE_LIST,
                MyActiveListResponse.class, listener);
        request.put("page", page);
        request.put("rows", pageSize);
        APIExecutor.execute(request, object, true);
    }

    public static void getMyTaskList(Activity object, String userId, int finishStatus, int overTime, long page, long pageSize,
                                     SimpleResponseListener<TaskListResponse> listener) {
        // Optional filters: a negative finishStatus is left out, and overTime is sent only when it
        // equals 1, so 0 or 2 sends nothing.
        JsonRequest<TaskListResponse> request = new JsonRequest<TaskListResponse>(USER_TASK_LIST,
                TaskListResponse.class, listener);
        request.put("userId", userId);
        if (finishStatus >= 0)
            request.put("finishStatus", finishStatus);
        if (overTime == 1)
            request.put("overTime", overTime);
        request.put("page", page);
        request.put("rows", pageSize);
        APIExecutor.execute(request, object, true);
    }

    public static void getTaskDetail(Activity object, String userId, String taskId, SimpleResponseListener<TaskDetailResponse> listener) {
        // Task detail for one user and task, on a path written without a leading slash.
        JsonRequest<TaskDetailResponse> request = new JsonRequest<TaskDetailResponse>(USER_TASK_DETAIL,
                TaskDetailResponse.class, listener);
        request.put("userId", userId);
        request.put("taskId", taskId);
        APIExecutor.execute(request, object, true);
    }

    public static void getTaskDetailBanner(Activity object, String taskId, SimpleResponseListener<TaskDetailResponse> listener) {
        // Task detail by taskId alone, without a user.
        JsonRequest<TaskDetailResponse> request = new JsonRequest<TaskDetailResponse>(USER_TASK_DETAIL_BANNER,
                TaskDetailResponse.class, listener);
        request.put("taskId", taskId);
        APIExecutor.execute(request, object, true);
    }

    public static void taskDone(Activity object, String userId, String taskId, SimpleResponseListener<BooleanResponse> listener) {
        // Marks a task finished for a user, without calling post().
        JsonRequest<BooleanResponse> request = new JsonRequest<BooleanResponse>(USER_TASK_DONE,
                BooleanResponse.class, listener);
        request.put("userId", userId);
        request.put("taskId", taskId);
        APIExecutor.execute(request, object, true);
    }

    public static void sendTaskMsg(Activity object, String content, String volunteerId,
                                   String userRealname, String taskId, SimpleResponseListener<BooleanResponse> listener) {
        // The message text goes out as "context" and the real name as createUser.
        JsonRequest<BooleanResponse> request = new JsonRequest<BooleanResponse>(TASK_MSG_CHAT,
                BooleanResponse.class, listener);
        request.put("context", content);
        request.put("createUser", userRealname);
        request.put("volunteerId", volunteerId);
        request.put("taskId", taskId);
        APIExecutor.execute(request, object, true);
    }

    public static void getAboutUsDetail(Activity object,
                                        SimpleResponseListener<AboutUsResponse> listener) {
        // Same path as getAboutUs, parsed as an AboutUsResponse.
        JsonRequest<AboutUsResponse> request = new JsonRequest<AboutUsResponse>(ABOUT_US_DETAIL,
                AboutUsResponse.class, listener);
        APIExecutor.execute(request, object, true);
    }

    public static void getIndustryOrganization(Activity object, SimpleResponseListener<DomainEntityResponse> listener) {
        // Always sends the same fixed mainType literal.
        JsonRequest<DomainEntityResponse> request = new JsonRequest<DomainEntityResponse>(GET_INDUSTRY_ORGANIZATION, DomainEntityResponse.class, listener);
        request.post();
        request.put("mainType", "行业组织");
        APIExecutor.execute(request, object, true);
    }

    public static void getAdDetail(Activity object, SimpleResponseListener<AdResponse> listener) {
        // Advertisement lookup with no parameters.
        JsonRequest<AdResponse> request = new JsonRequest<AdResponse>(GET_AD, AdResponse.class, listener);
        APIExecutor.execute(request, object, true);
    }

    public static void updateMine(Activity object, HashMap<String, String> params,
                                  SimpleResponseListener<BooleanResponse> listener) {
        // Map-based user update like updateUserNew, but without calling post().
        JsonRequest<BooleanResponse> request = new JsonRequest<BooleanResponse>(UPDATE_USER,
                BooleanResponse.class, listener);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            request.put(entry.getKey(), entry.getValue());
        }
        APIExecutor.execute(request, object, true);
    }


    public static void getMyScore(Activity object, String userId,
                                  SimpleResponseListener<PointRankResponse> listener) {
        // Same path as getPoints, parsed as a PointRankResponse.
        JsonRequest<PointRankResponse> request = new JsonRequest<PointRankResponse>(GET_MY_SCORE,
                PointRankResponse.class, listener);
        request.put("userId", userId);
        APIExecutor.execute(request, object, true);
    }

    public static void getGoods(Activity object, long page, long pageSize,
                                SimpleResponseListener<GoodsEntityResponse> listener) {
        // Commodity list, paged, posted.
        JsonRequest<GoodsEntityResponse> request = new JsonRequest<GoodsEntityResponse>(GET_GOODS,
                GoodsEntityResponse.class, listener);
        request.post();
        request.put("page", page);
        request.put("rows", pageSize);
        APIExecutor.execute(request, object, true);
    }

    public static void getRank(Activity object, long page, long pageSize,
                               SimpleResponseListener<RankEntityResponse> listener) {
        // Points rank list, paged.
        JsonRequest<RankEntityResponse> request = new JsonRequest<RankEntityResponse>(GET_RANK,
                RankEntityResponse.class, listener);
        request.post();
        request.put("page", page);
        request.put("rows", pageSize);
        APIExecutor.execute(request, object, true);
    }

    public static void getScoreDetail(Activity object, String userId, long page, long pageSize,
                                      SimpleResponseListener<ScoreDetailResponse> listener) {
        // Points detail list for one user, paged.
        JsonRequest<ScoreDetailResponse> request = new JsonRequest<ScoreDetailResponse>(GET_SCORE_DETAIL,
                ScoreDetailResponse.class, listener);
        request.post();
        request.put("userId", userId);
        request.put("page", page);
        request.put("rows", pageSize);
        APIExecutor.execute(request, object, true);
    }


    public static void getEventCount(Activity object, String uid,
                                     SimpleResponseListener<EventNumberResponse> listener) {
        // Per-user counts, resolved through getRealUrl.
        JsonRequest<EventNumberResponse> request = new JsonRequest<EventNumberResponse>(getRealUrl(GET_EVENT_COUNT),
                EventNumberResponse.class, listener);
        request.post();
        request.put("userId", uid);
        APIExecutor.execute(request, object, true);
    }


    public static void getSignArea(Activity object, String uid, SimpleResponseListener<SignAreaResponse> listener) {
        // Sign areas for a user, fetched with a GET.
        JsonRequest<SignAreaResponse> request = new JsonRequest<SignAreaResponse>(GET_SIGN_AREA,
                SignAreaResponse.class, listener);
        request.get();
        request.put("userId", uid);
        APIExecutor.execute(request, object, true);
    }

    public static void getSignHistory(Activity object, String uid, long page, long pageSize,
                                      SimpleResponseListener<SignHistoryResponse> listener) {
        // Sends only userId with a GET.
        JsonRequest<SignHistoryResponse> request = new JsonRequest<SignHistoryResponse>(GET_SIGN_HISTORY,
                SignHistoryResponse.class, listener);
        request.get();
        request.put("userId", uid);
        APIExecutor.execute(request, object, true);
    }

    public static void userSignAllow(Activity object, String userId, double x, double y, SimpleResponseListener<SignAreaResponse> listener) {
        // x is sent as lat and y as lon.
        JsonRequest<SignAreaResponse> request = new JsonRequest<SignAreaResponse>(USER_SIGN_ALLOW,
                SignAreaResponse.class, listener);
        request.post();
        request.put("userId", userId);
        request.put("lat", x);
        request.put("lon", y);
        APIExecutor.execute(request, object, true);
    }


    public static void signPermit(Activity object, String userId, long id, double lat,
                                  double lon, int flag, SimpleResponseListener<BooleanResponse> listener) {
        // Signs in within the range given by id, sent as rangeId, with flag passed through.
        JsonRequest<BooleanResponse> request = new JsonRequest<BooleanResponse>(USER_SIGN_IN,
                BooleanResponse.class, listener);
        request.post();
        request.put("userId", userId);
        request.put("rangeId", id);
        request.put("lat", lat);
        request.put("lon", lon);
        request.put("flag", flag);
        APIExecutor.execute(request, object, true);
    }

    public static void addTaskReply(Activity object, String content, String informationId,
                                    String publisherID, String type,
                                    SimpleResponseListener<AddTaskReplyResponse> listener) {
        // publisherID is sent as commentUserId, alongside the content and comment type.
        JsonRequest<AddTaskReplyResponse> request = new JsonRequest<AddTaskReplyResponse>(TASK_REPLY,
                AddTaskReplyResponse.class, listener);
        request.post();
        request.put("contentText", content);
        request.put("informationId", informationId);
        request.put("commentUserId", publisherID);
        request.put("commentType", type);
        APIExecutor.execute(request, object, true);
    }

    // get reply list
    public static void getTaskReplyList(Activity object, long informationId, String id,
                                        long type, long page, long pageSize,
                                        SimpleResponseListener<TaskReplyListResponse> listener) {
        // Task replies, paged and sorted by id descending like getCommentList.
        JsonRequest<TaskReplyListResponse> request = new JsonRequest<TaskReplyListResponse>(TASK_REPLY_LIST,
                TaskReplyListResponse.class, listener);
        request.post();
        request.put("informationId", informationId);
        request.put("infoType", type);
        request.put("userId", id);
        request.put("page", page);
        request.put("rows", pageSize);
        request.put("sidx", "id");
        request.put("sord", "desc");
        APIExecutor.execute(request, object, true);
    }
}
