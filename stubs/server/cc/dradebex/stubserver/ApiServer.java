// Stands in for the app's API server (R.string.http_host): works from the JSON/HTML files in the data folder.
package cc.dradebex.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ApiServer implements HttpHandler {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern IMG = Pattern.compile("/img/([0-9a-fA-F]{6})_(\\d{1,4})x(\\d{1,4})\\.png");
    // segments a..g of a seven-segment digit, as x, y, w, h on a 4x7 grid
    private static final int[][] SEGMENTS = {{0, 0, 4, 1}, {3, 0, 1, 4}, {3, 3, 1, 4}, {0, 6, 4, 1}, {0, 3, 1, 4}, {0, 0, 1, 4}, {0, 3, 4, 1}};
    private static final String[] DIGITS = {"abcdef", "bc", "abdeg", "abcdg", "bcfg", "acdfg", "acdefg", "abc", "abcdefg", "abcdfg"};

    private final File dataDir;
    private final String appKey;
    private final Random random = new SecureRandom();
    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, String> imageCodes = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private HttpServer server;
    private ExecutorService executor;

    static class User {
        String userID;
        String name;
        String mobile;
        String password;
    }

    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private ApiServer(File dataDir, String appKey) throws IOException {
        this.dataDir = dataDir;
        this.appKey = appKey;
        for (User u : GSON.fromJson(read("users.json"), User[].class)) {
            users.put(u.mobile, u);
        }
    }

    public static void main(String[] args) throws IOException {
        File data = new File(System.getProperty("dataDir", "stubs/server-data"));
        ApiServer server = start(Integer.getInteger("port", 8686), data);
        System.out.println("API server on " + server.baseUrl() + ", data " + data.getAbsolutePath());
    }

    /** Starts on the port (0 = any free port); the signing key comes from the app's strings.xml. */
    public static ApiServer start(int port, File dataDir) throws IOException {
        String xml = new String(Files.readAllBytes(new File("src/main/res/values/strings.xml").toPath()), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("<string\\s+name=\"extra\"[^>]*>(.*?)</string>", Pattern.DOTALL).matcher(xml);
        if (!m.find()) {
            throw new IllegalStateException("no <string name=\"extra\"> in strings.xml");
        }
        ApiServer api = new ApiServer(dataDir, m.group(1).trim());
        api.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        api.server.createContext("/", api);
        api.executor = Executors.newCachedThreadPool();
        api.server.setExecutor(api.executor);
        api.server.start();
        return api;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The last SMS code sent to this phone and not used yet, or null. */
    public String lastSms(String mobile) {
        return smsCodes.get(mobile);
    }

    /** The code drawn in the last image for this phone and not used yet, or null. */
    public String lastImageCode(String mobile) {
        return imageCodes.get(mobile);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            Matcher img = IMG.matcher(path);
            if (path.endsWith("/Api.ashx")) {
                api(ex);
            } else if (img.matches()) {
                BufferedImage image = new BufferedImage(Integer.parseInt(img.group(2)), Integer.parseInt(img.group(3)), BufferedImage.TYPE_INT_RGB);
                Graphics2D g = image.createGraphics();
                g.setColor(new Color(Integer.parseInt(img.group(1), 16)));
                g.fillRect(0, 0, image.getWidth(), image.getHeight());
                g.dispose();
                send(ex, 200, "image/png", png(image));
            } else if (path.startsWith("/download/") && new File(dataDir, "download/" + name).isFile()) {
                send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(new File(dataDir, "download/" + name).toPath()));
            } else if (path.endsWith(".html") && new File(dataDir, "pages/" + name).isFile()) {
                send(ex, 200, "text/html; charset=utf-8", read("pages/" + name).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void api(HttpExchange ex) throws IOException {
        String funcid = "";
        for (String pair : String.valueOf(ex.getRequestURI().getRawQuery()).split("&")) {
            if (pair.startsWith("funcid=")) {
                funcid = URLDecoder.decode(pair.substring(7), "UTF-8");
            }
        }
        JsonObject body = new JsonObject();
        try {
            body = JsonParser.parseString(readAll(ex.getRequestBody())).getAsJsonObject();
        } catch (RuntimeException e) {
            // a body that is no JSON object carries no parameters (the passport area list posts one)
        }
        Map<String, String> p = new TreeMap<>();
        if (body.has("_param") && body.get("_param").isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : body.getAsJsonObject("_param").entrySet()) {
                JsonElement v = e.getValue();
                p.put(e.getKey(), v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
        }
        JsonObject reply = new JsonObject();
        try {
            // the sign covers _param; a body with neither _param nor sign has nothing to sign
            if ((body.has("_param") || body.has("sign"))
                    && !sign(p).equals(body.has("sign") ? body.get("sign").getAsString() : "")) {
                throw new Fail(1001, "签名校验失败");
            }
            if ("imageGet".equals(funcid)) {
                String mobile = mobile(p);
                String code = String.format("%04d", random.nextInt(10000));
                imageCodes.put(mobile, code);
                ex.getResponseHeaders().set("type", "image");
                send(ex, 200, "image/png", png(drawCode(code)));
                return;
            }
            reply.addProperty("errcode", 0);
            reply.addProperty("errmsg", "");
            reply.add("data", answer(ex, funcid, p, reply));
        } catch (Fail f) {
            reply = new JsonObject();
            reply.addProperty("errcode", f.code);
            reply.addProperty("errmsg", f.getMessage());
        }
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private JsonElement answer(HttpExchange ex, String funcid, Map<String, String> p, JsonObject reply) throws IOException {
        if ("areaGet".equals(funcid)) {
            JsonArray areas = JsonParser.parseString(read("areas.json")).getAsJsonArray();
            JsonArray titled = new JsonArray();
            for (JsonElement a : areas) {
                JsonObject t = new JsonObject();
                t.add("title", a.getAsJsonObject().get("AreaIndex"));
                t.add("name", a.getAsJsonObject().get("AreaName"));
                titled.add(t);
            }
            // the passport area list (HomeAreaActivity) reads this top-level view of the same areas
            reply.add("areas", titled);
            return areas;
        } else if ("IndexGet".equals(funcid)) {
            // near no area: a home with no city, its cards with the city and area id left empty
            JsonObject area = area(p.get("areaId"), p.get("location"));
            String city = area == null ? "" : area.get("AreaName").getAsString();
            JsonObject home = new JsonObject();
            if (area != null) {
                home.addProperty("city", city);
            }
            home.add("cardList", JsonParser.parseString(read("cards.json").replace("${city}", city)
                    .replace("${areaId}", area == null ? "" : area.get("AreaID").getAsString())));
            return home;
        } else if ("updateGet".equals(funcid)) {
            JsonObject latest = JsonParser.parseString(read("update.json")).getAsJsonObject();
            String version = latest.get("version").getAsString();
            boolean newer = compareVersions(p.get("version"), version) < 0;
            JsonObject update = new JsonObject();
            update.addProperty("isUpdate", newer ? 1 : 0);
            update.addProperty("IsForceUpgrade", newer ? latest.get("force").getAsInt() : 0);
            update.addProperty("AppVersionCode", version);
            // an empty "file" gives no url: the app then opens the store search
            String file = latest.get("file").getAsString();
            update.addProperty("url", newer && !file.isEmpty() ? "http://" + ex.getRequestHeaders().getFirst("Host") + "/download/" + file : "");
            return update;
        } else if ("mProxyVerificationCode".equals(funcid)) {
            String mobile = mobile(p);
            String image = imageCodes.get(mobile);
            if (image == null) {
                throw new Fail(2001, "请先获取图片验证码");
            }
            if (!image.equalsIgnoreCase(value(p, "imageCode"))) {
                throw new Fail(2002, "图片验证码错误");
            }
            boolean known = users.containsKey(mobile);
            if ("2".equals(p.get("sendType")) && !known) {
                throw new Fail(2003, "该手机号未注册");
            } else if (!"2".equals(p.get("sendType")) && known) {
                throw new Fail(2004, "该手机号已注册");
            }
            imageCodes.remove(mobile);
            String sms = String.format("%06d", random.nextInt(1000000));
            smsCodes.put(mobile, sms);
            // The code is printed to standard output instead of being sent as a text message;
            // tests read it through lastSms.
            System.out.println("SMS to " + mobile + ": " + sms);
            return new JsonObject();
        } else if ("mBrokerRegister".equals(funcid)) {
            String mobile = mobile(p);
            if (value(p, "Name").isEmpty()) {
                throw new Fail(2005, "请输入真实姓名");
            }
            if (users.containsKey(mobile)) {
                throw new Fail(2004, "该手机号已注册");
            }
            User u = new User();
            u.password = password(p, "Password");
            checkSms(mobile, p.get("VerificationCode"));
            u.userID = String.valueOf(10000 + users.size() + 1);
            u.name = p.get("Name");
            u.mobile = mobile;
            users.put(mobile, u);
            System.out.println("registered " + mobile + " " + u.name + " " + p);
            return userInfo(u);
        } else if ("mBrokerLogin".equals(funcid)) {
            User u = users.get(value(p, "UserName"));
            if (u == null || !u.password.equals(p.get("Pwd"))) {
                throw new Fail(2007, "用户名或密码错误");
            }
            return userInfo(u);
        } else if ("forgetPassword".equals(funcid)) {
            String mobile = mobile(p);
            User u = users.get(mobile);
            if (u == null) {
                throw new Fail(2003, "该手机号未注册");
            }
            String password = password(p, "Password");
            checkSms(mobile, p.get("imageCode"));
            u.password = password;
            return new JsonObject();
        }
        throw new Fail(1002, "接口不存在: " + funcid);
    }

    /** The area with this id, else the one nearest to "lat,lng" within about 100 km (1 degree), else null. */
    private JsonObject area(String id, String location) throws IOException {
        JsonArray areas = JsonParser.parseString(read("areas.json")).getAsJsonArray();
        JsonObject best = null;
        double bestDistance = 1;
        String[] latLng = location == null ? new String[0] : location.split(",");
        for (JsonElement e : areas) {
            JsonObject a = e.getAsJsonObject();
            if (id != null && id.equals(a.get("AreaID").getAsString())) {
                return a;
            }
            if (latLng.length == 2) {
                double dLat = a.get("latitude").getAsDouble() - Double.parseDouble(latLng[0].trim());
                double dLng = a.get("longitude").getAsDouble() - Double.parseDouble(latLng[1].trim());
                if (dLat * dLat + dLng * dLng < bestDistance) {
                    bestDistance = dLat * dLat + dLng * dLng;
                    best = a;
                }
            }
        }
        return best;
    }

    private JsonObject userInfo(User u) {
        JsonObject info = new JsonObject();
        info.addProperty("userID", u.userID);
        // the login name (UserName): the app keeps it as the remembered name for the login form
        info.addProperty("userName", u.mobile);
        info.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        return info;
    }

    private void checkSms(String mobile, String code) {
        if (code == null || !code.equals(smsCodes.get(mobile))) {
            throw new Fail(2006, "短信验证码错误");
        }
        smsCodes.remove(mobile);
    }

    private static String value(Map<String, String> p, String key) {
        return p.get(key) == null ? "" : p.get(key).trim();
    }

    private static String mobile(Map<String, String> p) {
        String mobile = value(p, "Mobile");
        if (mobile.isEmpty()) {
            throw new Fail(2000, "请输入手机号");
        } else if (!mobile.matches("1\\d{10}")) {
            throw new Fail(2000, "手机号格式不正确");
        }
        return mobile;
    }

    private static String password(Map<String, String> p, String key) {
        String password = value(p, key);
        if (password.length() < 6 || password.length() > 20) {
            throw new Fail(2008, "请输入长度6-20的密码");
        }
        return password;
    }

    /** Negative when a is older than b; missing or non-numeric parts count as 0. */
    static int compareVersions(String a, String b) {
        String[] x = String.valueOf(a).split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(number(x, i), number(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int number(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /** NetworkConfig.signParams: sorted params, empty values skipped, "k=v&...&key=appKey", MD5 upper hex. */
    String sign(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (e.getValue() != null && !e.getValue().isEmpty()) {
                sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((sb + "key=" + appKey).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Draws the digits as seven-segment figures on a light background with a few noise lines (no fonts needed). */
    private BufferedImage drawCode(String code) {
        BufferedImage image = new BufferedImage(120, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xF0F4F8));
        g.fillRect(0, 0, 120, 48);
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(random.nextInt(0xFFFFFF)));
            g.drawLine(random.nextInt(120), random.nextInt(48), random.nextInt(120), random.nextInt(48));
        }
        for (int i = 0; i < code.length(); i++) {
            g.setColor(new Color(random.nextInt(160), random.nextInt(160), random.nextInt(160)));
            int x = 12 + i * 26;
            int y = 6 + random.nextInt(8);
            for (char s : DIGITS[code.charAt(i) - '0'].toCharArray()) {
                int[] r = SEGMENTS[s - 'a'];
                g.fillRect(x + r[0] * 4, y + r[1] * 4, r[2] * 4, r[3] * 4);
            }
        }
        g.dispose();
        return image;
    }

    private static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
