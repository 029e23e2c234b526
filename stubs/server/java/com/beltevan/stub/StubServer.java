// Stand-in for the app's own server, for tests and the start command: a small HTTPS server answering the app's API.
package com.beltevan.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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

public final class StubServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final String FILE_HOST = "https://api.app.example";
    private static final Pattern DISPOSITION_PARAM = Pattern.compile(";\\s*(name|filename)=\"([^\"]*)\"");
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static HttpsServer server;

    private final Store store;

    private StubServer(Store store) {
        this.store = store;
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
                created = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("stub.port", 443)), 0);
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
        System.out.println("stub server on https://127.0.0.1:" + Integer.getInteger("stub.port", 443));
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String route = ex.getRequestMethod() + " " + path;
            if ("GET /api/school/core/html".equals(route)) {
                servePage(ex);
            } else if (route.startsWith("GET /files/")) {
                serveFile(ex, path);
            } else {
                serveApi(ex, route);
            }
        } finally {
            ex.close();
        }
    }

    private void serveApi(HttpExchange ex, String route) throws IOException {
        JsonElement data;
        try {
            switch (route) {
                case "GET /api/school/core/initSetting":
                    data = store.initSetting();
                    break;
                case "POST /api/member/sms/sendSms": {
                    JsonObject body = jsonBody(ex);
                    String type = text(body, "type");
                    data = store.sendSms(text(body, "phone"), type.isEmpty() ? "AppLogin" : type);
                    break;
                }
                case "POST /api/member/client/loginBySms": {
                    JsonObject body = jsonBody(ex);
                    data = store.loginBySms(text(body, "mobile"), text(body, "sms_code"));
                    break;
                }
                case "POST /api/member/client/loginByToken": {
                    JsonObject login = store.loginByToken(token(ex));
                    ex.getResponseHeaders().set("token", login.get("token").getAsString());
                    data = login;
                    break;
                }
                case "POST /api/member/client/changePhone": {
                    int userId = store.userFor(token(ex));
                    JsonObject body = jsonBody(ex);
                    data = store.changePhone(userId, text(body, "new_phone"), text(body, "sms_code"));
                    break;
                }
                case "POST /api/member/client/updateMemberInfo": {
                    int userId = store.userFor(token(ex));
                    data = store.updateMember(userId, jsonBody(ex));
                    break;
                }
                case "POST /api/member/upload/file":
                    store.userFor(token(ex));
                    data = upload(ex);
                    break;
                case "GET /api/school/core/checkVersion":
                    data = store.checkVersion(ex.getRequestHeaders().getFirst("version"));
                    break;
                case "GET /api/school/adres/popup":
                    data = store.popup();
                    break;
                default:
                    sendJson(ex, 404, result("error", "接口不存在", null));
                    return;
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
        JsonObject page = store.page(queryParam(ex.getRequestURI().getRawQuery(), "key"));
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

    private static String token(HttpExchange ex) {
        return ex.getRequestHeaders().getFirst("token");
    }

    private static String queryParam(String rawQuery, String name) throws UnsupportedEncodingException {
        if (rawQuery == null) {
            return null;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            if (key.equals(name)) {
                return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return null;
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
