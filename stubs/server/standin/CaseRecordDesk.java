/*
 * Serves the visitor case-record paths from in-memory maps keyed by the doctor's member id plus a
 * visitor or order id, and returns null for any path outside its prefix or its switch. Archives
 * are saved as drafts or finished files, where a finished one needs six form fields filled, and
 * each sent tag code is also stored as its text from the tag options. Session notes are stored per
 * order. The listing paths build card pages from the visitors array: one card per visitor whose
 * name holds the keyword, or a file card followed by one card for each session that passes the
 * serviceType and status filters.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The visitor case-file paths (/zendemex/doctorRecord/...) of the stand-in backend that write: each doctor's archives
 * per visitor (draft or saved, tag codes with their texts from the seed's tag options) and the session notes per order;
 * the visitors (seed.json "visitors", with their sessions) as cards: 301 per visitor, 303 (the file) and 302 per session.
 * Answers null for other paths (the read-only ones come from seed.json).
 */
class CaseRecordDesk {
    private static final String R = "/zendemex/doctorRecord/";
    private static final String[] TAGS = {"userType", "userDegree", "userRole"};

    private final JsonObject tagOptions;
    private final Map<String, JsonObject> archives = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> records = new ConcurrentHashMap<>();
    private final JsonArray visitors;

    CaseRecordDesk(JsonElement tagOptions, JsonElement visitors) {
        this.visitors = visitors != null && visitors.isJsonArray() ? visitors.getAsJsonArray() : new JsonArray();
        this.tagOptions = tagOptions != null && tagOptions.isJsonObject() ? tagOptions.getAsJsonObject() : new JsonObject();
    }

    Object handle(String path, Map<String, String> form, JsonObject user, ConsultantDesk.Answer out) {
        if (!path.startsWith(R)) return null;
        String doctor = user.getAsJsonObject("member").get("id").getAsString();
        switch (path.substring(R.length())) {
            case "getUserArchive": {
                String userId = form.get("userId");
                if (userId == null || userId.isEmpty()) return out.answer(0, "参数错误", null);
                JsonObject archive = archives.get(doctor + "/" + userId);
                JsonObject file = archive == null ? new JsonObject() : archive.deepCopy();
                JsonObject visitor = visitor(userId);
                if (visitor != null) for (String k : new String[]{"consultName", "sex", "age", "emergencyContactPerson", "emergencyContactPersonPhone", "relationStr"}) {
                    if (visitor.has(k) && !file.has(k)) file.add(k, visitor.get(k));
                }
                return out.answer(1, "", file);
            }
            case "saveArchiveDraft": return save(doctor, form, false, out);
            case "saveArchive": return save(doctor, form, true, out);
            case "updateRecord": {
                String orderId = form.get("orderId");
                if (orderId == null || orderId.isEmpty()) return out.answer(0, "参数错误", null);
                JsonObject record = records.computeIfAbsent(doctor + "/" + orderId, k -> new JsonObject());
                record.addProperty("note", form.getOrDefault("note", ""));
                record.addProperty("content", form.getOrDefault("content", ""));
                return out.answer(1, "", null);
            }
            case "getDoctorRecordGroup": return out.answer(1, "", visitorCards(doctor, form.getOrDefault("keyword", "")));
            case "getDoctorRecord": {
                JsonObject visitor = visitor(form.getOrDefault("userId", ""));
                return visitor == null ? out.answer(0, "来访者不存在", null) : out.answer(1, "", sessionCards(doctor, visitor, form));
            }
            default: return null;
        }
    }

    private JsonObject visitor(String userId) {
        for (JsonElement v : visitors) if (v.getAsJsonObject().get("userId").getAsString().equals(userId)) return v.getAsJsonObject();
        return null;
    }

    private int recorded(String doctor, JsonArray sessions) {
        int n = 0;
        for (JsonElement s : sessions) if (records.containsKey(doctor + "/" + s.getAsJsonObject().get("orderId").getAsString())) n++;
        return n;
    }

    /** Cards 301: the visitors whose name holds the keyword; 0 without a created file, 2 once every session has its note. */
    private JsonObject visitorCards(String doctor, String keyword) {
        JsonArray cards = new JsonArray();
        for (JsonElement e : visitors) {
            JsonObject v = e.getAsJsonObject();
            String userId = v.get("userId").getAsString();
            if (!v.get("consultName").getAsString().contains(keyword)) continue;
            JsonObject archive = archives.get(doctor + "/" + userId);
            boolean created = archive != null && "1".equals(archive.has("status") ? archive.get("status").getAsString() : "");
            JsonArray sessions = v.getAsJsonArray("sessions");
            JsonObject item = new JsonObject();
            item.addProperty("userName", v.get("consultName").getAsString());
            item.addProperty("hasRecordCount", recorded(doctor, sessions));
            item.addProperty("recordCount", sessions.size());
            item.addProperty("recordStatus", !created ? 0 : recorded(doctor, sessions) < sessions.size() ? 1 : 2);
            item.addProperty("recordOverIcon", "");
            item.addProperty("visitorDetailScheme", "zdhealth://doctor/my/case/file/list?containerId=20119&userId=" + userId);
            item.addProperty("recordScheme", "zdhealth://doctor/case/" + (created ? "see" : "modify") + "/record?userId=" + userId);
            cards.add(card(301, item));
        }
        return page(cards, "我的来访者");
    }

