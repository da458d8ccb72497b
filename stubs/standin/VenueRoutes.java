// Stand-in backend paths of the venue area (find a venue, book and pay slots, my bookings); not the real service.
// Seed: backend-venues.json (siteTypes, sites, siteCoupons, siteBookings). A booking holds its half-hour slots
// while unpaid (0) or paid (1, 2); cancelling (5) frees them. Pay codes are the app's: 1 WeChat, 2 Alipay,
// 3 coin, in the request and in the booking.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static standin.BackendServer.*;

final class VenueRoutes {
    private static final DateTimeFormatter DAY_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    static void register(BackendServer b) {
        // seeded bookings name their day from today ("day") and their slots; all share one insertTime, now,
        // so that the newest-first sort keeps the seed's order
        long now = System.currentTimeMillis();
        for (JsonObject k : b.rows("siteBookings", null, null)) {
            List<String> slots = new ArrayList<>();
            for (JsonElement t : k.getAsJsonArray("slots")) slots.add(LocalDate.now(ZONE).plusDays(integer(k, "day")) + " " + t.getAsString());
            k.addProperty("times", String.join(";", slots));
            k.addProperty("insertTime", now);
        }
        b.onPaid("site", o -> {
            JsonObject k = b.row("siteBookings", "id", text(o, "refId"));
            k.addProperty("status", 1);
            k.addProperty("payTime", System.currentTimeMillis());
            k.addProperty("payType", text(o, "method").equals("wpCoin") ? 3 : text(o, "method").equals("ali") ? 2 : 1);
            k.addProperty("payMoney", dbl(o, "amount"));
        });

        b.route("other/base/store/queryAllCity", false, (form, uid) -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (JsonObject p : b.rows("provinces", null, null)) {
                for (JsonElement c : p.getAsJsonArray("cities")) {
                    JsonObject o = c.getAsJsonObject();
                    if (!b.rows("stores", "cityCode", text(o, "code")).isEmpty()) out.add(obj("id", integer(o, "id"), "name", text(o, "name"), "code", text(o, "code")));
                }
            }
            return out;
        });

