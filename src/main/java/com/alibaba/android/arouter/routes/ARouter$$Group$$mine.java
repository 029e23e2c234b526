/*
 * Adds the four routes of the mine group to the caller's map, each keyed by its mixed-case path
 * and pointing at an activity with a lowercased path and the group name "mine".
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.beltevan.phone.android.business.message.detail.MessageDetailActivity;
import com.beltevan.phone.android.business.mine.info.UserInfoActivity;
import com.beltevan.phone.android.business.mine.more.MineMoreActivity;
import com.beltevan.phone.android.business.mine.phone.PhoneEditActivity;

import java.util.Map;

public class ARouter$$Group$$mine implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Only messageDetail declares a parameter, "message", with type code 9; the other three routes
    // pass null because they take none.
    atlas.put("/mine/messageDetail", RouteMeta.build(RouteType.ACTIVITY, MessageDetailActivity.class, "/mine/messagedetail", "mine", new java.util.HashMap<String, Integer>(){{put("message", 9); }}, -1, Integer.MIN_VALUE));
    // The -1 and Integer.MIN_VALUE arguments are identical for every route in this group.
    atlas.put("/mine/more", RouteMeta.build(RouteType.ACTIVITY, MineMoreActivity.class, "/mine/more", "mine", null, -1, Integer.MIN_VALUE));
    atlas.put("/mine/phoneEdit", RouteMeta.build(RouteType.ACTIVITY, PhoneEditActivity.class, "/mine/phoneedit", "mine", null, -1, Integer.MIN_VALUE));
    atlas.put("/mine/userInfo", RouteMeta.build(RouteType.ACTIVITY, UserInfoActivity.class, "/mine/userinfo", "mine", null, -1, Integer.MIN_VALUE));
  }
}
