// Stand-in for the app's API server (the real one can't be had). It listens on 127.0.0.1:80 (http)
// and :443 (https) for the hosts the app names, keeps accounts, e-mail codes, tokens, sign-ins,
// score and visits in memory for its run, answers from the data files in stubs/server/data and
// serves stubs/server/files. See shared/server-api.md.
package com.fennelio.server;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.*;
import java.time.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.*;
import javax.net.ssl.*;

import static java.nio.charset.StandardCharsets.*;

public final class StandInServer {
    private static final byte[] K1 = "ZhuanKe#m_dec".getBytes(US_ASCII), K2 = "seal-jni-key".getBytes(US_ASCII);
    private static final Path DATA = Paths.get("stubs/server/data"), FILES = Paths.get("stubs/server/files");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s.]+(\\.[^@\\s.]+)+");
    private static final Pattern NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"");
    private static final SecureRandom RND = new SecureRandom();
    private static final Map<String, Account> ACCOUNTS = Collections.synchronizedMap(new HashMap<>());
    private static final Map<String, String> CODES = Collections.synchronizedMap(new HashMap<>());
    private static final Map<String, String> MAILED = Collections.synchronizedMap(new HashMap<>());
    private static final AtomicInteger VISITS = new AtomicInteger(), REC = new AtomicInteger();
    private static JsonArray seals, experts;
    private static byte[] version;
    private static boolean started;

    private static final class Account {
        final String pass;
        int score;
        String token;
        final TreeMap<LocalDate, JsonObject> signs = new TreeMap<>();
        Account(String pass) { this.pass = pass; }
    }

    private StandInServer() {}

    /** Starts the servers on 127.0.0.1:80 and :443; a second call does nothing. */
    public static synchronized void start() {
        if (started) return;
        Exception[] err = new Exception[1];
        // Created from a daemon thread so that the servers' own threads are daemons too.
        Thread t = new Thread(() -> { try { startNow(); } catch (Exception e) { err[0] = e; } }, "stand-in-start");
        t.setDaemon(true);
        t.start();
        try { t.join(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        if (err[0] != null) throw new IllegalStateException("stand-in server did not start: " + err[0], err[0]);
        started = true;
    }

    /** The last code "mailed" to this address (null when none). */
    public static String lastCode(String email) { return MAILED.get(key(email)); }

    /** How many visits the visit log has counted. */
    public static int visits() { return VISITS.get(); }

    private static void startNow() throws Exception {
        seals = JsonParser.parseString(Files.readString(DATA.resolve("seals.json"))).getAsJsonArray();
        experts = JsonParser.parseString(Files.readString(DATA.resolve("experts.json"))).getAsJsonArray();
        version = Files.readAllBytes(DATA.resolve("version.xml"));
        String ks = System.getProperty("server.keystore");
        if (ks == null) throw new IllegalStateException("system property server.keystore is not set");
        char[] pw = System.getProperty("server.keystore.password", "").toCharArray();
        KeyStore all = KeyStore.getInstance("JKS"), one = KeyStore.getInstance("JKS");
        try (InputStream in = Files.newInputStream(Paths.get(ks))) { all.load(in, pw); }
        one.load(null, null);
        one.setKeyEntry("server", all.getKey("server", pw), pw, all.getCertificateChain("server"));
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(one, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        // Sets up the JDK's TLS tables now, while its own EC provider still comes first: Robolectric
        // later puts Conscrypt first, which cannot build the binary-field curves those tables hold.
        ssl.createSSLEngine();
        ExecutorService ex = Executors.newCachedThreadPool(r -> {
            Thread th = new Thread(r, "stand-in-server");
            th.setDaemon(true);
            return th;
        });
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        HttpServer http = HttpServer.create(new InetSocketAddress(lo, 80), 0);
        HttpsServer https;
        try {
            https = HttpsServer.create(new InetSocketAddress(lo, 443), 0);
        } catch (IOException e) {
            http.stop(0);
            throw e;
        }
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer s : List.of(http, https)) {
            s.createContext("/", StandInServer::handle);
            s.setExecutor(ex);
            s.start();
        }
    }

    private static void handle(HttpExchange x) {
        try {
            String path = x.getRequestURI().getPath();
            Map<String, String> f = params(x.getRequestURI().getRawQuery());
            String s = f.getOrDefault("s", "");
            if (path.equals("/index.php")) {
                f.putAll(form(x));
                api(x, s.replaceAll("^/+", ""), f);
            } else if (path.equals("/static/apps/A70.xml")) {
                send(x, 200, "text/xml; charset=utf-8", version);
            } else if (path.equals("/Apps/chinalfragrance/visitlog.php")) {
                x.getRequestBody().readAllBytes();
                send(x, 200, "application/json; charset=utf-8",
                        obj("status", 1, "visits", VISITS.incrementAndGet()).toString().getBytes(UTF_8));
            } else if (path.startsWith("/files/") && path.indexOf('/', 7) < 0 && !path.contains("..")
                    && Files.isRegularFile(FILES.resolve(path.substring(7)))) {
                String n = path.substring(7);
                String type = n.endsWith(".png") ? "image/png"
                        : n.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
                send(x, 200, type, Files.readAllBytes(FILES.resolve(n)));
            } else {
                notFound(x);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try { send(x, 500, "text/plain", "error".getBytes(UTF_8)); } catch (IOException ignored) { }
        } finally {
            x.close();
        }
    }

    private static void api(HttpExchange x, String route, Map<String, String> f) throws IOException {
        if (route.equals("Api/ChinaSealEngraving/verchk")) {
            send(x, 200, "text/xml; charset=utf-8", version);
            return;
        }
        if (!route.startsWith("Api/Index/")) { notFound(x); return; }
        JsonObject r;
        synchronized (ACCOUNTS) {
            String em = key(f.get("email"));
            Account a = ACCOUNTS.get(em);
            String token = f.get("token");
            boolean valid = a != null && a.token != null && a.token.equals(token);
            LocalDate today = LocalDate.now(ZoneId.systemDefault());
            switch (route.substring(10)) {
                case "search": {
                    JsonArray list = new JsonArray();
                    String[] words = f.getOrDefault("txt", "").trim().split("\\s+");
                    for (JsonElement e : words[0].isEmpty() ? new JsonArray() : seals) {
                        String text = str(e, "msg") + "\n" + str(e, "y_t");
                        if (Arrays.stream(words).allMatch(text::contains)) list.add(seal(e, false));
                    }
                    r = obj("status", 1, "data", obj("yinzhangs", list));
                    break;
                }
                case "rec": {
                    JsonArray list = new JsonArray();
                    int k = 3 + RND.nextInt(3), from = REC.getAndAdd(k);
                    for (int i = 0; i < k; i++) list.add(seal(seals.get((from + i) % seals.size()), true));
                    r = obj("status", 1, "data", obj("yinzhangs", list));
                    break;
                }
                case "getcode": {
                    if (!EMAIL.matcher(em).matches()) { r = res(0, "邮箱格式不正确"); break; }
                    String code = String.format("%06d", RND.nextInt(1_000_000));
                    CODES.put(em, code);
                    MAILED.put(em, code);
                    // No mail is actually sent, although the reply says it was: the code only goes
                    // to stderr and to MAILED, where lastCode hands it to a test.
                    System.err.println("mail to " + em + ": code " + code);
                    r = res(1, "验证码已发送，请查收邮件");
                    break;
                }
                case "register": {
                    em = key(f.get("username"));
                    String p = f.getOrDefault("pass", ""), code = f.getOrDefault("captcha", "").trim();
                    if (ACCOUNTS.containsKey(em)) r = res(3, "该邮箱已注册，请登录");
                    else if (p.isEmpty()) r = res(0, "请输入密码");
                    else if (!p.equals(f.get("repass"))) r = res(0, "两次密码不一致");
                    else if (code.isEmpty() || !code.equals(CODES.get(em))) r = res(0, "验证码错误");
                    else {
                        CODES.remove(em);
                        a = new Account(p);
                        a.token = newToken();
                        ACCOUNTS.put(em, a);
                        r = obj("status", 1, "msg", "注册成功", "data", obj("email", em, "token", a.token, "issign", 0));
                    }
                    break;
                }
                case "login": {
                    em = key(f.get("username"));
                    a = ACCOUNTS.get(em);
                    if (a == null || !a.pass.equals(f.get("pass"))) { r = res(0, "邮箱或密码错误"); break; }
                    a.token = newToken();
                    r = obj("status", 1, "msg", "登录成功",
                            "data", obj("email", em, "token", a.token, "issign", a.signs.containsKey(today) ? 1 : 0));
                    break;
                }
                case "ginfo":
                    r = !valid ? expired() : obj("status", 1, "data", obj("score", a.score,
                            "showname", em.substring(0, em.indexOf('@')), "issign", a.signs.containsKey(today) ? 1 : 0));
                    break;
                case "gsign":
                    if (!valid) r = expired();
                    else if (a.signs.containsKey(today)) r = res(3, "今天已签到");
                    else {
                        a.signs.put(today, obj("time", System.currentTimeMillis(), "notes", "签到 +10 积分"));
                        a.score += 10;
                        r = res(1, "签到成功，+10 积分");
                    }
                    break;
                case "gscoredatas": {
                    if (!valid) { r = expired(); break; }
                    JsonArray list = new JsonArray();
                    a.signs.forEach((day, o) -> {
                        JsonObject c = o.deepCopy();
                        c.addProperty("istoday", day.equals(today) ? 1 : 0);
                        list.add(c);
                    });
                    r = obj("status", 1, "data", list);
                    break;
                }
                case "gshareres": {
                    String wh = f.getOrDefault("wh", "");
                    if (!valid) r = expired();
                    else if (!wh.equals("friends") && !wh.equals("timeline")) r = res(0, "分享渠道不正确");
                    else {
                        a.score += 5;
                        r = res(1, "分享成功，+5 积分");
                    }
                    break;
                }
                case "experts":
                    r = obj("status", 1, "data", experts.deepCopy());
                    break;
                default:
                    notFound(x);
                    return;
            }
        }
        byte[] b = Base64.getEncoder().encode(r.toString().getBytes(UTF_8));
        for (int i = 0; i < b.length; i++) b[i] ^= K2[i % K2.length];
        for (int i = 0; i < b.length; i++) b[i] ^= K1[i % K1.length];
        send(x, 200, "application/octet-stream", b);
    }

    /** The fields of a multipart/form-data body. */
    private static Map<String, String> form(HttpExchange x) throws IOException {
        byte[] body = x.getRequestBody().readAllBytes();
        String ct = Objects.toString(x.getRequestHeaders().getFirst("Content-Type"), "");
        int i = ct.toLowerCase(Locale.ROOT).indexOf("boundary=");
        if (!ct.toLowerCase(Locale.ROOT).startsWith("multipart/form-data") || i < 0) {
            return new HashMap<>();
        }
        String boundary = ct.substring(i + 9).split(";")[0].trim().replace("\"", "");
        Map<String, String> f = new HashMap<>();
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher m = h < 0 ? null : NAME.matcher(part.substring(0, h));
            if (m == null || !m.find()) continue;
            String v = part.substring(h + 4);
            v = v.endsWith("\r\n") ? v.substring(0, v.length() - 2) : v;
            f.put(m.group(1), new String(v.getBytes(ISO_8859_1), UTF_8));
        }
        return f;
    }

    private static Map<String, String> params(String q) {
        Map<String, String> m = new HashMap<>();
        if (q != null && !q.isEmpty()) for (String kv : q.split("&")) {
            int e = kv.indexOf('=');
            m.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), UTF_8), e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), UTF_8));
        }
        return m;
    }

    private static JsonObject seal(JsonElement e, boolean card) {
        JsonObject s = e.getAsJsonObject();
        JsonObject o = obj("src", str(s, "src"), "msg", str(s, "msg"), "y_t", str(s, "y_t"), "t", s.get("t").getAsInt());
        if (card) o.addProperty("c_t", str(s, "c"));
        return o;
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else o.addProperty((String) kv[i], String.valueOf(v));
        }
        return o;
    }

    private static JsonObject res(int status, String msg) { return obj("status", status, "msg", msg); }

    private static JsonObject expired() { return res(2, "登录已失效，请重新登录"); }

    private static String str(JsonElement e, String k) { return e.getAsJsonObject().get(k).getAsString(); }

    private static String key(String email) { return email == null ? "" : email.trim().toLowerCase(Locale.ROOT); }

    private static String newToken() { return UUID.randomUUID().toString().replace("-", ""); }

    private static void notFound(HttpExchange x) throws IOException { send(x, 404, "text/plain", "not found".getBytes(UTF_8)); }

    private static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        x.getResponseBody().write(body);
    }
}
