// Stand-in for the app's backend, which can't be had here: the state and the handler of every
// ApiServices path. Everything lives in memory; each answer is
// built from what was sent before or from data.json. Not the real service, only its shape.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/** All methods run under the StubServer's lock (one request at a time). */
final class Api {
    // errorCode values. 216/4219/3080/4263/4223 are the ones the app checks; 1000-1004 are the stub's own.
    static final int BAD_PARAMS = 1000, MISSING = 1001, BAD_VALUE = 1002, WRONG_CODE = 1003, NOT_FOUND = 1004;
    static final int NO_SESSION = 216, DEVICE_BOUND = 4219, NO_DEVICE = 3080, NO_DOCTOR = 4263, ALREADY_APPLIED = 4223;
    static final int PAGE_SIZE = 10;

    static final class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;
        ApiError(int code, String msg) { super(msg); this.code = code; }
    }

    interface Handler { JsonObject handle(Call c) throws ApiError; }

    /** One decoded request: the params JSON and the session it belongs to. */
    final class Call {
        final JsonObject p;
        final String appId;
        Call(JsonObject p) { this.p = p; this.appId = str(p, "appId"); }
        String opt(String k, String def) { String v = str(p, k); return v == null || v.trim().isEmpty() ? def : v.trim(); }
        String req(String k) throws ApiError {
            String v = opt(k, null);
            if (v == null) throw new ApiError(MISSING, "缺少参数: " + k);
            return v;
        }
        JsonObject user() throws ApiError {
            JsonObject u = sessions.get(appId);
            if (u == null) throw new ApiError(NO_SESSION, "登录已失效，请重新登录");
            return u;
        }
    }

    final Map<String, Handler> routes = new LinkedHashMap<>();
    final Map<String, List<JsonObject>> requests = new HashMap<>();
    private final JsonObject data;
    private final StubServer server;
    private final Random rnd = new SecureRandom();
    private int seq = 1000;

    // State. Users, posts and orders are JsonObjects; keys starting with "_" are internal and never sent.
    final Map<String, String> codes = new HashMap<>();                // phone -> last SMS code
    final Map<String, JsonObject> users = new LinkedHashMap<>();      // phone -> user
    final Map<String, JsonObject> sessions = new HashMap<>();         // appId -> user
    final Map<String, JsonObject> posts = new LinkedHashMap<>();      // id -> post (with "_replies")
    final Map<String, JsonObject> orders = new LinkedHashMap<>();     // payId -> order
    final Map<String, String> uploadTokens = new HashMap<>();         // token -> userId
    final Map<String, List<JsonObject>> lists = new HashMap<>();      // "advice", "submitErrors", "deviceErrors"
    private final Map<String, int[]> wikiCounts = new HashMap<>();    // wikiId -> {zan, share, viewed}
    private final Map<String, int[]> lessonCounts = new HashMap<>();  // lesson id -> {zan, share}
    private final Map<String, String> lastWiki = new HashMap<>();     // appId -> wikiId last opened
    private final java.util.Set<String> thanksClosed = new java.util.HashSet<>();  // doctorIds who closed thanks
    boolean holdApplications;                                         // new applications stay pending (0)

    Api(JsonObject data, StubServer server) {
        this.data = data;
        this.server = server;
        routes();
    }

    /** Runs one decoded request on its path; errors become errorCode answers. */
    JsonObject call(String path, JsonObject params) {
        requests.computeIfAbsent(path, k -> new ArrayList<>()).add(params.deepCopy());
        try {
            Call c = new Call(params);
            if (c.appId == null || c.appId.isEmpty()) throw new ApiError(MISSING, "缺少参数: appId");
            return routes.get(path).handle(c);
        } catch (ApiError e) {
            return error(e.code, e.getMessage());
        } catch (RuntimeException e) {   // e.g. a field of an unexpected JSON type
            return error(BAD_PARAMS, "参数错误: " + e);
        }
    }

    static JsonObject error(int code, String msg) { return put(new JsonObject(), "errorCode", "" + code, "errorMsg", msg); }

    static JsonObject ok() { return error(0, ""); }

    /** Four ApiServices paths have no leading "/": every path is served (and recorded) as "/" + path. */
    private void on(String path, Handler h) { routes.put(path.startsWith("/") ? path : "/" + path, h); }

    private void routes() {
        // ---- reference data ----
        on("/asthma-app/activitys.htm", c -> with(ok(), "activityList", abs(data.get("banners"))));
        on("/asthma-app/common/start_pic.htm", c -> put(ok(), "url", absStr(str(data, "startPic"))));
        on("/asthma-app/this_hp.htm", c -> {
            JsonObject v = data.getAsJsonObject("appVersion");
            return put(ok(), "cd", str(v, "cd"), "ve", str(v, "ve"), "lk", absStr(str(v, "lk")));
        });
        on("/asthma-app/common_query_setting.htm", c -> {
            JsonObject s = data.getAsJsonObject("settings");
            return put(ok(), "smoothUrl", absStr(str(s, "smoothUrl")), "newSldVersion", str(s, "newSldVersion"));
        });
        on("/asthma-app/get_province_city_list.htm", c -> with(ok(), "provinceList", data.get("provinces")));
        on("/asthma-app/get_org_list.htm", c -> {
            JsonElement orgs = data.getAsJsonObject("hospitals").get(c.req("cityId"));
            return with(ok(), "orgList", orgs == null ? new JsonArray() : orgs);
        });
        on("/asthma-app/get_doctor_list.htm", c -> {
            JsonElement docs = data.getAsJsonObject("doctors").get(c.req("orgId"));
            JsonArray out = new JsonArray();
            if (docs != null) for (JsonElement d : docs.getAsJsonArray()) {
                JsonObject o = d.getAsJsonObject();
                out.add(put(new JsonObject(), "doctorId", str(o, "doctorId"), "doctorName", str(o, "doctorName"),
                        "doctorPic", absStr(str(o, "doctorPic")), "doctorTitle", str(o, "doctorTitle"),
                        "department", str(o, "department")));
            }
            return with(put(ok(), "doctorSize", String.valueOf(out.size())), "doctorList", out);
        });

        // ---- SMS login and session ----
        on("/asthma-app/send_code.htm", c -> {
            String phone = c.req("account");
            if (!phone.matches("\\d{11}")) throw new ApiError(BAD_VALUE, "手机号格式不正确");
            codes.put(phone, String.format("%06d", rnd.nextInt(1000000)));
            server.log("SMS code for " + phone + ": " + codes.get(phone));
            return ok();
        });
        on("/copd-app/login.htm", c -> {
            String phone = c.req("phone"), code = c.req("validCode");
            if (!code.equals(codes.get(phone))) throw new ApiError(WRONG_CODE, "验证码错误");
            codes.remove(phone);
            JsonObject u = users.get(phone);
            if (u == null) {
                u = put(new JsonObject(), "userId", String.valueOf(++seq), "account", phone, "isFirst", "1",
                        "avatar", absStr("/img/avatar.png"));
                u.add("_devices", new JsonObject());
                u.add("_deviceStatus", new JsonObject());
                u.add("_records", new JsonArray());
                users.put(phone, u);
            } else {
                u.addProperty("isFirst", "0");
            }
            sessions.put(c.appId, u);
            return loginData(u);
        });
        on("/copd-app/get_auth.htm", c -> loginData(c.user()));
        on("/copd-app/login_out.htm", c -> { sessions.remove(c.appId); return ok(); });
        on("/copd-app/update_copd_user_info.htm", c -> {
            JsonObject u = c.user();
            for (String k : new String[]{"avatar", "fullname", "gender", "birthday", "height", "weight"}) {
                String v = str(c.p, k);
                if (v != null) u.addProperty(k, v);
            }
            return loginData(u);
        });
        on("/asthma-app/qiniu_token.htm", c -> {
            // In Qiniu's form (key:sign:policy), so the real Qiniu SDK accepts it.
            String token = "stub:" + Long.toHexString(rnd.nextLong() & Long.MAX_VALUE) + ":" + java.util.Base64.getUrlEncoder()
                    .encodeToString(("{\"scope\":\"copd\",\"deadline\":" + (System.currentTimeMillis() / 1000 + 3600) + "}").getBytes());
            // The middle part of this token is random hex, unlike a real Qiniu upload token, where
            // it is the HMAC-SHA1 of the encoded policy under the account's secret key, so Qiniu's
            // own upload service would refuse it; here it is only checked through validToken
            // against uploadTokens.
            uploadTokens.put(token, str(c.user(), "userId"));
            return put(ok(), "token", token);
        });

        // ---- consult room ----
        on("copd-app/create_post_msg.htm", c -> {
            String content = c.req("content"), imgs = c.opt("imgUrls", "");
            JsonObject post = newPost(c.user(), c.opt("contentType", imgs.isEmpty() ? "1" : "2"));
            put(post, "content", content, "picUrls", imgs);
            return put(ok(), "id", str(post, "id"));
        });
        on("/copd-app/upload_med_video.htm", c -> {
            JsonObject u = c.user();
            String url = c.req("url");
            JsonObject post = newPost(u, "3");
            put(post, "videoUrl", url, "videoPic", c.opt("preImg", ""), "content", c.opt("videoDesc", ""),
                    "_seconds", c.opt("seconds", ""), "_videoType", c.opt("videoType", ""), "_videoBytes", c.opt("videoBytes", ""));
            completeTask(u, c.opt("postId", null));
            return put(ok(), "id", str(post, "id"));
        });
        on("copd-app/save_act.htm", c -> {
            JsonObject u = c.user();
            String type = c.req("contentType"), scores = c.req("scores");
            if (!type.equals("10") && !type.equals("11")) throw new ApiError(BAD_VALUE, "contentType 只能是 10 或 11");
            JsonObject post = newPost(u, type);
            put(post, "actScore", scores, "_stepValue", c.opt("stepValue", ""), "_useTime", c.opt("useTime", ""));
            completeTask(u, c.opt("postId", null));
            return put(ok(), "id", str(post, "id"));
        });
        on("copd-app/create_assess_summary.htm", c -> {
            JsonObject post = ownPost(c.user(), c.req("id"));
            String type = str(post, "contentType");
            if (!"10".equals(type) && !"11".equals(type)) throw new ApiError(NOT_FOUND, "评估记录不存在");
            put(post, "assessSummary", c.opt("assessSummary", ""), "_assessStepValue", c.opt("assessStepValue", ""));
            return ok();
        });
        on("/copd-app/post_msg_list.htm", c -> {
            JsonObject u = c.user();
            String type = c.opt("contentType", "0");
            int page = Math.max(1, toInt(c.opt("currentPage", "1"), 1));
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject p : posts.values()) {
                String t = str(p, "contentType");
                boolean match = type.equals("0") || type.equals(t) || (type.equals("11") && "10".equals(t));
                if (match && str(p, "_userId").equals(str(u, "userId"))) mine.add(p);
            }
            Collections.reverse(mine);                       // newest first
            int from = Math.min((page - 1) * PAGE_SIZE, mine.size()), to = Math.min(from + PAGE_SIZE, mine.size());
            JsonArray out = new JsonArray();
            for (JsonObject p : mine.subList(from, to)) out.add(roomItem(u, p));
            return with(put(ok(), "isBottom", to >= mine.size() ? "1" : "0"), "dataList", out);
        });
        on("/copd-app/post_msg_detail.htm", c -> {
            JsonObject u = c.user();
            JsonObject post = ownPost(u, c.req("id"));
            JsonObject d = put(roomItem(u, post), "errorCode", "0", "errorMsg", "");
            JsonObject doc = doctorFor(u);
            put(d, "imgUrls", str(post, "picUrls"), "remarkName", str(doc, "doctorName"),
                    "thankTargetId", str(doc, "doctorId"), "tipButton", thanksClosed.contains(str(doc, "doctorId")) ? "0" : "1");
            JsonArray replies = new JsonArray();
            for (JsonElement r : post.getAsJsonArray("_replies")) replies.add(strip(r.getAsJsonObject()));
            d.add("dataList", replies);
            d.add("thankList", data.get("thankItems"));
            return d;
        });
        on("/copd-app/reply_post_msg.htm", c -> {
            JsonObject u = c.user();
            JsonObject post = ownPost(u, c.req("postId"));
            JsonObject r = reply(c.req("replyContent"), c.opt("replyContentType", "1"), name(u), str(u, "avatar"));
            put(r, "thankType", c.opt("thankType", "0"));
            post.getAsJsonArray("_replies").add(r);
            return ok();
        });
        on("/copd-app/new_reply_count.htm", c -> put(ok(), "newReplyCount", String.valueOf(unread(c.user()).size())));
        on("/copd-app/new_reply_list.htm", c -> {
            JsonArray out = new JsonArray();
            List<JsonObject[]> list = unread(c.user());
            Collections.reverse(list);
            for (JsonObject[] pr : list) {
                JsonObject post = pr[0], r = pr[1];
                out.add(put(new JsonObject(), "postId", str(post, "id"), "doctorTitle", str(r, "_doctorTitle"),
                        "audioUrl", "", "audioLength", "", "isPayPostMsg", "0", "senderName", str(r, "senderName"),
                        "senderPic", str(r, "senderPic"), "simpleContent", str(r, "replyContent"),
                        "createTime", str(r, "createTime"), "contentType", str(post, "contentType")));
            }
            return with(ok(), "dataList", out);
        });
        on("/copd-app/update_notify_to_read.htm", c -> {
            for (JsonObject[] pr : unread(c.user())) pr[1].addProperty("_unread", false);
            return ok();
        });

        // ---- doctor binding ----
        on("/copd-app/query_apply_doc_status.htm", c -> {
            JsonObject u = c.user(), def = data.getAsJsonObject("defaultDoctor");
            JsonObject o = put(ok(), "defaultDoctorName", str(def, "doctorName"), "defaultDoctorPic", absStr(str(def, "doctorPic")));
            JsonObject doc = doctor(str(u, "_doctorId"));
            if (doc == null) return put(o, "applyStatus", "3");
            return put(o, "applyStatus", str(u, "_applyStatus"), "doctorId", str(doc, "doctorId"), "doctorName", str(doc, "doctorName"),
                    "doctorPic", absStr(str(doc, "doctorPic")));
        });
        on("/copd-app/doc_info.htm", c -> {
            JsonObject doc = doctor(c.req("doctorId"));
            if (doc == null) throw new ApiError(NO_DOCTOR, "医生不存在");
            JsonObject u = sessions.get(c.appId);
            boolean bound = u != null && str(doc, "doctorId").equals(str(u, "_doctorId"));
            boolean hasDevice = u != null && u.getAsJsonObject("_devices").size() > 0;
            return put(ok(), "doctorId", str(doc, "doctorId"), "doctorName", str(doc, "doctorName"),
                    "doctorPic", absStr(str(doc, "doctorPic")), "doctorTitle", str(doc, "doctorTitle"),
                    "department", str(doc, "department"), "docIntroduction", str(doc, "docIntroduction"),
                    "orgName", str(doc, "_orgName"), "applyStatus", bound ? str(u, "_applyStatus") : "3", "hasDevice", hasDevice ? "1" : "0");
        });
        on("/copd-app/apply_to_doc.htm", c -> {
            JsonObject u = c.user();
            JsonObject doc = doctor(c.req("doctorId"));
            if (doc == null) throw new ApiError(NO_DOCTOR, "医生不存在");
            if (str(u, "_doctorId") != null && !"2".equals(str(u, "_applyStatus")))
                throw new ApiError(ALREADY_APPLIED, "您已申请过医生");
            put(u, "_doctorId", str(doc, "doctorId"), "_applyStatus", holdApplications ? "0" : "1");
            return ok();
        });
        on("/copd-app/unbind_doctor.htm", c -> {
            JsonObject u = c.user();
            if (!c.req("doctorId").equals(str(u, "_doctorId"))) throw new ApiError(NO_DOCTOR, "未绑定该医生");
            u.remove("_doctorId");
            u.remove("_applyStatus");
            return ok();
        });

        // ---- devices and records ----
        on("/copd-app/bind_device.htm", c -> {
            JsonObject u = c.user();
            String no = c.req("deviceNO"), mac = c.opt("deviceMac", "");
            String type = no.matches("(?i)(SLD|HCD).*") ? "10" : no.matches("(?i)(HCE|HCY).*") ? "30"
                    : no.matches("(?i)(HCN|HCW).*") ? "40" : null;
            if (type == null) throw new ApiError(BAD_VALUE, "无法识别的设备号");
            JsonObject devices = u.getAsJsonObject("_devices");
            JsonObject old = devices.getAsJsonObject(type);
            JsonObject o = put(ok(), "deviceType", type, "applyStatus", str(u, "_doctorId") == null ? "3" : str(u, "_applyStatus"));
            if (old != null && no.equals(str(old, "deviceNO")) && mac.equals(str(old, "deviceMac"))) {
                return put(o, "errorCode", String.valueOf(DEVICE_BOUND), "errorMsg", "设备已绑定");
            }
            devices.add(type, put(new JsonObject(), "deviceType", type, "deviceNO", no, "deviceMac", mac));
            return o;
        });
        on("/copd-app/remove_device_bind.htm", c -> {
            JsonObject u = c.user();
            if (u.getAsJsonObject("_devices").remove(c.opt("deviceType", "10")) == null)
                throw new ApiError(NO_DEVICE, "未绑定该设备");
            return ok();
        });
        on("/copd-app/sync_device_status.htm", c -> {
            JsonObject s = new JsonObject();
            for (String k : new String[]{"deviceType", "power", "deviceVersion", "deviceTime", "autoSync", "dayClock",
                    "nightClock", "dayClockStatus", "nightClockStatus", "sensorStatus", "alarmSoundFlag"}) {
                String v = str(c.p, k);
                if (v != null) s.addProperty(k, v);
            }
            c.user().getAsJsonObject("_deviceStatus").add(c.opt("deviceType", "10"), s);
            return ok();
        });
        on("/copd-app/device/get_device_status.htm", c -> {
            JsonObject o = ok();
            JsonObject s = c.user().getAsJsonObject("_deviceStatus").getAsJsonObject(c.opt("deviceType", "10"));
            if (s != null) for (Map.Entry<String, JsonElement> e : s.entrySet()) o.add(e.getKey(), e.getValue());
            return o;
        });
        on("/copd-app/sync_sld_diary.htm", c -> {
            JsonArray records = c.user().getAsJsonArray("_records");
            String[] times = csv(c.p, "times"), lens = csv(c.p, "lens"), stamps = csv(c.p, "recordTimestamp"),
                    sensor = csv(c.p, "openSensor"), smooth = csv(c.p, "isSmooth");
            int stored = 0;
            for (int i = 0; i < times.length; i++) {
                if (!times[i].matches("\\d{4}-\\d{2}-\\d{2} .*")) continue;   // an empty sync sends times "0"
                stored++;
                records.add(put(new JsonObject(), "id", String.valueOf(++seq), "recordTime", times[i], "value", at(lens, i),
                        "recordTimestamp", at(stamps, i), "openSensor", at(sensor, i), "isSmooth", at(smooth, i),
                        "deviceMac", c.opt("deviceMac", ""), "power", c.opt("power", ""),
                        "deviceVersion", c.opt("deviceVersion", ""), "totalTimestamp", c.opt("totalTimestamp", ""),
                        "sensorStatus", c.opt("sensorStatus", "")));
            }
            return put(ok(), "succNum", String.valueOf(stored));
        });
        on("/copd-app/get_sld_five_record.htm", c -> {
            List<JsonObject> recs = newestRecords(c.user());
            recs = recs.subList(0, Math.min(5, recs.size()));
            Collections.reverse(recs);   // the five newest, oldest first: the record tab opens on the last
            JsonArray out = new JsonArray();
            boolean tilted = false;
            for (JsonObject r : recs) {
                String t = str(r, "recordTime");
                out.add(put(new JsonObject(), "recordDate", t.length() >= 10 ? t.substring(0, 10) : t,
                        "recordTime", t.length() > 11 ? t.substring(11) : "", "isSmooth", str(r, "isSmooth")));
                tilted |= "0".equals(str(r, "isSmooth"));
            }
            return with(put(ok(), "showSmooth", tilted ? "1" : "0"), "dataList", out);
        });
        on("/copd-app/sld_record_list.htm", c -> {
            String ym = c.req("yearMonth");
            if (!ym.matches("\\d{6}")) throw new ApiError(BAD_VALUE, "yearMonth 格式为 yyyyMM");
            String prefix = ym.substring(0, 4) + "-" + ym.substring(4);
            Map<String, JsonArray> byDay = new LinkedHashMap<>();
            for (JsonObject r : newestRecords(c.user())) {
                String t = str(r, "recordTime");
                if (!t.startsWith(prefix) || t.length() < 10) continue;
                byDay.computeIfAbsent(t.substring(0, 10), k -> new JsonArray()).add(put(new JsonObject(),
                        "id", str(r, "id"), "recordTime", t.length() > 11 ? t.substring(11) : "", "hasPills", "1",
                        "source", "1", "dateStr", t, "type", "10", "sourceType", "1", "isSmooth", str(r, "isSmooth")));
            }
            JsonArray days = new JsonArray(), pills = new JsonArray();
            for (Map.Entry<String, JsonArray> e : byDay.entrySet()) {
                days.add(with(put(new JsonObject(), "recordDate", e.getKey()), "recordList", e.getValue()));
                pills.add(put(new JsonObject(), "dayIndex", String.valueOf(toInt(e.getKey().substring(8), 0)),
                        "pillsCount", String.valueOf(e.getValue().size())));
            }
            return with(with(ok(), "dataList", days), "pillsList", pills);
        });
        on("/asthma-app/submit_error.htm", c -> store("submitErrors", c));
        on("/copd-app/upload_device_error.htm", c -> store("deviceErrors", c));
        on("/copd-app/save_advice.htm", c -> {
            if (c.opt("content", null) == null) throw new ApiError(MISSING, "反馈内容不能为空");
            return store("advice", c);
        });

        // ---- wiki and lessons ----
        on("/asthma-app/wiki_list.htm", c -> {
            int page = Math.max(1, toInt(c.opt("pageNo", "1"), 1)), size = Math.max(1, toInt(c.opt("pageSize", "10"), 10));
            String type = c.opt("wikiType", null);
            List<JsonObject> all = new ArrayList<>();
            for (JsonElement e : data.getAsJsonArray("wikis")) {
                JsonObject w = e.getAsJsonObject();
                if (type == null || type.equals(str(w, "wikiType"))) all.add(w);
            }
            int from = Math.min((page - 1) * size, all.size()), to = Math.min(from + size, all.size());
            JsonArray out = new JsonArray();
            for (JsonObject w : all.subList(from, to)) {
                int[] n = counts(wikiCounts, str(w, "wikiId"));
                out.add(put(new JsonObject(), "wikiId", str(w, "wikiId"), "title", str(w, "title"),
                        "simpleDesc", str(w, "simpleDesc"), "preImg", absStr(str(w, "preImg")), "zanNum", "" + n[0],
                        "shareTimes", "" + n[1], "viewedTimes", "" + n[2], "wikiTypeName", str(w, "wikiTypeName"),
                        "showType", str(w, "showType")));
            }
            return with(put(ok(), "isBottom", to >= all.size() ? "1" : "0"), "dataList", out);
        });
        on("/asthma-app/wiki_detail.htm", c -> {
            JsonObject w = wiki(c.req("wikiId"));
            int[] n = counts(wikiCounts, str(w, "wikiId"));
            n[2]++;
            lastWiki.put(c.appId, str(w, "wikiId"));
            String url = absStr("/page/wiki-" + str(w, "wikiId") + ".html");
            return with(put(ok(), "wikiUrl", url, "zanNum", "" + n[0], "shareTimes", "" + n[1]), "shareExtra",
                    share(str(w, "title"), str(w, "simpleDesc"), absStr(str(w, "preImg")), url));
        });
        on("/asthma-app/add_wiki_zan.htm", c -> {
            JsonObject w = wiki(c.req("wikiId"));
            return put(ok(), "zanNum", "" + ++counts(wikiCounts, str(w, "wikiId"))[0]);
        });
        on("/asthma-app/wiki_share.htm", c -> {   // no wikiId is sent: counts on the last wiki_detail of this appId
            String id = lastWiki.get(c.appId);
            if (id == null) throw new ApiError(BAD_VALUE, "没有打开的百科文章");
            return put(ok(), "shareTimes", "" + ++counts(wikiCounts, id)[1]);
        });
        on("/asthma-app/video_lession.htm", c -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("lessons")) {
                JsonObject l = e.getAsJsonObject();
                int[] n = counts(lessonCounts, str(l, "id"));
                String page = absStr("/page/lesson-" + str(l, "id") + ".html"), img = absStr(str(l, "preImg"));
                out.add(with(put(new JsonObject(), "url", page, "preImg", img, "videoTitle", str(l, "videoTitle"),
                        "videoDesc", str(l, "videoDesc"), "videoUrl", absStr(str(l, "videoUrl")), "zanNum", "" + n[0],
                        "shareNum", "" + n[1]), "shareExtra", share(str(l, "videoTitle"), str(l, "videoDesc"), img, page)));
            }
            return with(ok(), "videos", out);
        });
        // No lesson id is sent: counts on "lessionId" if a caller adds one, else on the first lesson of data.json.
        on("/asthma-app/video_lession_zan.htm", c -> put(ok(), "zanNum", "" + ++counts(lessonCounts, lessonId(c))[0]));
        on("/asthma-app/video_lession_share.htm", c -> put(ok(), "shareNum", "" + ++counts(lessonCounts, lessonId(c))[1]));

        // ---- thank orders (Ping++ style charge; stays unpaid unless StubServer.setPaid) ----
        on("/copd-app/create_thank_order.htm", c -> {
            JsonObject u = c.user();
            JsonObject post = ownPost(u, c.req("postId"));
            String price = c.req("thankPrice");
            if (!price.matches("\\d+") || toInt(price, 0) <= 0) throw new ApiError(BAD_VALUE, "金额不正确");
            String payId = "pay" + ++seq, channel = "2".equals(c.opt("channel", "1")) ? "wx" : "alipay";
            // This charge has no "credential" object, unlike a real Ping++ charge, whose
            // credential the Ping++ client SDK needs to open the chosen payment channel. It also
            // stays unpaid, with "paid" false, until setPaid marks the order, since no payment is
            // ever made.
            JsonObject charge = put(new JsonObject(), "id", "ch_stub_" + payId, "object", "charge", "channel", channel,
                    "order_no", payId, "currency", "cny", "subject", "感谢医生", "body", c.opt("thankDesc", ""));
            charge.addProperty("amount", Integer.parseInt(price));
            charge.addProperty("livemode", false);
            charge.addProperty("paid", false);
            orders.put(payId, put(new JsonObject(), "payId", payId, "postId", str(post, "id"), "_userId", str(u, "userId"),
                    "targetUserId", c.opt("targetUserId", ""), "id", c.opt("id", "4"), "thankDesc", c.opt("thankDesc", ""),
                    "thankPrice", price, "channel", channel, "payStatus", "0", "orderStatus", "0"));
            return put(ok(), "payId", payId, "chargeItem", charge.toString());
        });
        on("/mobile-pay/get_pay_result.htm", c -> {
            JsonObject order = orders.get(c.req("payId"));
            if (order == null || !str(order, "_userId").equals(str(c.user(), "userId")))
                throw new ApiError(NOT_FOUND, "订单不存在");
            return put(ok(), "payStatus", str(order, "payStatus"), "orderStatus", str(order, "orderStatus"));
        });
    }

    // ---- test hooks (called by StubServer under its lock) ----

    void addDoctorReply(String postId, String text) {
        JsonObject post = posts.get(postId);
        if (post == null) throw new IllegalArgumentException("no post " + postId);
        JsonObject doc = doctorFor(userById(str(post, "_userId")));
        JsonObject r = reply(text, "1", str(doc, "doctorName"), absStr(str(doc, "doctorPic")));
        put(r, "doctorName", str(doc, "doctorName"), "doctorPic", absStr(str(doc, "doctorPic")), "thankType", "0",
                "_doctorTitle", str(doc, "doctorTitle"));
        r.addProperty("_doctor", true);
        r.addProperty("_unread", true);
        post.getAsJsonArray("_replies").add(r);
    }

    /**
     * The doctor posts to the user's room (fields: the row's keys and values, "/" paths made absolute); a
     * request (7 video, 8 CAT) stays open ("isComplete" 0) until the app answers it. Returns the post id.
     */
    String addDoctorPost(String phone, String contentType, String... fields) {
        JsonObject u = users.get(phone);
        if (u == null) throw new IllegalArgumentException("no user " + phone);
        JsonObject doc = doctorFor(u);
        JsonObject p = put(newPost(u, contentType), "senderType", "2", "senderName", str(doc, "doctorName"),
                "senderPic", absStr(str(doc, "doctorPic")), "doctorTitle", str(doc, "doctorTitle"),
                "isComplete", "7".equals(contentType) || "8".equals(contentType) ? "0" : "1");
        for (int i = 0; i + 1 < fields.length; i += 2) p.addProperty(fields[i], absStr(fields[i + 1]));
        return str(p, "id");
    }

    /** The doctor answers the user's pending application: approved (1) or refused (2). */
    void answerApplication(String phone, boolean approve) {
        JsonObject u = users.get(phone);
        if (u == null || !"0".equals(str(u, "_applyStatus"))) throw new IllegalArgumentException("no pending application of " + phone);
        u.addProperty("_applyStatus", approve ? "1" : "2");
    }

    void setThanksOpen(String doctorId, boolean open) {
        if (open) thanksClosed.remove(doctorId);
        else thanksClosed.add(doctorId);
    }

    void setPaid(String payId) {
        JsonObject order = orders.get(payId);
        if (order == null) throw new IllegalArgumentException("no order " + payId);
        if ("1".equals(str(order, "payStatus"))) return;
        put(order, "payStatus", "1", "orderStatus", "1");
        JsonObject post = posts.get(str(order, "postId"));
        JsonObject u = userById(str(order, "_userId"));
        JsonObject doc = doctorFor(u);
        JsonObject r = reply(str(order, "thankDesc"), "1", name(u), str(u, "avatar"));
        put(r, "thankType", str(order, "id"), "thankPrice", str(order, "thankPrice"), "doctorName", str(doc, "doctorName"),
                "doctorPic", absStr(str(doc, "doctorPic")));
        post.getAsJsonArray("_replies").add(r);
    }

    boolean validToken(String token) { return token != null && uploadTokens.containsKey(token); }

    // ---- helpers ----

    private JsonObject loginData(JsonObject u) {
        JsonObject o = ok();
        for (String k : new String[]{"userId", "account", "isFirst", "avatar", "fullname", "gender", "birthday", "height",
                "weight", "allergyHis"}) {
            o.addProperty(k, str(u, k) == null ? "" : str(u, k));
        }
        JsonObject devices = u.getAsJsonObject("_devices"), status = u.getAsJsonObject("_deviceStatus");
        StringBuilder types = new StringBuilder();
        for (String t : devices.keySet()) types.append(types.length() == 0 ? "" : ",").append(t);
        String[][] flags = {{"sldAutoSync", "10"}, {"jyjAutoSync", "30"}, {"whqAutoSync", "40"}};
        for (String[] f : flags) {
            JsonObject s = status.getAsJsonObject(f[1]);
            o.addProperty(f[0], s != null && "1".equals(str(s, "autoSync")) ? "1" : "0");
        }
        String nick = str(u, "fullname");
        return put(o, "nickname", nick != null ? nick : "用户" + str(u, "account").substring(7), "age", age(str(u, "birthday")),
                "needOpenWelcomePage", "0", "patientId", "P" + str(u, "userId"), "bindDeviceTypes", types.toString());
    }

    private static String age(String birthday) {
        if (birthday == null || !birthday.matches("\\d{4}-\\d{2}-\\d{2}.*")) return "";
        Calendar now = Calendar.getInstance();
        int years = now.get(Calendar.YEAR) - toInt(birthday.substring(0, 4), 0);
        String md = String.format("%02d-%02d", now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
        if (md.compareTo(birthday.substring(5, 10)) < 0) years--;
        return String.valueOf(Math.max(0, years));
    }

    private JsonObject newPost(JsonObject u, String contentType) {
        JsonObject p = new JsonObject();
        for (String k : new String[]{"content", "picUrls", "audioUrl", "audioLength", "assessSummary", "actScore",
                "doctorTitle", "videoPic", "lessionPreImg", "lessionVideoDesc", "lessionVideoTitle", "lessionUrl",
                "wikiSimpleDesc", "wikiPreImg", "wikiTitle", "wikiUrl", "videoUrl"}) p.addProperty(k, "");
        put(p, "id", String.valueOf(++seq), "contentType", contentType, "createTime", now(), "isComplete", "1",
                "senderType", "1", "isPayPostMsg", "0", "_userId", str(u, "userId"));
        p.add("_replies", new JsonArray());
        posts.put(str(p, "id"), p);
        return p;
    }

    /** A doctor-requested task (video / assessment) named by postId is marked done, if it is the user's. */
    private void completeTask(JsonObject u, String postId) {
        JsonObject p = postId == null ? null : posts.get(postId);
        if (p != null && str(p, "_userId").equals(str(u, "userId"))) p.addProperty("isComplete", "1");
    }

    private JsonObject ownPost(JsonObject u, String id) throws ApiError {
        JsonObject p = posts.get(id);
        if (p == null || !str(p, "_userId").equals(str(u, "userId"))) throw new ApiError(NOT_FOUND, "帖子不存在");
        return p;
    }

    private JsonObject roomItem(JsonObject u, JsonObject p) {
        JsonObject o = strip(p);
        JsonArray replies = p.getAsJsonArray("_replies");
        String newFrom = "";
        for (JsonElement e : replies) {
            JsonObject r = e.getAsJsonObject();
            if (r.has("_unread") && r.get("_unread").getAsBoolean()) newFrom = str(r, "senderName");
        }
        boolean byDoctor = "2".equals(str(p, "senderType"));
        put(o, "senderName", byDoctor ? str(p, "senderName") : name(u), "senderPic", byDoctor ? str(p, "senderPic") : str(u, "avatar"),
                "totalReply", String.valueOf(replies.size()), "notifyType", newFrom.isEmpty() ? "0" : "1",
                "newReplyPersonName", newFrom);
        return o;
    }

    private JsonObject reply(String text, String type, String sender, String senderPic) {
        return put(new JsonObject(), "replyContent", text, "replyContentType", type, "senderName", sender,
                "senderPic", senderPic == null ? "" : senderPic, "createTime", now(), "doctorName", "", "doctorPic", "",
                "audioUrl", "", "audioLength", "", "thankPrice", "", "thankType", "0");
    }

    /** {post, reply} pairs of unread doctor replies on the user's posts, oldest first. */
    private List<JsonObject[]> unread(JsonObject u) {
        List<JsonObject[]> out = new ArrayList<>();
        for (JsonObject p : posts.values()) {
            if (!str(p, "_userId").equals(str(u, "userId"))) continue;
            for (JsonElement e : p.getAsJsonArray("_replies")) {
                JsonObject r = e.getAsJsonObject();
                if (r.has("_unread") && r.get("_unread").getAsBoolean()) out.add(new JsonObject[]{p, r});
            }
        }
        return out;
    }

    private List<JsonObject> newestRecords(JsonObject u) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : u.getAsJsonArray("_records")) out.add(e.getAsJsonObject());
        Collections.reverse(out);   // later syncs first, then by record time (stable sort)
        out.sort((a, b) -> str(b, "recordTime").compareTo(str(a, "recordTime")));
        return out;
    }

    private JsonObject store(String list, Call c) {
        JsonObject o = c.p.deepCopy();
        JsonObject u = sessions.get(c.appId);
        o.addProperty("_userId", u == null ? "" : str(u, "userId"));
        o.addProperty("_time", now());
        lists.computeIfAbsent(list, k -> new ArrayList<>()).add(o);
        return ok();
    }

    /** A doctor from data.json (with "_orgName" added), or null. */
    private JsonObject doctor(String id) {
        if (id == null) return null;
        for (Map.Entry<String, JsonElement> org : data.getAsJsonObject("doctors").entrySet()) {
            for (JsonElement e : org.getValue().getAsJsonArray()) {
                if (id.equals(str(e.getAsJsonObject(), "doctorId"))) {
                    return put(e.getAsJsonObject().deepCopy(), "_orgName", orgName(org.getKey()));
                }
            }
        }
        return null;
    }

    private String orgName(String orgId) {
        for (Map.Entry<String, JsonElement> city : data.getAsJsonObject("hospitals").entrySet())
            for (JsonElement e : city.getValue().getAsJsonArray())
                if (orgId.equals(str(e.getAsJsonObject(), "orgId"))) return str(e.getAsJsonObject(), "orgName");
        return "";
    }

    /** The user's bound (approved) doctor, else the platform's default doctor. */
    private JsonObject doctorFor(JsonObject u) {
        JsonObject d = u == null || !"1".equals(str(u, "_applyStatus")) ? null : doctor(str(u, "_doctorId"));
        return d != null ? d : data.getAsJsonObject("defaultDoctor");
    }

    private JsonObject userById(String userId) {
        for (JsonObject u : users.values()) if (str(u, "userId").equals(userId)) return u;
        return null;
    }

    private static String name(JsonObject u) {
        String n = str(u, "fullname");
        return n != null && !n.isEmpty() ? n : "用户" + str(u, "account").substring(7);
    }

    private JsonObject wiki(String id) throws ApiError {
        for (JsonElement e : data.getAsJsonArray("wikis"))
            if (id.equals(str(e.getAsJsonObject(), "wikiId"))) return e.getAsJsonObject();
        throw new ApiError(NOT_FOUND, "文章不存在");
    }

    private String lessonId(Call c) throws ApiError {
        String id = c.opt("lessionId", null);
        JsonArray lessons = data.getAsJsonArray("lessons");
        for (JsonElement e : lessons) if (str(e.getAsJsonObject(), "id").equals(id)) return id;
        if (id != null || lessons.size() == 0) throw new ApiError(NOT_FOUND, "课程不存在");
        return str(lessons.get(0).getAsJsonObject(), "id");
    }

    private static int[] counts(Map<String, int[]> m, String id) { return m.computeIfAbsent(id, k -> new int[3]); }

    private static JsonObject share(String title, String desc, String img, String url) {
        return put(new JsonObject(), "title", title, "desc", desc, "imgUrl", img, "url", url);
    }

    String absStr(String s) { return s != null && s.startsWith("/") ? server.publicUrl() + s : s; }

    /** Deep copy of reference data with every string starting with "/" made absolute. */
    private JsonElement abs(JsonElement e) {
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(abs(x));
            return a;
        }
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) o.add(x.getKey(), abs(x.getValue()));
            return o;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) return new com.google.gson.JsonPrimitive(absStr(e.getAsString()));
        return e;
    }

    /** Copy without internal "_" keys. */
    static JsonObject strip(JsonObject o) {
        JsonObject c = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) if (!e.getKey().startsWith("_")) c.add(e.getKey(), e.getValue().deepCopy());
        return c;
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String[] csv(JsonObject p, String k) {
        String v = str(p, k);
        List<String> out = new ArrayList<>();
        if (v != null) for (String s : v.split(",")) if (!s.trim().isEmpty()) out.add(s.trim());
        return out.toArray(new String[0]);
    }

    private static String at(String[] a, int i) { return i < a.length ? a[i] : ""; }

    static int toInt(String s, int def) {
        try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return def; }
    }

    private static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    static JsonObject put(JsonObject o, String... kv) {
        for (int i = 0; i + 1 < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        return o;
    }

    private static JsonObject with(JsonObject o, String k, JsonElement v) { o.add(k, copyOrEmpty(v)); return o; }

    private static JsonElement copyOrEmpty(JsonElement v) { return v == null ? new JsonArray() : v.deepCopy(); }
}
