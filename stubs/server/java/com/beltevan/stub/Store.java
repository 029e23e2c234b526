// Stand-in for the app's own server, for tests and the start command: in-memory state seeded from data.json.
package com.beltevan.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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

    private static final List<String> EDITABLE = Arrays.asList(
            "nick", "name", "avatar_url", "birthday", "gender", "province_id", "subject_id");

    private final SecureRandom random = new SecureRandom();
    private final JsonObject data;
    private final Map<Integer, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, StoredFile> files = new HashMap<>();
    private int nextUserId;

    private Store(JsonObject data) {
        this.data = data;
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject();
            int id = user.get("id").getAsInt();
            users.put(id, user);
            nextUserId = Math.max(nextUserId, id + 1);
        }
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

    synchronized int userFor(String token) {
        Integer id = token == null ? null : tokens.get(token);
        if (id == null || !users.containsKey(id)) {
            throw new ApiException("NeedLogin", "请先登录");
        }
        return id;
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

    private static JsonObject find(JsonArray items, String idField, int id) {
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

    private String randomHex(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(Character.forDigit(random.nextInt(16), 16));
        }
        return sb.toString();
    }
}
