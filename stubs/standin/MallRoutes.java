// Stand-in paths of the points mall (not the real service): the goods of the "goods" list (with the
// fields of "goodsExtra"), exchanges paid by points, coins or cash, the exchange records ("exchanges" rows)
// and the coupon packs. Seed: backend-mall.json.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static standin.BackendServer.*;

final class MallRoutes {
    private MallRoutes() {
    }

    static void register(BackendServer b) {
        for (Map.Entry<String, JsonElement> e : b.data.getAsJsonObject("goodsExtra").entrySet()) {
            JsonObject g = b.row("goods", "id", e.getKey());
            for (Map.Entry<String, JsonElement> f : e.getValue().getAsJsonObject().entrySet()) g.add(f.getKey(), f.getValue());
        }

        // type = goods type, sort 1 points high-low / 2 low-high / 3 most exchanged, search in the name, shopId.
        MoneyRoutes.route(b, "account/api/useBenefit/integralMallList", (form, uid) -> {
            List<JsonObject> goods = new ArrayList<>();
            for (JsonObject g : sorted(b.rows("goods", null, null), "sort")) {
                if (str(form, "type") != null && !text(g, "goodsType").equals(str(form, "type"))) continue;
                if (str(form, "search") != null && !text(g, "name").contains(str(form, "search"))) continue;
                if (str(form, "shopId") != null && stores(b, g).stream().noneMatch(s -> text(s, "id").equals(str(form, "shopId")))) continue;
                goods.add(g);
            }
            String sort = String.valueOf(str(form, "sort"));
            if (sort.equals("1")) goods.sort(Comparator.comparingInt(g -> -integer(g, "integral")));
            if (sort.equals("2")) goods.sort(Comparator.comparingInt(g -> integer(g, "integral")));
            if (sort.equals("3")) goods.sort(Comparator.comparingInt(g -> -integer(g, "redeemed")));
            List<Map<String, Object>> out = new ArrayList<>();
            for (JsonObject g : page(goods, form)) {
                out.add(obj("amount", money(dbl(g, "cash")), "belongsType", scope(g), "condition", exchangeType(g),
                        "goodId", text(g, "id"), "goodImg", b.url(text(g, "img")), "goodName", text(g, "name"),
                        "goodsType", integer(g, "goodsType"), "integral", integer(g, "integral"), "nums", integer(g, "redeemed")));
            }
            return out;
        });

        BackendServer.Handler detail = (form, uid) -> {
            JsonObject g = goods(b, str(form, "id"));
            return obj("belongs", names(stores(b, g)), "belongsScope", scope(g), "cash", dbl(g, "cash"),
                    "contents", text(g, "contents"), "cost", dbl(g, "cost"), "courseHours", String.valueOf(integer(g, "courseHours")),
                    "endTime", text(g, "endTime"), "exchangeAddrType", 1, "exchangeType", exchangeType(g), "goodId", text(g, "id"),
                    "goodName", text(g, "name"), "goodType", integer(g, "goodsType"), "integral", integer(g, "integral"),
                    "perLimit", g.has("perLimit") ? integer(g, "perLimit") : 1, "pics", List.of(b.url(text(g, "img"))),
                    "redeemedNum", integer(g, "redeemed"), "residueNum", stock(g) - integer(g, "redeemed"),
                    "startTime", text(g, "startTime"), "cardType", g.has("cardType") ? integer(g, "cardType") : null);
        };
        MoneyRoutes.route(b, "account/api/useBenefit/goodsDetails", detail);
        MoneyRoutes.route(b, "account/api/useBenefit/goodsDetailsOne", detail);

        MoneyRoutes.route(b, "account/api/useBenefit/exchangeStoreIds", (form, uid) -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (JsonObject s : stores(b, goods(b, str(form, "id")))) {
                out.add(obj("distance", null, "latitude", dbl(s, "lat"), "longitude", dbl(s, "lon"), "storeAddr", text(s, "address"),
                        "storeId", text(s, "id"), "storeImg", b.url(text(s, "img")), "storeName", text(s, "name")));
            }
            return out;
        });

        // Course goods: the nearest of its stores and the user's default student (stuId "" when none).
        MoneyRoutes.route(b, "account/api/useBenefit/goodsOfCourseStore", (form, uid) -> {
            List<JsonObject> stores = stores(b, goods(b, str(form, "id")));
            stores.sort(Comparator.comparingDouble(s -> distance(s, form) == null ? 0 : distance(s, form)));
            JsonObject s = b.student(uid, null);
            return obj("storeId", text(stores.get(0), "id"), "storeName", text(stores.get(0), "name"),
                    "stuAge", s == null ? 0 : age(s), "stuId", s == null ? "" : text(s, "id"),
                    "stuName", s == null ? "" : text(s, "name"), "stuPhone", s == null ? "" : text(s, "phone"));
        });