    /** Card 303 (the visitor's file) then cards 302, one per session that passes the filters (serviceType, status: 0 without note, 1 with). */
    private JsonObject sessionCards(String doctor, JsonObject v, Map<String, String> form) {
        String userId = v.get("userId").getAsString();
        JsonObject archive = archives.get(doctor + "/" + userId);
        String status = archive == null ? "" : archive.has("status") ? archive.get("status").getAsString() : "0";
        JsonArray sessions = v.getAsJsonArray("sessions");
        JsonObject file = new JsonObject();
        file.addProperty("title", v.get("consultName").getAsString());
        file.addProperty("statusStr", status.isEmpty() ? "未建档" : status.equals("1") ? "已建档" : "草稿");
        file.addProperty("subTitle", "已记录" + recorded(doctor, sessions) + "次");
        file.addProperty("count", sessions.size());
        file.addProperty("modifyRecordScheme", "zdhealth://doctor/case/modify/record?userId=" + userId);
        JsonArray cards = new JsonArray();
        cards.add(card(303, file));
        for (int i = 0; i < sessions.size(); i++) {
            JsonObject s = sessions.get(i).getAsJsonObject();
            JsonObject record = records.get(doctor + "/" + s.get("orderId").getAsString());
            if (!form.getOrDefault("serviceType", "").isEmpty() && !form.get("serviceType").equals(s.get("consultType").getAsString())) continue;
            if (!form.getOrDefault("status", "").isEmpty() && !form.get("status").equals(record == null ? "0" : "1")) continue;
            JsonObject item = new JsonObject();
            item.addProperty("num", i + 1);
            item.add("consultType", s.get("consultType"));
            item.add("consultTimeStr", s.get("consultTime"));
            item.addProperty("recordStatus", record == null ? 0 : 1);
            if (record != null) item.add("node", record.get("note"));
            item.addProperty("recordScheme", "zdhealth://doctor/case/add/record?orderId=" + s.get("orderId").getAsString() + "&consultTime=" + s.get("consultTime").getAsString());
            cards.add(card(302, item));
        }
        return page(cards, v.get("consultName").getAsString() + "的档案");
    }

    private static JsonObject card(int type, JsonObject item) {
        JsonObject card = new JsonObject();
        card.addProperty("cardType", type);
        card.add("singleItem", item);
        return card;
    }

    private static JsonObject page(JsonArray cards, String title) {
        JsonObject page = new JsonObject();
        page.add("list", cards);
        page.addProperty("hasMore", 0);
        JsonObject head = new JsonObject();
        head.addProperty("titleTop", title);
        page.add("headInfo", head);
        return page;
    }

    private Object save(String doctor, Map<String, String> form, boolean done, ConsultantDesk.Answer out) {
        String userId = form.get("userId");
        if (userId == null || userId.isEmpty()) return out.answer(0, "参数错误", null);
        if (done) {
            for (String key : new String[]{"userType", "userDegree", "userRole", "consultDesc", "consultTarget", "consultPlan"}) {
                if (form.getOrDefault(key, "").isEmpty()) return out.answer(0, "请完善档案信息", null);
            }
        }
        JsonObject archive = archives.computeIfAbsent(doctor + "/" + userId, k -> new JsonObject());
        synchronized (archive) {
            if (done || !archive.has("status")) archive.addProperty("status", done ? "1" : "0");
            for (Map.Entry<String, String> e : form.entrySet()) {
                if (!e.getKey().equals("userId")) archive.addProperty(e.getKey(), e.getValue());
            }
            for (String tag : TAGS) {
                if (form.containsKey(tag)) archive.addProperty(tag + "Str", text(tag + "Array", form.get(tag)));
            }
        }
        return out.answer(1, "", null);
    }

    private String text(String options, String code) {
        JsonArray list = tagOptions.has(options) ? tagOptions.getAsJsonArray(options) : new JsonArray();
        for (JsonElement o : list) {
            JsonObject option = o.getAsJsonObject();
            if (option.get("code").getAsString().equals(code)) return option.get("value").getAsString();
        }
        return "";
    }
}
