/*
 * Singleton entry point that binds the host Activity, prepares the preferences store and the
 * native hook, and can show a floating panel or a speed dialog. init must run before showFloater
 * or dialogClick, because both read context. showFloater schedules a one-shot timer that switches
 * to the UI thread, cancels the timer and shows the PluginFloater, then asks Jni to start the
 * hook.
 */
package com.cydator.sdk.gamehelper;

import android.app.Activity;
import android.app.FragmentManager;

import com.cydator.sdk.gamehelper.widget.SpeedViewDialog;
import com.cydator.sdk.gamehelper.widget.floater.PluginFloater;
import com.cydator.sdk.gamehelper.widget.floater.Template;

import java.util.Timer;
import java.util.TimerTask;

public class GameHelper {
	private static GameHelper _instance;
	private Timer timer;
	private SpeedViewDialog speedViewDialog;
	public Activity context;
	public Template template = Template.BLUE;
	/**
	 * The timer runs this on its own thread, so the floater is posted through runOnUiThread.
	 * Cancelling the timer inside it ends the Timer's thread after the single run.
	 */
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					timer.cancel();
					PluginFloater.newInstance().show(context);
				}
			});
		}
	};
	
	/**
	 * The first call creates the instance; later calls return the same one.
	 */
	public static GameHelper getInstance() {
		if (_instance == null) _instance = new GameHelper();
		return _instance;
	}
	
	public void showFloater() {
		SpUtil.initSharedPreferences(context);
		SpUtil.setShowBall(false);
		timer = new Timer();
		timer.schedule(new TimerTask() {//a TimerTask can only be scheduled once, so each call wraps task in a new one
			@Override
			public void run() {
				task.run();
			}
		}, 100);
		// startHook returns at once when the hook is already on, so calling it again after init
		// changes nothing.
		Jni.getInstance().startHook();
	}
	
	public void dialogClick() {
		if (speedViewDialog == null) speedViewDialog = new SpeedViewDialog();
		try {
			FragmentManager fragmentManager = context.getFragmentManager();
			// Any earlier copy of the same fragment is removed before show, so a second click does
			// not add it twice. commitAllowingStateLoss lets this run even after the activity has
			// saved its state.
			fragmentManager.beginTransaction().remove(speedViewDialog).commitAllowingStateLoss();
			speedViewDialog.show(fragmentManager, "dialog");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	public void init(Activity cocosActivity) {
		context = cocosActivity;
		SpUtil.initSharedPreferences(cocosActivity);
		Jni.getInstance().init(cocosActivity);
		Jni.getInstance().startHook();
	}
	
	/**
	 * Same as the one-argument init, but also picks the floater Template, which otherwise stays
	 * BLUE.
	 */
	public void init(Activity cocosActivity, Template t) {
		context = cocosActivity;
		template = t;
		SpUtil.initSharedPreferences(cocosActivity);
		Jni.getInstance().init(cocosActivity);
		Jni.getInstance().startHook();
	 
	}
}
