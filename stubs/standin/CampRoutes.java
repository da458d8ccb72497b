// Stand-in paths of the sports-camp tab, for tests and the start command; not the real
// service: class hours not yet given to a course, leave / re-booking of a class, the students,
// course records, bookings, test reports, evaluations, medals, practice and benefit videos, trial classes.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static standin.BackendServer.*;

final class CampRoutes {
    private CampRoutes() {
    }

    private static final String[] WEEK = {"", "一", "二", "三", "四", "五", "六", "日"};

    static void register(BackendServer b) {
        LocalDate today = LocalDate.now(ZONE);
        // seed dates relative to today: bookings "weeks" after the schedule's next day, records "monthsAgo"
        for (JsonObject a : b.rows("appointments", null, null)) {
            int day = integer(b.row("schedules", "id", text(a, "scheduleId")), "weekday");
            if (a.has("weeks")) a.addProperty("date", today.with(TemporalAdjusters.nextOrSame(DayOfWeek.of(day))).plusWeeks(integer(a, "weeks")).toString());
        }
        for (JsonObject r : b.rows("courseRecords", null, null)) {
            if (r.has("monthsAgo")) r.addProperty("time", YearMonth.now(ZONE).minusMonths(integer(r, "monthsAgo")) + "-" + text(r, "day"));
        }

        b.route("account/api/startCource/weeksOfGetHours", true, (f, uid) -> integer(b.users.get(uid), "campHours"));

        // Gives all of the user's hours not yet given out to the student course "id".
        b.route("account/api/startCource/weeksOfAddHours", true, (f, uid) -> {
            JsonObject u = b.users.get(uid);
            JsonObject sc = mine(b, uid, require(f, "id", "请选择课程"));
            int hours = integer(u, "campHours");
            if (hours == 0) throw new ApiException(500, "没有可分配的课时");
            if (integer(sc, "isAble") != 1) throw new ApiException(500, "该课程不可用");
            sc.addProperty("totalNums", integer(sc, "totalNums") + hours);
            u.addProperty("campHours", 0);
            record(b, sc, 1, "分配课时", hours);
            return null;
        });

        // Leave from one class of the student's course on the day of "time" (yyyy-MM-dd HH:mm); on a day
        // already on leave, books the class again.
        b.route("course/api/startCource/reverse", true, (f, uid) -> {
            JsonObject s = b.student(uid, require(f, "stuId", "请先选择学员"));
            JsonObject sc = b.row("schedules", "id", require(f, "courseId", "缺少课程"));
            String time = require(f, "time", "缺少上课时间");
            if (sc == null) throw new ApiException(500, "课程不存在");
            if (b.rows("studentCourses", "studentId", text(s, "id")).stream().noneMatch(x -> text(x, "courseId").equals(text(sc, "courseId")))) {
                throw new ApiException(500, "学员未报名该课程");
            }
            String date = time.length() < 10 ? time : time.substring(0, 10);
            if (date.compareTo(today().toString()) < 0) throw new ApiException(500, "课程已结束");
            JsonObject leave = null;
            for (JsonObject l : b.rows("courseLeaves", "studentId", text(s, "id"))) {
                if (text(l, "scheduleId").equals(text(sc, "id")) && text(l, "date").equals(date)) leave = l;
            }
            if (leave != null) b.data.getAsJsonArray("courseLeaves").remove(leave);
            else b.data.getAsJsonArray("courseLeaves").add(json(obj("studentId", text(s, "id"), "scheduleId", integer(sc, "id"), "date", date)));
            return null;
        });

        b.route("account/api/startCource/editDefault", true, (f, uid) -> {
            JsonObject s = b.student(uid, require(f, "stuId", "请选择学员"));
            for (JsonObject o : b.rows("students", "userId", uid)) o.addProperty("isDefault", o == s ? 1 : 0);
            return null;
        });

        // The student's purchases ("sessions") of the course "id", with their totals.
        b.route("account/api/startCource/lessonDetails", true, (f, uid) -> {
            JsonObject s = b.student(uid, require(f, "stuId", "请先选择学员"));
            String courseId = require(f, "id", "缺少课程");
            List<Map<String, Object>> sessions = new ArrayList<>();
            int total = 0, used = 0, left = 0;
            for (JsonObject sc : b.rows("studentCourses", "studentId", text(s, "id"))) {
                if (!text(sc, "courseId").equals(courseId)) continue;
                JsonObject c = b.row("courses", "id", courseId);
                int t = integer(sc, "totalNums"), d = integer(sc, "deductedNums"), l = integer(c, "courseType") == 1 ? 0 : Math.max(0, t - d);
                total += t;
                used += d;
                left += l;
                sessions.add(obj("periodOfValidity", text(sc, "periodOfValidity"), "sessionName", text(c, "name"), "totalNums", "" + t,
                        "deductedNums", "" + d, "remainingNums", "" + l, "sessionid", courseId));
            }
            return obj("deductedNums", "" + used, "deductionClassHours", "" + used, "details", new ArrayList<>(), "remainingNums", "" + left,
                    "sessionNames", sessions, "stuImage", b.url(text(s, "avatar")), "stuName", text(s, "name"), "totalNums", "" + total);
        });

        // The course's hour movements of the month "time" (yyyy-MM); type 1 added, 2 taken.
        b.route("account/api/startCource/recordDetails", true, (f, uid) -> {
            JsonObject s = b.student(uid, require(f, "stuId", "请先选择学员"));
            String month = str(f, "time"), type = str(f, "type");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject r : b.rows("courseRecords", "studentId", text(s, "id"))) {
                if (text(r, "courseId").equals(str(f, "courseId")) && (month == null || text(r, "time").startsWith(month))
                        && (type == null || text(r, "type").equals(type))) rows.add(r);
            }
            rows.sort(Comparator.comparing((JsonObject r) -> text(r, "time")).reversed());
            List<Map<String, Object>> out = new ArrayList<>();
            for (JsonObject r : rows) {
                out.add(obj("purchaseAmount", (integer(r, "type") == 1 ? "+" : "-") + integer(r, "amount"), "purchaseTime", text(r, "time"),
                        "purchaseType", text(r, "title")));
            }
            return out;
        });

