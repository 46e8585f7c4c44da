// Stand-in for com.umeng.commonsdk.UMConfigure of the Umeng analytics SDK: nothing is set up.
package com.umeng.commonsdk;

import android.content.Context;

/**
 * Umeng setup. init does nothing.
 */
public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    /**
     * Does nothing, where the real init starts the Umeng SDK with this key and channel.
     */
    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
