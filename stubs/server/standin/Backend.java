/*
 * Serves the app's HTTP calls from memory. dispatch hands /im to a websocket listener, /oss to the
 * file store, and /h5/ and /report.osp to WebPushDesk; every other request has its query or
 * url-encoded body parsed into a form map. A path outside OPEN needs a token in header p: the
 * header is base64url JSON, and the token must name a live entry in sessions, else the answer is
 * 1001. The request then goes to CallDesk, then MessageDesk, then the switch, whose default tries
 * the other desks in a fixed order and falls back to the seed's reads by path, or 404. Login
 * handlers store a user object in sessions under a fresh token, and later handlers change that
 * same object in place. url, wsUrl and the config and upload answers all rest on url, which only
 * start() sets.
 */
package standin;

import com.dubmic.basic.http.net.ConfigConstant;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import okhttp3.HttpUrl;
import okhttp3.MultipartReader;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.internal.ws.RealWebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import okio.ByteString;

/**
 * Stand-in for the platform's backend, which this machine cannot reach: a MockWebServer on a free loopback port that
 * answers the app's paths in its own shape ({result, msg, data}, result 1 = success, 1001 = login expired) and keeps
 * state while it runs: SMS codes, tokens, uploaded files, device reports, the IM websocket. What the app only reads
 * comes from seed.json beside this class. start() points the app's settings (api.scheme, api.host, weixin.api) at it.
 */
public class Backend extends Dispatcher {
    private static final Set<String> OPEN = new HashSet<>(Arrays.asList("/user/secure/sendSms", "/user/secure/validateMobile", "/user/login/mobile", "/user/login/mobileTokenLogin",
            "/app/config/getConfig", "/app/version/checkVersion", "/user/device/report", "/user/login/open", "/sns/oauth2/access_token", "/sns/userinfo", "/static/areaDict.json"));
    static { OPEN.addAll(WebPushDesk.OPEN); }

    private final MockWebServer server = new MockWebServer();
    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final JsonObject seed;
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final java.util.concurrent.atomic.AtomicLong nextMemberId = new java.util.concurrent.atomic.AtomicLong(5000);
    private final Map<String, JsonObject> sessions = new ConcurrentHashMap<>();
    private final Map<String, String> grants = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final List<Map<String, String>> deviceReports = new CopyOnWriteArrayList<>();
    private final Map<String, List<JsonObject>> chats = new ConcurrentHashMap<>();
    private final ConsultantDesk consultant = new ConsultantDesk();
    private final OrderDesk orderBook = new OrderDesk(consultant);
    private final ListenerDesk listeners = new ListenerDesk(orderBook);
    private final DoctorDesk doctor = new DoctorDesk();
    private final ClinicScheduleDesk clinic = new ClinicScheduleDesk();
    private final InquiryDesk inquiries = new InquiryDesk(doctor);
    private final WalletDesk wallet = new WalletDesk(this::codeOk, this::url);
    private final ProfileDesk profile = new ProfileDesk();
    private final CaseRecordDesk caseRecords;
    private final WebPushDesk webPush;
    private final List<Map<String, String>> feedbacks = new CopyOnWriteArrayList<>();
    private final Map<String, JsonObject> openIdUsers = new ConcurrentHashMap<>();
    private final Map<String, String> carrierTokens = new ConcurrentHashMap<>();
    private final Map<String, String> qrLogins = new ConcurrentHashMap<>();
    private volatile JsonObject update;
    private final JsonArray orders;
    private String url;
    private final CallDesk calls;
    private final MessageDesk messages = new MessageDesk();
    /** The IM sockets logged in, by member id, with the device (loginId) each logged in from. */
    private final Map<String, Map<WebSocket, String>> imSockets = new ConcurrentHashMap<>();
    private final Map<String, Integer> imLogins = new ConcurrentHashMap<>();

