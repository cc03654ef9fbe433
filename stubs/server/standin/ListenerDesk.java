package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The listener's workbench paths of the stand-in backend: the listener's profile (the "listener" of a seed.json user),
 * the voice calls clients ask of the listener, each handed out once, and the schedule: the listener's OrderDesk orders
 * still to be talked (booked or in progress). Answers null for paths it does not serve.
 */
class ListenerDesk {
    private static final String D = "/zendemex/doctor/";

    interface Answer {
        Object answer(int result, String msg, JsonElement data);
    }

    private final OrderDesk orders;
    private final Map<String, Queue<JsonObject>> calls = new ConcurrentHashMap<>();

    ListenerDesk(OrderDesk orders) {
        this.orders = orders;
    }

    /** The client of an order asks the listener (a member id) for a voice call. */
    void ask(String memberId, String orderId) {
        JsonObject data = new JsonObject();
        data.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        data.addProperty("uid", String.valueOf(Math.abs(UUID.randomUUID().hashCode())));
        data.addProperty("roomId", "room" + orderId);
        data.addProperty("contentId", orderId);
        JsonObject ext = new JsonObject();
        ext.addProperty("operation", "voice");
        ext.add("data", data);
        JsonObject body = new JsonObject();
        body.addProperty("targetId", memberId);
        body.add("extBean", ext);
        JsonObject message = new JsonObject();
        message.add("body", body);
        calls.computeIfAbsent(memberId, k -> new ConcurrentLinkedQueue<>()).add(message);
    }

    Object handle(String path, Map<String, String> form, JsonObject user, Answer out) {
        if (!path.equals(D + "getListenerDetails") && !path.equals(D + "getListenerSchedule") && !path.equals("/im/user/queryAnswerMessage")) return null;
        JsonObject member = user.getAsJsonObject("member");
        switch (path) {
            case D + "getListenerDetails":
                if (!user.has("listener")) return out.answer(0, "您还未入驻倾听师", null);
                JsonObject details = user.getAsJsonObject("listener").deepCopy();
                details.add("userId", member.get("displayId"));
                details.add("nickName", member.get("nickName"));
                JsonObject cover = new JsonObject();
                cover.add("image", member.getAsJsonObject("avatar").get("m"));
                JsonArray covers = new JsonArray();
                covers.add(cover);
                details.add("covers", covers);
                return out.answer(1, "", details);
            case "/im/user/queryAnswerMessage":
                Queue<JsonObject> asked = calls.get(member.get("id").getAsString());
                return out.answer(1, "", "2".equals(form.get("roleType")) && asked != null ? asked.poll() : null);
            default:
                return out.answer(1, "", schedule(orders.book(user)));
        }
    }

    private static JsonArray schedule(List<JsonObject> book) {
        JsonArray list = new JsonArray();
        synchronized (book) {
            for (JsonObject o : book) {
                int status = o.get("orderStatus").getAsInt();
                if (status != 1 && status != 9) continue;
                String orderId = o.get("orderId").getAsString();
                JsonObject item = new JsonObject();
                item.addProperty("orderId", orderId);
                item.add("nickName", o.get("nickName"));
                item.add("avatar", JsonParser.parseString("{\"m\":\"\"}"));
                item.addProperty("serviceTime", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(o.get("startTime").getAsLong())));
                item.add("duration", o.get("duration"));
                item.add("overDuration", o.get("duration")); // no minute of these orders is talked yet
                JsonObject button = new JsonObject();
                button.addProperty("title", "开始倾诉");
                button.addProperty("scheme", "zdhealth://consult/order_into_room?orderId=" + orderId);
                JsonArray buttons = new JsonArray();
                buttons.add(button);
                item.add("buttonVoList", buttons);
                list.add(item);
            }
        }
        return list;
    }
}
