// Shop side of the stub server: goods, orders with WeChat pay parameters, coupons, addresses, redeem codes and messages.
package com.beltevan.stub;

import com.beltevan.stub.Store.ApiException;
import com.beltevan.stub.StubServer.Req;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.Map;

import static com.beltevan.stub.Store.*;

final class Shop {

    private static final Map<String, String> USE = pairs("all", "全场通用", "course", "仅限网课使用",
            "offlineCourse", "仅限线下课使用", "goods", "仅限图书商品使用", "vip", "仅限会员卡使用");
    private static final Map<String, String> ORDER_STATES = pairs("bought", "paid", "paying", "unpaid", "refound", "refunded");

    private final Store s;
    private final Content content;
    private int orderSeq;

    Shop(Store s, Content content) {
        this.s = s;
        this.content = content;
    }

    JsonElement goods(Req r) {
        int area = r.qi("uuid");
        refuse(find(s.arr("areas"), "id", area) == null, "地区不存在");
        return r.page(s.all("goods").filter(g -> !has(g, "areas") || g.getAsJsonArray("areas").size() == 0
                || g.getAsJsonArray("areas").contains(new JsonPrimitive(area))));
    }

    JsonObject product(String type, int id, Integer viewer) {
        JsonObject p;
        double price;
        if ("course".equals(type) || "offlineCourse".equals(type)) {
            p = s.byId("courses", id);
            refuse(p == null || "offlineCourse".equals(type) && !Content.offline(p), "课程不存在");
            price = d(p, viewer != null && bool(s.user(viewer), "is_vip") ? "vip_sale_price" : "sale_price");
        } else if ("goods".equals(type) || "vip".equals(type)) {
            p = s.need("goods".equals(type) ? "goods" : "vip_goods", id, "商品不存在");
            price = d(p, "sale_price");
        } else {
            throw ApiException.error("商品类型不正确");
        }
        return obj("id", id, "title", str(p, "title"), "cover", str(p, has(p, "cover") ? "cover" : "intro_pic"),
                "sale_price", price);
    }

    private static boolean usable(JsonObject coupon) {
        return !bool(coupon, "is_used") && str(coupon, "valid_end").compareTo(now()) > 0;
    }

    JsonElement createOrder(Req r) {
        int u = r.user();
        String type = r.s("product_type");
        int id = r.b("product_id");
        Integer couponId = r.b("coupon_id");
        Integer addressId = r.b("addr_id");
        JsonObject product = product(type, id, u);
        refuse(!"goods".equals(type) && !"vip".equals(type) && content.access(u, s.byId("courses", id)), "您已拥有该课程");
        if ("goods".equals(type)) {
            refuse(addressId == null, "请选择收货地址");
            s.mine("addresses", addressId, u, "收货地址不存在");
        }
        double price = d(product, "sale_price");
        JsonObject coupon = couponId == null ? null : s.mine("coupons", couponId, u, "优惠券不存在");
        if (coupon != null) {
            String use = str(coupon, "use_type");
            refuse(!usable(coupon) || !"all".equals(use) && !use.equals(type), "该优惠券不可用于此商品");
            refuse(price < d(coupon, "min_point"), "未满足优惠券使用条件");
            price = Math.max(0, Math.round((price - d(coupon, "amount")) * 100) / 100.0);
            coupon.addProperty("is_used", true);
        }
        String tid = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + String.format("%04d", ++orderSeq);
        boolean paid = price == 0;
        s.add("orders", obj("tid", tid, "user_id", u, "product_type", type, "product_id", id, "paid", price,
                "coupon_id", couponId, "addr_id", "goods".equals(type) ? addressId : null, "state", paid ? "paid" : "unpaid"));
        if (paid) {
            grant(u, type, id);
            message(u, "订单支付成功", "订单" + tid + "已支付：" + str(product, "title"));
        }
        return obj("tid", tid, "paid", paid, "pay_params", paid ? null : payParams(tid));
    }

