package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stand-in backend's consult orders, kept per signed-in member while it runs: the consultant's order list (also
 * as the cards of the common order list) and detail with confirm, refuse, refund and one change of the appointment (booking an open slot of ConsultantDesk),
 * the same orders as listener records by status and month, partial refund, a client's record orders and the
 * clients ("my cases"); and the refusal/refund reasons. Answers null for paths it does not serve.
 */
class OrderDesk {
    private static final String C = "/zendemex/Consultant/", D = "/zendemex/doctor/";
    private static final Set<String> PATHS = new HashSet<>(Arrays.asList(C + "getDoctorOrderList", C + "getDoctorOrderDetail",
            C + "consultantGoConfirm", C + "consultantCancelOrder", C + "refund", C + "updateOrderAppointmentTime",
            D + "getDoctorValidOrder", D + "getMyDoctorUser", D + "getMyListenerUser", D + "getDoctorOrderDetail", D + "doctorRefund",
            D + "getDoctorRecordOrder", D + "getListenerRecordOrder", D + "getDoctorMyRecommend"));
    private static final String[] STATUS = {"待付款", "待咨询", "待评价", "已完成", "已退款", "待完善信息", "已取消", "部分退款", "待确认", "咨询中", "已拒绝", "退款中"};
    private static final String[] SERVICE = {"", "语音咨询", "视频咨询", "面对面咨询"};

    interface Answer {
        Object answer(int result, String msg, JsonElement data);
    }

    private final Map<String, List<JsonObject>> books = new ConcurrentHashMap<>();
    private final ConsultantDesk consultant;

    OrderDesk(ConsultantDesk consultant) {
        this.consultant = consultant;
    }

    Object handle(String path, Map<String, String> form, JsonObject user, Answer out) {
        if (path.equals(C + "getRefundReason")) return out.answer(1, "", reasons());
        if (!PATHS.contains(path)) return null;
        List<JsonObject> orders = book(user);
        synchronized (orders) {
            JsonObject order = find(orders, form.get("orderId"));
            switch (path.substring(path.lastIndexOf('/') + 1)) {
                case "getDoctorOrderList": return out.answer(1, "", page(orders, form, false));
                case "getMyDoctorUser":
                case "getMyListenerUser": return out.answer(1, "", page(orders, form, true));
                case "getDoctorValidOrder":
                    JsonObject count = new JsonObject();
                    count.addProperty("validOrderTotal", orders.stream().filter(o -> inMonth(o, form.get("time")) && valid(o)).count());
                    return out.answer(1, "", count);
                case "getDoctorRecordOrder":
                case "getListenerRecordOrder":
                    JsonArray records = new JsonArray();
                    for (JsonObject o : orders) if (o.get("userId").getAsString().equals(form.get("userId"))) records.add(listenerItem(o));
                    return out.answer(1, "", records);
                case "getDoctorMyRecommend": return out.answer(1, "", clients(orders, form));
                default:
                    if (order == null) return out.answer(0, "订单不存在", null);
                    return act(path, order, form, user, out);
            }
        }
    }

    /** The member's orders; callers lock the list. */
    List<JsonObject> book(JsonObject user) {
        return books.computeIfAbsent(user.getAsJsonObject("member").get("id").getAsString(), k -> seed());
    }

    /** The member's orders as the order list's cards (158) hold them; transferType 3, as the doctor's consult orders have it. */
    List<JsonObject> cards(JsonObject user) {
        List<JsonObject> cards = new ArrayList<>();
        List<JsonObject> orders = book(user);
        synchronized (orders) {
            for (JsonObject o : orders) {
                JsonObject card = new JsonObject();
                card.addProperty("orderId", o.get("orderId").getAsString());
                card.add("orderStatus", o.get("orderStatus"));
                card.addProperty("orderStatusName", STATUS[o.get("orderStatus").getAsInt()]);
                card.addProperty("transferType", "3");
                card.addProperty("serviceIcon", "");
                card.addProperty("subject", "咨询");
                card.add("nickName", o.get("nickName"));
                card.addProperty("goodsName", SERVICE[o.get("serviceType").getAsInt()]);
                card.addProperty("serviceDesc", SERVICE[o.get("serviceType").getAsInt()] + " 50分钟");
                card.addProperty("description", time(o.get("startTime").getAsLong()));
                card.add("payTime", o.get("payTime"));
                card.add("orderPrice", o.get("price"));
                card.addProperty("scheme", "");
                cards.add(card);
            }
        }
        return cards;
    }

