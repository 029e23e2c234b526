/*
 * Holds fixed arrays of style attribute IDs, one array per view kind; values in each array are in
 * ascending order.
 */
package com.beltevan.phone.android;

/**
 * 样式属性 ID 数组。
 */
public final class AttrIds {
  public static final int[] clearEditTextAttrs = {2130968766, 2130968767, 2130968768};

  public static final int[] itemAttrs = {2130969388, 2130969389, 2130969390, 2130969391, 2130969392, 2130969393, 2130969394, 2130969395};

  public static final int[] iconAttrs = {2130969023};

  /**
   * Same contents as iconAttrs.
   */
  public static final int[] statusBarHolderAttrs = {2130969023};

  public static final int[] userCenterItemAttrs = {2130968813, 2130968826, 2130968827, 2130968828, 2130968829, 2130968830, 2130969360, 2130969370, 2130969371, 2130969372, 2130969525, 2130969532};

  /**
   * Same contents, in the same order, as userCenterItemAttrs.
   */
  public static final int[] titleAttrs = {2130968813, 2130968826, 2130968827, 2130968828, 2130968829, 2130968830, 2130969360, 2130969370, 2130969371, 2130969372, 2130969525, 2130969532};
}
