// Stand-in paths of the people and card jobs: students and participants (add, edit, delete, the
// pickers' lists) and the Huimin cards (detail, buy, the QR per student, my cards, refund).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static standin.BackendServer.*;

final class PeopleRoutes {
    private static int nextId = 14500;

    static void register(BackendServer b) {
        // A student (addData) or, with stuId, the user's student edited (commitEditStu).
        Handler save = (form, uid) -> {
            String stuId = str(form, "stuId");
            JsonObject s = stuId == null ? add(b, "students", uid, "S" + nextId++) : b.student(uid, stuId);
            fill(s, form, "name", "birthday", "sex", "avatar", "height", "weight", "phone", "idCard");
            if (stuId == null && b.rows("students", "userId", uid).size() == 1) s.addProperty("isDefault", 1);
            return null;
        };
        b.route("account/api/startCource/addData", true, save);
        b.route("account/api/startCource/commitEditStu", true, save);

        b.route("competition/api/participant/addParticipant", true, (form, uid) -> {
            fill(add(b, "participants", uid, String.valueOf(nextId++)), form, "name", "birthday", "sex", "avatar", "height", "weight", "phone", "idCard");
            return null;
        });

        // Edits the participant, or the user's student when isStudent is 1; absent fields stay.
        b.route("competition/api/participant/editParticipant", true, (form, uid) -> {
            fill(person(b, uid, form), form, "name", "birthday", "sex", "avatar", "height", "weight", "phone", "idCard");
            return null;
        });

        b.route("competition/api/participant/delParticipant", true, (form, uid) -> {
            JsonObject p = person(b, uid, form);
            b.data.getAsJsonArray("1".equals(str(form, "isStudent")) ? "students" : "participants").remove(p);
            return null;
        });

        // The user's students (isStudent 1) and other participants (isStudent 0); isPre 1: real-named only.
        b.route("competition/api/participant/queryParticipantList", true, (form, uid) -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (String list : new String[]{"students", "participants"}) {
                for (JsonObject p : b.rows(list, "userId", uid)) {
                    if ("1".equals(str(form, "isPre")) && text(p, "idCard").isEmpty()) continue;
                    Map<String, Object> v = b.studentView(p);
                    v.put("isStudent", list.equals("students") ? 1 : 0);
                    out.add(v);
                }
            }
            return out;
        });

        // ---- Huimin cards ----

        b.route("activity/huimin/getHuiminCardDetail", true, (form, uid) -> {
            JsonObject c = card(b, str(form, "id"));
            JsonObject info = b.row("huiminCardInfo", "cardId", text(c, "id"));
            List<Map<String, Object>> agreements = new ArrayList<>();
            for (JsonElement a : info.getAsJsonArray("agreements")) {
                JsonObject o = a.getAsJsonObject();
                agreements.add(obj("agreementName", text(o, "name"), "agreementContent", b.url(text(o, "url"))));
            }
            StringBuilder stores = new StringBuilder();
            for (JsonElement id : c.getAsJsonArray("storeIds")) stores.append(stores.length() == 0 ? "" : ",").append(id.getAsString());
            int bought = 0;
            for (JsonObject p : b.rows("huiminPurchases", "cardId", text(c, "id"))) if (text(p, "userId").equals(uid)) bought++;
            return obj("agreementSettings", agreements, "banner", b.url(text(c, "cover")), "buyCount", b.rows("huiminPurchases", "cardId", text(c, "id")).size(),
                    "buyCover", b.url(text(c, "cover")), "buyRemark", text(info, "buyRemark"), "endTime", text(info, "endTime"), "flag", 1,
                    "grantCount", integer(info, "grantCount"), "huiMinName", text(c, "name"), "huiMinType", 1, "id", text(c, "id"),
                    "introduce", text(info, "introduce"), "isBuy", bought > 0 ? 1 : 0, "limitCount", integer(info, "limitCount"), "operatorId", 0,
                    "salesMoney", dbl(c, "salesMoney"), "sort", text(c, "sort"), "startTime", text(info, "startTime"), "status", 1,
                    "storeIds", stores.toString(), "unBuyCover", b.url(text(c, "cover")), "unBuyRemark", text(info, "unBuyRemark"),
                    "unUseTimes", "", "useIds", "", "useScope", 1, "useTimes", text(info, "useTimes"), "useWeeks", text(info, "useWeeks"));
        });

