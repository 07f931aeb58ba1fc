/*
 * Stand-in for the app's backend server: its state and its endpoints. The state is held in memory,
 * seeded from data.json (see its "_about"); every answer is made from that state and the request
 * (area, user, page and rows, filters), and what the app posts is stored. StandInServer calls
 * call(op, req) with op = the path after /api/clue/ and wraps the returned module in the envelope.
 * The endpoints come in the order of the start-up first (config, guide images, splash ad, home page,
 * user refresh, unread count...), then the app's screens in the order a user meets them.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

final class Backend {

    static final long DAY = 24L * 3600 * 1000;
    static final String SESSION_EXPIRED = "IOE100-01";
    static final String LOGIN_FAILED = "IOE101-01";
    static final String CODE_WRONG = "IOE102-01";
    static final String NOT_FOUND = "IOE103-01";
    static final String REFUSED = "IOE104-01";

    /** The three kinds of post: clue (见闻), topic (说说), story (爆料), by their infoType. */
    static final class Kind {
        final String table;
        final String key;
        final int infoType;
        final String rule;
        final String action;

        Kind(String table, String key, int infoType, String rule, String action) {
            this.table = table;
            this.key = key;
            this.infoType = infoType;
            this.rule = rule;
            this.action = action;
        }
    }

    static final Kind CLUE = new Kind("clues", "information", 0, "addInformation", "发布见闻");
    static final Kind TOPIC = new Kind("topics", "casualTalk", 5, "addCasualTalk", "发布说说");
    static final Kind STORY = new Kind("stories", "revelation", 8, "addRevelation", "发布爆料");

    /** One request: its string parameters and, for a POST, the whole JSON body. */
    static final class Req {
        final String op;
        final TreeMap<String, String> params;
        final JsonObject body;
        final String sid;

        Req(String op, TreeMap<String, String> params, JsonObject body, String sid) {
            this.op = op;
            this.params = params;
            this.body = body;
            this.sid = sid;
            // tqmobile=true: a mobile that is not plain digits comes DES-encrypted, as Utils.encrypt makes it
            String mobile = params.get("mobile");
            if ("true".equals(params.get("tqmobile")) && mobile != null && !mobile.matches("\\d*")) {
                params.put("mobile", tqMobile(mobile));
            }
        }

        /** DES/CBC/PKCS5 with the app's key and iv (Utils.encrypt), Base64 text. */
        static String tqMobile(String encrypted) {
            try {
                Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("changeme".getBytes("UTF-8"), "DES"),
                        new IvParameterSpec(new byte[]{1, 2, 3, 4, 5, 6, 7, 8}));
                return new String(cipher.doFinal(Base64.getMimeDecoder().decode(encrypted)), "UTF-8");
            } catch (Exception e) {
                throw new Fail(true, "102", "传入参数格式有问题！(mobile)");
            }
        }

        String str(String k) {
            String v = params.get(k);
            return v == null || v.length() == 0 || "null".equals(v) ? null : v;
        }

        String need(String k) {
            String v = str(k);
            if (v == null) {
                throw new Fail(true, StandInServer.GatewayCode.PARAM_LACK, "传入参数缺少必填参数！(" + k + ")");
            }
            return v;
        }

        long num(String k, long def) {
            String v = str(k);
            if (v == null) {
                return def;
            }
            try {
                return Long.parseLong(v);
            } catch (NumberFormatException e) {
                try {
                    return (long) Double.parseDouble(v);
                } catch (NumberFormatException e2) {
                    return def;
                }
            }
        }

        double dbl(String k) {
            try {
                return Double.parseDouble(need(k));
            } catch (NumberFormatException e) {
                throw new Fail(true, "102", "传入参数格式有问题！(" + k + ")");
            }
        }

        JsonObject obj(String k) {
            JsonElement e = body == null ? null : body.get(k);
            if (e == null || !e.isJsonObject()) {
                throw new Fail(true, StandInServer.GatewayCode.PARAM_LACK, "传入参数缺少必填参数！(" + k + ")");
            }
            return e.getAsJsonObject();
        }

        JsonArray arr(String k) {
            JsonElement e = body == null ? null : body.get(k);
            return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        }
    }

    /** A refusal: a service error (inner envelope) or, with gateway set, a gateway error. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final boolean gateway;
        final String code;

        Fail(boolean gateway, String code, String msg) {
            super(msg);
            this.gateway = gateway;
            this.code = code;
        }
    }

    static Fail err(String code, String msg) {
        return new Fail(false, code, msg);
    }

    String base;
    private final long started = System.currentTimeMillis();
    private final File images;
    private final JsonObject config;
    private final JsonObject domains;
    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> pictureCodes = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Set<String> verified = new HashSet<>();
    private final Random random = new Random();
    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();

    Backend(File data) throws IOException {
        images = new File(data.getAbsoluteFile().getParentFile(), "images");
        Reader in = new InputStreamReader(new FileInputStream(data), "UTF-8");
        JsonObject root;
        try {
            root = JsonParser.parseReader(in).getAsJsonObject();
        } finally {
            in.close();
        }
        dates(root);
        config = root.has("config") ? root.getAsJsonObject("config") : new JsonObject();
        domains = root.has("domains") ? root.getAsJsonObject("domains") : new JsonObject();
        for (Map.Entry<String, JsonElement> e : root.entrySet()) {
            if (e.getValue().isJsonArray()) {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonElement row : e.getValue().getAsJsonArray()) {
                    rows.add(row.getAsJsonObject());
                }
                tables.put(e.getKey(), rows);
            }
        }
        for (JsonObject u : rowsOf("users")) {
            if (u.has("password")) {
                u.addProperty("passwordMd5", md5(u.remove("password").getAsString()));
            }
        }
        // clue and story lists show reSubmitDate: the last submission, the publish date until resubmitted
        for (Kind k : new Kind[]{CLUE, STORY}) {
            for (JsonObject p : rowsOf(k.table)) {
                if (!p.has("reSubmitDate")) {
                    p.add("reSubmitDate", p.get("publishDate"));
                }
            }
        }
    }

    synchronized String lastCode(String mobile) {
        return codes.get(mobile);
    }

    synchronized String table(String name) {
        return gson.toJson(gson.toJsonTree(rowsOf(name)));
    }

    /** Adds a row, written as in data.json, to one table; a test makes the server-side input this way. */
    synchronized void insert(String name, String json) {
        JsonObject row = JsonParser.parseString(json).getAsJsonObject();
        dates(row);
        rowsOf(name).add(row);
    }

    /** Deletes a row of one table as the server deletes: it stays, marked delState 1; a test makes a deletion this way. */
    synchronized void remove(String name, String key, String value) {
        find(name, key, value).addProperty("delState", 1);
    }

    /** An image file of the data (images/NAME), a file the app uploaded (uploads/NAME), a download (files/NAME) or a page (mobilehtml/...). */
    synchronized byte[] file(String path) throws IOException {
        if (path.contains("..")) {
            return null;
        }
        if (path.startsWith("uploads/")) {
            return uploads.get(path);
        }
        if (path.startsWith("files/")) {
            // a download the data names (the update's APK): a plain placeholder of 32 KB
            for (JsonObject v : rowsOf("appVersions")) {
                if (path.equals(stringOf(v, "url"))) {
                    byte[] line = ("stand-in download " + path + "\n").getBytes("UTF-8");
                    byte[] out = new byte[32 * 1024];
                    for (int i = 0; i < out.length; i++) {
                        out[i] = line[i % line.length];
                    }
                    return out;
                }
            }
            return null;
        }
        if (path.startsWith("mobilehtml/")) {
            // a plain page of the server (the FAQ), a file under stubs/server/mobilehtml
            File page = new File(images.getParentFile(), path);
            return page.isFile() ? Files.readAllBytes(page.toPath()) : null;
        }
        File f = new File(images, path.substring("images/".length()));
        return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
    }

    static boolean isFilePath(String s) {
        return s.startsWith("images/") || s.startsWith("uploads/") || s.startsWith("files/");
    }

    synchronized JsonElement call(String op, Req r) {
        switch (op) {
            // ------------------------------------------------------------ start-up
            case "personalizedConfigurationDubboService/findGlobalConfigByMobileType": {
                // guide images, as one comma-separated text of URLs (SelfParamsDealService)
                StringBuilder sb = new StringBuilder();
                for (JsonElement e : arr(config, "navigationImg")) {
                    sb.append(sb.length() > 0 ? "," : "").append(abs(e.getAsString()));
                }
                return obj("navigationImg", sb.toString());
            }
            case "carouselDubboService/findAdvertiseForMobile":
                for (JsonObject ad : rowsOf("ads")) {
                    if (current(ad, "startDate", "endDate")) {
                        return pick(ad, "id", "imgUrl", "url", "countDown");
                    }
                }
                return null;
            case "personalizedConfigurationDubboService/findPersonalizedConfigurationByDepartmentNo": {
                JsonObject org = orgByDept(r.need("departmentNo"));
                if (org == null) {
                    throw err(NOT_FOUND, "该地区暂未开通");
                }
                return area(org);
            }
            case "areaAcquisitionDubboService/getAreaCapture":
            case "areaAcquisitionDubboService/getRegisterAreaCapture": {
                JsonObject org = orgAt(r.dbl("x"), r.dbl("y"));
                return org == null ? null : area(org);
            }
            case "carouselDubboService/findCarouselListForMobile": {
                List<JsonObject> rows = inArea(rowsOf("carousel"), r.need("departmentNo"));
                sort(rows, "seq", false);
                return listOf(rows, "id", "resId", "linkType", "jumpType", "linkUrl", "shareUrl", "operationNoticeId",
                        "androidImgUrl", "title", "description");
            }
            case "personalizedConfigurationDubboService/eventConfigurationClick": {
                JsonObject c = find("carousel", "id", r.need("id"));
                c.addProperty("clicks", longOf(c, "clicks") + 1);
                return new JsonPrimitive(String.valueOf(longOf(c, "clicks")));
            }
            case "personalizedConfigurationDubboService/findRollInformationByDepartmentNo":
                return listOf(inArea(rowsOf("rollTexts"), r.need("departmentNo")), "jumpId", "contentText", "jumpType");
            case "informationDubboService/findWonderfulRecommendForPageForMobile": {
                List<JsonObject> rows = inArea(rowsOf("recommends"), r.need("departmentNo"));
                sort(rows, "seq", false);
                List<JsonElement> out = new ArrayList<>();
                for (JsonObject w : rows) {
                    JsonObject o = pick(w, "id", "showState", "createDate", "title", "contentText", "seq", "belong",
                            "pictureUrl", "redCount", "informationId");
                    o.addProperty("hasImgAttach", w.has("pictureUrl"));
                    o.addProperty("informationId", longOf(w, "informationId"));
                    out.add(o);
                }
                return page(out, r, 10);
            }
            case "informationDubboService/findWonderfulRecommendContextById": {
                // opening a custom content, and the click counter of the home page's recommendations
                JsonObject w = find("recommends", "id", r.need("id"));
                w.addProperty("redCount", longOf(w, "redCount") + 1);
                JsonObject o = pick(w, "id", "informationId", "title", "contentText", "pictureUrl", "belong", "showState",
                        "createDate", "seq", "redCount");
                o.add("publishDate", w.get("createDate"));
                return o;
            }
            case "informationDubboService/searchHotInformationsForPageForMobile":
                return page(vos(CLUE, hot(posts(CLUE, r.need("departmentNo"), null)), viewer(r)), r, 10);
            case "casualTalkDubboService/searchHotCasualTalksForPageForMobile":
                return page(vos(TOPIC, hot(posts(TOPIC, r.need("departmentNo"), null)), viewer(r)), r, 10);
            case "informationDubboService/findCompletedShare": {
                List<JsonObject> done = new ArrayList<>();
                for (JsonObject c : posts(CLUE, r.need("departmentNo"), null)) {
                    if (longOf(c, "state") == 2) {
                        done.add(c);
                    }
                }
                return page(vos(CLUE, done, viewer(r)), r, Math.max(1, done.size()));
            }
            case "userDubboService/getUserById":
                me(r);
                return userInfo(user(r.need("id")), null);
            case "umMessageBoxDubboService/getUmMessageBoxUnReadCountNew": {
                String me = me(r);
                int unread = 0;
                for (JsonObject m : rowsOf("messages")) {
                    if (me.equals(stringOf(m, "userId")) && longOf(m, "isRead") == 0) {
                        unread++;
                    }
                }
                return new JsonPrimitive(String.valueOf(unread));
            }
            case "volunteerRecordDubboService/volunteerPunchIn": {
                // GpsService's report every 5 minutes (flag 0), or a sign in (1) / out (2) without a range
                JsonObject u = user(me(r));
                int flag = (int) r.num("flag", 0);
                u.addProperty("lat", r.dbl("lat"));
                u.addProperty("lon", r.dbl("lon"));
                rowsOf("punches").add(obj("userId", stringOf(u, "id"), "createUser", r.str("createUser"), "lat", r.dbl("lat"), "lon", r.dbl("lon"), "flag", flag, "createDate", now()));
                if (flag == 1 && openSign(stringOf(u, "id")) == null) {
                    rowsOf("signRecords").add(obj("userId", stringOf(u, "id"), "rangeId", 0, "signInDate", now()));
                } else if (flag == 2 && openSign(stringOf(u, "id")) != null) {
                    openSign(stringOf(u, "id")).addProperty("signOffDate", now());
                }
                return new JsonPrimitive(true);
            }
            case "userDubboService/findInfoCasualRevelCount": {
                me(r);
                String userId = r.need("userId");
                return obj("informationTotal", mine(CLUE, userId).size(), "casualTalkTotal", mine(TOPIC, userId).size(),
                        "revelationTotal", mine(STORY, userId).size());
            }
            case "volunteerRecordDubboService/findSurroundVolunteer": {
                // volunteers whose last position is near the point, nearest first
                final double lon = r.dbl("lon");
                final double lat = r.dbl("lat");
                double within = config.has("aroundDistance") ? config.get("aroundDistance").getAsDouble() : 5000;
                List<JsonObject> near = new ArrayList<>();
                for (JsonObject u : rowsOf("users")) {
                    if (u.has("lon") && distance(lon, lat, doubleOf(u, "lon"), doubleOf(u, "lat")) <= within) {
                        near.add(u);
                    }
                }
                Collections.sort(near, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject a, JsonObject b) {
                        return Double.compare(distance(lon, lat, doubleOf(a, "lon"), doubleOf(a, "lat")), distance(lon, lat, doubleOf(b, "lon"), doubleOf(b, "lat")));
                    }
                });
                List<JsonElement> out = new ArrayList<>();
                for (JsonObject u : near) {
                    out.add(obj("volunteerId", idn(stringOf(u, "id")), "name", stringOf(u, "nickName"), "headUrl", stringOf(u, "headerUrl"),
                            "days", days(u), "lon", doubleOf(u, "lon"), "lat", doubleOf(u, "lat")));
                }
                return page(out, r, 10);
            }

            // ------------------------------------------------------------ log in
            case "loginDubboService/loginNew": {
                JsonObject u = byMobile(r.need("mobile"));
                if (u == null || !r.need("password").equalsIgnoreCase(stringOf(u, "passwordMd5"))) {
                    throw err(LOGIN_FAILED, "手机号或密码错误");
                }
                String sid = UUID.randomUUID().toString().replace("-", "");
                sessions.put(sid, stringOf(u, "id"));
                return userInfo(u, sid);
            }
            // ------------------------------------------------------------ register
            case "propertyDictDubboService/findPropertyDictByDomainName":
                return dict(r.need("domainName"));
            case "propertyDictDubboService/findItemNameByMainType":
                return dict(r.need("mainType"));
            case "organizationDubboService/findOrganizationsByParentId":
                return orgs(children(r.need("parentId"), false));
            case "loginDubboService/getValidateCodeForRegister":
                return validateCode(r, true);
            case "loginDubboService/getValidateCodeForReset":
                return validateCode(r, false);
            case "loginDubboService/getPcitureValidate":
                return new JsonPrimitive(pictureCode(r.need("mobile")));
            case "userDubboService/addUser":
                return register(r);
            case "userDubboService/checkUser": {
                JsonObject u = byMobile(r.need("mobile"));
                if (u == null || !r.need("name").equals(stringOf(u, "name")) || !r.need("identityCard").equalsIgnoreCase(stringOf(u, "identityCard"))) {
                    throw err(NOT_FOUND, "姓名、身份证号与手机号不匹配");
                }
                // the check lets this user set a new password once, without a session (找回密码)
                verified.add(stringOf(u, "id"));
                return userInfo(u, null);
            }
            // ------------------------------------------------------------ reset password
            case "userDubboService/resetpassword": {
                JsonObject u = byMobile(r.need("mobile"));
                if (u == null) {
                    throw err(NOT_FOUND, "该手机号未注册");
                }
                checkCode(r.need("mobile"), r.need("validateCode"));
                u.addProperty("passwordMd5", r.need("password"));
                return userInfo(u, null);
            }
            // ------------------------------------------------------------ change password
            case "userDubboService/updatePassword":
                own(r).addProperty("passwordMd5", r.need("newPassword"));
                return new JsonPrimitive(true);
            case "userDubboService/fristChangePassword": {
                String live = r.sid == null ? null : sessions.get(r.sid);
                if (!r.need("id").equals(live) && !verified.remove(r.need("id"))) {
                    throw err(REFUSED, "请先验证姓名、身份证号和手机号");
                }
                user(r.need("id")).addProperty("passwordMd5", r.need("password"));
                return new JsonPrimitive(true);
            }
            // ------------------------------------------------------------ log out
            case "loginDubboService/loginOut":
                if (r.sid != null) {
                    sessions.remove(r.sid);
                }
                return new JsonPrimitive(true);
            // ------------------------------------------------------------ profile, avatar, area
            case "userDubboService/updateUser":
                return updateUser(r);
            case "areaAcquisitionDubboService/findCityOrganizations": {
                List<JsonObject> cities = new ArrayList<>();
                for (JsonObject o : rowsOf("organizations")) {
                    if (longOf(o, "orgLevel") == 1 && booleanOf(o, "open")) {
                        cities.add(o);
                    }
                }
                return orgs(cities);
            }
            case "areaAcquisitionDubboService/findCountyOrganizationsByCityOrgId":
                return orgs(children(r.need("cityOrgId"), true));
            case "areaAcquisitionDubboService/findStreetOrganizationsByCountyOrgId":
                return orgs(children(r.need("countyOrgId"), true));
            // ------------------------------------------------------------ announcements
            case "informationDubboService/findNoticesForPageForMobile": {
                long infoType = r.num("infoType", 4);
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject n : inArea(rowsOf("notices"), r.str("departmentNo"))) {
                    if (longOf(n, "infoType") == infoType && longOf(n, "delState") == 0) {
                        rows.add(n);
                    }
                }
                sort(rows, "publishDate", true);
                List<JsonElement> out = new ArrayList<>();
                for (JsonObject n : rows) {
                    out.add(noticeVo(n));
                }
                return page(out, r, 10);
            }
            case "informationDubboService/getNoticesById":
                return noticeVo(find("notices", "id", r.need("id")));
            // ------------------------------------------------------------ operation notices
            case "operationNoticeDubboService/findOperationNoticeForPageForMobile": {
                List<JsonObject> rows = inArea(rowsOf("operationNotices"), r.str("departmentNo"));
                sort(rows, "publishDate", true);
                return page(listOf(rows, NOTICE), r, 10);
            }
            case "operationNoticeDubboService/getOperationNoticeById":
                return pick(find("operationNotices", "id", r.need("id")), NOTICE);
            // ------------------------------------------------------------ clues by theme
            case "personalizedConfigurationDubboService/findThemeContentByDepartmentNo":
                return themes(r.need("departmentNo"), r.num("infoType", 0), null);
            case "informationDubboService/findInformationsForPageForMobile":
                return page(vos(CLUE, posts(CLUE, r.str("departmentNo"), r.str("themeContentId")), viewer(r)), r, 10);
            case "praiseDubboService/addPraise":
                return praise(CLUE, r);
            // ------------------------------------------------------------ report a clue
            case "personalizedConfigurationDubboService/findThemeContentByPoint": {
                // Both report screens (clue and story) ask here with infoType 0: the answer holds every
                // theme of the area, so a story can take a topic/story theme (infoType 5, its tabs).
                JsonObject district = up(orgAt(r.dbl("x"), r.dbl("y")), 2);
                String dept = district == null ? "" : stringOf(district, "departmentNo");
                return obj("departmentNo", dept, "orgName", district == null ? "" : stringOf(district, "orgName"),
                        "themeContentMobileVo", district == null ? new JsonArray() : themes(dept, -1, null));
            }
            case "informationDubboService/addInformationForMobile":
                return addPost(CLUE, r);
            // ------------------------------------------------------------ clue detail, comments, praise
            case "informationDubboService/getInformationByParentInforId":
                return thread(CLUE, r.need("parentInforId"), viewer(r));
            case "informationDubboService/updateInforViews":
            case "revelationDubboService/updateRevelationViews":
                for (JsonElement e : r.arr("infoViews")) {
                    JsonObject v = e.getAsJsonObject();
                    JsonObject post = post(kind(longOf(v, "infoType"), r.op.startsWith("revelation") ? STORY : CLUE), stringOf(v, "inforId"));
                    post.addProperty("views", longOf(post, "views") + Math.max(1, longOf(v, "viewNums")));
                }
                return new JsonPrimitive(true);
            case "commentDubboService/addComment":
                return addComment(CLUE, r);
            case "commentDubboService/findCommentsByInfoIdForPage": {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject c : rowsOf("comments")) {
                    if (longOf(c, "infoType") == r.num("infoType", 0) && stringOf(c, "informationId").equals(r.need("informationId"))
                            && longOf(c, "delState") == 0 && longOf(c, "showState") == 0) {
                        rows.add(c);
                    }
                }
                return page(comments(rows, r), r, 10);
            }
            case "commentDubboService/updateCommentDelStateById":
            case "commentDubboService/updateCasualTalkCommentDelStateById": {
                String me = me(r);
                JsonObject c = find("comments", "id", r.need("id"));
                JsonObject post = kind(longOf(c, "infoType"), null) == null ? null : post(kind(longOf(c, "infoType"), null), stringOf(c, "informationId"));
                if (!me.equals(stringOf(c, "commentUserId")) && (post == null || !me.equals(stringOf(post, "userId")))) {
                    throw err(REFUSED, "只能删除自己的评论");
                }
                c.addProperty("delState", 1);
                return new JsonPrimitive(true);
            }
            case "commentDubboService/updateCommentShowStateById":
            case "commentDubboService/updateCasualTalkCommentShowStateById": {
                String me = me(r);
                JsonObject c = find("comments", "id", r.need("id"));
                if (!me.equals(stringOf(c, "commentUserId"))) {
                    throw err(REFUSED, "只能隐藏自己的评论");
                }
                c.addProperty("showState", r.num("showState", 1));
                return new JsonPrimitive(true);
            }
            case "informationStepDubboService/getInformationOfficialReplyByParentInforId":
                return handling(r.need("informationId"));
            case "praiseDubboService/findPraisesUserListByInfoId": {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject p : rowsOf("praises")) {
                    if (longOf(p, "infoType") == r.num("infoType", 0) && stringOf(p, "informationId").equals(r.need("informationId"))) {
                        rows.add(p);
                    }
                }
                sort(rows, "praiseDate", true);
                List<JsonElement> out = new ArrayList<>();
                for (JsonObject p : rows) {
                    JsonObject u = user(stringOf(p, "userId"));
                    JsonObject o = pick(u, "nickName", "mobile", "address", "headerUrl", "certifiedType");
                    o.add("id", idn(stringOf(u, "id")));
                    o.addProperty("gender", stringOf(u, "sex"));
                    o.addProperty("praiseDate", String.valueOf(longOf(p, "praiseDate")));
                    out.add(o);
                }
                return page(out, r, 10);
            }
            // ------------------------------------------------------------ rate the handling
            case "informationStepDubboService/findInnerStepByStepId": {
                JsonObject step = find("officialReplies", "id", r.need("stepId"));
                JsonArray out = new JsonArray();
                for (JsonElement e : arr(step, "innerSteps")) {
                    JsonObject in = e.getAsJsonObject();
                    JsonObject inner = pick(in, "description", "createDate", "opinion");
                    inner.add("informationStepId", step.get("id"));
                    inner.addProperty("opinionSwit", 0);
                    JsonArray files = new JsonArray();
                    for (JsonElement f : arr(in, "files")) {
                        files.add(obj("id", files.size() + 1, "informationStepId", step.get("id"), "fileName", name(f.getAsString()),
                                "physicsFullFileName", f.getAsString(), "thumbnailImgUrl", f.getAsString(), "stepType", 0));
                    }
                    out.add(obj("innerStep", inner, "stepAttachFiles", files));
                }
                return out;
            }
            case "informationDubboService/updateScoreById": {
                JsonObject clue = owned(CLUE, r.need("id"), me(r));
                long score = r.num("score", 0);
                if (score < 1 || score > 5) {
                    throw new Fail(true, "102", "传入参数格式有问题！(score)");
                }
                clue.addProperty("score", score);
                return new JsonPrimitive(true);
            }
            // ------------------------------------------------------------ resubmit a clue
            case "informationDubboService/reSubmitInformation": {
                JsonObject parent = owned(CLUE, r.need("parentInforId"), me(r));
                JsonObject again = pick(parent, "userId", "departmentNo", "themeContentId", "type", "address", "baiduX", "baiduY", "x", "y");
                again.addProperty("id", nextId("clues", "id"));
                again.addProperty("contentText", r.need("contentText"));
                again.add("parentInforId", parent.get("id"));
                again.addProperty("reSubmit", 1);
                again.addProperty("publishDate", now());
                again.addProperty("reSubmitDate", now());
                again.addProperty("state", 0);
                rowsOf("clues").add(again);
                parent.addProperty("reSubmit", 1);
                parent.addProperty("reSubmitDate", now());
                return new JsonPrimitive(true);
            }
            // ------------------------------------------------------------ follow
            case "concernDubboService/addConcern":
                return concern(CLUE, r);
            case "concernDubboService/addRevelationConcern":
                return concern(STORY, r);
            case "concernDubboService/addConcernForCasualTalk":
                return concern(TOPIC, r);
            case "concernDubboService/updateConcernByUserIdAndInfoId":
                return unconcern(kind(r.num("infoType", 0), CLUE), r);
            case "concernDubboService/updateCasualTalkConcernByUserIdAndInfoId":
                return unconcern(TOPIC, r);
            // ------------------------------------------------------------ delete / take offline
            case "informationDubboService/updateInformationDelStateById":
                owned(CLUE, r.need("id"), me(r)).addProperty("delState", 1);
                return new JsonPrimitive(true);
            case "casualTalkDubboService/updateCasualTalkDelStateById":
                owned(TOPIC, r.need("id"), me(r)).addProperty("delState", 1);
                return new JsonPrimitive(true);
            case "revelationDubboService/updateRevelationDelStateById":
                owned(STORY, r.need("id"), me(r)).addProperty("delState", 1);
                return new JsonPrimitive(true);
            case "casualTalkDubboService/updateCasualTalkShowStateById":
                owned(TOPIC, r.need("id"), me(r)).addProperty("showState", r.num("showState", 1));
                return new JsonPrimitive(true);
            // ------------------------------------------------------------ report abuse
            case "informationDubboService/addInformationReport": {
                String me = me(r);
                post(kind(r.num("infoType", 0), CLUE), r.need("infoId"));
                for (JsonObject rep : rowsOf("reports")) {
                    if (me.equals(stringOf(rep, "reportUserId")) && r.need("infoId").equals(stringOf(rep, "infoId")) && longOf(rep, "infoType") == r.num("infoType", 0)) {
                        throw err(REFUSED, "您已经举报过了");
                    }
                }
                JsonObject rep = new JsonObject();
                for (String k : new String[]{"infoId", "infoType", "publishDate", "publishUserMobile", "themeContentId", "reportUserMobile", "reportType"}) {
                    rep.addProperty(k, r.str(k));
                }
                rep.addProperty("reportUserId", me);
                rep.addProperty("createDate", now());
                rowsOf("reports").add(rep);
                return new JsonPrimitive(true);
            }
            // ------------------------------------------------------------ topics
            case "casualTalkDubboService/addCasualTalkForMobile":
                return addPost(TOPIC, r);
            case "casualTalkDubboService/findCasualTalksForPageForMobile":
                return page(vos(TOPIC, posts(TOPIC, r.str("departmentNo"), r.str("themeContentId")), viewer(r)), r, 10);
            case "casualTalkDubboService/findCasualTalksForPageForMobileByUserId":
                return page(vos(TOPIC, mine(TOPIC, r.str("userId") != null ? r.str("userId") : me(r)), viewer(r)), r, 10);
            case "casualTalkDubboService/getCasualTalksById":
                return vo(TOPIC, post(TOPIC, r.need("id")), viewer(r));
            case "commentDubboService/addCommentForCasualTalk":
                return addComment(TOPIC, r);
            case "praiseDubboService/addPraiseForCasualTalk":
                return praise(TOPIC, r);
            // ------------------------------------------------------------ stories
            case "revelationDubboService/addRevelationForMobile":
                return addPost(STORY, r);
            case "revelationDubboService/findRevelationsForPageForMobile":
                return page(vos(STORY, posts(STORY, r.str("departmentNo"), r.str("themeContentId")), viewer(r)), r, 10);
            case "revelationDubboService/findRevelationsForPageByUserId":
                return page(vos(STORY, mine(STORY, r.str("userId") != null ? r.str("userId") : me(r)), viewer(r)), r, 10);
            case "revelationDubboService/getRevelationByParentInforId":
                return thread(STORY, r.need("parentInforId"), viewer(r));
            case "praiseDubboService/addRevelationPraise":
                return praise(STORY, r);
            case "commentDubboService/addRevelationComment":
                return addComment(STORY, r);
            case "revelationStepDubboService/getRevelationOfficialReplyByParentInforId":
                return official(STORY, r.need("informationId"));
            // ------------------------------------------------------------ search
            case "personalizedConfigurationDubboService/findHotSearch": {
                JsonArray out = new JsonArray();
                for (JsonObject h : inArea(rowsOf("hotWords"), r.str("departmentNo"))) {
                    if (longOf(h, "infoType") == r.num("infoType", 0)) {
                        out.add(pick(h, "keyword"));
                    }
                }
                return out;
            }
            case "personalizedConfigurationDubboService/searchThemeContentByDepartmentNoAndDescription":
                return themes(r.str("departmentNo"), r.num("infoType", 0), r.need("name"));
            case "informationDubboService/searchInformationsForPageForMobile":
                return page(vos(CLUE, search(CLUE, r), viewer(r)), r, 10);
            case "casualTalkDubboService/searchCasualTalksForPageForMobile":
                return page(vos(TOPIC, search(TOPIC, r), viewer(r)), r, 10);
            // ------------------------------------------------------------ weekly selection
            case "weeklySelectionDubboService/findWeeklySelectionListForMobile": {
                List<JsonObject> rows = inArea(rowsOf("weeklySelections"), r.str("departmentNo"));
                sort(rows, "startTime", true);
                List<JsonElement> out = new ArrayList<>();
                for (JsonObject w : rows) {
                    JsonObject o = pick(w, "id", "caseType", "caseImgUrl", "caseUrl", "title", "startTime");
                    if ("-1".equals(stringOf(w, "caseType"))) {
                        o.add("id", w.get("informationId"));
                    }
                    out.add(o);
                }
                return page(out, r, 10);
            }
            // ------------------------------------------------------------ a volunteer's posts
            case "informationDubboService/findInformationsForPageByUserId":
                return page(vos(CLUE, mine(CLUE, r.str("userId") != null ? r.str("userId") : me(r)), viewer(r)), r, 10);
            // ------------------------------------------------------------ nearby clues
            case "informationDubboService/searchNearbyInformation": {
                double x = r.dbl("baiduX");
                double y = r.dbl("baiduY");
                long from = time(r.str("startTime"), 0);
                long to = time(r.str("endTime"), Long.MAX_VALUE - DAY);
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject c : posts(CLUE, null, null)) {
                    if (distance(x, y, doubleOf(c, "baiduX"), doubleOf(c, "baiduY")) <= r.num("distance", 1000)
                            && (r.str("state") == null || longOf(c, "state") == r.num("state", 0))
                            && longOf(c, "publishDate") >= from && longOf(c, "publishDate") < to + DAY) {
                        rows.add(c);
                    }
                }
                return page(vos(CLUE, rows, viewer(r)), r, 10);
            }
            // ------------------------------------------------------------ what I follow
            case "concernDubboService/findConcernsByUserIdForPage":
                return page(vos(CLUE, concerned(CLUE, me(r)), viewer(r)), r, 10);
            case "concernDubboService/findCasualTalkConcernsByUserIdForPage":
                return page(vos(TOPIC, concerned(TOPIC, me(r)), viewer(r)), r, 10);
            // ------------------------------------------------------------ my comments
            case "commentDubboService/findMyCommentsByInfoIdForPage": {
                String me = me(r);
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject c : rowsOf("comments")) {
                    if (me.equals(stringOf(c, "commentUserId")) && longOf(c, "infoType") == r.num("infoType", 0) && longOf(c, "delState") == 0) {
                        rows.add(c);
                    }
                }
                return page(comments(rows, r), r, 10);
            }
            // ------------------------------------------------------------ message centre
            case "umMessageBoxDubboService/findUmMessageBoxForPageNew": {
                String me = me(r);
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject m : rowsOf("messages")) {
                    if (me.equals(stringOf(m, "userId")) && (r.str("messageType") == null || r.str("messageType").equals(stringOf(m, "messageType")))) {
                        rows.add(m);
                    }
                }
                sort(rows, "createDate", true);
                List<JsonElement> out = new ArrayList<>();
                for (JsonObject m : rows) {
                    out.add(message(m));
                }
                return page(out, r, 10);
            }
            case "umMessageBoxDubboService/updateUmMessageBoxIsRead":
                myMessage(r).addProperty("isRead", 1);
                return new JsonPrimitive(true);
            case "umMessageBoxDubboService/deleteUmMessageBoxById":
                rowsOf("messages").remove(myMessage(r));
                return new JsonPrimitive(true);
            // ------------------------------------------------------------ tasks
            case "taskDubboService/searchUserTaskByConditionForMobile": {
                me(r);
                String userId = r.need("userId");
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject task : rowsOf("tasks")) {
                    boolean done = has(task, "finishedBy", userId);
                    boolean over = !done && longOf(task, "endDate") < now();
                    long status = r.num("finishStatus", -1);
                    if (has(task, "userIds", userId)
                            && (status < 0 || (status == 1 ? done : !done && !over))
                            && (r.num("overTime", 0) != 1 || over)) {
                        rows.add(task);
                    }
                }
                sort(rows, "endDate", false);
                List<JsonElement> out = new ArrayList<>();
                for (JsonObject task : rows) {
                    out.add(task(task, userId));
                }
                return page(out, r, 15);
            }
            case "taskDubboService/searchTaskInfoByTaskIdAndUserIdForMobile":
                me(r);
                return task(find("tasks", "taskId", r.need("taskId")), r.need("userId"));
            case "taskDubboService/searchTaskInfoByTaskIdForMobile":
                return task(find("tasks", "taskId", r.need("taskId")), viewer(r));
            case "taskDubboService/finishTaskForMobile": {
                String me = me(r);
                JsonObject task = find("tasks", "taskId", r.need("taskId"));
                if (!has(task, "userIds", me)) {
                    throw err(REFUSED, "该任务未指派给您");
                }
                if (has(task, "finishedBy", me)) {
                    throw err(REFUSED, "该任务已完成");
                }
                if (!task.has("finishedBy")) {
                    task.add("finishedBy", new JsonArray());
                }
                task.getAsJsonArray("finishedBy").add(me);
                award(me, "finishTask", "完成任务");
                return new JsonPrimitive(true);
            }
            case "commentDubboService/addCommentForTask": {
                String me = me(r);
                find("tasks", "taskId", r.need("informationId"));
                JsonObject c = obj("id", nextId("comments", "id"), "infoType", 12, "informationId", idn(r.need("informationId")),
                        "commentUserId", me, "commentType", r.num("commentType", 0), "contentText", r.need("contentText"), "commentDate", now());
                rowsOf("comments").add(c);
                return pick(c, "commentDate", "commentUserId", "contentText", "commentType", "informationId");
            }
            case "commentDubboService/findMyCommentsByTaskIdForPage": {
                String userId = r.str("userId") != null ? r.str("userId") : me(r);
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject c : rowsOf("comments")) {
                    if (longOf(c, "infoType") == r.num("infoType", 12) && stringOf(c, "informationId").equals(r.need("informationId"))
                            && userId.equals(stringOf(c, "commentUserId")) && longOf(c, "delState") == 0) {
                        rows.add(c);
                    }
                }
                sort(rows, "id", !"asc".equals(r.str("sord")));
                return page(listOf(rows, "commentDate", "commentUserId", "contentText", "commentType", "informationId"), r, 10);
            }
            // ------------------------------------------------------------ volunteer sign-in at a range
            case "volunteerRecordDubboService/getVolunteerPunchByVolunteerId":
                me(r);
                return obj("flag", openSign(r.need("volunteerId")) != null ? 1 : 0);
            case "volunteerSignDubboService/findVolunteerSignList":
                me(r);
                return listOf(areasOf(r.need("userId")), "rangeId", "rangeName", "radius", "lon", "lat");
            case "volunteerSignDubboService/findVolunteerSignForMobile": {
                me(r);
                List<JsonObject> inside = new ArrayList<>();
                for (JsonObject a : areasOf(r.need("userId"))) {
                    if (distance(r.dbl("lon"), r.dbl("lat"), doubleOf(a, "lon"), doubleOf(a, "lat")) <= doubleOf(a, "radius")) {
                        inside.add(a);
                    }
                }
                return listOf(inside, "rangeId", "rangeName", "radius", "lon", "lat");
            }
            case "volunteerSignDubboService/volunteerSignIn": {
                String me = me(r);
                JsonObject area = null;
                for (JsonObject a : areasOf(me)) {
                    if (stringOf(a, "rangeId").equals(r.need("rangeId"))) {
                        area = a;
                    }
                }
                if (area == null || distance(r.dbl("lon"), r.dbl("lat"), doubleOf(area, "lon"), doubleOf(area, "lat")) > doubleOf(area, "radius")) {
                    throw err(REFUSED, "您不在签到范围内");
                }
                JsonObject open = openSign(me);
                if (r.num("flag", 1) == 1) {
                    if (open != null) {
                        throw err(REFUSED, "您已签到，请先签退");
                    }
                    rowsOf("signRecords").add(obj("userId", me, "rangeId", area.get("rangeId"), "signInDate", now()));
                    award(me, "volunteerSignIn", "志愿签到");
                } else {
                    if (open == null) {
                        throw err(REFUSED, "您还未签到");
                    }
                    open.addProperty("signOffDate", now());
                }
                return new JsonPrimitive(true);
            }
            case "volunteerSignDubboService/findHistoryList": {
                me(r);
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject rec : rowsOf("signRecords")) {
                    if (r.need("userId").equals(stringOf(rec, "userId"))) {
                        rows.add(rec);
                    }
                }
                sort(rows, "signInDate", true);
                List<JsonElement> out = new ArrayList<>();
                for (JsonObject rec : rows) {
                    JsonObject area = findOr("signAreas", "rangeId", stringOf(rec, "rangeId"));
                    JsonObject o = obj("signInDate", text(longOf(rec, "signInDate")), "signOffDate", rec.has("signOffDate") ? text(longOf(rec, "signOffDate")) : null);
                    o.addProperty("rangeName", area == null ? "定位签到" : stringOf(area, "rangeName"));
                    out.add(o);
                }
                // the app sends no page and rows: the whole history is one page
                return page(out, r, Math.max(1, out.size()));
            }
            // ------------------------------------------------------------ check in my location
            case "userDubboService/addUserPosition": {
                JsonObject u = user(me(r));
                u.addProperty("lon", r.dbl("baiduX"));
                u.addProperty("lat", r.dbl("baiduY"));
                rowsOf("positions").add(obj("userId", stringOf(u, "id"), "address", r.str("address"), "baiduX", r.dbl("baiduX"),
                        "baiduY", r.dbl("baiduY"), "createDate", now()));
                return new JsonPrimitive(true);
            }
            case "userDubboService/findUserPositionsByUserIdForPage": {
                String me = me(r);
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject p : rowsOf("positions")) {
                    if (me.equals(stringOf(p, "userId"))) {
                        rows.add(p);
                    }
                }
                sort(rows, "createDate", true);
                return page(listOf(rows, "createDate", "address"), r, 10);
            }
            // ------------------------------------------------------------ daily points sign-in
            case "userPointDubboService/checkUserSignStatus":
                return new JsonPrimitive(signedToday(me(r)));
            case "userPointDubboService/userSignIn": {
                String me = me(r);
                if (signedToday(me)) {
                    throw err(REFUSED, "今天已经签到过了");
                }
                rowsOf("dailySigns").add(obj("userId", me, "date", now()));
                int run = 0;
                for (long day = startOfDay(now()); signedOn(me, day); day -= DAY) {
                    run++;
                }
                JsonObject rules = config.getAsJsonObject("pointRules");
                long every = Math.max(1, longOf(rules, "signBonusDays"));
                int daily = award(me, "dailySign", "每日签到");
                int bonus = run % every == 0 ? award(me, "signBonus", "连续签到" + run + "天") : 0;
                return obj("dailyPoint", daily, "bonusPoint", bonus);
            }
            case "userPointDubboService/searchUserPointByUserIdForMobile": {
                me(r);
                JsonObject u = user(r.need("userId"));
                return obj("points", longOf(u, "score"), "nickName", stringOf(u, "nickName"), "mobile", stringOf(u, "mobile"),
                        "ranking", ranking(district(u)).indexOf(u) + 1);
            }
            // ------------------------------------------------------------ points, ranking, history
            case "commodityConfigDubboService/searchCommodityConfigByCondition": {
                String viewer = viewer(r);
                List<JsonElement> out = new ArrayList<>();
                for (JsonObject g : inArea(rowsOf("goods"), viewer == null ? null : district(user(viewer)))) {
                    out.add(obj("id", longOf(g, "id"), "commodityName", stringOf(g, "goodsName"), "needPoint", String.valueOf(longOf(g, "exchangePoints")),
                            "commodityThumbnailImgUrl", stringOf(g, "androidThumbnailImgUrl"), "commodityImgUrl", stringOf(g, "androidGoodsUrl")));
                }
                return page(out, r, 10);
            }
            case "userPointDubboService/findUserPointsOrderByPoints": {
                // the viewer's district, whose rank RankActivity shows as 本区排名
                String viewer = viewer(r);
                List<JsonElement> out = new ArrayList<>();
                for (JsonObject u : ranking(viewer == null ? null : district(user(viewer)))) {
                    out.add(obj("nickName", stringOf(u, "nickName"), "points", longOf(u, "score")));
                }
                return page(out, r, 10);
            }
            case "userPointDubboService/searchUserPointDetailList": {
                me(r);
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject sd : rowsOf("scoreDetails")) {
                    if (r.need("userId").equals(stringOf(sd, "userId"))) {
                        rows.add(sd);
                    }
                }
                sort(rows, "changeTime", true);
                return page(listOf(rows, "changeTime", "point", "actionName", "pointType"), r, 10);
            }
            case "pointsStatisticsDubboService/getPointsStatisticsForMobileByUserId": {
                JsonObject u = user(me(r));
                List<JsonObject> rank = ranking(r.need("departmentNo"));
                return rank(u, rank.indexOf(u) + 1, r);
            }
            case "pointsStatisticsDubboService/findPointsStatisticsListForMobile": {
                List<JsonObject> rank = ranking(r.need("departmentNo"));
                List<JsonElement> out = new ArrayList<>();
                for (int i = 0; i < rank.size(); i++) {
                    out.add(rank(rank.get(i), i + 1, r));
                }
                return page(out, r, 10);
            }
            case "pointsStatisticsDubboService/findPointsStatisticsListForMobileByUserId": {
                JsonObject u = user(me(r));
                List<JsonElement> out = new ArrayList<>();
                for (JsonObject o = findOr("organizations", "id", stringOf(u, "registryOrgId")); o != null; o = parent(o)) {
                    JsonObject row = rank(u, ranking(stringOf(o, "departmentNo")).indexOf(u) + 1, r);
                    row.addProperty("orgName", stringOf(o, "orgName"));
                    row.getAsJsonObject("pointsStatistics").addProperty("departmentNo", stringOf(o, "departmentNo"));
                    out.add(row);
                }
                return page(out, r, 10);
            }
            // ------------------------------------------------------------ points rules
            case "pointRuleDetailDubboService/searchPointRuleDetailByOrgId":
                return obj("ruleDetail", ruleDetail(r.need("orgId")));
            // ------------------------------------------------------------ score mall
            case "goodsConfigurationMobileDubboService/findStoreImageConfigurationListForMobile": {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject a : inArea(rowsOf("mallActivities"), r.need("departmentNo"))) {
                    if (current(a, "activeStartTime", "activeEndtTime")) {
                        rows.add(a);
                    }
                }
                return listOf(rows, "id", "title", "activeStartTime", "activeEndtTime", "contentText", "androidImgUrl",
                        "androidImgHeight", "androidImgWidth");
            }
            case "goodsConfigurationMobileDubboService/getActiveTimeConfigurationByDepartmentNo": {
                List<JsonObject> all = inArea(rowsOf("mallActivities"), r.need("departmentNo"));
                for (JsonObject a : all) {
                    if (current(a, "activeStartTime", "activeEndtTime")) {
                        long[] left = balances(a, viewer(r));
                        JsonObject o = pick(a, "balanceShow", "activityNo");
                        o.addProperty("goodsBalance", left[0]);
                        o.addProperty("exchangeBalance", left[1]);
                        o.addProperty("pageShowType", 0);
                        return o;
                    }
                }
                return obj("pageShowType", all.isEmpty() ? 2 : 1);
            }
            case "goodsConfigurationMobileDubboService/findGoodsConfigurationListForMobile":
                return page(listOf(inArea(rowsOf("goods"), r.need("departmentNo")), GOODS), r, 10);
            case "goodsConfigurationMobileDubboService/getGoodsConfigurationById":
                return pick(find("goods", "id", r.need("id")), GOODS);
            case "exchangeRecordMobileDubboService/addExchangeRecordNew":
                return exchange(r);
            case "exchangeRecordMobileDubboService/findExchangeRecordListForMobile": {
                String me = me(r);
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject x : rowsOf("exchangeRecords")) {
                    if (me.equals(stringOf(x, "userId"))) {
                        rows.add(x);
                    }
                }
                sort(rows, "exchangeDate", true);
                List<JsonElement> out = new ArrayList<>();
                for (JsonObject x : rows) {
                    JsonObject g = find("goods", "id", stringOf(x, "goodsConfigurationId"));
                    JsonObject u = user(stringOf(x, "userId"));
                    JsonObject rec = pick(x, "id", "goodsConfigurationId", "exchangeNum", "exchangePoints", "exchangeState",
                            "exchangeCode", "exchangeDate", "confirmUser", "confirmExchangeDate");
                    copy(g, rec, "goodsName", "departmentNo", "orgName", "quota", "operators", "goodsType", "exchangeOverDate");
                    rec.addProperty("userMobile", stringOf(u, "mobile"));
                    rec.addProperty("userNickName", stringOf(u, "nickName"));
                    out.add(obj("exchangeRecord", rec, "androidGoodsUrl", stringOf(g, "androidGoodsUrl"),
                            "androidThumbnailImgUrl", stringOf(g, "androidThumbnailImgUrl")));
                }
                return page(out, r, 10);
            }
            // ------------------------------------------------------------ activity records
            case "volunteerRecordDubboService/findVolunteerRecord": {
                String me = me(r);
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject a : rowsOf("volunteerRecords")) {
                    if (me.equals(stringOf(a, "userId"))) {
                        rows.add(a);
                    }
                }
                sort(rows, "createDate", true);
                return page(listOf(rows, "id", "name", "createDate", "title", "context"), r, 10);
            }
            // ------------------------------------------------------------ invitations
            case "userDubboService/findInviteUserListPageForMobile": {
                me(r);
                List<JsonElement> out = new ArrayList<>();
                for (JsonObject u : rowsOf("users")) {
                    if (r.need("userId").equals(stringOf(u, "invitedBy"))) {
                        out.add(userInfo(u, null));
                    }
                }
                return page(out, r, 10);
            }
            // ------------------------------------------------------------ feedback
            case "userDubboService/addUserFeedBack": {
                JsonObject u = user(me(r));
                JsonObject in = r.obj("userFeedBack");
                JsonArray files = new JsonArray();
                for (JsonObject f : store(r.arr("files"), "feedback")) {
                    files.add(stringOf(f, "url"));
                }
                rowsOf("feedbacks").add(obj("id", nextId("feedbacks", "id"), "mobile", in.has("mobile") ? stringOf(in, "mobile") : stringOf(u, "mobile"),
                        "advice", stringOf(in, "advice"), "createDate", now(), "isReply", "0", "files", files));
                award(stringOf(u, "id"), "addFeedBack", "提交建议");
                return new JsonPrimitive(true);
            }
            case "userDubboService/findUserFeedBackListPageForMobile": {
                String mobile = stringOf(user(me(r)), "mobile");
                JsonObject in = r.body != null && r.body.has("userFeedBack") ? r.obj("userFeedBack") : new JsonObject();
                if (in.has("mobile")) {
                    mobile = stringOf(in, "mobile");
                }
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject f : rowsOf("feedbacks")) {
                    if (mobile.equals(stringOf(f, "mobile"))) {
                        rows.add(f);
                    }
                }
                sort(rows, "createDate", true);
                List<JsonElement> out = new ArrayList<>();
                for (JsonObject f : rows) {
                    out.add(feedback(f));
                }
                return page(out, r, 10);
            }
            case "userDubboService/getUserFeedBackByIdForMobile":
                me(r);
                return feedback(find("feedbacks", "id", r.need("id")));
            // ------------------------------------------------------------ about us
            case "systemNoticesDubboService/getAboutUs":
                return obj("id", 1, "notice", stringOf(config, "aboutUs"));
            // ------------------------------------------------------------ convenience services
            case "personalizedConfigurationDubboService/findConvenienceServicesByMobileTypeNew":
                return listOf(rowsOf("convenience"), "id", "resId", "title", "linkUrl", "androidImgUrl");
            case "serviceGuideDubboService/findServiceGuideListForMobile":
                return page(listOf(sorted(inArea(rowsOf("guides"), r.str("departmentNo")), "seq"), GUIDE), r, 10);
            case "serviceGuideDubboService/findServiceGuideById":
                return guide(find("guides", "id", r.need("id")), "serviceGuide");
            case "safetyKnowledgeDubboService/findSafetyKnowledgeListForMobile":
                return page(listOf(sorted(inArea(rowsOf("safeties"), r.str("departmentNo")), "seq"), GUIDE), r, 10);
            case "safetyKnowledgeDubboService/findSafetyKnowledgeById":
                return guide(find("safeties", "id", r.need("id")), "safetyKnowledge");
            // ------------------------------------------------------------ phone numbers
            case "companyPhoneDubboService/findCompanyPhoneListForMobile": {
                List<JsonElement> out = new ArrayList<>();
                for (JsonObject c : inArea(rowsOf("phoneCategories"), r.str("departmentNo"))) {
                    out.add(obj("id", longOf(c, "id"), "categoryName", stringOf(c, "categoryName"), "companyPhones", phones(c, null)));
                }
                return page(out, r, 10);
            }
            case "companyPhoneDubboService/findCompanyPhoneListByCompanyName": {
                List<JsonElement> out = new ArrayList<>();
                for (JsonObject c : inArea(rowsOf("phoneCategories"), r.str("departmentNo"))) {
                    for (JsonElement p : phones(c, r.str("companyName"))) {
                        out.add(p);
                    }
                }
                return page(out, r, 10);
            }
            // ------------------------------------------------------------ settings
            case "userDubboService/updateUserMessageSwit":
                own(r).addProperty("messageSwit", r.num("messageSwit", 0));
                return new JsonPrimitive(true);
            default:
                throw new Fail(true, StandInServer.GatewayCode.NO_SERVICE, "服务不存在");
        }
    }

    /** The update check (bare MobileUpdate, no envelope); the url only when the data has a newer version. */
    synchronized JsonObject update(TreeMap<String, String> p) {
        JsonObject latest = null;
        for (JsonObject v : rowsOf("appVersions")) {
            if (String.valueOf(longOf(v, "appType")).equals(p.get("appType")) && longOf(v, "delState") == 0
                    && (latest == null || Long.parseLong(stringOf(v, "build")) > Long.parseLong(stringOf(latest, "build")))) {
                latest = v;
            }
        }
        if (latest == null) {
            return new JsonObject();
        }
        JsonObject out = pick(latest, "appType", "mobileType", "filename", "version", "url", "information", "build", "level", "userName");
        if (compareVersions(stringOf(latest, "version"), p.get("android_appversion")) <= 0) {
            out.addProperty("url", "");
        }
        return out;
    }

    // ================================================================ users, sessions, codes

    private String me(Req r) {
        String id = r.sid == null ? null : sessions.get(r.sid);
        if (id == null) {
            throw err(SESSION_EXPIRED, "登录已过期，请重新登录");
        }
        return id;
    }

    /** The user of a live session, or else the userId the request names (for praise/follow states). */
    private String viewer(Req r) {
        String id = r.sid == null ? null : sessions.get(r.sid);
        return id != null ? id : r.str("userId");
    }

    /** The user the request's id names, which must be the session's own user. */
    private JsonObject own(Req r) {
        String me = me(r);
        if (!me.equals(r.need("id"))) {
            throw err(REFUSED, "只能修改自己的信息");
        }
        return user(me);
    }

    private JsonObject user(String id) {
        return find("users", "id", id);
    }

    private JsonObject byMobile(String mobile) {
        return findOr("users", "mobile", mobile);
    }

    private JsonObject userInfo(JsonObject u, String sid) {
        JsonObject o = pick(u, "id", "headerUrl", "nickName", "name", "identityCard", "sex", "mobile", "address", "messageSwit",
                "certifiedType", "eduBackground", "professionType", "politicalStatus", "specialty", "isVolunteerLeader", "score",
                "realNameState", "nation", "birth", "workType", "inviteCode", "itemName", "createDate");
        for (JsonObject org = findOr("organizations", "id", stringOf(u, "registryOrgId")); org != null; org = parent(org)) {
            long level = longOf(org, "orgLevel");
            if (level == 4) {
                o.addProperty("communityOrgName", stringOf(org, "orgName"));
            } else if (level == 3) {
                o.addProperty("streetOrgId", longOf(org, "id"));
                o.addProperty("streetOrgName", stringOf(org, "orgName"));
                o.addProperty("streetdepartmentNo", stringOf(org, "departmentNo"));
            } else if (level == 2) {
                o.addProperty("orgId", longOf(org, "id"));
                o.addProperty("orgName", stringOf(org, "orgName"));
                o.addProperty("departmentNo", stringOf(org, "departmentNo"));
            } else if (level == 1) {
                o.addProperty("cityOrgId", longOf(org, "id"));
                o.addProperty("cityOrgName", stringOf(org, "orgName"));
                o.addProperty("cityDepartmentNo", stringOf(org, "departmentNo"));
            }
        }
        List<JsonObject> areas = areasOf(stringOf(u, "id"));
        o.addProperty("isSignRange", areas.isEmpty() ? 0 : 1);
        if (!areas.isEmpty()) {
            o.addProperty("workStationId", stringOf(areas.get(0), "rangeId"));
        }
        o.addProperty("days", days(u));
        o.addProperty("inviteState", u.has("invitedBy") ? 1 : 0);
        o.addProperty("auth", longOf(u, "realNameState"));
        o.addProperty("flag", openSign(stringOf(u, "id")) != null ? 1 : 0);
        if (sid != null) {
            o.addProperty("sid", sid);
        }
        return o;
    }

    private JsonElement register(Req r) {
        String mobile = r.need("mobile");
        if (byMobile(mobile) != null) {
            throw err(REFUSED, "该手机号已注册");
        }
        if (r.str("validateCode") != null) {
            checkCode(mobile, r.str("validateCode"));
        }
        JsonObject org = find("organizations", "id", r.need("registryOrgId"));
        JsonObject u = new JsonObject();
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            if (!"password".equals(e.getKey()) && !"validateCode".equals(e.getKey())) {
                u.addProperty(e.getKey(), e.getValue());
            }
        }
        String id = String.valueOf(nextId("users", "id"));
        u.addProperty("id", id);
        u.addProperty("passwordMd5", r.need("password"));
        u.addProperty("nickName", r.need("name"));
        u.addProperty("registryOrgId", longOf(org, "id"));
        u.addProperty("score", 0);
        u.addProperty("certifiedType", 0);
        u.addProperty("realNameState", r.str("identityCard") != null ? 1 : 0);
        u.addProperty("messageSwit", 0);
        u.addProperty("inviteCode", "HX" + id);
        u.addProperty("createDate", now());
        rowsOf("users").add(u);
        return userInfo(u, null);
    }

    private JsonElement updateUser(Req r) {
        JsonObject u = own(r);
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            String k = e.getKey();
            String v = e.getValue();
            if ("headerUrl".equals(k)) {
                if (isFilePath(v) || v.startsWith("http")) {
                    u.addProperty("headerUrl", v);
                } else {
                    String name = "uploads/" + uploads.size() + "-" + name(r.str("headerFileName") != null ? r.str("headerFileName") : "header.jpg");
                    uploads.put(name, Base64.getMimeDecoder().decode(v));
                    u.addProperty("headerUrl", name);
                }
            } else if ("gender".equals(k)) {
                u.addProperty("sex", v);
            } else if ("password".equals(k)) {
                u.addProperty("passwordMd5", v);
            } else if ("departmentNo".equals(k)) {
                JsonObject org = orgByDept(v);
                if (org == null) {
                    throw err(NOT_FOUND, "该地区暂未开通");
                }
                u.addProperty("registryOrgId", longOf(org, "id"));
            } else if ("mobile".equals(k) && byMobile(v) != null && byMobile(v) != u) {
                throw err(REFUSED, "该手机号已注册");
            } else if (!"id".equals(k) && !"headerFileName".equals(k) && !"sign".equals(k) && !"appKey".equals(k)
                    && !"tqmobile".equals(k) && !"android_appversion".equals(k) && !"requestId".equals(k)
                    && !"mobileType".equals(k) && !"apiVersion".equals(k)) {
                u.addProperty(k, v);
            }
        }
        return new JsonPrimitive(true);
    }

    private JsonElement validateCode(Req r, boolean register) {
        String mobile = r.need("mobile");
        if (r.str("pictureValidate") != null && !r.str("pictureValidate").equalsIgnoreCase(pictureCodes.get(mobile))) {
            throw err(CODE_WRONG, "图片验证码错误");
        }
        if (register && byMobile(mobile) != null) {
            throw err(REFUSED, "该手机号已注册");
        }
        if (!register && byMobile(mobile) == null) {
            throw err(NOT_FOUND, "该手机号未注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        StandInServer.log("validate code for " + mobile + ": " + code);
        return new JsonPrimitive(true);
    }

    private void checkCode(String mobile, String code) {
        if (!code.equals(codes.get(mobile))) {
            throw err(CODE_WRONG, "验证码错误");
        }
        codes.remove(mobile);
    }

    /** A picture captcha: 4 digits drawn as seven-segment figures into a PNG under uploads/. */
    private String pictureCode(String mobile) {
        String code = String.format("%04d", random.nextInt(10000));
        int[] segments = {0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f};
        BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 100, 40);
        g.setColor(new Color(40, 70, 160));
        for (int i = 0; i < 4; i++) {
            int s = segments[code.charAt(i) - '0'];
            int x = 8 + i * 23;
            int[][] bars = {{x, 5, 14, 3}, {x + 13, 5, 3, 15}, {x + 13, 19, 3, 15}, {x, 32, 14, 3}, {x - 1, 19, 3, 15}, {x - 1, 5, 3, 15}, {x, 18, 14, 3}};
            for (int b = 0; b < 7; b++) {
                if ((s & (1 << b)) != 0) {
                    g.fillRect(bars[b][0], bars[b][1], bars[b][2], bars[b][3]);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        String path = "uploads/captcha-" + mobile + "-" + uploads.size() + ".png";
        uploads.put(path, png.toByteArray());
        pictureCodes.put(mobile, code);
        StandInServer.log("picture code for " + mobile + ": " + code);
        return path;
    }

    // ================================================================ areas

    private JsonObject parent(JsonObject org) {
        return findOr("organizations", "id", stringOf(org, "parentId"));
    }

    /** The ancestor (or self) at the given level: 1 city, 2 district, 3 street, 4 community. */
    private JsonObject up(JsonObject org, int level) {
        for (JsonObject o = org; o != null; o = parent(o)) {
            if (longOf(o, "orgLevel") == level) {
                return o;
            }
        }
        return null;
    }

    private String district(JsonObject u) {
        JsonObject d = up(findOr("organizations", "id", stringOf(u, "registryOrgId")), 2);
        return d == null ? null : stringOf(d, "departmentNo");
    }

    private JsonObject orgByDept(String dept) {
        return findOr("organizations", "departmentNo", dept);
    }

    /** The deepest organisation whose bounds [minX, minY, maxX, maxY] hold the point. */
    private JsonObject orgAt(double x, double y) {
        JsonObject best = null;
        for (JsonObject o : rowsOf("organizations")) {
            JsonArray b = o.has("bounds") ? o.getAsJsonArray("bounds") : null;
            if (b != null && x >= b.get(0).getAsDouble() && y >= b.get(1).getAsDouble() && x <= b.get(2).getAsDouble()
                    && y <= b.get(3).getAsDouble() && (best == null || longOf(o, "orgLevel") > longOf(best, "orgLevel"))) {
                best = o;
            }
        }
        return best;
    }

    private List<JsonObject> children(String parentId, boolean openOnly) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : rowsOf("organizations")) {
            if (parentId.equals(stringOf(o, "parentId")) && (!openOnly || booleanOf(o, "open"))) {
                out.add(o);
            }
        }
        return sorted(out, "seq");
    }

    private JsonArray orgs(List<JsonObject> list) {
        return listOf(list, "id", "orgName", "departmentNo", "seq", "orgLevel");
    }

    /** AreaSpecialEntity of an organisation: its city, district and street, with the district's images. */
    private JsonObject area(JsonObject org) {
        JsonObject o = new JsonObject();
        JsonObject district = up(org, 2) != null ? up(org, 2) : org;
        for (JsonObject x = org; x != null; x = parent(x)) {
            if (longOf(x, "orgLevel") == 1) {
                o.addProperty("cityOrgId", longOf(x, "id"));
                o.addProperty("cityOrgName", stringOf(x, "orgName"));
                o.addProperty("cityDepartmentNo", stringOf(x, "departmentNo"));
            } else if (longOf(x, "orgLevel") == 3) {
                o.addProperty("streetOrgId", longOf(x, "id"));
                o.addProperty("streetOrgName", stringOf(x, "orgName"));
                o.addProperty("streetdepartmentNo", stringOf(x, "departmentNo"));
            }
        }
        o.addProperty("orgId", longOf(district, "id"));
        o.addProperty("orgName", stringOf(district, "orgName"));
        o.addProperty("departmentNo", stringOf(district, "departmentNo"));
        copy(district, o, "homePageImg", "qRCode");
        return o;
    }

    /** An item of an area serves that area, the areas above it and those below it (by the organisation tree). */
    private boolean inArea(String itemDept, String dept) {
        return dept == null || itemDept == null || below(itemDept, dept) || below(dept, itemDept);
    }

    /** True when the organisation of dept is the one of above or lies under it. */
    private boolean below(String dept, String above) {
        for (JsonObject o = orgByDept(dept); o != null; o = parent(o)) {
            if (above.equals(stringOf(o, "departmentNo"))) {
                return true;
            }
        }
        return dept.equals(above);
    }

    private List<JsonObject> inArea(List<JsonObject> rows, String dept) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : rows) {
            if (inArea(stringOf(o, "departmentNo"), dept)) {
                out.add(o);
            }
        }
        return out;
    }

    /** DomainEntity: the items of one list of the data's "domains" (education, political status...). */
    private JsonObject dict(String name) {
        JsonArray items = new JsonArray();
        for (JsonElement e : arr(domains, name)) {
            items.add(obj("id", items.size() + 1, "displayName", e.getAsString()));
        }
        return obj("properdityDicts", items);
    }

    private JsonArray themes(String dept, long infoType, String word) {
        JsonArray out = new JsonArray();
        for (JsonObject th : inArea(rowsOf("themes"), dept)) {
            if ((infoType < 0 || longOf(th, "infoType") == infoType) && (word == null || stringOf(th, "name").contains(word) || String.valueOf(stringOf(th, "description")).contains(word))) {
                out.add(pick(th, "id", "name", "description", "isHot"));
            }
        }
        return out;
    }

    // ================================================================ posts: clues, topics, stories

    private static Kind kind(long infoType, Kind def) {
        return infoType == 0 ? CLUE : infoType == 5 ? TOPIC : infoType == 8 ? STORY : def;
    }

    private JsonObject post(Kind kind, String id) {
        if (kind == null) {
            throw err(NOT_FOUND, "信息不存在");
        }
        return find(kind.table, "id", id);
    }

    private JsonObject owned(Kind kind, String id, String me) {
        JsonObject p = post(kind, id);
        if (!me.equals(stringOf(p, "userId"))) {
            throw err(REFUSED, "只能操作自己发布的内容");
        }
        return p;
    }

    /** Public posts of an area (and theme), newest first: not deleted, not taken offline. */
    private List<JsonObject> posts(Kind kind, String dept, String theme) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : rowsOf(kind.table)) {
            if (longOf(p, "delState") == 0 && longOf(p, "showState") == 0 && inArea(stringOf(p, "departmentNo"), dept)
                    && (theme == null || "-1".equals(theme) || theme.equals(stringOf(p, "themeContentId")))) {
                out.add(p);
            }
        }
        return sorted(out, "publishDate");
    }

    private List<JsonObject> mine(Kind kind, String userId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : rowsOf(kind.table)) {
            if (userId.equals(stringOf(p, "userId")) && longOf(p, "delState") == 0) {
                out.add(p);
            }
        }
        return sorted(out, "publishDate");
    }

    private List<JsonObject> search(Kind kind, Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : posts(kind, r.str("departmentNo"), null)) {
            if (stringOf(p, "contentText").contains(r.need("contentText"))) {
                out.add(p);
            }
        }
        return out;
    }

    /** Most praised, commented and viewed first. */
    private List<JsonObject> hot(List<JsonObject> rows) {
        final Map<JsonObject, Long> heat = new HashMap<>();
        for (JsonObject p : rows) {
            heat.put(p, 5 * count("praises", p) + 5 * count("comments", p) + longOf(p, "views"));
        }
        List<JsonObject> out = new ArrayList<>(rows);
        Collections.sort(out, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(heat.get(b), heat.get(a));
            }
        });
        return out;
    }

    /** Followed posts, latest follow first; deleted ones stay so the app can unfollow them. */
    private List<JsonObject> concerned(Kind kind, String me) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : rowsOf("concerns")) {
            if (me.equals(stringOf(c, "userId")) && longOf(c, "infoType") == kind.infoType) {
                JsonObject post = findOr(kind.table, "id", stringOf(c, "informationId"));
                if (post != null) {
                    out.add(post);
                }
            }
        }
        Collections.reverse(out);
        return out;
    }

    /** A post with its resubmissions (ArrayList of VOs, the original first). */
    private JsonArray thread(Kind kind, String id, String viewer) {
        JsonObject p = post(kind, id);
        JsonObject root = p.has("parentInforId") ? post(kind, stringOf(p, "parentInforId")) : p;
        JsonArray out = new JsonArray();
        for (JsonObject c : submissions(kind, root)) {
            out.add(vo(kind, c, viewer));
        }
        return out;
    }

    /** An original post and its resubmissions that are not deleted, the original first. */
    private List<JsonObject> submissions(Kind kind, JsonObject root) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : rowsOf(kind.table)) {
            if (stringOf(root, "id").equals(stringOf(c, "parentInforId")) && longOf(c, "delState") == 0) {
                out.add(c);
            }
        }
        sort(out, "publishDate", false);
        out.add(0, root);
        return out;
    }

    private List<JsonElement> vos(Kind kind, List<JsonObject> rows, String viewer) {
        List<JsonElement> out = new ArrayList<>();
        for (JsonObject p : rows) {
            out.add(vo(kind, p, viewer));
        }
        return out;
    }

    /** InformationVo / TopicVo / RevelationVo of a post, as the viewer sees it. */
    private JsonObject vo(Kind kind, JsonObject p, String viewer) {
        JsonObject u = user(stringOf(p, "userId"));
        JsonObject theme = findOr("themes", "id", stringOf(p, "themeContentId"));
        JsonObject org = orgByDept(stringOf(p, "departmentNo"));
        JsonObject e = pick(p, "id", "contentText", "address", "departmentNo", "baiduX", "baiduY", "x", "y", "publishDate", "views",
                "state", "delState", "showState", "reSubmit", "reSubmitDate", "parentInforId", "score", "themeContentId");
        if (!p.has("parentInforId")) {
            e.add("parentInforId", p.get("id")); // an original is its own thread's parent
        }
        String text = stringOf(p, "contentText");
        e.addProperty("title", stringOf(p, "title") != null ? stringOf(p, "title") : text.substring(0, Math.min(30, text.length())));
        e.addProperty("contentPlainText", text);
        e.addProperty("infoType", kind.infoType);
        e.add("publishUserId", idn(stringOf(u, "id")));
        e.addProperty("nickName", stringOf(u, "nickName"));
        e.addProperty("mobile", stringOf(u, "mobile"));
        e.addProperty("orgId", org == null ? 0 : longOf(org, "id"));
        e.addProperty("praiseNum", count("praises", p, kind));
        e.addProperty("commentNum", count("comments", p, kind));
        e.addProperty("concernNum", count("concerns", p, kind));
        List<JsonObject> replies = replies(kind, stringOf(p, "id"));
        e.addProperty("officialReplyNum", replies.size());
        e.addProperty("stepNum", replies.size());
        if (!replies.isEmpty()) {
            e.addProperty("officialReply", stringOf(replies.get(replies.size() - 1), "officialreply"));
        }
        if (theme != null) {
            e.addProperty("themeContentName", stringOf(theme, "name"));
        }
        JsonArray images = new JsonArray();
        JsonArray voices = new JsonArray();
        JsonArray videos = new JsonArray();
        int n = 0;
        for (JsonElement fe : arr(p, "files")) {
            JsonObject f = fe.getAsJsonObject();
            JsonObject a = obj("id", stringOf(p, "id") + "-" + (++n), "informationId", stringOf(p, "id"), "attachType", longOf(f, "attachType"),
                    "physicsFullFileName", stringOf(f, "url"), "thumbnailImgUrl", stringOf(f, "url"),
                    "fileName", stringOf(f, "fileName") != null ? stringOf(f, "fileName") : name(stringOf(f, "url")), "imgWidth", longOf(f, "width"), "imgHeight", longOf(f, "height"));
            (longOf(f, "attachType") == 1 ? voices : longOf(f, "attachType") == 2 ? videos : images).add(a);
        }
        JsonObject vo = obj(kind.key, e, "publishUserHeaderUrl", stringOf(u, "headerUrl"), "certifiedType", longOf(u, "certifiedType"),
                "praiseState", viewer != null && has("praises", p, kind, viewer) ? 1 : 0,
                "concernState", viewer != null && has("concerns", p, kind, viewer) ? 1 : 0,
                "hasImgAttach", images.size() > 0, "hasVoiceAttach", voices.size() > 0,
                "imgAttachFiles", images, "voiceAttachFiles", voices, "videoAttachFiles", videos, "type", 0);
        if (theme != null) {
            vo.addProperty("themeContentName", stringOf(theme, "name"));
        }
        return vo;
    }

    private JsonElement addPost(Kind kind, Req r) {
        String me = me(r);
        JsonObject in = r.obj(kind.key);
        if (stringOf(in, "contentText") == null || stringOf(in, "contentText").trim().length() == 0) {
            throw new Fail(true, StandInServer.GatewayCode.PARAM_LACK, "传入参数缺少必填参数！(contentText)");
        }
        JsonObject p = pick(in, "contentText", "title", "type", "address", "baiduX", "baiduY", "x", "y");
        p.addProperty("id", nextId(kind.table, "id"));
        p.addProperty("userId", me);
        if (longOf(in, "themeContentId") > 0) {
            p.addProperty("themeContentId", longOf(in, "themeContentId"));
        }
        // the area: what the topic names, else where the clue or story is, else the poster's district
        JsonObject at = in.has("baiduX") && in.has("baiduY") ? orgAt(doubleOf(in, "baiduX"), doubleOf(in, "baiduY")) : null;
        p.addProperty("departmentNo", stringOf(in, "departmentNo") != null ? stringOf(in, "departmentNo") : at != null ? stringOf(at, "departmentNo") : district(user(me)));
        p.addProperty("publishDate", now());
        if (kind != TOPIC) {
            p.addProperty("reSubmitDate", now());
        }
        p.addProperty("views", 0);
        p.addProperty("state", 0);
        JsonArray files = new JsonArray();
        for (JsonObject f : store(r.arr("files"), kind.table)) {
            files.add(f);
        }
        p.add("files", files);
        rowsOf(kind.table).add(p);
        award(me, kind.rule, kind.action);
        return new JsonPrimitive(true);
    }

    /** Stores the base64 files a post carries; returns {attachType, url, width, height, fileName} each. */
    private List<JsonObject> store(JsonArray files, String prefix) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement fe : files) {
            JsonObject f = fe.getAsJsonObject();
            String name = "uploads/" + prefix + "-" + uploads.size() + "-" + name(stringOf(f, "fileName") != null ? stringOf(f, "fileName") : "file");
            uploads.put(name, Base64.getMimeDecoder().decode(stringOf(f, "fileData")));
            out.add(obj("attachType", longOf(f, "attachType"), "url", name, "width", longOf(f, "imgWidth"), "height", longOf(f, "imgHeight"),
                    "fileName", name(stringOf(f, "fileName"))));
        }
        return out;
    }

    private JsonElement praise(Kind kind, Req r) {
        String me = me(r);
        JsonObject p = post(kind, r.need("informationId"));
        if (has("praises", p, kind, me)) {
            throw err(REFUSED, "您已经赞过了");
        }
        rowsOf("praises").add(obj("infoType", kind.infoType, "informationId", p.get("id"), "userId", me, "praiseDate", now()));
        return new JsonPrimitive(true);
    }

    private JsonElement concern(Kind kind, Req r) {
        String me = me(r);
        JsonObject p = post(kind, r.need("informationId"));
        if (has("concerns", p, kind, me)) {
            throw err(REFUSED, "您已经关注过了");
        }
        rowsOf("concerns").add(obj("infoType", kind.infoType, "informationId", p.get("id"), "userId", me));
        return new JsonPrimitive(true);
    }

    private JsonElement unconcern(Kind kind, Req r) {
        String me = me(r);
        for (JsonObject c : rowsOf("concerns")) {
            if (me.equals(stringOf(c, "userId")) && longOf(c, "infoType") == kind.infoType && r.need("informationId").equals(stringOf(c, "informationId"))) {
                rowsOf("concerns").remove(c);
                return new JsonPrimitive(true);
            }
        }
        throw err(NOT_FOUND, "您还未关注");
    }

    private JsonElement addComment(Kind kind, Req r) {
        String me = me(r);
        JsonObject p = post(kind, r.need("informationId"));
        if (longOf(p, "delState") != 0) {
            throw err(NOT_FOUND, "信息已删除");
        }
        long type = r.num("commentType", 0);
        JsonObject c = obj("id", nextId("comments", "id"), "infoType", kind.infoType, "informationId", p.get("id"),
                "commentUserId", me, "commentType", type, "contentText", r.need("contentText"), "commentDate", now());
        if (type == 1) {
            c.addProperty("replyUserId", r.need("replyUserId"));
        }
        rowsOf("comments").add(c);
        award(me, "addComment", "评论");
        // the post's author, and the one replied to, find it in their message centre
        List<String> to = new ArrayList<>();
        if (type == 1 && !me.equals(r.str("replyUserId"))) {
            to.add(r.str("replyUserId"));
        }
        if (!me.equals(stringOf(p, "userId")) && !to.contains(stringOf(p, "userId"))) {
            to.add(stringOf(p, "userId"));
        }
        for (String userId : to) {
            rowsOf("messages").add(obj("id", nextId("messages", "id"), "userId", userId, "messageType", "replyComment",
                    "infoType", kind.infoType, "informationId", p.get("id"), "commentType", userId.equals(r.str("replyUserId")) ? 1 : 0,
                    "fromUserId", me, "content", r.need("contentText"), "createDate", now(), "isRead", 0));
        }
        return comment(c);
    }

    private List<JsonElement> comments(List<JsonObject> rows, Req r) {
        sort(rows, "id", !"asc".equals(r.str("sord")));
        List<JsonElement> out = new ArrayList<>();
        for (JsonObject c : rows) {
            out.add(comment(c));
        }
        return out;
    }

    private JsonObject comment(JsonObject c) {
        JsonObject u = user(stringOf(c, "commentUserId"));
        Kind kind = kind(longOf(c, "infoType"), null);
        JsonObject p = kind == null ? null : findOr(kind.table, "id", stringOf(c, "informationId"));
        JsonObject o = pick(c, "id", "informationId", "commentType", "commentDate", "delState", "contentText");
        o.add("commentUserId", idn(stringOf(u, "id")));
        o.addProperty("commentHeaderUrl", stringOf(u, "headerUrl"));
        o.addProperty("commentNickName", stringOf(u, "nickName"));
        o.addProperty("certifiedType", longOf(u, "certifiedType"));
        JsonObject to = findOr("users", "id", stringOf(c, "replyUserId"));
        if (to != null) {
            o.add("replyUserId", idn(stringOf(to, "id")));
            o.addProperty("replyNickName", stringOf(to, "nickName"));
            o.addProperty("replyHeaderUrl", stringOf(to, "headerUrl"));
            o.add("replyDate", c.get("commentDate"));
        }
        if (p != null) {
            o.addProperty("inforContent", stringOf(p, "contentText"));
            o.addProperty("inforDelState", longOf(p, "delState"));
        }
        return o;
    }

    private List<JsonObject> replies(Kind kind, String id) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : rowsOf("officialReplies")) {
            if (longOf(o, "infoType") == kind.infoType && id.equals(stringOf(o, "informationId"))) {
                out.add(o);
            }
        }
        return sorted(out, "createDate", false);
    }

    /** A story's official replies, as InformationOfficialReply. */
    private JsonArray official(Kind kind, String id) {
        post(kind, id);
        JsonArray out = new JsonArray();
        for (JsonObject o : replies(kind, id)) {
            out.add(pick(o, "informationId", "officialreply", "userName", "createDate"));
        }
        return out;
    }

    /**
     * A clue's handling, as InformationStepVo: one record per submission, the original first, then each resubmission
     * of it. Each record has that submission's state and official replies; the score is the original's.
     */
    private JsonArray handling(String id) {
        JsonObject root = post(CLUE, id);
        JsonArray out = new JsonArray();
        for (JsonObject p : submissions(CLUE, root)) {
            JsonArray steps = new JsonArray();
            String reply = null;
            for (JsonObject o : replies(CLUE, stringOf(p, "id"))) {
                JsonObject step = pick(o, "id", "informationId", "userName", "createDate", "officialreply");
                step.addProperty("state", longOf(p, "state"));
                step.addProperty("replyContent", stringOf(o, "officialreply"));
                step.addProperty("orgName", stringOf(o, "userName"));
                step.add("updateDate", o.get("createDate"));
                step.addProperty("opinionSwit", 0);
                step.add("stepAttachFiles", new JsonArray());
                steps.add(step);
                reply = stringOf(o, "officialreply");
            }
            out.add(obj("informationId", p.get("id"), "informationState", longOf(p, "state"), "score", longOf(root, "score"),
                    "officialReply", reply, "opinionSwit", 0, "informationSteps", steps));
        }
        return out;
    }

    // ================================================================ notices, messages, tasks, sign, points

    private static final String[] NOTICE = {"id", "orgName", "departmentNo", "noticeType", "title", "contentText", "publishDate", "userName",
        "androidImgUrl", "androidImgWidth", "androidImgHeight", "closeState", "homePageShow", "shareUrl", "listContentText"};
    private static final String[] GOODS = {"id", "departmentNo", "goodsName", "exchangeOverDate", "hasExchangeNum", "quota", "operators",
        "goodsNo", "orgName", "goodsProfile", "goodsDetails", "exchangePoints", "goodsType", "androidThumbnailImgUrl", "androidGoodsUrl", "goodsNum"};
    private static final String[] GUIDE = {"id", "serviceTitle", "textContent", "userName", "updateDate", "orgName", "departmentNo", "seq"};

    private JsonObject noticeVo(JsonObject n) {
        JsonObject info = pick(n, "id", "title", "contentText", "publishDate", "infoType", "departmentNo", "delState");
        JsonArray images = new JsonArray();
        for (JsonElement f : arr(n, "files")) {
            images.add(obj("id", stringOf(n, "id") + "-" + (images.size() + 1), "informationId", stringOf(n, "id"), "attachType", 0,
                    "physicsFullFileName", stringOf(f.getAsJsonObject(), "url"), "thumbnailImgUrl", stringOf(f.getAsJsonObject(), "url"),
                    "imgWidth", longOf(f.getAsJsonObject(), "width"), "imgHeight", longOf(f.getAsJsonObject(), "height")));
        }
        StringBuilder urls = new StringBuilder();
        for (JsonElement f : arr(n, "files")) {
            urls.append(urls.length() > 0 ? "," : "").append(abs(stringOf(f.getAsJsonObject(), "url")));
        }
        if (urls.length() > 0) {
            info.addProperty("contentImgs", urls.toString());
        }
        return obj("information", info, "hasImgAttach", images.size() > 0, "imgAttachFiles", images);
    }

    private JsonObject myMessage(Req r) {
        JsonObject m = find("messages", "id", r.need("id"));
        if (!me(r).equals(stringOf(m, "userId"))) {
            throw err(NOT_FOUND, "消息不存在");
        }
        return m;
    }

    private JsonObject message(JsonObject m) {
        JsonObject o = pick(m, "id", "title", "informationId", "content", "createDate", "isRead", "commentType", "messageType", "infoType");
        JsonObject from = findOr("users", "id", stringOf(m, "fromUserId"));
        if (from != null) {
            o.addProperty("nickName", stringOf(from, "nickName"));
            o.addProperty("headerUrl", stringOf(from, "headerUrl"));
            o.addProperty("certifiedType", longOf(from, "certifiedType"));
        } else {
            o.addProperty("nickName", stringOf(m, "title"));
        }
        Kind kind = kind(longOf(m, "infoType"), null);
        JsonObject p = kind == null ? null : findOr(kind.table, "id", stringOf(m, "informationId"));
        if (p != null) {
            o.addProperty("infoContent", stringOf(p, "contentText"));
            o.addProperty("infoState", longOf(p, "state"));
            o.addProperty("inforDelState", longOf(p, "delState"));
        }
        return o;
    }

    private JsonObject task(JsonObject task, String userId) {
        JsonObject o = pick(task, "taskId", "taskContent", "taskTitle", "taskLevel", "endDate", "taskLevelNum");
        boolean done = userId != null && has(task, "finishedBy", userId);
        o.addProperty("finishStatus", done);
        o.addProperty("overTime", !done && longOf(task, "endDate") < now());
        int replies = 0;
        for (JsonObject c : rowsOf("comments")) {
            replies += longOf(c, "infoType") == 12 && stringOf(task, "taskId").equals(stringOf(c, "informationId")) && longOf(c, "delState") == 0
                    && (userId == null || userId.equals(stringOf(c, "commentUserId"))) ? 1 : 0;
        }
        o.addProperty("commentNum", replies);
        return o;
    }

    private List<JsonObject> areasOf(String userId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : rowsOf("signAreas")) {
            if (has(a, "userIds", userId)) {
                out.add(a);
            }
        }
        return out;
    }

    private JsonObject openSign(String userId) {
        for (JsonObject rec : rowsOf("signRecords")) {
            if (userId.equals(stringOf(rec, "userId")) && !rec.has("signOffDate")) {
                return rec;
            }
        }
        return null;
    }

    private boolean signedToday(String userId) {
        return signedOn(userId, startOfDay(now()));
    }

    private boolean signedOn(String userId, long day) {
        for (JsonObject d : rowsOf("dailySigns")) {
            if (userId.equals(stringOf(d, "userId")) && longOf(d, "date") >= day && longOf(d, "date") < day + DAY) {
                return true;
            }
        }
        return false;
    }

    /** Adds the points a rule of the data gives, with a line in the user's point history. */
    private int award(String userId, String rule, String action) {
        JsonObject rules = config.getAsJsonObject("pointRules");
        int points = rules != null && rules.has(rule) ? rules.get(rule).getAsInt() : 0;
        if (points != 0) {
            JsonObject u = user(userId);
            u.addProperty("score", longOf(u, "score") + points);
            rowsOf("scoreDetails").add(obj("userId", userId, "actionName", action, "point", points, "pointType", 0, "changeTime", now()));
        }
        return points;
    }

    /** Users of an area (all when null) by points, most first. */
    private List<JsonObject> ranking(String dept) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : rowsOf("users")) {
            JsonObject org = findOr("organizations", "id", stringOf(u, "registryOrgId"));
            if (dept == null || (org != null && below(stringOf(org, "departmentNo"), dept))) {
                out.add(u);
            }
        }
        Collections.sort(out, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return longOf(b, "score") != longOf(a, "score") ? Long.compare(longOf(b, "score"), longOf(a, "score")) : stringOf(a, "id").compareTo(stringOf(b, "id"));
            }
        });
        return out;
    }

    private JsonObject rank(JsonObject u, int no, Req r) {
        JsonObject info = userInfo(u, null);
        JsonObject stats = obj("id", idn(stringOf(u, "id")), "sumPoints", longOf(u, "score"), "departmentNo", stringOf(info, "departmentNo"),
                "userName", stringOf(u, "nickName"), "userId", idn(stringOf(u, "id")));
        return obj("userHeaderUrl", stringOf(u, "headerUrl"), "orgName", stringOf(info, "orgName"), "certifiedType", longOf(u, "certifiedType"),
                "rankingNo", no, "pointsStatistics", stats, "page", r.num("page", 1), "rows", r.num("rows", 10));
    }

    /** The points rules of the area, or of the nearest area above it that has some. */
    private String ruleDetail(String dept) {
        for (JsonObject o = orgByDept(dept); o != null; o = parent(o)) {
            for (JsonElement e : arr(config, "pointRuleDetails")) {
                if (stringOf(o, "departmentNo").equals(stringOf(e.getAsJsonObject(), "departmentNo"))) {
                    return stringOf(e.getAsJsonObject(), "ruleDetail");
                }
            }
        }
        return "";
    }

    private JsonElement exchange(Req r) {
        JsonObject u = user(me(r));
        JsonObject g = find("goods", "id", r.need("goodsConfigurationId"));
        long n = Math.max(1, r.num("exchangeNum", 1));
        long had = 0;
        for (JsonObject x : rowsOf("exchangeRecords")) {
            had += stringOf(u, "id").equals(stringOf(x, "userId")) && stringOf(g, "id").equals(stringOf(x, "goodsConfigurationId")) ? longOf(x, "exchangeNum") : 0;
        }
        long cost = longOf(g, "exchangePoints") * n;
        if (longOf(g, "goodsNum") < n) {
            throw err(REFUSED, "库存不足");
        }
        if (longOf(g, "quota") > 0 && had + n > longOf(g, "quota")) {
            throw err(REFUSED, "超出兑换限额");
        }
        if (longOf(u, "score") < cost) {
            throw err(REFUSED, "积分不足");
        }
        if (longOf(g, "goodsType") == 0) {
            r.need("name");
            r.need("identityCard");
            JsonObject a = findOr("mallActivities", "activityNo", r.need("activityNo"));
            long[] left = a == null ? new long[2] : balances(a, stringOf(u, "id"));
            if (longOf(g, "quota") * n > Math.min(left[0], left[1])) {
                throw err(REFUSED, "活动额度不足");
            }
        }
        u.addProperty("score", longOf(u, "score") - cost);
        g.addProperty("goodsNum", longOf(g, "goodsNum") - n);
        g.addProperty("hasExchangeNum", longOf(g, "hasExchangeNum") + n);
        rowsOf("scoreDetails").add(obj("userId", stringOf(u, "id"), "actionName", "积分兑换", "point", cost, "pointType", 1, "changeTime", now()));
        JsonObject x = obj("id", nextId("exchangeRecords", "id"), "userId", stringOf(u, "id"), "goodsConfigurationId", longOf(g, "id"),
                "exchangeNum", n, "exchangePoints", cost, "exchangeState", 0, "exchangeCode", "EX" + String.format("%06d", random.nextInt(1000000)),
                "exchangeDate", now(), "name", r.str("name"), "identityCard", r.str("identityCard"), "activityNo", r.str("activityNo"));
        rowsOf("exchangeRecords").add(x);
        StandInServer.log("exchange code for " + stringOf(u, "mobile") + ": " + stringOf(x, "exchangeCode"));
        return pick(g, GOODS);
    }

    /** What is left of a mall activity's quota, overall and for the user: cards exchanged in it use their quota. */
    private long[] balances(JsonObject a, String userId) {
        long[] left = {longOf(a, "quota"), longOf(a, "userQuota")};
        for (JsonObject x : rowsOf("exchangeRecords")) {
            JsonObject g = findOr("goods", "id", stringOf(x, "goodsConfigurationId"));
            if (stringOf(a, "activityNo").equals(stringOf(x, "activityNo")) && longOf(g, "goodsType") == 0) {
                left[0] -= longOf(g, "quota") * longOf(x, "exchangeNum");
                left[1] -= stringOf(x, "userId").equals(userId) ? longOf(g, "quota") * longOf(x, "exchangeNum") : 0;
            }
        }
        return left;
    }

    private JsonObject feedback(JsonObject f) {
        JsonObject fb = pick(f, "advice", "isReply", "replyDate", "createDate", "replyContent");
        fb.addProperty("id", stringOf(f, "id"));
        JsonArray images = new JsonArray();
        for (JsonElement e : arr(f, "files")) {
            images.add(obj("id", stringOf(f, "id") + "-" + (images.size() + 1), "informationId", stringOf(f, "id"), "attachType", 0,
                    "physicsFullFileName", e.getAsString(), "thumbnailImgUrl", e.getAsString(), "fileName", name(e.getAsString())));
        }
        return obj("hasImgAttach", images.size() > 0, "imgAttachFiles", images, "userFeedBack", fb);
    }

    private JsonObject guide(JsonObject g, String key) {
        JsonArray names = new JsonArray();
        JsonArray files = new JsonArray();
        for (JsonElement e : arr(g, "attachFiles")) {
            JsonObject f = e.getAsJsonObject();
            names.add(stringOf(f, "fileName"));
            files.add(obj("fileActualUrl", stringOf(f, "url"), "serviceGuideId", longOf(g, "id"), "fileName", stringOf(f, "fileName")));
        }
        return obj(key, pick(g, GUIDE), "attachFileNames", names, "attachFiles", files);
    }

    private JsonArray phones(JsonObject category, String name) {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(category, "phones")) {
            JsonObject p = e.getAsJsonObject();
            if (name == null || stringOf(p, "companyName").contains(name)) {
                JsonObject o = pick(p, "id", "userName", "companyName", "telePhone", "remark", "updateDate", "seq");
                JsonObject org = orgByDept(stringOf(category, "departmentNo"));
                o.addProperty("departmentNo", stringOf(category, "departmentNo"));
                o.addProperty("orgName", org == null ? null : stringOf(org, "orgName"));
                out.add(o);
            }
        }
        return out;
    }

    // ================================================================ helpers

    private List<JsonObject> rowsOf(String name) {
        List<JsonObject> rows = tables.get(name);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(name, rows);
        }
        return rows;
    }

    private JsonObject findOr(String table, String key, String value) {
        if (value == null) {
            return null;
        }
        for (JsonObject o : rowsOf(table)) {
            if (value.equals(stringOf(o, key))) {
                return o;
            }
        }
        return null;
    }

    private JsonObject find(String table, String key, String value) {
        JsonObject o = findOr(table, key, value);
        if (o == null) {
            throw err(NOT_FOUND, "信息不存在或已删除");
        }
        return o;
    }

    private long nextId(String table, String key) {
        long max = 0;
        for (JsonObject o : rowsOf(table)) {
            max = Math.max(max, longOf(o, key));
        }
        return max + 1;
    }

    private long count(String table, JsonObject post) {
        for (Kind k : new Kind[]{CLUE, TOPIC, STORY}) {
            if (rowsOf(k.table).contains(post)) {
                return count(table, post, k);
            }
        }
        return 0;
    }

    private long count(String table, JsonObject post, Kind kind) {
        long n = 0;
        for (JsonObject o : rowsOf(table)) {
            n += longOf(o, "infoType") == kind.infoType && stringOf(post, "id").equals(stringOf(o, "informationId")) && longOf(o, "delState") == 0 ? 1 : 0;
        }
        return n;
    }

    private boolean has(String table, JsonObject post, Kind kind, String userId) {
        for (JsonObject o : rowsOf(table)) {
            if (longOf(o, "infoType") == kind.infoType && stringOf(post, "id").equals(stringOf(o, "informationId")) && userId.equals(stringOf(o, "userId"))) {
                return true;
            }
        }
        return false;
    }

    private static boolean has(JsonObject o, String arrayKey, String value) {
        for (JsonElement e : arr(o, arrayKey)) {
            if (e.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    /** PageEntity: page and rows in; records, total pages, page and rows out. */
    private static JsonObject page(Iterable<? extends JsonElement> rowsIn, Req r, int defRows) {
        List<JsonElement> all = new ArrayList<>();
        for (JsonElement e : rowsIn) {
            all.add(e);
        }
        long page = Math.max(1, r.num("page", 1));
        long rows = r.num("rows", defRows) > 0 ? r.num("rows", defRows) : defRows;
        JsonArray out = new JsonArray();
        for (long i = (page - 1) * rows; i < Math.min(all.size(), page * rows); i++) {
            out.add(all.get((int) i));
        }
        return obj("records", all.size(), "total", (all.size() + rows - 1) / rows, "page", page, "rows", out);
    }

    private static JsonArray listOf(List<JsonObject> rows, String... keys) {
        JsonArray out = new JsonArray();
        for (JsonObject o : rows) {
            out.add(pick(o, keys));
        }
        return out;
    }

    private static List<JsonObject> sorted(List<JsonObject> rows, String key) {
        return sorted(rows, key, !"seq".equals(key));
    }

    private static List<JsonObject> sorted(List<JsonObject> rows, String key, boolean desc) {
        List<JsonObject> out = new ArrayList<>(rows);
        sort(out, key, desc);
        return out;
    }

    private static void sort(List<JsonObject> rows, final String key, final boolean desc) {
        Collections.sort(rows, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return desc ? Long.compare(longOf(b, key), longOf(a, key)) : Long.compare(longOf(a, key), longOf(b, key));
            }
        });
    }

    static JsonObject pick(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        copy(src, o, keys);
        return o;
    }

    static void copy(JsonObject src, JsonObject dst, String... keys) {
        for (String k : keys) {
            if (src.has(k) && !src.get(k).isJsonNull()) {
                dst.add(k, src.get(k).deepCopy());
            }
        }
    }

    /** A JSON object from key, value pairs; null values are left out. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            Object v = kv[i + 1];
            String k = (String) kv[i];
            if (v instanceof JsonElement) {
                o.add(k, (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty(k, (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty(k, (Boolean) v);
            } else if (v != null) {
                o.addProperty(k, v.toString());
            }
        }
        return o;
    }

    /** An id as a JSON number when it is one (the entities read user ids as long). */
    static JsonPrimitive idn(String id) {
        return id != null && id.matches("\\d{1,18}") ? new JsonPrimitive(Long.parseLong(id)) : new JsonPrimitive(String.valueOf(id));
    }

    static String stringOf(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static long longOf(JsonObject o, String k) {
        String v = stringOf(o, k);
        if (v == null) {
            return 0;
        }
        try {
            return Long.parseLong(v);
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(v);
            } catch (NumberFormatException e2) {
                return "true".equals(v) ? 1 : 0;
            }
        }
    }

    static double doubleOf(JsonObject o, String k) {
        try {
            return Double.parseDouble(stringOf(o, k));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static boolean booleanOf(JsonObject o, String k) {
        return "true".equals(stringOf(o, k)) || longOf(o, k) == 1;
    }

    static JsonArray arr(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static String name(String path) {
        if (path == null) {
            return "file";
        }
        String n = path.substring(path.lastIndexOf('/') + 1).replaceAll("[^\\w.\\-\\u4e00-\\u9fa5]", "_");
        return n.length() == 0 ? "file" : n;
    }

    private String abs(String path) {
        return isFilePath(path) ? base + "/" + path : path;
    }

    private long days(JsonObject u) {
        return Math.max(1, (now() - longOf(u, "createDate")) / DAY + 1);
    }

    private boolean current(JsonObject o, String from, String to) {
        return (!o.has(from) || longOf(o, from) <= now()) && (!o.has(to) || longOf(o, to) >= now());
    }

    static String text(long t) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(t);
    }

    static long now() {
        return System.currentTimeMillis();
    }

    static long startOfDay(long t) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Metres between two lon/lat points. */
    static double distance(double lon1, double lat1, double lon2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static int compareVersions(String a, String b) {
        String[] x = (a == null ? "0" : a).split("\\.");
        String[] y = (b == null ? "0" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0;
            int q = i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static final Pattern RELATIVE = Pattern.compile("now((?:[+-]\\d+[dhm])*)");
    private static final Pattern OFFSET = Pattern.compile("([+-]\\d+)([dhm])");

    /** A date of the data or of a request: 'now', 'now-3d', 'now+2h', 'yyyy-MM-dd HH:mm', 'yyyy-MM-dd' or milliseconds. */
    private long time(String text, long def) {
        if (text == null) {
            return def;
        }
        Matcher m = RELATIVE.matcher(text);
        if (m.matches()) {
            long t = started;
            Matcher o = OFFSET.matcher(m.group(1));
            while (o.find()) {
                long n = Long.parseLong(o.group(1));
                t += n * ("d".equals(o.group(2)) ? DAY : "h".equals(o.group(2)) ? 3600000L : 60000L);
            }
            return t;
        }
        for (String f : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            try {
                if (text.length() == f.length()) {
                    return new SimpleDateFormat(f).parse(text).getTime();
                }
            } catch (ParseException e) {
                // next form
            }
        }
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Turns the data's dates (keys ending in Date or Time, and "date") into milliseconds. */
    private void dates(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                String k = entry.getKey();
                JsonElement v = entry.getValue();
                if ((k.endsWith("Date") || k.endsWith("Time") || "date".equals(k)) && v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) {
                    long t = time(v.getAsString(), Long.MIN_VALUE);
                    if (t != Long.MIN_VALUE) {
                        entry.setValue(new JsonPrimitive(t));
                    }
                } else {
                    dates(v);
                }
            }
        } else if (e.isJsonArray()) {
            for (JsonElement v : e.getAsJsonArray()) {
                dates(v);
            }
        }
    }
}
