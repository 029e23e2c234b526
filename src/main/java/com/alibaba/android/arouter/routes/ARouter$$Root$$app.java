/*
 * Maps each of nine group names to the class that holds that group's routes, storing classes
 * rather than already filled route tables.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$app implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    // Each key matches the group string its class passes to RouteMeta.build, as the book, main and
    // mine classes show.
    routes.put("article", ARouter$$Group$$article.class);
    routes.put("book", ARouter$$Group$$book.class);
    routes.put("course", ARouter$$Group$$course.class);
    routes.put("exam", ARouter$$Group$$exam.class);
    routes.put("goods", ARouter$$Group$$goods.class);
    routes.put("home", ARouter$$Group$$home.class);
    routes.put("main", ARouter$$Group$$main.class);
    routes.put("mine", ARouter$$Group$$mine.class);
    routes.put("vip", ARouter$$Group$$vip.class);
  }
}
