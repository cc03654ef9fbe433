package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The call-room paths of the stand-in backend (waiting room, room token, call reports, end and rating of a voice or
 * video consult order), on the orders of calls.json, whose start times count from when the backend starts. Answers
 * null for paths it does not serve.
 */
class CallDesk {
    private static final long MINUTE = 60_000L;

    interface Answer {
        Object answer(int result, String msg, JsonElement data);
    }

    private final JsonObject assistant;
    private final Map<String, JsonObject> orders = new ConcurrentHashMap<>();

    CallDesk() throws IOException {
        JsonObject seed;
        try (InputStreamReader reader = new InputStreamReader(CallDesk.class.getResourceAsStream("calls.json"), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(reader).getAsJsonObject();
        }
        assistant = seed.getAsJsonObject("assistant");
        long now = System.currentTimeMillis();
        for (JsonElement e : seed.getAsJsonArray("orders")) {
            JsonObject order = e.getAsJsonObject().deepCopy();
            order.addProperty("startMs", now + order.get("startInMinutes").getAsLong() * MINUTE);
            order.addProperty("durationMs", order.get("durationMinutes").getAsLong() * MINUTE);
            order.addProperty("talkedMs", 0L);
            order.addProperty("status", "booked");
            orders.put(order.get("orderId").getAsString(), order);
        }
    }

    Object handle(String path, Map<String, String> form, JsonObject user, Answer out) {
        switch (path) {
            case "/hospital/order/getInRoomByOrderId": return room(form, user, out);
            case "/zendemex/talk/roomInfo": return roomInfo(form, user, out);
            case "/im/user/getThroughToken": return token(form, user, out);
            case "/im/custom/getImCustom": return out.answer(1, "", assistant);
            case "/zendemex/consultOrder/orderReport": return report(form, user, out);
            case "/hospital/treatment/order/reportOrderDuration": return duration(form, out);
            case "/zendemex/consultOrder/updateStatus":
            case "/example/consultOrder/updateStatus": return status(form, "ended", out);
            case "/zendemex/consultOrder/commentUpdateStatus":
            case "/example/consultOrder/commentUpdateStatus": return status(form, "commented", out);
            case "/interaction/score/createCommentAndScore": return score(form, out);
            case "/hospital/order/sendMessageCallRecord": return status(form, null, out);
            case "/hospital/treatment/order/getInProgressOrderByDoctor": return inquiry(form, user, out);
            case "/hospital/treatment/order/interrogationEnd": return endInquiry(form, user, out);
            default: return null;
        }
    }

    private JsonObject mine(String orderId, JsonObject user) {
        JsonObject order = orderId == null ? null : orders.get(orderId);
        if (order == null || !order.get("doctor").getAsString().equals(member(user).get("id").getAsString())) return null;
        return order;
    }

    private static JsonObject member(JsonObject user) {
        return user.getAsJsonObject("member");
    }

    private Object room(Map<String, String> form, JsonObject user, Answer out) {
        JsonObject order = mine(form.get("orderId"), user);
        if (order == null) return out.answer(0, "订单不存在", null);
        long now = System.currentTimeMillis();
        long start = order.get("startMs").getAsLong();
        JsonObject doctor = new JsonObject();
        JsonObject m = member(user);
        doctor.addProperty("userId", m.get("displayId").getAsString());
        doctor.addProperty("name", m.has("nickName") ? m.get("nickName").getAsString() : "");
        doctor.addProperty("avatar", m.has("avatar") ? m.getAsJsonObject("avatar").get("m").getAsString() : "");
        JsonObject info = new JsonObject();
        info.addProperty("serviceType", order.get("serviceType").getAsInt());
        info.addProperty("startTime", new SimpleDateFormat("HH:mm").format(new Date(start)));
        info.addProperty("times", Math.max(0L, start - now));
        info.addProperty("surplusDuration", surplus(order));
        info.addProperty("ifAllowEnter", now >= start - 5 * MINUTE ? 1 : 0);
        JsonObject data = new JsonObject();
        data.add("doctor", doctor);
        data.add("user", order.get("user"));
        data.add("serviceInfo", info);
        return out.answer(1, "", data);
    }

    private static long surplus(JsonObject order) {
        return Math.max(0L, order.get("durationMs").getAsLong() - Math.max(0L, System.currentTimeMillis() - order.get("startMs").getAsLong()));
    }

    /** The chat peer's call room (RoomInfoBean): this doctor's order with that user and its time left; the user is online. */
    private Object roomInfo(Map<String, String> form, JsonObject user, Answer out) {
        for (JsonObject order : orders.values()) {
            JsonObject peer = order.getAsJsonObject("user");
            if (order.get("doctor").getAsString().equals(member(user).get("id").getAsString()) && peer.get("userId").getAsString().equals(form.get("targetId"))) {
                JsonObject images = new JsonObject();
                for (String size : new String[]{"s", "m", "b"}) images.add(size, peer.get("avatar"));
                JsonObject cover = new JsonObject();
                cover.add("images", images);
                JsonArray covers = new JsonArray();
                covers.add(cover);
                JsonObject data = new JsonObject();
                data.add("covers", covers);
                data.add("nickName", peer.get("name"));
                data.addProperty("onLine", 1);
                data.add("orderId", order.get("orderId"));
                data.addProperty("surplusDuration", surplus(order));
                return out.answer(1, "", data);
            }
        }
        return out.answer(0, "无通话订单", null);
    }

    private Object token(Map<String, String> form, JsonObject user, Answer out) {
        JsonObject order = mine(form.get("orderId"), user);
        if (order == null) return out.answer(0, "订单不存在", null);
        if (System.currentTimeMillis() < order.get("startMs").getAsLong() - 5 * MINUTE) return out.answer(0, "未到开始时间", null);
        JsonObject data = new JsonObject();
        data.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        data.addProperty("uid", member(user).get("displayId").getAsString());
        data.addProperty("roomId", "room" + order.get("orderId").getAsString());
        return out.answer(1, "", data);
    }

    /**
     * The user's side of a call order: the answer its app sends to the doctor's room signal (messageTyp 20 to the
     * order's user): into the room → it is in the room too; through (the doctor calls) → it picks up, with the RTC
     * token, its uid and the room; hold / unnormalHold hang it up (hungUp). The order is this doctor's order with the target
     * user, else the one the signal's data names (contentId). Null when there is nothing to answer.
     */
    JsonObject answerSignal(JsonObject user, String toId, JsonObject body) {
        JsonObject ext = body.has("extBean") && body.get("extBean").isJsonObject() ? body.getAsJsonObject("extBean") : null;
        if (!"20".equals(body.has("messageTyp") ? body.get("messageTyp").getAsString() : "") || ext == null || !ext.has("operation")) return null;
        JsonObject order = null;
        for (JsonObject o : orders.values()) {
            if (o.get("doctor").getAsString().equals(member(user).get("id").getAsString()) && o.getAsJsonObject("user").get("userId").getAsString().equals(toId)) order = o;
        }
        JsonObject named = ext.has("data") && ext.get("data").isJsonObject() ? ext.getAsJsonObject("data") : new JsonObject();
        if (order == null && named.has("contentId") && !named.get("contentId").isJsonNull()) order = mine(named.get("contentId").getAsString(), user);
        if (order == null) return null;
        String operation = ext.get("operation").getAsString();
        JsonObject data = new JsonObject();
        data.add("contentId", order.get("orderId"));
        switch (operation) {
            case "intoRoom": operation = "inRoom"; break;
            case "through":
                data.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
                data.add("uid", order.getAsJsonObject("user").get("userId"));
                data.addProperty("roomId", "room" + order.get("orderId").getAsString());
                break;
            case "hold":
            case "unnormalHold":
                order.addProperty("hungUp", operation);
                return null;
            default: return null;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("messageTyp", "20");
        answer.addProperty("businessId", "110008");
        JsonObject reply = new JsonObject();
        reply.addProperty("operation", operation);
        reply.add("orderId", order.get("orderId"));
        reply.add("data", data);
        answer.add("extBean", reply);
        JsonObject userBean = new JsonObject();
        userBean.add("user_id", order.getAsJsonObject("user").get("userId"));
        userBean.add("nickname", order.getAsJsonObject("user").get("name"));
        answer.add("userBean", userBean);
        return answer;
    }

    /** An order's state: booked, ended, commented; its score, talked milliseconds and how it was hung up. */
    JsonObject order(String orderId) {
        return orders.get(orderId);
    }

    /** The doctor's quick-inquiry order with this user (as OrderIdBean), or an empty one when there is none. */
    private Object inquiry(Map<String, String> form, JsonObject user, Answer out) {
        JsonObject data = new JsonObject();
        for (JsonObject order : orders.values()) {
            if (order.get("doctor").getAsString().equals(member(user).get("id").getAsString())
                    && order.getAsJsonObject("user").get("userId").getAsString().equals(form.get("userId"))) {
                data = order.getAsJsonObject("inquiry").deepCopy();
                data.add("orderId", order.get("orderId"));
                data.add("startTime", order.get("startMs"));
            }
        }
        return out.answer(1, "", data);
    }

    /** Ends a started quick inquiry (interrogationStatus 2 → 3). */
    private Object endInquiry(Map<String, String> form, JsonObject user, Answer out) {
        JsonObject order = mine(form.get("orderId"), user);
        if (order == null) return out.answer(0, "订单不存在", null);
        JsonObject inquiry = order.getAsJsonObject("inquiry");
        if (inquiry.get("interrogationStatus").getAsInt() != 2 || System.currentTimeMillis() < order.get("startMs").getAsLong()) {
            return out.answer(0, "问诊未开始", null);
        }
        inquiry.addProperty("interrogationStatus", 3);
        return out.answer(1, "", null);
    }

    /** The quick-inquiry state of an order (interrogationStatus 3 once ended). */
    int interrogationStatus(String orderId) {
        return orders.get(orderId).getAsJsonObject("inquiry").get("interrogationStatus").getAsInt();
    }

    private Object report(Map<String, String> form, JsonObject user, Answer out) {
        for (JsonObject order : orders.values()) {
            if (order.getAsJsonObject("user").get("userId").getAsString().equals(form.get("userId"))
                    && member(user).get("displayId").getAsString().equals(form.get("doctorUserId"))) {
                String type = form.getOrDefault("type", "");
                if (!type.equals("1") && !type.equals("2")) return out.answer(0, "参数错误", null);
                order.addProperty(type.equals("1") ? "enteredAt" : "reportedAt", System.currentTimeMillis());
                return out.answer(1, "", null);
            }
        }
        return out.answer(0, "订单不存在", null);
    }

    private Object duration(Map<String, String> form, Answer out) {
        JsonObject order = orders.get(String.valueOf(form.get("orderId")));
        if (order == null) return out.answer(0, "订单不存在", null);
        long add;
        try {
            add = Long.parseLong(form.getOrDefault("duration", "0"));
        } catch (NumberFormatException e) {
            return out.answer(0, "参数错误", null);
        }
        order.addProperty("talkedMs", order.get("talkedMs").getAsLong() + Math.max(0L, add));
        return out.answer(1, "", null);
    }

    private Object status(Map<String, String> form, String status, Answer out) {
        JsonObject order = orders.get(String.valueOf(form.get("orderId")));
        if (order == null) return out.answer(0, "订单不存在", null);
        if (status == null) order.addProperty("callRecordSent", true);
        else order.addProperty("status", status);
        return out.answer(1, "", null);
    }

    private Object score(Map<String, String> form, Answer out) {
        JsonObject order = orders.get(String.valueOf(form.get("contentId")));
        if (order == null) return out.answer(0, "订单不存在", null);
        int score;
        try {
            score = (int) Float.parseFloat(form.getOrDefault("score", ""));
        } catch (NumberFormatException e) {
            score = 0;
        }
        if (score < 1 || score > 5) return out.answer(0, "请选择评分", null);
        order.addProperty("score", score);
        order.addProperty("comment", form.getOrDefault("msg", ""));
        return out.answer(1, "", null);
    }
}
