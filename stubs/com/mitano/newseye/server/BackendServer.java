// Stand-in for the app's REST backend (stubs/): a small HTTP server (JDK com.sun.net.httpserver + Gson) that
// serves every path NetRequest builds. State lives in memory, seeded from seed.json beside this class (read
// from the class path) on each start.
package com.mitano.newseye.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class BackendServer {

    private static final Gson GSON = new Gson();
    private static final String TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String[] MEMBER_FIELDS = {"nickname", "openid", "name", "headimgurl", "unit", "typeId",
            "email", "mobile", "sex", "city", "province", "country"};
    private static final String[] ENTITY_FIELDS = {"articleId", "banner", "shareUrl", "shareTitle", "shareImgUrl",
            "shareContent", "title", "liveStatus", "tag", "beginTime", "width", "height"};
    private static final String[] POST_FIELDS = {"aid", "mid", "type", "content", "talkName", "articleTitle",
            "articleUrl", "articleDesc"};
    private static final Pattern ATTR = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|([^;\\s]*))");
    private static final byte[] CRLF = {'\r', '\n'};
    private static final byte[] HEAD_END = {'\r', '\n', '\r', '\n'};

    private final HttpServer server;
    private final String baseUrl;
    private JsonArray memberTypes;
    private final Map<String, JsonObject> activities = new LinkedHashMap<>();
    private final Map<String, JsonObject> members = new LinkedHashMap<>();
    /** Activity ids per member; a member without an entry (every new one) takes part in all activities. */
    private final Map<String, List<String>> memberActivities = new HashMap<>();
    private final List<JsonObject> posts = new ArrayList<>();
    private final Map<String, StoredFile> files = new HashMap<>();
    /** One counter for new members, posts and stored files. */
    private int nextId = 1;

    private static class StoredFile {
        final byte[] data;
        final String mime;

        StoredFile(byte[] data, String mime) {
            this.data = data;
            this.mime = mime;
        }
    }

    private static class Part {
        String fileName;
        String mime;
        byte[] data;
    }

    /** Starts a fresh, newly seeded server on 127.0.0.1; port 0 takes a free port. */
    public static BackendServer start(int port) throws IOException {
        BackendServer backend = new BackendServer(port);
        backend.server.start();
        return backend;
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = start(Integer.parseInt(args[0]));
        System.out.println("backend stand-in at " + backend.baseUrl());
    }

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        seed();
        server.createContext("/", this::serve);
    }

    /** "http://127.0.0.1:PORT/", ending with a slash as NetRequest's base does. */
    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
    }

    private void seed() throws IOException {
        JsonObject seed;
        try (Reader in = new InputStreamReader(BackendServer.class.getResourceAsStream("seed.json"),
                StandardCharsets.UTF_8)) {
            seed = GSON.fromJson(in, JsonObject.class);
        }
        memberTypes = seed.getAsJsonArray("memberTypes");
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("files").entrySet()) {
            files.put(e.getKey(), new StoredFile(e.getValue().getAsString().getBytes(StandardCharsets.UTF_8),
                    mime(e.getKey(), null, null)));
        }
        for (JsonElement e : seed.getAsJsonArray("activities")) {
            JsonObject a = e.getAsJsonObject();
            String banner = a.get("banner").getAsString();
            // a banner named in the seed but not among its files is drawn as a plain image of the given size
            if (!banner.isEmpty() && !files.containsKey(banner)) {
                files.put(banner, new StoredFile(plainPng(a.get("width").getAsInt(), a.get("height").getAsInt()),
                        "image/png"));
            }
            for (String key : new String[] {"banner", "shareUrl", "shareImgUrl"}) {
                a.addProperty(key, expand(a.get(key).getAsString()));
            }
            activities.put(a.get("articleId").getAsString(), a);
        }
        for (JsonElement e : seed.getAsJsonArray("members")) {
            JsonObject m = e.getAsJsonObject();
            String id = m.get("id").getAsString();
            if (m.has("activities")) {
                List<String> ids = new ArrayList<>();
                for (JsonElement aid : m.remove("activities").getAsJsonArray()) {
                    ids.add(aid.getAsString());
                }
                memberActivities.put(id, ids);
            }
            for (String f : MEMBER_FIELDS) {
                m.addProperty(f, m.has(f) ? m.get(f).getAsString() : "");
            }
            m.addProperty("headimgurl", expand(m.get("headimgurl").getAsString()));
            members.put(id, m);
            nextId = Math.max(nextId, Integer.parseInt(id) + 1);
        }
    }

    /** A seed value that is a file name becomes the URL of that file on this server. */
    private String expand(String value) {
        return value.isEmpty() || value.startsWith("http") ? value : baseUrl + "files/" + value;
    }

    private static byte[] plainPng(int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, 0xC8D2DC);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private synchronized void serve(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath().substring(1);
            if ("GET".equals(method) && path.startsWith("files/")) {
                StoredFile file = files.get(path.substring("files/".length()));
                if (file == null) {
                    send(ex, 404, "text/plain", new byte[0]);
                } else {
                    send(ex, 200, file.mime, file.data);
                }
                return;
            }
            Map<String, String> params = new HashMap<>();
            List<Part> uploads = new ArrayList<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            byte[] body = readAll(ex.getRequestBody());
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.toLowerCase().startsWith("multipart/")) {
                parseMultipart(body, attributes(contentType).get("boundary"), params, uploads);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            JsonObject answer = route(method, path.split("/", -1), params, uploads);
            if (answer == null) {
                send(ex, 404, "text/plain", new byte[0]);
            } else {
                send(ex, 200, "application/json;charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(ex, 200, "application/json;charset=utf-8", code(500).toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject route(String method, String[] s, Map<String, String> p, List<Part> uploads) throws Exception {
        boolean get = "GET".equals(method);
        boolean post = "POST".equals(method);
        int n = s.length;
        String last = s[n - 1];
        switch (s[0]) {
            case "member":
                if (post && n == 2 && s[1].isEmpty()) return addMember(p);
                if (post && n == 3 && s[1].equals("login") && last.equals("json")) return login(p);
                if (get && n == 3 && last.equals("json")) return weChatLogin(s[1]);
                if (post && n == 2) return updateMember(s[1], p);
                if (get && n == 4 && s[2].equals("activities") && last.equals("json")) return activityList(s[1]);
                return null;
            case "memberType":
                return get && n == 2 && last.equals("json") ? data(memberTypes.deepCopy()) : null;
            case "activity":
                if (!get || !last.equals("json")) return null;
                if (n == 3) return activity(s[1]);
                if (n == 6 && s[2].equals("member") && s[4].equals("contents")) return contents(s[1], s[3]);
                if (n == 4 && s[2].equals("comments")) return comments(s[1], p.get("lastTime"));
                if (n == 4 && s[2].equals("visits")) return visits(s[1]);
                return null;
            case "liveReport":
                if (post && n == 2 && s[1].equals("add")) return addPost(p);
                if (get && n == 3 && s[1].equals("mediaToken") && last.equals("json")) return mediaToken(p);
                if (post && n == 3 && last.equals("update")) return updatePost(s[1], p);
                if (get && n == 3 && last.equals("delete")) return deletePost(s[1]);
                return null;
            case "uploadFile":
            case "uploadMultipleFile2":
                return post && n == 1 ? upload(uploads) : null;
            default:
                return null;
        }
    }

    // ---- members

    private JsonObject addMember(Map<String, String> p) {
        boolean byEmail = "email".equals(p.get("loginType"));
        String key = byEmail ? "email" : "openid";
        String value = need(p, key);
        if (value.isEmpty()) {
            throw new IllegalArgumentException("no " + key);
        }
        if (findMember(key, value) != null) {
            return code(1);
        }
        JsonObject m = new JsonObject();
        String id = String.valueOf(nextId++);
        m.addProperty("id", id);
        for (String f : MEMBER_FIELDS) {
            m.addProperty(f, value(p, f));
        }
        if (byEmail) {
            m.addProperty("pwd", need(p, "pwd"));
        }
        members.put(id, m);
        return info(answerMember(m));
    }

    private JsonObject updateMember(String id, Map<String, String> p) {
        JsonObject m = members.get(id);
        if (m == null) {
            return code(1);
        }
        for (String f : MEMBER_FIELDS) {
            if (p.containsKey(f)) {
                m.addProperty(f, p.get(f));
            }
        }
        return info(answerMember(m));
    }

    private JsonObject login(Map<String, String> p) {
        String email = need(p, "email");
        String password = need(p, "password");
        JsonObject m = email.isEmpty() ? null : findMember("email", email);
        if (m == null || !m.has("pwd") || !m.get("pwd").getAsString().equals(password)) {
            return code(1);
        }
        return info(answerMember(m));
    }

    private JsonObject weChatLogin(String openid) {
        JsonObject m = openid.isEmpty() ? null : findMember("openid", openid);
        return m == null ? code(1) : info(answerMember(m));
    }

    private JsonObject findMember(String key, String value) {
        for (JsonObject m : members.values()) {
            if (m.get(key).getAsString().equals(value)) {
                return m;
            }
        }
        return null;
    }

    /** The member as the app reads it: without the password, with the name of its type. */
    private JsonObject answerMember(JsonObject m) {
        JsonObject answer = m.deepCopy();
        answer.remove("pwd");
        String typeName = "";
        for (JsonElement t : memberTypes) {
            if (t.getAsJsonObject().get("id").getAsString().equals(m.get("typeId").getAsString())) {
                typeName = t.getAsJsonObject().get("name").getAsString();
            }
        }
        answer.addProperty("type", typeName);
        return answer;
    }

    // ---- activities

    private JsonObject activityList(String memberId) {
        if (!members.containsKey(memberId)) {
            return code(1);
        }
        List<String> ids = memberActivities.get(memberId);
        JsonArray list = new JsonArray();
        for (JsonObject a : activities.values()) {
            if (ids == null || ids.contains(a.get("articleId").getAsString())) {
                JsonObject entity = new JsonObject();
                for (String f : ENTITY_FIELDS) {
                    entity.add(f, a.get(f));
                }
                list.add(entity);
            }
        }
        return list.size() == 0 ? code(1) : data(list);
    }

    private JsonObject activity(String id) {
        JsonObject a = activities.get(id);
        if (a == null) {
            return code(1);
        }
        // each look at an activity's detail counts as a visit
        a.addProperty("visits", a.get("visits").getAsInt() + 1);
        return data(detail(a, null));
    }

    private JsonObject contents(String aid, String mid) {
        JsonObject a = activities.get(aid);
        if (a == null) {
            return code(1);
        }
        JsonObject detail = detail(a, mid);
        return detail.getAsJsonObject("List").getAsJsonArray("tablelist").size() == 0 ? code(1) : data(detail);
    }

    /** {"info":{id,title,topics,streams},"List":{"tablelist":[posts of the activity (of mid when given), newest first]}} */
    private JsonObject detail(JsonObject a, String mid) {
        String aid = a.get("articleId").getAsString();
        JsonObject info = new JsonObject();
        info.addProperty("id", aid);
        info.add("title", a.get("title"));
        info.add("topics", a.get("topics"));
        info.add("streams", a.get("streams"));
        JsonArray table = new JsonArray();
        for (int i = posts.size() - 1; i >= 0; i--) {
            JsonObject post = posts.get(i);
            if (post.get("aid").getAsString().equals(aid) && (mid == null || post.get("mid").getAsString().equals(mid))) {
                table.add(post);
            }
        }
        JsonObject list = new JsonObject();
        list.add("tablelist", table);
        JsonObject detail = new JsonObject();
        detail.add("info", info);
        detail.add("List", list);
        return detail;
    }

    private JsonObject comments(String id, String lastTime) throws Exception {
        JsonObject a = activities.get(id);
        if (a == null) {
            return code(1);
        }
        SimpleDateFormat format = new SimpleDateFormat(TIME);
        format.setLenient(false);
        Date after = lastTime == null || lastTime.isEmpty() ? null : format.parse(lastTime);
        JsonArray list = new JsonArray();
        for (JsonElement c : a.getAsJsonArray("comments")) {
            if (after == null || format.parse(c.getAsJsonObject().get("time").getAsString()).after(after)) {
                list.add(c);
            }
        }
        return list.size() == 0 ? code(1) : data(list);
    }

    private JsonObject visits(String id) {
        JsonObject a = activities.get(id);
        return a == null ? code(1) : data(new JsonPrimitive(a.get("visits").getAsInt()));
    }

    // ---- live reports

    private JsonObject addPost(Map<String, String> p) throws IOException {
        String type = need(p, "type");
        if (!activities.containsKey(need(p, "aid")) || !members.containsKey(need(p, "mid"))) {
            return code(1);
        }
        JsonObject post = new JsonObject();
        String id = String.valueOf(nextId++);
        post.addProperty("id", id);
        for (String f : POST_FIELDS) {
            post.addProperty(f, value(p, f));
        }
        post.addProperty("videoUrl", "");
        JsonArray images = new JsonArray();
        String fileUrls = p.get("fileUrls");
        JsonArray urls = fileUrls == null || fileUrls.isEmpty() ? null : GSON.fromJson(fileUrls, JsonArray.class);
        if (urls != null) {
            for (JsonElement e : urls) {
                String url = e.getAsJsonObject().get("url").getAsString();
                if ("video".equals(type)) {
                    post.addProperty("videoUrl", url);
                } else {
                    images.add(image(url));
                }
            }
        }
        post.add("images", images);
        post.addProperty("pubTime", new SimpleDateFormat(TIME).format(new Date()));
        posts.add(post);
        return info(idOnly(id));
    }

    /** A LiveImages entry; width and height are read from the image when it is a file of this server. */
    private JsonObject image(String url) throws IOException {
        JsonObject image = new JsonObject();
        image.addProperty("sourceUrl", url);
        image.addProperty("smallImageUrl", url);
        image.addProperty("imageUrl", url);
        String prefix = baseUrl + "files/";
        StoredFile file = url.startsWith(prefix) ? files.get(url.substring(prefix.length())) : null;
        BufferedImage read = file == null ? null : ImageIO.read(new ByteArrayInputStream(file.data));
        image.addProperty("width", read == null ? 0 : read.getWidth());
        image.addProperty("height", read == null ? 0 : read.getHeight());
        return image;
    }

    private JsonObject updatePost(String id, Map<String, String> p) {
        JsonObject post = findPost(id);
        if (post == null) {
            return code(1);
        }
        for (String f : POST_FIELDS) {
            if (p.containsKey(f)) {
                post.addProperty(f, p.get(f));
            }
        }
        return info(idOnly(id));
    }

    private JsonObject deletePost(String id) {
        JsonObject post = findPost(id);
        if (post == null) {
            return code(1);
        }
        posts.remove(post);
        return code(0);
    }

    private JsonObject findPost(String id) {
        for (JsonObject post : posts) {
            if (post.get("id").getAsString().equals(id)) {
                return post;
            }
        }
        return null;
    }

    private JsonObject mediaToken(Map<String, String> p) {
        JsonObject token = new JsonObject();
        token.addProperty("mediaToken", need(p, "type") + ":" + UUID.randomUUID());
        return data(token);
    }

    // ---- uploads

    private JsonObject upload(List<Part> uploads) throws IOException {
        if (uploads.isEmpty()) {
            return code(1);
        }
        JsonArray urls = new JsonArray();
        for (Part part : uploads) {
            String ext = "";
            int dot = part.fileName.lastIndexOf('.');
            if (dot >= 0 && part.fileName.substring(dot).toLowerCase().matches("\\.[a-z0-9]{1,5}")) {
                ext = part.fileName.substring(dot).toLowerCase();
            }
            String name = (nextId++) + ext;
            files.put(name, new StoredFile(part.data, mime(part.fileName, part.mime, part.data)));
            JsonObject url = new JsonObject();
            url.addProperty("url", baseUrl + "files/" + name);
            urls.add(url);
        }
        return data(urls);
    }

    /** By the file name, else by the first bytes, else the part's own type when it is a mime type. */
    private static String mime(String fileName, String partType, byte[] data) throws IOException {
        String guessed = URLConnection.guessContentTypeFromName(fileName);
        if (guessed == null && data != null) {
            guessed = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(data));
        }
        if (guessed != null) {
            return guessed;
        }
        return partType != null && partType.contains("/") ? partType : "application/octet-stream";
    }

    // ---- envelope

    private static JsonObject code(int code) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        return o;
    }

    private static JsonObject data(JsonElement data) {
        JsonObject o = code(0);
        o.add("data", data);
        return o;
    }

    private static JsonObject info(JsonElement info) {
        JsonObject d = new JsonObject();
        d.add("info", info);
        return data(d);
    }

    private static JsonObject idOnly(String id) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        return o;
    }

    // ---- request parsing

    private static String need(Map<String, String> p, String key) {
        String value = p.get(key);
        if (value == null) {
            throw new IllegalArgumentException("missing " + key);
        }
        return value;
    }

    private static String value(Map<String, String> p, String key) {
        String value = p.get(key);
        return value == null ? "" : value;
    }

    private static void parseForm(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /** key=value and key="value" attributes of a header value (Content-Type, Content-Disposition). */
    private static Map<String, String> attributes(String header) {
        Map<String, String> map = new HashMap<>();
        Matcher m = ATTR.matcher(header);
        while (m.find()) {
            map.put(m.group(1).toLowerCase(), m.group(2) != null ? m.group(2) : m.group(3));
        }
        return map;
    }

    /** multipart/form-data: text parts go to params, parts with a file name to files. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, List<Part> files) {
        if (boundary == null || boundary.isEmpty()) {
            throw new IllegalArgumentException("no boundary");
        }
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        // a leading CRLF lets the first boundary line match like the others
        byte[] all = new byte[body.length + 2];
        all[0] = '\r';
        all[1] = '\n';
        System.arraycopy(body, 0, all, 2, body.length);
        int pos = indexOf(all, delimiter, 0);
        if (pos < 0) {
            throw new IllegalArgumentException("no parts");
        }
        while (true) {
            pos += delimiter.length;
            if (pos + 1 < all.length && all[pos] == '-' && all[pos + 1] == '-') {
                return;
            }
            int lineEnd = indexOf(all, CRLF, pos);
            int headEnd = indexOf(all, HEAD_END, pos);
            int next = headEnd < 0 ? -1 : indexOf(all, delimiter, headEnd + 4);
            if (lineEnd < 0 || next < 0) {
                throw new IllegalArgumentException("malformed multipart body");
            }
            String headers = new String(all, lineEnd + 2, Math.max(0, headEnd - lineEnd - 2), StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(all, headEnd + 4, next);
            Map<String, String> disposition = null;
            String type = null;
            for (String line : headers.split("\r\n")) {
                int colon = line.indexOf(':');
                String name = colon < 0 ? "" : line.substring(0, colon).trim().toLowerCase();
                if (name.equals("content-disposition")) {
                    disposition = attributes(line.substring(colon + 1));
                } else if (name.equals("content-type")) {
                    type = line.substring(colon + 1).trim();
                }
            }
            if (disposition == null || disposition.get("name") == null) {
                throw new IllegalArgumentException("part without a name");
            }
            if (disposition.containsKey("filename")) {
                Part part = new Part();
                part.fileName = disposition.get("filename");
                part.mime = type;
                part.data = data;
                files.add(part);
            } else {
                params.put(disposition.get("name"), new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String mime, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", mime);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
