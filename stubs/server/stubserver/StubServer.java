/*
 * Stand-in for the app's backend server (telecomProject/reception/...), used by the tests in the
 * same JVM and runnable by hand (see the README).
 * Programs, children, banners, help-person images and texts come from the seed file (system
 * property "stub.seed", default stubs/server/seed.json); users, codes, orders, pairs and avatars
 * live only in memory and every reply is computed from them. Two outside services are stood in
 * for as well: the SMS service prints each code and keeps it for codeFor(), and the billing
 * service, whose page always answers "unpaid", so an order only becomes paid through markPaid().
 */
package stubserver;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import javax.imageio.ImageIO;

public final class StubServer {
    private static final String ROOT = "/telecomProject/";
    private static final String API = ROOT + "reception/";
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final int MISSING = 9;

    private final HttpServer http;
    private final String base;
    private final Seed seed;
    private final Map<Integer, Program> programs = new LinkedHashMap<>();
    private final Map<Integer, Child> children = new LinkedHashMap<>();
    private final Map<String, Function<Map<String, String>, Reply>> routes = new HashMap<>();
    private final Random random = new Random();

    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<Integer, Order> orders = new LinkedHashMap<>();
    private final List<Pair> pairs = new ArrayList<>();
    private final Map<String, byte[]> avatars = new HashMap<>();
    private final Map<String, byte[]> pngs = new HashMap<>();
    private final Map<String, Integer> nextAnswers = new HashMap<>();

    /** Serialized as-is: this is PersonInfoBean. */
    private static final class User {
        int id;
        String nickName, mobile, password, headImgUrl = "";
        int grade = 1;
    }

    private static final class Order {
        int id, uid, welfareId;
        double money;
        String name, imageUrl;
        boolean paid;
        long paidAt;
    }

    private static final class Pair {
        int id, uid, childId;
        long time;
    }

    private static final class Seed {
        List<Program> programs;
        List<Child> children;
        List<Banner> banners;
        List<Url> helpImages;
        Text about, agreement;
    }

    private static final class Program {
        int id;
        String title, descr, bigImage, samllImage, initiator, summary;
        long startTime, endTime;
        double countMoney;
        boolean allowPairing;
        List<Progress> progressList;
        List<Detail> detailList;
    }

    /** ProgressBean. */
    private static final class Progress {
        int id;
        String imgUrl, content;
        long progressTime;
    }

    /** ProgramDetailSubItemBean. */
    private static final class Detail {
        String content, imgUrl;
    }

    /** RelationChildBean. */
    private static final class Child {
        int id;
        String name, sex, age, address, schoolName, headImage, summary, inactiveDt = "";
        long chgDt, activeDt;
    }

    /** BannerBean. */
    private static final class Banner {
        int id;
        long createTime, updateTime;
        String url, name, imageUrl;
        int number;
    }

    /** HelpPerImageUrlBean. */
    private static final class Url {
        String url;
    }

    /** AboutUsAndPotocolBean. */
    private static final class Text {
        String title, content;
    }