        b.route("activity/huimin/getContentForStudent", true, (form, uid) -> b.data.get("huiminRemarks"));

        // WeChat (1) or Alipay (2): the order for the chosen students, paid by the payment service's notice.
        b.route("activity/huimin/payHuiminCard", true, (form, uid) -> {
            JsonObject c = card(b, str(form, "id"));
            String[] ids = require(form, "stuIds", "请选择使用者").split("\\s*,\\s*");
            for (String id : ids) b.student(uid, id);
            String method = "2".equals(str(form, "payType")) ? "ali" : "wx";
            JsonObject o = b.order(uid, "huimin", text(c, "id"), method, dbl(c, "salesMoney") * ids.length, text(c, "name"));
            o.addProperty("stuIds", String.join(",", ids));
            return b.payInfo(o);
        });
        b.onPaid("huimin", o -> {
            for (String id : text(o, "stuIds").split(",")) {
                JsonObject p = new JsonObject();
                p.addProperty("userId", text(o, "userId"));
                p.addProperty("cardId", text(o, "refId"));
                p.addProperty("studentId", id);
                p.addProperty("endTime", LocalDate.now(ZONE).plusYears(1).toString());
                p.addProperty("qrCode", "WPHM-" + text(o, "refId") + "-" + id + "-" + text(o, "id"));
                p.addProperty("paymentTime", text(o, "time"));
                b.data.getAsJsonArray("huiminPurchases").add(p);
            }
        });