    private Object act(String path, JsonObject order, Map<String, String> form, JsonObject user, Answer out) {
        int status = order.get("orderStatus").getAsInt();
        String reason = form.getOrDefault("refundReason", "").trim();
        switch (path.substring(path.lastIndexOf('/') + 1)) {
            case "getDoctorOrderDetail": return out.answer(1, "", path.startsWith(C) ? detail(order, user) : listenerDetail(order));
            case "consultantGoConfirm":
                if (status != 8) return out.answer(0, "订单状态已变化", null);
                return done(order, 1, out);
            case "consultantCancelOrder":
                if (reason.isEmpty()) return out.answer(0, "请选择拒绝原因", null);
                if (status != 8) return out.answer(0, "订单状态已变化", null);
                order.addProperty("refundReason", reason);
                return done(order, 10, out);
            case "refund":
                if (reason.isEmpty()) return out.answer(0, "请选择退款原因", null);
                if (status != 1 && status != 8) return out.answer(0, "订单状态已变化", null);
                order.addProperty("refundReason", reason);
                order.addProperty("refundAmount", order.get("price").getAsDouble());
                return done(order, 4, out);
            case "doctorRefund":
                double amount;
                try {
                    amount = Double.parseDouble(form.getOrDefault("amount", ""));
                } catch (NumberFormatException e) {
                    amount = -1;
                }
                if (reason.isEmpty()) return out.answer(0, "请填写退款原因", null);
                if (amount <= 0 || amount > order.get("price").getAsDouble()) return out.answer(0, "退款金额有误", null);
                if (!valid(order)) return out.answer(0, "订单状态已变化", null);
                order.addProperty("refundReason", reason);
                order.addProperty("refundAmount", amount);
                order.addProperty("orderStatus", 7);
                JsonObject refund = new JsonObject();
                refund.add("orderId", order.get("orderId"));
                refund.addProperty("refundAmount", amount);
                return out.answer(1, "", refund);
            default: // updateOrderAppointmentTime
                if (order.get("timeChanged").getAsBoolean()) return out.answer(0, "每个订单只有一次修改时段的机会", null);
                if (status != 1 && status != 8) return out.answer(0, "订单状态已变化", null);
                JsonObject consultantInfo = user.getAsJsonObject("consultant");
                JsonObject slot = consultantInfo == null ? null
                        : consultant.book(consultantInfo.get("doctorId").getAsString(), form.getOrDefault("timeId", ""), order.get("orderId").getAsLong());
                if (slot == null) return out.answer(0, "该时段不可预约，请重新选择", null);
                order.add("startTime", slot.get("startTime"));
                order.addProperty("timeChanged", true);
                return out.answer(1, "", null);
        }
    }

    private static Object done(JsonObject order, int status, Answer out) {
        order.addProperty("orderStatus", status);
        return out.answer(1, "", null);
    }

    /** Three clients and four orders: one to confirm, one booked, one to review, one finished. */
    private static List<JsonObject> seed() {
        long now = System.currentTimeMillis(), hour = 3600_000L, day = 24 * hour;
        List<JsonObject> orders = new ArrayList<>();
        orders.add(order(3001, "u501", "张三", 1, 8, 2, 200, now - 2 * hour, now + 2 * day));
        orders.add(order(3002, "u502", "李四", 2, 1, 1, 150, now - day, now + 3 * day));
        orders.add(order(3003, "u501", "张三", 1, 2, 2, 200, now - 8 * day, now - 6 * day));
        orders.add(order(3004, "u503", "王五", 1, 3, 3, 100, now - 20 * day, now - 18 * day));
        return orders;
    }

