package com.unity3d.player;

/** The base Activity of a Unity game, as the game helper recognises it by name. */
public class UnityPlayerActivity extends android.app.Activity {
}
