/*
 * Puts the exam-list route into the caller's route table under "/exam/examList". It declares no
 * parameters, so its parameter map is null, and the path stored in RouteMeta is the lower-case
 * form of the key.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.beltevan.phone.android.business.exam.ExamListActivity;

import java.util.Map;

public class ARouter$$Group$$exam implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/exam/examList", RouteMeta.build(RouteType.ACTIVITY, ExamListActivity.class, "/exam/examlist", "exam", null, -1, Integer.MIN_VALUE));
  }
}