        // The students the user bought the card for, and the QR of one of them.
        b.route("activity/huimin/getStudentListByCarId", true, (form, uid) -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (JsonObject p : purchases(b, uid, str(form, "id"))) out.add(b.studentView(b.student(uid, text(p, "studentId"))));
            return out;
        });
        b.route("activity/huimin/getQrCodeByStudentId", true, (form, uid) -> {
            JsonObject c = card(b, str(form, "cardId"));
            for (JsonObject p : purchases(b, uid, text(c, "id"))) {
                if (text(p, "studentId").equals(str(form, "stuId"))) {
                    return obj("cover", b.url(text(c, "cover")), "huiminName", text(c, "name"), "qrCode", text(p, "qrCode"),
                            "endTime", text(p, "endTime"), "studentName", text(b.student(uid, text(p, "studentId")), "name"),
                            "id", text(c, "id"), "isBuy", 1);
                }
            }
            throw new ApiException(500, "该学员未购买此卡");
        });

        // The user's bought cards (newest first, paged); isRefund 1: refundable; status 3: refunded.
        b.route("activity/huimin/myHuiminCardList", true, (form, uid) -> {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject p : b.rows("huiminPurchases", "userId", uid)) mine.add(0, p);
            List<Map<String, Object>> out = new ArrayList<>();
            for (JsonObject p : page(mine, form)) {
                JsonObject c = card(b, text(p, "cardId"));
                boolean expired = LocalDate.parse(text(p, "endTime")).isBefore(LocalDate.now(ZONE));
                boolean refunded = p.has("refunded");
                List<Map<String, Object>> stu = new ArrayList<>();
                stu.add(b.studentView(b.student(uid, text(p, "studentId"))));
                out.add(obj("cardId", text(c, "id"), "cover", b.url(text(c, "cover")), "endTime", text(p, "endTime"), "id", text(p, "qrCode"),
                        "isExpire", expired ? 1 : 0, "isRefund", expired ? 0 : 1, "paymentTime", text(p, "paymentTime"),
                        "salesMoney", dbl(c, "salesMoney"), "status", refunded ? 3 : 1, "studentId", text(p, "studentId"), "studentList", stu));
            }
            return out;
        });

        b.route("activity/huimin/refund", true, (form, uid) -> {
            JsonObject p = bought(b, uid, str(form, "id"));
            if (p.has("refunded")) throw new ApiException(500, "该卡已退款");
            p.addProperty("refunded", now());
            return null;
        });

        b.route("activity/huimin/myHuiminCardDetail", true, (form, uid) -> {
            JsonObject p = bought(b, uid, str(form, "id"));
            JsonObject c = card(b, text(p, "cardId"));
            JsonObject s = b.student(uid, text(p, "studentId"));
            int cardNo = Integer.parseInt(text(c, "id").replaceAll("\\D", ""));
            Map<String, Object> hc = obj("agreementSettings", null, "banner", b.url(text(c, "cover")), "buyCount", 0, "buyCover", "", "buyRemark", "",
                    "endTime", text(p, "endTime"), "flag", 1, "grantCount", 0, "huiMinName", text(c, "name"), "huiMinType", 1, "id", cardNo,
                    "introduce", "", "isBuy", 1, "limitCount", 0, "operatorId", 0, "salesMoney", dbl(c, "salesMoney"), "sort", text(c, "sort"),
                    "startTime", "", "status", 1, "storeIds", "", "unBuyCover", "", "unBuyRemark", "", "unUseTimes", "", "useIds", "",
                    "useScope", 1, "useTimes", "", "useWeeks", "");
            List<Map<String, Object>> stu = new ArrayList<>();
            stu.add(b.studentView(s));
            return obj("cardId", cardNo, "endTime", text(p, "endTime"), "huiminCard", hc,
                    "introduce", text(b.row("huiminCardInfo", "cardId", text(c, "id")), "introduce"), "qrCode", text(p, "qrCode"),
                    "studentName", text(s, "name"), "studentList", stu);
        });
    }

    private static JsonObject add(BackendServer b, String list, String uid, String id) {
        JsonObject p = new JsonObject();
        p.addProperty("id", id);
        p.addProperty("userId", Long.parseLong(uid));
        p.addProperty("isDefault", 0);
        if (!b.data.has(list)) b.data.add(list, new JsonArray());
        b.data.getAsJsonArray(list).add(p);
        return p;
    }

    /** Sets the form's given fields on the row (absent ones stay); isPre follows the ID number. */
    private static JsonObject fill(JsonObject p, Map<String, String> form, String... keys) {
        for (String k : keys) if (str(form, k) != null) p.addProperty(k, str(form, k));
        if (text(p, "name").isEmpty()) throw new ApiException(500, "请输入成员姓名");
        p.addProperty("isPre", text(p, "idCard").isEmpty() ? 0 : 1);
        return p;
    }

    private static JsonObject person(BackendServer b, String uid, Map<String, String> form) {
        String id = require(form, "id", "缺少人员 id");
        if ("1".equals(str(form, "isStudent"))) return b.student(uid, id);
        for (JsonObject p : b.rows("participants", "userId", uid)) if (text(p, "id").equals(id)) return p;
        throw new ApiException(500, "人员不存在");
    }

    private static JsonObject card(BackendServer b, String id) {
        JsonObject c = id == null ? null : b.row("huiminCards", "id", id);
        if (c == null) throw new ApiException(500, "惠民卡不存在");
        return c;
    }

    private static List<JsonObject> purchases(BackendServer b, String uid, String cardId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : b.rows("huiminPurchases", "cardId", cardId)) if (text(p, "userId").equals(uid)) out.add(p);
        return out;
    }

    /** The user's bought card by its id (its QR code). */
    private static JsonObject bought(BackendServer b, String uid, String id) {
        for (JsonObject p : b.rows("huiminPurchases", "userId", uid)) if (text(p, "qrCode").equals(id)) return p;
        throw new ApiException(500, "惠民卡不存在");
    }
}
