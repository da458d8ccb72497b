// Stand-in backend paths of the course area (browse, detail, enrol / renew and pay, my courses,
// weekly benefits), seeded from backend-courses.json; not the real service.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static standin.BackendServer.*;

final class CourseRoutes {
    private static final String[] WEEK = {"", "周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    static void register(BackendServer b) {
        // The store's courses (all stores without shopId), filtered by package type and name, sorted by distance or sales.
        b.route("course/api/course/queryCourseList", true, (f, uid) -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (JsonObject c : b.rows("courses", null, null)) {
                JsonObject p = b.row("coursePackages", "id", text(c, "id"));
                if (p == null || str(f, "shopId") != null && !text(c, "storeId").equals(str(f, "shopId"))) continue;
                if (str(f, "type") != null && !text(p, "typeId").equals(str(f, "type"))) continue;
                if (str(f, "search") != null && !text(c, "name").contains(str(f, "search"))) continue;
                out.add(course(b, c, f, uid, null));
            }
            String key = str(f, "distanceSort") != null ? "distance" : str(f, "salesSort") != null ? "applicantsNumber" : null;
            if (key != null) {
                Comparator<Map<String, Object>> by = Comparator.comparingDouble(m -> m.get(key) == null ? 0 : ((Number) m.get(key)).doubleValue());
                out.sort("desc".equals(str(f, key.equals("distance") ? "distanceSort" : "salesSort")) ? by.reversed() : by);
            }
            return out;
        });

        b.route("course/api/course/queryCoursePackageType", true, (f, uid) -> types(b, b.rows("courseTypes", null, null)));

        // The course; its student is stuId's, else the user's first student enrolled in it (the one a renewal is for).
        b.route("course/api/course/queryCourseInfo", true, (f, uid) -> {
            JsonObject c = b.row("courses", "id", require(f, "id", "缺少课程 id"));
            if (c == null || b.row("coursePackages", "id", text(c, "id")) == null) throw new ApiException(500, "课程不存在");
            JsonObject s = str(f, "stuId") == null ? null : b.student(uid, str(f, "stuId"));
            for (JsonObject o : b.rows("students", "userId", uid)) {
                if (s == null && enrolment(b, text(o, "id"), text(c, "id")) != null) s = o;
            }
            return course(b, c, f, uid, s == null ? null : b.studentView(s));
        });

