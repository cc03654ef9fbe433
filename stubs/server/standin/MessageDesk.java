package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The message-centre paths of the stand-in backend, per member: notices of the four types (1 system, 11 account,
 * 12 order, 13 activity; each member starts with two of each, the newer unread), their groups, unread counts, read
 * marks and deletes; the member's chat groups (one per peer, fed by Backend's sendMessage) with unread counts, clear
 * and remove; complaints. Answers null for paths it does not serve.
 */
class MessageDesk {
    private static final String[][] TYPES = {{"1", "系统通知"}, {"11", "账户通知"}, {"12", "订单通知"}, {"13", "活动通知"}};

    private final Map<String, List<JsonObject>> notices = new ConcurrentHashMap<>();
    private final Map<String, Map<String, JsonObject>> chatGroups = new ConcurrentHashMap<>();
    final List<Map<String, String>> complaints = new CopyOnWriteArrayList<>();

    Object handle(String path, Map<String, String> form, JsonObject user, ConsultantDesk.Answer out) {
        String me = user.getAsJsonObject("member").get("id").getAsString();
        List<JsonObject> mine = notices.computeIfAbsent(me, MessageDesk::seed);
        String type = form.getOrDefault("msgType", "");
        switch (path) {
            case "/message/v2/message/getGroupList":
            case "/message/v2/message/getSystemMessageList": {
                JsonArray groups = new JsonArray();
                for (String[] t : TYPES) groups.add(group(mine, t));
                JsonObject page = new JsonObject();
                page.add("list", groups);
                page.addProperty("hasMore", 0);
                return out.answer(1, "", page);
            }
            case "/im/user/getUserGroups": return out.answer(1, "", chats(me));
            case "/message/message/queryMessageCount": {
                int unread = 0;
                for (JsonObject n : mine) unread += 1 - n.getAsJsonObject("content").get("readStatus").getAsInt();
                for (JsonObject g : chatGroups.getOrDefault(me, new ConcurrentHashMap<>()).values()) unread += g.get("unReadCount").getAsInt();
                JsonObject count = new JsonObject();
                count.addProperty("unReadNum", unread);
                return out.answer(1, "", count);
            }
            case "/message/message/getMessageListByMsgType": return out.answer(1, "", page(mine, type, form));
            case "/message/message/readMsgById":
                for (JsonObject n : mine) if (n.get("id").getAsString().equals(form.get("msgId"))) read(n);
                return out.answer(1, "", null);
            case "/message/message/clearUnreadNum":
            case "/message/message/clearAllNoRead":
                for (JsonObject n : mine) if (type.isEmpty() || n.get("msgType").getAsString().equals(type)) read(n);
                return out.answer(1, "", null);
            case "/message/message/deleteMessage":
                mine.removeIf(n -> n.get("msgType").getAsString().equals(type));
                return out.answer(1, "", null);
            case "/im/user/cleanUserGroupsMessage":
                for (JsonObject g : chatGroups.getOrDefault(me, new ConcurrentHashMap<>()).values()) g.addProperty("unReadCount", 0);
                return out.answer(1, "", null);
            case "/im/user/clearUnRead": {
                JsonObject g = chatGroups.getOrDefault(me, new ConcurrentHashMap<>()).get(form.getOrDefault("targetId", ""));
                if (g != null) g.addProperty("unReadCount", 0);
                return out.answer(1, "", new JsonPrimitive(true));
            }
            case "/im/user/removeGroup":
                chatGroups.getOrDefault(me, new ConcurrentHashMap<>()).remove(form.getOrDefault("groupId", ""));
                return out.answer(1, "", null);
            case "/zendemex/complain/getComplain": {
                int has = 0;
                for (Map<String, String> c : complaints) if (me.equals(c.get("from")) && c.get("complainEventId").equals(form.get("targetId"))) has = 1;
                return out.answer(1, "", new JsonPrimitive(has));
            }
            case "/zendemex/complain/saveComplain":
                if (form.getOrDefault("complainEventId", "").isEmpty()) return out.answer(0, "参数错误", null);
                form.put("from", me);
                complaints.add(form);
                return out.answer(1, "", null);
            default: return null;
        }
    }

