package com.base.lib.util;

import android.content.Context;

import common.lib.base.util.DeviceUtils;

public class InviteUtils {

    /** The user's invite code: the device id, as the invite screen shows it. */
    public static String getInviteCode(Context context) {
        return DeviceUtils.getDeviceId(context);
    }
}
