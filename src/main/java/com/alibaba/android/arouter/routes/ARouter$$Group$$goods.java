/*
 * Fills the caller's route table with the two goods screens, both activity routes in group
 * "goods", each keyed by its mixed-case path with a lower-case copy kept in the RouteMeta.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.beltevan.phone.android.business.pay.goods.GoodsDetailActivity;
import com.beltevan.phone.android.business.pay.goods.list.GoodsListActivity;

import java.util.Map;

public class ARouter$$Group$$goods implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The detail route declares an "id" parameter; the list route below passes null instead.
    atlas.put("/goods/goodsDetail", RouteMeta.build(RouteType.ACTIVITY, GoodsDetailActivity.class, "/goods/goodsdetail", "goods", new java.util.HashMap<String, Integer>(){{put("id", 3); }}, -1, Integer.MIN_VALUE));
    atlas.put("/goods/goodsList", RouteMeta.build(RouteType.ACTIVITY, GoodsListActivity.class, "/goods/goodslist", "goods", null, -1, Integer.MIN_VALUE));
  }
}