        // The student's bookings: type 1 to come, 2 done, 3 cancelled or on leave; timeType 1/2/3 within a week/month/year.
        b.route("account/api/startCource/stuAppointList", true, (f, uid) -> {
            JsonObject s = b.student(uid, require(f, "id", "请先选择学员"));
            String type = str(f, "type"), search = str(f, "search");
            Double timeType = number(f, "timeType");
            List<Map<String, Object>> out = new ArrayList<>();
            List<JsonObject> mine = b.rows("appointments", "studentId", text(s, "id"));
            mine.sort(Comparator.comparing((JsonObject a) -> text(a, "date")).reversed());
            for (JsonObject a : mine) {
                int status = integer(a, "status");
                JsonObject sch = b.row("schedules", "id", text(a, "scheduleId"));
                JsonObject c = b.row("courses", "id", text(sch, "courseId"));
                JsonObject st = b.store(text(sch, "storeId"));
                LocalDate date = LocalDate.parse(text(a, "date"));
                long days = Math.abs(ChronoUnit.DAYS.between(today(), date));
                if ("1".equals(type) && status > 2 || "2".equals(type) && status != 3 || "3".equals(type) && status < 4) continue;
                if (timeType != null && timeType > 0 && days > new int[]{0, 7, 31, 366}[Math.min(3, timeType.intValue())]) continue;
                if (search != null && !text(c, "name").contains(search)) continue;
                String[] t = sch.getAsJsonArray("times").get(0).getAsString().split("-");
                out.add(obj("courseHours", integer(sch, "num"), "coursePackageName", text(c, "name"), "courseStuRecordId", text(a, "id"),
                        "status", status, "userId", Integer.parseInt(uid), "ids", Arrays.asList(integer(a, "id")), "rid", Arrays.asList(integer(a, "id")),
                        "sid", Arrays.asList(integer(sch, "id")), "storeNameAddr", text(st, "name") + " " + text(st, "address"),
                        "timeFrame", date + " " + t[0] + ":00-" + t[1] + ":00"));
            }
            return page(out, f);
        });

