// Stand-in for the app's server, which can't be reached: answers ApiClient's calls from
// stubs/server/data.json and serves stubs/server/media/ on a loopback port.
package com.zalvelin.hyhuo.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {
    static final int PAGE_SIZE = 12;
    static final int OK = 1, BAD_CRYPT = 2, NO_VIDEO = 3;
    private static final File DIR = new File("stubs/server");
    private static final File MEDIA = new File(DIR, "media");

    private final Gson gson = new Gson();
    private final JsonObject data;
    private final String crypt;
    private final Map<String, String> devices = new ConcurrentHashMap<String, String>();
    private final Set<String> activeDays = ConcurrentHashMap.newKeySet();
    private final HttpServer server;
    private final ExecutorService pool;

    private ApiServer(int port) throws IOException {
        data = gson.fromJson(read(new File(DIR, "data.json")), JsonObject.class);
        Matcher m = Pattern.compile("<string name=\"crypt\"[^>]*>([^<]*)</string>")
                .matcher(read(new File("src/main/res/values/strings.xml")));
        if (!m.find()) throw new IOException("no crypt string in strings.xml");
        crypt = m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "api-server");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(pool);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    route(ex);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    ex.sendResponseHeaders(500, -1);
                } finally {
                    ex.close();
                }
            }
        });
        server.start();
    }

    public static ApiServer start() throws IOException {
        return new ApiServer(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        ApiServer s = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("serving on " + s.url());
    }

    private void route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/media/")) {
            media(ex, path.substring(7));
            return;
        }
        Map<String, String> p = params(ex);
        JsonObject reply;
        if (path.equals("/user/useradd")) {
            reply = userAdd(p);
        } else if (path.equals("/account.html")) {
            reply = account(p);
        } else if (!path.startsWith("/site/")) {
            ex.sendResponseHeaders(404, -1);
            return;
        } else if (!md5(p.get("uuid") + crypt).equals(p.get("crypt"))) {
            reply = code(BAD_CRYPT);
        } else if (path.equals("/site/init_start")) {
            reply = initStart(p);
        } else if (path.equals("/site/videolist")) {
            reply = videoList(p);
        } else if (path.equals("/site/videodown")) {
            reply = videoDown(p);
        } else {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        // Non-ASCII goes out as \\u escapes, so the reply reads the same whatever charset decodes it.
        StringBuilder sb = new StringBuilder();
        for (char c : gson.toJson(reply).toCharArray()) {
            sb.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        }
        byte[] body = sb.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
    }

    private JsonObject userAdd(Map<String, String> p) {
        String uuid = UUID.randomUUID().toString();
        devices.put(uuid, String.valueOf(p.get("device_name")));
        JsonObject d = new JsonObject();
        d.addProperty("uuid", uuid);
        d.addProperty("device_code", p.get("device_code"));
        d.addProperty("version_code", p.get("version_code"));
        d.addProperty("create_time", String.valueOf(System.currentTimeMillis() / 1000));
        return result(d);
    }

    private JsonObject initStart(Map<String, String> p) {
        JsonObject v = data.getAsJsonObject("version");
        JsonObject d = new JsonObject();
        d.addProperty("uuid", p.get("uuid"));
        d.addProperty("channel", p.get("channel"));
        for (String k : new String[]{"version_code", "version_name", "is_force", "version_description"}) {
            d.add(k, v.get(k));
        }
        String apk = v.get("apk_file").getAsString();
        d.addProperty("apk_url", mediaUrl(apk));
        d.addProperty("apk_size", size(new File(MEDIA, apk).length()));
        JsonArray cats = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            c.addProperty("icon_off", mediaUrl(c.get("icon_off").getAsString()));
            c.addProperty("icon_on", mediaUrl(c.get("icon_on").getAsString()));
            cats.add(c);
        }
        d.add("category_ids", cats);
        return result(d);
    }

    private JsonObject videoList(Map<String, String> p) {
        String cat = p.get("category_id");
        int page = Integer.parseInt(p.get("page"));
        int from = (page - 1) * PAGE_SIZE, n = 0;
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("videos")) {
            JsonObject v = e.getAsJsonObject();
            if (cat == null || cat.isEmpty() || cat.equals(v.get("category_id").getAsString())) {
                if (n >= from && n < from + PAGE_SIZE) list.add(listItem(v));
                n++;
            }
        }
        JsonObject d = new JsonObject();
        d.addProperty("uuid", p.get("uuid"));
        d.addProperty("page", page + "");
        d.add("video_list", list);
        return result(d);
    }

    private JsonObject listItem(JsonObject v) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"vid", "title", "category_id", "video_time", "is_music", "width", "height"}) {
            o.add(k, v.get(k));
        }
        String file = v.get("file").getAsString();
        String size = size(new File(MEDIA, file).length());
        o.addProperty("mp4_size", size);
        o.addProperty("mov_size", size);
        o.addProperty("preview", mediaUrl(file));
        o.addProperty("thumb", mediaUrl(v.get("thumb").getAsString()));
        o.addProperty("gif", mediaUrl(v.get("thumb").getAsString()));
        return o;
    }

    private JsonObject videoDown(Map<String, String> p) {
        for (JsonElement e : data.getAsJsonArray("videos")) {
            JsonObject v = e.getAsJsonObject();
            if (v.get("vid").getAsString().equals(p.get("vid"))) {
                String title = v.get("title").getAsString();
                JsonObject share = new JsonObject();
                share.addProperty("share_title", title + " - 动态壁纸");
                share.addProperty("title", "分享后即可下载");
                share.addProperty("desc", v.has("share") ? v.get("share").getAsString() : "");
                share.addProperty("url", mediaUrl(v.get("file").getAsString()));
                share.addProperty("pic", mediaUrl(v.get("thumb").getAsString()));
                JsonObject d = new JsonObject();
                d.add("vid", v.get("vid"));
                d.addProperty("url", mediaUrl(v.get("file").getAsString()));
                d.add("share_data", share);
                return result(d);
            }
        }
        return code(NO_VIDEO);
    }

    private JsonObject account(Map<String, String> p) {
        JsonObject o = new JsonObject();
        if (!md5(p.get("uid") + crypt).equals(p.get("crypt"))) {
            o.addProperty("error_code", "1");
            return o;
        }
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        activeDays.add(p.get("uid") + " " + day);
        o.addProperty("error_code", "0");
        o.addProperty("data", day);
        return o;
    }

    private void media(HttpExchange ex, String name) throws IOException {
        File f = new File(MEDIA, name);
        if (name.contains("/") || name.contains("..") || !f.isFile()) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        byte[] bytes = Files.readAllBytes(f.toPath());
        int from = 0, to = bytes.length - 1;
        Headers h = ex.getResponseHeaders();
        h.set("Accept-Ranges", "bytes");
        h.set("Content-Type", name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4"
                : "application/vnd.android.package-archive");
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] r = range.substring(6).split("-", -1);
            from = Integer.parseInt(r[0].trim());
            if (from >= bytes.length) {
                h.set("Content-Range", "bytes */" + bytes.length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            if (!r[1].trim().isEmpty()) to = Math.min(to, Integer.parseInt(r[1].trim()));
            h.set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
            ex.sendResponseHeaders(206, to - from + 1);
        } else {
            ex.sendResponseHeaders(200, bytes.length);
        }
        OutputStream out = ex.getResponseBody();
        out.write(bytes, from, to - from + 1);
    }

    private Map<String, String> params(HttpExchange ex) throws IOException {
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0 && URLDecoder.decode(pair.substring(0, i), "UTF-8").equals("params")) {
                String json = new String(Base64.getDecoder().decode(
                        URLDecoder.decode(pair.substring(i + 1), "UTF-8")), StandardCharsets.UTF_8);
                return gson.fromJson(json, new TypeToken<Map<String, String>>() {}.getType());
            }
        }
        return new HashMap<String, String>();
    }

    private JsonObject result(JsonObject d) {
        JsonObject o = code(OK);
        o.add("data", d);
        return o;
    }

    private static JsonObject code(int code) {
        JsonObject o = new JsonObject();
        o.addProperty("error_code", code);
        return o;
    }

    private String mediaUrl(String file) {
        return url() + "media/" + file;
    }

    private static String size(long bytes) {
        if (bytes < 1024) return bytes + "B";
        return bytes < 1024 * 1024 ? String.format(Locale.US, "%.1fK", bytes / 1024.0)
                : String.format(Locale.US, "%.1fM", bytes / 1024.0 / 1024.0);
    }

    static String md5(String s) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, hash));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
