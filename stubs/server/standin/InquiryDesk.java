package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * The quick-inquiry, registration and consultation paths of the stand-in backend: the doctor's inquiry tabs and cards
 * (160) over DoctorDesk's interrogations, the list waiting for confirmation, time changes; the doctor's registrations
 * (inquiries.json) with accept/refuse; the consultant's consultation tabs, cards (161) and detail. Times in the seed are
 * days ("day") or minutes ("inMinutes") from now. State per user while it runs; answers null for paths it does not serve.
 */
class InquiryDesk {
    private static final String T = "/hospital/treatment/order/";
    private static final String REG = "/hospital/registration/";
    private static final String[][] INQUIRY_TABS = {{"待接诊", "1"}, {"进行中", "2"}, {"已完成", "3"}};
    private static final String[][] CONSULT_TABS = {{"待开始", "1"}, {"已完成", "3"}};

    private final JsonObject seed;
    private final DoctorDesk doctor;
    private final Map<String, List<JsonObject>> registrations = new ConcurrentHashMap<>();
    private final Map<String, List<JsonObject>> consults = new ConcurrentHashMap<>();

    InquiryDesk(DoctorDesk doctor) throws IOException {
        this.doctor = doctor;
        try (InputStreamReader reader = new InputStreamReader(InquiryDesk.class.getResourceAsStream("inquiries.json"), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    Object handle(String path, Map<String, String> form, JsonObject user, ConsultantDesk.Answer out) {
        switch (path) {
            case "/zendemex/Consultant/myConsultServiceTab": return out.answer(1, "", tabs(CONSULT_TABS, "my/consult/list?containerId=20107&appBusinessId=103&orderStatus="));
            case "/zendemex/Consultant/myConsultServiceCard":
                return out.answer(1, "", cards(161, consultsOf(user), c -> form.getOrDefault("orderStatus", "").equals(c.get("orderStatus").getAsString()), InquiryDesk::consultCard));
            case "/zendemex/doctorOrder/getMyConsultOrderDetail": {
                JsonObject consult = find(consultsOf(user), form.get("orderId"));
                return consult == null ? out.answer(0, "订单不存在", null) : out.answer(1, "", consult);
            }
            default: break;
        }
        if (!path.startsWith(T) && !path.startsWith(REG)) return null;
        if (!user.has("doctor")) return out.answer(0, "您还未入驻医生", null);
        List<JsonObject> inquiries = doctor.interrogations(user);
        List<JsonObject> registered = registrations.computeIfAbsent(user.getAsJsonObject("doctor").get("doctorId").getAsString(), k -> timed(copy("registrations")));
        synchronized (this) {
            switch (path) {
                case T + "getInterrogationListTab": return out.answer(1, "", tabs(INQUIRY_TABS, "my/inquiry/list?containerId=20116&appBusinessId=101&interrogationStatus="));
                case T + "getInterrogationList":
                    return out.answer(1, "", cards(160, inquiries, i -> form.getOrDefault("interrogationStatus", "").equals(i.get("interrogationStatus").getAsString()), InquiryDesk::inquiryCard));
                case T + "getDoctorPendingConsultationOrderList": {
                    JsonArray list = new JsonArray();
                    inquiries.stream().filter(i -> i.get("interrogationStatus").getAsInt() == 1).forEach(i -> list.add(pending(i)));
                    return out.answer(1, "ok", page(list));
                }
                case T + "updateAppointmentTime": {
                    JsonObject inquiry = find(inquiries, form.get("orderId"));
                    if (inquiry == null || inquiry.get("interrogationStatus").getAsInt() != 2) return out.answer(0, "问诊状态已变化", null);
                    at(inquiry, Long.parseLong(form.getOrDefault("time", "0")));
                    if (form.containsKey("remark")) inquiry.addProperty("remark", form.get("remark"));
                    return out.answer(1, "", null);
                }
                case REG + "getRegistrationByDoctorId":
                    return out.answer(1, "", cards(160, registered, r -> form.getOrDefault("orderStatus", "").equals(r.get("orderStatus").getAsString()), InquiryDesk::registrationCard));
                case REG + "getRegistrationOrderByOrderId": {
                    JsonObject registration = find(registered, form.get("orderId"));
                    return registration == null ? out.answer(0, "挂号单不存在", null) : out.answer(1, "", registration);
                }
                case REG + "acceptOrRefuseRegistrationOrder": return decide(find(registered, form.get("orderId")), form, out);
                default: return null;
            }
        }
    }

    /** Backend's doctorGoConfirm / doctorRefuseOrder changed an order: its interrogation follows (2 in progress at the chosen time, 4 refused). */
    void orderChanged(JsonObject user, String orderId, int status, Map<String, String> form) {
        JsonObject inquiry = user.has("doctor") ? find(doctor.interrogations(user), orderId) : null;
        if (inquiry == null) return;
        inquiry.addProperty("interrogationStatus", status == 2 ? 2 : 4);
        if (form.containsKey("time")) at(inquiry, Long.parseLong(form.get("time")));
        if (form.containsKey("remark")) inquiry.addProperty("remark", form.get("remark"));
    }

    private Object decide(JsonObject registration, Map<String, String> form, ConsultantDesk.Answer out) {
        if (registration == null) return out.answer(0, "挂号单不存在", null);
        if (registration.get("confirmStatus").getAsInt() != 0) return out.answer(0, "挂号单状态已变化", null);
        boolean accept = "1".equals(form.get("status"));
        registration.addProperty("confirmStatus", accept ? 1 : 2);
        if (accept) {
            long time = Long.parseLong(form.getOrDefault("startTime", "0"));
            registration.addProperty("startTime", time);
            registration.addProperty("interrogationTimeStr", format(time));
        } else {
            registration.addProperty("orderStatus", 6);
        }
        registration.addProperty("remark", form.getOrDefault("remark", ""));
        return out.answer(1, "", new JsonPrimitive(true));
    }

    /** Turns "day" (days from today) into the day's start (startTimeZero / interrogationTime) and "inMinutes" into startTime. */
    static List<JsonObject> timed(List<JsonObject> items) {
        long midnight = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        for (JsonObject item : items) {
            if (item.has("day")) {
                long zero = midnight + item.get("day").getAsLong() * 86400000L;
                item.addProperty("startTimeZero", zero);
                item.addProperty("interrogationTime", zero);
                item.addProperty("interrogationTimeStr", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(zero)));
                at(item, zero + item.get("hour").getAsLong() * 3600000L);
            }
            if (item.has("inMinutes")) {
                at(item, System.currentTimeMillis() + item.get("inMinutes").getAsLong() * 60000L);
                item.addProperty("appointmentTime", item.get("startTimeFormat").getAsString());
            }
        }
        return items;
    }

    private static void at(JsonObject item, long time) {
        item.addProperty("startTime", time);
        item.addProperty("startTimeFormat", format(time));
    }

    private static String format(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
    }

    private List<JsonObject> consultsOf(JsonObject user) {
        String id = user.has("consultant") ? user.getAsJsonObject("consultant").get("doctorId").getAsString() : "";
        return consults.computeIfAbsent(id, k -> {
            List<JsonObject> own = timed(copy("consults"));
            own.removeIf(c -> !c.get("doctorId").getAsString().equals(k));
            return own;
        });
    }

    private static JsonObject inquiryCard(JsonObject i) {
        JsonObject card = pick(i, "serviceType", "patientName", "startTime", "startTimeFormat", "interrogationStatus");
        card.addProperty("serviceIcon", "");
        card.addProperty("scheme", "zdhealth://my/inquiry/detail?orderId=" + i.get("orderId").getAsString() + "&inquiryId=" + i.get("interrogationId").getAsString());
        return card;
    }

    private static JsonObject registrationCard(JsonObject r) {
        JsonObject card = pick(r, "serviceType", "patientName", "startTime", "startTimeFormat");
        card.addProperty("interrogationStatus", r.get("orderStatus").getAsInt() == 6 ? 3 : r.get("confirmStatus").getAsInt() == 0 ? 1 : 2);
        String title = r.get("confirmStatus").getAsInt() == 0 ? "待确认" : "挂号详情";
        card.addProperty("scheme", "zdhealth://my/register/detail?orderId=" + r.get("orderId").getAsString() + "&title=" + title
                + (r.get("confirmStatus").getAsInt() == 0 ? "" : "&hideBottom=true"));
        return card;
    }

    private static JsonObject consultCard(JsonObject c) {
        JsonObject card = pick(c, "serviceName", "patientName", "startTime");
        card.addProperty("serviceType", c.get("serviceTypeValue").getAsInt());
        card.addProperty("serviceTime", c.get("appointmentTime").getAsString());
        card.addProperty("status", c.get("orderStatus").getAsInt());
        card.addProperty("scheme", "zdhealth://my/consult/detail?orderId=" + c.get("orderId").getAsString() + "&status=" + c.get("orderStatus").getAsString());
        card.addProperty("addCaseScheme", c.get("addCaseScheme").getAsString());
        return card;
    }

    private static JsonObject pending(JsonObject i) {
        JsonObject order = new JsonObject();
        order.add("name", i.get("patientName"));
        order.addProperty("serviceIcon", "");
        order.addProperty("serviceTypeDesc", new String[]{"", "图文问诊", "语音问诊", "视频问诊"}[i.get("serviceType").getAsInt()]);
        order.add("appointmentTime", i.get("startTimeFormat"));
        order.add("payTime", i.get("createTime"));
        order.addProperty("gender", "女".equals(i.get("sex").getAsString()) ? 2 : 1);
        order.add("age", i.get("age"));
        order.addProperty("orderStatus", 1);
        order.addProperty("isFirst", true);
        order.addProperty("scheme", inquiryCard(i).get("scheme").getAsString());
        return order;
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject to = new JsonObject();
        for (String key : keys) to.add(key, from.get(key));
        return to;
    }

    private static JsonObject tabs(String[][] tabs, String scheme) {
        JsonArray items = new JsonArray();
        for (String[] tab : tabs) {
            JsonObject item = new JsonObject();
            item.addProperty("title", tab[0]);
            item.addProperty("scheme", "zdhealth://" + scheme + tab[1]);
            items.add(item);
        }
        JsonObject card = new JsonObject();
        card.addProperty("cardType", 125);
        card.add("item", items);
        JsonArray list = new JsonArray();
        list.add(card);
        return page(list);
    }

    private static JsonObject cards(int type, List<JsonObject> items, Predicate<JsonObject> keep, Function<JsonObject, JsonObject> toCard) {
        JsonArray list = new JsonArray();
        items.stream().filter(keep).forEach(i -> {
            JsonObject card = new JsonObject();
            card.addProperty("cardType", type);
            card.add("singleItem", toCard.apply(i));
            list.add(card);
        });
        return page(list);
    }

    private static JsonObject page(JsonArray list) {
        JsonObject page = new JsonObject();
        page.add("list", list);
        page.addProperty("hasMore", 0);
        page.addProperty("cursor", 0);
        return page;
    }

    private static JsonObject find(List<JsonObject> items, String orderId) {
        for (JsonObject item : items) if (item.get("orderId").getAsString().equals(orderId)) return item;
        return null;
    }

    private List<JsonObject> copy(String key) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray(key)) list.add(e.getAsJsonObject().deepCopy());
        return list;
    }
}
