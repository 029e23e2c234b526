// Stand-in for the app's own server, for tests and the start command: in-memory state seeded from data.json.
package com.beltevan.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

final class Store {

    static final class ApiException extends RuntimeException {
        final String code;

        ApiException(String code, String message) {
            super(message);
            this.code = code;
        }

        static ApiException error(String message) {
            return new ApiException("error", message);
        }
    }

    static final class StoredFile {
        final String contentType;
        final byte[] bytes;

        StoredFile(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final byte[] PNG = png();
    static final Comparator<JsonObject> NEWEST = Comparator.comparing((JsonObject o) -> str(o, "created_at"))
            .thenComparing(o -> i(o, "id")).reversed();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final List<String> EDITABLE = Arrays.asList(
            "nick", "name", "avatar_url", "birthday", "gender", "province_id", "subject_id");

    private final SecureRandom random = new SecureRandom();
    private final JsonObject data;
    private final Map<Integer, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, StoredFile> files = new HashMap<>();
    private final Map<String, Integer> lastIds = new HashMap<>();
    private int nextUserId;

    private Store(JsonObject data) {
        this.data = data;
        for (Map.Entry<String, JsonElement> table : data.entrySet()) {
            JsonElement v = table.getValue();
            if (v.isJsonObject() && v.getAsJsonObject().has("rows")) {
                JsonArray cols = v.getAsJsonObject().getAsJsonArray("cols");
                JsonArray rows = new JsonArray();
                for (JsonElement row : v.getAsJsonObject().getAsJsonArray("rows")) {
                    JsonObject o = new JsonObject();
                    for (int k = 0; k < cols.size(); k++) {
                        JsonElement cell = row.getAsJsonArray().get(k);
                        if (!cell.isJsonNull()) {
                            o.add(cols.get(k).getAsString(), cell);
                        }
                    }
                    rows.add(o);
                }
                table.setValue(rows);
            }
        }
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject();
            int id = user.get("id").getAsInt();
            users.put(id, user);
            nextUserId = Math.max(nextUserId, id + 1);
        }
        scan(data);
    }

    private void scan(JsonElement e) {
        if (e.isJsonObject()) {
            e.getAsJsonObject().entrySet().forEach(x -> scan(x.getValue()));
        } else if (e.isJsonArray()) {
            e.getAsJsonArray().forEach(this::scan);
        } else if (e.isJsonPrimitive() && e.getAsString().matches("https://[^/]+/.+")) {
            String path = e.getAsString().replaceFirst("https://[^/]+", "");
            String name = path.substring(path.lastIndexOf('/') + 1);
            if (name.endsWith(".pdf")) {
                files.put(path, new StoredFile("application/pdf", pdf(name.substring(0, name.length() - 4))));
            } else if (name.endsWith(".png")) {
                // Every .png link gets the same 16×9 solid-colour image, whatever the file name.
                files.put(path, new StoredFile("image/png", PNG));
            } else if (name.endsWith(".apk")) {
                // The package body is a short text line, not an installable APK.
                files.put(path, new StoredFile("application/vnd.android.package-archive",
                        ("stand-in for " + name).getBytes(StandardCharsets.UTF_8)));
            }
        }
    }

