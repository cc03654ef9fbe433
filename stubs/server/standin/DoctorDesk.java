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
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

/**
 * The doctor's fee, case, prescription and inquiry paths of the stand-in backend, with state per doctor while it runs,
 * starting from doctor.json beside this class. Answers null for paths it does not serve.
 */
class DoctorDesk {
    private final JsonObject seed;
    private final Map<String, Desk> desks = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(9000);

    private class Desk {
        final List<JsonObject> fees = copy("fees");
        final List<JsonObject> cases = copy("cases");
        final List<JsonObject> interrogations = InquiryDesk.timed(copy("interrogations"));
        final List<JsonObject> prescriptions = copy("prescriptions");
        final boolean autoSign = seed.get("autoSign").getAsBoolean();
    }

    DoctorDesk() throws IOException {
        try (InputStreamReader reader = new InputStreamReader(DoctorDesk.class.getResourceAsStream("doctor.json"), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    Object handle(String path, Map<String, String> form, JsonObject user, ConsultantDesk.Answer out) {
        if (!path.startsWith("/hospital/fee/") && !path.startsWith("/hospital/case/") && !path.startsWith("/hospital/prescription/")
                && !path.startsWith("/hospital/interrogation/") && !path.equals("/hospital/doctor/getAutoSignStatus")
                && !path.equals("/zendemex/consulting/getConsultantDetails") && !path.equals("/hospital/doctor/getMyPatients")) return null;
        if (!user.has("doctor")) return out.answer(0, "您还未入驻医生", null);
        Desk desk = desks.computeIfAbsent(user.getAsJsonObject("doctor").get("doctorId").getAsString(), k -> new Desk());
        String patientId = form.getOrDefault("patientId", "");
        synchronized (desk) {
            switch (path) {
                case "/hospital/fee/getFeeList": return out.answer(1, "", list(desk.fees, f -> f.get("type").getAsString().equals(form.get("feeType"))));
                case "/hospital/fee/saveFee": return saveFees(desk, form.get("doctorFeeRequest"), out);
                case "/hospital/fee/deleteFee":
                    return out.answer(desk.fees.removeIf(f -> f.get("feeId").getAsString().equals(form.get("feeId"))) ? 1 : 0, "", null);
                case "/hospital/doctor/getMyPatients": {
                    JsonArray found = form.containsKey("keyword") ? search("patients", "nickName", form.get("keyword")) : seed.getAsJsonArray("patients");
                    List<JsonObject> patients = new ArrayList<>();
                    found.forEach(p -> { if (patients.size() < Integer.parseInt(form.getOrDefault("limit", "20"))) patients.add(p.getAsJsonObject()); });
                    return out.answer(1, "", page(patients, p -> true));
                }
                case "/hospital/case/getCases": return out.answer(1, "", page(desk.cases, c -> patientId.isEmpty() || c.get("patientId").getAsString().equals(patientId)));
                case "/hospital/case/getCaseById": return one(desk.cases, "caseId", form.get("caseId"), out);
                case "/hospital/case/updateCase": return updateCase(desk, form, out);
                case "/hospital/case/searchIcd10": return out.answer(1, "", search("icd10", "name", form.get("keyword")));
                case "/hospital/prescription/searchPrescriptionDrug": return out.answer(1, "", search("drugs", "drugName", form.get("keyword")));
                case "/hospital/prescription/getConsultants": return out.answer(1, "", search("consultants", "realName", form.get("keyword")));
                case "/hospital/doctor/getAutoSignStatus": return out.answer(1, "", new JsonPrimitive(desk.autoSign));
                case "/hospital/prescription/addPrescription": return addPrescription(desk, form, out);
                case "/hospital/prescription/getPrescriptionDetail": return one(desk.prescriptions, "prescriptionId", form.get("prescriptionId"), out);
                case "/hospital/prescription/getPrescriptionList":
                    return out.answer(1, "", page(desk.prescriptions, p -> patientId.isEmpty() || p.has("patientId") && patientId.equals(p.get("patientId").getAsString())));
                case "/hospital/interrogation/getInterrogations":
                    return out.answer(1, "", page(desk.interrogations, i -> patientId.isEmpty() || i.get("patientId").getAsString().equals(patientId)));
                case "/hospital/interrogation/getInterrogationDetail":
                    return form.containsKey("interrogationId") ? one(desk.interrogations, "interrogationId", form.get("interrogationId"), out)
                            : one(desk.interrogations, "orderId", form.get("orderId"), out);
                case "/zendemex/consulting/getConsultantDetails":
                    JsonElement detail = seed.getAsJsonObject("consultantDetails").get(form.getOrDefault("doctorId", ""));
                    return detail == null ? out.answer(0, "咨询师不存在", null) : out.answer(1, "", detail);
                default: return null;
            }
        }
    }

    /** The signed-in doctor's interrogations (InquiryDesk lists and changes them). */
    List<JsonObject> interrogations(JsonObject user) {
        return desks.computeIfAbsent(user.getAsJsonObject("doctor").get("doctorId").getAsString(), k -> new Desk()).interrogations;
    }

    private Object saveFees(Desk desk, String request, ConsultantDesk.Answer out) {
        if (request == null) return out.answer(0, "参数错误", null);
        List<JsonObject> fees = new ArrayList<>();
        for (JsonElement e : JsonParser.parseString(request).getAsJsonArray()) {
            JsonObject fee = e.getAsJsonObject();
            if (fee.get("price").getAsDouble() >= 10000) return out.answer(0, "价格不能大于10000", null);
            if (!fee.has("feeId") || fee.get("feeId").getAsLong() == 0) fee.addProperty("feeId", ids.incrementAndGet());
            fees.add(fee);
        }
        // the request holds the tabs the doctor opened: their fees replace the stored ones of the same id
        for (JsonObject fee : fees) {
            desk.fees.removeIf(f -> f.get("feeId").getAsLong() == fee.get("feeId").getAsLong());
            desk.fees.add(fee);
        }
        return out.answer(1, "", null);
    }

    private Object updateCase(Desk desk, Map<String, String> form, ConsultantDesk.Answer out) {
        JsonObject found = find(desk.cases, "caseId", form.get("caseId"));
        if (found == null) return out.answer(0, "病历不存在", null);
        if (!found.get("canSave").getAsBoolean()) return out.answer(0, "病历不可修改", null);
        for (String key : new String[]{"diagnosisResult", "diagnosisResultCode", "remark"}) {
            if (form.containsKey(key)) found.addProperty(key, form.get(key));
        }
        return out.answer(1, "", null);
    }

    private Object addPrescription(Desk desk, Map<String, String> form, ConsultantDesk.Answer out) {
        if (form.getOrDefault("clinicalDiagnosis", "").isEmpty()) return out.answer(0, "请填写临床诊断", null);
        JsonArray drugs = JsonParser.parseString(form.getOrDefault("drugListStr", "[]")).getAsJsonArray();
        if (drugs.size() == 0) return out.answer(0, "药品请填写完整", null);
        String id = form.containsKey("prescriptionId") ? form.get("prescriptionId") : "p" + ids.incrementAndGet();
        desk.prescriptions.removeIf(p -> p.get("prescriptionId").getAsString().equals(id));
        JsonObject prescription = new JsonObject();
        form.forEach(prescription::addProperty);
        prescription.addProperty("prescriptionId", id);
        prescription.addProperty("status", 0);
        prescription.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
        prescription.addProperty("scheme", "zdhealth://prescription/detail?prescriptionId=" + id);
        prescription.add("drugList", drugs);
        desk.prescriptions.add(0, prescription);
        JsonObject saved = new JsonObject();
        saved.addProperty("prescriptionId", id);
        saved.addProperty("confirmPreceptScheme", "zdhealth://prescription/confirm?prescriptionId=" + id);
        return out.answer(1, "", saved);
    }

    private List<JsonObject> copy(String key) {
        List<JsonObject> list = new ArrayList<>();
        seed.getAsJsonArray(key).forEach(e -> list.add(e.getAsJsonObject().deepCopy()));
        return list;
    }

    private JsonArray search(String key, String field, String keyword) {
        JsonArray found = new JsonArray();
        if (keyword == null || keyword.isEmpty()) return found;
        seed.getAsJsonArray(key).forEach(e -> {
            if (e.getAsJsonObject().get(field).getAsString().contains(keyword)) found.add(e);
        });
        return found;
    }

    private static JsonObject find(List<JsonObject> items, String key, String value) {
        for (JsonObject item : items) if (item.has(key) && item.get(key).getAsString().equals(value)) return item;
        return null;
    }

    private static Object one(List<JsonObject> items, String key, String value, ConsultantDesk.Answer out) {
        JsonObject found = find(items, key, value);
        return found == null ? out.answer(0, "数据不存在", null) : out.answer(1, "", found);
    }

    private static JsonArray list(List<JsonObject> items, Predicate<JsonObject> keep) {
        JsonArray list = new JsonArray();
        items.stream().filter(keep).forEach(list::add);
        return list;
    }

    private static JsonObject page(List<JsonObject> items, Predicate<JsonObject> keep) {
        JsonObject page = new JsonObject();
        page.add("list", list(items, keep));
        page.addProperty("hasMore", 0);
        page.addProperty("cursor", 0);
        page.addProperty("page", 1);
        return page;
    }
}
