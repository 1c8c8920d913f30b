/*
 * Static settings store. The floating ball position is saved in a private SharedPreferences file,
 * while the speed, enable, alpha and show-ball flags live only in memory and reset with the
 * process. initSharedPreferences must run before any position getter or setter, because sp is null
 * until then. All accessors lock on the class.
 */
package com.cydator.sdk.gamehelper;

import android.content.Context;
import android.content.SharedPreferences;

import com.cydator.sdk.gamehelper.widget.Util;

public class SpUtil {
	private static final String KEY_SETTINGS = "HelperSpUtil";
	private static boolean enable = false;
	private static  boolean alpha = false;
	private static boolean showball = false;
	private static int speed = 1;
	private static SharedPreferences sp;
	public static void initSharedPreferences(Context context) {
		sp = context.getSharedPreferences(KEY_SETTINGS, Context.MODE_PRIVATE);
	}
	
	public synchronized static int getFloatingX() {
		return sp.getInt("HELP_FLOATING_X",0);
	}
	public synchronized static int getFloatingY() {
		// With nothing saved, Y defaults to a third of the screen height, so a new ball sits one
		// third of the way down.
		return sp.getInt("HELP_FLOATING_Y", Util.screenHeight() / 3);
	}
	public synchronized static void setFloatingX(int value) {
		// commit writes to disk synchronously on the calling thread.
		sp.edit().putInt("HELP_FLOATING_X", value).commit();
	}
	public synchronized static void setFloatingY(int value) {
		sp.edit().putInt("HELP_FLOATING_Y", value).commit();
	}
	
	public synchronized static void setIsEnableSpeed(boolean en) {
		enable = en;
	}
	
	public synchronized static void setAlpha(boolean al) {
		alpha = al;
	}
	
	public synchronized static boolean isAlpha() {
		return alpha;
	}
	
	public synchronized static boolean isShowBall() {
		return showball;
	}
	
	public synchronized static void setShowBall(boolean show) {
		showball = show;
	}
	
	public synchronized static int getIntSpeed() {
		return speed;
	}
	
	public synchronized static void setIntSpeed(int s) {
		speed = s;
	}
	
	public synchronized static boolean getIsEnableSpeed() {
		return enable;
	}

}
