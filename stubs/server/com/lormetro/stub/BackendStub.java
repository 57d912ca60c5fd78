/*
 * Runs a small HTTP/1.1 server on a daemon thread pool. One thread accepts connections and hands
 * each socket to another thread, which reads the request line, the headers and a body of
 * Content-Length bytes, parses form or multipart fields, routes by path, and writes one response
 * before closing the socket. Every /api/ call and every read or change of the shared JSON state
 * runs under the instance lock, so requests change that state one at a time. A Refused error
 * becomes its own status with flag false and its message, and any other runtime error becomes
 * status 500.
 */
package com.lormetro.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * STAND-IN for the lormetro backend, which is not on this machine. It answers every JSON endpoint
 * of com.lormetro.globe.Url on 127.0.0.1:8765 from state kept in memory, seeded from backend.json
 * beside this class; changes (cart, land names, harvests, SMS codes, tasks, logins) last for the
 * life of the JVM. It also serves /files/* (the update APK, uploads) and /img/*.png (one-colour
 * placeholders).
 * Test hooks, not used by the app: GET /stub/reset reseeds, GET /stub/sms?phone=P shows P's code.
 * A plain socket server, not com.sun.net.httpserver: the app puts raw '"' in query strings
 * (sharing's shareIds) and that server rejects such requests with 400.
 */
public class BackendStub {
    public static final int PORT = Integer.getInteger("lormetro.port", 8765);
    public static final String BASE = "http://127.0.0.1:" + PORT + "/";
    private static final String STARTED = "lormetro.backendstub.started";
    private static final long DAY = 24L * 3600 * 1000;

    private static final Comparator<JsonObject> NEWEST_FIRST = new Comparator<JsonObject>() {
        @Override
        public int compare(JsonObject a, JsonObject b) {
            return Long.compare(l(b, "createTime"), l(a, "createTime"));
        }
    };

    private JsonObject data;
    /** Plots in data order; the greenhouse of each. */
    private final Map<String, JsonObject> plots = new LinkedHashMap<>();
    private final Map<String, JsonObject> plotGh = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Random random = new Random();
    private int seq;

    /** Starts the server once per JVM (also across Robolectric class loaders); later calls return. */
    public static void start() {
        synchronized (System.getProperties()) {
            if (System.getProperty(STARTED) != null) {
                return;
            }
            try {
                BackendStub stub = new BackendStub();
                stub.seed();
                final ServerSocket server = new ServerSocket(PORT, 50, InetAddress.getByName("127.0.0.1"));
                stub.serve(server);
            } catch (IOException e) {
                throw new IllegalStateException("backend stand-in cannot listen on " + PORT, e);
            }
            System.setProperty(STARTED, "true");
        }
    }

