package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiPredicate;
import java.util.function.Supplier;

/**
 * The wallet paths of the stand-in backend, per member while it runs: a balance that starts at 1280.50 with its
 * income record, bill records (card 147 rows, newest first) and their details, withdrawals that lower the balance,
 * the withdrawal accounts bound per type (3 WeChat by bindOpen, 9 Alipay by bindBank with an SMS code), and the
 * customer-service page address (one of its own, never the hosted chat).
 * Answers null for paths it does not serve.
 */
class WalletDesk {
    static final int UNBOUND = 100101019;

    private static final class Wallet {
        BigDecimal balance = new BigDecimal("1280.50");
        final List<JsonObject> bills = new ArrayList<>();
        final Map<String, String> accounts = new ConcurrentHashMap<>();
    }

    private final Map<String, Wallet> wallets = new ConcurrentHashMap<>();
    private final BiPredicate<String, String> smsCodeOk;
    private final Supplier<String> baseUrl;
    private int nextBill = 7000;

    WalletDesk(BiPredicate<String, String> smsCodeOk, Supplier<String> baseUrl) {
        this.smsCodeOk = smsCodeOk;
        this.baseUrl = baseUrl;
    }

    synchronized Object handle(String path, Map<String, String> form, JsonObject user, ConsultantDesk.Answer out) {
        if (!path.startsWith("/pay/") && !path.startsWith("/user/secure/")) return null;
        Wallet w = wallets.computeIfAbsent(user.getAsJsonObject("member").get("id").getAsString(), k -> {
            Wallet n = new Wallet();
            addBill(n, "咨询收入", "图文咨询", 0, n.balance);
            return n;
        });
        String type = form.getOrDefault("type", "");
        switch (path) {
            case "/pay/account/getMyAccountMoneyList": {
                JsonArray list = new JsonArray();
                JsonObject o = new JsonObject();
                o.addProperty("amount", w.balance);
                list.add(o);
                return out.answer(1, "", list);
            }
            case "/pay/account/getMyAccountMoneyDetail": {
                JsonObject o = new JsonObject();
                o.addProperty("amount", w.balance);
                return out.answer(1, "", o);
            }
            case "/pay/account/getAccountDetailMoneyList": {
                JsonArray cards = new JsonArray();
                for (JsonObject bill : w.bills) {
                    if (form.containsKey("transferType") && !form.get("transferType").equals(bill.get("transferType").getAsString())) continue;
                    JsonObject card = new JsonObject();
                    card.addProperty("cardType", 147);
                    card.add("singleItem", bill);
                    cards.add(card);
                }
                JsonObject page = new JsonObject();
                page.add("list", cards);
                page.addProperty("hasMore", 0);
                return out.answer(1, "", page);
            }
            case "/pay/account/getAccountRecordDetail":
                for (JsonObject bill : w.bills) {
                    if (!bill.get("id").getAsString().equals(form.get("detailId"))) continue;
                    JsonObject d = new JsonObject();
                    d.addProperty("event", bill.get("title").getAsString());
                    d.add("amount", bill.get("price"));
                    d.add("transferType", bill.get("transferType"));
                    JsonArray entries = new JsonArray();
                    for (String k : new String[]{"content", "createTime", "balance"}) {
                        JsonObject e = new JsonObject();
                        e.addProperty("title", k);
                        e.addProperty("text", bill.get(k).getAsString());
                        entries.add(e);
                    }
                    d.add("entryList", entries);
                    return out.answer(1, "", d);
                }
                return out.answer(0, "账单不存在", null);
            case "/pay/account/getWithdrawalSetting": {
                JsonObject o = new JsonObject();
                o.add("billTypes", options("0", "收入", "1", "支出"));
                o.add("dates", options("7", "近7天", "30", "近30天"));
                return out.answer(1, "", o);
            }
            case "/pay/account/saveWithDraw": {
                BigDecimal money;
                try {
                    money = new BigDecimal(form.getOrDefault("money", ""));
                } catch (NumberFormatException e) {
                    return out.answer(0, "请输入提现金额", null);
                }
                if (money.signum() <= 0) return out.answer(0, "请输入提现金额", null);
                if (money.compareTo(w.balance) > 0) return out.answer(0, "余额不足", null);
                w.balance = w.balance.subtract(money);
                addBill(w, "提现", "提现到账户", 1, money);
                return out.answer(1, "", null);
            }
            case "/user/secure/getBindInfo": {
                String account = w.accounts.get(type);
                if (account == null) return out.answer(UNBOUND, "未绑定", null);
                JsonObject o = new JsonObject();
                o.addProperty("type", type);
                o.addProperty("account", account);
                return out.answer(1, "", o);
            }
            case "/user/secure/bindOpen":
                if (form.getOrDefault("openId", "").isEmpty()) return out.answer(0, "绑定失败", null);
                w.accounts.put(type, form.get("openId"));
                return out.answer(1, "", null);
            case "/user/secure/unbindOpen":
            case "/user/secure/unbindZfb":
                return w.accounts.remove(type) == null ? out.answer(UNBOUND, "未绑定", null) : out.answer(1, "", null);
            case "/pay/bank/getAccountMoneyDetail":
                return out.answer(1, "", new JsonPrimitive(baseUrl.get() + "/customer?message=" + form.getOrDefault("message", "")));
            case "/pay/bank/bindBank":
                if (form.getOrDefault("bankNo", "").isEmpty()) return out.answer(0, "请输入支付宝账号", null);
                if (!smsCodeOk.test(form.get("mobile"), form.get("smsCode"))) return out.answer(0, "验证码错误", null);
                w.accounts.put("9", form.get("bankNo"));
                return out.answer(1, "", null);
            default: return null;
        }
    }

    private void addBill(Wallet w, String title, String content, int transferType, BigDecimal price) {
        JsonObject bill = new JsonObject();
        String id = String.valueOf(nextBill++);
        bill.addProperty("id", id);
        bill.addProperty("title", title);
        bill.addProperty("content", content);
        bill.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
        bill.addProperty("billType", 1);
        bill.addProperty("price", price);
        bill.addProperty("transferType", transferType);
        bill.addProperty("balance", w.balance);
        bill.addProperty("scheme", "zdhealth://account/detail?detailId=" + id);
        w.bills.add(0, bill);
    }

    private static JsonArray options(String... keyValues) {
        JsonArray list = new JsonArray();
        for (int i = 0; i < keyValues.length; i += 2) {
            JsonObject o = new JsonObject();
            o.addProperty("key", keyValues[i]);
            o.addProperty("value", keyValues[i + 1]);
            list.add(o);
        }
        return list;
    }
}
