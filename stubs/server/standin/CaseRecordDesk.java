package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The visitor case-file paths (/zendemex/doctorRecord/...) of the stand-in backend that write: each doctor's archives
 * per visitor (draft or saved, tag codes with their texts from the seed's tag options) and the session notes per order.
 * Answers null for other paths (the read-only ones come from seed.json).
 */
class CaseRecordDesk {
    private static final String R = "/zendemex/doctorRecord/";
    private static final String[] TAGS = {"userType", "userDegree", "userRole"};

    private final JsonObject tagOptions;
    private final Map<String, JsonObject> archives = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> records = new ConcurrentHashMap<>();

    CaseRecordDesk(JsonElement tagOptions) {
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
                return out.answer(1, "", archive == null ? new JsonObject() : archive.deepCopy());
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
            default: return null;
        }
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
