/*
 * Static switch over android.util.Log: every call is dropped unless initLog(true) ran first, and
 * null messages or throwables are skipped. The flag is shared by the whole process.
 */
package com.zaltedex.express.smc.utils;

import android.util.Log;

public class LogUtil {
	
	private static boolean isOpenLog = false;

	public static void initLog(boolean isOpen){
		LogUtil.isOpenLog = isOpen;
	}

	public static void e(String tag,String info){
		if(isOpenLog && info != null)
			Log.e(tag, info);
	}

	/**
	 * The throwable's message becomes the log text, and the throwable itself supplies the stack
	 * trace.
	 */
	public static void e(String tag,Throwable tr){
		if(isOpenLog && tr != null)
			Log.e(tag, tr.getMessage(), tr);
	}

	public static void w(String tag,String info){
		if(isOpenLog && info != null)
			Log.w(tag, info);
	}

	public static void w(String tag,Throwable tr){
		if(isOpenLog && tr != null)
			Log.w(tag, tr.getMessage(), tr);
	}

	public static void i(String tag,String info){
		if(isOpenLog && info != null)
			Log.i(tag, info);
	}

	public static void d(String tag,String info){
		if(isOpenLog && info != null)
			Log.d(tag, info);
	}

	public static void v(String tag,String info){
		if(isOpenLog && info != null)
			Log.v(tag, info);
	}
}
