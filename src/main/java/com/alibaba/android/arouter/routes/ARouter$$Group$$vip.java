/*
 * Adds the VIP intro screen to the caller's route table in group "vip"; its parameter map holds
 * the single key "productId", not the "id" used by the other detail routes.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.beltevan.phone.android.business.pay.vip.intro.VipIntroActivity;

import java.util.Map;

public class ARouter$$Group$$vip implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/vip/vipIntro", RouteMeta.build(RouteType.ACTIVITY, VipIntroActivity.class, "/vip/vipintro", "vip", new java.util.HashMap<String, Integer>(){{put("productId", 3); }}, -1, Integer.MIN_VALUE));
  }
}
