/*
 * Keeps a map for each doctor id from a day's start, in epoch milliseconds in the system time
 * zone, to morning, afternoon and evening visit counts. Saving rejects past days, unparsable
 * numbers and negative counts, then stores a copy of the counts for each listed day, or removes
 * the day when all three counts are zero. The calendar paths render 28 days from this week's
 * Monday, or 7 days from today.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The doctor's clinic schedule paths (/hospital/schedule/...) of the stand-in backend: per doctor and day the numbers
 * of morning, afternoon and evening visits, set for picked days (saveOrUpdate, update), shown as the four weeks from
 * this Monday to set (getInsertTimeCalendars) and as the workbench's seven days (getWorkbenchCalendar). Answers null
 * for paths it does not serve.
 */
class ClinicScheduleDesk {
    private static final String S = "/hospital/schedule/";
    private static final String[] WEEK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    private final Map<String, Map<Long, int[]>> schedules = new ConcurrentHashMap<>();
    private final ZoneId zone = ZoneId.systemDefault();

    Object handle(String path, Map<String, String> form, JsonObject user, ConsultantDesk.Answer out) {
        if (!path.startsWith(S)) return null;
        String name = path.substring(S.length());
        if (!name.equals("getInsertTimeCalendars") && !name.equals("saveOrUpdate") && !name.equals("update")
                && !name.equals("getWorkbenchCalendar")) return null;
        if (!user.has("doctor")) return out.answer(0, "您还未入驻医生", null);
        Map<Long, int[]> days = schedules.computeIfAbsent(user.getAsJsonObject("doctor").get("doctorId").getAsString(),
                k -> new ConcurrentHashMap<>());
        LocalDate today = LocalDate.now(zone);
        switch (name) {
            case "getInsertTimeCalendars": return out.answer(1, "", calendar(days, today.with(DayOfWeek.MONDAY), 28, today));
            case "getWorkbenchCalendar": return out.answer(1, "", calendar(days, today, 7, today));
            default: return save(days, form, today, out);
        }
    }

    private Object save(Map<Long, int[]> days, Map<String, String> form, LocalDate today, ConsultantDesk.Answer out) {
        String dates = form.getOrDefault("workDate", "").replaceAll("[\\[\\] ]", "");
        if (dates.isEmpty()) return out.answer(0, "请选择时间", null);
        int[] numbers = new int[3];
        String[] keys = {"morningNumber", "afternoonNumber", "nightNumber"};
        try {
            for (int i = 0; i < 3; i++) numbers[i] = Integer.parseInt(form.getOrDefault(keys[i], "0").trim());
            for (String date : dates.split(",")) {
                if (Long.parseLong(date) < today.atStartOfDay(zone).toInstant().toEpochMilli()) return out.answer(0, "之前日期不能选", null);
            }
        } catch (NumberFormatException e) {
            return out.answer(0, "参数错误", null);
        }
        for (int n : numbers) if (n < 0) return out.answer(0, "号源数量有误", null);
        for (String date : dates.split(",")) {
            if (numbers[0] + numbers[1] + numbers[2] == 0) days.remove(Long.parseLong(date));
            else days.put(Long.parseLong(date), numbers.clone());
        }
        return out.answer(1, "", null);
    }

    private JsonArray calendar(Map<Long, int[]> days, LocalDate from, int count, LocalDate today) {
        JsonArray list = new JsonArray();
        for (int i = 0; i < count; i++) {
            LocalDate date = from.plusDays(i);
            long stamp = date.atStartOfDay(zone).toInstant().toEpochMilli();
            int[] n = days.get(stamp);
            JsonObject day = new JsonObject();
            day.addProperty("week", WEEK[date.getDayOfWeek().getValue() - 1]);
            day.addProperty("day", String.valueOf(date.getDayOfMonth()));
            day.addProperty("timeStamp", stamp);
            day.addProperty("isToday", date.equals(today));
            day.addProperty("select", false);
            // 0: past, 1: a schedule is set, 2: open to set
            day.addProperty("status", date.isBefore(today) ? 0 : n != null ? 1 : 2);
            day.addProperty("morningNumber", n == null ? 0 : n[0]);
            day.addProperty("afternoonNumber", n == null ? 0 : n[1]);
            day.addProperty("nightNumber", n == null ? 0 : n[2]);
            day.addProperty("treatmentNumber", String.valueOf(n == null ? 0 : n[0] + n[1] + n[2]));
            day.add("dayList", new JsonArray());
            list.add(day);
        }
        return list;
    }
}
