// Stand-in for the app's own server, for tests and the start command: a small HTTPS server answering the app's API.
package com.beltevan.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Serves the app's JSON API over HTTPS from data loaded into a Store, using a PKCS12 keystore,
 * bind address and port read from system properties. start() runs once per JVM: it builds the
 * server, starts it on daemon threads and records it in the static field. Each exchange is
 * dispatched on "METHOD path": the html page route, stored file paths, or the route table filled
 * in the constructor, whose handlers call Store, Content and Shop. API handlers run while holding
 * the store's lock, and their results or errors are wrapped in a code/message/data envelope.
 * Multipart uploads are parsed by hand and saved through the store.
 */
public final class StubServer {

    static final String FILE_HOST = "https://api.app.example";
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final Pattern DISPOSITION_PARAM = Pattern.compile(";\\s*(name|filename)=\"([^\"]*)\"");
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static HttpsServer server;

    private final Store store;
    private final Map<String, Route> routes = new HashMap<>();

    interface Route {
        JsonElement handle(Req r) throws IOException;
    }

    static final class Req {
        final HttpExchange ex;
        private final Store store;
        private final Map<String, String> query = new HashMap<>();
        private JsonObject body;

        Req(HttpExchange ex, Store store) throws UnsupportedEncodingException {
            this.ex = ex;
            this.store = store;
            String raw = ex.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                query.putIfAbsent(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8").trim());
            }
        }

        String q(String name) {
            String v = query.get(name);
            return v == null || v.isEmpty() ? null : v;
        }

        int qi(String name) {
            return Integer.parseInt(q(name));
        }

        Integer qo(String name) {
            String v = q(name);
            return v == null ? null : Integer.valueOf(v);
        }

        JsonArray page(Stream<JsonObject> items) {
            Integer offset = qo("offset");
            Integer limit = qo("limit");
            if (offset != null && offset < 0 || limit != null && (limit < 1 || limit > 100)) {
                throw Store.ApiException.error("分页参数错误");
            }
            return Store.list(items.skip(offset == null ? 0 : offset).limit(limit == null ? 20 : limit));
        }

