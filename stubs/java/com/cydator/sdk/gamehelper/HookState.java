package com.cydator.sdk.gamehelper;

/**
 * Stand-in part: reads back what the native hook engine stand-in (stubs/native/sygamehelper.c)
 * was told through Jni, so a host run can print the hook's state. Load Jni first.
 */
public class HookState {
    public static native int hookType();

    public static native String libraryPath();

    public static native boolean enabled();

    public static native float multiplier();
}