    private Backend() throws IOException {
        try (InputStreamReader reader = new InputStreamReader(Backend.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(reader).getAsJsonObject();
        }
        orders = seed.has("orders") ? seed.getAsJsonArray("orders").deepCopy() : new JsonArray();
        calls = new CallDesk();
        webPush = new WebPushDesk(seed);
        caseRecords = new CaseRecordDesk(seed.getAsJsonObject("reads").get("/zendemex/doctorRecord/getArchivesAttribute"), seed.get("visitors"));
    }

    public static Backend start() throws IOException {
        Backend backend = new Backend();
        backend.server.setDispatcher(backend);
        backend.server.start(InetAddress.getLoopbackAddress(), 0);
        String host = backend.server.getHostName() + ":" + backend.server.getPort();
        backend.url = "http://" + host;
        System.setProperty("api.scheme", "http://");
        System.setProperty("api.host", host);
        System.setProperty("weixin.api", backend.url + "/sns");
        System.setProperty("log.scheme", "http://");
        System.setProperty("log.host", host);
        ConfigConstant.SCHEME = "http://";
        ConfigConstant.HOST = host;
        zendemex.base.model.AppConstants.weixinApiUrl = backend.url + "/sns";
        return backend;
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    public String url() {
        return url;
    }

    public String wsUrl() {
        return "ws" + url.substring(4) + "/im";
    }

    public String lastSmsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** The one-use token the carrier gateway hands the one-tap SDK for this number (give it to PhoneNumberAuthHelper.setTestToken). */
    public String carrierToken(String mobile) {
        String token = "ct" + UUID.randomUUID().toString().replace("-", "");
        carrierTokens.put(token, mobile);
        return token;
    }

    /** Web pages, video plays, push tokens and logs as the app sent them. */
    public WebPushDesk webPush() {
        return webPush;
    }

    public List<Map<String, String>> deviceReports() {
        return deviceReports;
    }

    /** Feedback posts, account cancellation requests among them. */
    public List<Map<String, String>> feedbacks() {
        return feedbacks;
    }

    /** The member id that confirmed a PC login by this QR code, or null. */
    public String qrLoginMember(String code) {
        return qrLogins.get(code);
    }

    /** Whether the token still opens a session (not logged out). */
    public boolean loggedIn(String token) {
        return sessions.containsKey(token);
    }

    /** The client of an order asks the listener (a member id) for a voice call, which /im/user/queryAnswerMessage hands out. */
    public void askListener(String memberId, String orderId) {
        listeners.ask(memberId, orderId);
    }

    /** Makes /app/version/checkVersion offer this version. */
    public void setUpdate(String version, String message, boolean force, String downloadUrl) {
        JsonObject o = new JsonObject();
        o.addProperty("version", version);
        o.addProperty("message", message);
        o.addProperty("isForce", force ? 1 : 0);
        o.addProperty("downloadUrl", downloadUrl);
        update = o;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        if (path.equals("/im")) return new MockResponse().withWebSocketUpgrade(new ImSocket());
        if (path.startsWith("/oss")) return oss(request, path);
        if (path.startsWith("/h5/") || path.equals("/report.osp")) return webPush.raw(request, path);
        Map<String, String> form = form(request);
        JsonObject user = null;
        if (!OPEN.contains(path)) {
            user = sessions.get(token(request));
            if (user == null) return answer(1001, "登录已失效，请重新登录", null);
        }
        Object call = user == null ? null : calls.handle(path, form, user, this::answer);
        if (call != null) return (MockResponse) call;
        Object message = user == null ? null : messages.handle(path, form, user, this::answer);
        if (message != null) return (MockResponse) message;
        switch (path) {
            case "/user/secure/sendSms": return sendSms(form);
            case "/user/login/mobile": return login(form);
            case "/user/login/mobileTokenLogin": return tokenLogin(form);
            case "/zendemex/doctor/getDoctorStatus": return role(user, "consultant", "您还未入驻咨询师");
            case "/hospital/doctor/getDoctorInfo": return role(user, "doctor", "您还未入驻医生");
            case "/hospital/schedule/setDoctorReceive":
                user.addProperty("receive", "1".equals(form.get("receive")) ? 1 : 0);
                return answer(1, "", null);
            case "/hospital/treatment/order/getDoctorWorkInfoList": return workInfo(user);
            case "/app/config/getConfig": return answer(1, "", config());
            case "/static/areaDict.json": return new MockResponse().setBody(seed.getAsJsonArray("areas").toString());
            case "/app/version/checkVersion": return answer(1, "", update);
            case "/user/device/report":
                form.put("token", token(request));
                deviceReports.add(form);
                return answer(1, "", null);
            case "/upload/getUploadConfig": return uploadGrant(form);
            case "/im/user/sendMessage": return sendMessage(user, form);
            case "/im/user/getGroupMessages": return chatMessages(user, form);
            case "/im/user/getGroupUsers": return chatUsers(user, form);
            case "/user/login/logout":
                sessions.remove(token(request));
                return answer(1, "", new com.google.gson.JsonPrimitive(1));
            case "/user/secure/validateMobile": return validateMobile(sessions.get(token(request)), form);
            case "/user/secure/bindMobile": return bindMobile(token(request), user, form);
            case "/user/login/open": return loginOpen(form);
            case "/user/login/qrcodeLogin":
                if (form.getOrDefault("code", "").isEmpty()) return answer(0, "二维码已失效", null);
                qrLogins.put(form.get("code"), user.getAsJsonObject("member").get("id").getAsString());
                return answer(1, "", null);
            case "/interaction/feedback/feedback":
                feedbacks.add(form);
                return answer(1, "", null);
            case "/sns/oauth2/access_token": return wxToken(form);
            case "/sns/userinfo": return wxUser(form);
            case "/hospital/order/searchCommonOrderListByDoctor": return orderList(user, form);
            case "/hospital/order/getOrderDetailByDoctor": return orderDetail(user, form);
            case "/hospital/order/doctorGoConfirm": return orderStatus(user, form, 2, "已确认");
            case "/hospital/order/doctorRefuseOrder": return orderStatus(user, form, 4, "已拒绝");
            default:
                Object webPushDesk = webPush.handle(path, form, user, this::answer);
                if (webPushDesk != null) return (MockResponse) webPushDesk;
                Object booked = orderBook.handle(path, form, user, this::answer);
                if (booked != null) return (MockResponse) booked;
                Object listener = listeners.handle(path, form, user, this::answer);
                if (listener != null) return (MockResponse) listener;
                Object desk = consultant.handle(path, form, user, this::answer);
                if (desk != null) return (MockResponse) desk;
                Object doctorDesk = doctor.handle(path, form, user, this::answer);
                if (doctorDesk != null) return (MockResponse) doctorDesk;
                Object clinicDesk = clinic.handle(path, form, user, this::answer);
                if (clinicDesk != null) return (MockResponse) clinicDesk;
                Object profileDesk = profile.handle(path, form, user, this::answer);
                if (profileDesk != null) return (MockResponse) profileDesk;
                Object record = caseRecords.handle(path, form, user, this::answer);
                if (record != null) return (MockResponse) record;
                Object inquiry = inquiries.handle(path, form, user, this::answer);
                if (inquiry != null) return (MockResponse) inquiry;
                Object money = wallet.handle(path, form, user, this::answer);
                if (money != null) return (MockResponse) money;
                JsonElement data = seed.getAsJsonObject("reads").get(path);
                return data == null ? new MockResponse().setResponseCode(404) : answer(1, "", data);
        }
    }

    private MockResponse sendSms(Map<String, String> form) {
        String mobile = form.get("mobile");
        if (mobile == null || !mobile.matches("1\\d{10}")) return answer(0, "请输入正确的手机号", null);
        smsCodes.put(mobile, String.format("%06d", random.nextInt(1000000)));
        JsonObject wx = new JsonObject();
        for (String k : new String[]{"uid", "openId", "nick", "headface"}) if (form.containsKey(k)) wx.addProperty(k, form.get(k));
        return answer(1, "验证码已发送", wx);
    }

    private MockResponse login(Map<String, String> form) {
        String mobile = form.get("mobile");
        String code = mobile == null ? null : smsCodes.get(mobile);
        if (code == null || !code.equals(form.get("smsCode"))) return answer(0, "验证码错误", null);
        smsCodes.remove(mobile);
        return memberLogin(mobile, form);
    }

    /** One-tap login: the carrier token stands for the number, as a checked SMS code does. */
    private MockResponse tokenLogin(Map<String, String> form) {
        String mobile = carrierTokens.remove(form.getOrDefault("token", ""));
        if (mobile == null) return answer(0, "一键登录失败，请使用其他方式登录", null);
        return memberLogin(mobile, form);
    }

    private MockResponse memberLogin(String mobile, Map<String, String> form) {
        JsonObject user = null;
        for (JsonElement u : seed.getAsJsonArray("users")) {
            if (mobile.equals(u.getAsJsonObject().getAsJsonObject("member").get("mobile").getAsString())) user = u.getAsJsonObject().deepCopy();
        }
        if (user == null) {
            user = new JsonObject();
            JsonObject member = new JsonObject();
            member.addProperty("id", String.valueOf(nextMemberId.incrementAndGet()));
            member.addProperty("displayId", String.valueOf(10000000 + random.nextInt(90000000)));
            member.addProperty("mobile", mobile);
            member.addProperty("isNewUser", 1);
            member.add("extObj", JsonParser.parseString("{\"roleType\":0}"));
            user.add("member", member);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        JsonObject member = user.getAsJsonObject("member");
        member.addProperty("accessToken", token);
        member.addProperty("refreshtoken", UUID.randomUUID().toString().replace("-", ""));
        member.addProperty("isBindMobile", 1);
        member.addProperty("country", form.getOrDefault("country", "86"));
        sessions.put(token, user);
        return answer(1, "", member);
    }

    private boolean codeOk(String mobile, String code) {
        return mobile != null && code != null && code.equals(smsCodes.remove(mobile));
    }

    private MockResponse validateMobile(JsonObject user, Map<String, String> form) {
        if (user == null) return answer(1001, "登录已失效，请重新登录", null);
        String mobile = user.getAsJsonObject("member").get("mobile").getAsString();
        return codeOk(mobile, form.get("smsCode")) ? answer(1, "", null) : answer(0, "验证码错误", null);
    }

    /** Puts a mobile on the session's member; a seeded user with that mobile takes the session over. */
    private MockResponse bindMobile(String token, JsonObject user, Map<String, String> form) {
        String mobile = form.get("mobile");
        if (!codeOk(mobile, form.get("smsCode"))) return answer(0, "验证码错误", null);
        for (JsonElement u : seed.getAsJsonArray("users")) {
            if (mobile.equals(u.getAsJsonObject().getAsJsonObject("member").get("mobile").getAsString())) user = u.getAsJsonObject().deepCopy();
        }
        JsonObject member = user.getAsJsonObject("member");
        member.addProperty("mobile", mobile);
        member.addProperty("accessToken", token);
        member.addProperty("isBindMobile", 1);
        sessions.put(token, user);
        if (form.containsKey("openId")) openIdUsers.put(form.get("openId"), user);
        return answer(1, "", member);
    }

    /** WeChat login: the user bound to the openId, else a new member without a mobile. */
    private MockResponse loginOpen(Map<String, String> form) {
        String openId = form.get("openId");
        if (openId == null || openId.isEmpty()) return answer(0, "授权失败", null);
        JsonObject user = openIdUsers.get(openId);
        if (user == null) {
            user = new JsonObject();
            JsonObject member = new JsonObject();
            member.addProperty("id", String.valueOf(nextMemberId.incrementAndGet()));
            member.addProperty("displayId", String.valueOf(10000000 + random.nextInt(90000000)));
            member.addProperty("nickName", form.getOrDefault("nick", ""));
            member.addProperty("mobile", "");
            member.addProperty("isBindMobile", 0);
            member.add("extObj", JsonParser.parseString("{\"roleType\":0}"));
            user.add("member", member);
            openIdUsers.put(openId, user);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        user.getAsJsonObject("member").addProperty("accessToken", token);
        sessions.put(token, user);
        return answer(1, "", user.getAsJsonObject("member"));
    }

    /** WeChat's oauth2/access_token: one openid per auth code. */
    private MockResponse wxToken(Map<String, String> form) {
        String code = form.getOrDefault("code", "");
        JsonObject body = new JsonObject();
        if (code.isEmpty()) {
            body.addProperty("errcode", 40029);
        } else {
            // The openid is derived from the md5 of the code and nothing marks a code as spent, so
            // sending the same code again gives the same openid and a new token. WeChat accepts an
            // auth code for one exchange only and rejects it when reused.
            String openid = "o" + md5(code).substring(0, 16);
            String token = UUID.randomUUID().toString().replace("-", "");
            grants.put("wx:" + token, openid);
            body.addProperty("access_token", token);
            body.addProperty("openid", openid);
            body.addProperty("unionid", "u" + openid.substring(1));
            body.addProperty("expires_in", 7200);
        }
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(gson.toJson(body));
    }

    private MockResponse wxUser(Map<String, String> form) {
        String openid = grants.get("wx:" + form.getOrDefault("access_token", ""));
        JsonObject body = new JsonObject();
        if (openid == null || !openid.equals(form.get("openid"))) {
            body.addProperty("errcode", 40001);
        } else {
            body.addProperty("openid", openid);
            body.addProperty("unionid", "u" + openid.substring(1));
            // Every valid grant gets the same nickname, sex 0 and an empty avatar URL, where
            // WeChat's userinfo returns the user's own profile.
            body.addProperty("nickname", "微信用户");
            body.addProperty("sex", 0);
            body.addProperty("headimgurl", "");
        }
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(gson.toJson(body));
    }

    /** The signed-in user's orders (a doctor's, a consultant's from OrderDesk) as cards 158, by orderStatus and transferType when given, and keyword in name or goods. */
    private MockResponse orderList(JsonObject user, Map<String, String> form) {
        String status = form.getOrDefault("orderStatus", "");
        String transfer = form.getOrDefault("transferType", "");
        String keyword = form.getOrDefault("keyword", "");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : orders) if (ownOrder(user, e.getAsJsonObject())) mine.add(e.getAsJsonObject());
        if (user.has("consultant")) mine.addAll(orderBook.cards(user));
        JsonArray cards = new JsonArray();
        for (JsonObject order : mine) {
            if (!status.isEmpty() && !status.equals("0") && !status.equals(order.get("orderStatus").getAsString())) continue;
            if (!transfer.isEmpty() && !transfer.equals(order.get("transferType").getAsString())) continue;
            if (!keyword.isEmpty() && !(order.get("nickName").getAsString() + order.get("goodsName").getAsString()).contains(keyword)) continue;
            JsonObject card = new JsonObject();
            card.addProperty("cardType", 158);
            card.add("singleItem", order);
            cards.add(card);
        }
        JsonObject page = new JsonObject();
        page.add("list", cards);
        page.addProperty("hasMore", 0);
        page.add("headInfo", JsonParser.parseString("{\"titleTop\":\"我的订单\"}"));
        return answer(1, "", page);
    }

    private MockResponse orderDetail(JsonObject user, Map<String, String> form) {
        JsonObject order = findOrder(user, form.get("orderId"));
        return order == null ? answer(0, "订单不存在", null) : answer(1, "", order);
    }

    /** Confirms or refuses a pending (status 1) order of the signed-in doctor. */
    private MockResponse orderStatus(JsonObject user, Map<String, String> form, int status, String name) {
        JsonObject order = findOrder(user, form.get("orderId"));
        if (order == null) return answer(0, "订单不存在", null);
        if (order.get("orderStatus").getAsInt() != 1) return answer(0, "订单状态已变化", null);
        order.addProperty("orderStatus", status);
        order.addProperty("orderStatusName", name);
        if (form.containsKey("refundReason")) order.addProperty("refundReason", form.get("refundReason"));
        order.add("buttonVoList", new JsonArray());
        inquiries.orderChanged(user, form.get("orderId"), status, form);
        return answer(1, "", null);
    }

    private JsonObject findOrder(JsonObject user, String orderId) {
        for (JsonElement e : orders) {
            JsonObject order = e.getAsJsonObject();
            if (ownOrder(user, order) && order.get("orderId").getAsString().equals(orderId)) return order;
        }
        return null;
    }

    private static boolean ownOrder(JsonObject user, JsonObject order) {
        JsonObject doctor = user.getAsJsonObject("doctor");
        return doctor != null && doctor.get("doctorId").getAsString().equals(order.get("doctorId").getAsString());
    }

    private MockResponse role(JsonObject user, String role, String missing) {
        JsonElement data = user.get(role);
        return data == null ? answer(0, missing, null) : answer(1, "", data);
    }

    private JsonObject config() {
        JsonObject config = seed.getAsJsonObject("config").deepCopy();
        config.getAsJsonObject("setting").addProperty("websocket", wsUrl());
        config.getAsJsonObject("setting").add("allowDomains", gson.toJsonTree(new String[]{server.getHostName(), "m.appsite.example"}));
        config.getAsJsonObject("setting").addProperty("areaDict", url + "/static/areaDict.json?version=" + seed.getAsJsonArray("areas").size());
        return config;
    }

    private MockResponse uploadGrant(Map<String, String> form) {
        String name = form.getOrDefault("fileName", "file").replaceAll("[^\\w.-]", "_");
        String key = "upload/" + form.getOrDefault("businessId", "0") + "/" + UUID.randomUUID().toString().replace("-", "") + "-" + name;
        String policy = Base64.getEncoder().encodeToString(("{\"key\":\"" + key + "\"}").getBytes(StandardCharsets.UTF_8));
        String signature = md5(policy + key);
        grants.put(key, signature);
        JsonObject oss = new JsonObject();
        oss.addProperty("accessId", "stand-in");
        oss.addProperty("policy", policy);
        oss.addProperty("signature", signature);
        oss.addProperty("key", key);
        oss.addProperty("callback", "");
        oss.addProperty("host", url + "/oss");
        oss.addProperty("linkUrl", url + "/oss/" + key);
        return answer(1, "", oss);
    }

    private MockResponse oss(RecordedRequest request, String path) {
        if (request.getMethod().equals("GET")) {
            byte[] bytes = files.get(path.substring("/oss/".length()));
            if (bytes == null) return new MockResponse().setResponseCode(404);
            String type = URLConnection.guessContentTypeFromName(path);
            return new MockResponse().setHeader("Content-Type", type == null ? "application/octet-stream" : type).setBody(new Buffer().write(bytes));
        }
        String contentType = request.getHeader("Content-Type");
        if (contentType == null || !contentType.contains("boundary=")) return answer(0, "需要multipart上传", null);
        Map<String, String> fields = new ConcurrentHashMap<>();
        byte[] file = null;
        try (MultipartReader reader = new MultipartReader(request.getBody(), contentType.substring(contentType.indexOf("boundary=") + 9))) {
            MultipartReader.Part part;
            while ((part = reader.nextPart()) != null) {
                String disposition = part.headers().get("Content-Disposition");
                String name = disposition.replaceAll(".*name=\"([^\"]*)\".*", "$1");
                if (disposition.contains("filename=")) file = part.body().readByteArray();
                else fields.put(name, part.body().readUtf8());
            }
        } catch (IOException e) {
            return answer(0, "上传内容无法读取", null);
        }
        String key = fields.get("key");
        // The signature is only compared with the md5 that uploadGrant stored for this key. The
        // policy's expiry and conditions are never read. Aliyun OSS instead checks a PostObject
        // signature as an HMAC-SHA1 of the policy under the access key secret.
        if (key == null || file == null || !grants.getOrDefault(key, "").equals(fields.get("signature"))) return new MockResponse().setResponseCode(403);
        files.put(key, file);
        JsonObject data = new JsonObject();
        data.addProperty("url", url + "/oss/" + key);
        // Success comes back in the app's {result, msg, data} envelope with the file's URL. A
        // PostObject to OSS with no callback or success_action_status answers 204 with an empty
        // body.
        return answer(1, "", data);
    }

    /** A chat between two members is kept under both ids, so either side reads the same messages. */
    private String chatKey(JsonObject user, Map<String, String> form) {
        String me = user.getAsJsonObject("member").get("id").getAsString();
        String target = form.getOrDefault("targetId", "");
        return me.compareTo(target) < 0 ? me + "|" + target : target + "|" + me;
    }

    private MockResponse sendMessage(JsonObject user, Map<String, String> form) {
        if (form.getOrDefault("targetId", "").isEmpty() || form.get("body") == null) return answer(0, "参数错误", null);
        JsonObject body;
        try {
            body = JsonParser.parseString(form.get("body")).getAsJsonObject();
        } catch (RuntimeException e) {
            return answer(0, "消息内容无法读取", null);
        }
        String from = user.getAsJsonObject("member").get("id").getAsString();
        if (!body.has("businessId")) body.addProperty("businessId", form.getOrDefault("businessId", "110008"));
        JsonObject packet = packet(from, form.get("targetId"), body);
        chats.computeIfAbsent(chatKey(user, form), k -> new CopyOnWriteArrayList<>()).add(packet);
        JsonObject to = memberById(form.get("targetId"));
        messages.chat(user.getAsJsonObject("member"), form.get("targetId"), to != null && to.has("nickName") ? to.get("nickName").getAsString() : form.get("targetId"),
                packet, form.getOrDefault("businessId", "110008"));
        deliver(packet);
        JsonObject answer = calls.answerSignal(user, form.get("targetId"), body);
        if (answer != null) push(form.get("targetId"), from, answer);
        return answer(1, "", packet.get("mi"));
    }

    /** One page of a chat, newest first: cursor is how many newer messages were already read, limit the page size (15). */
    private MockResponse chatMessages(JsonObject user, Map<String, String> form) {
        List<JsonObject> all = chats.getOrDefault(chatKey(user, form), new ArrayList<>());
        int cursor = Integer.parseInt(form.getOrDefault("cursor", "0"));
        int limit = Integer.parseInt(form.getOrDefault("limit", "15"));
        JsonArray list = new JsonArray();
        for (int i = all.size() - 1 - cursor; i >= 0 && list.size() < limit; i--) list.add(all.get(i));
        JsonObject page = new JsonObject();
        page.addProperty("cursor", cursor + list.size());
        page.addProperty("hasMore", cursor + list.size() < all.size() ? 1 : 0);
        page.add("list", list);
        return answer(1, "", page);
    }

    /** A message (10305) to the target's IM sockets. */
    private void push(String from, String to, JsonObject body) {
        deliver(packet(from, to, body));
    }

    /** A message as the IM socket carries it and the chat history keeps it (mt 10305, mi, si, ri, ct, b). */
    private static JsonObject packet(String from, String to, JsonObject body) {
        body.addProperty("fromId", from);
        body.addProperty("targetId", to);
        JsonObject packet = new JsonObject();
        packet.addProperty("mt", 10305);
        packet.addProperty("mi", UUID.randomUUID().toString().replace("-", ""));
        packet.addProperty("si", from);
        packet.addProperty("ri", to);
        packet.addProperty("ct", System.currentTimeMillis());
        packet.add("b", body);
        return packet;
    }

    private void deliver(JsonObject packet) {
        for (WebSocket socket : imSockets.getOrDefault(packet.get("ri").getAsString(), new ConcurrentHashMap<>()).keySet()) socket.send(gzip(gson.toJson(packet)));
    }

    /** A call order's state (status booked/ended/commented, score, talkedMs, enteredAt, reportedAt, callRecordSent). */
    public JsonObject callOrder(String orderId) {
        return calls.order(orderId);
    }

    /** The member of that id among the signed-in and the seeded ones, or null. */
    private JsonObject memberById(String id) {
        for (JsonObject u : sessions.values()) if (u.getAsJsonObject("member").get("id").getAsString().equals(id)) return u.getAsJsonObject("member");
        for (JsonElement u : seed.getAsJsonArray("users")) if (u.getAsJsonObject().getAsJsonObject("member").get("id").getAsString().equals(id)) return u.getAsJsonObject().getAsJsonObject("member");
        return null;
    }

    /** How many IM logins (10000 answered 10001) this member made. */
    public int imLogins(String memberId) {
        return imLogins.getOrDefault(memberId, 0);
    }

    /** The IM server forgets who is logged in on its sockets, as when it restarts behind a proxy that keeps them open. */
    public void forgetImLogins() {
        imSockets.clear();
    }

    /** The IM server drops every socket without a close, as when it restarts. */
    public void dropImSockets() {
        imSockets.values().forEach(open -> open.keySet().forEach(s -> ((RealWebSocket) s).failWebSocket(new IOException("dropped"), null)));
        imSockets.clear();
    }

    /** The quick-inquiry state of a call order (2 started, 3 ended). */
    public int interrogationStatus(String orderId) {
        return calls.interrogationStatus(orderId);
    }

    /** Complaints saved (/zendemex/complain/saveComplain), with the member id that made each under "from". */
    public List<Map<String, String>> complaints() {
        return messages.complaints;
    }

    /** The two members of a chat with their names and avatars. */
    private MockResponse chatUsers(JsonObject user, Map<String, String> form) {
        JsonArray users = new JsonArray();
        String target = form.getOrDefault("targetId", "");
        List<JsonObject> members = new ArrayList<>();
        members.add(user.getAsJsonObject("member"));
        for (JsonElement u : seed.getAsJsonArray("users")) {
            JsonObject member = u.getAsJsonObject().getAsJsonObject("member");
            if (member.get("id").getAsString().equals(target)) members.add(member);
        }
        for (JsonObject member : members) {
            JsonObject chatUser = new JsonObject();
            chatUser.addProperty("user_id", member.get("id").getAsString());
            chatUser.add("nickname", member.get("nickName"));
            JsonElement avatar = member.get("avatar");
            chatUser.addProperty("avatar", avatar != null && avatar.isJsonObject() ? avatar.getAsJsonObject().get("s").getAsString() : "");
            users.add(chatUser);
        }
        return answer(1, "", users);
    }

    private Map<String, String> form(RecordedRequest request) {
        Map<String, String> map = new ConcurrentHashMap<>();
        HttpUrl query = request.getRequestUrl();
        String type = request.getHeader("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            query = HttpUrl.get("http://form/?" + request.getBody().readUtf8());
        }
        for (String name : query.queryParameterNames()) {
            String value = query.queryParameter(name);
            if (value != null) map.put(name, value);
        }
        return map;
    }

    private String token(RecordedRequest request) {
        String p = request.getHeader("p");
        if (p == null || p.isEmpty()) return "";
        try {
            JsonElement token = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(p), StandardCharsets.UTF_8)).getAsJsonObject().get("token");
            return token == null || token.isJsonNull() ? "" : token.getAsString();
        } catch (RuntimeException e) {
            return "";
        }
    }

    private MockResponse answer(int result, String msg, JsonElement data) {
        JsonObject body = new JsonObject();
        body.addProperty("result", result);
        body.addProperty("msg", msg);
        body.add("data", data == null ? JsonNull.INSTANCE : data);
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(body));
    }

