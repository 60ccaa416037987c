/* Backend replacement, a stand-in for the app's API server, which can't be had: the HTTP server and its paths. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Stand-in for the app's backend (the API host, Face++ detection and the Qiniu upload host), in
 * memory, on the JDK's HTTP server. Every API path answers {"code":0,"data":...} or
 * {"code":negative,"msg":...}; signed requests are checked the way RequestParams signs them.
 */
public final class BackendServer {
    static final String DEFAULT_SEED = "stubs/server/backend/seed.json";
    static final SecureRandom RANDOM = new SecureRandom();

    /** Paths that hand out a session, so a missing or stale one is no reason to refuse them. */
    private static final Set<String> OPEN = new HashSet<String>(Arrays.asList(
            "v1.0/user/reg", "v1.0/user/sign_in", "account/get_mobile_captcha", "account/sign_up",
            "account/sign_in", "account/thirduser_bind_mobile", "account/reset_pwd"));

    private final HttpServer http;
    private final ExecutorService pool;
    private final String base;
    /**
     * The upload-token secret is fresh random bytes on each start, so tokens from one run fail in
     * the next. Qiniu signs tokens with the account's fixed SecretKey, so they do not change
     * between runs.
     */
    private final byte[] qiniuSecret = randomBytes(20);
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final Map<String, byte[]> placeholders = new HashMap<String, byte[]>();
    private final Map<String, JsonObject> moodResults = new HashMap<String, JsonObject>();
    final Accounts accounts;
    final Content content;
    final Orders orders;