    private static JsonObject order(long id, String userId, String name, int sex, int status, int serviceType, double price, long payTime, long startTime) {
        JsonObject o = new JsonObject();
        o.addProperty("orderId", id);
        o.addProperty("userId", userId);
        o.addProperty("nickName", name);
        o.addProperty("sex", sex);
        o.addProperty("age", 30);
        o.addProperty("orderStatus", status);
        o.addProperty("serviceType", serviceType);
        o.addProperty("price", price);
        o.addProperty("payTime", payTime);
        o.addProperty("startTime", startTime);
        o.addProperty("duration", 50 * 60_000L);
        o.addProperty("timeChanged", false);
        return o;
    }

    private static JsonObject find(List<JsonObject> orders, String orderId) {
        for (JsonObject o : orders) if (o.get("orderId").getAsString().equals(orderId)) return o;
        return null;
    }

    private static boolean valid(JsonObject o) {
        int s = o.get("orderStatus").getAsInt();
        return s == 1 || s == 2 || s == 3 || s == 8 || s == 9;
    }

    /** time is "yyyy-M" (a month) or empty for every order; the month of the appointment counts. */
    private static boolean inMonth(JsonObject o, String time) {
        return time == null || time.isEmpty() || new SimpleDateFormat("yyyy-M", Locale.CHINA).format(new Date(o.get("startTime").getAsLong())).equals(time);
    }