        b.route("account/api/startCource/queryPhysical", true, (f, uid) -> {
            JsonObject s = b.student(uid, require(f, "id", "请先选择学员"));
            JsonObject r = b.row("physicalReports", "studentId", text(s, "id"));
            JsonObject from = r == null ? s : r;
            double h = dbl(from, "height") / 100, bmi = h > 0 ? dbl(from, "weight") / (h * h) : 0;
            List<String> urls = new ArrayList<>();
            if (r != null) for (JsonElement e : r.getAsJsonArray("imgs")) urls.add(b.url(e.getAsString()));
            return obj("bmi", String.format(Locale.ROOT, "%.1f", bmi), "bodyStatus", bmi == 0 ? "" : bmi < 18.5 ? "偏瘦" : bmi < 24 ? "正常" : bmi < 28 ? "偏胖" : "肥胖",
                    "height", text(from, "height"), "urls", urls, "weight", text(from, "weight"));
        });

        b.route("account/api/startCource/stuComment", true, (f, uid) -> {
            JsonObject s = b.student(uid, require(f, "id", "请先选择学员"));
            List<Map<String, Object>> out = new ArrayList<>();
            for (JsonObject e : b.rows("evaluations", "studentId", text(s, "id"))) {
                List<String> imgs = new ArrayList<>();
                for (JsonElement i : e.getAsJsonArray("imgs")) imgs.add(b.url(i.getAsString()));
                out.add(obj("comTime", text(e, "time"), "contents", text(e, "content"), "headImg", b.url(text(s, "avatar")), "imgs", imgs, "stuName", text(s, "name")));
            }
            return out;
        });

        b.route("account/api/startCource/stuMedal", true, (f, uid) -> {
            JsonObject s = b.student(uid, require(f, "id", "请先选择学员"));
            List<Map<String, Object>> out = new ArrayList<>();
            for (JsonObject m : b.rows("studentMedals", "studentId", text(s, "id"))) {
                out.add(obj("medalName", text(m, "medalName"), "upgradeConditions", text(m, "upgradeConditions"), "medalType", integer(m, "medalType"),
                        "levelNum", integer(m, "levelNum"), "nextLevel", text(m, "nextLevel"), "isTopLevel", integer(m, "isTopLevel")));
            }
            return out;
        });

