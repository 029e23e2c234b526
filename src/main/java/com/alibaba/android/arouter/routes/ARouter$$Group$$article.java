/*
 * Registers the two article screens in the route table the caller passes in. Each loadInto call
 * puts one ACTIVITY entry per path. The entry is keyed by the mixed-case path, while the RouteMeta
 * stores the lower-case path and the group "article".
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.beltevan.phone.android.business.article.ArticleListActivity;
import com.beltevan.phone.android.business.article.detail.ArticleDetailActivity;

import java.util.Map;

public class ARouter$$Group$$article implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/article/articleList", RouteMeta.build(RouteType.ACTIVITY, ArticleListActivity.class, "/article/articlelist", "article", null, -1, Integer.MIN_VALUE));
    // Only the detail route declares a parameter, "id"; the list route passes null.
    atlas.put("/article/articleDetail", RouteMeta.build(RouteType.ACTIVITY, ArticleDetailActivity.class, "/article/articledetail", "article", new java.util.HashMap<String, Integer>(){{put("id", 3); }}, -1, Integer.MIN_VALUE));
  }
}