    private MockResponse workInfo(JsonObject user) {
        JsonObject info = seed.getAsJsonObject("reads").getAsJsonObject("/hospital/treatment/order/getDoctorWorkInfoList").deepCopy();
        if (user.has("receive")) info.add("receive", user.get("receive"));
        return answer(1, "", info);
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The IM socket: login packets (mt 10000) with a valid token answer 10001, else 10005; a login of the same member
     * from another device (loginId) sends the earlier sockets 10007 (kicked); heartbeats (mt 0, 10102) answer 1, or
     * 10009 (log in again) on a socket that is not logged in; mt 10002 closes. Messages sent over /im/user/sendMessage
     * reach the target's sockets as 10305. Answers are gzipped JSON frames.
     */
    private class ImSocket extends WebSocketListener {
        @Override
        public void onMessage(WebSocket socket, String text) {
            JsonObject packet = JsonParser.parseString(text).getAsJsonObject();
            int type = packet.get("mt").getAsInt();
            JsonObject reply = new JsonObject();
            reply.add("ti", packet.get("ti"));
            reply.add("mi", packet.get("mi"));
            reply.addProperty("ct", System.currentTimeMillis());
            if (type == 10000) {
                JsonObject body = packet.has("b") && packet.get("b").isJsonObject() ? packet.getAsJsonObject("b") : new JsonObject();
                JsonObject user = body.has("token") ? sessions.get(body.get("token").getAsString()) : null;
                reply.addProperty("mt", user == null ? 10005 : 10001);
                if (user != null) {
                    reply.addProperty("ri", user.getAsJsonObject("member").get("displayId").getAsString());
                    String member = user.getAsJsonObject("member").get("id").getAsString();
                    String device = body.has("loginId") ? body.get("loginId").getAsString() : "";
                    Map<WebSocket, String> open = imSockets.computeIfAbsent(member, k -> new ConcurrentHashMap<>());
                    for (Map.Entry<WebSocket, String> other : open.entrySet()) {
                        if (other.getValue().equals(device)) continue;
                        JsonObject kicked = new JsonObject();
                        kicked.addProperty("mt", 10007);
                        kicked.addProperty("ct", System.currentTimeMillis());
                        other.getKey().send(gzip(gson.toJson(kicked)));
                        open.remove(other.getKey());
                    }
                    open.put(socket, device);
                    imLogins.merge(member, 1, Integer::sum);
                }
            } else if (type == 0 || type == 10102) {
                boolean in = imSockets.values().stream().anyMatch(open -> open.containsKey(socket));
                reply.addProperty("mt", in ? 1 : 10009);
            } else if (type == 10002) {
                socket.close(1000, "");
                return;
            } else {
                return;
            }
            socket.send(gzip(gson.toJson(reply)));
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            imSockets.values().forEach(open -> open.remove(socket));
            socket.close(code, null);
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
        }
    }

    private static ByteString gzip(String text) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
                gz.write(text.getBytes(StandardCharsets.UTF_8));
            }
            return ByteString.of(out.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