    /** Orders of orderStatus ("-1" or none: all) and month, newest appointment first, by page and limit. */
    private static JsonObject page(List<JsonObject> orders, Map<String, String> form, boolean listener) {
        String status = form.getOrDefault("orderStatus", "-1");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject o : orders) {
            if ((status.equals("-1") || status.equals(o.get("orderStatus").getAsString())) && inMonth(o, form.get("time"))) hits.add(o);
        }
        hits.sort((a, b) -> Long.compare(b.get("startTime").getAsLong(), a.get("startTime").getAsLong()));
        int page = Math.max(1, Integer.parseInt(form.getOrDefault("page", "1"))), limit = Integer.parseInt(form.getOrDefault("limit", "10"));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(hits.size(), page * limit); i++) list.add(listener ? listenerItem(hits.get(i)) : consultItem(hits.get(i)));
        JsonObject result = new JsonObject();
        result.addProperty("cursor", page);
        result.addProperty("hasMore", page * limit < hits.size() ? 1 : 0);
        result.add("list", list);
        return result;
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
    }

    private static JsonArray buttons(JsonObject o) {
        JsonArray list = new JsonArray();
        switch (o.get("orderStatus").getAsInt()) {
            case 8: list.add(button("拒绝", "")); list.add(button("确认", "")); break;
            case 1: list.add(button("退款", "")); list.add(button("开始咨询", "zdhealth://consult/order_into_room?orderId=" + o.get("orderId").getAsString())); break;
            default: break;
        }
        return list;
    }

    private static JsonObject button(String title, String scheme) {
        JsonObject b = new JsonObject();
        b.addProperty("title", title);
        b.addProperty("scheme", scheme);
        return b;
    }

    private static JsonObject consultItem(JsonObject o) {
        JsonObject item = new JsonObject();
        item.addProperty("consultOrderId", o.get("orderId").getAsString());
        item.add("nickName", o.get("nickName"));
        item.add("covers", new JsonArray());
        item.addProperty("serviceTitle", SERVICE[o.get("serviceType").getAsInt()] + " 50分钟");
        for (String k : new String[]{"serviceType", "orderStatus", "startTime", "payTime"}) item.add(k, o.get(k));
        item.add("orderPrice", o.get("price"));
        item.addProperty("appointmentTime", time(o.get("startTime").getAsLong()));
        item.addProperty("longServiceCount", 1);
        item.add("buttonVoList", buttons(o));
        return item;
    }

    private static JsonObject entry(String title, String text, int status) {
        JsonObject e = new JsonObject();
        e.addProperty("title", title);
        e.addProperty("text", text);
        e.addProperty("status", status);
        return e;
    }

    /** The consultant's detail: the service and appointment (status 11: may be changed once, 12: changed), then the order's facts. */
    private static JsonObject detail(JsonObject o, JsonObject user) {
        JsonObject d = consultItem(o);
        d.addProperty("doctorId", Long.parseLong("0" + user.getAsJsonObject("member").get("consultId").getAsString().replaceAll("\\D", "")));
        d.addProperty("serviceId", o.get("serviceType").getAsLong());
        d.addProperty("orderPrice", o.get("price").getAsString());
        int status = o.get("orderStatus").getAsInt();
        JsonArray content = new JsonArray(), facts = new JsonArray(), entries = new JsonArray();
        content.add(entry("咨询服务", d.get("serviceTitle").getAsString(), 2));
        content.add(entry("预约时间", d.get("appointmentTime").getAsString(), o.get("timeChanged").getAsBoolean() ? 12 : status == 1 || status == 8 ? 11 : 2));
        facts.add(entry("订单编号", o.get("orderId").getAsString(), 5));
        facts.add(entry("下单时间", time(o.get("payTime").getAsLong()), 2));
        facts.add(entry("订单状态", STATUS[status], 2));
        if (o.has("refundReason")) facts.add(entry("原因", o.get("refundReason").getAsString(), 2));
        entries.add(content);
        entries.add(facts);
        d.add("entryList", entries);
        return d;
    }

    private static JsonObject avatar() {
        return JsonParser.parseString("{\"s\":\"\",\"m\":\"\",\"b\":\"\"}").getAsJsonObject();
    }

    private static JsonObject listenerItem(JsonObject o) {
        JsonObject ext = new JsonObject();
        ext.add("avatar", avatar());
        ext.addProperty("orderId", o.get("orderId").getAsString());
        for (String k : new String[]{"nickName", "price", "orderStatus", "serviceType", "duration"}) ext.add(k, o.get(k));
        ext.addProperty("worktime", time(o.get("startTime").getAsLong()));
        ext.add("createTime", o.get("payTime"));
        ext.addProperty("overDuration", 0);
        ext.add("buttonVoList", new JsonArray());
        JsonObject item = new JsonObject();
        item.add("title", o.get("nickName"));
        item.add("ext", ext);
        return item;
    }

    private static JsonObject listenerDetail(JsonObject o) {
        JsonObject d = new JsonObject();
        d.add("avatar", avatar());
        d.add("nickName", o.get("nickName"));
        d.add("orderStatus", o.get("orderStatus"));
        d.add("buttonVoList", buttons(o));
        JsonArray entries = new JsonArray();
        entries.add(entry("咨询服务", SERVICE[o.get("serviceType").getAsInt()] + " 50分钟", 2));
        entries.add(entry("预约时间", time(o.get("startTime").getAsLong()), 2));
        entries.add(entry("订单编号", o.get("orderId").getAsString(), 5));
        entries.add(entry("订单金额", "¥" + o.get("price").getAsString(), 2));
        if (o.has("refundAmount")) entries.add(entry("退款金额", "¥" + o.get("refundAmount").getAsString(), 2));
        d.add("entryList", entries);
        return d;
    }

    /** The clients who ordered, each once, with how many orders they placed, a page of them by page and limit. */
    private static JsonArray clients(List<JsonObject> orders, Map<String, String> form) {
        Map<String, JsonObject> byUser = new LinkedHashMap<>();
        for (JsonObject o : orders) {
            JsonObject c = byUser.computeIfAbsent(o.get("userId").getAsString(), k -> {
                JsonObject n = new JsonObject();
                n.add("avatar", avatar());
                n.add("displayName", o.get("nickName"));
                n.addProperty("userId", k);
                n.add("sex", o.get("sex"));
                n.add("age", o.get("age"));
                n.addProperty("orderCount", 0);
                return n;
            });
            c.addProperty("orderCount", c.get("orderCount").getAsInt() + 1);
        }
        int page = Math.max(1, Integer.parseInt(form.getOrDefault("page", "1"))), limit = Integer.parseInt(form.getOrDefault("limit", "10"));
        JsonArray list = new JsonArray();
        byUser.values().stream().skip((long) (page - 1) * limit).limit(limit).forEach(list::add);
        return list;
    }

    private static JsonArray reasons() {
        JsonArray list = new JsonArray();
        String[] titles = {"时间冲突", "来访者需求不匹配", "其他原因"};
        for (int i = 0; i < titles.length; i++) {
            JsonObject r = new JsonObject();
            r.addProperty("serviceId", i + 1);
            r.addProperty("status", 0);
            r.addProperty("title", titles[i]);
            r.addProperty("desc", "");
            list.add(r);
        }
        return list;
    }
}
