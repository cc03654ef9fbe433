package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The web, media and push paths of the stand-in backend: its own H5 pages (/h5/*, beside this class), video play auth,
 * dig and play counts per content, album progress reports, push device tokens (per device, and per member after login),
 * diagnostic log items and the log files posted to the report address (/report.osp). Answers null for other paths.
 */
public class WebPushDesk {
    static final List<String> OPEN = Arrays.asList("/user/device/uploadToken", "/app/report/log/send");

    public final Map<String, String> deviceTokens = new ConcurrentHashMap<>();
    public final Map<String, String> memberTokens = new ConcurrentHashMap<>();
    public final Map<String, Integer> counts = new ConcurrentHashMap<>();
    public final List<Map<String, String>> albumReports = new CopyOnWriteArrayList<>();
    public final List<String> logItems = new CopyOnWriteArrayList<>();
    public final List<Map<String, String>> logFiles = new CopyOnWriteArrayList<>();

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
            default: return null;
        }
    }
}