    private void serve(final ServerSocket server) {
        final ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backend-stub");
                t.setDaemon(true);
                return t;
            }
        });
        pool.execute(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        final Socket socket = server.accept();
                        pool.execute(new Runnable() {
                            @Override
                            public void run() {
                                exchange(socket);
                            }
                        });
                    } catch (IOException e) {
                        if (server.isClosed()) {
                            return;
                        }
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    // ---------------------------------------------------------------- HTTP

    private static class Req {
        String path;
        Map<String, String> query = new HashMap<>();
        Map<String, String> headers = new HashMap<>();
        Map<String, String> form = new HashMap<>();
        Map<String, List<Part>> fileParts = new HashMap<>();
        byte[] body;

        String p(String key) {
            String v = query.containsKey(key) ? query.get(key) : form.get(key);
            return v == null ? "" : v;
        }

        List<Part> files(String name) {
            List<Part> list = fileParts.get(name);
            return list == null ? Collections.<Part>emptyList() : list;
        }
    }

    private static class Part {
        String name, filename;
        byte[] data;
    }

    private static class Answer {
        int code;
        String type;
        byte[] body;

        Answer(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        static Answer json(int code, JsonElement e) {
            return new Answer(code, "application/json; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A refused request: answered with its HTTP code and {flag:false, msg}. */
    private static class Refused extends RuntimeException {
        final int code;

        Refused(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private void exchange(Socket socket) {
        try {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            String line = readLine(in);
            if (line == null || line.trim().isEmpty()) {
                return;
            }
            String[] first = line.split(" ");
            Req r = new Req();
            String target = first.length > 1 ? first[1] : "/";
            int q = target.indexOf('?');
            r.path = q < 0 ? target : target.substring(0, q);
            if (q >= 0) {
                parseParams(target.substring(q + 1), r.query);
            }
            for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                int c = h.indexOf(':');
                if (c > 0) {
                    r.headers.put(h.substring(0, c).trim().toLowerCase(Locale.ROOT), h.substring(c + 1).trim());
                }
            }
            r.body = new byte[r.headers.containsKey("content-length") ? Integer.parseInt(r.headers.get("content-length")) : 0];
            new DataInputStream(in).readFully(r.body);
            String type = r.headers.containsKey("content-type") ? r.headers.get("content-type") : "";
            if (type.startsWith("application/x-www-form-urlencoded")) {
                parseParams(new String(r.body, StandardCharsets.UTF_8), r.form);
            } else if (type.startsWith("multipart/form-data")) {
                parseMultipart(r, type);
            }
            Answer a;
            try {
                a = route(r);
            } catch (Refused e) {
                a = Answer.json(e.code, obj("flag", false, "msg", e.getMessage()));
            } catch (RuntimeException e) {
                e.printStackTrace();
                a = Answer.json(500, obj("flag", false, "msg", String.valueOf(e)));
            }
            out.write(("HTTP/1.1 " + a.code + (a.code < 300 ? " OK" : " Error") + "\r\nContent-Type: " + a.type
                    + "\r\nContent-Length: " + a.body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(a.body);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') {
                line.write(b);
            }
        }
        if (b == -1 && line.size() == 0) {
            return null;
        }
        return new String(line.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void parseParams(String text, Map<String, String> into) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int e = pair.indexOf('=');
            into.put(decode(e < 0 ? pair : pair.substring(0, e)), e < 0 ? "" : decode(pair.substring(e + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static void parseMultipart(Req r, String type) {
        String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] all = new byte[r.body.length + 2];
        all[0] = '\r';
        all[1] = '\n';
        System.arraycopy(r.body, 0, all, 2, r.body.length);
        int pos = indexOf(all, delim, 0);
        while (pos >= 0 && pos + delim.length + 2 <= all.length && all[pos + delim.length] != '-') {
            int start = pos + delim.length + 2;
            int next = indexOf(all, delim, start);
            int headEnd = indexOf(all, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(all, start, headEnd - start, StandardCharsets.UTF_8);
            Part part = new Part();
            part.name = headerAttr(head, "name");
            part.filename = headerAttr(head, "filename");
            part.data = Arrays.copyOfRange(all, headEnd + 4, next);
            if (part.filename == null) {
                r.form.put(part.name, new String(part.data, StandardCharsets.UTF_8));
            } else {
                if (!r.fileParts.containsKey(part.name)) {
                    r.fileParts.put(part.name, new ArrayList<Part>());
                }
                r.fileParts.get(part.name).add(part);
            }
            pos = next;
        }
    }

    private static String headerAttr(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private Answer route(Req r) throws IOException {
        String path = r.path;
        if (path.startsWith("/api/")) {
            synchronized (this) {
                return Answer.json(200, call(path.substring(5), r));
            }
        } else if (path.startsWith("/files/")) {
            byte[] file;
            synchronized (this) {
                file = files.get(path.substring(7));
            }
            if (file == null) {
                throw new Refused(404, "no such file");
            }
            return new Answer(200, path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream", file);
        } else if (path.startsWith("/img/") && path.endsWith(".png")) {
            return new Answer(200, "image/png", png(path));
        } else if (path.equals("/stub/reset")) {
            synchronized (this) {
                seed();
            }
            return Answer.json(200, obj("flag", true));
        } else if (path.equals("/stub/sms")) {
            synchronized (this) {
                return Answer.json(200, obj("phone", r.p("phone"), "code", smsCodes.get(r.p("phone"))));
            }
        }
        throw new Refused(404, "not found: " + path);
    }

    private static byte[] png(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- state

    private void seed() {
        InputStream in = BackendStub.class.getResourceAsStream("backend.json");
        if (in == null) {
            throw new IllegalStateException("backend.json not on the class path");
        }
        data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        absoluteTimes(data, System.currentTimeMillis());
        plots.clear();
        plotGh.clear();
        for (JsonElement g : data.getAsJsonArray("greenhouses")) {
            for (JsonElement p : g.getAsJsonObject().getAsJsonArray("products")) {
                for (JsonElement l : p.getAsJsonObject().getAsJsonArray("plots")) {
                    plots.put(s(l.getAsJsonObject(), "id"), l.getAsJsonObject());
                    plotGh.put(s(l.getAsJsonObject(), "id"), g.getAsJsonObject());
                }
            }
        }
        files.clear();
        JsonObject sizes = data.getAsJsonObject("files");
        for (String name : sizes.keySet()) {
            byte[] bytes = new byte[sizes.get(name).getAsInt()];
            new Random(name.hashCode()).nextBytes(bytes);
            files.put(name, bytes);
        }
        smsCodes.clear();
        seq = 9000;
    }

    /** "xxxDaysAgo": d in the data becomes "xxx": now - d days (epoch ms). */
    private static void absoluteTimes(JsonElement e, long now) {
        if (e.isJsonArray()) {
            for (JsonElement c : e.getAsJsonArray()) {
                absoluteTimes(c, now);
            }
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            for (String key : new ArrayList<>(o.keySet())) {
                if (key.endsWith("DaysAgo")) {
                    o.addProperty(key.substring(0, key.length() - 7), now - (long) (o.get(key).getAsDouble() * DAY));
                    o.remove(key);
                } else {
                    absoluteTimes(o.get(key), now);
                }
            }
        }
    }

    private JsonObject find(String list, String key, String value) {
        for (JsonElement e : data.getAsJsonArray(list)) {
            if (value.equals(s(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject user(String uid) {
        return find("users", "uid", uid);
    }

    private List<JsonObject> landsOf(String uid) {
        List<JsonObject> lands = new ArrayList<>();
        for (JsonObject plot : plots.values()) {
            if (!uid.isEmpty() && uid.equals(s(plot, "owner"))) {
                lands.add(plot);
            }
        }
        return lands;
    }

    private List<JsonObject> plantingsOn(String landId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("plantings")) {
            if (landId.equals(s(e.getAsJsonObject(), "land"))) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    private String ownerOf(JsonObject planting) {
        JsonObject plot = plots.get(s(planting, "land"));
        return plot == null ? "" : s(plot, "owner");
    }

    /** Plots taken by plantings that are not over (status 1..5). */
    private int used(String landId) {
        int used = 0;
        for (JsonObject p : plantingsOn(landId)) {
            if (i(p, "status") < 6) {
                used += i(p, "number");
            }
        }
        return used;
    }

    private double szbfb(JsonObject planting) {
        int status = i(planting, "status");
        if (status >= 5) {
            return 100;
        }
        if (status == 1 || !planting.has("sowTime")) {
            return 0;
        }
        double cycle = Double.parseDouble(s(plant(planting), "growthCycle"));
        double done = (System.currentTimeMillis() - l(planting, "sowTime")) / (double) DAY / cycle * 100;
        return Math.min(99, Math.round(done * 10) / 10.0);
    }

    private JsonObject plant(JsonObject planting) {
        return find("plants", "id", s(planting, "plant"));
    }

    private String nextId() {
        return String.valueOf(++seq);
    }

    private String keepUpload(Part part) {
        String name = "up-" + nextId() + "-" + (part.filename.isEmpty() ? "file" : part.filename.replaceAll("[^A-Za-z0-9._-]", "_"));
        files.put(name, part.data);
        return BASE + "files/" + name;
    }

    // ---------------------------------------------------------------- endpoints

    private JsonObject call(String name, Req r) {
        JsonObject camera = data.getAsJsonObject("camera");
        switch (name) {
            case "index":
                return home();
            case "island":
                return obj("flag", !landsOf(r.p("uid")).isEmpty());
            case "getVersion": {
                JsonObject v = data.getAsJsonObject("appVersion");
                return obj("version", i(v, "version"), "url", BASE + "files/" + s(v, "file"));
            }
            case "statistical":
                return obj("version", i(data.getAsJsonObject("appVersion"), "version"));
            case "greenhousesLand":
                return greenhousesLand(r.p("uid"));
            case "addCart":
                return addCart(r.p("wid"), r.p("itemIds"));
            case "productDetail":
                return productDetail(r.p("wid"), r.p("pid"), r.p("gId"));
            case "vegetable":
                return vegetable(r.p("uid"));
            case "record":
                return record(r.p("uid"));
            case "getgrowthlist":
                return growthList(r.p("uid"));
            case "namedland": {
                JsonObject plot = plots.get(r.p("id"));
                if (plot == null || r.p("wid").isEmpty() || !r.p("wid").equals(s(plot, "owner")) || r.p("name").trim().isEmpty()) {
                    return obj("result", 0);
                }
                plot.addProperty("nickname", r.p("name").trim());
                return obj("result", 1);
            }
            case "addToBasket":
                return addToBasket(r.p("wId"), r.p("foodIds"));
            case "collectRecord":
                return collectRecord(r.p("uid"));
            case "getAccessToken":
                return obj("AppKey", s(camera, "AppKey"), "accessToken", s(camera, "accessToken"));
            case "getPlantsDetails":
                return plantsDetails(r.p("wid"), r.p("id"));
            case "sharing":
                return sharing(r.p("wid"), r.p("fpmId"), r.p("shareIds"));
            case "sendSmsYzm": {
                String phone = r.p("phone");
                if (!phone.matches("1\\d{10}")) {
                    return obj("status", 1);
                }
                String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
                smsCodes.put(phone, code);
                System.out.println("[BackendStub] SMS code for " + phone + ": " + code);
                return obj("status", 0);
            }
            case "range": {
                JsonObject ranges = data.getAsJsonObject("ranges");
                return obj("slRanges", ranges.get("slRanges").deepCopy(), "turnRanges", ranges.get("turnRanges").deepCopy());
            }
            case "saveAgentsApplyfor":
                return applyAgent(r);
            case "getDelivery":
                return delivery(r.p("uid"), r.p("id"));
            case "overDeliveryTask":
                return overDelivery(r);
            case "login":
                return login(r.p("code"));
            case "getBreedTask":
                return breedTask(r.p("uid"), r.p("id"));
            case "overBreedTask":
                return overBreed(r);
            default:
                throw new Refused(404, "no endpoint " + name);
        }
    }

    private JsonObject home() {
        JsonObject b = data.getAsJsonObject("banners");
        JsonObject camera = data.getAsJsonObject("camera");
        JsonArray hb = new JsonArray();
        for (JsonElement e : b.getAsJsonArray("hbBans")) {
            JsonObject o = e.getAsJsonObject();
            hb.add(obj("bannerUrl", url(s(o, "bannerUrl")), "linkUrl", url(s(o, "linkUrl")), "title", s(o, "title")));
        }
        JsonArray cnjp = new JsonArray();
        for (JsonElement e : b.getAsJsonArray("cnjpBans")) {
            JsonObject o = e.getAsJsonObject();
            JsonObject gh = i(o, "appPage") == 3 ? find("greenhouses", "id", s(o, "pageId")) : null;
            cnjp.add(obj("bannerUrl", url(s(o, "bannerUrl")), "linkUrl", url(s(o, "linkUrl")), "appPage", i(o, "appPage"),
                    "pageId", s(o, "pageId"), "AppKey", s(camera, "AppKey"), "accessToken", s(camera, "accessToken"),
                    "playUrl", gh == null ? "" : s(gh, "playUrl")));
        }
        int cameras = 0;
        for (JsonObject plot : plots.values()) {
            cameras += s(plot, "playUrl").isEmpty() ? 0 : 1;
        }
        int videos = 0;
        for (JsonElement e : data.getAsJsonArray("collectRecords")) {
            videos += s(e.getAsJsonObject(), "playurl").isEmpty() ? 0 : 1;
        }
        int photos = 0;
        for (JsonElement e : data.getAsJsonArray("growthDetails")) {
            photos += e.getAsJsonObject().getAsJsonArray("files").size();
        }
        return obj("hbBans", hb, "cnjpBans", cnjp, "coverUrl", url(s(b, "coverUrl")), "fmUrl", url(s(b, "fmUrl")),
                "banUrl", url(s(b, "banUrl")), "coverUrlnum", String.valueOf(cameras), "fmUrlnum", String.valueOf(videos),
                "banUrlnum", String.valueOf(photos));
    }

    private JsonObject greenhousesLand(String uid) {
        JsonObject u = user(uid);
        JsonObject camera = data.getAsJsonObject("camera");
        JsonArray ghs = new JsonArray();
        for (JsonElement g : data.getAsJsonArray("greenhouses")) {
            JsonObject gh = g.getAsJsonObject();
            JsonArray products = new JsonArray();
            for (JsonElement p : gh.getAsJsonArray("products")) {
                JsonObject pr = p.getAsJsonObject();
                JsonArray lands = new JsonArray();
                for (JsonElement l : pr.getAsJsonArray("plots")) {
                    JsonObject plot = l.getAsJsonObject();
                    lands.add(obj("id", s(plot, "id"), "landStatus", s(plot, "owner").isEmpty() ? 0 : 1, "playUrl", s(plot, "playUrl"),
                            "title1", s(plot, "title1"), "title2", s(plot, "title2"), "vId", s(plot, "vId"),
                            "watermark", i(plot, "watermark")));
                }
                products.add(obj("gId", s(gh, "id"), "pId", s(pr, "pId"), "label", s(pr, "label"), "sqname", s(pr, "sqname"),
                        "plantnumber", s(pr, "plantnumber"), "price", s(pr, "price"), "farmGreenhousesLandLogics", lands));
            }
            ghs.add(obj("id", s(gh, "id"), "ghName", s(gh, "ghName"), "playUrl", s(gh, "playUrl"),
                    "bannerurl", BASE + "img/gh-" + s(gh, "id") + ".png", "farmProductLogic", products));
        }
        return obj("totalNum", String.valueOf(u == null ? 0 : u.getAsJsonArray("cart").size()),
                "AppKey", s(camera, "AppKey"), "accessToken", s(camera, "accessToken"), "greenhousesLands", ghs);
    }

    private JsonObject addCart(String wid, String itemIds) {
        JsonObject u = user(wid);
        List<String> ids = new ArrayList<>();
        for (String id : itemIds.split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        if (u == null || ids.isEmpty()) {
            return obj("result", 0);
        }
        for (String id : ids) {
            if (!plots.containsKey(id) || !s(plots.get(id), "owner").isEmpty()) {
                return obj("result", 0);
            }
        }
        JsonArray cart = u.getAsJsonArray("cart");
        for (String id : ids) {
            if (!contains(cart, id)) {
                cart.add(id);
            }
        }
        return obj("result", 1, "count", String.valueOf(cart.size()));
    }

    private JsonObject productDetail(String wid, String pid, String gId) {
        JsonObject camera = data.getAsJsonObject("camera");
        for (JsonElement g : data.getAsJsonArray("greenhouses")) {
            JsonObject gh = g.getAsJsonObject();
            if (!gId.isEmpty() && !"null".equals(gId) && !gId.equals(s(gh, "id"))) {
                continue;
            }
            for (JsonElement p : gh.getAsJsonArray("products")) {
                JsonObject pr = p.getAsJsonObject();
                if (!pid.equals(s(pr, "pId"))) {
                    continue;
                }
                JsonArray lands = new JsonArray();
                for (JsonElement l : pr.getAsJsonArray("plots")) {
                    JsonObject plot = l.getAsJsonObject();
                    lands.add(obj("landId", s(plot, "id"), "playUrl", s(plot, "playUrl"), "title1", s(plot, "title1"),
                            "title2", s(plot, "title2"), "watermark", i(plot, "watermark"), "vId", s(plot, "vId"),
                            "status", s(plot, "owner").isEmpty() ? 0 : 1));
                }
                JsonObject u = user(wid);
                JsonObject product = obj("name", s(pr, "name"), "plantnumber", s(pr, "plantnumber"), "price", s(pr, "price"),
                        "delivernumber", s(pr, "delivernumber"), "times", pr.get("times").deepCopy(), "ghName", s(gh, "ghName"),
                        "count", String.valueOf(u == null ? 0 : u.getAsJsonArray("cart").size()),
                        "appKey", s(camera, "AppKey"), "accessToken", s(camera, "accessToken"), "lands", lands);
                return obj("result", 1, "product", product);
            }
        }
        return obj("result", 0);
    }

    private JsonObject plantJson(JsonObject plant, String cycleId) {
        String id = s(plant, "id");
        return obj("id", id, "plantsName", s(plant, "plantsName"), "plantsPrice", s(plant, "plantsPrice"),
                "plantsIcon", BASE + "img/plant-" + id + ".png", "cycleId", cycleId, "count", 0);
    }

    private JsonObject vegetable(String uid) {
        JsonArray lands = new JsonArray();
        for (JsonObject plot : landsOf(uid)) {
            String landId = s(plot, "id");
            JsonObject gh = plotGh.get(landId);
            Map<String, Integer> planted = new LinkedHashMap<>();
            for (JsonObject p : plantingsOn(landId)) {
                if (i(p, "status") < 6) {
                    String plantId = s(p, "plant");
                    planted.put(plantId, (planted.containsKey(plantId) ? planted.get(plantId) : 0) + i(p, "number"));
                }
            }
            JsonArray icons = new JsonArray();
            for (Map.Entry<String, Integer> e : planted.entrySet()) {
                icons.add(obj("id", e.getKey(), "pnumber", e.getValue(), "plantsIcon", BASE + "img/plant-" + e.getKey() + ".png"));
            }
            JsonArray cycles = new JsonArray();
            for (JsonElement c : data.getAsJsonArray("cycles")) {
                JsonObject cycle = c.getAsJsonObject();
                JsonArray logics = new JsonArray();
                for (JsonElement id : cycle.getAsJsonArray("plants")) {
                    logics.add(plantJson(find("plants", "id", id.getAsString()), s(cycle, "id")));
                }
                cycles.add(obj("id", s(cycle, "id"), "timeDescribe", s(cycle, "timeDescribe"), "farmPlantsLogics", logics));
            }
            JsonArray notPlantings = new JsonArray();
            for (JsonElement id : data.getAsJsonArray("notPlantable")) {
                notPlantings.add(plantJson(find("plants", "id", id.getAsString()), ""));
            }
            int useLimit = i(plot, "useLimit");
            JsonObject land = obj("id", landId, "landName", s(plot, "landName"), "useLimit", useLimit, "usableLimit", useLimit - used(landId));
            lands.add(obj("ghName", s(gh, "ghName"), "greenhouseland", land, "plantsVegetable", icons,
                    "plantsCycles", cycles, "notPlantings", notPlantings));
        }
        return obj("island", lands.size() > 0 ? 1 : 0, "lands", lands);
    }

    private JsonObject record(String uid) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject plot : landsOf(uid)) {
            list.addAll(plantingsOn(s(plot, "id")));
        }
        Collections.sort(list, NEWEST_FIRST);
        JsonArray orders = new JsonArray();
        for (JsonObject p : list) {
            JsonObject plot = plots.get(s(p, "land"));
            orders.add(obj("plantsname", s(plant(p), "plantsName"), "createTime",
                    new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(l(p, "createTime")),
                    "number", String.valueOf(i(p, "number")), "ghname", s(plotGh.get(s(plot, "id")), "ghName"), "landname", s(plot, "landName")));
        }
        return obj("plantingOrder", orders);
    }

    private JsonObject growthList(String uid) {
        JsonArray lands = new JsonArray();
        boolean hasPlant = false;
        for (JsonObject plot : landsOf(uid)) {
            String landId = s(plot, "id");
            JsonObject gh = plotGh.get(landId);
            JsonArray orders = new JsonArray();
            for (JsonObject p : plantingsOn(landId)) {
                JsonObject plant = plant(p);
                orders.add(obj("id", s(p, "id"), "fpid", s(plant, "id"), "fglid", landId, "plantsname", s(plant, "plantsName"),
                        "plantsStatus", i(p, "status"), "pNumber", i(p, "pNumber"), "szbfb", szbfb(p)));
                hasPlant = true;
            }
            String play = s(plot, "playUrl");
            lands.add(obj("id", landId, "ghName", s(gh, "ghName"), "landName", s(plot, "landName"),
                    "tdnickname", s(plot, "nickname").isEmpty() ? null : s(plot, "nickname"),
                    "camera", play.isEmpty() ? null : obj("playUrl", play), "farmPlantingOrderLogic", orders));
        }
        return obj("hasLand", lands.size() > 0 ? 1 : 0, "hasPlant", hasPlant ? 1 : 0, "getgrowthlist", lands);
    }

    private JsonObject addToBasket(String wid, String foodIds) {
        List<JsonObject> chosen = new ArrayList<>();
        try {
            for (JsonElement e : JsonParser.parseString(foodIds).getAsJsonArray()) {
                JsonObject p = find("plantings", "id", s(e.getAsJsonObject(), "id"));
                if (p == null || !wid.equals(ownerOf(p)) || i(p, "status") != 5 || i(p, "pNumber") <= 0 || chosen.contains(p)) {
                    return obj("flag", 0);
                }
                chosen.add(p);
            }
        } catch (RuntimeException e) {
            return obj("flag", 0);
        }
        if (chosen.isEmpty()) {
            return obj("flag", 0);
        }
        for (JsonObject p : chosen) {
            p.addProperty("status", 6);
            data.getAsJsonArray("collectRecords").add(obj("wId", wid, "planting", s(p, "id"), "group", 1,
                    "preTime", System.currentTimeMillis() + DAY, "playurl", s(plots.get(s(p, "land")), "playUrl")));
        }
        return obj("flag", 1);
    }

    private JsonObject collectRecord(String uid) {
        JsonArray[] groups = {new JsonArray(), new JsonArray(), new JsonArray()};
        for (JsonElement e : data.getAsJsonArray("collectRecords")) {
            JsonObject c = e.getAsJsonObject();
            if (uid.isEmpty() || !uid.equals(s(c, "wId"))) {
                continue;
            }
            JsonObject p = find("plantings", "id", s(c, "planting"));
            JsonObject plot = plots.get(s(p, "land"));
            groups[i(c, "group") - 1].add(obj("plantsname", s(plant(p), "plantsName"), "fgname", s(plotGh.get(s(plot, "id")), "ghName"),
                    "fglname", s(plot, "landName"), "preTime", s(c, "preTime"), "playurl", url(s(c, "playurl"))));
        }
        return obj("collectRecord", groups[0], "collectRecord2", groups[1], "collectRecord3", groups[2]);
    }

    private JsonObject plantsDetails(String wid, String id) {
        JsonObject p = find("plantings", "id", id);
        if (p == null || wid.isEmpty() || !wid.equals(ownerOf(p))) {
            throw new Refused(404, "种植记录不存在");
        }
        JsonObject plant = plant(p);
        JsonObject plot = plots.get(s(p, "land"));
        long sow = p.has("sowTime") ? l(p, "sowTime") : 0;
        String cycle = s(plant, "growthCycle");
        JsonObject details = obj("plantsName", s(plant, "plantsName"), "fgname", s(plotGh.get(s(plot, "id")), "ghName"),
                "fglname", s(plot, "landName"), "pnumber", String.valueOf(i(p, "number")),
                "sowtime", sow == 0 ? "" : String.valueOf(sow), "growthCycle", cycle,
                "expecttime2", sow == 0 ? "" : String.valueOf(sow + Long.parseLong(cycle) * DAY),
                "szbfb", String.valueOf(szbfb(p)), "plantsUrl", BASE + "img/plant-" + s(plant, "id") + "-big.png",
                "plantsStatus", String.valueOf(i(p, "status")));
        List<JsonObject> records = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("growthDetails")) {
            if (id.equals(s(e.getAsJsonObject(), "planting"))) {
                records.add(e.getAsJsonObject());
            }
        }
        Collections.sort(records, NEWEST_FIRST);
        JsonArray growth = new JsonArray();
        for (JsonObject g : records) {
            JsonArray photos = new JsonArray();
            for (JsonElement f : g.getAsJsonArray("files")) {
                photos.add(obj("fileUrl", url(f.getAsString())));
            }
            JsonObject farmer = user(s(g, "farmer"));
            growth.add(obj("id", s(g, "id"), "type", i(g, "type"), "title", s(g, "title"), "createTime", s(g, "createTime"),
                    "farmername", farmer == null ? "" : s(farmer, "nickname"), "farmPlantingMsgFile", photos));
        }
        return obj("plantsDetails", details, "growthDetails", growth);
    }

    private JsonObject sharing(String wid, String fpmId, String shareIds) {
        JsonObject g = find("growthDetails", "id", fpmId);
        JsonArray urls;
        try {
            urls = JsonParser.parseString(shareIds).getAsJsonArray();
        } catch (RuntimeException e) {
            urls = new JsonArray();
        }
        boolean ok = g != null && user(wid) != null && urls.size() > 0;
        for (int n = 0; ok && n < urls.size(); n++) {
            boolean known = false;
            for (JsonElement f : g.getAsJsonArray("files")) {
                known |= url(f.getAsString()).equals(urls.get(n).getAsString());
            }
            ok = known;
        }
        return obj("flag", ok);
    }

    private JsonObject applyAgent(Req r) {
        String phone = r.p("phone");
        String msg = null;
        if (user(r.p("wid")) == null) {
            msg = "请先登录";
        } else if (r.p("realName").trim().isEmpty()) {
            msg = "请填写真实姓名";
        } else if (!r.p("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            msg = "邮箱格式不正确";
        } else if (!phone.matches("1\\d{10}")) {
            msg = "手机号格式不正确";
        } else if (!smsCodes.containsKey(phone) || !smsCodes.get(phone).equals(r.p("code"))) {
            msg = "验证码错误";
        } else if (!contains(data.getAsJsonObject("ranges"), r.p("rangeId"))) {
            msg = "请选择代理区域";
        } else if (r.p("detailedAddress").trim().isEmpty()) {
            msg = "请填写详细地址";
        } else if (r.files("files").size() < 2) {
            msg = "请上传两张照片";
        }
        if (msg != null) {
            return obj("flag", false, "msg", msg);
        }
        smsCodes.remove(phone);
        return obj("flag", true, "agApplyforId", "AG" + nextId());
    }

    private JsonObject delivery(String uid, String id) {
        JsonObject t = find("deliveryTasks", "id", id);
        if (t == null || uid.isEmpty() || !uid.equals(s(t, "farmer"))) {
            throw new Refused(404, "任务不存在");
        }
        return obj("wId", s(t, "wId"), "theConsignee", s(t, "theConsignee"), "dyoPhone", s(t, "dyoPhone"),
                "detailedAddress", s(t, "detailedAddress"), "preDeliveryTime", s(t, "preDeliveryTime"),
                "farmTaskDetail", obj("detail", s(t, "detail")), "farmExpress", t.get("farmExpress").deepCopy(),
                "photos", t.get("photos").deepCopy(), "status", i(t, "status"));
    }

    private JsonObject overDelivery(Req r) {
        JsonObject t = find("deliveryTasks", "id", r.p("id"));
        if (t == null || i(t, "status") != 0) {
            throw new Refused(400, "任务不存在或已完成");
        }
        JsonArray express = new JsonArray();
        try {
            for (JsonElement e : JsonParser.parseString(r.p("logistList")).getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                express.add(obj("expressType", i(o, "type"), "companyName", s(o, "company"), "expressNo", s(o, "number"),
                        "deliveryTime", s(o, "startTime"), "arriveTime", s(o, "endTime"),
                        "startCity", s(o, "startCity"), "endCity", s(o, "endCity")));
            }
        } catch (RuntimeException e) {
            throw new Refused(400, "logistList 格式错误");
        }
        if (r.p("details").trim().isEmpty() && r.files("deliverUploadBean").isEmpty()) {
            throw new Refused(400, "请完善描述或上传图片");
        }
        JsonArray photos = new JsonArray();
        for (Part part : r.files("deliverUploadBean")) {
            photos.add(keepUpload(part));
        }
        t.addProperty("detail", r.p("details").trim());
        t.add("farmExpress", express);
        t.add("photos", photos);
        t.addProperty("status", 1);
        return obj("flag", true);
    }

    private JsonObject login(String code) {
        if (code.isEmpty()) {
            throw new Refused(400, "缺少code");
        }
        JsonObject u = find("users", "wxCode", code);
        if (u == null) {
            u = obj("uid", nextId(), "wxCode", code, "isrealname", false, "cart", new JsonArray());
            data.getAsJsonArray("users").add(u);
        }
        return obj("uid", s(u, "uid"), "isrealname", u.get("isrealname").getAsBoolean());
    }

    private JsonObject breedTask(String uid, String id) {
        JsonObject t = find("fosterTasks", "id", id);
        if (t == null || uid.isEmpty() || !uid.equals(s(t, "farmer"))) {
            return new JsonObject();
        }
        JsonArray types = new JsonArray();
        for (JsonElement e : data.getAsJsonObject("workTypes").getAsJsonArray(s(t, "kind"))) {
            JsonObject w = e.getAsJsonObject();
            types.add(obj("id", i(w, "id"), "name", s(w, "name"), "isChoosed", false));
        }
        JsonObject p = find("plantings", "id", s(t, "planting"));
        JsonObject plot = plots.get(s(p, "land"));
        JsonObject task = obj("id", id, "remark", s(t, "remark"), "tdnickname", s(plot, "nickname"),
                "landname", s(plot, "landName"), "plantingUserId", s(plot, "owner"), "pNumber", String.valueOf(i(p, "number")),
                "plantsname", s(plant(p), "plantsName"), "ghname", s(plotGh.get(s(plot, "id")), "ghName"));
        return obj("workTypes", types, "fosterTask", task);
    }

    private JsonObject overBreed(Req r) {
        JsonObject t = find("fosterTasks", "id", r.p("id"));
        if (t == null || i(t, "status") != 0) {
            throw new Refused(400, "任务不存在或已完成");
        }
        List<Integer> known = new ArrayList<>();
        for (JsonElement e : data.getAsJsonObject("workTypes").getAsJsonArray(s(t, "kind"))) {
            known.add(i(e.getAsJsonObject(), "id"));
        }
        List<Integer> chosen = new ArrayList<>();
        for (String type : r.p("type").split(",")) {
            try {
                chosen.add(Integer.parseInt(type.trim()));
            } catch (NumberFormatException e) {
                throw new Refused(400, "请选择作业类型");
            }
        }
        if (!known.containsAll(chosen) || r.p("title").trim().isEmpty() || r.files("files").isEmpty()) {
            throw new Refused(400, "请选择作业类型、完善描述并上传图片");
        }
        JsonArray photos = new JsonArray();
        for (Part part : r.files("files")) {
            photos.add(keepUpload(part));
        }
        long now = System.currentTimeMillis();
        JsonObject p = find("plantings", "id", s(t, "planting"));
        if ("sow".equals(s(t, "kind")) && i(p, "status") == 1) {
            p.addProperty("status", 2);
            p.addProperty("sowTime", now);
        }
        data.getAsJsonArray("growthDetails").add(obj("id", nextId(), "planting", s(p, "id"), "type", chosen.get(0),
                "title", r.p("title").trim(), "farmer", s(t, "farmer"), "createTime", now, "files", photos));
        t.addProperty("status", 1);
        return obj("flag", true);
    }

    // ---------------------------------------------------------------- JSON helpers

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int n = 0; n < kv.length; n += 2) {
            String key = (String) kv[n];
            Object v = kv[n + 1];
            if (v == null) {
                o.add(key, JsonNull.INSTANCE);
            } else if (v instanceof JsonElement) {
                o.add(key, (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty(key, (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty(key, (Boolean) v);
            } else {
                o.addProperty(key, v.toString());
            }
        }
        return o;
    }

    private static String s(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }

    private static int i(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? 0 : o.get(key).getAsInt();
    }

    private static long l(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? 0 : o.get(key).getAsLong();
    }

    private static boolean contains(JsonArray a, String value) {
        for (JsonElement e : a) {
            if (e.isJsonPrimitive() && e.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    /** Whether any range list holds an entry with this id. */
    private static boolean contains(JsonObject ranges, String id) {
        for (String key : ranges.keySet()) {
            for (JsonElement e : ranges.getAsJsonArray(key)) {
                if (id.equals(s(e.getAsJsonObject(), "id"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Paths in the data are relative to this server; absolute addresses pass unchanged. */
    private static String url(String path) {
        return path.isEmpty() || path.contains("://") ? path : BASE + path;
    }
}
