package org.cocos2dx.lib;

/** The base Activity of a Cocos2d-x game, as the game helper recognises it by name. */
public class Cocos2dxActivity extends android.app.Activity {
}
