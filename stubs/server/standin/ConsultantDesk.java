/*
 * Keeps one Desk per consultant doctorId, created on first use and locked for each request and
 * booking; paths outside its prefix or switch give null. A Desk holds the order switches,
 * services, long services and time slots. Slots from one save share a group id, so a delete with
 * type 1 removes that group's free slots together. A new slot that overlaps any existing slot is
 * refused on its first day and skipped on later days. book lets another desk claim a free slot by
 * timeId by writing the order id into it, and the calendars then show that slot as taken. New
 * services are refused once five exist, and the list of own services puts topped ones first and
 * then sorts by listOrder. Tags, regions and service types come from fixed JSON.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The consultant's workbench paths (/zendemex/Consultant/...) of the stand-in backend, with state per consultant while
 * it runs: the two order switches, the services (shelf, top, order, review state) and the bookable time slots of the
 * next seven days. Answers null for paths it does not serve.
 */
class ConsultantDesk {
    private static final String C = "/zendemex/Consultant/";
    private static final String[] WEEK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    private static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm");

    interface Answer {
        Object answer(int result, String msg, JsonElement data);
    }

    private final Map<String, Desk> desks = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(100);
    private final ZoneId zone = ZoneId.systemDefault();

    private class Desk {
        int appointmentStatus = 1;
        int receive = 1;
        final List<JsonObject> services = new ArrayList<>();
        final List<JsonObject> slots = new ArrayList<>();
        final List<JsonObject> longServices = new ArrayList<>();
    }

    Object handle(String path, Map<String, String> form, JsonObject user, Answer out) {
        if (!path.startsWith(C)) return null;
        JsonObject consultant = user.has("consultant") ? user.getAsJsonObject("consultant") : null;
        if (consultant == null) return out.answer(0, "您还未入驻咨询师", null);
        String doctorId = consultant.get("doctorId").getAsString();
        Desk desk = desks.computeIfAbsent(doctorId, k -> new Desk());
        synchronized (desk) {
            switch (path.substring(C.length())) {
                case "getConsultantHomePage": return out.answer(1, "", home(desk, user, doctorId));
                case "getServiceCalendar": return out.answer(1, "", calendar(desk, LocalDate.now(zone), 7));
                case "getWorkPlatformTime": return out.answer(1, "", calendar(desk, day(form.get("dayTimeStamp")), 1));
                case "getTodayInProgressOrderList": return out.answer(1, "", new JsonArray());
                case "switchReceiveOrder":
                    desk.appointmentStatus = number(form.get("appointmentStatus"), desk.appointmentStatus);
                    desk.receive = number(form.get("receiveStatus"), desk.receive);
                    return out.answer(1, "", null);
                case "deleteServiceTime": return deleteTime(desk, form, out);
                case "saveServiceTime": return saveTime(desk, form, out);
                case "getServiceItemList": return out.answer(1, "", page(servicesOf(desk, number(form.get("duration"), -1L))));
                case "getMyServiceItem": return out.answer(1, "", page(myServices(desk, (int) number(form.get("status"), 1L))));
                case "saveServiceItem": return saveService(desk, form, doctorId, null, out);
                case "updateServiceItem": return updateService(desk, form, doctorId, out);
                case "deleteServiceItem":
                    desk.services.removeIf(s -> s.get("serviceId").getAsString().equals(form.get("serviceId")));
                    return out.answer(1, "", null);
                case "getServiceItem": return serviceItem(desk, form, out);
                case "getServiceInfo": return out.answer(1, "", serviceInfo(desk));
                case "saveConsultantLongServiceItem": return saveLongService(desk, form, doctorId, null, out);
                case "updateConsultantLongServiceItem":
                    return saveLongService(desk, form, doctorId, findLong(desk, form.get("longServiceId")), out);
                case "deleteConsultantLongServiceItem":
                    desk.longServices.removeIf(l -> l.get("longServiceId").getAsString().equals(form.get("longServiceId")));
                    return out.answer(1, "", null);
                case "getConsultantTags": return out.answer(1, "", tags());
                case "getResList": return out.answer(1, "", regions());
                case "doctorUser/getAppServiceCalendar": return out.answer(1, "", bookable(desks.getOrDefault(form.get("doctorId"), desk)));
                default: return null;
            }
        }
    }