    /** A chat message from one member to another: the receiver's group for the sender counts it unread. */
    void chat(JsonObject from, String toId, String toName, JsonObject packet, String businessType) {
        String fromId = from.get("id").getAsString();
        String text = packet.getAsJsonObject("b").has("extBean") && packet.getAsJsonObject("b").getAsJsonObject("extBean").has("content")
                ? packet.getAsJsonObject("b").getAsJsonObject("extBean").get("content").getAsString() : "";
        chatGroup(toId, fromId, from.has("nickName") ? from.get("nickName").getAsString() : fromId, text, businessType, 1);
        chatGroup(fromId, toId, toName, text, businessType, 0);
    }

    private void chatGroup(String owner, String peer, String name, String text, String businessType, int unread) {
        JsonObject g = chatGroups.computeIfAbsent(owner, k -> new ConcurrentHashMap<>()).computeIfAbsent(peer, k -> new JsonObject());
        g.addProperty("groupId", peer);
        g.addProperty("msgType", 2000);
        g.addProperty("title", name);
        g.addProperty("icon", "");
        g.addProperty("content", text);
        g.addProperty("createTime", System.currentTimeMillis());
        g.addProperty("scheme", "zdhealth://quick/inquiry?targetId=" + peer + "&businessType=" + businessType);
        g.addProperty("unReadCount", (g.has("unReadCount") ? g.get("unReadCount").getAsInt() : 0) + unread);
    }

    private JsonArray chats(String me) {
        JsonArray list = new JsonArray();
        for (JsonObject g : chatGroups.getOrDefault(me, new ConcurrentHashMap<>()).values()) list.add(g);
        return list;
    }

    private static JsonObject group(List<JsonObject> mine, String[] type) {
        JsonObject group = new JsonObject();
        group.addProperty("msgType", Integer.parseInt(type[0]));
        group.addProperty("title", type[1]);
        group.addProperty("icon", "");
        int unread = 0;
        for (JsonObject n : mine) {
            if (!n.get("msgType").getAsString().equals(type[0])) continue;
            unread += 1 - n.getAsJsonObject("content").get("readStatus").getAsInt();
            if (!group.has("content")) {
                group.add("content", n.getAsJsonObject("content").get("text"));
                group.add("createTime", n.get("createTime"));
            }
        }
        group.addProperty("unReadCount", unread);
        return group;
    }

    /** Newest first, from cursor (how many were read already), limit (10) a page; page (1-based) when no cursor. */
    private static JsonObject page(List<JsonObject> mine, String type, Map<String, String> form) {
        List<JsonObject> ofType = new ArrayList<>();
        for (JsonObject n : mine) if (n.get("msgType").getAsString().equals(type)) ofType.add(n);
        int limit = Integer.parseInt(form.getOrDefault("limit", "10"));
        int from = form.containsKey("cursor") ? Integer.parseInt(form.get("cursor"))
                : (Integer.parseInt(form.getOrDefault("page", "1")) - 1) * limit;
        JsonArray list = new JsonArray();
        for (int i = from; i < ofType.size() && list.size() < limit; i++) list.add(ofType.get(i));
        JsonObject page = new JsonObject();
        page.add("list", list);
        page.addProperty("cursor", from + list.size());
        page.addProperty("hasMore", from + list.size() < ofType.size() ? 1 : 0);
        return page;
    }

    private static void read(JsonObject notice) {
        notice.getAsJsonObject("content").addProperty("readStatus", 1);
    }

    private static List<JsonObject> seed(String member) {
        List<JsonObject> list = new CopyOnWriteArrayList<>();
        long now = System.currentTimeMillis();
        int id = 1;
        for (String[] t : TYPES) {
            for (int i = 0; i < 2; i++) {
                JsonObject n = new JsonObject();
                n.addProperty("id", member + "-" + id++);
                n.addProperty("msgType", t[0]);
                n.addProperty("title", t[1]);
                n.addProperty("createTime", now - i * 3_600_000L);
                JsonObject content = new JsonObject();
                content.addProperty("text", t[1] + (i == 0 ? "：新消息" : "：旧消息"));
                content.addProperty("readStatus", i);
                n.add("content", content);
                list.add(n);
            }
        }
        return list;
    }
}