    private static byte[] pdf(String title) {
        String text = "BT /F1 24 Tf 72 760 Td (" + title.replaceAll("[^A-Za-z0-9 ._-]", "") + ") Tj ET";
        String[] objects = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Resources<</Font<</F1 4 0 R>>>>/Contents 5 0 R>>",
                "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>",
                "<</Length " + text.length() + ">>\nstream\n" + text + "\nendstream"};
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int k = 0; k < objects.length; k++) {
            xref.append(String.format("%010d 00000 n \n", sb.length()));
            sb.append(k + 1).append(" 0 obj\n").append(objects[k]).append("\nendobj\n");
        }
        int start = sb.length();
        sb.append(xref).append("trailer\n<</Size 6/Root 1 0 R>>\nstartxref\n").append(start).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static byte[] png() {
        BufferedImage image = new BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[16 * 9];
        Arrays.fill(pixels, 0x518AFF);
        image.setRGB(0, 0, 16, 9, pixels, 0, 16);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    static Store load(Path path) throws IOException {
        String text = new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
        return new Store(JsonParser.parseString(text).getAsJsonObject());
    }

    synchronized JsonObject initSetting() {
        JsonObject out = new JsonObject();
        out.add("areas", data.get("areas").deepCopy());
        out.add("default_area", find(data.getAsJsonArray("areas"), "id", data.get("default_area_id").getAsInt()).deepCopy());
        out.add("subjects", data.get("subjects").deepCopy());
        out.add("default_subject", find(data.getAsJsonArray("subjects"), "value", data.get("default_subject_value").getAsInt()).deepCopy());
        out.add("years", data.get("years").deepCopy());
        return out;
    }

    synchronized JsonObject sendSms(String phone, String type) {
        checkPhone(phone);
        if (!"AppLogin".equals(type) && !"AppChangePhone".equals(type)) {
            throw ApiException.error("短信类型不正确");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone + "|" + type, code);
        JsonObject out = new JsonObject();
        // The code is returned in the response so the client can log in without a phone. Nothing
        // is sent by SMS.
        out.addProperty("sms_code", code);
        return out;
    }

    synchronized JsonObject loginBySms(String phone, String code) {
        checkPhone(phone);
        useSmsCode(phone, "AppLogin", code);
        JsonObject user = userByPhone(phone);
        if (user == null) {
            user = new JsonObject();
            user.addProperty("id", nextUserId++);
            user.addProperty("nick", "用户" + phone.substring(phone.length() - 4));
            user.addProperty("phone", phone);
            user.addProperty("gender", 0);
            user.addProperty("is_vip", false);
            users.put(user.get("id").getAsInt(), user);
        }
        return login(user.get("id").getAsInt());
    }

    synchronized Integer viewer(String token) {
        Integer id = token == null ? null : tokens.get(token);
        return id != null && users.containsKey(id) ? id : null;
    }

    synchronized int userFor(String token) {
        Integer id = viewer(token);
        if (id == null) {
            throw new ApiException("NeedLogin", "请先登录");
        }
        return id;
    }

    JsonObject user(int id) {
        return users.get(id);
    }

    JsonObject member(int id) {
        JsonObject m = users.get(id).deepCopy();
        m.remove("phone");
        m.remove("name");
        m.remove("birthday");
        return m;
    }

    JsonObject section(String key) {
        return data.getAsJsonObject(key);
    }

    JsonArray arr(String key) {
        if (!data.has(key)) {
            data.add(key, new JsonArray());
        }
        return data.getAsJsonArray(key);
    }

    Stream<JsonObject> all(String key) {
        return each(data, key);
    }

    Stream<JsonObject> mine(String key, int userId) {
        return all(key).filter(o -> i(o, "user_id") == userId);
    }

    JsonObject byId(String key, int id) {
        return all(key).filter(o -> i(o, "id") == id).findFirst().orElse(null);
    }

    JsonObject need(String key, int id, String message) {
        JsonObject o = byId(key, id);
        refuse(o == null, message);
        return o;
    }

    JsonObject mine(String key, int id, int userId, String message) {
        JsonObject o = byId(key, id);
        refuse(o == null || i(o, "user_id") != userId, message);
        return o;
    }

    JsonObject add(String key, JsonObject o) {
        int id = Math.max(lastIds.getOrDefault(key, 0), all(key).mapToInt(x -> i(x, "id")).max().orElse(0)) + 1;
        lastIds.put(key, id);
        put(o, "id", id, "created_at", now());
        arr(key).add(o);
        return o;
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    static Stream<JsonObject> each(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || !e.isJsonArray() ? Stream.empty()
                : StreamSupport.stream(e.getAsJsonArray().spliterator(), false).map(JsonElement::getAsJsonObject);
    }

    static <T> Stream<T> reversed(Stream<T> items) {
        List<T> list = items.collect(Collectors.toCollection(ArrayList::new));
        Collections.reverse(list);
        return list.stream();
    }

    static JsonObject obj(Object... kv) {
        return put(new JsonObject(), kv);
    }

    static JsonObject put(JsonObject o, Object... kv) {
        for (int k = 0; k < kv.length; k += 2) {
            o.add((String) kv[k], GSON.toJsonTree(kv[k + 1]));
        }
        return o;
    }

    static JsonArray list(Stream<? extends JsonElement> items) {
        return items.collect(JsonArray::new, JsonArray::add, JsonArray::addAll);
    }

    static Map<String, String> pairs(String... kv) {
        Map<String, String> map = new HashMap<>();
        for (int k = 0; k < kv.length; k += 2) {
            map.put(kv[k], kv[k + 1]);
        }
        return map;
    }

    static void refuse(boolean condition, String message) {
        if (condition) {
            throw ApiException.error(message);
        }
    }

    static JsonObject row(JsonObject o) {
        return put(o.deepCopy(), "deleted_at", "", "is_publish", true);
    }

    static boolean has(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull();
    }

    static int i(JsonObject o, String k) {
        return has(o, k) ? o.get(k).getAsInt() : 0;
    }

    static double d(JsonObject o, String k) {
        return has(o, k) ? o.get(k).getAsDouble() : 0;
    }

    static String str(JsonObject o, String k) {
        return has(o, k) ? o.get(k).getAsString() : "";
    }

    static boolean bool(JsonObject o, String k) {
        return has(o, k) && o.get(k).getAsBoolean();
    }

    static boolean match(JsonObject o, String k, Integer want) {
        return want == null || want == 0 || i(o, k) == want;
    }

    synchronized JsonObject loginByToken(String token) {
        int id = userFor(token);
        tokens.remove(token);
        return login(id);
    }

    synchronized JsonObject changePhone(int userId, String newPhone, String code) {
        checkPhone(newPhone);
        useSmsCode(newPhone, "AppChangePhone", code);
        JsonObject owner = userByPhone(newPhone);
        if (owner != null && owner.get("id").getAsInt() != userId) {
            throw ApiException.error("该手机号已被其他账号绑定");
        }
        JsonObject user = users.get(userId);
        user.addProperty("phone", newPhone);
        return user.deepCopy();
    }

    synchronized JsonObject updateMember(int userId, JsonObject changes) {
        JsonObject user = users.get(userId);
        JsonObject merged = user.deepCopy();
        for (String field : EDITABLE) {
            JsonElement value = changes.get(field);
            if (value != null && !value.isJsonNull()) {
                merged.add(field, value.deepCopy());
            }
        }
        if (merged.has("province_id")) {
            JsonObject area = find(data.getAsJsonArray("areas"), "id", merged.get("province_id").getAsInt());
            if (area == null) {
                throw ApiException.error("省份不存在");
            }
            merged.add("province", area.get("name"));
        }
        if (merged.has("subject_id")) {
            JsonObject subject = find(data.getAsJsonArray("subjects"), "value", merged.get("subject_id").getAsInt());
            if (subject == null) {
                throw ApiException.error("科目不存在");
            }
            merged.add("subject", subject.get("label"));
        }
        users.put(userId, merged);
        return merged.deepCopy();
    }

    synchronized String saveFile(String prefix, String ext, StoredFile file) {
        String path = "/files/" + prefix + "/" + randomHex(16) + "." + ext;
        files.put(path, file);
        return path;
    }

    synchronized StoredFile file(String path) {
        return files.get(path);
    }

    synchronized JsonObject page(String key) {
        JsonElement page = key == null ? null : data.getAsJsonObject("pages").get(key);
        return page == null ? null : page.getAsJsonObject();
    }

    synchronized JsonObject checkVersion(String clientVersion) {
        JsonObject latest = data.getAsJsonObject("latest_version");
        boolean newer = clientVersion != null && !clientVersion.trim().isEmpty()
                && compareVersions(latest.get("version").getAsString(), clientVersion) > 0;
        JsonObject newVersion = new JsonObject();
        newVersion.add("version", latest.get("version"));
        newVersion.add("url", latest.get("url"));
        newVersion.add("update_log", latest.get("update_log"));
        JsonObject out = new JsonObject();
        out.addProperty("has_new_version", newer);
        out.addProperty("is_forced", newer && latest.get("is_forced").getAsBoolean());
        out.add("new_version", newVersion);
        return out;
    }

    synchronized JsonObject popup() {
        return data.getAsJsonObject("popup").deepCopy();
    }

    private JsonObject login(int userId) {
        String token = randomHex(32);
        tokens.put(token, userId);
        JsonObject out = new JsonObject();
        out.addProperty("token", token);
        out.add("mem_info", users.get(userId).deepCopy());
        return out;
    }

    private void useSmsCode(String phone, String type, String code) {
        String key = phone + "|" + type;
        String expected = smsCodes.get(key);
        if (expected == null || !expected.equals(code)) {
            throw ApiException.error("验证码错误");
        }
        smsCodes.remove(key);
    }

    private JsonObject userByPhone(String phone) {
        for (JsonObject user : users.values()) {
            if (user.has("phone") && phone.equals(user.get("phone").getAsString())) {
                return user;
            }
        }
        return null;
    }

    private static void checkPhone(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw ApiException.error("手机号码格式不正确");
        }
    }

    static JsonObject find(JsonArray items, String idField, int id) {
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            if (item.get(idField).getAsInt() == id) {
                return item;
            }
        }
        return null;
    }

    private static int compareVersions(String a, String b) {
        String[] pa = a.trim().split("\\.");
        String[] pb = b.trim().split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int diff = Long.compare(versionPart(pa, i), versionPart(pb, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static long versionPart(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D.*$", "") : "";
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    String randomHex(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(Character.forDigit(random.nextInt(16), 16));
        }
        return sb.toString();
    }
}