    /** Books an open slot of this consultant for an order (OrderDesk's change of appointment); null when timeId names no open slot. */
    JsonObject book(String doctorId, String timeId, long orderId) {
        Desk desk = desks.computeIfAbsent(doctorId, k -> new Desk());
        synchronized (desk) {
            for (JsonObject slot : desk.slots) {
                if (slot.get("timeId").getAsString().equals(timeId) && slot.get("orderId").getAsLong() == 0) {
                    slot.addProperty("orderId", orderId);
                    return slot;
                }
            }
        }
        return null;
    }

    private JsonObject home(Desk desk, JsonObject user, String doctorId) {
        JsonObject member = user.getAsJsonObject("member");
        JsonObject home = new JsonObject();
        home.addProperty("doctorId", number(doctorId.replaceAll("\\D", ""), 0L));
        home.addProperty("recommendDoctor", false);
        home.add("nickName", member.get("nickName"));
        home.addProperty("label", "");
        home.add("authStatus", user.getAsJsonObject("consultant").get("authStatus"));
        home.addProperty("appointmentStatus", desk.appointmentStatus);
        home.addProperty("receive", desk.receive);
        home.add("covers", new JsonArray());
        JsonArray counts = new JsonArray();
        long today = LocalDate.now(zone).atStartOfDay(zone).toInstant().toEpochMilli();
        counts.add(count(desk.slots.stream().filter(s -> s.get("workDate").getAsLong() == today).count(), "今日时段"));
        counts.add(count(desk.slots.stream().filter(s -> s.get("orderId").getAsLong() != 0).count(), "已预约"));
        counts.add(count(desk.services.stream().filter(s -> s.get("status").getAsInt() == 1).count(), "服务中"));
        home.add("services", counts);
        return home;
    }

    private static JsonObject count(long number, String title) {
        JsonObject o = new JsonObject();
        o.addProperty("serviceNumber", number);
        o.addProperty("serviceTitle", title);
        return o;
    }

    private JsonArray calendar(Desk desk, LocalDate from, int days) {
        JsonArray list = new JsonArray();
        for (int i = 0; i < days; i++) {
            LocalDate date = from.plusDays(i);
            long dayStart = date.atStartOfDay(zone).toInstant().toEpochMilli();
            JsonArray am = new JsonArray(), pm = new JsonArray(), night = new JsonArray(), all = new JsonArray();
            int open = 0;
            for (JsonObject slot : desk.slots) {
                if (slot.get("workDate").getAsLong() != dayStart) continue;
                LocalDateTime start = LocalDateTime.ofInstant(Instant.ofEpochMilli(slot.get("startTime").getAsLong()), zone);
                LocalDateTime end = LocalDateTime.ofInstant(Instant.ofEpochMilli(slot.get("endTime").getAsLong()), zone);
                boolean booked = slot.get("orderId").getAsLong() != 0;
                if (!booked) open++;
                JsonObject item = new JsonObject();
                item.add("timeId", slot.get("timeId"));
                item.addProperty("servicesTimeStatus", booked ? 1 : 0);
                item.addProperty("timeRange", start.format(HM) + "-" + end.format(HM));
                item.addProperty("scheme", booked ? "zdhealth://consult/order_into_room?orderId=" + slot.get("orderId").getAsLong() : "");
                (start.getHour() < 12 ? am : start.getHour() < 18 ? pm : night).add(item);
                JsonObject time = new JsonObject();
                time.add("timeId", slot.get("timeId"));
                time.add("startTime", slot.get("startTime"));
                time.add("duration", slot.get("duration"));
                time.addProperty("durationStr", slot.get("duration").getAsLong() / 60000 + "分钟");
                time.addProperty("timeRange", item.get("timeRange").getAsString());
                time.add("orderId", slot.get("orderId"));
                time.addProperty("status", booked ? 1 : 0);
                time.addProperty("type", 1);
                time.addProperty("location", start.getHour() < 12 ? 0 : start.getHour() < 18 ? 1 : 2);
                all.add(time);
            }
            JsonObject day = new JsonObject();
            day.addProperty("month", date.getMonthValue() + "月");
            day.addProperty("day", String.valueOf(date.getDayOfMonth()));
            day.addProperty("week", date.equals(LocalDate.now(zone)) ? "今天" : WEEK[date.getDayOfWeek().getValue() - DayOfWeek.MONDAY.getValue()]);
            day.addProperty("servicesNumber", String.valueOf(all.size()));
            day.addProperty("servicesStatus", open > 0 ? 2 : 1);
            day.addProperty("timeStamp", dayStart);
            day.add("amServiceCalendarIntervalResponses", am);
            day.add("pmServiceCalendarIntervalResponses", pm);
            day.add("nightServiceCalendarIntervalResponses", night);
            day.add("serviceCalendarIntervalResponses", all);
            list.add(day);
        }
        return list;
    }

