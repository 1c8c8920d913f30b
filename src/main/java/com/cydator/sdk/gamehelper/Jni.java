/*
 * Java side of the native speed library. It works out which engine base class the host Activity
 * extends, finds the matching engine library, loads the native libraries and switches the hook on.
 * init must come first: it sets hookType, passes the library path and sets isLoad. startHook then
 * acts only while isLoad is true, and only once, because isHook stays true on the singleton.
 */
package com.cydator.sdk.gamehelper;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Method;

public class Jni {
	private static Jni _instance;
	/**
	 * Path handed to setLL. It defaults to the system libc and is replaced by a Unity engine
	 * library when one is found.
	 */
	private String libc;
	private boolean isHook = false;
	private boolean isLoad = false;
	public int hookType = HookType.UNKNOW;
	public boolean isSimulator;

	public native int setHH(int type);//开启Hook
	public native float setM(float speed);//修改速度
	public native boolean setEE(boolean enable);//启动速度
	public native void setLL(String so); //Libc库的位置
	public native long getTime();//获取时间，已经被修改
	
	public static Jni getInstance() {
		if (_instance == null)
			_instance = new Jni();
		return _instance;
	}
	
	private void  printPath(File[] files) {
		for (File file : files) {
            if (file.isDirectory()) {
                printPath(file.listFiles());
            } else {
                Log.i("Jni", file.getAbsolutePath());
            }
        }
	}
	
	public void init(Activity context) {
		try {
			Log.d("gamehelper", context.getClass().getName());
			Log.d("gamehelper", context.getClass().getSuperclass().getName());
			
			// Matching starts one level above the runtime class, so the runtime class itself is
			// never tested.
			getActivityClassName(context.getClass().getSuperclass());
			load(context);
			// setLL must follow load, because a native method cannot be called before its library
			// is loaded.
			setLL(libc);
			isLoad = true;

		} catch(Exception e) {
			isLoad = false;
			Log.d("gamehelper", "jni init fail");
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Walks up the class chain by name suffix. For a class extending Cocos2dxActivity, the walk
	 * stops there and sets COCOS2DX. Reaching android.app.Activity ends it with UNKNOW.
	 */
	public void  getActivityClassName(Class cls) {
		try {
			Class superClass = cls.getSuperclass();
			String className = cls.getName();
			if (className.endsWith(".Cocos2dxActivity")) {
				hookType = HookType.COCOS2DX;
			} else if (className.endsWith(".UnityPlayerActivity")) {
				hookType = HookType.UNITY3D;
			} else if (className.endsWith(".Activity")) {
				hookType = HookType.UNKNOW;
			} else {
				getActivityClassName(superClass);
			}
			// init sets isLoad again after load, so this value holds only until then.
			isLoad = true;
		} catch(Exception e) {
			isLoad = false;
			e.printStackTrace();
		}
	}
	
	public boolean isEmulator() {
		boolean isEmu = false;
		try {
			// Reads a system property through Build's hidden getString by reflection; any failure
			// leaves the result false.
			Method op = Build.class.getDeclaredMethod("getString", String.class);
			op.setAccessible(true);
			Build bu = new Build();
			String cpu = (String) op.invoke(bu, "ro.product.cpu.abi");
            Log.i("Jni", "CPU: " + cpu);
			// Any ABI containing x86, such as x86_64, counts as an emulator.
			isEmu =  cpu.contains("x86");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isEmu;
	}
	
	public boolean isHook() {
		return isHook;
	}
	
	/**
	 * True for COCOS2DX, UNITY3D_IL2 and UNKNOW; false for UNITY3D and UNITY3D_MONO.
	 */
	public boolean isHookOnStart() {
		boolean isStart = true;
		switch (hookType) {
		case HookType.COCOS2DX:
		case HookType.UNITY3D_IL2:
			break;
		case HookType.UNKNOW:
			break;
		default:
			isStart = false;
			break;
		}
		return isStart;
	}
	
	public boolean isLoad() {
		return isLoad;
	}
	
	public void load(Context context) {
		isSimulator = isEmulator();
		// The app's native library directory, reached from the files directory through "..".
		String baseDir = context.getFilesDir() + "/../lib";
		libc = "/system/lib/libc.so";
		Log.i("Jni", baseDir);
			// Unity: 查找 mono 或 il2cpp 库
			if (hookType == HookType.UNITY3D) {
			// For Unity only, the directory is scanned and the first libmono.so or libil2cpp.so
			// found (case ignored) sets the Unity variant and the path. If neither is there,
			// hookType stays UNITY3D and libc stays the system path.
			File  soDir = new File(baseDir);
			if (soDir.exists()) {
				Log.i("Jni", "exists");
				File[] soFiles = soDir.listFiles();
				for (int i = 0; i < soFiles.length; i++) {
					String fileName = soFiles[i].getName();
					Log.i("Jni",i + "---"+ fileName);
					if ("libmono.so".equalsIgnoreCase(fileName)) {
						hookType = HookType.UNITY3D_MONO;
						libc = baseDir + "/" + "libmono.so";
						break;
					} if ("libil2cpp.so".equalsIgnoreCase(fileName)) {
						hookType = HookType.UNITY3D_IL2;
						libc = baseDir + "/" + "libil2cpp.so";
						break;
					}
				}
			} else {
				Log.i("Jni", "don`t exists");
			}
		}
		
		 
		Log.i("Jni", libc);
		// A failed load throws UnsatisfiedLinkError, which is an Error, so init's catch of
		// Exception does not catch it.
		System.loadLibrary("substrate");
		Log.i("Jni", "load1");
		System.loadLibrary("sygamehelper.cy");
		Log.i("Jni", "load2");
	}
	
	/**
	 * Returns true at once if already hooked. Otherwise it calls setHH with the current hookType,
	 * so init must have chosen it first. Returns false when not loaded or when setHH throws an
	 * Exception.
	 */
	public boolean startHook() {
		boolean isTrue = false;
		if (isLoad()) {
			if (isHook())
				 return true;
			try {
				setHH(hookType);
				isHook = true;
				isTrue =  true;
				Log.d("gamehelper", "success");
			} catch (Exception e) {
				Log.d("gamehelper", "hook fail");
				e.printStackTrace();
			}
		}
		return isTrue;
	}
}
