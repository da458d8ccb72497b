// Stand-in paths of the event jobs: competitions (list, detail, sign-up and pay, mine, cancel) and
// the community world cup (list, detail, sign-up and pay, my games, records, ranks, and the
// referee's devices, start and end of a game).
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static standin.BackendServer.*;

final class EventRoutes {
    private static final DateTimeFormatter MIN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static int nextId = 15500;

    static void register(BackendServer b) {
        // ---- competitions ----

        // By city, condition (1 all users, 2 members only, 3 students only), heat (asc/desc) and name.
        b.route("competition/base/competition/queryCompetitionList", false, (form, uid) -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject c : b.rows("competitions", null, null)) {
                if (str(form, "cityCode") != null && !text(c, "cityCode").equals(str(form, "cityCode"))) continue;
                if (str(form, "registerCondition") != null && !text(c, "registerCondition").equals(str(form, "registerCondition"))) continue;
                if (str(form, "search") != null && !text(c, "name").contains(str(form, "search"))) continue;
                list.add(c);
            }
            if (str(form, "heat") != null) {
                list.sort(Comparator.comparingInt(c -> integer(c, "heat") * ("asc".equals(str(form, "heat")) ? 1 : -1)));
            }
            List<Map<String, Object>> out = new ArrayList<>();
            for (JsonObject c : list) out.add(match(b, c, form, null));
            return out;
        });

        b.route("competition/base/competition/queryCompetitionInfo", false, (form, uid) ->
                match(b, competition(b, str(form, "id")), form, null));

        // The student courses whose remaining hours can pay (id: the digits of the course row's id).
        b.route("competition/api/competition/paymentCompetitionCourseList", true, (form, uid) -> {
            competition(b, str(form, "id"));
            List<Map<String, Object>> out = new ArrayList<>();
            for (JsonObject sc : courses(b, uid)) {
                out.add(obj("courseNum", left(sc), "id", Long.parseLong(text(sc, "id").replaceAll("\\D", "")),
                        "name", text(b.student(uid, text(sc, "studentId")), "name") + "·" + text(b.row("courses", "id", text(sc, "courseId")), "name")));
            }
            return out;
        });

        // payType: 1 WeChat, 2 Alipay, 3 coin, 4 course hours (of coursePaymentId).
        b.route("competition/api/competition/paymentCompetition", true, (form, uid) -> {
            JsonObject c = competition(b, str(form, "id"));
            JsonArray people = people(b, uid, form, "ids");
            int n = people.size();
            String pay = str(form, "payType");
            JsonObject entry = new JsonObject();
            entry.addProperty("id", String.valueOf(nextId++));
            entry.addProperty("userId", uid);
            entry.addProperty("competitionId", text(c, "id"));
            entry.add("people", people);
            JsonObject o;
            if ("4".equals(pay)) {
                JsonObject sc = null;
                for (JsonObject x : courses(b, uid)) if (text(x, "id").replaceAll("\\D", "").equals(str(form, "coursePaymentId"))) sc = x;
                if (sc == null) throw new ApiException(500, "请选择课时");
                int hours = integer(c, "classPrice") * n;
                if (left(sc) < hours) throw new ApiException(500, "课时不足");
                sc.addProperty("deductedNums", integer(sc, "deductedNums") + hours);
                entry.addProperty("courseRow", text(sc, "id"));
                o = hoursOrder(b, uid, "competition", text(entry, "id"), hours, text(c, "name"));
            } else if ("3".equals(pay)) {
                o = b.order(uid, "competition", text(entry, "id"), "wpCoin", integer(c, "playPaiCoin") * n, text(c, "name"));
            } else {
                o = b.order(uid, "competition", text(entry, "id"), "2".equals(pay) ? "ali" : "wx", dbl(c, "cashPrice") * n, text(c, "name"));
            }
            entry.addProperty("orderId", text(o, "id"));
            entry.addProperty("payType", "2".equals(pay) || "3".equals(pay) || "4".equals(pay) ? Integer.parseInt(pay) : 1);
            list(b, "competitionEntries").add(entry);
            return b.payInfo(o);
        });

        // Type 0: all paid sign-ups, else those whose state (1 not started, 2 on, 3 ended, 4 cancelled) equals it.
        b.route("competition/api/competition/queryMyCompetitionList", true, (form, uid) -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (JsonObject e : paid(b, "competitionEntries", uid)) {
                Map<String, Object> m = match(b, competition(b, text(e, "competitionId")), form, e);
                if ("0".equals(str(form, "type")) || String.valueOf(m.get("status")).equals(str(form, "type"))) out.add(m);
            }
            return page(out, form);
        });

        b.route("competition/api/competition/queryMyCompetitionInfo", true, (form, uid) -> {
            JsonObject e = entry(b, "competitionEntries", uid, str(form, "id"));
            return match(b, competition(b, text(e, "competitionId")), form, e);
        });

        b.route("competition/api/competition/cancelMyCompetition", true, (form, uid) -> {
            JsonObject e = entry(b, "competitionEntries", uid, str(form, "id"));
            if (status(competition(b, text(e, "competitionId")), e) != 1) throw new ApiException(500, "活动已开始，无法取消");
            e.addProperty("cancelled", now());
            refund(b, e);
            return null;
        });

        // ---- world cup ----

        b.route("communityWorldCup/api/worldCup/getWorldCupStore", false, (form, uid) -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (JsonObject s : b.rows("stores", null, null)) {
                if (!b.rows("worldCups", "storeId", text(s, "id")).isEmpty()) out.add(obj("id", integer(s, "id"), "name", text(s, "name"), "code", text(s, "cityCode")));
            }
            return out;
        });

        // By store, gender (1, 2; else all), name, and heat (sort 1 ascending, 2 descending).
        b.route("communityWorldCup/api/worldCup/getWorldCupList", true, (form, uid) -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject w : b.rows("worldCups", null, null)) {
                if (!w.has("startTime")) continue;
                if (str(form, "storeId") != null && !text(w, "storeId").equals(str(form, "storeId"))) continue;
                String g = str(form, "gender");
                if (("1".equals(g) || "2".equals(g)) && !text(w, "gender").equals(g)) continue;
                if (str(form, "search") != null && !text(w, "name").contains(str(form, "search"))) continue;
                list.add(w);
            }
            if (str(form, "sort") != null) list.sort(Comparator.comparingInt(w -> heat(b, w) * ("1".equals(str(form, "sort")) ? 1 : -1)));
            List<Map<String, Object>> out = new ArrayList<>();
            for (JsonObject w : list) out.add(worldCup(b, w, form, null));
            return out;
        });

        b.route("communityWorldCup/api/worldCup/getWorldCupInfo", true, (form, uid) -> worldCup(b, cup(b, str(form, "id")), form, null));

        // type: 1 WeChat, 2 Alipay, 3 coin (or free), 4 course hours; one entry per person.
        b.route("communityWorldCup/api/worldCup/paymentWorldCup", true, (form, uid) -> {
            JsonObject w = cup(b, str(form, "id"));
            JsonArray people = people(b, uid, form, "ids");
            for (JsonElement p : people) {
                for (JsonObject e : paid(b, "worldCupEntries", uid)) {
                    if (text(e, "worldCupId").equals(text(w, "id")) && !e.has("cancelled") && text(e, "personId").equals(text(p.getAsJsonObject(), "id"))) {
                        throw new ApiException(500, text(p.getAsJsonObject(), "name") + "已报名");
                    }
                }
            }
            String type = str(form, "type");
            int n = people.size();
            String id = String.valueOf(nextId++);
            JsonObject o;
            Map<String, String> rows = new HashMap<>();
            if ("4".equals(type)) {
                int hours = (int) dbl(w, "classHour");
                for (JsonElement p : people) {
                    if (hours == 0) break;
                    JsonObject sc = null;
                    for (JsonObject x : b.rows("studentCourses", "studentId", text(p.getAsJsonObject(), "id"))) if (left(x) >= hours) sc = x;
                    if (sc == null) throw new ApiException(500, "课时不足");
                    sc.addProperty("deductedNums", integer(sc, "deductedNums") + hours);
                    rows.put(text(p.getAsJsonObject(), "id"), text(sc, "id"));
                }
                o = hoursOrder(b, uid, "worldCup", id, hours * n, text(w, "name"));
            } else if ("3".equals(type)) {
                o = b.order(uid, "worldCup", id, "wpCoin", dbl(w, "paiCoin") * n, text(w, "name"));
            } else {
                o = b.order(uid, "worldCup", id, "2".equals(type) ? "ali" : "wx", dbl(w, "cash") * n, text(w, "name"));
            }
            for (JsonElement p : people) {
                JsonObject e = new JsonObject();
                e.addProperty("id", id + "-" + text(p.getAsJsonObject(), "id"));
                e.addProperty("userId", Long.parseLong(uid));
                e.addProperty("worldCupId", integer(w, "id"));
                e.addProperty("completed", false);
                e.addProperty("tipped", false);
                e.addProperty("personId", text(p.getAsJsonObject(), "id"));
                e.addProperty("isStudent", integer(p.getAsJsonObject(), "isStudent"));
                e.addProperty("orderId", text(o, "id"));
                if (rows.containsKey(text(p.getAsJsonObject(), "id"))) e.addProperty("courseRow", rows.get(text(p.getAsJsonObject(), "id")));
                e.addProperty("payType", dbl(w, "cash") + dbl(w, "paiCoin") + dbl(w, "classHour") == 0 ? 0
                        : "2".equals(type) || "3".equals(type) || "4".equals(type) ? Integer.parseInt(type) : 1);
                list(b, "worldCupEntries").add(e);
            }
            return b.payInfo(o);
        });

        // The people the user can show a world-cup QR for: its students and participants.
        b.route("communityWorldCup/api/worldCup/getParticipant", true, (form, uid) -> persons(b, uid));

        // The person's games by state (1 not started, 2 on), paged.
        b.route("communityWorldCup/api/worldCup/getMyWorldCupList", true, (form, uid) -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (JsonObject e : personEntries(b, uid, form)) {
                Map<String, Object> m = worldCup(b, cup(b, text(e, "worldCupId")), form, e);
                if (String.valueOf(m.get("status")).equals(str(form, "state"))) out.add(m);
            }
            return page(out, form);
        });

        b.route("communityWorldCup/api/worldCup/getMyWorldCupInfo", true, (form, uid) -> {
            JsonObject e = entry(b, "worldCupEntries", uid, str(form, "id"));
            return worldCup(b, cup(b, text(e, "worldCupId")), form, e);
        });

        b.route("communityWorldCup/api/worldCup/cancelMyWorldCup", true, (form, uid) -> {
            JsonObject e = entry(b, "worldCupEntries", uid, str(form, "id"));
            if (status(cup(b, text(e, "worldCupId")), e) != 1) throw new ApiException(500, "比赛已开始，无法取消");
            e.addProperty("cancelled", now());
            refund(b, e);
            return null;
        });

        // The person's ended games, newest first, with the points each gave (win 3, draw 1).
        b.route("communityWorldCup/api/worldCup/getWorldCupMatchRecord", true, (form, uid) -> {
            String person = require(form, "id", "缺少人员 id");
            List<Map<String, Object>> items = new ArrayList<>();
            for (JsonObject g : b.rows("worldCupGames", null, null)) {
                if (!g.has("redScore")) continue;
                int side = side(g, person);
                if (side == 0) continue;
                int our = integer(g, side > 0 ? "redScore" : "blueScore");
                int their = integer(g, side > 0 ? "blueScore" : "redScore");
                items.add(0, obj("award", our > their ? 3 : our == their ? 1 : 0, "matchResult", our > their ? 1 : our == their ? 0 : 2,
                        "name", text(cup(b, text(g, "worldCupId")), "name"), "opponentScore", their, "ourScore", our,
                        "startTime", LocalDateTime.ofEpochSecond(g.get("startTime").getAsLong() / 1000, 0, java.time.ZoneOffset.ofHours(8)).format(MIN)));
            }
            return obj("list", page(items, form), "totalSession", items.size());
        });

        // radius 2: among the people who played in the person's city, else all; year / time (a - b) / gameId narrow the games.
        b.route("communityWorldCup/api/worldCup/getWorldCupRank", true, (form, uid) -> {
            String person = require(form, "id", "缺少人员 id");
            String city = "2".equals(str(form, "radius")) ? cityOf(b, person) : null;
            List<Map<String, Object>> out = new ArrayList<>();
            List<Score> scores = scores(b, form, city);
            for (int i = 0; i < scores.size(); i++) {
                Score s = scores.get(i);
                JsonObject p = find(b, s.id);
                out.add(obj("avatar", p == null ? "" : b.url(text(p, "avatar")), "name", p == null ? s.id : text(p, "name"),
                        "oneself", s.id.equals(person) ? 1 : 0, "totalSession", s.games, "rank", i + 1, "integral", s.points,
                        "winRate", s.games == 0 ? 0.0 : s.wins * 100.0 / s.games));
            }
            return out;
        });

        b.route("communityWorldCup/api/worldCup/getEntrantRank", true, (form, uid) -> {
            String person = require(form, "id", "缺少人员 id");
            String city = cityOf(b, person);
            Score mine = null;
            int national = 0, cityRank = 0;
            List<Score> all = scores(b, form, null);
            for (int i = 0; i < all.size(); i++) if (all.get(i).id.equals(person)) { mine = all.get(i); national = i + 1; }
            List<Score> local = scores(b, form, city);
            for (int i = 0; i < local.size(); i++) if (local.get(i).id.equals(person)) cityRank = i + 1;
            JsonObject p = find(b, person);
            return obj("cityName", city == null ? "" : cityName(b, city), "cityRank", cityRank, "lose", String.valueOf(mine == null ? 0 : mine.games - mine.wins),
                    "name", p == null ? "" : text(p, "name"), "nationalRank", national, "win", String.valueOf(mine == null ? 0 : mine.wins),
                    "winRate", mine == null || mine.games == 0 ? 0.0 : mine.wins * 100.0 / mine.games);
        });

        // The world cups the person played in (RankGameDialog's choices), by name, paged.
        b.route("communityWorldCup/api/worldCup/getWorldCupListFromRank", true, (form, uid) -> {
            String person = require(form, "id", "缺少人员 id");
            List<Map<String, Object>> out = new ArrayList<>();
            for (JsonObject w : b.rows("worldCups", null, null)) {
                if (!w.has("startTime") || (str(form, "name") != null && !text(w, "name").contains(str(form, "name")))) continue;
                for (JsonObject g : b.rows("worldCupGames", "worldCupId", text(w, "id"))) {
                    if (side(g, person) != 0) { out.add(worldCup(b, w, form, null)); break; }
                }
            }
            return page(out, form);
        });

        // ---- referee ----

        b.route("communityWorldCup/api/worldCup/getWorldCupListCoach", true, (form, uid) -> {
            if (integer(b.users.get(uid), "referee") != 1) throw new ApiException(500, "您不是裁判");
            List<Map<String, Object>> out = new ArrayList<>();
            for (JsonObject w : b.rows("worldCups", null, null)) {
                if (!w.has("startTime") || (str(form, "storeId") != null && !text(w, "storeId").equals(str(form, "storeId")))) continue;
                if (str(form, "search") != null && !text(w, "name").contains(str(form, "search"))) continue;
                out.add(worldCup(b, w, form, null));
            }
            return out;
        });

        b.route("communityWorldCup/api/worldCup/getDeviceInformation", true, (form, uid) -> {
            JsonObject d = b.row("devices", "code", require(form, "code", "请扫描设备二维码"));
            if (d == null) throw new ApiException(500, "设备不存在");
            return obj("address", text(d, "address"), "name", text(b.store(text(d, "storeId")), "name"));
        });

        // The person of a scanned QR ({"id":..,"isStudent":..}) who signed up for the world cup.
        b.route("communityWorldCup/api/worldCup/getWorldCupPeople", true, (form, uid) -> {
            Matcher m = Pattern.compile("\"id\"\\s*:\\s*\"?([^,\"}]+)").matcher(require(form, "code", "二维码无效"));
            if (!m.find()) throw new ApiException(500, "二维码无效");
            String person = m.group(1).trim();
            JsonObject w = cup(b, str(form, "id"));
            for (JsonObject e : b.rows("worldCupEntries", "worldCupId", text(w, "id"))) {
                if (text(e, "personId").equals(person) && !e.has("cancelled") && isPaid(b, e)) {
                    JsonObject p = find(b, person);
                    return obj("id", person, "avatar", b.url(text(p, "avatar")), "age", age(p));
                }
            }
            throw new ApiException(500, "该人员未报名本场比赛");
        });

        // people: the red then blue team ({id, participantType}); answers {gameType, ids} as text.
        b.route("communityWorldCup/api/worldCup/startWorldCup", true, (form, uid) -> {
            JsonObject w = cup(b, str(form, "id"));
            JsonObject g = new JsonObject();
            g.addProperty("id", String.valueOf(nextId++));
            g.addProperty("worldCupId", text(w, "id"));
            g.addProperty("code", text(w, "type").equals("1") ? require(form, "code", "请扫描设备二维码") : "");
            g.addProperty("startTime", System.currentTimeMillis());
            JsonArray red = new JsonArray(), blue = new JsonArray();
            for (JsonElement p : JsonParser.parseString(require(form, "people", "请添加参赛人员")).getAsJsonArray()) {
                JsonObject o = p.getAsJsonObject();
                ("blue".equals(text(o, "participantType")) ? blue : red).add(text(o, "id"));
            }
            if (red.size() == 0 || blue.size() == 0 || red.size() > 5 || blue.size() > 5) throw new ApiException(500, "每队1-5人");
            g.add("red", red);
            g.add("blue", blue);
            list(b, "worldCupGames").add(g);
            return new Gson().toJson(obj("gameType", integer(w, "type"), "ids", List.of(text(g, "id"))));
        });

        b.route("communityWorldCup/api/worldCup/getWorldCupCodeListId", true, (form, uid) -> {
            JsonObject w = cup(b, str(form, "id"));
            List<Map<String, Object>> out = new ArrayList<>();
            for (JsonObject g : b.rows("worldCupGames", "worldCupId", text(w, "id"))) {
                if (g.has("redScore")) continue;
                out.add(obj("blue", members(b, g, "blue"), "code", text(g, "code"), "customs", List.of(text(g, "id")),
                        "red", members(b, g, "red"), "startTime", g.get("startTime").getAsLong(), "worldCupId", text(w, "id"), "name", text(w, "name")));
            }
            return out;
        });

        // Ends the games of ids with the scores; their players' entries count as completed (the home tab's tip).
        b.route("communityWorldCup/api/worldCup/endWorldCup", true, (form, uid) -> {
            Double red = number(form, "red"), blue = number(form, "blue");
            if (red == null || blue == null) throw new ApiException(500, "请输入比分");
            for (String id : require(form, "ids", "缺少场次").split(",")) {
                JsonObject g = b.row("worldCupGames", "id", id.trim());
                if (g == null || g.has("redScore")) throw new ApiException(500, "场次不存在或已结束");
                g.addProperty("redScore", red.intValue());
                g.addProperty("blueScore", blue.intValue());
                for (JsonObject e : b.rows("worldCupEntries", "worldCupId", text(g, "worldCupId"))) {
                    if (side(g, text(e, "personId")) != 0) e.addProperty("completed", true);
                }
            }
            return null;
        });
    }

    // ---- helpers ----

    private static JsonArray list(BackendServer b, String name) {
        if (!b.data.has(name)) b.data.add(name, new JsonArray());
        return b.data.getAsJsonArray(name);
    }

    /** An order paid in course hours (taken from the course rows by the caller): created paid, outside the coin ledger. */
    private static JsonObject hoursOrder(BackendServer b, String uid, String kind, String ref, double hours, String title) {
        JsonObject o = b.order(uid, kind, ref, "wx", hours, title);
        o.addProperty("method", "course");
        o.addProperty("state", 1);
        return o;
    }

    /** Gives back what the sign-up's order took: coins into the ledger, course hours to their course row (one person's share for a world cup). */
    private static void refund(BackendServer b, JsonObject e) {
        JsonObject o = b.row("orders", "id", text(e, "orderId"));
        if (o == null) return;
        int share = Math.max(1, b.rows(e.has("worldCupId") ? "worldCupEntries" : "competitionEntries", "orderId", text(o, "id")).size());
        double amount = dbl(o, "amount") / share;
        if (text(o, "method").equals("wpCoin")) b.credit(text(o, "userId"), "wpCoin", amount, "退款：" + text(o, "title"));
        JsonObject sc = e.has("courseRow") ? b.row("studentCourses", "id", text(e, "courseRow")) : null;
        if (sc != null) sc.addProperty("deductedNums", integer(sc, "deductedNums") - (int) amount);
    }

    private static JsonObject competition(BackendServer b, String id) {
        JsonObject c = id == null ? null : b.row("competitions", "id", id);
        if (c == null) throw new ApiException(500, "活动不存在");
        return c;
    }

    private static JsonObject cup(BackendServer b, String id) {
        JsonObject w = id == null ? null : b.row("worldCups", "id", id);
        if (w == null || !w.has("startTime")) throw new ApiException(500, "比赛不存在");
        return w;
    }

    private static boolean isPaid(BackendServer b, JsonObject e) {
        JsonObject o = b.row("orders", "id", text(e, "orderId"));
        return !e.has("orderId") || o != null && integer(o, "state") == 1;
    }

    /** The user's rows of the list whose order is paid. */
    private static List<JsonObject> paid(BackendServer b, String list, String uid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : b.rows(list, "userId", uid)) if (isPaid(b, e)) out.add(0, e);
        return out;
    }

    private static JsonObject entry(BackendServer b, String list, String uid, String id) {
        for (JsonObject e : paid(b, list, uid)) if (text(e, "id").equals(id)) return e;
        throw new ApiException(500, "报名记录不存在");
    }

    /** 1 not started, 2 on, 3 ended (by the row's times), 4 cancelled (the entry). */
    private static int status(JsonObject row, JsonObject entry) {
        if (entry != null && entry.has("cancelled")) return 4;
        LocalDateTime now = LocalDateTime.now(ZONE);
        if (now.isBefore(LocalDateTime.parse(text(row, "startTime"), MIN))) return 1;
        return now.isBefore(LocalDateTime.parse(text(row, "endTime"), MIN)) ? 2 : 3;
    }

    private static List<Map<String, Object>> stores(BackendServer b, JsonElement ids, Map<String, String> form) {
        List<Map<String, Object>> out = new ArrayList<>();
        JsonArray list = ids.isJsonArray() ? ids.getAsJsonArray() : new JsonArray();
        if (!ids.isJsonArray()) list.add(ids);
        for (JsonElement id : list) {
            JsonObject s = b.store(id.getAsString());
            out.add(obj("address", text(s, "address"), "distance", distance(s, form), "name", text(s, "name"),
                    "storeCoverDrawing", b.url(text(s, "img")), "storeLat", text(s, "lat"), "storeLon", text(s, "lon")));
        }
        return out;
    }

    private static String cityName(BackendServer b, String code) {
        for (JsonObject p : b.rows("provinces", null, null)) {
            for (JsonElement c : p.getAsJsonArray("cities")) if (text(c.getAsJsonObject(), "code").equals(code)) return text(c.getAsJsonObject(), "name");
        }
        return "";
    }

    /** The competition as entity/Match.kt reads it; with a sign-up, its id, state and people. */
    private static Map<String, Object> match(BackendServer b, JsonObject c, Map<String, String> form, JsonObject e) {
        JsonObject s = b.store(c.getAsJsonArray("storeIds").get(0).getAsString());
        Double d = distance(s, form);
        List<Object> people = new ArrayList<>();
        if (e != null) for (JsonElement p : e.getAsJsonArray("people")) people.add(p);
        LocalDateTime close = LocalDateTime.parse(text(c, "registerEndTime"), MIN);
        return obj("age", text(c, "age"), "cityName", cityName(b, text(c, "cityCode")), "coverDrawing", b.url(text(c, "cover")),
                "storeCoverDrawing", b.url(text(s, "img")), "distance", d == null ? null : String.valueOf(d), "storeName", text(s, "name"),
                "storeAddress", text(s, "address"), "heat", text(c, "heat"), "id", e == null ? text(c, "id") : text(e, "id"),
                "imgs", b.url(text(c, "cover")), "introduction", text(c, "introduction"), "registrationNotes", "", "name", text(c, "name"),
                "registerCondition", integer(c, "registerCondition"), "registerEndTime", text(c, "registerEndTime"),
                "startTime", text(c, "startTime"), "endTime", text(c, "endTime"), "province", text(b.row("provinces", "code", text(s, "provinceCode")), "name"),
                "city", cityName(b, text(c, "cityCode")), "address", text(c, "address"), "classPrice", text(c, "classPrice"),
                "cashPrice", text(c, "cashPrice"), "payMoney", e == null ? "" : num(people.size() * dbl(c, integer(e, "payType") == 3 ? "playPaiCoin" : integer(e, "payType") == 4 ? "classPrice" : "cashPrice")),
                "playPaiCoin", text(c, "playPaiCoin"), "status", status(c, e), "hasPass", LocalDateTime.now(ZONE).isAfter(close) ? 1 : 0,
                "isReal", integer(c, "isReal"), "payType", e == null ? null : integer(e, "payType"), "participant", people,
                "storeInfos", stores(b, c.get("storeIds"), form));
    }

    /** The world cup as entity/WorldCupBean.kt reads it; with an entry, its id, state and person. */
    private static Map<String, Object> worldCup(BackendServer b, JsonObject w, Map<String, String> form, JsonObject e) {
        JsonObject s = b.store(text(w, "storeId"));
        double cash = dbl(w, "cash"), coin = dbl(w, "paiCoin"), hours = dbl(w, "classHour");
        int games = 0, on = 0;
        for (JsonObject g : b.rows("worldCupGames", "worldCupId", text(w, "id"))) if (g.has("redScore")) games++; else on++;
        List<Object> people = new ArrayList<>();
        int payType = 0;
        double unit = 0;
        if (e != null) {
            JsonObject p = find(b, text(e, "personId"));
            Map<String, Object> v = b.studentView(p);
            v.put("isStudent", integer(e, "isStudent"));
            people.add(v);
            payType = integer(e, "payType");
            unit = payType == 3 ? coin : payType == 4 ? hours : cash;
        }
        String province = text(b.row("provinces", "code", text(s, "provinceCode")), "name");
        return obj("age", text(w, "age"), "content", text(w, "content"), "contentOne", b.url("/h5/15"),
                "coverImg", b.url(text(w, "cover")), "infoImg", b.url(text(w, "cover")), "expense", cash, "unitPrice", unit,
                "payType", payType, "heat", heat(b, w), "gender", integer(w, "gender"), "status", status(w, e), "type", integer(w, "type"),
                "nowNum", on, "id", e == null ? text(w, "id") : text(e, "id"), "matchNumber", String.valueOf(games), "name", text(w, "name"),
                "registrationClosingTime", text(w, "registrationClosingTime"), "startTime", text(w, "startTime"), "endTime", text(w, "endTime"),
                "province", province, "city", cityName(b, text(s, "cityCode")), "cash", num(cash), "paiCoin", num(coin),
                "worldCupId", text(w, "id"), "activeTime", text(w, "startTime").replace('-', '.') + "-" + text(w, "endTime").replace('-', '.'),
                "intro", text(w, "intro"), "classHour", num(hours), "address", text(s, "address"),
                "storeInfos", stores(b, w.get("storeId"), form), "participants", people);
    }

    private static String num(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    /** Sign-ups of the world cup (its heat). */
    private static int heat(BackendServer b, JsonObject w) {
        return integer(w, "heat") + b.rows("worldCupEntries", "worldCupId", text(w, "id")).size();
    }

    private static int left(JsonObject sc) {
        return integer(sc, "totalNums") - integer(sc, "deductedNums");
    }

    /** The user's students' course rows with hours left. */
    private static List<JsonObject> courses(BackendServer b, String uid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject s : b.rows("students", "userId", uid)) {
            for (JsonObject sc : b.rows("studentCourses", "studentId", text(s, "id"))) if (left(sc) > 0) out.add(sc);
        }
        return out;
    }

    /** The user's students and participants, as the pickers list them. */
    private static List<Map<String, Object>> persons(BackendServer b, String uid) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (String list : new String[]{"students", "participants"}) {
            for (JsonObject p : b.rows(list, "userId", uid)) {
                Map<String, Object> v = b.studentView(p);
                v.put("isStudent", list.equals("students") ? 1 : 0);
                out.add(v);
            }
        }
        return out;
    }

    /** The chosen people of the form's JSON list, each checked to be the user's: [{id, name, isStudent}]. */
    private static JsonArray people(BackendServer b, String uid, Map<String, String> form, String key) {
        JsonArray out = new JsonArray();
        for (JsonElement e : JsonParser.parseString(require(form, key, "请添加参赛人员")).getAsJsonArray()) {
            String id = text(e.getAsJsonObject(), "id");
            boolean mine = false;
            for (Map<String, Object> p : persons(b, uid)) {
                if (p.get("id").equals(id)) {
                    out.add(new Gson().toJsonTree(obj("id", id, "name", p.get("name"), "age", p.get("age"), "phone", p.get("phone"),
                            "idcard", p.get("idcard"), "isStudent", p.get("isStudent"))));
                    mine = true;
                }
            }
            if (!mine) throw new ApiException(500, "人员不存在");
        }
        if (out.size() == 0) throw new ApiException(500, "请添加参赛人员");
        return out;
    }

    /** The person's world-cup entries: the form's id and isStudent. */
    private static List<JsonObject> personEntries(BackendServer b, String uid, Map<String, String> form) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : paid(b, "worldCupEntries", uid)) if (text(e, "personId").equals(str(form, "id"))) out.add(e);
        return out;
    }

    /** A student or participant by id. */
    private static JsonObject find(BackendServer b, String id) {
        JsonObject p = b.row("students", "id", id);
        return p != null ? p : b.row("participants", "id", id);
    }

    private static List<Map<String, Object>> members(BackendServer b, JsonObject g, String side) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonElement id : g.getAsJsonArray(side)) {
            JsonObject p = find(b, id.getAsString());
            out.add(obj("age", age(p), "avatar", b.url(text(p, "avatar")), "userName", text(p, "name")));
        }
        return out;
    }

    /** 1: the person played red in the game, -1: blue, 0: not in it. */
    private static int side(JsonObject g, String person) {
        for (JsonElement id : g.getAsJsonArray("red")) if (id.getAsString().equals(person)) return 1;
        for (JsonElement id : g.getAsJsonArray("blue")) if (id.getAsString().equals(person)) return -1;
        return 0;
    }

    /** The city code of the store of the person's last game (null when none). */
    private static String cityOf(BackendServer b, String person) {
        String city = null;
        for (JsonObject g : b.rows("worldCupGames", null, null)) {
            if (side(g, person) != 0) city = text(b.store(text(b.row("worldCups", "id", text(g, "worldCupId")), "storeId")), "cityCode");
        }
        return city;
    }

    private static final class Score {
        String id;
        int games, wins, points;
    }

    /** Everyone's ended games (in the city, year, time range, world cup) by points, then win rate. */
    private static List<Score> scores(BackendServer b, Map<String, String> form, String city) {
        Map<String, Score> all = new HashMap<>();
        for (JsonObject g : b.rows("worldCupGames", null, null)) {
            if (!g.has("redScore")) continue;
            JsonObject w = b.row("worldCups", "id", text(g, "worldCupId"));
            if (city != null && !text(b.store(text(w, "storeId")), "cityCode").equals(city)) continue;
            if (str(form, "gameId") != null && !text(w, "id").equals(str(form, "gameId"))) continue;
            LocalDate day = LocalDateTime.ofEpochSecond(g.get("startTime").getAsLong() / 1000, 0, java.time.ZoneOffset.ofHours(8)).toLocalDate();
            if (str(form, "year") != null && day.getYear() != number(form, "year").intValue()) continue;
            if (str(form, "time") != null) {
                String[] range = str(form, "time").split(" - ");
                if (day.isBefore(LocalDate.parse(range[0].trim())) || day.isAfter(LocalDate.parse(range[1].trim()))) continue;
            }
            for (String side : new String[]{"red", "blue"}) {
                int our = integer(g, side + "Score"), their = integer(g, (side.equals("red") ? "blue" : "red") + "Score");
                for (JsonElement id : g.getAsJsonArray(side)) {
                    Score s = all.computeIfAbsent(id.getAsString(), k -> new Score());
                    s.id = id.getAsString();
                    s.games++;
                    if (our > their) s.wins++;
                    s.points += our > their ? 3 : our == their ? 1 : 0;
                }
            }
        }
        List<Score> out = new ArrayList<>(all.values());
        out.sort(Comparator.comparingInt((Score s) -> -s.points).thenComparingDouble(s -> -(double) s.wins / s.games).thenComparing(s -> s.id));
        return out;
    }
}