    /** The seven days as a client books them: each slot with status 1 (free) or 2 (taken), by part of the day. */
    private JsonArray bookable(Desk desk) {
        JsonArray days = new JsonArray();
        for (JsonElement e : calendar(desk, LocalDate.now(zone), 7)) {
            JsonObject day = e.getAsJsonObject(), out = new JsonObject();
            for (String k : new String[]{"month", "day", "week", "servicesStatus"}) out.add(k, day.get(k));
            String[][] parts = {{"amServiceCalendarIntervalResponses", "amServiceList"}, {"pmServiceCalendarIntervalResponses", "pmServiceList"},
                    {"nightServiceCalendarIntervalResponses", "nightServiceList"}};
            for (String[] part : parts) {
                JsonArray list = new JsonArray();
                for (JsonElement t : day.getAsJsonArray(part[0])) {
                    JsonObject slot = slot(desk, t.getAsJsonObject().get("timeId").getAsLong()), item = new JsonObject();
                    item.add("timeId", slot.get("timeId"));
                    item.add("startTime", slot.get("startTime"));
                    item.add("endTime", slot.get("endTime"));
                    item.addProperty("status", slot.get("orderId").getAsLong() == 0 ? 1 : 2);
                    list.add(item);
                }
                out.add(part[1], list);
            }
            days.add(out);
        }
        return days;
    }

    private static JsonObject slot(Desk desk, long timeId) {
        for (JsonObject s : desk.slots) if (s.get("timeId").getAsLong() == timeId) return s;
        throw new IllegalStateException("no slot " + timeId);
    }

    private Object deleteTime(Desk desk, Map<String, String> form, Answer out) {
        JsonObject slot = desk.slots.stream().filter(s -> s.get("timeId").getAsString().equals(form.get("timeId"))).findFirst().orElse(null);
        if (slot == null) return out.answer(0, "时段不存在", null);
        if (slot.get("orderId").getAsLong() != 0) return out.answer(0, "该时段已被预约，不能删除", null);
        // type 1 deletes the repeats of the slot (same start of day, same weekday or every day) that are still free
        if ("1".equals(form.get("type")) && slot.get("repeatType").getAsInt() != 0) {
            long group = slot.get("group").getAsLong();
            desk.slots.removeIf(s -> s.get("group").getAsLong() == group && s.get("orderId").getAsLong() == 0);
        } else {
            desk.slots.remove(slot);
        }
        return out.answer(1, "", null);
    }

    private Object saveTime(Desk desk, Map<String, String> form, Answer out) {
        long workDate = number(form.get("workDate"), 0L), start = number(form.get("startTime"), 0L), duration = number(form.get("duration"), 0L);
        String serviceIds = form.getOrDefault("serviceIds", "");
        if (workDate == 0 || start == 0 || duration <= 0) return out.answer(0, "请选择服务时间", null);
        if (serviceIds.isEmpty()) return out.answer(0, "请选择相关服务", null);
        int repeatType = (int) number(form.get("repeatType"), 0L);
        long group = ids.incrementAndGet();
        // repeatType 0: once; 1: every week; 2: seven days in a row (within the seven days the calendar shows)
        int step = repeatType == 2 ? 1 : 7;
        LocalDate first = LocalDateTime.ofInstant(Instant.ofEpochMilli(workDate), zone).toLocalDate();
        for (int d = 0; d < 7; d += step) {
            long shift = first.plusDays(d).atStartOfDay(zone).toInstant().toEpochMilli() - first.atStartOfDay(zone).toInstant().toEpochMilli();
            long s = start + shift, e = s + duration;
            boolean clash = desk.slots.stream().anyMatch(o -> o.get("startTime").getAsLong() < e && s < o.get("endTime").getAsLong());
            if (clash) {
                if (d == 0) return out.answer(0, "该时间段与已有时段重叠", null);
                continue;
            }
            JsonObject slot = new JsonObject();
            slot.addProperty("timeId", ids.incrementAndGet());
            slot.addProperty("group", group);
            slot.addProperty("repeatType", repeatType);
            slot.addProperty("workDate", first.plusDays(d).atStartOfDay(zone).toInstant().toEpochMilli());
            slot.addProperty("startTime", s);
            slot.addProperty("endTime", e);
            slot.addProperty("duration", duration);
            slot.addProperty("serviceIds", serviceIds);
            slot.addProperty("orderId", 0L);
            desk.slots.add(slot);
            if (repeatType == 0) break;
        }
        return out.answer(1, "", null);
    }