        b.route("course/api/course/queryArrangeCourseList", true, (f, uid) -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (JsonObject t : b.rows("practiceTypes", null, null)) out.add(obj("id", integer(t, "id"), "name", text(t, "name"), "code", ""));
            return out;
        });

        // The practice videos of the student's courses, of the practice type "id", whose name holds "search".
        b.route("course/api/startCource/afterSourceList", true, (f, uid) -> {
            JsonObject s = b.student(uid, require(f, "stuId", "请先选择学员"));
            JsonObject type = str(f, "id") == null ? null : b.row("practiceTypes", "id", str(f, "id"));
            List<Map<String, Object>> out = new ArrayList<>();
            for (JsonObject sc : b.rows("studentCourses", "studentId", text(s, "id"))) {
                if (type != null && !type.getAsJsonArray("courseIds").toString().contains("\"" + text(sc, "courseId") + "\"")) continue;
                for (JsonObject v : b.rows("exerciseVideos", "courseId", text(sc, "courseId"))) {
                    if (str(f, "search") == null || text(v, "name").contains(str(f, "search"))) out.add(practice(b, sc, v));
                }
            }
            return out;
        });

        b.route("course/api/startCource/afterSourceDetail", true, (f, uid) -> {
            JsonObject sc = mine(b, uid, require(f, "scId", "缺少课程"));
            JsonObject v = b.row("exerciseVideos", "id", require(f, "id", "缺少视频 id"));
            if (v == null || !text(v, "courseId").equals(text(sc, "courseId"))) throw new ApiException(500, "视频不存在");
            return practice(b, sc, v);
        });

        // The practice video watched to the end: studied, and its points credited once.
        b.route("course/api/startCource/updateVideoStatus", true, (f, uid) -> {
            JsonObject sc = mine(b, uid, require(f, "scId", "缺少课程"));
            JsonObject v = b.row("exerciseVideos", "id", require(f, "id", "缺少视频 id"));
            if (v == null) throw new ApiException(500, "视频不存在");
            if (done(b, sc, v)) return null;
            b.data.getAsJsonArray("practiceDone").add(json(obj("scId", text(sc, "id"), "videoId", text(v, "id"))));
            if (integer(v, "integral") > 0) b.credit(uid, "integral", integer(v, "integral"), "课后练习：" + text(v, "name"));
            return null;
        });

        // The categories of the type (1 online courses, 2 reward videos) whose name holds "search", each with its videos.
        b.route("activity/api/benefitsVideo/queryClassificationBenefitsVideosList", true, (f, uid) -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (JsonObject c : b.rows("videoCategories", "type", require(f, "type", "缺少类型 type"))) {
                if (str(f, "search") != null && !text(c, "name").contains(str(f, "search"))) continue;
                List<Map<String, Object>> list = new ArrayList<>();
                for (JsonObject v : b.rows("benefitVideos", "categoryId", text(c, "id"))) list.add(video(b, uid, v));
                out.add(obj("id", text(c, "id"), "list", list, "name", text(c, "name")));
            }
            return out;
        });

        // One page of the category "type"'s videos whose name holds "search".
        b.route("activity/api/benefitsVideo/queryBenefitsVideosList", true, (f, uid) -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (JsonObject v : b.rows("benefitVideos", "categoryId", require(f, "type", "缺少分类"))) {
                if (str(f, "search") == null || text(v, "name").contains(str(f, "search"))) out.add(video(b, uid, v));
            }
            return page(out, f);
        });

        b.route("activity/api/benefitsVideo/queryBenefitsVideosInfo", true, (f, uid) -> video(b, uid, benefit(b, f)));

        // The video's points, credited once per user.
        b.route("activity/api/benefitsVideo/receiveAward", true, (f, uid) -> {
            JsonObject v = benefit(b, f);
            for (JsonObject a : b.rows("videoAwards", "userId", uid)) if (text(a, "videoId").equals(text(v, "id"))) throw new ApiException(500, "奖励已领取");
            b.data.getAsJsonArray("videoAwards").add(json(obj("userId", uid, "videoId", text(v, "id"), "time", now())));
            b.credit(uid, "integral", integer(v, "integral"), "看视频得奖励：" + text(v, "name"));
            return null;
        });

        // A class of the schedule "id" to try: its next four days (yyyy.MM.dd), times and hours per class.
        b.route("course/api/startCource/payCourseInfo", true, (f, uid) -> {
            JsonObject sch = schedule(b, require(f, "id", "缺少课程"));
            List<String> days = new ArrayList<>();
            LocalDate d = today().with(TemporalAdjusters.nextOrSame(DayOfWeek.of(integer(sch, "weekday"))));
            for (int i = 0; i < 4; i++) days.add(d.plusWeeks(i).toString().replace("-", "."));
            List<String> times = new ArrayList<>();
            for (JsonElement t : sch.getAsJsonArray("times")) times.add(t.getAsString());
            return obj("day", days, "id", integer(sch, "id"), "name", text(b.row("courses", "id", text(sch, "courseId")), "name"),
                    "num", integer(sch, "num"), "time", times, "week", "每周" + WEEK[integer(sch, "weekday")]);
        });

        // The user's students' courses paid by hours that are still usable, with the hours left.
        b.route("course/api/startCource/getMyCourseList", true, (f, uid) -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (JsonObject s : b.rows("students", "userId", uid)) {
                for (JsonObject sc : b.rows("studentCourses", "studentId", text(s, "id"))) {
                    JsonObject c = b.row("courses", "id", text(sc, "courseId"));
                    if (integer(sc, "isAble") != 1 || integer(c, "courseType") == 1) continue;
                    out.add(obj("courseNum", integer(sc, "totalNums") - integer(sc, "deductedNums"), "id", Long.parseLong(text(sc, "id")),
                            "name", text(s, "name") + "·" + text(c, "name")));
                }
            }
            return out;
        });

        // Books the student into the schedule's class on each chosen day ("time", yyyy-MM-dd), paid with
        // the hours of the user's course "oldCourseId" (days x slots x hours per class; a shortfall is refused).
        b.route("course/api/startCource/payCourse", true, (f, uid) -> {
            JsonObject s = b.student(uid, require(f, "stuId", "请先选择学员"));
            JsonObject sch = schedule(b, require(f, "courseId", "缺少课程"));
            JsonObject old = mine(b, uid, require(f, "oldCourseId", "请选择支付课程"));
            List<String> days = Arrays.asList(require(f, "time", "请选择上课时间").split(","));
            int need = days.size() * sch.getAsJsonArray("times").size() * integer(sch, "num");
            if (integer(old, "totalNums") - integer(old, "deductedNums") < need) throw new ApiException(500, "课时不足");
            old.addProperty("deductedNums", integer(old, "deductedNums") + need);
            String name = text(b.row("courses", "id", text(sch, "courseId")), "name");
            record(b, old, 2, "体验课：" + name, need);
            int id = b.rows("appointments", null, null).stream().mapToInt(a -> integer(a, "id")).max().orElse(0);
            for (String day : days) {
                b.data.getAsJsonArray("appointments").add(json(obj("id", ++id, "studentId", text(s, "id"), "scheduleId", integer(sch, "id"),
                        "date", LocalDate.parse(day).toString(), "status", 1)));
            }
            return null;
        });
    }

    private static LocalDate today() {
        return LocalDate.now(ZONE);
    }

    private static JsonObject json(Map<String, Object> m) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, Object> e : m.entrySet()) {
            if (e.getValue() instanceof Number) o.addProperty(e.getKey(), (Number) e.getValue());
            else o.addProperty(e.getKey(), String.valueOf(e.getValue()));
        }
        return o;
    }

    /** The student course (studentCourses id) of one of the user's students. */
    private static JsonObject mine(BackendServer b, String uid, String scId) {
        JsonObject sc = b.row("studentCourses", "id", scId);
        JsonObject s = sc == null ? null : b.row("students", "id", text(sc, "studentId"));
        if (s == null || !text(s, "userId").equals(uid)) throw new ApiException(500, "课程不存在");
        return sc;
    }

    private static JsonObject schedule(BackendServer b, String id) {
        JsonObject sch = b.row("schedules", "id", id);
        if (sch == null) throw new ApiException(500, "课程不存在");
        return sch;
    }

    private static void record(BackendServer b, JsonObject sc, int type, String title, int amount) {
        b.data.getAsJsonArray("courseRecords").add(json(obj("studentId", text(sc, "studentId"), "courseId", text(sc, "courseId"), "type", type,
                "title", title, "amount", amount, "time", now().substring(0, 16))));
    }

    private static boolean done(BackendServer b, JsonObject sc, JsonObject v) {
        return b.rows("practiceDone", "scId", text(sc, "id")).stream().anyMatch(d -> text(d, "videoId").equals(text(v, "id")));
    }

    private static Map<String, Object> practice(BackendServer b, JsonObject sc, JsonObject v) {
        String cover = b.url(text(v, "cover"));
        return obj("coursePackageId", text(sc, "courseId"), "videoId", text(v, "id"), "coverImage", cover, "integral", "" + integer(v, "integral"),
                "videoURL", b.url(text(v, "url")), "cover", cover, "scId", text(sc, "id"), "detailedDiagram", "",
                "packageName", text(b.row("courses", "id", text(sc, "courseId")), "name"), "studyStatus", done(b, sc, v) ? 2 : 1,
                "synopsis", text(v, "synopsis"), "videoName", text(v, "name"));
    }

    private static JsonObject benefit(BackendServer b, Map<String, String> f) {
        JsonObject v = b.row("benefitVideos", "id", require(f, "id", "缺少视频 id"));
        if (v == null) throw new ApiException(500, "视频不存在");
        return v;
    }

    private static Map<String, Object> video(BackendServer b, String uid, JsonObject v) {
        boolean seen = b.rows("videoAwards", "userId", uid).stream().anyMatch(a -> text(a, "videoId").equals(text(v, "id")));
        return obj("cover", b.url(text(v, "cover")), "id", text(v, "id"), "integral", integer(v, "integral"), "introduce", text(v, "introduce"),
                "courseVideo", b.url(text(v, "url")), "name", text(v, "name"), "introductionDrawing", "", "study", seen ? 1 : 0);
    }
}
