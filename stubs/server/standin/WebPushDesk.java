package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The web, media and push paths of the stand-in backend: its own H5 pages (/h5/*, beside this class), video play auth,
 * dig and play counts per content, album progress reports, push device tokens (per device, and per member after login),
 * diagnostic log items and the log files posted to the report address (/report.osp), the consultants' videos (seed.json,
 * by containerId 20108 their category tabs, else a page of video entries) and who follows whom. Answers null for other paths.
 */
public class WebPushDesk {
    static final List<String> OPEN = Arrays.asList("/user/device/uploadToken", "/app/report/log/send");

    public final Map<String, String> deviceTokens = new ConcurrentHashMap<>();
    public final Map<String, String> memberTokens = new ConcurrentHashMap<>();
    public final Map<String, Integer> counts = new ConcurrentHashMap<>();
    public final List<Map<String, String>> albumReports = new CopyOnWriteArrayList<>();
    public final List<String> logItems = new CopyOnWriteArrayList<>();
    public final List<Map<String, String>> logFiles = new CopyOnWriteArrayList<>();
    /** Member id to the member ids it follows. */
    public final Map<String, Set<String>> follows = new ConcurrentHashMap<>();
    private final JsonObject seed;

    WebPushDesk(JsonObject seed) {
        this.seed = seed;
    }

    /** Pages and the log report address, which answer in their own shapes. */
    MockResponse raw(RecordedRequest request, String path) {
        if (path.equals("/report.osp")) {
            if (request.getHeader("id") == null || request.getBodySize() == 0) return new MockResponse().setResponseCode(400);
            Map<String, String> file = new ConcurrentHashMap<>();
            for (String h : new String[]{"tag", "id", "fn", "sv"}) if (request.getHeader(h) != null) file.put(h, request.getHeader(h));
            file.put("body", request.getBody().readUtf8());
            logFiles.add(file);
            return new MockResponse().setBody("ok");
        }
        try (InputStream in = WebPushDesk.class.getResourceAsStream(path.substring("/h5/".length()))) {
            if (in == null) return new MockResponse().setResponseCode(404);
            return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            return new MockResponse().setResponseCode(500);
        }
    }

    Object handle(String path, Map<String, String> form, JsonObject user, ConsultantDesk.Answer out) {
        switch (path) {
            case "/cms/album/getVideoPlayAuth": {
                String contentId = form.getOrDefault("contentId", "");
                if (contentId.isEmpty()) return out.answer(0, "视频不存在", null);
                JsonObject auth = new JsonObject();
                auth.addProperty("Region", "cn-shanghai");
                auth.addProperty("ContentId", contentId);
                JsonObject data = new JsonObject();
                data.addProperty("playAuth", Base64.getEncoder().encodeToString(auth.toString().getBytes(StandardCharsets.UTF_8)));
                JsonObject meta = new JsonObject();
                meta.addProperty("videoId", "v" + contentId);
                data.add("videoMeta", meta);
                return out.answer(1, "", data);
            }
            case "/interaction/dig/dig": {
                String key = form.getOrDefault("contentId", "") + "/" + form.getOrDefault("type", "");
                return out.answer(1, "", new JsonPrimitive(counts.merge(key, 1, Integer::sum)));
            }
            case "/cms/album/reportAlbum":
                if (form.getOrDefault("albumId", "").isEmpty()) return out.answer(0, "参数错误", null);
                albumReports.add(form);
                return out.answer(1, "", null);
            case "/user/device/uploadToken":
            case "/user/device/changeToken": {
                String token = form.getOrDefault("deviceToken", "");
                if (token.isEmpty()) return out.answer(0, "deviceToken为空", null);
                deviceTokens.put(token, form.getOrDefault("tokenType", ""));
                if (user != null) memberTokens.put(user.getAsJsonObject("member").get("id").getAsString(), token);
                return out.answer(1, "", new JsonPrimitive(true));
            }
            case "/app/report/log/send": {
                String info = form.getOrDefault("info", "");
                if (!info.startsWith("[")) return out.answer(0, "参数错误", null);
                logItems.add(info);
                return out.answer(1, "", new JsonArray());
            }
            case "/cms/video/videoList": return videos(form, out);
            case "/zendemex/consulting/getDoctorInfo": {
                JsonObject consultant = consultant(form.getOrDefault("doctorId", ""));
                if (consultant == null) return out.answer(0, "咨询师不存在", null);
                JsonObject info = new JsonObject();
                info.addProperty("userId", consultant.get("id").getAsString());
                info.addProperty("realName", consultant.get("nickName").getAsString());
                info.add("covers", new JsonArray());
                info.addProperty("follow", relation(user, consultant.get("id").getAsString()));
                return out.answer(1, "", info);
            }
            case "/user/relation/follow":
            case "/user/relation/unFollow": {
                String target = form.getOrDefault("displayFollowId", "");
                String me = user.getAsJsonObject("member").get("id").getAsString();
                if (target.isEmpty() || target.equals(me)) return out.answer(0, "不能关注自己", null);
                Set<String> mine = follows.computeIfAbsent(me, k -> ConcurrentHashMap.newKeySet());
                if (path.endsWith("/follow")) mine.add(target); else mine.remove(target);
                return out.answer(1, "", new JsonPrimitive(relation(user, target)));
            }
            default: return null;
        }
    }

    /** 1 when the user follows the member, plus 2 when the member follows the user. */
    private int relation(JsonObject user, String member) {
        String me = user.getAsJsonObject("member").get("id").getAsString();
        return (follows.getOrDefault(me, Set.of()).contains(member) ? 1 : 0) + (follows.getOrDefault(member, Set.of()).contains(me) ? 2 : 0);
    }

    /** The member of the consultant with this doctorId, or null. */
    private JsonObject consultant(String doctorId) {
        for (JsonElement u : seed.getAsJsonArray("users")) {
            JsonObject c = u.getAsJsonObject().getAsJsonObject("consultant");
            if (c != null && c.get("doctorId").getAsString().equals(doctorId)) return u.getAsJsonObject().getAsJsonObject("member");
        }
        return null;
    }

    /** The consultant's (doctorId) videos of a category (categoryId) as entries of one card 145, ten a page from the cursor; with containerId 20108 one card 125 of their category tabs. */
    private Object videos(Map<String, String> form, ConsultantDesk.Answer out) {
        String doctorId = form.getOrDefault("doctorId", ""), category = form.getOrDefault("categoryId", "");
        boolean tabs = "20108".equals(form.get("containerId"));
        int from = Integer.parseInt(form.getOrDefault("cursor", "0")), at = 0;
        JsonArray items = new JsonArray();
        Set<String> categories = new java.util.HashSet<>();
        for (JsonElement e : seed.getAsJsonArray("videos")) {
            JsonObject v = e.getAsJsonObject();
            if (!doctorId.isEmpty() && !doctorId.equals(v.get("doctorId").getAsString())) continue;
            if (!category.isEmpty() && !category.equals(v.get("categoryId").getAsString())) continue;
            JsonObject item = new JsonObject();
            item.addProperty("title", tabs ? v.get("category").getAsString() : v.get("title").getAsString());
            if (tabs && categories.add(v.get("categoryId").getAsString())) {
                item.addProperty("scheme", "zdhealth://consultant/video/list?containerId=20109&categoryId=" + v.get("categoryId").getAsString() + (doctorId.isEmpty() ? "" : "&doctorId=" + doctorId));
                items.add(item);
            } else if (!tabs && at++ >= from && items.size() < 10) {
                item.addProperty("scheme", "zdhealth://video/play?contentId=" + v.get("contentId").getAsString());
                item.addProperty("count", counts.getOrDefault(v.get("contentId").getAsString() + "/70009", 0) + "次播放");
                item.add("cover", new JsonArray());
                items.add(item);
            }
        }
        JsonObject card = new JsonObject();
        card.addProperty("cardType", tabs ? 125 : 145);
        card.add("item", items);
        JsonArray list = new JsonArray();
        if (items.size() > 0) list.add(card);
        JsonObject page = new JsonObject();
        page.add("list", list);
        page.addProperty("cursor", from + items.size());
        page.addProperty("hasMore", !tabs && at > from + items.size() ? 1 : 0);
        JsonObject consultant = consultant(doctorId);
        JsonObject head = new JsonObject();
        head.addProperty("titleTop", consultant == null ? "视频" : consultant.get("nickName").getAsString() + "的视频");
        page.add("headInfo", head);
        return out.answer(1, "", page);
    }
}
