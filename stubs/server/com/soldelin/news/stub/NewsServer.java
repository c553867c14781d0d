// Stand-in for the app's news server (not the real one): a small HTTP server (the JDK's, with org.json) on 127.0.0.1
// that answers every endpoint ApiClient calls from the JSON files in stubs/data/ (read from the
// working directory, the project root). Posted comments, votes and sign-ins are kept in memory.
package com.soldelin.news.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Endpoints (every answer is {"status": ..., "data": ...}):
 * GET countries, leagues, tags?vid, news?offset&count[&tids&filter], news/{nid},
 * magazine/{nid}, recent, ad, otherapps?package, version?package, comments?nid&count&offset,
 * content?type&uid&offset&count, ranking?lid, matches?lid, events?mid;
 * POST login (username, password), comment (nid, comment, session), vote (action, entity_type,
 * nid, value, session); GET img/*.png and icons/*.png give a small generated PNG.
 */
public class NewsServer {

    private final HttpServer server;
    private final File dataDir = new File("stubs/data");

    private final List<Object> news;
    private final List<Object> content;
    private final List<Object> comments;
    private final List<Object> users;
    /** session key -> user */
    private final Map<String, Map<String, Object>> sessions = new HashMap<>();
    /** nid -> (uid -> 1 or -1) */
    private final Map<Integer, Map<Integer, Integer>> votes = new HashMap<>();
    private int nextCid;

    public static NewsServer start(int port) throws IOException {
        return new NewsServer(port);
    }

