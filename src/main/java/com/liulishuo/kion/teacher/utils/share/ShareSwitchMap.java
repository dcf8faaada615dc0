/*
 * Lookup tables that turn enum ordinals into small case numbers, for switching on EnumShareType
 * and EnumThirdPartyApp. Each array is sized to its enum's constant count and filled once in the
 * static initializer; slots for constants not listed stay 0.
 */
package com.liulishuo.kion.teacher.utils.share;

import com.liulishuo.kion.teacher.entity.jsmodel.share.EnumShareType;
import com.liulishuo.kion.teacher.entity.jsmodel.share.EnumThirdPartyApp;

public final class ShareSwitchMap {
    /**
     * Holds the same EnumShareType numbers as the long-named table but is a separate array.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[EnumShareType.values().length];
    public static final int[] $SwitchMap$com$liulishuo$kion$teacher$entity$jsmodel$share$EnumShareType;
    public static final int[] $SwitchMap$com$liulishuo$kion$teacher$entity$jsmodel$share$EnumThirdPartyApp;

    static {
        $EnumSwitchMapping$0[EnumShareType.Invalid.ordinal()] = 1;
        $EnumSwitchMapping$0[EnumShareType.Link.ordinal()] = 2;
        // Sizing by values().length gives every ordinal a slot, so looking up any constant never
        // goes out of range.
        $SwitchMap$com$liulishuo$kion$teacher$entity$jsmodel$share$EnumShareType = new int[EnumShareType.values().length];
        $SwitchMap$com$liulishuo$kion$teacher$entity$jsmodel$share$EnumShareType[EnumShareType.Invalid.ordinal()] = 1;
        $SwitchMap$com$liulishuo$kion$teacher$entity$jsmodel$share$EnumShareType[EnumShareType.Link.ordinal()] = 2;
        $SwitchMap$com$liulishuo$kion$teacher$entity$jsmodel$share$EnumThirdPartyApp = new int[EnumThirdPartyApp.values().length];
        $SwitchMap$com$liulishuo$kion$teacher$entity$jsmodel$share$EnumThirdPartyApp[EnumThirdPartyApp.Invalid.ordinal()] = 1;
        $SwitchMap$com$liulishuo$kion$teacher$entity$jsmodel$share$EnumThirdPartyApp[EnumThirdPartyApp.WeChat.ordinal()] = 2;
        // Example: QQ's ordinal indexes the slot set to 3, Invalid's the slot set to 1.
        $SwitchMap$com$liulishuo$kion$teacher$entity$jsmodel$share$EnumThirdPartyApp[EnumThirdPartyApp.QQ.ordinal()] = 3;
    }
}
