/*
 * Maps each main-page tab, by its ordinal, to a case number: ANNOUNCEMENT 1, EXAM 2, COURSE 3,
 * BOOKS 4, MINE 5.
 */
package com.beltevan.phone.android.business.main;

import com.beltevan.phone.android.business.main.ui.MainTabIndex;

/**
 * 主页标签到 switch 分支序号的映射。
 */
public final class MainTabStatusMap {
  /**
   * Length follows MainTabIndex.values(), so a tab added without an entry below reads 0.
   */
  public static final int[] $SwitchMap$com$beltevan$phone$android$business$main$ui$MainTabIndex = new int[MainTabIndex.values().length];

  static {
    // Indexing by ordinal() keeps each tab's number even if the enum's constants are reordered.
    $SwitchMap$com$beltevan$phone$android$business$main$ui$MainTabIndex[MainTabIndex.ANNOUNCEMENT.ordinal()] = 1;
    $SwitchMap$com$beltevan$phone$android$business$main$ui$MainTabIndex[MainTabIndex.EXAM.ordinal()] = 2;
    $SwitchMap$com$beltevan$phone$android$business$main$ui$MainTabIndex[MainTabIndex.COURSE.ordinal()] = 3;
    $SwitchMap$com$beltevan$phone$android$business$main$ui$MainTabIndex[MainTabIndex.BOOKS.ordinal()] = 4;
    $SwitchMap$com$beltevan$phone$android$business$main$ui$MainTabIndex[MainTabIndex.MINE.ordinal()] = 5;
  }
}
