/*
 * Registers the course-detail screen under the "home" group: the path starts with "/home" although
 * the activity lives in the course package, and its single declared parameter is "id".
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.beltevan.phone.android.business.course.CourseDetailActivity;

import java.util.Map;

public class ARouter$$Group$$home implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/home/courseDetail", RouteMeta.build(RouteType.ACTIVITY, CourseDetailActivity.class, "/home/coursedetail", "home", new java.util.HashMap<String, Integer>(){{put("id", 3); }}, -1, Integer.MIN_VALUE));
  }
}
