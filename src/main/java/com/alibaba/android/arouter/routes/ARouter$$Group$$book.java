/*
 * Fills the map it is given with the single route of the book group, keyed by its path.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.beltevan.phone.android.business.book.BookPackageDetailActivity;

import java.util.Map;

public class ARouter$$Group$$book implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The key keeps mixed case while the path stored in RouteMeta is lowercased; the anonymous
    // HashMap pairs the "id" parameter with an integer type code.
    atlas.put("/book/bookPackageDetail", RouteMeta.build(RouteType.ACTIVITY, BookPackageDetailActivity.class, "/book/bookpackagedetail", "book", new java.util.HashMap<String, Integer>(){{put("id", 3); }}, -1, Integer.MIN_VALUE));
  }
}
