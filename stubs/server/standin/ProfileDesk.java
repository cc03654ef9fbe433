package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The profile paths of the stand-in backend: the doctor's profile (updateDoctor, tags, education entries) kept in the
 * session's "doctor" object that /hospital/doctor/getDoctorInfo reads back, and the consultant's settle-in résumé kept
 * in the session's "resume" object; the doctor's tags and the settle-in options from profile.json beside this class. Answers null for paths
 * it does not serve.
 */
class ProfileDesk {
    /** Résumé sections sent one entry at a time (a JSON object; with index and changeType 1 = replace, 0 = delete). */
    private static final List<String> SECTIONS = Arrays.asList("otherTogetherPlatformInfos", "togetherPsychiatrists", "educations",
            "supervisoryExperience", "record", "trainingExperience", "consultantServiceDuration", "certificates");
    private final JsonObject seed;
    private final AtomicInteger ids = new AtomicInteger(100);

    ProfileDesk() throws IOException {
        try (InputStreamReader reader = new InputStreamReader(ProfileDesk.class.getResourceAsStream("profile.json"), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    Object handle(String path, Map<String, String> form, JsonObject user, ConsultantDesk.Answer out) {
        synchronized (user) {
            switch (path) {
                case "/hospital/doctor/getAllDoctorTag": return out.answer(1, "", seed.get("doctorTags"));
                case "/zendemex/Consultant/getCheckInOccupationConfig": return out.answer(1, "", seed.get("occupationConfig"));
                case "/zendemex/Consultant/getCheckInConfig": return out.answer(1, "", seed.get("checkInConfig"));
                case "/zendemex/Consultant/getPersonalResume": return out.answer(1, "", resume(user));
                case "/zendemex/Consultant/savePersonalResumeDraft":
                case "/zendemex/Consultant/savePersonalResume": return saveResume(user, form, out);
                case "/user/profile/update":
                    for (String key : new String[]{"nickName", "signature", "avatar"}) {
                        if (form.containsKey(key)) user.getAsJsonObject("member").add(key, key.equals("avatar") ? avatar(form.get(key)) : new JsonPrimitive(form.get(key)));
                    }
                    for (String key : new String[]{"sex", "birthday"}) if (form.containsKey(key)) user.getAsJsonObject("member").addProperty(key, Long.parseLong(form.get(key)));
                    return out.answer(1, "", user.get("member"));
                case "/zendemex/Consultant/getPersonalResumeExamineStatus":
                    return out.answer(1, "", new JsonPrimitive(resume(user).has("applyStep") ? 1 : 0));
                default: break;
            }
            if (!path.startsWith("/hospital/doctor/")) return null;
            JsonObject doctor = user.getAsJsonObject("doctor");
            if (doctor == null) return null;
            if (!doctor.has("eduction")) doctor.add("eduction", new JsonArray());
            JsonArray educations = doctor.getAsJsonArray("eduction");
            switch (path) {
                case "/hospital/doctor/updateDoctor": return updateDoctor(doctor, form, out);
                case "/hospital/doctor/getEducationExperienceById":
                    JsonObject found = education(educations, form.get("id"));
                    return found == null ? out.answer(0, "数据不存在", null) : out.answer(1, "", found);
                case "/hospital/doctor/addOrUpdateEducationExperience":
                    JsonObject entry = education(educations, form.get("id"));
                    if (entry == null) {
                        entry = new JsonObject();
                        entry.addProperty("id", ids.incrementAndGet());
                        educations.add(entry);
                    }
                    for (String key : new String[]{"schoolName", "majorName", "degree", "startTime", "endTime"}) entry.addProperty(key, form.get(key));
                    return out.answer(1, "", entry);
                case "/hospital/doctor/deleteEducationExperienceById":
                    JsonObject gone = education(educations, form.get("id"));
                    return gone != null && educations.remove(gone) ? out.answer(1, "", null) : out.answer(0, "数据不存在", null);
                default: return null;
            }
        }
    }

    private Object updateDoctor(JsonObject doctor, Map<String, String> form, ConsultantDesk.Answer out) {
        for (String key : new String[]{"avatar", "areasDescription", "content"}) if (form.containsKey(key)) doctor.addProperty(key, form.get(key));
        if (form.containsKey("areas")) {
            // {parent tagId: [sub tagIds]} → the chosen tags with their chosen sub tags
            JsonArray areas = new JsonArray();
            JsonObject chosen = form.get("areas").isEmpty() ? new JsonObject() : JsonParser.parseString(form.get("areas")).getAsJsonObject();
            for (JsonElement t : seed.getAsJsonArray("doctorTags")) {
                JsonObject tag = t.getAsJsonObject().deepCopy();
                JsonArray subs = chosen.getAsJsonArray(tag.get("tagId").getAsString());
                if (subs == null) continue;
                JsonArray picked = new JsonArray();
                tag.getAsJsonArray("subTags").forEach(s -> { if (subs.contains(s.getAsJsonObject().get("tagId"))) picked.add(s); });
                tag.add("subTags", picked);
                areas.add(tag);
            }
            doctor.add("areasList", areas);
        }
        return out.answer(1, "", null);
    }

    private static JsonObject avatar(String url) {
        JsonObject avatar = new JsonObject();
        for (String size : new String[]{"s", "m", "b"}) avatar.addProperty(size, url);
        return avatar;
    }

    private static JsonObject education(JsonArray educations, String id) {
        for (JsonElement e : educations) if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        return null;
    }

    private static JsonObject resume(JsonObject user) {
        if (!user.has("resume")) {
            JsonObject resume = new JsonObject();
            JsonObject member = user.getAsJsonObject("member");
            resume.addProperty("realName", member.has("nickName") ? member.get("nickName").getAsString() : "");
            resume.addProperty("mobile", member.get("mobile").getAsString());
            resume.addProperty("workingYears", 0);
            user.add("resume", resume);
        }
        return user.getAsJsonObject("resume");
    }

    private Object saveResume(JsonObject user, Map<String, String> form, ConsultantDesk.Answer out) {
        JsonObject resume = resume(user);
        String change = form.get("changeType");
        int index = form.containsKey("index") ? Integer.parseInt(form.get("index")) : -1;
        for (Map.Entry<String, String> field : form.entrySet()) {
            String key = field.getKey();
            if (key.equals("index") || key.equals("changeType")) continue;
            if (!SECTIONS.contains(key)) {
                JsonElement value = key.equals("covers") || key.equals("areasTags") ? JsonParser.parseString(field.getValue()) : new JsonPrimitive(field.getValue());
                resume.add(key, value);
                continue;
            }
            JsonElement value = JsonParser.parseString(field.getValue());
            if (!resume.has(key)) resume.add(key, new JsonArray());
            JsonArray list = resume.getAsJsonArray(key);
            if (value.isJsonArray() && change == null) resume.add(key, value);
            else if ("0".equals(change) && index >= 0 && index < list.size()) list.remove(index);
            else if ("1".equals(change) && index >= 0 && index < list.size()) list.set(index, value);
            else if (value.isJsonObject()) list.add(value);
        }
        return out.answer(1, "", resume);
    }
}