        b.route("api/app/course/querySearchCourseList", true, (f, uid) -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (JsonObject c : b.rows("courses", null, null)) {
                if (b.row("coursePackages", "id", text(c, "id")) != null && text(c, "name").contains(str(f, "key") == null ? "" : str(f, "key"))) {
                    out.add(course(b, c, f, uid, null));
                }
            }
            return page(out, f);
        });

        // The user's unused course coupons whose threshold the price reaches.
        b.route("activity/api/coupon/queryAvailableCouponList", true, (f, uid) -> {
            Double price = number(f, "price");
            List<Map<String, Object>> out = new ArrayList<>();
            for (JsonObject c : b.rows("courseCoupons", "userId", uid)) {
                if (integer(c, "used") == 0 && dbl(c, "condition") <= (price == null ? 0 : price)
                        && text(c, "end").compareTo(LocalDate.now(ZONE).toString()) >= 0) out.add(coupon(c));
            }
            return out;
        });

        // The coupons a paid lesson gave the user.
        b.route("course/api/course/paymentCourseCouponList", true, (f, uid) -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (JsonObject c : b.rows("courseCoupons", "userId", uid)) if (text(c, "fromLesson").equals(str(f, "id"))) out.add(coupon(c));
            return out;
        });

        // Enrol: payType 1 WeChat, 2 Alipay (order left unpaid), 3 coins (paid at once). With orderId: pay that pending order.
        b.route("course/api/course/paymentCourse", true, (f, uid) -> {
            String orderId = str(f, "orderId");
            if (orderId == null) {
                JsonObject c = b.row("courses", "id", require(f, "id", "缺少课程 id"));
                return pay(b, uid, f, c, lesson(b, c, "id", str(f, "courseId")), str(f, "coupon"), null);
            }
            JsonObject o = b.row("orders", "id", orderId);
            if (o == null || !text(o, "userId").equals(uid) || !text(o, "kind").equals("course") || integer(o, "state") != 0) {
                throw new ApiException(500, "订单不存在或已支付");
            }
            return pay(b, uid, f, null, null, null, o);
        });

        // Renew (or pay with a course-hour count): the lesson of courseCount hours for the students.
        b.route("course/api/startCource/payment", true, (f, uid) -> {
            JsonObject c = b.row("courses", "id", require(f, "id", "缺少课程 id"));
            return pay(b, uid, f, c, lesson(b, c, "hours", str(f, "courseCount")), "1".equals(str(f, "useCoupon")) ? str(f, "coupon") : null, null);
        });

        // Once paid: each student gets the hours on the course (added to an enrolment already there), the coupon is used,
        // and the lesson's gift coupon is given.
        b.onPaid("course", o -> {
            JsonObject co = b.row("courseOrders", "id", text(o, "refId"));
            for (JsonElement e : co.getAsJsonArray("students")) {
                JsonObject sc = enrolment(b, e.getAsString(), text(co, "courseId"));
                String until = LocalDate.now(ZONE).plusYears(1).toString();
                if (sc == null) {
                    int n = 10000 + b.rows("studentCourses", null, null).size();
                    while (b.row("studentCourses", "id", "SC" + n) != null) n++;
                    sc = new JsonObject();
                    sc.addProperty("id", "SC" + n);
                    sc.addProperty("studentId", e.getAsString());
                    sc.addProperty("courseId", text(co, "courseId"));
                    sc.addProperty("totalNums", 0);
                    sc.addProperty("deductedNums", 0);
                    sc.addProperty("periodOfValidity", until);
                    sc.addProperty("purchaseTime", now().substring(0, 16));
                    b.data.getAsJsonArray("studentCourses").add(sc);
                }
                sc.addProperty("totalNums", integer(sc, "totalNums") + integer(co, "hours"));
                if (until.compareTo(text(sc, "periodOfValidity")) > 0) sc.addProperty("periodOfValidity", until);
                sc.addProperty("isAble", 1);
            }
            JsonObject used = b.row("courseCoupons", "id", text(co, "coupon"));
            if (used != null) used.addProperty("used", 1);
            JsonObject l = lesson(b, b.row("courses", "id", text(co, "courseId")), "id", text(co, "lessonId"));
            if (integer(l, "gift") > 0) {
                JsonObject g = new JsonObject();
                g.addProperty("id", 10000 + b.rows("courseCoupons", null, null).size() + 1);
                g.addProperty("userId", text(o, "userId"));
                g.addProperty("name", "续课立减" + integer(l, "gift") + "元");
                g.addProperty("favorable", integer(l, "gift"));
                g.addProperty("condition", 0);
                g.addProperty("end", LocalDate.now(ZONE).plusMonths(6).toString());
                g.addProperty("used", 0);
                g.addProperty("fromLesson", text(l, "id"));
                b.data.getAsJsonArray("courseCoupons").add(g);
            }
        });

        // My courses: each student's enrolment (payStatus 2) and each unpaid course order (payStatus 1).
        b.route("course/api/startCource/registeredCourses", true, (f, uid) -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Object[] r : mine(b, uid)) {
                JsonObject c = (JsonObject) r[0];
                if (str(f, "type") != null && !text(b.row("coursePackages", "id", text(c, "id")), "typeId").equals(str(f, "type"))) continue;
                if (str(f, "search") == null || text(c, "name").contains(str(f, "search"))) out.add(joined(b, f, c, (JsonObject) r[1], (JsonObject) r[2]));
            }
            return out;
        });

        // The package types of my courses, for the type filter of my courses.
        b.route("course/api/course/getCourseAppUserDetails", true, (f, uid) -> {
            Set<String> ids = new LinkedHashSet<>();
            for (Object[] r : mine(b, uid)) ids.add(text(b.row("coursePackages", "id", text((JsonObject) r[0], "id")), "typeId"));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject t : b.rows("courseTypes", null, null)) if (ids.contains(text(t, "id"))) out.add(t);
            return types(b, out);
        });

        // One of my courses: the unpaid order orderId, else the enrolment id.
        b.route("course/api/startCource/RegisteredData", true, (f, uid) -> {
            for (Object[] r : mine(b, uid)) {
                JsonObject sc = (JsonObject) r[1];
                JsonObject o = (JsonObject) r[2];
                if (o != null ? text(o, "id").equals(str(f, "orderId")) : str(f, "orderId") == null && text(sc, "id").equals(str(f, "id"))) {
                    return joined(b, f, (JsonObject) r[0], sc, o);
                }
            }
            throw new ApiException(500, "报名记录不存在");
        });

        // This week's benefits of the type (1 discounts, 2 extra hours).
        b.route("course/api/useBenefit/weekLimitedBenefit", true, (f, uid) -> {
            LocalDate mon = LocalDate.now(ZONE).with(DayOfWeek.MONDAY);
            DateTimeFormatter md = DateTimeFormatter.ofPattern("MM.dd");
            List<Map<String, Object>> out = new ArrayList<>();
            for (JsonObject w : b.rows("courseWelfares", "type", require(f, "type", "缺少类型 type"))) {
                JsonObject c = b.row("courses", "id", text(w, "courseId"));
                JsonObject l = lesson(b, c, "id", text(w, "lessonId"));
                Double d = distance(b.store(text(c, "storeId")), f);
                out.add(obj("courseHours", integer(l, "hours"), "coursePackageDiscountId", text(w, "id"), "coursePackageName", text(c, "name"),
                        "dataTime", mon.format(md) + "-" + mon.plusDays(6).format(md), "date", mon.toString(),
                        "discountPrice", integer(w, "type") == 1 ? text(w, "discountPrice") : null, "donateHours", integer(w, "donateHours"),
                        "image", b.url(text(b.row("coursePackages", "id", text(c, "id")), "img")), "originalPrice", text(l, "price"),
                        "status", integer(w, "status"), "storeDistance", d == null ? null : String.valueOf(d)));
            }
            return out;
        });

        // A benefit; coursePackageDiscountId carries its course's id (the screen asks queryCourseInfo with it).
        b.route("course/api/useBenefit/discountCourseDatas", true, (f, uid) -> {
            JsonObject w = b.row("courseWelfares", "id", require(f, "id", "缺少福利 id"));
            if (w == null) throw new ApiException(500, "福利不存在");
            JsonObject c = b.row("courses", "id", text(w, "courseId"));
            JsonObject p = b.row("coursePackages", "id", text(c, "id"));
            JsonObject l = lesson(b, c, "id", text(w, "lessonId"));
            Map<String, Object> v = course(b, c, f, uid, null);
            JsonObject s = b.store(text(c, "storeId"));
            return obj("classHours", integer(l, "hours"), "coverDrawing", v.get("coverDrawing"), "coursePackageDiscountId", text(c, "id"),
                    "coursePackageName", text(c, "name"), "storeNameAddr", text(s, "name") + "(" + text(s, "address") + ")",
                    "detailDrawing", v.get("detailDrawing"), "holiTime", text(p, "time"), "costPrice", text(l, "price"),
                    "discountPrice", dbl(w, "discountPrice"), "freeClassHours", integer(w, "donateHours"), "type", integer(p, "classType") == 2 ? 2 : 1,
                    "wanpaiGold", integer(l, "coin"), "distance", v.get("distance") == null ? null : String.valueOf(v.get("distance")),
                    "weekTime", "每" + String.join("、", (List<String>) v.get("weeks")), "time", String.join(" | ", (List<String>) v.get("times")),
                    "introduceDrawing", v.get("introduceDrawing"));
        });
    }

    /** Creates the course order (or pays the pending one) by the form's payType and answers the PayInfo (null when paid by coin). */
    private static Object pay(BackendServer b, String uid, Map<String, String> f, JsonObject c, JsonObject l, String couponId, JsonObject pending) {
        String method = "3".equals(str(f, "payType")) ? "wpCoin" : "2".equals(str(f, "payType")) ? "ali" : "wx";
        JsonObject co;
        if (pending != null) {
            co = b.row("courseOrders", "id", text(pending, "refId"));
            if (!method.equals("wpCoin")) return b.payInfo(pending);
        } else {
            if (c == null || l == null) throw new ApiException(500, "课程不存在");
            JsonArray stus = new JsonArray();
            for (String s : require(f, "students", "请选择运动营成员").split(";")) if (!s.isEmpty()) stus.add(text(b.student(uid, s), "id"));
            if (stus.size() == 0) throw new ApiException(500, "请选择运动营成员");
            JsonObject cp = couponId == null ? null : b.row("courseCoupons", "id", couponId);
            if (cp != null && (!text(cp, "userId").equals(uid) || integer(cp, "used") == 1)) throw new ApiException(500, "优惠券不可用");
            boolean vip = integer(b.users.get(uid), "isVip") == 1;
            co = new JsonObject();
            co.addProperty("id", String.valueOf(10001 + b.rows("courseOrders", null, null).size()));
            co.addProperty("courseId", text(c, "id"));
            co.addProperty("lessonId", text(l, "id"));
            co.addProperty("hours", integer(l, "hours"));
            co.add("students", stus);
            co.addProperty("coupon", cp == null ? "" : text(cp, "id"));
            co.addProperty("coins", integer(l, "coin") * stus.size());
            co.addProperty("cash", Math.max(0, dbl(l, vip ? "vip" : "price") * stus.size() - (cp == null ? 0 : dbl(cp, "favorable"))));
            co.addProperty("orig", dbl(l, "orig") * stus.size());
            if (!b.data.has("courseOrders")) b.data.add("courseOrders", new JsonArray());
            b.data.getAsJsonArray("courseOrders").add(co);
        }
        String name = text(b.row("courses", "id", text(co, "courseId")), "name");
        JsonObject o = b.order(uid, "course", text(co, "id"), method, dbl(co, method.equals("wpCoin") ? "coins" : "cash"), "课程报名：" + name);
        if (pending != null) pending.addProperty("state", 2);
        return method.equals("wpCoin") ? null : b.payInfo(o);
    }

    /** The course package's lesson whose field (id or hours) equals the value, or null. */
    private static JsonObject lesson(BackendServer b, JsonObject c, String field, String value) {
        JsonObject p = c == null ? null : b.row("coursePackages", "id", text(c, "id"));
        if (p != null) for (JsonElement e : p.getAsJsonArray("lessons")) if (text(e.getAsJsonObject(), field).equals(value)) return e.getAsJsonObject();
        return null;
    }

    private static JsonObject enrolment(BackendServer b, String stuId, String courseId) {
        for (JsonObject sc : b.rows("studentCourses", "studentId", stuId)) if (text(sc, "courseId").equals(courseId)) return sc;
        return null;
    }

    /** The user's courses as {course, enrolment, null} and {course, null, unpaid order}. */
    private static List<Object[]> mine(BackendServer b, String uid) {
        List<Object[]> out = new ArrayList<>();
        for (JsonObject s : b.rows("students", "userId", uid)) {
            for (JsonObject sc : b.rows("studentCourses", "studentId", text(s, "id"))) {
                JsonObject c = b.row("courses", "id", text(sc, "courseId"));
                if (b.row("coursePackages", "id", text(c, "id")) != null) out.add(new Object[]{c, sc, null});
            }
        }
        for (JsonObject o : b.rows("orders", "userId", uid)) {
            if (text(o, "kind").equals("course") && integer(o, "state") == 0) {
                out.add(new Object[]{b.row("courses", "id", text(b.row("courseOrders", "id", text(o, "refId")), "courseId")), null, o});
            }
        }
        return out;
    }

    private static List<Map<String, Object>> types(BackendServer b, List<JsonObject> rows) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonObject t : rows) out.add(obj("id", integer(t, "id"), "name", text(t, "name"), "code", ""));
        return out;
    }

    private static Map<String, Object> coupon(JsonObject c) {
        return obj("available", null, "instructionsForUse", "报名课程时使用", "cityOrStore", "全部门店", "effectiveTime", text(c, "end"),
                "favorable", text(c, "favorable"), "id", c.get("id").getAsLong(), "name", text(c, "name"), "timePeriod", text(c, "end"),
                "type", 1, "count", 1, "useStatus", integer(c, "used") == 1 ? 2 : 1,
                "useCondition", dbl(c, "condition") > 0 ? "满" + text(c, "condition") + "元可用" : "无门槛", "ruleModel", null,
                "content", "{\"deductionAmount\":\"¥" + text(c, "favorable") + "\",\"conditionalAmount\":\"" + text(c, "condition")
                        + "\",\"experienceName\":\"\"}", "startTime", "");
    }

    /** The course as network/entity/Course.kt reads it; prices of the user (member price for a member). */
    private static Map<String, Object> course(BackendServer b, JsonObject c, Map<String, String> f, String uid, Object student) {
        JsonObject p = b.row("coursePackages", "id", text(c, "id"));
        JsonObject s = b.store(text(c, "storeId"));
        boolean vip = uid != null && integer(b.users.get(uid), "isVip") == 1;
        List<Map<String, Object>> lessons = new ArrayList<>();
        for (JsonElement e : p.getAsJsonArray("lessons")) {
            JsonObject l = e.getAsJsonObject();
            lessons.add(obj("classHours", integer(l, "hours"), "id", text(l, "id"), "originalPrice", dbl(l, "orig"), "payType", 3,
                    "isVip", vip ? 1 : 0, "paymentPrice", dbl(l, vip ? "vip" : "price"), "playPaiCoin", integer(l, "coin"), "vipPrice", dbl(l, "vip")));
        }
        Set<Integer> days = new java.util.TreeSet<>();
        Set<String> times = new LinkedHashSet<>();
        List<String> starts = new ArrayList<>();
        for (JsonObject sc : b.rows("schedules", "courseId", text(c, "id"))) {
            days.add(integer(sc, "weekday"));
            for (JsonElement t : sc.getAsJsonArray("times")) {
                times.add(t.getAsString());
                starts.add(WEEK[integer(sc, "weekday")] + " " + t.getAsString());
            }
        }
        List<String> weeks = new ArrayList<>();
        for (int d : days) weeks.add(WEEK[d]);
        Map<String, Object> first = lessons.get(0);
        return obj("applicantsNumber", integer(p, "sales") + b.rows("studentCourses", "courseId", text(c, "id")).size(),
                "classStartTime", starts, "coverDrawing", b.url(text(p, "img")), "storeAddress", text(s, "address"),
                "lon", text(s, "lon"), "lat", text(s, "lat"), "distance", distance(s, f), "storeCoverDrawing", b.url(text(s, "img")),
                "id", text(c, "id"), "name", text(c, "name"), "originalPrice", first.get("originalPrice"), "payType", 3,
                "paymentPrice", first.get("paymentPrice"), "playPaiCoin", first.get("playPaiCoin"), "storeName", text(s, "name"),
                "times", new ArrayList<>(times), "introduceDrawing", b.url("/img/course-intro.png"),
                "detailDrawing", b.url(text(p, "img")) + "," + b.url(text(s, "img")), "vipPrice", first.get("vipPrice"),
                "weeks", weeks, "list", lessons, "student", student == null ? obj() : student, "type", integer(p, "classType"), "time", text(p, "time"));
    }

    /** An enrolment (sc) or an unpaid order (o) as network/entity/JoinedCourse.kt reads it. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> joined(BackendServer b, Map<String, String> f, JsonObject c, JsonObject sc, JsonObject o) {
        Map<String, Object> v = course(b, c, f, null, null);
        JsonObject co = o == null ? null : b.row("courseOrders", "id", text(o, "refId"));
        List<String> stus = new ArrayList<>();
        if (co == null) stus.add(text(sc, "studentId"));
        else for (JsonElement e : co.getAsJsonArray("students")) stus.add(e.getAsString());
        List<String> names = new ArrayList<>();
        for (String id : stus) names.add(text(b.row("students", "id", id), "name"));
        Map<String, Object> l = ((List<Map<String, Object>>) v.get("list")).get(0);
        int type = (Integer) v.get("type");
        JsonObject ls = co == null ? null : lesson(b, c, "id", text(co, "lessonId"));
        return obj("detailDrawing", v.get("detailDrawing"), "coverDrawing", v.get("coverDrawing"), "coursePackageName", text(c, "name"),
                "weeks", String.join(";", (List<String>) v.get("weeks")), "courseTimeFrame", String.join(" | ", (List<String>) v.get("times")),
                "storeName", v.get("storeName"), "storeAddress", v.get("storeAddress"),
                "distance", v.get("distance") == null ? "" : String.valueOf(v.get("distance")),
                "time", type == 2 ? v.get("time") : co == null ? "有效期至" + text(sc, "periodOfValidity") : "",
                "orderId", o == null ? "" : text(o, "id"), "introduceDrawing", v.get("introduceDrawing"),
                "courseNameStore", text(c, "name") + "（" + String.join("、", names) + "）",
                "courseNums", co == null ? integer(sc, "deductedNums") : 0, "chooseHours", co == null ? l.get("classHours") : integer(ls, "hours"),
                "payType", 1, "amount", l.get("paymentPrice"), "payPrice", co == null ? l.get("paymentPrice") : dbl(co, "cash"),
                "orinPrice", co == null ? l.get("originalPrice") : dbl(co, "orig"), "vipAmount", l.get("vipPrice"), "wpGold", l.get("playPaiCoin"),
                "coinPrice", co == null ? l.get("playPaiCoin") : integer(co, "coins"), "coursePackageId", text(c, "id"),
                "coursePayId", co == null ? text(sc, "id") : text(co, "id"), "courseTeacher", "",
                "courseTime", co == null ? text(sc, "purchaseTime") : text(o, "time"), "packageImg", v.get("coverDrawing"),
                "payStatus", o == null ? 2 : 1, "list", v.get("list"), "stuIds", stus, "type", type);
    }
}
