/*
 * Maps each ThanosSelfLog.LogLevel ordinal to a case number, V to 1 through E to 5, so a switch
 * can branch on the level; unlisted ordinals stay 0.
 */
package com.liulishuo.thanossdk.utils;

public final class LogLevelMapping {
  public static final int[] $EnumSwitchMapping$0 = new int[ThanosSelfLog.LogLevel.values().length];

  static {
    $EnumSwitchMapping$0[ThanosSelfLog.LogLevel.V.ordinal()] = 1;
    $EnumSwitchMapping$0[ThanosSelfLog.LogLevel.D.ordinal()] = 2;
    $EnumSwitchMapping$0[ThanosSelfLog.LogLevel.I.ordinal()] = 3;
    $EnumSwitchMapping$0[ThanosSelfLog.LogLevel.W.ordinal()] = 4;
    $EnumSwitchMapping$0[ThanosSelfLog.LogLevel.E.ordinal()] = 5;
  }
}
