// Stand-in for the app's HTTP backend, for tests and the start command; not the real service.
// Answers POST forms (UTF-8, with a "sign" field) with the {"code","msg","data"} envelope; state
// lives in memory, seeded from backend-data.json on the class path beside this class. It also
// serves GET /h5/<type> (agreement pages) and GET /img/<name>.png (solid-colour placeholder images).
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class BackendServer {

    /** One API path: turns the request form (and the logged-in user id, or null) into the data. */
    public interface Handler {
        Object handle(Map<String, String> form, String userId);
    }

    /** Thrown by a handler to answer with a non-200 code and a message (data null). */
    public static final class ApiException extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        public ApiException(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static final class Route {
        final boolean needsLogin;
        final Handler handler;

        Route(boolean needsLogin, Handler handler) {
            this.needsLogin = needsLogin;
            this.handler = handler;
        }
    }

    private static final class SmsCode {
        final String code;
        final String type;
        final long expiresAt;

        SmsCode(String code, String type, long expiresAt) {
            this.code = code;
            this.type = type;
            this.expiresAt = expiresAt;
        }
    }

    static final long CODE_TTL_MS = 5 * 60 * 1000;
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Route> routes = new HashMap<>();
    final Map<String, JsonObject> users = new LinkedHashMap<>(); // id -> user
    final Map<String, String> tokens = new HashMap<>();                  // token -> user id
    private final Map<String, SmsCode> codes = new HashMap<>();          // phone -> live code
    private final Map<String, String> lastCodes = new HashMap<>();       // phone -> last issued
    private final Map<String, byte[]> pngs = new HashMap<>();          // image name -> PNG bytes
    final JsonObject data;
    private long nextUserId = 1;
    private HttpServer server;
    private String host = "127.0.0.1";                                  // Host header of the request being answered

    private BackendServer() {
        try (InputStream in = BackendServer.class.getResourceAsStream("backend-data.json")) {
            if (in == null) throw new IllegalStateException("backend-data.json not on the class path beside standin.BackendServer");
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (String area : AREA_DATA) merge(area);
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            users.put(u.get("id").getAsString(), u);
            nextUserId = Math.max(nextUserId, u.get("id").getAsLong() + 1);
        }
        registerAccount();
        registerFirstScreens();
        // each area's paths, in a file of its own beside this one
        AccountRoutes.register(this);
        HomeRoutes.register(this);
        VenueRoutes.register(this);
        StadiumRoutes.register(this);
        MoneyRoutes.register(this);
        MallRoutes.register(this);
        CampRoutes.register(this);
        CourseRoutes.register(this);
        PeopleRoutes.register(this);
        EventRoutes.register(this);
    }

    /** The seed files of the areas beyond the first screens, beside backend-data.json. */
    private static final String[] AREA_DATA = {"backend-account.json", "backend-home.json", "backend-venues.json", "backend-stadium.json", "backend-money.json", "backend-mall.json", "backend-camp.json", "backend-courses.json", "backend-people.json", "backend-events.json"};

    /** Adds an area's seed file: its lists are appended to the lists of the same name, other keys set. */
    private void merge(String file) {
        try (InputStream in = BackendServer.class.getResourceAsStream(file)) {
            if (in == null) throw new IllegalStateException(file + " not on the class path beside standin.BackendServer");
            JsonObject more = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : more.entrySet()) {
                if (e.getValue().isJsonArray() && data.has(e.getKey())) data.getAsJsonArray(e.getKey()).addAll(e.getValue().getAsJsonArray());
                else if (e.getValue().isJsonObject() && data.has(e.getKey())) {
                    for (Map.Entry<String, JsonElement> f : e.getValue().getAsJsonObject().entrySet()) data.getAsJsonObject(e.getKey()).add(f.getKey(), f.getValue());
                } else data.add(e.getKey(), e.getValue());
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static BackendServer start(int port) {
        BackendServer b = new BackendServer();
        try {
            b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on 127.0.0.1:" + port, e);
        }
        b.server.createContext("/", b::serve);
        b.server.start();
        return b;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The last SMS code issued for the phone (even if used or expired), or null. */
    public synchronized String lastCode(String phone) {
        return lastCodes.get(phone);
    }

    /** Adds or replaces the handler of a path (no leading slash), e.g. "account/base/appUser/getSMSCode". */
    public synchronized void route(String path, boolean needsLogin, Handler handler) {
        routes.put(path, new Route(needsLogin, handler));
    }

    // ---- HTTP plumbing ----

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
        if (path.startsWith("h5/") || path.startsWith("img/")) {
            serveFile(ex, path);
            return;
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> form = parseForm(ex.getRequestURI().getRawQuery());
            form.putAll(parseForm(body));
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            Object result;
            synchronized (this) {
                host = hostOf(ex);
                String userId = null;
                if (auth != null && auth.startsWith("Bearer ")) userId = tokens.get(auth.substring(7).trim());
                Route route = routes.get(path);
                if (route == null) throw new ApiException(404, "接口不存在: " + path);
                if (!form.containsKey("sign")) throw new ApiException(500, "缺少签名 sign");
                if (route.needsLogin && userId == null) throw new ApiException(600, "登录失效，请重新登录");
                result = route.handler.handle(form, userId);
            }
            answer.put("code", 200);
            answer.put("msg", "SUCCESS");
            answer.put("data", result);
        } catch (ApiException e) {
            answer.put("code", e.code);
            answer.put("msg", e.getMessage());
            answer.put("data", null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer.put("code", 500);
            answer.put("msg", "服务器错误: " + e);
            answer.put("data", null);
        }
        System.out.println("[backend] " + path + " -> " + answer.get("code"));
        byte[] out = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private String hostOf(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Host");
        return h == null || h.isEmpty() ? "127.0.0.1:" + port() : h;
    }

    /** GET /h5/<type>: an agreement page; GET /img/<name>.png: a solid-colour PNG from the seed's images. */
    private void serveFile(HttpExchange ex, String path) throws IOException {
        byte[] out = null;
        String type = null;
        synchronized (this) {
            if (path.startsWith("h5/")) {
                JsonObject a = agreement(path.substring(3));
                if (a != null && a.get("page").getAsBoolean()) {
                    out = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                            + "content=\"width=device-width, initial-scale=1\"><title>" + text(a, "title") + "</title>"
                            + "<style>body{font-size:15px;line-height:1.7;padding:12px;color:#333}</style></head><body><h3>"
                            + text(a, "title") + "</h3>" + text(a, "content") + "</body></html>").getBytes(StandardCharsets.UTF_8);
                    type = "text/html; charset=utf-8";
                }
            } else if (path.endsWith(".png")) {
                out = png(path.substring(4, path.length() - 4));
                type = "image/png";
            }
        }
        System.out.println("[backend] GET " + path + " -> " + (out == null ? 404 : 200));
        if (out == null) {
            out = "not found".getBytes(StandardCharsets.UTF_8);
            type = "text/plain; charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(type.startsWith("text/plain") ? 404 : 200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The seed image as a PNG of its size and colour (made once), or null when the seed has no such image. */
    private byte[] png(String name) {
        JsonElement spec = data.getAsJsonObject("images").get(name);
        if (spec == null) return null;
        return pngs.computeIfAbsent(name, n -> {
            JsonArray a = spec.getAsJsonArray();
            return solidPng(a.get(0).getAsInt(), a.get(1).getAsInt(), Integer.parseInt(a.get(2).getAsString().substring(1), 16));
        });
    }

    static byte[] solidPng(int w, int h, int rgb) {
        try {
            byte[] row = new byte[1 + w * 3]; // filter byte 0, then RGB
            for (int x = 0; x < w; x++) {
                row[1 + x * 3] = (byte) (rgb >> 16);
                row[2 + x * 3] = (byte) (rgb >> 8);
                row[3 + x * 3] = (byte) rgb;
            }
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
                for (int y = 0; y < h; y++) z.write(row);
            }
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(ihdr);
            d.writeInt(w);
            d.writeInt(h);
            d.write(new byte[]{8, 2, 0, 0, 0}); // 8-bit RGB, no interlace
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", pixels.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        d.writeInt(body.length);
        d.write(t);
        d.write(body);
        d.writeInt((int) crc.getValue());
    }

    private static Map<String, String> parseForm(String s) {
        Map<String, String> form = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return form;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            form.merge(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8), (a, c) -> a + "," + c); // a list field repeats its key
        }
        return form;
    }

    // ---- helpers for handlers ----

    static String str(Map<String, String> form, String key) {
        String v = form.get(key);
        return v == null || v.trim().isEmpty() || v.equals("null") ? null : v.trim();
    }

    static String require(Map<String, String> form, String key, String msg) {
        String v = str(form, key);
        if (v == null) throw new ApiException(500, msg);
        return v;
    }

    JsonObject userByPhone(String phone) {
        for (JsonObject u : users.values()) if (phone.equals(u.get("phone").getAsString())) return u;
        return null;
    }

    static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int integer(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    static double dbl(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    /** The form field as a number, or null when absent or not a number. */
    static Double number(Map<String, String> form, String key) {
        try {
            return str(form, key) == null ? null : Double.valueOf(str(form, key));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A path of this server ("/img/x.png") as an absolute URL for the request's host; other text as it is. */
    String url(String s) {
        return s != null && s.startsWith("/") ? "http://" + host + s : s;
    }

    /** A JSON object with the given keys and values, in order. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** The rows of a seed list, optionally only those whose field (compared as text) equals the value. */
    List<JsonObject> rows(String list, String field, Object value) {
        List<JsonObject> out = new ArrayList<>();
        JsonElement e = data.get(list);
        if (e == null) return out;
        for (JsonElement r : e.getAsJsonArray()) {
            JsonObject o = r.getAsJsonObject();
            if (field == null || text(o, field).equals(String.valueOf(value))) out.add(o);
        }
        return out;
    }

    JsonObject row(String list, String field, Object value) {
        List<JsonObject> r = rows(list, field, value);
        return r.isEmpty() ? null : r.get(0);
    }

    /** One page of the list from the form's page (from 1) and pageSize (default 10). */
    static <T> List<T> page(List<T> list, Map<String, String> form) {
        Double p = number(form, "page");
        Double s = number(form, "pageSize");
        int size = s == null || s < 1 ? 10 : s.intValue();
        int from = (p == null || p < 1 ? 0 : p.intValue() - 1) * size;
        return from >= list.size() ? new ArrayList<>() : new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
    }

    /** Great-circle distance in km. */
    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371.0 * 2 * Math.asin(Math.sqrt(a));
    }

    /** The store's distance in km from the form's lat/lon, or null without a location. */
    static Double distance(JsonObject store, Map<String, String> form) {
        Double lat = number(form, "lat");
        Double lon = number(form, "lon");
        if (lat == null || lon == null) return null;
        return Math.round(distanceKm(lat, lon, dbl(store, "lat"), dbl(store, "lon")) * 100) / 100.0;
    }

    private String newToken(String userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        return token;
    }

    private static String validPhone(Map<String, String> form) {
        String phone = str(form, "phone");
        if (phone == null || !phone.matches("1\\d{10}")) throw new ApiException(500, "手机号格式不正确");
        return phone;
    }

    /** Checks the live code of the phone; does not consume it (see consumeCode). */
    private void checkCode(String phone, String code) {
        SmsCode c = codes.get(phone);
        if (code == null || c == null || c.expiresAt < System.currentTimeMillis() || !c.code.equals(code)) {
            throw new ApiException(500, "验证码错误");
        }
    }

    JsonObject createUser(String phone, String pwdMd5) {
        JsonObject u = new JsonObject();
        String id = String.valueOf(nextUserId++);
        u.addProperty("id", Long.parseLong(id));
        u.addProperty("phone", phone);
        u.addProperty("password", pwdMd5 == null ? "" : pwdMd5.toLowerCase());
        u.addProperty("name", "用户" + phone.substring(phone.length() - 4));
        u.addProperty("avatar", "");
        u.addProperty("sex", 0);
        u.addProperty("birthday", "");
        u.addProperty("address", "");
        u.addProperty("isVip", 0);
        u.addProperty("memberLifespan", "");
        u.addProperty("needChange", 0);
        u.addProperty("wpCoin", 0);
        u.addProperty("integral", 0);
        u.addProperty("referee", 0);
        users.put(id, u);
        data.getAsJsonArray("users").add(u);
        return u;
    }

    /** The user as network/entity/UserInfo.kt reads it. */
    Map<String, Object> userInfo(JsonObject u) {
        Map<String, Object> m = new LinkedHashMap<>();
        int sex = integer(u, "sex");
        m.put("address", text(u, "address"));
        m.put("birthday", text(u, "birthday"));
        m.put("userId", text(u, "id"));
        m.put("memberLifespan", text(u, "memberLifespan"));
        m.put("sex", sex == 1 ? "男" : sex == 2 ? "女" : "");
        m.put("userImage", url(text(u, "avatar")));
        m.put("userName", text(u, "name"));
        m.put("needChange", integer(u, "needChange"));
        m.put("isVip", integer(u, "isVip"));
        m.put("userPhone", text(u, "phone"));
        return m;
    }

    // ---- account paths ----

    private void registerAccount() {
        route("account/base/appUser/getSMSCode", false, (form, uid) -> {
            String phone = validPhone(form);
            String code = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
            codes.put(phone, new SmsCode(code, str(form, "type"), System.currentTimeMillis() + CODE_TTL_MS));
            lastCodes.put(phone, code);
            System.out.println("[backend] SMS code for " + phone + ": " + code);
            return null;
        });

        route("account/base/appUser/loginSMSCode", false, (form, uid) -> {
            String phone = validPhone(form);
            checkCode(phone, str(form, "code"));
            codes.remove(phone);
            JsonObject u = userByPhone(phone);
            if (u == null) u = createUser(phone, null);
            return newToken(text(u, "id"));
        });

        route("account/base/appUser/loginPassword", false, (form, uid) -> {
            String phone = validPhone(form);
            String pwd = require(form, "password", "请输入密码");
            JsonObject u = userByPhone(phone);
            if (u == null) throw new ApiException(500, "用户不存在");
            if (text(u, "password").isEmpty() || !text(u, "password").equalsIgnoreCase(pwd)) {
                throw new ApiException(500, "密码错误");
            }
            return newToken(text(u, "id"));
        });

        route("account/base/appUser/addAppUser", false, (form, uid) -> {
            String phone = validPhone(form);
            if (userByPhone(phone) != null) throw new ApiException(500, "该手机号已注册");
            String pwd = require(form, "pwd", "请输入密码");
            checkCode(phone, str(form, "code"));
            codes.remove(phone);
            JsonObject u = createUser(phone, pwd);
            for (String k : new String[]{"invitePhone", "openId", "lat", "lon"}) {
                if (str(form, k) != null) u.addProperty(k, str(form, k));
            }
            return null;
        });

        route("account/base/appUser/forgetPassword", false, (form, uid) -> {
            String phone = validPhone(form);
            JsonObject u = userByPhone(phone);
            if (u == null) throw new ApiException(500, "用户不存在");
            setPassword(u, form);
            return null;
        });

        route("account/base/appUser/updatePassword", false, (form, uid) -> {
            JsonObject u = uid != null ? users.get(uid) : userByPhone(validPhone(form));
            if (u == null) throw new ApiException(500, "用户不存在");
            setPassword(u, form);
            return null;
        });

        route("account/api/useBenefit/userDetails", true, (form, uid) -> userInfo(users.get(uid)));
    }

    // ---- first screens: splash, main, the four tabs ----

    public static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");

    JsonObject agreement(String type) {
        return row("agreements", "type", type);
    }

    JsonObject store(String id) {
        JsonObject s = id == null ? null : row("stores", "id", id);
        if (s == null) throw new ApiException(500, "门店不存在");
        return s;
    }

    /** The user's student by id (null id: the default one, else the first; null when the user has none). */
    JsonObject student(String userId, String stuId) {
        List<JsonObject> mine = rows("students", "userId", userId);
        if (stuId != null) {
            for (JsonObject s : mine) if (text(s, "id").equals(stuId)) return s;
            throw new ApiException(500, "学员不存在");
        }
        for (JsonObject s : mine) if (integer(s, "isDefault") == 1) return s;
        return mine.isEmpty() ? null : mine.get(0);
    }

    static int age(JsonObject student) {
        String b = text(student, "birthday");
        return b.isEmpty() ? 0 : Period.between(LocalDate.parse(b), LocalDate.now(ZONE)).getYears();
    }

    static List<JsonObject> sorted(List<JsonObject> list, String key) {
        list.sort(Comparator.comparingDouble(o -> dbl(o, key)));
        return list;
    }

    Map<String, Object> banner(JsonObject b) {
        Map<String, Object> m = obj("id", integer(b, "id"), "insertTime", text(b, "insertTime"), "jumpType", 0,
                "jumpPage", "", "sort", integer(b, "sort"), "isOpen", b.has("isOpen") ? integer(b, "isOpen") : 1,
                "type", text(b, "type"), "name", text(b, "name"), "model", text(b, "model"), "page", text(b, "page"),
                "turnId", text(b, "turnId"), "typeId", "", "content", "", "title", text(b, "title"), "buttonImage", "",
                "height", 0, "width", 0, "displayType", integer(b, "displayType"), "img", url(text(b, "img")),
                "backgroundImage", url(text(b, "backgroundImage")));
        return m;
    }

    Map<String, Object> studentView(JsonObject s) {
        String img = url(text(s, "avatar"));
        int sex = integer(s, "sex");
        return obj("stuId", text(s, "id"), "id", text(s, "id"), "stuName", text(s, "name"), "name", text(s, "name"),
                "birthday", text(s, "birthday"), "stuAge", age(s), "age", age(s), "gender", sex, "sex", sex,
                "avatar", img, "stuHeadImg", img, "headImg", img, "height", text(s, "height"), "weight", text(s, "weight"),
                "stuHeight", dbl(s, "height"), "stuWeight", dbl(s, "weight"), "phone", text(s, "phone"),
                "stuPhone", text(s, "phone"), "idCard", text(s, "idCard"), "idcard", text(s, "idCard"),
                "isNot", integer(s, "isDefault"), "isPre", integer(s, "isPre"), "isStudent", 1);
    }

    private static String bodyStatus(double bmi) {
        return bmi < 18.5 ? "偏瘦" : bmi < 24 ? "正常" : bmi < 28 ? "偏胖" : "肥胖";
    }

    private void registerFirstScreens() {
        route("other/base/systemImg/querySystemImg", false, (form, uid) -> {
            JsonObject img = row("systemImages", "position", require(form, "position", "缺少位置 position"));
            return img == null ? null : url(text(img, "img"));
        });

        // Agreements shown as pages answer with the URL of GET /h5/<type>; short texts answer with the text.
        route("other/base/protocol/queryProtocol", false, (form, uid) -> {
            String type = require(form, "type", "缺少协议类型 type");
            JsonObject a = agreement(type);
            if (a == null) throw new ApiException(500, "协议不存在");
            return a.get("page").getAsBoolean() ? "http://" + host + "/h5/" + type : text(a, "content");
        });

        route("account/api/useBenefit/indexOfAppUser", true, (form, uid) -> {
            JsonObject u = users.get(uid);
            boolean vip = integer(u, "isVip") == 1;
            List<Map<String, Object>> goods = new ArrayList<>();
            for (JsonObject g : sorted(rows("goods", null, null), "sort")) {
                double cash = dbl(g, "cash");
                int points = integer(g, "integral");
                String price = cash > 0 && points > 0 ? String.format(Locale.ROOT, "¥%.2f+%d积分", cash, points)
                        : cash > 0 ? String.format(Locale.ROOT, "¥%.2f", cash) : points + "积分";
                goods.add(obj("commodityImg", url(text(g, "img")), "commodityName", text(g, "name"), "priceStr", price,
                        "goodsType", integer(g, "goodsType"), "commodityId", text(g, "id")));
            }
            JsonObject im = data.getAsJsonObject("homeImages");
            Map<String, Object> images = obj("myConpons", url(text(im, "myConpons")), "onlineShop", url(text(im, "onlineShop")),
                    "todayFree", url(text(im, "todayFree")), "weeksBenefit", url(text(im, "weeksBenefit")));
            return obj("commodities", goods, "image", images, "isMember", vip ? "玩湃会员" : "普通用户",
                    "userHeadImg", url(text(u, "avatar")), "userIntegral", integer(u, "integral"), "userName", text(u, "name"),
                    "vipEndTime", vip ? text(u, "memberLifespan") : "", "wpCoin", integer(u, "wpCoin"),
                    "referee", integer(u, "referee"));
        });

        // Counts the user's completed world-cup games not yet announced, and marks them announced.
        route("communityWorldCup/api/worldCup/getCompletedWorldCupTips", true, (form, uid) -> {
            int n = 0;
            for (JsonObject e : rows("worldCupEntries", "userId", uid)) {
                if (e.get("completed").getAsBoolean() && !e.get("tipped").getAsBoolean()) {
                    e.addProperty("tipped", true);
                    n++;
                }
            }
            return n;
        });

        route("other/base/banner/queryBannerList", false, (form, uid) -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (JsonObject b : sorted(rows("banners", "position", require(form, "type", "缺少类型 type")), "sort")) out.add(banner(b));
            return out;
        });

        // The nearest store to lat/lon (without a location: the first store) and the user's VIP state.
        route("account/api/appUser/queryJoinPlayPai", true, (form, uid) -> {
            List<JsonObject> stores = rows("stores", null, null);
            if (stores.isEmpty()) throw new ApiException(500, "暂无门店");
            JsonObject s = stores.get(0);
            for (JsonObject o : stores) {
                Double d = distance(o, form);
                if (d != null && d < distance(s, form)) s = o;
            }
            JsonObject province = row("provinces", "code", text(s, "provinceCode"));
            String city = "";
            for (JsonElement c : province.getAsJsonArray("cities")) {
                if (text(c.getAsJsonObject(), "code").equals(text(s, "cityCode"))) city = text(c.getAsJsonObject(), "name");
            }
            return obj("isVip", integer(users.get(uid), "isVip"), "lat", text(s, "lat"), "lon", text(s, "lon"),
                    "name", text(s, "name"), "phone", text(s, "phone"), "province", text(province, "name"),
                    "provinceCode", text(s, "provinceCode"), "city", city, "cityCode", text(s, "cityCode"),
                    "storeId", text(s, "id"));
        });

        route("other/base/store/queryStoreConfig", false, (form, uid) -> {
            String id = text(store(str(form, "shopId")), "id");
            List<Map<String, Object>> out = new ArrayList<>();
            for (JsonObject m : sorted(rows("storeMenus", "storeId", id), "sort")) out.add(banner(m));
            return out;
        });

        route("other/base/store/queryIndexSet", false, (form, uid) -> {
            String id = text(store(str(form, "shopId")), "id");
            List<Map<String, Object>> out = new ArrayList<>();
            for (JsonObject m : sorted(rows("indexSets", "storeId", id), "sort")) out.add(banner(m));
            return out;
        });

        // No code: the provinces; a province code: its cities.
        route("other/base/store/queryProvinceAndCity", false, (form, uid) -> {
            String code = str(form, "code");
            List<Map<String, Object>> out = new ArrayList<>();
            if (code == null) {
                for (JsonObject p : rows("provinces", null, null)) out.add(obj("id", integer(p, "id"), "name", text(p, "name"), "code", text(p, "code")));
            } else {
                JsonObject p = row("provinces", "code", code);
                if (p == null) throw new ApiException(500, "省份不存在");
                for (JsonElement c : p.getAsJsonArray("cities")) {
                    JsonObject o = c.getAsJsonObject();
                    out.add(obj("id", integer(o, "id"), "name", text(o, "name"), "code", text(o, "code")));
                }
            }
            return out;
        });

        // The stores of the city, or of the province when no city code is given.
        route("other/base/store/queryStoreByCityCode", false, (form, uid) -> {
            String city = str(form, "code");
            String province = str(form, "provinceCode");
            if (city == null && province == null) throw new ApiException(500, "请选择所在城市");
            List<Map<String, Object>> out = new ArrayList<>();
            for (JsonObject s : rows("stores", city != null ? "cityCode" : "provinceCode", city != null ? city : province)) {
                out.add(obj("id", integer(s, "id"), "name", text(s, "name"), "code", text(s, "cityCode")));
            }
            return out;
        });

        // The store's Huimin cards (paged), each with the user's purchase if any; showType 1 = show the introduction.
        route("activity/huimin/getHuiminAgreementAndList", false, (form, uid) -> {
            JsonObject s = store(str(form, "id"));
            List<JsonObject> cards = new ArrayList<>();
            for (JsonObject c : sorted(rows("huiminCards", null, null), "sort")) {
                for (JsonElement id : c.getAsJsonArray("storeIds")) if (id.getAsString().equals(text(s, "id"))) cards.add(c);
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (JsonObject c : page(cards, form)) {
                JsonObject bought = null;
                for (JsonObject p : rows("huiminPurchases", "cardId", text(c, "id"))) if (text(p, "userId").equals(uid)) bought = p;
                JsonObject stu = bought == null ? null : row("students", "id", text(bought, "studentId"));
                list.add(obj("cover", url(text(c, "cover")), "huiminName", text(c, "name"),
                        "qrCode", bought == null ? null : text(bought, "qrCode"),
                        "endTime", bought == null ? "" : text(bought, "endTime"),
                        "studentName", stu == null ? "" : text(stu, "name"), "id", text(c, "id"), "isBuy", bought == null ? 0 : 1));
            }
            return obj("cardList", list, "introduce", text(s, "huiminIntro"),
                    "showType", s.has("huiminShowType") ? integer(s, "huiminShowType") : 2);
        });

        // The user's students; isPre (when given) keeps those whose real-name flag equals it. Default student first.
        route("account/api/startCource/listOfStu", true, (form, uid) -> {
            String isPre = str(form, "isPre");
            List<JsonObject> mine = rows("students", "userId", uid);
            mine.sort(Comparator.comparingInt(s -> -integer(s, "isDefault")));
            List<Map<String, Object>> out = new ArrayList<>();
            for (JsonObject s : mine) if (isPre == null || text(s, "isPre").equals(isPre)) out.add(studentView(s));
            return out;
        });

        // The course tab: the student (stuId, or the user's default one) with courses and exercise videos.
        route("account/api/startCource/queryStudentData", true, (form, uid) -> {
            JsonObject s = student(uid, str(form, "stuId"));
            if (s == null) {
                return obj("bmi", "", "bodyStatus", "", "courseList", new ArrayList<>(), "exerciseVideoList", new ArrayList<>(),
                        "height", "", "imgs", new ArrayList<>(), "isThere", 0, "stuAge", 0, "stuId", "", "stuImg", "",
                        "stuName", "", "stuSex", 0, "weight", "");
            }
            List<Map<String, Object>> courses = new ArrayList<>();
            List<Map<String, Object>> videos = new ArrayList<>();
            for (JsonObject sc : rows("studentCourses", "studentId", text(s, "id"))) {
                JsonObject c = row("courses", "id", text(sc, "courseId"));
                int type = integer(c, "courseType");
                int total = integer(sc, "totalNums");
                int used = integer(sc, "deductedNums");
                long bought = LocalDateTime.parse(text(sc, "purchaseTime"), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))
                        .atZone(ZONE).toInstant().toEpochMilli();
                courses.add(obj("id", text(sc, "id"), "courseId", text(c, "id"), "courseName", text(c, "name"),
                        "deductedNums", used, "periodOfValidity", text(sc, "periodOfValidity"),
                        "remainingNums", type == 1 ? 0 : Math.max(0, total - used), "isAble", integer(sc, "isAble"),
                        "courseType", type, "totalNums", total, "purchaseTime", bought));
                for (JsonObject v : rows("exerciseVideos", "courseId", text(c, "id"))) {
                    videos.add(obj("coursePackageId", text(c, "id"), "videoId", text(v, "id"), "scId", text(sc, "id"),
                            "videoCoverImgUrl", url(text(v, "cover")), "videoName", text(v, "name"), "videoUrl", url(text(v, "url"))));
                }
            }
            double h = dbl(s, "height") / 100;
            double bmi = h > 0 ? dbl(s, "weight") / (h * h) : 0;
            return obj("bmi", String.format(Locale.ROOT, "%.1f", bmi), "bodyStatus", bmi > 0 ? bodyStatus(bmi) : "", "courseList", courses,
                    "exerciseVideoList", videos, "height", text(s, "height"), "imgs", new ArrayList<>(), "isThere", 1,
                    "stuAge", age(s), "stuId", text(s, "id"), "stuImg", url(text(s, "avatar")), "stuName", text(s, "name"),
                    "stuSex", integer(s, "sex"), "weight", text(s, "weight"));
        });

        route("account/api/startCource/stuGoog", true, (form, uid) -> {
            JsonObject s = student(uid, require(form, "id", "缺少学员 id"));
            List<Map<String, Object>> out = new ArrayList<>();
            for (JsonObject m : rows("studentMedals", "studentId", text(s, "id"))) {
                out.add(obj("medalName", text(m, "medalName"), "upgradeConditions", text(m, "upgradeConditions"),
                        "medalType", integer(m, "medalType"), "levelNum", integer(m, "levelNum"),
                        "nextLevel", text(m, "nextLevel"), "isTopLevel", integer(m, "isTopLevel")));
            }
            return out;
        });

        // The store's classes on the day (time = yyyy-MM-dd): type 1 = the student's course (3 = on leave that day),
        // 2 = another course; isType 1 = the day is past.
        route("account/api/startCource/weeksOfCourseDetailsList", true, (form, uid) -> {
            JsonObject st = store(str(form, "storeID"));
            String stuId = str(form, "id");
            JsonObject stu = stuId == null ? null : student(uid, stuId);
            LocalDate day;
            try {
                day = LocalDate.parse(require(form, "time", "缺少日期 time"));
            } catch (RuntimeException e) {
                throw new ApiException(500, "日期格式不正确");
            }
            List<Map<String, Object>> classes = new ArrayList<>();
            for (JsonObject sc : rows("schedules", "storeId", text(st, "id"))) {
                if (integer(sc, "weekday") != day.getDayOfWeek().getValue()) continue;
                JsonObject c = row("courses", "id", text(sc, "courseId"));
                boolean mine = stu != null && rows("studentCourses", "studentId", text(stu, "id")).stream()
                        .anyMatch(x -> text(x, "courseId").equals(text(c, "id")));
                boolean leave = mine && rows("courseLeaves", "studentId", text(stu, "id")).stream()
                        .anyMatch(x -> text(x, "scheduleId").equals(text(sc, "id")) && text(x, "date").equals(day.toString()));
                List<String> times = new ArrayList<>();
                for (JsonElement t : sc.getAsJsonArray("times")) times.add(t.getAsString());
                classes.add(obj("id", integer(sc, "id"), "intro", null, "money", dbl(sc, "money"), "name", text(c, "name"),
                        "num", integer(sc, "num"), "time", times, "type", leave ? 3 : mine ? 1 : 2,
                        "courseType", integer(c, "courseType"), "isType", day.isBefore(LocalDate.now(ZONE)) ? 1 : 0));
            }
            Double d = distance(st, form);
            return obj("data", classes, "distance", d == null ? 0.0 : d, "lat", text(st, "lat"), "lon", text(st, "lon"),
                    "name", text(st, "name"));
        });

        // The stores, nearest first when lat/lon are given.
        route("account/api/exploreWP/indexOfEx", true, (form, uid) -> {
            List<JsonObject> stores = rows("stores", null, null);
            if (number(form, "lat") != null && number(form, "lon") != null) {
                stores.sort(Comparator.comparingDouble(s -> distance(s, form)));
            }
            List<Map<String, Object>> out = new ArrayList<>();
            for (JsonObject s : stores) {
                Double d = distance(s, form);
                out.add(obj("distance", d == null ? null : String.format(Locale.ROOT, "%.2f", d), "latitude", dbl(s, "lat"),
                        "longitude", dbl(s, "lon"), "storeAddr", text(s, "address"), "storeId", text(s, "id"),
                        "storeImg", url(text(s, "img")), "storeName", text(s, "name")));
            }
            return out;
        });
    }

    // ---- orders, payments and the coin / points ledger, shared by every area ----

    /** What an area does once an order of its kind is paid (book the slots, enrol the students...). */
    public interface PaidHook {
        void paid(JsonObject order);
    }

    private final Map<String, PaidHook> paidHooks = new HashMap<>();
    private long nextOrderId = 1;

    void onPaid(String kind, PaidHook hook) {
        paidHooks.put(kind, hook);
    }

    /**
     * Creates an order of the user for amount of method. "wx" and "ali" leave it unpaid (the real
     * SDKs find no app here; only a test's own markPaid call pays one); "wpCoin", "integral" and
     * "balance" name the user's field: the amount is checked against it (a shortfall answers 500 with
     * a msg), deducted into the ledger, and the order is paid at once, running its kind's hook.
     * The order row: id, userId, kind, refId, method, amount, state (0 unpaid, 1 paid, 2 cancelled), time.
     */
    JsonObject order(String uid, String kind, String refId, String method, double amount, String title) {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(nextOrderId++));
        o.addProperty("userId", uid);
        o.addProperty("kind", kind);
        o.addProperty("refId", refId);
        o.addProperty("method", method);
        o.addProperty("amount", amount);
        o.addProperty("title", title);
        o.addProperty("state", 0);
        o.addProperty("time", now());
        if (!method.equals("wx") && !method.equals("ali")) {
            deduct(uid, method, amount, title);
            o.addProperty("state", 1);
        }
        if (!data.has("orders")) data.add("orders", new JsonArray());
        data.getAsJsonArray("orders").add(o);
        if (integer(o, "state") == 1 && paidHooks.containsKey(kind)) paidHooks.get(kind).paid(o);
        return o;
    }

    /** The PayInfo (utils/pay/PayInfo.kt) the app hands to the WeChat or Alipay SDK for an unpaid order. */
    Map<String, Object> payInfo(JsonObject order) {
        String id = text(order, "id");
        return obj("appid", "wx-standin", "partnerId", "standin", "prepayId", "prepay-" + id,
                "nonceStr", UUID.randomUUID().toString().replace("-", ""), "timeStamp", String.valueOf(System.currentTimeMillis() / 1000),
                "packageString", "Sign=WXPay", "sign", "standin",
                "orderInfo", "out_trade_no=" + id + "&total_amount=" + String.format(Locale.ROOT, "%.2f", dbl(order, "amount"))
                        + "&subject=" + text(order, "kind"), "siteBooking", null);
    }

    /** Marks an unpaid order paid, as the payment service's notice would (a test's own call). */
    public synchronized void markPaid(String orderId) {
        JsonObject o = row("orders", "id", orderId);
        if (o == null || integer(o, "state") != 0) throw new IllegalStateException("no unpaid order " + orderId);
        o.addProperty("state", 1);
        if (paidHooks.containsKey(text(o, "kind"))) paidHooks.get(text(o, "kind")).paid(o);
    }

    /** The id of the user's newest order, or null. */
    public synchronized String lastOrderId(String uid) {
        List<JsonObject> mine = rows("orders", "userId", uid);
        return mine.isEmpty() ? null : text(mine.get(mine.size() - 1), "id");
    }

    /** Takes amount from the user's field (wpCoin, integral, balance) into the ledger; a shortfall answers 500. */
    void deduct(String uid, String field, double amount, String title) {
        JsonObject u = users.get(uid);
        if (dbl(u, field) < amount) {
            throw new ApiException(500, field.equals("integral") ? "积分不足" : field.equals("wpCoin") ? "玩湃币不足" : "余额不足");
        }
        credit(uid, field, -amount, title);
    }

    /** Adds amount (negative: takes it) to the user's field and writes the movement into the ledger. */
    void credit(String uid, String field, double amount, String title) {
        JsonObject u = users.get(uid);
        double left = dbl(u, field) + amount;
        if (left == Math.rint(left)) u.addProperty(field, (long) left);
        else u.addProperty(field, left);
        JsonObject l = new JsonObject();
        l.addProperty("userId", uid);
        l.addProperty("field", field);
        l.addProperty("amount", amount);
        l.addProperty("title", title);
        l.addProperty("time", now());
        if (!data.has("ledger")) data.add("ledger", new JsonArray());
        data.getAsJsonArray("ledger").add(l);
    }

    /** Now in the backend's zone, as yyyy-MM-dd HH:mm:ss. */
    static String now() {
        return LocalDateTime.now(ZONE).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /** Sets the user's password from "pwd" after checking the code sent to the user's own phone. */
    private void setPassword(JsonObject u, Map<String, String> form) {
        String phone = text(u, "phone");
        String pwd = require(form, "pwd", "请输入密码");
        checkCode(phone, str(form, "code"));
        codes.remove(phone);
        u.addProperty("password", pwd.toLowerCase());
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18765;
        BackendServer b = start(port);
        System.out.println("[backend] listening on 127.0.0.1:" + b.port());
        Thread.currentThread().join();
    }
}