    private JsonObject payParams(String tid) {
        JsonObject wx = s.section("wxpay");
        String nonce = s.randomHex(32);
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        // The prepay id is built here from the order number. A real WeChat Pay prepay id comes
        // from WeChat's own order API, so these parameters cannot complete a payment with WeChat.
        String prepay = "wx" + tid;
        String text = "appid=" + str(wx, "appid") + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid="
                + str(wx, "partner_id") + "&prepayid=" + prepay + "&timestamp=" + time + "&key=" + str(wx, "key");
        try {
            String sign = String.format("%032X", new BigInteger(1,
                    MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
            return obj("appid", str(wx, "appid"), "partnerId", str(wx, "partner_id"), "prepayId", prepay,
                    "sign", sign, "nonceStr", nonce, "timeStamp", time, "packageValue", "Sign=WXPay");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void grant(int u, String type, int id) {
        if ("vip".equals(type)) {
            s.user(u).addProperty("is_vip", true);
        } else if (!"goods".equals(type)) {
            s.add("owned", obj("user_id", u, "course_id", id));
        }
    }

    private void message(int u, String title, String text) {
        s.add("messages", obj("user_id", u, "title", title, "content", text));
    }

    JsonElement orders(Req r) {
        int u = r.user();
        String state = ORDER_STATES.get(r.q("type"));
        refuse(state == null, "订单类型不正确");
        return r.page(s.mine("orders", u).filter(o -> state.equals(str(o, "state"))).sorted(NEWEST).map(o -> {
            JsonObject p = product(str(o, "product_type"), i(o, "product_id"), null);
            return put(o.deepCopy(), "product_title", p.get("title"), "product_cover", p.get("cover"));
        }));
    }

    JsonElement closeOrder(Req r) {
        int u = r.user();
        String tid = r.s("tid");
        JsonObject order = s.mine("orders", u).filter(o -> tid.equals(str(o, "tid"))).findFirst()
                .orElseThrow(() -> ApiException.error("订单不存在"));
        refuse(!"unpaid".equals(str(order, "state")), "只能关闭未支付的订单");
        order.addProperty("state", "closed");
        if (has(order, "coupon_id")) {
            s.byId("coupons", i(order, "coupon_id")).addProperty("is_used", false);
        }
        return obj("tid", tid, "state", "closed");
    }

    JsonElement redeem(Req r) {
        int u = r.user();
        String code = r.s("code");
        JsonObject key = s.all("redeem_codes").filter(k -> str(k, "code").equalsIgnoreCase(code)).findFirst()
                .orElseThrow(() -> ApiException.error("兑换码不存在"));
        refuse(has(key, "used_by"), "兑换码已被使用");
        String title;
        if (has(key, "coupon")) {
            JsonObject coupon = s.add("coupons", put(key.getAsJsonObject("coupon").deepCopy(), "user_id", u, "is_used", false));
            title = d(coupon, "amount") + "元优惠券";
        } else {
            String type = str(key, "product_type");
            int id = i(key, "product_id");
            title = str(product(type, id, u), "title");
            refuse(!"vip".equals(type) && content.access(u, s.byId("courses", id)), "您已拥有该课程");
            grant(u, type, id);
        }
        put(key, "used_by", u, "used_at", now());
        message(u, "兑换成功", "兑换码" + str(key, "code") + "已兑换：" + title);
        return obj("title", title);
    }

    JsonElement coupons(Req r) {
        int u = r.user();
        String type = r.q("type");
        String use = r.q("use_type");
        refuse(!"valid".equals(type) && !"invalid".equals(type), "优惠券类型不正确");
        return r.page(s.mine("coupons", u).filter(c -> usable(c) == "valid".equals(type)
                && (use == null || "all".equals(use) || "all".equals(str(c, "use_type")) || use.equals(str(c, "use_type"))))
                .map(c -> put(c.deepCopy(), "userTypeIntro", USE.get(str(c, "use_type")))));
    }

    JsonElement addresses(Req r) {
        return r.page(s.mine("addresses", r.user()).sorted(Comparator.comparing((JsonObject a) -> bool(a, "is_default"))
                .thenComparing(a -> i(a, "id")).reversed()).map(JsonObject::deepCopy));
    }

    JsonElement saveAddress(Req r) {
        int u = r.user();
        JsonObject b = r.body();
        Integer id = r.b("id");
        String name = r.s("name");
        String phone = r.s("phone");
        refuse(name.isEmpty() || phone.isEmpty() || r.s("province").isEmpty() || r.s("city").isEmpty()
                || r.s("county").isEmpty() || r.s("address").isEmpty(), "请将收货信息填写完整后保存");
        refuse(name.length() > 12, "收货人姓名长度需要在1-12个字之间");
        refuse(!phone.matches("1\\d{10}"), "请输入正确的手机号");
        JsonObject a = id == null ? s.add("addresses", obj("user_id", u)) : s.mine("addresses", id, u, "地址不存在");
        for (String k : new String[]{"name", "phone", "province", "city", "county", "address"}) {
            a.addProperty(k, r.s(k));
        }
        boolean def = bool(b, "is_default") || s.mine("addresses", u).noneMatch(x -> x != a && bool(x, "is_default"));
        if (def) {
            s.mine("addresses", u).forEach(x -> x.addProperty("is_default", false));
        }
        a.addProperty("is_default", def);
        return a.deepCopy();
    }

    JsonElement deleteAddress(Req r) {
        int u = r.user();
        JsonObject a = s.mine("addresses", r.qi("id"), u, "地址不存在");
        s.arr("addresses").remove(a);
        if (bool(a, "is_default")) {
            s.mine("addresses", u).max(Comparator.comparing(x -> i(x, "id"))).ifPresent(x -> x.addProperty("is_default", true));
        }
        return null;
    }

    JsonElement messages(Req r) {
        int u = r.user();
        return r.page(s.all("messages").filter(m -> !has(m, "user_id") || i(m, "user_id") == u).sorted(NEWEST)
                .map(JsonObject::deepCopy));
    }

    JsonElement minePage(Req r) {
        int u = r.user();
        return obj("member_info", s.user(u).deepCopy(), "course_count", s.mine("owned", u).count(),
                "unpaid_order_count", s.mine("orders", u).filter(o -> "unpaid".equals(str(o, "state"))).count(),
                "coupon_count", s.mine("coupons", u).filter(Shop::usable).count());
    }
}
