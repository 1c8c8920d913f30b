package com.bytedance.hume.readapk;

import android.content.Context;

/**
 * Stand-in for the SDK that reads a channel packed into the APK (com.bytedance.hume.readapk).
 * This build packs none, so there is no channel.
 */
public class HumeSDK {
    public static String getChannel(Context context) {
        return null;
    }
}
