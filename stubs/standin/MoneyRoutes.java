// Stand-in paths of the money area (not the real service): the free-benefit page, VIP tiers and their
// purchase, top-up, the coin / points statements, and the user's coupons (rows of "coupons", shared with
// the points mall and readable by any area). Seed: backend-money.json.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static standin.BackendServer.*;

final class MoneyRoutes {
    private MoneyRoutes() {
    }

    static void register(BackendServer b) {
        // Seed statements dated "this-dd ..." fall in the current month, "MM-dd ..." in the current year.
        for (JsonObject l : b.rows("ledger", null, null)) {
            String t = text(l, "time");
            if (t.startsWith("this")) l.addProperty("time", YearMonth.now(ZONE) + t.substring(4));
            else if (t.length() == 14) l.addProperty("time", LocalDate.now(ZONE).getYear() + "-" + t);
        }

        route(b, "other/base/store/queryStoreFreeBenefit", (form, uid) -> {
            JsonObject s = b.store(str(form, "id"));
            JsonObject f = b.row("freeBenefits", "storeId", text(s, "id"));
            if (f == null) throw new ApiException(500, "该门店暂无免费福利");
            return obj("phone", text(s, "phone"), "img", b.url(text(f, "img")));
        });

        route(b, "account/api/appUser/vipPayment", (form, uid) -> {
            JsonObject u = b.users.get(uid);
            List<Map<String, Object>> tiers = new ArrayList<>();
            for (JsonObject v : sorted(b.rows("vipTiers", null, null), "price")) tiers.add(tier(b, v));
            boolean vip = integer(u, "isVip") == 1 && !text(u, "memberLifespan").isEmpty();
            String end = vip ? String.valueOf(LocalDate.parse(text(u, "memberLifespan")).atTime(23, 59, 59)
                    .atZone(ZONE).toInstant().toEpochMilli()) : "0";
            return obj("headImg", b.url(text(u, "avatar")), "isVip", vip ? 1 : 0, "name", text(u, "name"),
                    "vipEndTime", end, "vipList", tiers);
        });

        // JoinVipActivity sends id 0: the first tier.
        route(b, "account/api/appUser/addVipPayment", (form, uid) -> {
            String id = require(form, "id", "请选择会员套餐");
            List<JsonObject> tiers = sorted(b.rows("vipTiers", null, null), "price");
            JsonObject v = id.equals("0") && !tiers.isEmpty() ? tiers.get(0) : b.row("vipTiers", "id", id);
            if (v == null) throw new ApiException(500, "会员套餐不存在");
            JsonObject o = b.order(uid, "vip", text(v, "id"), cash(form), dbl(v, "price"), "开通" + text(v, "vipName"));
            return b.payInfo(o);
        });

        // Once paid: membership extended from today or its end, the tier's coupons and tickets granted.
        b.onPaid("vip", o -> {
            String uid = text(o, "userId");
            JsonObject u = b.users.get(uid);
            JsonObject v = b.row("vipTiers", "id", text(o, "refId"));
            LocalDate today = LocalDate.now(ZONE);
            LocalDate from = integer(u, "isVip") == 1 && !text(u, "memberLifespan").isEmpty()
                    && LocalDate.parse(text(u, "memberLifespan")).isAfter(today) ? LocalDate.parse(text(u, "memberLifespan")) : today;
            int n = integer(v, "time");
            u.addProperty("isVip", 1);
            u.addProperty("memberLifespan", (integer(v, "timeType") == 1 ? from.plusDays(n)
                    : integer(v, "timeType") == 2 ? from.plusMonths(n) : from.plusYears(n)).toString());
            for (JsonElement e : v.getAsJsonArray("coupons")) {
                JsonObject c = e.getAsJsonObject();
                for (int i = 0; i < integer(c, "count"); i++) grantCoupon(b, uid, text(c, "templateId"), "vip", text(o, "id"));
            }
            for (JsonElement e : v.getAsJsonArray("tickets")) {
                JsonObject t = e.getAsJsonObject();
                for (int i = 0; i < integer(t, "count"); i++) {
                    JsonObject r = MallRoutes.exchange(b, uid, null, text(t, "name"), 3, 4, 0, 0, 1, null, null,
                            today.toString(), today.plusDays(integer(t, "time")).toString());
                    r.addProperty("paid", 1);
                    r.addProperty("source", "vip");
                    r.addProperty("refId", text(o, "id"));
                }
            }
            add(b, "vipGrants", obj("userId", uid, "vipId", text(v, "id"), "orderId", text(o, "id")));
        });

        // The coupons and tickets the user's latest paid VIP order of vipId (0: of any tier) granted.
        route(b, "activity/api/coupon/queryCouponList", (form, uid) -> {
            String vipId = str(form, "vipId");
            JsonObject grant = null;
            for (JsonObject g : b.rows("vipGrants", "userId", uid)) {
                if (vipId == null || vipId.equals("0") || text(g, "vipId").equals(vipId)) grant = g;
            }
            List<Map<String, Object>> coupons = new ArrayList<>();
            List<Map<String, Object>> tickets = new ArrayList<>();
            if (grant != null) {
                for (JsonObject c : b.rows("coupons", "refId", text(grant, "orderId"))) {
                    if (text(c, "source").equals("vip")) coupons.add(coupon(b, c, null));
                }
                for (JsonObject r : b.rows("exchanges", "refId", text(grant, "orderId"))) {
                    if (text(r, "source").equals("vip")) {
                        tickets.add(obj("count", 1, "name", text(r, "goodName"), "startTime", text(r, "startTime"),
                                "effectiveTime", text(r, "endTime"), "time", 0));
                    }
                }
            }
            return obj("couponVipRespList", coupons, "ticketVipRespList", tickets);
        });

        route(b, "account/api/useBenefit/voucherCenter", (form, uid) -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (JsonObject t : b.rows("rechargeTiers", null, null)) out.add(obj("amount", text(t, "amount"), "wpGold", text(t, "wpGold")));
            return out;
        });