    private List<JsonObject> servicesOf(Desk desk, long duration) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject s : desk.services) {
            if (s.get("status").getAsInt() != 1 || (duration > 0 && s.get("duration").getAsLong() != duration)) continue;
            JsonObject o = new JsonObject();
            o.add("serviceId", s.get("serviceId"));
            o.addProperty("status", 0);
            o.add("title", s.get("title"));
            o.add("desc", s.get("description"));
            list.add(o);
        }
        return list;
    }

    private List<JsonObject> myServices(Desk desk, int status) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject s : desk.services) {
            if (s.get("status").getAsInt() != status) continue;
            JsonObject o = new JsonObject();
            for (String k : new String[]{"serviceId", "duration", "title", "status", "top", "checkStatus", "listOrder"}) o.add(k, s.get(k));
            o.addProperty("checkReason", "");
            o.addProperty("daySalesNumber", 0);
            o.addProperty("monthSalesNumber", 0);
            o.addProperty("totalSalesNumber", 0);
            o.addProperty("isRecommendDoctor", false);
            JsonObject info = new JsonObject();
            info.addProperty("price", lowestPrice(s));
            o.add("serviceInfo", info);
            list.add(o);
        }
        list.sort((a, b) -> a.get("top").getAsInt() != b.get("top").getAsInt() ? b.get("top").getAsInt() - a.get("top").getAsInt()
                : a.get("listOrder").getAsInt() - b.get("listOrder").getAsInt());
        return list;
    }

    private static String lowestPrice(JsonObject service) {
        double lowest = -1;
        for (JsonElement e : service.getAsJsonArray("serviceInfo")) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("status").getAsInt() == 1 && (lowest < 0 || t.get("price").getAsDouble() < lowest)) lowest = t.get("price").getAsDouble();
        }
        return String.valueOf(Math.max(lowest, 0));
    }

    private static JsonObject page(List<JsonObject> items) {
        JsonObject page = new JsonObject();
        JsonArray list = new JsonArray();
        items.forEach(list::add);
        page.add("list", list);
        page.addProperty("hasMore", 0);
        page.addProperty("cursor", 0);
        page.addProperty("page", 1);
        return page;
    }

    private Object saveService(Desk desk, Map<String, String> form, String doctorId, JsonObject existing, Answer out) {
        String title = form.getOrDefault("title", "").trim();
        if (title.isEmpty()) return out.answer(0, "请输入标题", null);
        if (form.getOrDefault("tagList", form.getOrDefault("tags", "")).isEmpty()) return out.answer(0, "请选择困扰分类", null);
        JsonArray prices;
        try {
            prices = JsonParser.parseString(form.getOrDefault("serviceInfo", "[]")).getAsJsonArray();
        } catch (RuntimeException e) {
            return out.answer(0, "服务方式有误", null);
        }
        boolean any = false;
        for (JsonElement p : prices) any |= p.getAsJsonObject().get("status").getAsInt() == 1;
        if (!any) return out.answer(0, "请选择服务方式", null);
        if (existing == null && desk.services.size() >= 5) return out.answer(0, "最多添加5个服务", null);
        JsonObject s = existing != null ? existing : new JsonObject();
        if (existing == null) {
            s.addProperty("serviceId", ids.incrementAndGet());
            s.addProperty("status", 0);
            s.addProperty("top", 0);
            s.addProperty("listOrder", desk.services.size() + 1);
            desk.services.add(s);
        }
        s.addProperty("doctorId", doctorId);
        s.addProperty("title", title);
        s.addProperty("description", form.getOrDefault("description", ""));
        s.addProperty("type", number(form.get("type"), 1L));
        s.addProperty("duration", number(form.get("duration"), 1500000L));
        s.addProperty("province", number(form.get("province"), 0L));
        s.addProperty("city", number(form.get("city"), 0L));
        s.addProperty("district", number(form.get("district"), 0L));
        s.addProperty("address", form.getOrDefault("address", ""));
        // an empty selection is no id: the service keeps none
        if (form.getOrDefault("longServiceId", "").isEmpty()) s.remove("longServiceId");
        else s.addProperty("longServiceId", form.get("longServiceId"));
        JsonArray names = new JsonArray();
        for (String id : form.getOrDefault("tagList", form.getOrDefault("tags", "")).split(",")) names.add(tagName(id.trim()));
        s.add("tagList", names);
        s.add("serviceInfo", prices);
        // every new or changed service goes off the shelf; this stand-in's review passes at once
        s.addProperty("checkStatus", 1);
        s.addProperty("status", 0);
        return out.answer(1, "", null);
    }

    private Object updateService(Desk desk, Map<String, String> form, String doctorId, Answer out) {
        JsonObject s = find(desk, form.get("serviceId"));
        if (s == null) return out.answer(0, "服务不存在", null);
        if (form.containsKey("title")) return saveService(desk, form, doctorId, s, out);
        if (form.containsKey("status")) {
            int status = (int) number(form.get("status"), 0L);
            if (status == 1 && s.get("checkStatus").getAsInt() == 0) return out.answer(0, "服务审核中，暂不能上架", null);
            s.addProperty("status", status);
            if (status == 0) s.addProperty("top", 0);
        }
        if (form.containsKey("top")) {
            int top = (int) number(form.get("top"), 0L);
            if (top == 1) desk.services.forEach(o -> o.addProperty("top", 0));
            s.addProperty("top", top);
        }
        if (form.containsKey("listOrder") && form.containsKey("moveServiceId")) {
            JsonObject other = find(desk, form.get("moveServiceId"));
            if (other == null) return out.answer(0, "服务不存在", null);
            s.addProperty("listOrder", number(form.get("moveListOrder"), other.get("listOrder").getAsLong()));
            other.addProperty("listOrder", number(form.get("listOrder"), s.get("listOrder").getAsLong()));
        }
        return out.answer(1, "", null);
    }

    private Object serviceItem(Desk desk, Map<String, String> form, Answer out) {
        JsonObject s = find(desk, form.get("serviceId"));
        if (s == null) return out.answer(0, "服务不存在", null);
        JsonObject item = s.deepCopy();
        item.add("properties", serviceInfo(desk).getAsJsonArray("serviceTypes").get(1).getAsJsonObject().get("serviceOthers"));
        item.addProperty("superposition", 0);
        return out.answer(1, "", item);
    }

    private static JsonObject find(Desk desk, String serviceId) {
        for (JsonObject s : desk.services) if (s.get("serviceId").getAsString().equals(serviceId)) return s;
        return null;
    }

    /** A long service: a package of number sessions; type 2 at discount (in tenths, 10 = full price), other types as sent. */
    private Object saveLongService(Desk desk, Map<String, String> form, String doctorId, JsonObject existing, Answer out) {
        String title = form.getOrDefault("title", "").trim();
        long number = number(form.get("number"), 0L);
        double discount;
        try {
            discount = Double.parseDouble(form.getOrDefault("discount", "10"));
        } catch (NumberFormatException e) {
            discount = -1;
        }
        if (title.isEmpty()) return out.answer(0, "请输入服务名称", null);
        if (number < 2) return out.answer(0, "次数至少为2次", null);
        if (number(form.get("type"), 1L) == 2 && (discount <= 0 || discount > 10)) return out.answer(0, "折扣有误", null);
        if (form.containsKey("longServiceId") && existing == null) return out.answer(0, "长期服务不存在", null);
        JsonObject l = existing != null ? existing : new JsonObject();
        long now = System.currentTimeMillis();
        if (existing == null) {
            l.addProperty("longServiceId", ids.incrementAndGet());
            l.addProperty("createTime", now);
            l.addProperty("status", 1);
            l.addProperty("isSelect", false);
            desk.longServices.add(l);
        }
        l.addProperty("doctorId", doctorId);
        l.addProperty("title", title);
        l.addProperty("type", number(form.get("type"), 1L));
        l.addProperty("number", number);
        l.addProperty("discount", discount);
        l.addProperty("updateTime", now);
        return out.answer(1, "", l);
    }

    private static JsonObject findLong(Desk desk, String id) {
        for (JsonObject l : desk.longServices) if (l.get("longServiceId").getAsString().equals(id)) return l;
        return null;
    }

    private static JsonObject serviceInfo(Desk desk) {
        JsonObject info = JsonParser.parseString("{\"serviceTypes\":[{\"serviceOthers\":[{\"serviceId\":1,\"status\":1,\"title\":\"体验咨询\",\"desc\":\"25分钟\"}]},"
                + "{\"serviceOthers\":[{\"serviceId\":2,\"status\":1,\"title\":\"单次咨询\",\"desc\":\"\"},{\"serviceId\":3,\"status\":0,\"title\":\"连续咨询\",\"desc\":\"\"}]}],"
                + "\"notice\":\"\"}").getAsJsonObject();
        JsonArray longs = new JsonArray();
        desk.longServices.forEach(l -> longs.add(l.deepCopy()));
        info.add("longServiceList", longs);
        return info;
    }

    private static final String TAGS = "[{\"tagId\":1,\"name\":\"情绪\",\"doctorTagTreeList\":[{\"tagId\":11,\"name\":\"焦虑\"},{\"tagId\":12,\"name\":\"抑郁\"},{\"tagId\":13,\"name\":\"压力\"},{\"tagId\":14,\"name\":\"孤独\"}]},"
            + "{\"tagId\":2,\"name\":\"关系\",\"doctorTagTreeList\":[{\"tagId\":21,\"name\":\"婚恋\"},{\"tagId\":22,\"name\":\"亲子\"},{\"tagId\":23,\"name\":\"人际\"}]},"
            + "{\"tagId\":3,\"name\":\"成长\",\"doctorTagTreeList\":[{\"tagId\":31,\"name\":\"自我探索\"},{\"tagId\":32,\"name\":\"职场\"},{\"tagId\":33,\"name\":\"睡眠\"}]}]";

    private static JsonObject tags() {
        JsonObject o = new JsonObject();
        o.add("doctorTagTreeList", JsonParser.parseString(TAGS));
        return o;
    }

    private static String tagName(String id) {
        for (JsonElement parent : JsonParser.parseString(TAGS).getAsJsonArray()) {
            for (JsonElement tag : parent.getAsJsonObject().getAsJsonArray("doctorTagTreeList")) {
                if (tag.getAsJsonObject().get("tagId").getAsString().equals(id)) return tag.getAsJsonObject().get("name").getAsString();
            }
        }
        return id;
    }

    private static JsonArray regions() {
        return JsonParser.parseString("[{\"name\":\"北京市\",\"provinceId\":11,\"cityList\":[{\"name\":\"北京市\",\"provinceId\":11,\"cityId\":1101,"
                + "\"districtList\":[{\"name\":\"东城区\",\"cityId\":1101,\"districtId\":110101},{\"name\":\"海淀区\",\"cityId\":1101,\"districtId\":110108}]}]},"
                + "{\"name\":\"上海市\",\"provinceId\":31,\"cityList\":[{\"name\":\"上海市\",\"provinceId\":31,\"cityId\":3101,"
                + "\"districtList\":[{\"name\":\"黄浦区\",\"cityId\":3101,\"districtId\":310101},{\"name\":\"徐汇区\",\"cityId\":3101,\"districtId\":310104}]}]}]")
                .getAsJsonArray();
    }

    private LocalDate day(String timeStamp) {
        long ms = number(timeStamp, 0L);
        return ms == 0 ? LocalDate.now(zone) : LocalDateTime.ofInstant(Instant.ofEpochMilli(ms), zone).toLocalDate();
    }

    private static long number(String value, long fallback) {
        try {
            return value == null ? fallback : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static int number(String value, int fallback) {
        return (int) number(value, (long) fallback);
    }
}
