/*
 * Adds the six course-group screens to the caller's route table, one put per path, so calling
 * loadInto again replaces the same keys rather than adding entries. Every key keeps its mixed case
 * while the stored path is lower-case. All entries share the group "course" and the same last two
 * arguments.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.beltevan.phone.android.business.course.list.RecomCourseListActivity;
import com.beltevan.phone.android.business.course.offline.detail.OfflineCourseDetailActivity;
import com.beltevan.phone.android.business.course.offline.list.OfflineCourseListActivity;
import com.beltevan.phone.android.business.course.pdf.PreviewPdfActivity;
import com.beltevan.phone.android.business.video.VideoDetailActivity;
import com.beltevan.phone.android.business.video.hotvideo.HotVideoListActivity;

import java.util.Map;

public class ARouter$$Group$$course implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/course/courseList", RouteMeta.build(RouteType.ACTIVITY, RecomCourseListActivity.class, "/course/courselist", "course", null, -1, Integer.MIN_VALUE));
    atlas.put("/course/offlineCourseDetail", RouteMeta.build(RouteType.ACTIVITY, OfflineCourseDetailActivity.class, "/course/offlinecoursedetail", "course", new java.util.HashMap<String, Integer>(){{put("id", 3); }}, -1, Integer.MIN_VALUE));
    atlas.put("/course/offlineCourseList", RouteMeta.build(RouteType.ACTIVITY, OfflineCourseListActivity.class, "/course/offlinecourselist", "course", null, -1, Integer.MIN_VALUE));
    // The PDF preview is the one route that declares two parameters, "pdfUrl" and "pdfTitle", both
    // with code 8, while every "id" parameter in these routes carries code 3.
    atlas.put("/course/previewPdf", RouteMeta.build(RouteType.ACTIVITY, PreviewPdfActivity.class, "/course/previewpdf", "course", new java.util.HashMap<String, Integer>(){{put("pdfUrl", 8); put("pdfTitle", 8); }}, -1, Integer.MIN_VALUE));
    // Video routes sit under "/course" although their activities live in the video package; the
    // group string follows the path's first segment, not the package.
    atlas.put("/course/videoDetail", RouteMeta.build(RouteType.ACTIVITY, VideoDetailActivity.class, "/course/videodetail", "course", new java.util.HashMap<String, Integer>(){{put("id", 3); }}, -1, Integer.MIN_VALUE));
    atlas.put("/course/videoList", RouteMeta.build(RouteType.ACTIVITY, HotVideoListActivity.class, "/course/videolist", "course", null, -1, Integer.MIN_VALUE));
  }
}
