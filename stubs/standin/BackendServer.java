// Stand-in for the app's HTTP backend, for tests and the start command; not the real service.
// Answers POST forms (UTF-8, with a "sign" field) with the {"code","msg","data"} envelope; state
// lives in memory, seeded from backend-data.json on the class path beside this class.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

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
    private final Map<String, JsonObject> users = new LinkedHashMap<>(); // id -> user
    private final Map<String, String> tokens = new HashMap<>();          // token -> user id
    private final Map<String, SmsCode> codes = new HashMap<>();          // phone -> live code
    private final Map<String, String> lastCodes = new HashMap<>();       // phone -> last issued
    private final JsonObject data;
    private long nextUserId = 1;
    private HttpServer server;

    private BackendServer() {
        try (InputStream in = BackendServer.class.getResourceAsStream("backend-data.json")) {
            if (in == null) throw new IllegalStateException("backend-data.json not on the class path beside standin.BackendServer");
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            users.put(u.get("id").getAsString(), u);
            nextUserId = Math.max(nextUserId, u.get("id").getAsLong() + 1);
        }
        registerAccount();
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
        Map<String, Object> answer = new LinkedHashMap<>();
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> form = parseForm(ex.getRequestURI().getRawQuery());
            form.putAll(parseForm(body));
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            Object result;
            synchronized (this) {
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

    private static Map<String, String> parseForm(String s) {
        Map<String, String> form = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return form;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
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

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int integer(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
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

    private JsonObject createUser(String phone, String pwdMd5) {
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
        users.put(id, u);
        data.getAsJsonArray("users").add(u);
        return u;
    }

    /** The user as network/entity/UserInfo.kt reads it. */
    static Map<String, Object> userInfo(JsonObject u) {
        Map<String, Object> m = new LinkedHashMap<>();
        int sex = integer(u, "sex");
        m.put("address", text(u, "address"));
        m.put("birthday", text(u, "birthday"));
        m.put("userId", text(u, "id"));
        m.put("memberLifespan", text(u, "memberLifespan"));
        m.put("sex", sex == 1 ? "男" : sex == 2 ? "女" : "");
        m.put("userImage", text(u, "avatar"));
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
            String code = String.format("%06d", random.nextInt(1_000_000));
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