        route(b, "other/base/stored/rechargeDescription", (form, uid) -> b.url("/h5/recharge"));

        // A top-up of one of the tiers' amounts; once paid its coins are credited.
        route(b, "account/api/useBenefit/payment", (form, uid) -> {
            Double money = number(form, "money");
            JsonObject tier = null;
            for (JsonObject t : b.rows("rechargeTiers", null, null)) if (money != null && dbl(t, "amount") == money) tier = t;
            if (tier == null) throw new ApiException(500, "请选择充值金额");
            return b.payInfo(b.order(uid, "recharge", text(tier, "wpGold"), cash(form), money, "充值" + text(tier, "wpGold") + "币"));
        });
        b.onPaid("recharge", o -> b.credit(text(o, "userId"), "wpCoin", dbl(o, "refId"), "充值"));

        route(b, "account/api/useBenefit/voucherDetail", (form, uid) -> page(statement(b, uid, "wpCoin", form), form));
        route(b, "account/api/useBenefit/integralDetails", (form, uid) -> page(statement(b, uid, "integral", form), form));
        route(b, "account/api/useBenefit/userBilling", (form, uid) -> {
            form.put("typeId", form.getOrDefault("type", ""));
            return statement(b, uid, "wpCoin", form);
        });
    }

    static void route(BackendServer b, String path, BackendServer.Handler h) {
        b.route(path, true, h);
    }

    /** WeChat for payType 1, else Alipay (2). */
    private static String cash(Map<String, String> form) {
        return "1".equals(str(form, "payType")) ? "wx" : "ali";
    }

    static void add(BackendServer b, String list, Object row) {
        if (!b.data.has(list)) b.data.add(list, new JsonArray());
        b.data.getAsJsonArray(list).add(new Gson().toJsonTree(row));
    }

    /** The user's ledger movements of the field in the month (date yyyy-MM), typeId 1 gains / 2 losses, newest first. */
    private static List<Map<String, Object>> statement(BackendServer b, String uid, String field, Map<String, String> form) {
        String date = str(form, "date");
        String typeId = str(form, "typeId");
        List<Map<String, Object>> out = new ArrayList<>();
        List<JsonObject> rows = b.rows("ledger", "userId", uid);
        rows.sort(Comparator.comparing((JsonObject l) -> text(l, "time")).reversed());
        for (JsonObject l : rows) {
            double a = dbl(l, "amount");
            if (!text(l, "field").equals(field) || (date != null && !text(l, "time").startsWith(date))) continue;
            if ("1".equals(typeId) && a < 0 || "2".equals(typeId) && a > 0) continue;
            String n = a == Math.rint(a) ? String.valueOf((long) Math.abs(a)) : String.format(Locale.ROOT, "%.2f", Math.abs(a));
            out.add(obj("consumeName", text(l, "title"), "consumeTime", text(l, "time").substring(0, 16),
                    "consumeAmount", (a < 0 ? "-" : "+") + n));
        }
        return out;
    }

    /** A VIP tier as network/entity/Vip.kt reads it. */
    private static Map<String, Object> tier(BackendServer b, JsonObject v) {
        List<Map<String, Object>> coupons = new ArrayList<>();
        for (JsonElement e : v.getAsJsonArray("coupons")) {
            JsonObject c = e.getAsJsonObject();
            coupons.add(coupon(b, b.row("couponTypes", "id", text(c, "templateId")), integer(c, "count")));
        }
        List<Map<String, Object>> tickets = new ArrayList<>();
        for (JsonElement e : v.getAsJsonArray("tickets")) {
            JsonObject t = e.getAsJsonObject();
            tickets.add(obj("count", integer(t, "count"), "name", text(t, "name"), "startTime", null, "effectiveTime", null,
                    "time", integer(t, "time")));
        }
        return obj("couponJson", v.get("coupons").toString(), "couponList", coupons, "id", integer(v, "id"),
                "insertTime", LocalDateTime.parse(text(v, "insertTime"), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
                        .atZone(ZONE).toInstant().toEpochMilli(),
                "price", dbl(v, "price"), "status", 1, "ticketJson", v.get("tickets").toString(), "ticketList", tickets,
                "time", integer(v, "time"), "timeType", integer(v, "timeType"), "vipName", text(v, "vipName"));
    }

    /**
     * Grants the user one coupon of the template ("couponTypes" row). The "coupons" row: id (number), userId,
     * templateId, name, type (1 满减 2 代金 3 体验 4 抵扣), deductionAmount, conditionalAmount, state (1 unused,
     * 2 used, 3 expired; an unused one past effectiveTime counts as expired), startTime, effectiveTime
     * (yyyy-MM-dd), source ("vip", "mall", "course"...) and refId (order, exchange or lesson id).
     */
    static JsonObject grantCoupon(BackendServer b, String uid, String templateId, String source, String refId) {
        JsonObject t = b.row("couponTypes", "id", templateId);
        long id = 12500;
        for (JsonObject c : b.rows("coupons", null, null)) id = Math.max(id, c.get("id").getAsLong() + 1);
        LocalDate today = LocalDate.now(ZONE);
        add(b, "coupons", obj("id", id, "userId", uid, "templateId", templateId, "name", text(t, "name"),
                "type", integer(t, "type"), "deductionAmount", text(t, "deductionAmount"),
                "conditionalAmount", text(t, "conditionalAmount"), "state", 1, "startTime", today.toString(),
                "effectiveTime", today.plusDays(integer(t, "days")).toString(), "source", source, "refId", refId));
        return b.row("coupons", "id", id);
    }

    /** The coupon's state, an unused one past its last day counting as expired (3). */
    static int state(JsonObject c) {
        int s = integer(c, "state");
        return s == 1 && LocalDate.parse(text(c, "effectiveTime")).isBefore(LocalDate.now(ZONE)) ? 3 : s;
    }

    /**
     * A user's coupon row (or, with a count, a template) as network/entity/Coupon.kt reads it; content holds
     * the rule as PaySuccessCouponAdapter reads it (conditionalAmount: the template's plain "condition").
     */
    static Map<String, Object> coupon(BackendServer b, JsonObject c, Integer count) {
        JsonObject t = count != null ? c : b.row("couponTypes", "id", text(c, "templateId"));
        LocalDate today = LocalDate.now(ZONE);
        String start = count != null ? today.toString() : text(c, "startTime");
        String end = count != null ? today.plusDays(integer(t, "days")).toString() : text(c, "effectiveTime");
        Map<String, Object> rule = obj("deductionAmount", text(t, "deductionAmount"),
                "conditionalAmount", text(t, "conditionalAmount"), "experienceName", text(t, "experienceName"));
        return obj("available", text(t, "available"), "instructionsForUse", text(t, "instructionsForUse"),
                "cityOrStore", text(t, "cityOrStore"), "effectiveTime", end, "favorable", text(t, "deductionAmount"),
                "id", c.get("id").getAsLong(), "name", text(t, "name"),
                "timePeriod", start + "至" + end, "type", integer(t, "type"), "count", count,
                "useStatus", count != null ? null : state(c), "useCondition", text(t, "useCondition"),
                "ruleModel", rule, "content", new Gson().toJson(obj("deductionAmount", text(t, "deductionAmount"),
                        "conditionalAmount", text(t, "condition"), "experienceName", text(t, "experienceName"))), "startTime", start);
    }
}
