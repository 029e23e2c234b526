/*
 * Maps each okdownload download status, by its ordinal, to a case number: COMPLETED 1, PENDING 2,
 * RUNNING 3.
 */
package com.beltevan.phone.android.business.course.dialog;

import com.liulishuo.okdownload.StatusUtil;

/**
 * 下载状态到 switch 分支序号的映射。
 */
public final class CourseDialogStatusMap {
  /**
   * Sized from the status count; any status not set below keeps 0, so it matches no numbered case.
   */
  public static final int[] $SwitchMap$com$liulishuo$okdownload$StatusUtil$Status = new int[StatusUtil.Status.values().length];

  static {
    $SwitchMap$com$liulishuo$okdownload$StatusUtil$Status[StatusUtil.Status.COMPLETED.ordinal()] = 1;
    $SwitchMap$com$liulishuo$okdownload$StatusUtil$Status[StatusUtil.Status.PENDING.ordinal()] = 2;
    $SwitchMap$com$liulishuo$okdownload$StatusUtil$Status[StatusUtil.Status.RUNNING.ordinal()] = 3;
  }
}