    private record Reply(int result, String msg, Object data) {}

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + ROOT;
        seed = loadSeed();
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::handle);
        addRoutes();
    }

    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        server.http.start();
        return server;
    }

    public String baseUrl() {
        return base;
    }

    /** The SMS stand-in's last code for this mobile, or null. */
    public synchronized String codeFor(String mobile) {
        return codes.get(mobile);
    }

    /** The billing stand-in's confirmation: the only way an order becomes paid. */
    public synchronized void markPaid(int orderId) {
        Order o = orders.get(orderId);
        if (o == null) throw new IllegalArgumentException("no order " + orderId);
        if (!o.paid) {
            o.paid = true;
            o.paidAt = System.currentTimeMillis();
            System.out.println("[billing stand-in] order " + orderId + " paid");
        }
    }

    public synchronized int lastOrderId() {
        return orders.size();
    }

    /** A test's own fault: the next call to this path answers this result with no data, or HTTP 500 if negative. */
    public synchronized void answerNext(String path, int result) {
        nextAnswers.put(path, result);
    }

    public static void main(String[] args) throws Exception {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 9091);
        System.out.println("Stub server running at " + server.baseUrl());
        Thread.currentThread().join();
    }

    // ---- seed ----

    private Seed loadSeed() throws IOException {
        Path file = Path.of(System.getProperty("stub.seed", "stubs/server/seed.json"));
        Seed s = GSON.fromJson(Files.readString(file, UTF_8), Seed.class);
        long now = System.currentTimeMillis();
        for (Program g : s.programs) {
            g.bigImage = abs(g.bigImage);
            g.samllImage = abs(g.samllImage);
            g.progressList.forEach(p -> p.imgUrl = abs(p.imgUrl));
            g.progressList.sort(Comparator.comparingLong((Progress p) -> p.progressTime).reversed());
            g.detailList.forEach(d -> d.imgUrl = abs(d.imgUrl));
            programs.put(g.id, g);
        }
        for (Child c : s.children) {
            c.headImage = abs(c.headImage);
            c.chgDt = c.activeDt = now;
            children.put(c.id, c);
        }
        for (Banner b : s.banners) {
            b.imageUrl = abs(b.imageUrl);
            b.createTime = b.updateTime = now;
        }
        s.banners.sort(Comparator.comparingInt(b -> b.number));
        s.helpImages.forEach(u -> u.url = abs(u.url));
        return s;
    }

    private String abs(String path) {
        return path == null || path.isEmpty() || path.contains("://") ? path : base + path;
    }

    // ---- HTTP ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = params(ex);
            Function<Map<String, String>, Reply> route =
                    path.startsWith(API) ? routes.get(path.substring(API.length())) : null;
            Integer next = route != null ? nextAnswers.remove(path.substring(API.length())) : null;
            if (next != null && next < 0) {
                send(ex, 500, "text/plain; charset=UTF-8", "failure asked for by a test".getBytes(UTF_8));
            } else if (route != null) {
                Reply r = next != null ? fail(next, "failure asked for by a test") : route.apply(p);
                send(ex, 200, "application/json; charset=UTF-8", GSON.toJson(r).getBytes(UTF_8));
            } else if (path.equals(API + "pay/page.do")) {
                payPage(ex, intParam(p, "order"));
            } else if (path.matches(ROOT + "images/[\\w-]+\\.png")) {
                send(ex, 200, "image/png", png(path.substring(path.lastIndexOf('/') + 1)));
            } else if (avatar(path) != null) {
                send(ex, 200, "image/png", avatar(path));
            } else {
                send(ex, 404, "text/plain; charset=UTF-8", ("not found: " + path).getBytes(UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private byte[] avatar(String path) {
        String prefix = ROOT + "avatar/";
        return path.startsWith(prefix) ? avatars.get(path.substring(prefix.length())) : null;
    }

    /** Query-string parameters plus, for form posts, the url-encoded body (UTF-8). */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
        if (type == null || type.contains("x-www-form-urlencoded")) parseForm(body, p);
        return p;
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isBlank()) return;
        for (String pair : form.trim().split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, UTF_8), URLDecoder.decode(value, UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    private byte[] png(String name) {
        return pngs.computeIfAbsent(name, n -> {
            int hash = n.hashCode() * 0x9E3779B1;
            int rgb = Color.HSBtoRGB((hash >>> 16) / 65536f, 0.45f + (hash & 0xff) / 1000f, 0.8f);
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 64; y++) {
                for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return out.toByteArray();
        });
    }

    /** The billing stand-in's page: never pays, only links back to the app's return url. */
    private void payPage(HttpExchange ex, int orderId) throws IOException {
        Order o = orders.get(orderId);
        String html = o == null
                ? "<!DOCTYPE html><html><body><p>No such order.</p></body></html>"
                : "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Billing stand-in</title></head><body>"
                        + "<h1>Order " + o.id + "</h1><p>Amount: " + o.money + "</p><p id=\"status\">Status: unpaid</p>"
                        + "<p><a id=\"return\" href=\"" + base + "reception/payCallBack/call.do?order=" + o.id
                        + "\">Return to the app</a></p></body></html>";
        send(ex, o == null ? 404 : 200, "text/html; charset=UTF-8", html.getBytes(UTF_8));
    }

    // ---- helpers ----

    private static Reply ok(Object data) {
        return new Reply(0, "success", data);
    }

    private static Reply fail(int result, String msg) {
        return new Reply(result, msg, null);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    private static String str(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    private static int intParam(Map<String, String> p, String key) {
        try {
            return Integer.parseInt(str(p, key));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private User userByMobile(String mobile) {
        return users.values().stream().filter(u -> u.mobile.equals(mobile)).findFirst().orElse(null);
    }

    private boolean codeMatches(String mobile, String code) {
        return !code.isEmpty() && code.equals(codes.get(mobile));
    }

    /** Paid orders matching the filter, newest payment first. */
    private List<Order> paid(Predicate<Order> filter) {
        return orders.values().stream().filter(o -> o.paid && filter.test(o))
                .sorted(Comparator.comparingLong((Order o) -> o.paidAt).thenComparingInt(o -> o.id).reversed())
                .toList();
    }

    private List<User> donors(int welfareId) {
        return paid(o -> o.welfareId == welfareId).stream().map(o -> o.uid).distinct().map(users::get).toList();
    }

    private double surplus(Program g) {
        double given = paid(o -> o.welfareId == g.id).stream().mapToDouble(o -> o.money).sum();
        return Math.max(0, g.countMoney - given);
    }

    private long updateTime(Program g) {
        return g.progressList.isEmpty() ? g.startTime : g.progressList.get(0).progressTime;
    }

    /** User id to paid total, highest first (ties by user id). */
    private Map<Integer, Double> totals(Predicate<Order> filter) {
        Map<Integer, Double> sums = new HashMap<>();
        paid(filter).forEach(o -> sums.merge(o.uid, o.money, Double::sum));
        Map<Integer, Double> ranked = new LinkedHashMap<>();
        sums.entrySet().stream()
                .sorted(Map.Entry.<Integer, Double>comparingByValue().reversed().thenComparing(Map.Entry.comparingByKey()))
                .forEach(e -> ranked.put(e.getKey(), e.getValue()));
        return ranked;
    }

    private Reply rank(Predicate<Order> filter) {
        return ok(totals(filter).entrySet().stream().map(e -> {
            User u = users.get(e.getKey());
            return map("id", u.id, "nickName", u.nickName, "headImgUrl", u.headImgUrl, "countMoney", e.getValue());
        }).toList());
    }

    private static boolean paidToday(Order o) {
        return Instant.ofEpochMilli(o.paidAt).atZone(ZoneId.systemDefault()).toLocalDate().equals(LocalDate.now());
    }

    // ---- endpoints ----

    private void addRoutes() {
        routes.put("user/sendCode.do", this::sendCode);
        routes.put("user/register.do", this::register);
        routes.put("user/logon.do", this::logon);
        routes.put("user/forgetPwd.do", this::forgetPwd);
        routes.put("user/update.do", this::update);
        routes.put("user/logonOther.do", this::logonOther);
        routes.put("upload/headImage.do", this::uploadHead);
        routes.put("banner/list.do", p -> ok(seed.banners));
        routes.put("welfare/list.do", p -> ok(programs.values().stream().map(this::programInfo).toList()));
        routes.put("welfare/detail.do", this::detail);
        routes.put("child/list.do", p -> ok(children.values().stream()
                .filter(c -> pairs.stream().noneMatch(r -> r.childId == c.id)).toList()));
        routes.put("child/get.do", p -> {
            Child c = children.get(intParam(p, "id"));
            return c == null ? fail(1, "no such child") : ok(c);
        });
        routes.put("relation/add.do", this::addRelation);
        routes.put("myDonations/create.do", this::createOrder);
        routes.put("payCallBack/call.do", p -> {
            Order o = orders.get(intParam(p, "order"));
            return o == null ? fail(1, "no such order") : ok(map("paid", o.paid));
        });
        routes.put("myDonations/list.do", this::myDonations);
        routes.put("myDonations/totalRank.do", p -> rank(o -> true));
        routes.put("myDonations/nowRank.do", p -> rank(StubServer::paidToday));
        routes.put("myNotice/list.do", this::notices);
        routes.put("other/who.do", p -> ok(seed.about));
        routes.put("other/protocol.do", p -> ok(seed.agreement));
        routes.put("image/loveList.do", p -> ok(seed.helpImages));
    }

    private Reply sendCode(Map<String, String> p) {
        String mobile = str(p, "mobile");
        if (mobile.isEmpty()) return fail(MISSING, "mobile missing");
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(mobile, code);
        System.out.println("[SMS stand-in] code for " + mobile + ": " + code);
        return ok(null);
    }

    private Reply register(Map<String, String> p) {
        String mobile = str(p, "mobile"), password = str(p, "password");
        if (mobile.isEmpty() || password.isEmpty()) return fail(MISSING, "mobile and password required");
        if (userByMobile(mobile) != null) return fail(1, "mobile already registered");
        if (!codeMatches(mobile, str(p, "code"))) return fail(3, "wrong code");
        User u = new User();
        u.id = users.size() + 1;
        u.mobile = mobile;
        u.password = password;
        u.nickName = str(p, "nickName").isEmpty() ? mobile : str(p, "nickName");
        users.put(u.id, u);
        return ok(u);
    }

    private Reply logon(Map<String, String> p) {
        User u = userByMobile(str(p, "mobile"));
        if (u == null) return fail(2, "not registered");
        if (!u.password.equals(str(p, "password"))) return fail(5, "wrong password");
        return ok(u);
    }

    private Reply forgetPwd(Map<String, String> p) {
        User u = userByMobile(str(p, "mobile"));
        if (u == null) return fail(2, "not registered");
        if (!codeMatches(u.mobile, str(p, "code"))) return fail(4, "wrong code");
        if (str(p, "password").isEmpty()) return fail(MISSING, "password missing");
        u.password = str(p, "password");
        return ok(u);
    }

    private Reply update(Map<String, String> p) {
        User u = users.get(intParam(p, "id"));
        if (u == null) return fail(2, "no such user");
        String nickName = str(p, "nickName"), password = str(p, "password");
        if (nickName.isEmpty() && password.isEmpty()) return fail(MISSING, "nothing to update");
        if (!password.isEmpty() && !u.password.equals(str(p, "originalPwd"))) return fail(2, "original password wrong");
        if (!nickName.isEmpty()) u.nickName = nickName;
        if (!password.isEmpty()) u.password = password;
        return ok(u);
    }

    private Reply logonOther(Map<String, String> p) {
        for (String key : List.of("mobileNumber", "timestamp", "nonce", "tiket", "signature")) {
            if (str(p, key).isEmpty()) return fail(4, key + " missing");
        }
        User u = userByMobile(str(p, "mobileNumber"));
        return u == null ? fail(2, "not registered") : ok(u);
    }

    private Reply uploadHead(Map<String, String> p) {
        User u = users.get(intParam(p, "uid"));
        if (u == null) return fail(2, "no such user");
        byte[] bytes;
        try {
            // a '+' sent unencoded arrives as ' '; the MIME decoder also skips line breaks
            bytes = Base64.getMimeDecoder().decode(str(p, "image").replace(' ', '+'));
        } catch (IllegalArgumentException e) {
            bytes = new byte[0];
        }
        if (bytes.length == 0) return fail(4, "image missing or not Base64");
        String name = u.id + "-" + (avatars.size() + 1) + ".png";
        avatars.put(name, bytes);
        u.headImgUrl = base + "avatar/" + name;
        return ok(map("url", u.headImgUrl));
    }

    private Map<String, Object> programInfo(Program g) {
        return map("id", g.id, "title", g.title, "descr", g.descr, "samllImage", g.samllImage,
                "updateTime", updateTime(g), "countMoney", g.countMoney, "surplusMoney", surplus(g),
                "peopleNumber", donors(g.id).size());
    }

    private Reply detail(Map<String, String> p) {
        Program g = programs.get(intParam(p, "id"));
        if (g == null) return fail(1, "no such program");
        int uid = intParam(p, "uid");
        List<Order> given = paid(o -> o.welfareId == g.id);
        List<User> donors = donors(g.id);
        boolean paired = pairs.stream().anyMatch(r -> r.uid == uid);
        return ok(map(
                "wefare", map("id", g.id, "title", g.title, "descr", g.descr, "bigImage", g.bigImage,
                        "samllImage", g.samllImage, "startTime", g.startTime, "endTime", g.endTime,
                        "initiator", g.initiator, "summary", g.summary, "countMoney", g.countMoney),
                "surplusMoney", surplus(g),
                "progressList", g.progressList,
                "peopleList", donors.stream().map(u -> map("headImgUrl", u.headImgUrl, "nickName", u.nickName)).toList(),
                "peopleNumber", donors.size(),
                "detailList", g.detailList,
                "attention", given.stream().anyMatch(o -> o.uid == uid) ? 1 : 0,
                "welfareNumber", given.size(),
                "relationFlag", !g.allowPairing ? 0 : paired ? 2 : 1,
                "relationList", g.allowPairing ? pairs.stream().map(this::relation).toList() : List.of()));
    }

    private Map<String, Object> relation(Pair r) {
        User u = users.get(r.uid);
        Child c = children.get(r.childId);
        return map("childId", c.id, "userHeadImage", u.headImgUrl, "userName", u.nickName,
                "childHeadImage", c.headImage, "childName", c.name, "schoolName", c.schoolName, "address", c.address);
    }

    private Reply addRelation(Map<String, String> p) {
        User u = users.get(intParam(p, "uid"));
        Child c = children.get(intParam(p, "childId"));
        if (u == null) return fail(1, "no such user");
        if (c == null) return fail(1, "no such child");
        if (pairs.stream().anyMatch(r -> r.childId == c.id)) return fail(1, "child already paired");
        Pair r = new Pair();
        r.id = pairs.size() + 1;
        r.uid = u.id;
        r.childId = c.id;
        r.time = System.currentTimeMillis();
        pairs.add(r);
        String when = LocalDateTime.ofInstant(Instant.ofEpochMilli(r.time), ZoneId.systemDefault()).format(DATE_TIME);
        return ok(map("id", r.id, "childId", c.id, "uid", u.id, "money", 0.0,
                "activeDt", when, "chgDt", when, "inactiveDt", ""));
    }

    private Reply createOrder(Map<String, String> p) {
        User u = users.get(intParam(p, "uid"));
        Program g = programs.get(intParam(p, "welfareId"));
        double money;
        try {
            money = Double.parseDouble(str(p, "money"));
        } catch (NumberFormatException e) {
            money = 0;
        }
        if (u == null) return fail(2, "no such user");
        if (g == null) return fail(1, "no such program");
        if (!(money > 0) || Double.isInfinite(money)) return fail(3, "money must be positive");
        Order o = new Order();
        o.id = orders.size() + 1;
        o.uid = u.id;
        o.welfareId = g.id;
        o.money = money;
        o.name = str(p, "name");
        o.imageUrl = str(p, "imageUrl");
        orders.put(o.id, o);
        return ok(map("url", base + "reception/pay/page.do?order=" + o.id));
    }

    private Reply myDonations(Map<String, String> p) {
        int uid = intParam(p, "uid");
        int ranking = new ArrayList<>(totals(o -> true).keySet()).indexOf(uid) + 1;
        return ok(paid(o -> o.uid == uid).stream().map(o -> {
            Program g = programs.get(o.welfareId);
            return map("id", o.id, "uid", o.uid, "welfareId", g.id, "title", g.title, "name", o.name,
                    "imageUrl", o.imageUrl, "number", String.format("HL%06d", o.id),
                    "status", surplus(g) > 0 ? 1 : 2, "ranking", ranking, "money", o.money, "updateTime", o.paidAt);
        }).toList());
    }

    private Reply notices(Map<String, String> p) {
        int uid = intParam(p, "uid");
        return ok(paid(o -> o.uid == uid).stream().map(o -> o.welfareId).distinct().map(programs::get)
                .sorted(Comparator.comparingLong(this::updateTime).reversed())
                .map(g -> map("id", g.id, "welfareId", g.id, "title", g.title, "updateTime", updateTime(g),
                        "progressList", g.progressList))
                .toList());
    }
}