    private NewsServer(int port) throws IOException {
        news = list(read("news.json"));
        content = list(read("content.json"));
        comments = list(read("comments.json"));
        users = list(read("users.json"));
        for (Object c : comments) {
            nextCid = Math.max(nextCid, num(map(c).get("cid")) + 1);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } catch (Exception e) {
                    e.printStackTrace();
                    send(exchange, 500, "application/json", answer("ERROR_OCCURED", null));
                }
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> p = params(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(exchange.getRequestMethod())) {
            p.putAll(params(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        }
        if (path.startsWith("img/") || path.startsWith("icons/")) {
            // Sent as a plain file server may send it.
            send(exchange, 200, "application/octet-stream", png(path));
            return;
        }

        Object data;
        String status = "OK";
        if (path.equals("countries")) {
            data = read("countries.json");
        } else if (path.equals("leagues")) {
            data = read("leagues.json");
        } else if (path.equals("tags")) {
            data = map(read("tags.json")).get(p.get("vid"));
        } else if (path.equals("news")) {
            data = newsPage(p);
        } else if (path.startsWith("news/") || path.startsWith("magazine/")) {
            data = detail(find(Integer.parseInt(path.substring(path.indexOf('/') + 1))));
        } else if (path.equals("recent")) {
            data = recent();
        } else if (path.equals("ad")) {
            data = read("ad.json");
        } else if (path.equals("otherapps")) {
            data = otherApps(p.get("package"));
        } else if (path.equals("version")) {
            data = read("version.json");
        } else if (path.equals("comments")) {
            data = slice(commentsOf(num(p.get("nid"))), p);
        } else if (path.equals("content")) {
            data = userContent(p);
        } else if (path.equals("ranking")) {
            data = byKey(read("rankings.json"), "lid", p.get("lid"));
        } else if (path.equals("matches")) {
            data = byKey(read("matches.json"), "lid", p.get("lid"));
        } else if (path.equals("events")) {
            data = byKey(read("events.json"), "mid", p.get("mid"));
        } else if (path.equals("login")) {
            data = login(p.get("username"), p.get("password"));
            if (data == null) {
                status = "AUTHKEY_INVALID";
            }
        } else if (path.equals("comment") || path.equals("vote")) {
            Map<String, Object> user = sessions.get(p.get("session"));
            if (user == null) {
                status = "APIKEY_INVALID";
                data = null;
            } else if (path.equals("vote")) {
                data = vote(user, num(p.get("nid")), num(p.get("value")));
            } else {
                data = comment(user, num(p.get("nid")), p.get("comment"));
                if (data == null) {
                    status = "ERROR_OCCURED";
                }
            }
        } else {
            send(exchange, 404, "application/json", answer("ERROR_OCCURED", null));
            return;
        }
        if (data == null && status.equals("OK")) {
            status = "ERROR_OCCURED";
        }
        send(exchange, 200, "application/json; charset=utf-8", answer(status, data));
    }

    // ---- the endpoints ----

    /** News newest first, filtered by tids; filter=favorite keeps none when no tids are given. */
    private Object newsPage(Map<String, String> p) {
        boolean favorite = "favorite".equals(p.get("filter"));
        List<Integer> tids = new ArrayList<>();
        if (p.get("tids") != null && !p.get("tids").isEmpty()) {
            for (String tid : p.get("tids").split(",")) {
                tids.add(Integer.parseInt(tid.trim()));
            }
        }
        List<Object> items = new ArrayList<>();
        for (Object o : newest()) {
            Map<String, Object> item = map(o);
            if ((favorite || !tids.isEmpty()) && !hasTid(item, tids)) {
                continue;
            }
            items.add(summary(item));
        }
        return slice(items, p);
    }

    private Object recent() {
        List<Object> items = new ArrayList<>();
        for (Object o : newest()) {
            if (items.size() < 10) {
                items.add(summary(map(o)));
            }
        }
        return items;
    }

    private Object userContent(Map<String, String> p) {
        List<Object> items = new ArrayList<>();
        for (Object o : content) {
            Map<String, Object> item = map(o);
            if (num(item.get("uid")) == num(p.get("uid")) && String.valueOf(item.get("kind")).equals(p.get("type"))) {
                items.add(summary(item));
            }
        }
        return slice(items, p);
    }

    private Object otherApps(String packageName) {
        List<Object> apps = new ArrayList<>();
        for (Object o : list(read("otherapps.json"))) {
            if (!String.valueOf(map(o).get("url")).endsWith("/" + packageName)) {
                apps.add(o);
            }
        }
        return apps;
    }

    private Object login(String username, String password) {
        for (Object o : users) {
            Map<String, Object> user = map(o);
            if (user.get("username").equals(username) && user.get("password").equals(password)) {
                String key = UUID.randomUUID().toString();
                sessions.put(key, user);
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("uid", user.get("uid"));
                answer.put("name", user.get("name"));
                answer.put("realname", user.get("realname"));
                answer.put("picture", user.get("picture"));
                answer.put("sessionKey", key);
                return answer;
            }
        }
        return null;
    }

    /** The new comment, or null for an empty one. */
    private Object comment(Map<String, Object> user, int nid, String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("cid", nextCid++);
        c.put("nid", nid);
        c.put("uid", user.get("uid"));
        c.put("name", user.get("name"));
        c.put("picture", user.get("picture"));
        c.put("comment", text);
        c.put("created", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        comments.add(c);
        return c;
    }

    private Object vote(Map<String, Object> user, int nid, int value) {
        Map<Integer, Integer> byUser = votes.get(nid);
        if (byUser == null) {
            byUser = new HashMap<>();
            votes.put(nid, byUser);
        }
        byUser.put(num(user.get("uid")), value);
        Map<String, Object> item = find(nid);
        Map<String, Object> counts = new LinkedHashMap<>();
        counts.put("likes", likes(item, nid, 1));
        counts.put("dislikes", likes(item, nid, -1));
        return counts;
    }

    // ---- news items ----

    private Map<String, Object> find(int nid) {
        for (Object o : news) {
            if (num(map(o).get("nid")) == nid) {
                return map(o);
            }
        }
        for (Object o : content) {
            if (num(map(o).get("nid")) == nid) {
                return map(o);
            }
        }
        return null;
    }

    private List<Object> newest() {
        List<Object> items = new ArrayList<>(news);
        items.sort(new Comparator<Object>() {
            @Override
            public int compare(Object a, Object b) {
                return Long.compare(((Number) map(b).get("created")).longValue(), ((Number) map(a).get("created")).longValue());
            }
        });
        return items;
    }

    private boolean hasTid(Map<String, Object> item, List<Integer> tids) {
        for (Object tid : list(item.get("tids"))) {
            if (tids.contains(num(tid))) {
                return true;
            }
        }
        return false;
    }

    /** The full item with the current counts. */
    private Map<String, Object> detail(Map<String, Object> item) {
        if (item == null) {
            return null;
        }
        int nid = num(item.get("nid"));
        Map<String, Object> out = new LinkedHashMap<>(item);
        out.put("likeCount", likes(item, nid, 1));
        out.put("dislikeCount", likes(item, nid, -1));
        out.put("commentCount", commentsOf(nid).size());
        out.put("liked", 0);
        return out;
    }

    /** A list row: the item without body and video links. */
    private Map<String, Object> summary(Map<String, Object> item) {
        Map<String, Object> out = detail(item);
        out.remove("body");
        out.remove("videoLinks");
        return out;
    }

    private int likes(Map<String, Object> item, int nid, int value) {
        int count = item == null ? 0 : num(item.get(value == 1 ? "likeCount" : "dislikeCount"));
        Map<Integer, Integer> byUser = votes.get(nid);
        if (byUser != null) {
            for (Integer v : byUser.values()) {
                if (v == value) {
                    count++;
                }
            }
        }
        return count;
    }

    private List<Object> commentsOf(int nid) {
        List<Object> out = new ArrayList<>();
        for (Object c : comments) {
            if (num(map(c).get("nid")) == nid) {
                out.add(c);
            }
        }
        return out;
    }

    // ---- helpers ----

    private static List<Object> slice(List<Object> items, Map<String, String> p) {
        int offset = p.get("offset") == null ? 0 : Integer.parseInt(p.get("offset"));
        int count = p.get("count") == null ? 10 : Integer.parseInt(p.get("count"));
        return new ArrayList<>(items.subList(Math.min(offset, items.size()), Math.min(offset + count, items.size())));
    }

    private static List<Object> byKey(Object rows, String key, String value) {
        List<Object> out = new ArrayList<>();
        for (Object o : list(rows)) {
            if (String.valueOf(map(o).get(key)).equals(value)) {
                out.add(o);
            }
        }
        return out;
    }

    private Object read(String name) {
        try {
            return plain(new JSONTokener(new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8)).nextValue());
        } catch (IOException | JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object o) {
        return o == null ? new ArrayList<>() : (List<Object>) o;
    }

    private static int num(Object o) {
        if (o == null) {
            return 0;
        }
        return o instanceof Number ? ((Number) o).intValue() : Integer.parseInt(o.toString().trim());
    }

    private static Map<String, String> params(String text) {
        Map<String, String> p = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return p;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return p;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static byte[] answer(String status, Object data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", status);
        answer.put("data", data);
        return new JSONObject(answer).toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** A 64x64 PNG of one colour taken from the name. */
    private static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The org.json tree as plain maps and lists. */
    private static Object plain(Object o) throws JSONException {
        if (o instanceof JSONObject) {
            Map<String, Object> out = new LinkedHashMap<>();
            JSONObject object = (JSONObject) o;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                out.put(key, plain(object.get(key)));
            }
            return out;
        }
        if (o instanceof JSONArray) {
            List<Object> out = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) o).length(); i++) {
                out.add(plain(((JSONArray) o).get(i)));
            }
            return out;
        }
        return o == JSONObject.NULL ? null : o;
    }
}