    private BackendServer(int port, String seedPath) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        try {
            String text = new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8);
            JsonObject seed = JsonParser.parseString(text.replace("{base}", base)).getAsJsonObject();
            accounts = new Accounts(this, seed);
            content = new Content(this, seed);
            orders = new Orders(this, seed);
        } catch (IOException | RuntimeException e) {
            http.stop(0);
            throw e;
        }
        pool = Executors.newFixedThreadPool(4, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable task) {
                Thread thread = new Thread(task, "backend");
                thread.setDaemon(true);
                return thread;
            }
        });
        http.setExecutor(pool);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.start();
    }

    /** Starts on the port (0 = any free one) with the seed named by -Dlanatus.seed or the default. */
    public static BackendServer start(int port) {
        return start(port, System.getProperty("lanatus.seed", DEFAULT_SEED));
    }

    public static BackendServer start(int port, String seedPath) {
        try {
            return new BackendServer(port, seedPath);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** "http://127.0.0.1:PORT/": the value for -Dlanatus.api.base. */
    public String baseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS captcha made for the mobile, or null. */
    public synchronized String lastCaptcha(String mobile) {
        return accounts.lastCaptcha(mobile);
    }

    /** Lets a new captcha go to the mobile at once (one a minute otherwise). */
    public synchronized void allowNewCaptcha(String mobile) {
        accounts.allowNewCaptcha(mobile);
    }

    /** The push registration id bound to the uid, or null. */
    public synchronized String pushIdOf(int uid) {
        Accounts.User user = accounts.users.get(uid);
        return user == null ? null : user.pushId;
    }

    /** The session the server holds for the uid, or null. */
    public synchronized String sessionOf(int uid) {
        Accounts.User user = accounts.users.get(uid);
        return user == null ? null : user.session;
    }

    /** java ... backend.BackendServer [port] (default 8080). */
    public static void main(String[] args) {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend at " + server.baseUrl());
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            Req r = parse(ex);
            if (r.path.isEmpty() && r.method.equals("POST")) {
                qiniuUpload(ex, r);
            } else if (r.path.startsWith("files/")) {
                byte[] data;
                synchronized (this) {
                    data = files.get(r.path.substring(6));
                }
                send(ex, data == null ? 404 : 200, data == null ? "text/plain" : sniff(data),
                        data == null ? "not found".getBytes(StandardCharsets.UTF_8) : data);
            } else if (r.path.startsWith("img/")) {
                send(ex, 200, "image/png", placeholder(r));
            } else if (r.path.equals("v2/detection/detect")) {
                detectFace(ex, r);
            } else if (r.path.equals("mood/result")) {
                moodPage(ex, r);
            } else if (r.path.equals("share")) {
                sharePage(ex, r);
            } else {
                api(ex, r);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, Req r) throws IOException {
        JsonObject out = new JsonObject();
        int status = 200;
        synchronized (this) {
            try {
                if (!OPEN.contains(r.path)) {
                    accounts.authenticate(r);
                }
                JsonElement data = route(r);
                if (data == null) {
                    status = 404;
                    out.addProperty("code", ApiError.BAD_PARAM);
                    out.addProperty("msg", "no such path: " + r.path);
                } else {
                    out.addProperty("code", 0);
                    out.add("data", data);
                }
            } catch (ApiError e) {
                out.addProperty("code", e.code);
                out.addProperty("msg", e.getMessage());
            }
        }
        send(ex, status, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Every path the app's API classes call; null for any other. */
    private JsonElement route(Req r) throws ApiError {
        switch (r.path) {
            // UserApi
            case "v1.0/user/reg": return accounts.register(r);
            case "v1.0/user/sign_in": return accounts.signInWithToken(r);
            case "account/get_mobile_captcha": return accounts.mobileCaptcha(r);
            case "account/sign_up": return accounts.signUp(r);
            case "account/sign_in": return accounts.signIn(r);
            case "account/thirduser_bind_mobile": return accounts.bindThirdMobile(r);
            case "account/reset_pwd": return accounts.resetPassword(r);
            case "account/reset_pwd_by_old": return accounts.resetPasswordByOld(r);
            case "account/update_by_uid": return accounts.updateUser(r);
            case "account/get_user_info": return accounts.userInfo(r);
            case "account/get_address": return accounts.addresses(r);
            case "account/add_address": return accounts.saveAddress(r, true);
            case "account/update_address": return accounts.saveAddress(r, false);
            case "account/delete_address": return accounts.deleteAddress(r);
            case "user/feedback": return accounts.feedback(r);
            case "user/add_concern": return accounts.concern(r, true);
            case "user/cancel_concern": return accounts.concern(r, false);
            case "user/get_unread_notice_nums": return accounts.unreadNotices(r);
            case "user/get_notice": return accounts.notices(r);
            case "user/delete_notice": return accounts.deleteNotices(r);
            // PushApi, QiniuApi
            case "v1.0/user/push_bind": return accounts.pushBind(r);
            case "user/get_qiniu_token": r.me(); return obj("token", qiniuToken());
            // HomeApi
            case "v1.0/main/index": return content.index(r);
            case "v1.4/main/topic_details": return content.topicDetails(r);
            case "topic/query_hot": return content.hotTopics(r);
            case "goods/collect": return content.collect(r, true);
            case "goods/cancel_collect": return content.collect(r, false);
            case "goods/query_collection": return content.collections(r);
            // CategoryRequest, BoxRequest
            case "category/query": return content.categories(r);
            case "item/query_in_category": return content.itemsInCategory(r);
            case "box/get_list": return content.boxes(r, true);
            case "box/get_list_by_id": return content.boxes(r, false);
            // PostApi
            case "bbs/get_topic": return content.feedTopics();
            case "bbs/post": return content.publishPost(r);
            case "bbs/query_post": return content.queryPosts(r, null);
            case "bbs/query_my_post": return content.queryPosts(r, r.need("uiid"));
            case "bbs/get_post_details": return content.postDetails(r);
            case "bbs/query_comment": return content.comments(r);
            case "bbs/comment": return content.comment(r);
            case "bbs/like_dislike_post": return content.likePost(r);
            case "bbs/report": return content.report(r);
            case "bbs/delete_post": return content.deletePost(r);
            case "bbs/delete_comment": return content.deleteComment(r);
            case "tae/atb_items_get": return content.searchItems(r);
            case "tae/item_detail_from_tburl": return content.itemByUrl(r);
            case "tae/item_detail_v2": return content.itemDetail(r);
            // MoodFoodRequest
            case "item/mood_food": return moodFood(r);
            // OrderApi
            case "order/create": return orders.create(r);
            case "order/query": return orders.query(r);
            case "order/get_by_no": return orders.getByNo(r);
            case "order/postage": return orders.postage(r);
            case "order/update_payer_style": return orders.updatePayerStyle(r);
            case "order/cancel_by_user": return orders.cancel(r);
            case "order/get_charge": return orders.charge(r);
            case "order/express": return orders.express(r);
            default: return null;
        }
    }

    private static Req parse(HttpExchange ex) throws IOException {
        String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8");
        Req r = new Req(ex.getRequestMethod().toUpperCase(), path.startsWith("/") ? path.substring(1) : path);
        parseForm(ex.getRequestURI().getRawQuery(), r);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (m.find()) {
                parseMultipart(body, m.group(1), r);
            }
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), r);
        }
        return r;
    }

    private static void parseForm(String text, Req r) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            r.add(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /** multipart/form-data: parts with a filename or a binary type go to files, others to params. */
    private static void parseMultipart(byte[] body, String boundary, Req r) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length + 2;
            int headersEnd = indexOf(body, headerEnd, start);
            int next = headersEnd < 0 ? -1 : indexOf(body, delimiter, headersEnd + 4);
            if (next < 0) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, next - 2));
            String name = headerValue(headers, "name");
            String lower = headers.toLowerCase();
            if (name != null) {
                if (headerValue(headers, "filename") != null || lower.contains("octet-stream") || lower.contains("image/")) {
                    r.files.put(name, content);
                } else {
                    r.add(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerValue(String headers, String key) {
        Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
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
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String sniff(byte[] data) {
        if (data.length > 3 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8) {
            return "image/jpeg";
        }
        if (data.length > 4 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G') {
            return "image/png";
        }
        return "application/octet-stream";
    }

    // ---------------------------------------------------------------- Qiniu, images, Face++, mood

    /** A Qiniu upload token: accessKey:sign:urlsafe-base64 put policy {scope, deadline}. */
    private String qiniuToken() {
        String policy = b64(("{\"scope\":\"lanatus\",\"deadline\":" + (now() + 3600) + "}").getBytes(StandardCharsets.UTF_8));
        return "lanatus:" + b64(hmac(policy)) + ":" + policy;
    }

    private boolean validQiniuToken(String token) {
        String[] parts = token == null ? new String[0] : token.split(":");
        // Only the HMAC signature and the deadline are checked. The scope is never compared with
        // the upload, whereas Qiniu stores the upload in the bucket that the scope names.
        if (parts.length != 3 || !parts[1].equals(b64(hmac(parts[2])))) {
            return false;
        }
        JsonObject policy = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8)).getAsJsonObject();
        return policy.get("deadline").getAsLong() >= now();
    }

    /** Qiniu form upload: multipart token, key (optional, else the file's etag), file. */
    private void qiniuUpload(HttpExchange ex, Req r) throws IOException {
        JsonObject out = new JsonObject();
        int status = 200;
        byte[] data = r.files.get("file");
        ex.getResponseHeaders().set("X-Reqid", b64(randomBytes(12)));
        if (!validQiniuToken(r.p("token"))) {
            status = 401;
            out.addProperty("error", "bad token");
        } else if (data == null) {
            status = 400;
            out.addProperty("error", "file not specified");
        } else {
            String hash = etag(data);
            String key = r.p("key") == null ? hash : r.p("key");
            synchronized (this) {
                files.put(key, data);
            }
            out.addProperty("hash", hash);
            out.addProperty("key", key);
        }
        send(ex, status, "application/json", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The GET URL of an uploaded key; full URLs pass through. */
    String fileUrl(String key) {
        return key == null || key.isEmpty() || key.toLowerCase().startsWith("http") ? key : base + "files/" + key;
    }

    /** Qiniu's etag: 0x16 + sha1 up to 4 MB, else 0x96 + sha1 of the 4 MB blocks' sha1s. */
    static String etag(byte[] data) {
        try {
            int block = 4 << 20;
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            if (data.length <= block) {
                return b64(concat(new byte[]{0x16}, sha1.digest(data)));
            }
            ByteArrayOutputStream hashes = new ByteArrayOutputStream();
            for (int i = 0; i < data.length; i += block) {
                hashes.write(MessageDigest.getInstance("SHA-1").digest(Arrays.copyOfRange(data, i, Math.min(data.length, i + block))));
            }
            return b64(concat(new byte[]{(byte) 0x96}, sha1.digest(hashes.toByteArray())));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** img/NAME.png?c=rrggbb[&w=&h=]: a solid placeholder picture for the seed's image URLs. */
    private synchronized byte[] placeholder(Req r) throws IOException, ApiError {
        String key = r.path + "?" + r.p("c") + r.p("w") + r.p("h");
        byte[] png = placeholders.get(key);
        if (png == null) {
            String colour = r.p("c") == null ? "cccccc" : r.p("c");
            BufferedImage image = new BufferedImage(r.i("w", 320), r.i("h", 240), BufferedImage.TYPE_INT_RGB);
            int rgb = Integer.parseInt(colour, 16);
            for (int y = 0; y < image.getHeight(); y++) {
                for (int x = 0; x < image.getWidth(); x++) {
                    image.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            png = out.toByteArray();
            placeholders.put(key, png);
        }
        return png;
    }

    /**
     * Face++ v2 detection: one face whose smiling value is the image's mean brightness, 0-100; a
     * picture of one flat colour (brightness within a few steps, for JPEG noise) holds none.
     */
    private void detectFace(HttpExchange ex, Req r) throws IOException {
        // Only a multipart part named img is read. The api_key and api_secret that Face++ v2
        // detection requires are not checked, and the url parameter that Face++ accepts in place
        // of an upload is ignored.
        byte[] img = r.files.get("img");
        BufferedImage image = img == null ? null : ImageIO.read(new ByteArrayInputStream(img));
        JsonObject out = new JsonObject();
        if (image == null) {
            out.addProperty("error", "IMAGE_ERROR_UNSUPPORTED_FORMAT");
            out.addProperty("error_code", 1003);
            send(ex, 400, "application/json", out.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        int w = image.getWidth();
        int h = image.getHeight();
        int step = Math.max(1, (int) Math.sqrt((double) w * h / 40000));
        double sum = 0;
        double min = 255;
        double max = 0;
        int count = 0;
        for (int y = 0; y < h; y += step) {
            for (int x = 0; x < w; x += step) {
                int rgb = image.getRGB(x, y);
                double brightness = 0.299 * ((rgb >> 16) & 0xff) + 0.587 * ((rgb >> 8) & 0xff) + 0.114 * (rgb & 0xff);
                sum += brightness;
                min = Math.min(min, brightness);
                max = Math.max(max, brightness);
                count++;
            }
        }
        double smiling = Math.round(sum / count / 255.0 * 100000) / 1000.0;
        JsonArray faces = new JsonArray();
        // At most one face is returned, and whether it appears depends only on the brightness
        // spread. Face++ returns one entry for each face it finds.
        if (max - min > 8) {
            // The position is fixed: centred at 50,50 and covering the whole image. Smiling is the
            // only attribute given. Face++ reports where each found face actually lies.
            faces.add(obj("face_id", hex(16), "tag", "",
                    "attribute", obj("smiling", obj("value", smiling)),
                    "position", obj("center", obj("x", 50.0, "y", 50.0), "width", 100.0, "height", 100.0)));
        }
        out.add("face", faces);
        out.addProperty("img_id", hex(16));
        out.addProperty("img_width", w);
        out.addProperty("img_height", h);
        out.addProperty("session_id", hex(16));
        send(ex, 200, "application/json", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** item/mood_food {smile}: picks the seed's mood food for the level; data {url, uuid}. */
    private JsonElement moodFood(Req r) throws ApiError {
        double smile = r.d("smile");
        JsonObject pick = null;
        for (JsonElement e : content.seed.getAsJsonArray("mood_foods")) {
            if (e.getAsJsonObject().get("min_smile").getAsDouble() <= smile) {
                pick = e.getAsJsonObject();
            }
        }
        if (pick == null) {
            throw new ApiError(ApiError.BAD_PARAM, "bad smile");
        }
        String uuid = hex(16);
        JsonObject result = pick.deepCopy();
        result.addProperty("smile", smile);
        moodResults.put(uuid, result);
        return obj("url", base + "mood/result", "uuid", uuid);
    }

    /** The page item/mood_food points at: the food picked for that smile. */
    private void moodPage(HttpExchange ex, Req r) throws IOException {
        JsonObject result;
        JsonObject item;
        synchronized (this) {
            result = moodResults.get(r.p("uuid"));
            item = result == null ? null : content.single(result.get("item_id").getAsInt());
        }
        if (result == null) {
            send(ex, 404, "text/html; charset=utf-8", "<html><body>not found</body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String html = "<html><head><meta charset=\"utf-8\"><title>" + esc(result.get("title").getAsString()) + "</title></head><body>"
                + "<h1>" + esc(result.get("title").getAsString()) + "</h1>"
                + "<p>smile " + result.get("smile").getAsDouble() + "</p>"
                + "<p>" + esc(result.get("text").getAsString()) + "</p>"
                + (item == null ? "" : "<img src=\"" + esc(item.get("item_img_urls").getAsString().split(",")[0]) + "\"><p>"
                + esc(item.get("item_title").getAsString()) + "</p>")
                + "</body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** The page a share link opens: share?kind=topic|post|user|pay&id=. */
    String shareUrl(String kind, String id) {
        return base + "share?kind=" + kind + "&id=" + id;
    }

    private void sharePage(HttpExchange ex, Req r) throws IOException {
        String kind = String.valueOf(r.p("kind"));
        String id = String.valueOf(r.p("id"));
        String[] page;
        synchronized (this) {
            if (kind.equals("user")) {
                Accounts.User u = accounts.byUiid(id);
                page = u == null ? null : new String[]{u.nickname, u.signature};
            } else if (kind.equals("pay")) {
                page = orders.sharePage(id);
            } else {
                page = content.sharePage(kind, id);
            }
        }
        if (page == null) {
            send(ex, 404, "text/html; charset=utf-8", "<html><body>not found</body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String html = "<html><head><meta charset=\"utf-8\"><title>" + esc(String.valueOf(page[0])) + "</title></head><body>"
                + "<h1>" + esc(String.valueOf(page[0])) + "</h1><p>" + esc(String.valueOf(page[1])) + "</p></body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- helpers

    /** Pages a list: data[key] = one page, data.page_cursor only while more entries follow. */
    static JsonObject page(JsonObject data, String key, List<? extends JsonElement> all, Req r, int size) throws ApiError {
        int from = cursorOffset(r.p("page_cursor"));
        JsonArray list = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + size); i++) {
            list.add(all.get(i));
        }
        data.add(key, list);
        if (from + size < all.size()) {
            data.addProperty("page_cursor", b64(("p" + (from + size)).getBytes(StandardCharsets.UTF_8)));
        }
        return data;
    }

    static int cursorOffset(String cursor) throws ApiError {
        if (cursor == null || cursor.isEmpty()) {
            return 0;
        }
        try {
            String text = new String(Base64.getUrlDecoder().decode(cursor), StandardCharsets.UTF_8);
            if (text.startsWith("p")) {
                return Integer.parseInt(text.substring(1));
            }
        } catch (IllegalArgumentException e) {
            // falls through to the error below
        }
        throw new ApiError(ApiError.BAD_PARAM, "bad page_cursor");
    }

    /** A JSON object from key, value pairs; null values are left out. */
    static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            Object v = keyValues[i + 1];
            String k = (String) keyValues[i];
            if (v == null) {
                continue;
            } else if (v instanceof JsonElement) {
                o.add(k, (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty(k, (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty(k, (Boolean) v);
            } else {
                o.addProperty(k, v.toString());
            }
        }
        return o;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : randomBytes(bytes)) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    static byte[] randomBytes(int n) {
        byte[] bytes = new byte[n];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    private byte[] hmac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(qiniuSecret, "HmacSHA1"));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String b64(byte[] data) {
        return Base64.getUrlEncoder().encodeToString(data);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
