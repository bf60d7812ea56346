/*
 * Stand-in for the app's own backend (/api/...), the payment gateway page (/pay/<authority>)
 * and the weather service (/weather), used by the README command and by the tests.
 * Plain JDK 17, all state in memory.
 *
 *   java stubs/server/stubserver/StubServer.java [port]      (default port 18080)
 *
 * Tests can start it in-process with StubServer.start(port) and steer it through
 * codeFor, markPaid, setRate and setWeather.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {

    /** One HTTP answer: status code, content type and body. */
    private record Reply(int code, String type, String body) {}

    private static final class User {
        final int id;
        final String mobile;
        final String password;
        String fname, lname, birthday, email;
        int gender;

        User(int id, String mobile, String password) {
            this.id = id;
            this.mobile = mobile;
            this.password = password;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> pendingCodes = new HashMap<>(); // mobile -> code awaiting verification
    private final Map<String, String> lastSms = new HashMap<>();      // mobile -> last code "sent"
    private final Map<String, User> usersByMobile = new HashMap<>();
    private final Map<String, User> usersByToken = new HashMap<>();
    private final Map<String, String> paymentPlans = new HashMap<>(); // authority -> plan_id
    private final Set<String> paidAuthorities = new HashSet<>();
    private final Map<String, String> rates = new LinkedHashMap<>();
    private String weatherDescription = "clear sky";
    private int temp = 24, humidity = 30, visibility = 10000;
    private float windSpeed = 3.6f, windDeg = 200f;

    private HttpServer http;
    private ExecutorService executor;

    private StubServer() {
        String[][] initial = {
            {"Exchange", "589500"}, {"Coin", "452000000"}, {"Bitcoin", "61250"}, {"Tangled", "589000"},
            {"Dollar", "589000"}, {"Euro", "637000"}, {"Pound", "745000"}, {"Yuan", "81000"},
            {"Gold18", "44150000"}, {"Lira", "17300"}, {"Frank", "668000"}, {"MithqalGold", "191250000"},
        };
        for (String[] rate : initial) rates.put(rate[0], rate[1]);
    }

    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer();
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.executor = Executors.newCachedThreadPool();
        server.http.setExecutor(server.executor);
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The port actually bound (useful after start(0)). */
    public int port() {
        return http.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        StubServer server = start(port);
        System.out.println("StubServer listening on http://localhost:" + server.port()
                + "/ (backend at /api/, weather at /weather)");
    }

    // ---- hooks for tests -------------------------------------------------------------------

    public synchronized String codeFor(String mobile) {
        return lastSms.get(mobile);
    }

    public synchronized void markPaid(String authority) {
        if (!paymentPlans.containsKey(authority)) throw new IllegalArgumentException("unknown authority " + authority);
        paidAuthorities.add(authority);
    }

    public synchronized void setRate(String name, String value) {
        if (!rates.containsKey(name)) throw new IllegalArgumentException("unknown rate " + name);
        rates.put(name, value);
    }

    public synchronized void setWeather(String description, int temp, int humidity, int visibility, float windSpeed) {
        this.weatherDescription = description;
        this.temp = temp;
        this.humidity = humidity;
        this.visibility = visibility;
        this.windSpeed = windSpeed;
    }

    // ---- HTTP plumbing ---------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Map<String, String> params = parseForm(ex.getRequestURI().getRawQuery());
            params.putAll(parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) host = "localhost:" + port();
            reply = answer(ex.getRequestMethod(), ex.getRequestURI().getPath(), params, token, host);
        } catch (IllegalArgumentException e) { // malformed %-escape or bad number
            reply = json(400, obj("error", "bad request"));
        } catch (RuntimeException e) {
            reply = json(500, obj("error", String.valueOf(e)));
        }
        byte[] bytes = reply.body().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.type() + "; charset=utf-8");
        ex.sendResponseHeaders(reply.code(), bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private synchronized Reply answer(String method, String path, Map<String, String> p, String token, String host) {
        String route = method + " " + path;
        if (route.startsWith("GET /pay/")) return payPage(path.substring("/pay/".length()));
        switch (route) {
            case "POST /api/generate_activation_code": {
                String mobile = p.get("mobile");
                if (isBlank(mobile)) return json(400, obj("status", "error"));
                String code = String.valueOf(1000 + random.nextInt(9000));
                pendingCodes.put(mobile, code);
                lastSms.put(mobile, code);
                // No SMS is sent: the code is only printed to standard output and kept in lastSms
                // for codeFor, where the real backend delivers it to the mobile number.
                System.out.println("SMS to " + mobile + ": activation code " + code);
                return json(200, obj("status", "success"));
            }
            case "POST /api/verify_activation_code": {
                String mobile = p.get("mobile"), code = p.get("code");
                if (mobile == null || code == null || !code.trim().equals(pendingCodes.get(mobile)))
                    return json(404, obj("status", "error"));
                pendingCodes.remove(mobile);
                return json(200, obj("status", "success"));
            }
            case "POST /api/login": {
                User u = usersByMobile.get(p.get("mobile"));
                if (u == null || !u.password.equals(p.get("password"))) return json(401, obj("error", "Unauthorised"));
                return json(200, obj("success", obj("token", newToken(u)),
                        "user", obj("id", u.id, "fname", u.fname, "lname", u.lname, "birthday", u.birthday,
                                "gender", u.gender, "mobile", u.mobile)));
            }
            case "POST /api/register": {
                String mobile = p.get("mobile"), password = p.get("password");
                if (isBlank(mobile) || password == null)
                    return json(400, obj("error", obj("mobile", List.of("The mobile and password fields are required."))));
                if (usersByMobile.containsKey(mobile))
                    return json(200, obj("error", obj("mobile", List.of("The mobile has already been taken."))));
                User u = new User(usersByMobile.size() + 1, mobile, password);
                usersByMobile.put(mobile, u);
                return json(200, obj("success", obj("token", newToken(u))));
            }
            case "POST /api/update_user_info": {
                User u = token == null ? null : usersByToken.get(token);
                if (u == null) return json(401, obj("status", "error"));
                int gender = isBlank(p.get("gender")) ? 0 : Integer.parseInt(p.get("gender").trim()); // may throw -> 400
                u.fname = p.get("fname");
                u.lname = p.get("lname");
                u.birthday = p.get("birthday");
                u.email = p.get("email");
                u.gender = gender;
                return json(200, obj("status", "success"));
            }
            case "POST /api/payment_request": {
                // The authority is made up locally from random digits, and no payment gateway is
                // contacted.
                String authority = String.format("A%035d", Math.floorMod(random.nextLong(), 1_000_000_000_000L));
                paymentPlans.put(authority, p.get("plan_id"));
                return json(200, obj("status", "success", "Authority", authority,
                        "url", "http://" + host + "/pay/" + authority));
            }
            case "POST /api/verify_payment": {
                String authority = p.get("authority");
                if (authority == null || !paymentPlans.containsKey(authority)) return json(200, obj("status", "failed"));
                if (!paidAuthorities.contains(authority)) return json(200, obj("status", "unpaid"));
                return json(200, obj("status", "success", "current_plan", paymentPlans.get(authority)));
            }
            case "GET /api/arz_rates":
                // These are the fixed values from the constructor, changed only through setRate,
                // rather than live market rates.
                return json(200, new LinkedHashMap<>(rates));
            case "GET /api/translate": {
                String q = p.get("q"), target = p.get("target");
                if (isBlank(q) || isBlank(target)) return json(400, obj("error", "bad request"));
                // No translation takes place: the text comes back unchanged, prefixed with the
                // target code in brackets, so q=hello and target=fa give "[fa] hello".
                return json(200, obj("data", obj("translations", List.of(obj("translatedText", "[" + target + "] " + q)))));
            }
            case "GET /weather":
                // Any non-blank appid is accepted here, where the real service checks the key.
                // Every accepted request gets the same stored weather whatever place it asks for.
                // windDeg stays at its initial value because setWeather does not change it.
                if (isBlank(p.get("appid"))) return json(401, obj("cod", 401));
                return json(200, obj(
                        "weather", List.of(obj("description", weatherDescription, "icon", iconFor(weatherDescription))),
                        "main", obj("temp", temp, "humidity", humidity),
                        "visibility", visibility,
                        "wind", obj("speed", windSpeed, "deg", windDeg)));
            default:
                return json(404, obj("error", "not found"));
        }
    }

    /**
     * The page takes no payment details. Its Pay and Cancel links only send Status OK or NOK back
     * to the app's URL scheme, and neither link changes server state. Only markPaid makes
     * verify_payment report success, so until a test calls it the answer stays unpaid.
     */
    private Reply payPage(String authority) {
        if (!paymentPlans.containsKey(authority)) return json(404, obj("error", "not found"));
        String a = authority.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
        String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Stub payment gateway</title></head>\n"
                + "<body><h1>Stub payment gateway</h1><p>Authority " + a + ", plan "
                + String.valueOf(paymentPlans.get(authority)).replace("&", "&amp;").replace("<", "&lt;") + "</p>\n"
                + "<p><a href=\"kamyar://payment?Status=OK&amp;Authority=" + a + "\">Pay</a></p>\n"
                + "<p><a href=\"kamyar://payment?Status=NOK&amp;Authority=" + a + "\">Cancel</a></p>\n"
                + "</body></html>\n";
        return new Reply(200, "text/html", html);
    }

    // ---- helpers ---------------------------------------------------------------------------

    private String newToken(User u) {
        byte[] bytes = new byte[20];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        usersByToken.put(sb.toString(), u);
        return sb.toString();
    }

    private static String iconFor(String description) {
        String d = description == null ? "" : description.toLowerCase();
        if (d.contains("thunder")) return "11d";
        if (d.contains("snow")) return "13d";
        if (d.contains("rain") || d.contains("drizzle")) return "10d";
        if (d.contains("cloud")) return "03d";
        if (d.contains("clear")) return "01d";
        return "50d";
    }

    private static boolean isBlank(String s) {
        return s == null || s.isBlank();
    }

    /** Parses "a=1&b=x+y" (query string or form body), percent-decoding as UTF-8. */
    private static Map<String, String> parseForm(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return out;
    }

    /** Builds an ordered JSON object from alternating keys and values. */
    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    private static Reply json(int code, Object value) {
        return new Reply(code, "application/json", toJson(value));
    }

    private static String toJson(Object v) {
        if (v == null) return "null";
        if (v instanceof String s) return quote(s);
        if (v instanceof Number || v instanceof Boolean) return v.toString();
        StringBuilder sb = new StringBuilder();
        if (v instanceof Map<?, ?> m) {
            sb.append('{');
            for (Map.Entry<?, ?> e : m.entrySet()) {
                if (sb.length() > 1) sb.append(',');
                sb.append(quote(String.valueOf(e.getKey()))).append(':').append(toJson(e.getValue()));
            }
            return sb.append('}').toString();
        }
        if (v instanceof List<?> l) {
            sb.append('[');
            for (Object item : l) {
                if (sb.length() > 1) sb.append(',');
                sb.append(toJson(item));
            }
            return sb.append(']').toString();
        }
        throw new IllegalStateException("cannot write " + v.getClass() + " as JSON");
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
            }
        }
        return sb.append('"').toString();
    }
}
