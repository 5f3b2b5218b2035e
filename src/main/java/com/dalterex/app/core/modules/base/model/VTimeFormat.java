/*
 * Caches the phone's 24-hour clock setting in a static flag that stays true until init reads the
 * real value through a Context.
 */
package com.dalterex.app.core.modules.base.model;

import android.content.Context;
import android.text.format.DateFormat;

/**
 * The phone's 12/24-hour clock setting.
 */
public class VTimeFormat {

    public static boolean is24Hour = true;

    public static void init(Context context) {
        is24Hour = DateFormat.is24HourFormat(context);
    }
}