        // Points are taken at once; a cash part (payType 1 WeChat, 2 Alipay, 3 coins) makes an order, and the
        // exchange (with the points of a mixed one) is done once it is paid.
        MoneyRoutes.route(b, "account/api/useBenefit/productRedemptionOperation", (form, uid) -> {
            JsonObject g = goods(b, str(form, "goodsId"));
            Double n = number(form, "num");
            int num = n == null || n < 1 ? 1 : n.intValue();
            if (stock(g) - integer(g, "redeemed") < num) throw new ApiException(500, "已兑换光啦");
            int had = 0;
            for (JsonObject r : b.rows("exchanges", "userId", uid)) if (text(r, "goodsId").equals(text(g, "id"))) had += integer(r, "num");
            if (had + num > (g.has("perLimit") ? integer(g, "perLimit") : 1)) throw new ApiException(500, "超出每人限领数量");
            String students = str(form, "students");
            if (integer(g, "goodsType") == 2) {
                if (students == null) throw new ApiException(500, "请选择报名运动营成员");
                for (String s : students.split(",")) b.student(uid, s.trim());
            }
            int points = integer(g, "integral") * num;
            double cash = dbl(g, "cash") * num;
            if (dbl(b.users.get(uid), "integral") < points) throw new ApiException(500, "积分不足");
            String pay = str(form, "payType");
            String method = cash == 0 ? "integral" : "1".equals(pay) ? "wx" : "2".equals(pay) ? "ali" : "3".equals(pay) ? "wpCoin" : null;
            if (method == null) throw new ApiException(500, "请选择支付方式");
            String today = LocalDate.now(ZONE).toString();
            JsonObject r = exchange(b, uid, g, text(g, "name"), integer(g, "goodsType"), exchangeType(g), points, cash, num,
                    students, str(form, "storeId"), text(g, "startTime").isEmpty() ? today : text(g, "startTime"),
                    text(g, "endTime").isEmpty() ? LocalDate.now(ZONE).plusDays(30).toString() : text(g, "endTime"));
            JsonObject o = b.order(uid, "mall", text(r, "id"), method, cash == 0 ? points : cash, "兑换" + text(g, "name"));
            return method.equals("wx") || method.equals("ali") ? b.payInfo(o) : null;
        });

