/*
 * Fills the caller's map with the sixteen routes of the main group, each an activity route keyed
 * by its mixed-case path. Each RouteMeta carries the target activity class, a lowercased copy of
 * the path, the group name "main", and either a map from expected parameter names to integer type
 * codes or null when the screen takes none. The last two build arguments are the same -1 and
 * Integer.MIN_VALUE on every entry.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.beltevan.phone.android.business.login.LoginActivity;
import com.beltevan.phone.android.business.main.MainActivity;
import com.beltevan.phone.android.business.main.ui.bbs.discuss.detial.DiscussDetailActivity;
import com.beltevan.phone.android.business.main.ui.bbs.discuss.edit.EditDiscussActivity;
import com.beltevan.phone.android.business.message.system.SystemMessageActivity;
import com.beltevan.phone.android.business.mine.address.AddressActivity;
import com.beltevan.phone.android.business.mine.course.MyCourseActivity;
import com.beltevan.phone.android.business.mine.like.MyLikeActivity;
import com.beltevan.phone.android.business.mine.order.MyOrderActivity;
import com.beltevan.phone.android.business.mine.redeemcode.RedeemCodeActivity;
import com.beltevan.phone.android.business.pay.OrderDetailActivity;
import com.beltevan.phone.android.business.pay.coupon.CouponListActivity;
import com.beltevan.phone.android.business.qrcode.QRCodeScanActivity;
import com.beltevan.phone.android.business.search.SearchActivity;
import com.beltevan.phone.android.business.select.SelectProvinceSubjectActivity;
import com.beltevan.phone.android.business.video.AuthorAllVideoActivity;

import java.util.Map;

public class ARouter$$Group$$main implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Each parameter map is an anonymous HashMap subclass filled in its instance initializer, so
    // one expression builds and populates it inside the put call.
    atlas.put("/main/address", RouteMeta.build(RouteType.ACTIVITY, AddressActivity.class, "/main/address", "main", new java.util.HashMap<String, Integer>(){{put("pageType", 8); }}, -1, Integer.MIN_VALUE));
    // One map can hold several parameters; here "name" and "id" get different codes, 8 and 3, so
    // each extra is described by its own type.
    atlas.put("/main/authorAllVideo", RouteMeta.build(RouteType.ACTIVITY, AuthorAllVideoActivity.class, "/main/authorallvideo", "main", new java.util.HashMap<String, Integer>(){{put("name", 8); put("id", 3); }}, -1, Integer.MIN_VALUE));
    atlas.put("/main/couponList", RouteMeta.build(RouteType.ACTIVITY, CouponListActivity.class, "/main/couponlist", "main", new java.util.HashMap<String, Integer>(){{put("pageType", 8); put("selectUseType", 8); }}, -1, Integer.MIN_VALUE));
    atlas.put("/main/discussDetail", RouteMeta.build(RouteType.ACTIVITY, DiscussDetailActivity.class, "/main/discussdetail", "main", new java.util.HashMap<String, Integer>(){{put("id", 3); }}, -1, Integer.MIN_VALUE));
    // A null map, as for login, records that the route declares no parameters at all.
    atlas.put("/main/login", RouteMeta.build(RouteType.ACTIVITY, LoginActivity.class, "/main/login", "main", null, -1, Integer.MIN_VALUE));
    atlas.put("/main/main", RouteMeta.build(RouteType.ACTIVITY, MainActivity.class, "/main/main", "main", new java.util.HashMap<String, Integer>(){{put("selectIndex", 3); }}, -1, Integer.MIN_VALUE));
    atlas.put("/main/myCourse", RouteMeta.build(RouteType.ACTIVITY, MyCourseActivity.class, "/main/mycourse", "main", null, -1, Integer.MIN_VALUE));
    atlas.put("/main/myLike", RouteMeta.build(RouteType.ACTIVITY, MyLikeActivity.class, "/main/mylike", "main", null, -1, Integer.MIN_VALUE));
    // Parameter names are per route: "from" is paired with code 8 here but with 3 under
    // selectProvinceAndSubject, so one name can carry a different type on different screens.
    atlas.put("/main/myOrder", RouteMeta.build(RouteType.ACTIVITY, MyOrderActivity.class, "/main/myorder", "main", new java.util.HashMap<String, Integer>(){{put("from", 8); put("type", 8); }}, -1, Integer.MIN_VALUE));
    atlas.put("/main/orderDetail", RouteMeta.build(RouteType.ACTIVITY, OrderDetailActivity.class, "/main/orderdetail", "main", new java.util.HashMap<String, Integer>(){{put("productId", 3); put("productType", 8); }}, -1, Integer.MIN_VALUE));
    // The key need not echo the activity name: "/main/postDiscuss" opens EditDiscussActivity.
    atlas.put("/main/postDiscuss", RouteMeta.build(RouteType.ACTIVITY, EditDiscussActivity.class, "/main/postdiscuss", "main", null, -1, Integer.MIN_VALUE));
    atlas.put("/main/qrCodeScan", RouteMeta.build(RouteType.ACTIVITY, QRCodeScanActivity.class, "/main/qrcodescan", "main", null, -1, Integer.MIN_VALUE));
    atlas.put("/main/redeemCode", RouteMeta.build(RouteType.ACTIVITY, RedeemCodeActivity.class, "/main/redeemcode", "main", new java.util.HashMap<String, Integer>(){{put("redeemCode", 8); }}, -1, Integer.MIN_VALUE));
    atlas.put("/main/search", RouteMeta.build(RouteType.ACTIVITY, SearchActivity.class, "/main/search", "main", new java.util.HashMap<String, Integer>(){{put("productType", 8); }}, -1, Integer.MIN_VALUE));
    // Three parameters with codes 8, 3 and 0 make the widest map in this group; their put order
    // carries no meaning, since HashMap keeps none.
    atlas.put("/main/selectProvinceAndSubject", RouteMeta.build(RouteType.ACTIVITY, SelectProvinceSubjectActivity.class, "/main/selectprovinceandsubject", "main", new java.util.HashMap<String, Integer>(){{put("selectType", 8); put("from", 3); put("canSkip", 0); }}, -1, Integer.MIN_VALUE));
    // All keys here are distinct, so no put replaces another; a new route reusing an existing key
    // would overwrite the earlier RouteMeta through Map.put.
    atlas.put("/main/systemMessage", RouteMeta.build(RouteType.ACTIVITY, SystemMessageActivity.class, "/main/systemmessage", "main", null, -1, Integer.MIN_VALUE));
  }
}