        JsonObject body() {
            try {
                return body == null ? body = jsonBody(ex) : body;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        String s(String name) {
            return text(body(), name);
        }

        Integer b(String name) {
            JsonElement v = body().get(name);
            return v == null || v.isJsonNull() ? null : v.getAsInt();
        }

        String token() {
            return ex.getRequestHeaders().getFirst("token");
        }

        int user() {
            return store.userFor(token());
        }

        Integer viewer() {
            return store.viewer(token());
        }
    }

    private StubServer(Store store) {
        this.store = store;
        Content c = new Content(store);
        Shop s = new Shop(store, c);
        on("GET /api/school/core/initSetting", r -> store.initSetting());
        on("POST /api/member/sms/sendSms", r -> {
            String type = r.s("type");
            return store.sendSms(r.s("phone"), type.isEmpty() ? "AppLogin" : type);
        });
        on("POST /api/member/client/loginBySms", r -> store.loginBySms(r.s("mobile"), r.s("sms_code")));
        on("POST /api/member/client/loginByToken", r -> {
            JsonObject login = store.loginByToken(r.token());
            r.ex.getResponseHeaders().set("token", login.get("token").getAsString());
            return login;
        });
        on("POST /api/member/client/changePhone", r -> store.changePhone(r.user(), r.s("new_phone"), r.s("sms_code")));
        on("POST /api/member/client/updateMemberInfo", r -> store.updateMember(r.user(), r.body()));
        on("POST /api/member/upload/file", r -> {
            r.user();
            return upload(r.ex);
        });
        on("GET /api/school/core/checkVersion", r -> store.checkVersion(r.ex.getRequestHeaders().getFirst("version")));
        on("GET /api/school/adres/popup", r -> store.popup());
        on("GET /api/school/exam/headers", c::examHeaders);
        on("GET /api/school/exam/filter", c::exams);
        on("GET /api/school/exam/search", r -> r.page(c.search("exams", r).map(Store::row)));
        on("GET /api/school/article/headers", c::articleHeaders);
        on("GET /api/school/article/filter", c::articleFilter);
        on("GET /api/school/article/search", r -> r.page(c.search("articles", r).map(a -> c.article(a, r.viewer(), null))));
        on("GET /api/school/article/detail", c::articleDetail);
        on("GET /school/knowl/articleList", c::news);
        on("GET /api/school/article/myLikedArticle", c::likedArticles);
        on("GET /api/school/course/headers", c::courseHeaders);
        on("GET /api/school/course/subjectPage", c::subjectPage);
        on("GET /api/school/course/search", r -> r.page(c.search("courses", r).map(x -> c.course(x, r.viewer()))));
        on("GET /api/school/course/courseDetail", r -> c.course(store.need("courses", r.qi("id"), "课程不存在"), r.viewer()));
        on("GET /api/school/course/myCourse", c::myCourses);
        on("POST /api/school/course/videoLearnRecord", c::learn);
        on("GET /school/knowl/tagCourseList", c::tagCourses);
        on("GET /school/knowl/hotCourses", c::hotCourses);
        on("GET /school/knowl/offlineCourseList", r -> r.page(store.all("courses").filter(Content::offline).map(Store::row)));
        on("GET /api/goods/offlineCourse/detail", r -> c.offlineCourse(r.qi("id")));
        on("GET /school/adres/videoCategorys", r -> store.arr("video_categories"));
        on("GET /school/adres/hotVideos", c::hotVideos);
        on("GET /school/adres/itsVideos", c::authorVideos);
        on("GET /school/adres/subscribeVideos", c::followedVideos);
        on("GET /school/adres/videoDetail", c::video);
        on("GET /api/school/core/commentList", c::commentList);
        on("POST /api/school/core/commitComment", c::commit);
        on("POST /api/school/core/giveLike", r -> c.like(r, true));
        on("POST /api/school/core/cancelLike", r -> c.like(r, false));
        on("POST /api/school/core/clickShare", c::share);
        on("GET /api/school/post/list", r -> r.page(store.all("posts").sorted(Store.NEWEST).map(p -> c.post(p, r.viewer()))));
        on("GET /api/school/post/detail", r -> c.post(store.need("posts", r.qi("id"), "帖子不存在"), r.viewer()));
        on("POST /api/school/post/publish", c::publish);
        on("GET /api/school/doc/home", c::docHome);
        on("GET /api/school/doc/dirDocList", c::docs);
        on("GET /api/goods/goods/list", s::goods);
        on("GET /api/goods/goods/detail", r -> store.need("goods", r.qi("id"), "商品不存在"));
        on("GET /api/goods/vip/list", r -> store.arr("vip_goods"));
        on("GET /api/goods/order/product", r -> s.product(r.q("product_type"), r.qi("product_id"), r.viewer()));
        on("POST /api/goods/order/create", s::createOrder);
        on("GET /api/goods/order/myOrders", s::orders);
        on("POST /api/goods/order/close", s::closeOrder);
        on("POST /api/goods/cdkey/exchange", s::redeem);
        on("GET /api/goods/coupon/myCoupons", s::coupons);
        on("GET /api/goods/other/myAddrs", s::addresses);
        on("POST /api/goods/other/addr", s::saveAddress);
        on("DELETE /api/goods/other/addr", s::deleteAddress);
        on("GET /api/member/message/systemMessages", s::messages);
        on("GET /school/pages/my", s::minePage);
    }

    private void on(String route, Route handler) {
        routes.put(route, handler);
    }

    public static synchronized void start() {
        if (server != null) {
            return;
        }
        char[] password = "changeit".toCharArray();
        HttpsServer created;
        try {
            Store store = Store.load(Paths.get(System.getProperty("stub.data", "stubs/server/data.json")));
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("stub.keystore", "target/stub-ks.p12")))) {
                keyStore.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            try {
                created = HttpsServer.create(new InetSocketAddress(System.getProperty("stub.bind", "127.0.0.1"), Integer.getInteger("stub.port", 443)), 0);
            } catch (BindException e) {
                return;
            }
            created.setHttpsConfigurator(new HttpsConfigurator(ssl));
            StubServer handler = new StubServer(store);
            created.createContext("/", handler::handle);
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("stub server failed to start", e);
        }
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        created.setExecutor(pool);
        try {
            pool.submit(created::start).get();
        } catch (InterruptedException | ExecutionException e) {
            throw new IllegalStateException("stub server failed to start", e);
        }
        server = created;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("stub server on https://" + System.getProperty("stub.bind", "127.0.0.1") + ":" + Integer.getInteger("stub.port", 443));
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String route = ex.getRequestMethod() + " " + path;
            if ("GET /api/school/core/html".equals(route)) {
                servePage(ex);
            } else if (route.startsWith("GET /files/") || route.startsWith("GET ") && store.file(path) != null) {
                serveFile(ex, path);
            } else {
                serveApi(ex, routes.get(route));
            }
        } finally {
            ex.close();
        }
    }

    private void serveApi(HttpExchange ex, Route route) throws IOException {
        if (route == null) {
            sendJson(ex, 404, result("error", "接口不存在", null));
            return;
        }
        JsonElement data;
        try {
            synchronized (store) {
                data = route.handle(new Req(ex, store));
            }
        } catch (Store.ApiException e) {
            sendJson(ex, 200, result(e.code, e.getMessage(), null));
            return;
        } catch (RuntimeException e) {
            sendJson(ex, 200, result("error", "请求参数错误", null));
            return;
        }
        sendJson(ex, 200, result("success", "成功", data));
    }

    private JsonObject upload(HttpExchange ex) throws IOException {
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher m = BOUNDARY.matcher(contentType == null ? "" : contentType);
        if (contentType == null || !contentType.toLowerCase().startsWith("multipart/form-data") || !m.find()) {
            throw Store.ApiException.error("请使用 multipart/form-data 上传");
        }
        byte[] body = readAll(ex.getRequestBody());
        byte[] delimiter = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] nextDelimiter = ("\r\n--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new HashMap<>();
        String fileName = null;
        String fileType = null;
        byte[] fileBytes = null;
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int end = indexOf(body, nextDelimiter, start);
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (end < 0 || headerEnd < 0 || headerEnd > end) {
                throw Store.ApiException.error("上传内容格式错误");
            }
            String name = null;
            String partFile = null;
            String partType = null;
            for (String line : new String(body, start, headerEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    Matcher p = DISPOSITION_PARAM.matcher(line);
                    while (p.find()) {
                        if ("name".equals(p.group(1))) {
                            name = p.group(2);
                        } else {
                            partFile = p.group(2);
                        }
                    }
                } else if (lower.startsWith("content-type:")) {
                    partType = line.substring("content-type:".length()).trim();
                }
            }
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, end);
            if (partFile != null) {
                fileName = partFile;
                fileType = partType;
                fileBytes = content;
            } else if (name != null) {
                fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = end + 2;
        }
        if (fileBytes == null) {
            throw Store.ApiException.error("未上传文件");
        }
        String prefix = fields.containsKey("prefix") ? fields.get("prefix").trim() : "";
        if (prefix.isEmpty()) {
            prefix = "common";
        } else if (!prefix.matches("[A-Za-z0-9_-]+(/[A-Za-z0-9_-]+)*")) {
            throw Store.ApiException.error("上传目录不合法");
        }
        int dot = fileName.lastIndexOf('.');
        String ext = dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase();
        if (!ext.matches("[a-z0-9]{1,8}")) {
            ext = "bin";
        }
        if (fileType == null || fileType.isEmpty()) {
            fileType = URLConnection.guessContentTypeFromName(fileName);
        }
        String path = store.saveFile(prefix, ext,
                new Store.StoredFile(fileType == null ? "application/octet-stream" : fileType, fileBytes));
        JsonObject out = new JsonObject();
        out.addProperty("url", FILE_HOST + path);
        return out;
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        Store.StoredFile file = store.file(path);
        if (file == null) {
            sendJson(ex, 404, result("error", "文件不存在", null));
            return;
        }
        ex.getResponseHeaders().set("Content-Type", file.contentType);
        send(ex, 200, file.bytes);
    }

    private void servePage(HttpExchange ex) throws IOException {
        JsonObject page = store.page(new Req(ex, store).q("key"));
        String title = page == null ? "页面不存在" : page.get("title").getAsString();
        String body = page == null ? "<p>页面不存在</p>" : page.get("body").getAsString();
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + escapeHtml(title) + "</title></head><body><h1>" + escapeHtml(title) + "</h1>"
                + body + "</body></html>";
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        send(ex, page == null ? 404 : 200, html.getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject result(String code, String message, JsonElement data) {
        JsonObject out = new JsonObject();
        out.addProperty("code", code);
        out.addProperty("message", message);
        out.add("data", data);
        return out;
    }

    private static void sendJson(HttpExchange ex, int status, JsonObject body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(ex, status, GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject jsonBody(HttpExchange ex) throws IOException {
        String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return new JsonObject();
        }
        try {
            JsonElement parsed = JsonParser.parseString(text);
            if (parsed.isJsonObject()) {
                return parsed.getAsJsonObject();
            }
        } catch (JsonParseException ignored) {
        }
        throw Store.ApiException.error("请求参数错误");
    }

    private static String text(JsonObject body, String name) {
        JsonElement value = body.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString().trim();
    }

    private static String escapeHtml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static int indexOf(byte[] haystack, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= haystack.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (haystack[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
