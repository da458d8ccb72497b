// Stand-in backend paths of the home and mine tabs' own screens (store module page, customer
// service, store list and detail, store rating); not the real service.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static standin.BackendServer.*;

final class HomeRoutes {
    static void register(BackendServer b) {
        // A store-menu entry of type 0 (id) and the module page it carries.
        b.route("other/base/homeModule/getHomeModule", false, (form, uid) -> {
            JsonObject m = b.row("storeMenus", "id", require(form, "id", "缺少模块 id"));
            if (m == null || !m.has("module")) throw new ApiException(500, "模块不存在");
            JsonObject d = m.getAsJsonObject("module");
            Map<String, Object> out = b.banner(m);
            for (String k : new String[]{"title", "content", "model", "page", "type", "turnId"}) out.put(k, text(d, k));
            out.put("buttonImage", b.url(text(d, "buttonImage")));
            return out;
        });

        b.route("account/base/exploreWP/noticeList", false, (form, uid) -> notices(b, "notices", null));
        b.route("account/base/exploreWP/exceptionList", false, (form, uid) -> notices(b, "questions", null));
        b.route("account/base/exploreWP/noticeDetail", false, (form, uid) -> notices(b, "notices", require(form, "noticeId", "缺少公告 id")).get(0));
        b.route("account/base/exploreWP/exceptionDetail", false, (form, uid) -> notices(b, "questions", require(form, "quesId", "缺少问题 id")).get(0));
        b.route("account/base/exploreWP/customerList", false, (form, uid) -> b.data.get("hotlines"));

        // The stores of the city (all without one) whose name or address holds search;
        // distanceSort 1 nearest first, 2 farthest first (needs lat/lon).
        b.route("account/base/exploreWP/storeList", false, (form, uid) -> {
            String city = str(form, "cityCode");
            String search = str(form, "search");
            List<JsonObject> stores = new ArrayList<>();
            for (JsonObject s : b.rows("stores", city == null ? null : "cityCode", city)) {
                if (search == null || text(s, "name").contains(search) || text(s, "address").contains(search)) stores.add(s);
            }
            String sort = str(form, "distanceSort");
            if (sort != null && distance(stores.isEmpty() ? null : stores.get(0), form) != null) {
                Comparator<JsonObject> near = Comparator.comparingDouble(s -> distance(s, form));
                stores.sort(sort.equals("2") ? near.reversed() : near);
            }
            List<Map<String, Object>> out = new ArrayList<>();
            for (JsonObject s : stores) {
                Double d = distance(s, form);
                JsonObject x = extra(b, s);
                out.add(obj("storeAddress", text(s, "address"), "storeDistance", d == null ? 0.0 : d, "storeId", text(s, "id"),
                        "storeImg", b.url(text(s, "img")), "storeInfo", text(x, "info"), "storeName", text(s, "name"),
                        "storePhone", text(s, "phone"), "storeTime", text(x, "time")));
            }
            return out;
        });

        // The store with its venues and courses.
        b.route("account/base/exploreWP/storeDetail", false, (form, uid) -> {
            JsonObject s = b.store(str(form, "id"));
            JsonObject x = extra(b, s);
            List<Map<String, Object>> venues = new ArrayList<>();
            for (JsonObject v : b.rows("sites", "storeId", text(s, "id"))) {
                venues.add(obj("price", dbl(v, "cashPrice"), "siteId", text(v, "id"), "siteName", text(v, "name"),
                        "siteTime", text(v, "open") + "-" + text(v, "close"), "siteType", text(b.row("siteTypes", "id", text(v, "typeId")), "name")));
            }
            List<Map<String, Object>> courses = new ArrayList<>();
            for (JsonObject c : b.rows("courses", "storeId", text(s, "id"))) {
                courses.add(obj("applicantsNumber", integer(c, "applicants"), "classHours", new ArrayList<>(),
                        "classStartTime", text(c, "startTime"), "courseId", text(c, "id"), "coverDrawing", b.url(text(c, "cover")),
                        "name", text(c, "name"), "originalPrice", text(c, "price")));
            }
            List<String> images = new ArrayList<>();
            images.add(b.url(text(s, "img")));
            return obj("courseVoList", courses, "images", images, "storeAddress", text(s, "address"), "storeId", integer(s, "id"),
                    "storeInfo", x.has("info") ? text(x, "info") : null, "lat", dbl(s, "lat"), "lon", dbl(s, "lon"),
                    "phone", text(s, "phone"), "storeName", text(s, "name"), "storeTime", text(x, "time"),
                    "venueList", venues);
        });

        b.route("other/base/storeEvaluation/saveEvaluation", true, (form, uid) -> {
            JsonObject s = b.store(str(form, "id"));
            Double score = number(form, "score");
            if (score == null || score <= 0) throw new ApiException(500, "请选择评分");
            JsonObject e = new JsonObject();
            e.addProperty("storeId", text(s, "id"));
            e.addProperty("userId", uid);
            e.addProperty("score", score);
            e.addProperty("content", str(form, "content"));
            e.addProperty("img", str(form, "img"));
            e.addProperty("time", now());
            if (!b.data.has("evaluations")) b.data.add("evaluations", new com.google.gson.JsonArray());
            b.data.getAsJsonArray("evaluations").add(e);
            return null;
        });
    }

    /** The store's opening time, introduction... kept beside it by id (storeExtras). */
    private static JsonObject extra(BackendServer b, JsonObject store) {
        JsonElement x = b.data.getAsJsonObject("storeExtras").get(text(store, "id"));
        return x == null ? new JsonObject() : x.getAsJsonObject();
    }

    /** Notices or questions (all, or the one of id) as network/entity/Notice.kt reads both. */
    private static List<Map<String, Object>> notices(BackendServer b, String list, String id) {
        boolean q = list.equals("questions");
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonObject n : b.rows(list, id == null ? null : "id", id)) {
            out.add(obj("quesId", q ? text(n, "id") : "", "quesTime", q ? text(n, "time") : "", "quesTitle", q ? text(n, "title") : "",
                    "noticeContents", q ? "" : text(n, "content"), "quesContents", q ? text(n, "content") : "",
                    "noticeId", q ? "" : text(n, "id"), "noticeTime", q ? "" : text(n, "time"), "noticeTitle", q ? "" : text(n, "title")));
        }
        if (out.isEmpty() && id != null) throw new ApiException(500, q ? "问题不存在" : "公告不存在");
        return out;
    }
}
