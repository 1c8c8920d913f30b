/*
 * Integer codes for the host engine kind, passed to the native setHH call.
 */
package com.cydator.sdk.gamehelper;

public class HookType {
    public static final int UNKNOW = 0;/*未知*/
    public static final int COCOS2DX = 1;
    public static final int UNITY3D = 2;
    public static final int UNITY3D_MONO = 3;
    public static final int UNITY3D_IL2 = 4;
}