        b.onPaid("mall", o -> {
            JsonObject r = b.row("exchanges", "id", text(o, "refId"));
            JsonObject g = goods(b, text(r, "goodsId"));
            String uid = text(r, "userId");
            if (!text(o, "method").equals("integral") && integer(r, "integral") > 0) {
                b.deduct(uid, "integral", integer(r, "integral"), text(o, "title"));
            }
            r.addProperty("paid", 1);
            g.addProperty("redeemed", integer(g, "redeemed") + integer(r, "num"));
            if (integer(g, "goodsType") == 4) MoneyRoutes.grantCoupon(b, uid, text(g, "couponType"), "mall", text(r, "id"));
            if (integer(g, "goodsType") == 2) {
                for (String s : text(r, "students").split(",")) {
                    JsonObject sc = null;
                    for (JsonObject x : b.rows("studentCourses", "studentId", s.trim())) if (text(x, "courseId").equals(text(g, "courseId"))) sc = x;
                    if (sc == null) {
                        MoneyRoutes.add(b, "studentCourses", obj("id", "SC" + text(r, "id") + s.trim(), "studentId", s.trim(),
                                "courseId", text(g, "courseId"), "totalNums", 0, "deductedNums", 0, "periodOfValidity", text(r, "endTime"),
                                "purchaseTime", LocalDateTime.now(ZONE).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")), "isAble", 1));
                        sc = b.row("studentCourses", "id", "SC" + text(r, "id") + s.trim());
                    }
                    sc.addProperty("totalNums", integer(sc, "totalNums") + integer(g, "courseHours"));
                }
            }
        });

        // The user's exchanges: type = goods type, state 1 used / 2 unused; newest first.
        MoneyRoutes.route(b, "account/api/useBenefit/exchangeRecords", (form, uid) -> {
            List<Map<String, Object>> out = new ArrayList<>();
            List<JsonObject> mine = b.rows("exchanges", "userId", uid);
            mine.sort(Comparator.comparing((JsonObject r) -> text(r, "orderTime")).reversed());
            for (JsonObject r : mine) {
                if (integer(r, "paid") != 1 || str(form, "type") != null && !text(r, "goodType").equals(str(form, "type"))) continue;
                if ("1".equals(str(form, "state")) && integer(r, "useStatus") != 1 || "2".equals(str(form, "state")) && integer(r, "useStatus") == 1) continue;
                JsonArray sid = new JsonArray();
                if (!text(r, "storeId").isEmpty()) sid.add(integer(r, "storeId"));
                out.add(obj("cash", dbl(r, "cash"), "detailsId", text(r, "id"), "endTime", text(r, "endTime"),
                        "exchangeType", integer(r, "exchangeType"), "goodName", text(r, "goodName"), "goodType", integer(r, "goodType"),
                        "integral", integer(r, "integral"), "ids", List.of(integer(r, "id")), "rid", List.of(integer(r, "id")), "sid", sid,
                        "startTime", text(r, "startTime"), "userId", Integer.parseInt(uid), "useStatus", integer(r, "useStatus")));
            }
            return out;
        });

        MoneyRoutes.route(b, "account/api/useBenefit/redemptionDetails", (form, uid) -> {
            JsonObject r = b.row("exchanges", "id", require(form, "id", "缺少兑换记录 id"));
            if (r == null || !text(r, "userId").equals(uid)) throw new ApiException(500, "兑换记录不存在");
            JsonObject g = text(r, "goodsId").isEmpty() ? null : goods(b, text(r, "goodsId"));
            return obj("belongs", g == null ? "全部门店" : names(stores(b, g)), "cash", money(dbl(r, "cash")),
                    "classHours", g == null ? 0 : integer(g, "courseHours") * integer(r, "num"), "contents", g == null ? "" : text(g, "contents"),
                    "endTime", text(r, "endTime"), "exchangeType", integer(r, "exchangeType"), "goodName", text(r, "goodName"),
                    "goodType", integer(r, "goodType"), "integral", integer(r, "integral"), "orderTime", text(r, "orderTime"),
                    "pics", g == null ? List.of() : List.of(b.url(text(g, "img"))), "startTime", text(r, "startTime"),
                    "useType", integer(r, "useStatus"), "writeOffName", text(r, "writeOffName"), "writeOffTime", text(r, "writeOffTime"),
                    "cardType", g == null || !g.has("cardType") ? null : integer(g, "cardType"));
        });

        // The user's coupons: state 1 unused / 2 used / 3 expired, type 1-4; newest first.
        MoneyRoutes.route(b, "activity/api/coupon/queryCouponPackage", (form, uid) -> {
            List<Map<String, Object>> out = new ArrayList<>();
            List<JsonObject> mine = b.rows("coupons", "userId", uid);
            mine.sort(Comparator.comparing((JsonObject c) -> text(c, "startTime")).reversed());
            for (JsonObject c : mine) {
                if (str(form, "state") != null && !String.valueOf(MoneyRoutes.state(c)).equals(str(form, "state"))) continue;
                if (str(form, "type") == null || text(c, "type").equals(str(form, "type"))) out.add(MoneyRoutes.coupon(b, c, null));
            }
            return out;
        });
    }

    /**
     * Adds an exchange of the user (unpaid: paid 0). The "exchanges" row: id, userId, goodsId, goodName,
     * goodType (1 goods, 2 course, 3 ticket, 4 coupon), exchangeType (1 points, 2 points + cash, 3 cash,
     * 4 VIP gift), integral and cash (totals), num, students, storeId, useStatus (1 used), paid, orderTime,
     * startTime, endTime, writeOffName, writeOffTime.
     */
    static JsonObject exchange(BackendServer b, String uid, JsonObject g, String name, int goodType, int exchangeType,
                               int points, double cash, int num, String students, String storeId, String start, String end) {
        int id = 13500 + b.rows("exchanges", null, null).size();
        MoneyRoutes.add(b, "exchanges", obj("id", String.valueOf(id), "userId", uid, "goodsId", g == null ? "" : text(g, "id"),
                "goodName", name, "goodType", goodType, "exchangeType", exchangeType, "integral", points, "cash", cash, "num", num,
                "students", students, "storeId", storeId, "useStatus", 0, "paid", 0, "orderTime", now(), "startTime", start, "endTime", end));
        return b.row("exchanges", "id", id);
    }

    private static JsonObject goods(BackendServer b, String id) {
        JsonObject g = id == null ? null : b.row("goods", "id", id);
        if (g == null) throw new ApiException(500, "商品不存在");
        return g;
    }

    /** 1 points, 2 points + cash, 3 cash. */
    private static int exchangeType(JsonObject g) {
        return dbl(g, "cash") == 0 ? 1 : integer(g, "integral") == 0 ? 3 : 2;
    }

    private static int stock(JsonObject g) {
        return g.has("stock") ? integer(g, "stock") : 99;
    }

    private static int scope(JsonObject g) {
        return g.has("belongsScope") ? integer(g, "belongsScope") : 1;
    }

    /** The goods' stores ("storeIds"; all stores when it names none). */
    private static List<JsonObject> stores(BackendServer b, JsonObject g) {
        if (!g.has("storeIds")) return b.rows("stores", null, null);
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement id : g.getAsJsonArray("storeIds")) out.add(b.store(id.getAsString()));
        return out;
    }

    private static String names(List<JsonObject> stores) {
        List<String> out = new ArrayList<>();
        for (JsonObject s : stores) out.add(text(s, "name"));
        return String.join(",", out);
    }

    private static String money(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.format(Locale.ROOT, "%.2f", v);
    }
}