        b.route("other/base/site/querySiteType", false, (form, uid) -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (JsonObject t : b.rows("siteTypes", null, null)) out.add(obj("id", integer(t, "id"), "name", text(t, "name"), "code", ""));
            return out;
        });

        // The stores of the city (all without one), nearest first when lat/lon are given.
        b.route("other/base/store/queryStoreLists", false, (form, uid) -> {
            List<JsonObject> stores = b.rows("stores", str(form, "cityCode") == null ? null : "cityCode", str(form, "cityCode"));
            if (number(form, "lat") != null && number(form, "lon") != null) stores.sort(Comparator.comparingDouble(s -> distance(s, form)));
            List<Map<String, Object>> out = new ArrayList<>();
            for (JsonObject s : stores) out.add(obj("id", integer(s, "id"), "name", text(s, "name"), "code", text(s, "cityCode")));
            return out;
        });

        // Venues by city, store, type, name and an opening time span (HH:mm), nearest first when located; paged.
        b.route("other/base/site/querySiteList", false, (form, uid) -> {
            List<JsonObject> sites = new ArrayList<>();
            String search = str(form, "search"), start = str(form, "startTime"), end = str(form, "endTime");
            for (JsonObject s : b.rows("sites", null, null)) {
                JsonObject st = b.store(text(s, "storeId"));
                if (str(form, "cityCode") != null && !text(st, "cityCode").equals(str(form, "cityCode"))) continue;
                if (str(form, "shopId") != null && !text(s, "storeId").equals(str(form, "shopId"))) continue;
                if (str(form, "siteType") != null && !text(s, "typeId").equals(str(form, "siteType"))) continue;
                if (search != null && !text(s, "name").contains(search)) continue;
                if (start != null && text(s, "open").compareTo(start) > 0 || end != null && text(s, "close").compareTo(end) < 0) continue;
                sites.add(s);
            }
            if (number(form, "lat") != null && number(form, "lon") != null) sites.sort(Comparator.comparingDouble(s -> distance(b.store(text(s, "storeId")), form)));
            List<Map<String, Object>> out = new ArrayList<>();
            for (JsonObject s : page(sites, form)) out.add(site(b, s, form));
            return out;
        });

        b.route("other/base/site/querySiteInfo", false, (form, uid) -> site(b, site(b, str(form, "id")), form));

        // The day's slots (half an hour, or the site's "slot" minutes): 0 = taken or past, 1 = free.
        b.route("other/base/site/querySiteTimes", false, (form, uid) -> {
            JsonObject s = site(b, str(form, "id"));
            LocalDate day = LocalDate.parse(require(form, "date", "缺少日期 date"));
            List<Map<String, Object>> out = new ArrayList<>();
            int len = s.has("slot") ? integer(s, "slot") : 30;
            for (LocalTime t = LocalTime.parse(text(s, "open")); t.isBefore(LocalTime.parse(text(s, "close"))); t = t.plusMinutes(len)) {
                String slot = t + "-" + t.plusMinutes(len);
                boolean past = LocalDateTime.of(day, t.plusMinutes(len)).isBefore(LocalDateTime.now(ZONE));
                out.add(obj("selectable", past || taken(b, s, day + " " + slot) ? 0 : 1, "time", slot));
            }
            return out;
        });

        // The user's unused venue coupons whose threshold the price reaches.
        b.route("activity/api/coupon/querySiteCouponList", true, (form, uid) -> {
            double price = number(form, "price") == null ? 0 : number(form, "price");
            List<Map<String, Object>> out = new ArrayList<>();
            for (JsonObject c : b.rows("siteCoupons", "userId", uid)) {
                if (integer(c, "used") == 0 && dbl(c, "threshold") <= price) out.add(coupon(c));
            }
            return out;
        });

        // Books the chosen slots (time = "yyyy-MM-dd HH:mm-HH:mm;...") and pays them; answers the PayInfo with siteBooking.
        b.route("other/api/site/reservationSite", true, (form, uid) -> {
            JsonObject s = site(b, str(form, "id"));
            String name = require(form, "name", "请填写预约人"), phone = require(form, "phone", "请填写手机号");
            String[] slots = require(form, "time", "至少选择一个时间段").split(";");
            for (String slot : slots) if (taken(b, s, slot)) throw new ApiException(500, "该时间段已被预约");
            JsonObject c = str(form, "coupon") == null ? null : b.row("siteCoupons", "id", str(form, "coupon"));
            if (c != null && (!text(c, "userId").equals(uid) || integer(c, "used") == 1)) throw new ApiException(500, "优惠券不可用");
            String method = method(form);
            double cash = Math.max(0, dbl(s, "cashPrice") * slots.length - (c == null ? 0 : dbl(c, "favorable")));
            JsonObject k = new JsonObject();
            k.addProperty("id", String.valueOf(9000 + b.rows("siteBookings", null, null).size() + 1));
            k.addProperty("userId", uid);
            k.addProperty("siteId", text(s, "id"));
            k.addProperty("booker", name);
            k.addProperty("phone", phone);
            k.addProperty("times", String.join(";", slots));
            k.addProperty("status", 0);
            k.addProperty("payMoney", method.equals("wpCoin") ? dbl(s, "playPaiCoin") * slots.length : cash);
            k.addProperty("coin", integer(s, "playPaiCoin") * slots.length);
            k.addProperty("payType", method.equals("ali") ? 2 : 1);
            k.addProperty("insertTime", System.currentTimeMillis());
            k.addProperty("isHalf", "1".equals(str(form, "isHalf")) ? 1 : 2);
            k.addProperty("halfName", str(form, "halfName"));
            k.addProperty("nextName", str(form, "nextName"));
            b.data.getAsJsonArray("siteBookings").add(k);
            try {
                Map<String, Object> info = pay(b, uid, k, method, text(s, "name"));
                if (c != null) c.addProperty("used", 1);
                return info;
            } catch (ApiException e) {
                b.data.getAsJsonArray("siteBookings").remove(k);
                throw e;
            }
        });

        b.route("other/api/site/continuePaymentMySite", true, (form, uid) -> {
            JsonObject k = booking(b, uid, str(form, "id"));
            if (integer(k, "status") != 0) throw new ApiException(500, "该订单无需支付");
            return pay(b, uid, k, method(form), text(site(b, text(k, "siteId")), "name"));
        });

        // My bookings, newest first, of one state (null: all); paid ones whose time is over read as expired (4).
        b.route("other/api/site/queryMySite", true, (form, uid) -> {
            List<JsonObject> mine = b.rows("siteBookings", "userId", uid);
            mine.sort(Comparator.comparingLong(k -> -k.get("insertTime").getAsLong()));
            List<JsonObject> kept = new ArrayList<>();
            for (JsonObject k : mine) if (str(form, "state") == null || str(form, "state").equals(String.valueOf(status(k)))) kept.add(k);
            List<Map<String, Object>> out = new ArrayList<>();
            for (JsonObject k : page(kept, form)) {
                Map<String, Object> m = site(b, site(b, text(k, "siteId")), form);
                m.putAll(obj("id", text(k, "id"), "status", status(k), "payType", integer(k, "payType"), "payMoney", dbl(k, "payMoney"),
                        "playPaiCoin", integer(k, "coin"), "appointment", span(k), "insertTime", k.get("insertTime").getAsLong()));
                out.add(m);
            }
            return out;
        });

        b.route("other/api/site/queryMySiteById", true, (form, uid) -> {
            JsonObject k = booking(b, uid, str(form, "id"));
            JsonObject s = site(b, text(k, "siteId"));
            JsonObject st = b.store(text(s, "storeId"));
            String[] slots = text(k, "times").split(";");
            return obj("data", obj("startTime", millis(slots[0], 0), "endTime", millis(slots[slots.length - 1], 1),
                            "sid", List.of(integer(s, "id")), "rid", List.of(integer(k, "id")), "appUserId", Integer.parseInt(uid),
                            "phone", text(k, "phone"), "nextName", null, "booker", text(k, "booker"), "payType", integer(k, "payType"),
                            "payMoney", dbl(k, "payMoney"), "times", span(k), "goType", 0,
                            "payTime", k.has("payTime") ? k.get("payTime").getAsLong() : 0, "isHalf", integer(k, "isHalf"),
                            "halfName", text(k, "halfName").isEmpty() ? null : text(k, "halfName"), "storePhone", text(st, "phone"), "status", status(k)),
                    "shopName", text(st, "name"), "shopAddress", text(st, "address"), "siteType", type(b, s), "name", text(s, "name"),
                    "ids", List.of(integer(k, "id")));
        });

        // Cancels an unpaid or paid booking; a paid one is refunded the way it was paid (coins back to the user).
        b.route("other/api/site/cancelMySite", true, (form, uid) -> {
            JsonObject k = booking(b, uid, str(form, "id"));
            if (status(k) != 0 && status(k) != 1) throw new ApiException(500, "该预约不可取消");
            if (status(k) == 1 && integer(k, "payType") == 3) b.credit(uid, "wpCoin", dbl(k, "payMoney"), "取消订场退回");
            k.addProperty("status", 5);
            return null;
        });
    }

    /** The order of the booking in the pay code's method; coin is paid at once (a shortfall answers 500). */
    private static Map<String, Object> pay(BackendServer b, String uid, JsonObject k, String method, String title) {
        double amount = method.equals("wpCoin") ? integer(k, "coin") : dbl(k, "payMoney");
        Map<String, Object> info = b.payInfo(b.order(uid, "site", text(k, "id"), method, amount, title));
        info.put("siteBooking", text(k, "id"));
        return info;
    }

    private static String method(Map<String, String> form) {
        String t = require(form, "payType", "请选择支付方式");
        switch (t) {
            case "1": return "wx";
            case "2": return "ali";
            case "3": return "wpCoin";
            default: throw new ApiException(500, "不支持的支付方式");
        }
    }

    private static JsonObject site(BackendServer b, String id) {
        JsonObject s = id == null ? null : b.row("sites", "id", id);
        if (s == null) throw new ApiException(500, "场地不存在");
        return s;
    }

    private static JsonObject booking(BackendServer b, String uid, String id) {
        JsonObject k = id == null ? null : b.row("siteBookings", "id", id);
        if (k == null || !text(k, "userId").equals(uid)) throw new ApiException(500, "预约不存在");
        return k;
    }

    private static String type(BackendServer b, JsonObject s) {
        return text(b.row("siteTypes", "id", text(s, "typeId")), "name");
    }

    /** The venue as network/entity/Place.kt reads it (list, detail). */
    private static Map<String, Object> site(BackendServer b, JsonObject s, Map<String, String> form) {
        JsonObject st = b.store(text(s, "storeId"));
        List<String> imgs = new ArrayList<>();
        for (JsonElement i : s.getAsJsonArray("imgs")) imgs.add(b.url(i.getAsString()));
        double cash = dbl(s, "cashPrice");
        return obj("id", text(s, "id"), "name", text(s, "name"), "title", text(s, "name"), "price", String.valueOf(cash),
                "siteTypeName", type(b, s), "typeName", type(b, s), "cashPrice", cash, "cashPriceYuan", cash,
                "playPaiCoin", integer(s, "playPaiCoin"), "playPaiCoinYuan", integer(s, "playPaiCoin"),
                "cashPriceOne", null, "playPaiCoinOne", null, "halfEnable", "N", "nextEnable", "N", "ishalf", 0,
                "halfName", List.of(), "nextName", List.of(), "distance", distance(st, form), "storeName", text(st, "name"),
                "storeAddress", text(st, "address"), "storePhone", text(st, "phone"), "storeCoverDrawing", b.url(text(st, "img")),
                "storeLat", text(st, "lat"), "storeLon", text(st, "lon"), "times", text(s, "open") + "-" + text(s, "close"),
                "imgs", String.join(",", imgs), "introduce", text(s, "intro"), "placeInfo", text(s, "intro"),
                "payType", 0, "status", null, "insertTime", null, "payMoney", null, "appointment", null);
    }

    private static Map<String, Object> coupon(JsonObject c) {
        return obj("id", c.get("id").getAsLong(), "name", text(c, "name"), "favorable", text(c, "favorable"),
                "useCondition", "满" + text(c, "threshold") + "元可用", "effectiveTime", text(c, "effectiveTime"),
                "startTime", text(c, "startTime"), "available", "", "instructionsForUse", "", "cityOrStore", "全部门店",
                "timePeriod", "", "type", 3, "count", 1, "useStatus", 1, "ruleModel", null, "content", "");
    }

    /** Whether a live booking of the venue holds the slot ("yyyy-MM-dd HH:mm-HH:mm"). */
    private static boolean taken(BackendServer b, JsonObject s, String slot) {
        for (JsonObject k : b.rows("siteBookings", "siteId", text(s, "id"))) {
            if (integer(k, "status") <= 2 && List.of(text(k, "times").split(";")).contains(slot)) return true;
        }
        return false;
    }

    private static int status(JsonObject k) {
        String[] slots = text(k, "times").split(";");
        return integer(k, "status") == 1 && millis(slots[slots.length - 1], 1) < System.currentTimeMillis() ? 4 : integer(k, "status");
    }

    /** The start (end = 0) or end (1) of a slot "yyyy-MM-dd HH:mm-HH:mm" in epoch ms. */
    private static long millis(String slot, int end) {
        String day = slot.substring(0, 10);
        String time = slot.substring(11).split("-")[end];
        return LocalDateTime.parse(day + " " + time, DAY_TIME).atZone(ZONE).toInstant().toEpochMilli();
    }

    /** "yyyy-MM-dd HH:mm-HH:mm" from the first slot's start to the last one's end. */
    private static String span(JsonObject k) {
        String[] slots = text(k, "times").split(";");
        return slots[0].substring(0, 16) + "-" + slots[slots.length - 1].substring(17);
    }
}
