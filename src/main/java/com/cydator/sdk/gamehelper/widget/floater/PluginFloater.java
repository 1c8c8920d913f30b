/*
 * Owns the single floating button for the helper. It shows the button on an Activity's
 * WindowManager, hides it, and toggles it when the accelerometer detects the phone turned face
 * down and then face up. show always hides the current button first and measures the screen before
 * building the FloaterView, which reads mScreenWidth and mScreenHeight to snap. The sensor
 * listener is registered in show and onResume, and unregistered in onPause and removed.
 */
package com.cydator.sdk.gamehelper.widget.floater;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.WindowManager;

import com.cydator.sdk.gamehelper.GameHelper;

/**
 * 悬浮窗插件
 */
public class PluginFloater implements ZCFloater {

    private static final String TAG = "PluginFloater";
    private static PluginFloater pluginFloater = null;

    private FloaterView mFloaterView;

    /**
     * Package-visible so FloaterView and FloaterUtil can read the screen bounds measured in
     * computeScreenSize.
     */
    int mScreenWidth;
    int mScreenHeight;
    private SensorManager mSensorManager;
    private Sensor mSensor;

    /**
     * Set when the phone is seen face down. The next face-up reading clears it and toggles the
     * floater.
     */
    private boolean mFlipPhone = false;

    private WindowManager wm;

    private void computeScreenSize() {
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        mScreenWidth = size.x;
        mScreenHeight = size.y;
    }

    // Toggles the floater when the phone is flipped face down and back up
    private final SensorEventListener sensorEventListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Z-axis acceleration beyond +g (face up) or below -g (face down). Readings in between
            // leave the state as it is.
            float v = event.values[2];
            if (v > SensorManager.GRAVITY_EARTH) {
                if (mFlipPhone) {
                    mFlipPhone = false;
                    toggle();

                }
            } else if (v < -SensorManager.GRAVITY_EARTH) {
                mFlipPhone = true;
            }
        }
    };

    /**
     * Returns one shared instance, created on the first call.
     */
    public static PluginFloater newInstance() {
        if (pluginFloater == null) {
            pluginFloater = new PluginFloater();
        }
        return pluginFloater;
    }

    @Override
    public void hide() {
        if (mFloaterView != null && wm != null) {
            mFloaterView.detachFromWindow(wm);
        }
        // Cleared even when nothing was attached, so toggle treats the floater as hidden.
        mFloaterView = null;
        wm = null;
    }

    @Override
    public void onPause() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(sensorEventListener);
        }
    }

    @Override
    public void onResume() {
        if (mSensorManager != null) {
            mSensorManager.registerListener(sensorEventListener, mSensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    public void removed() {
        hide();
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(sensorEventListener);
        }
        mSensorManager = null;
    }

    @Override
    public void show(Activity activity) {
        // Removes any existing button so only one window is ever added by this instance.
        hide();
        wm = activity.getWindowManager();

        // Has to run before the FloaterView is constructed, because the snap posted from its
        // constructor reads these sizes.
        computeScreenSize();
        mFloaterView = new FloaterView(activity, this);
        mFloaterView.attachToWindow(wm);

        mSensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // Without a sensor service the button still shows, but flipping the phone does nothing.
        if (mSensorManager == null)return;

        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        mSensorManager.registerListener(sensorEventListener, mSensor, SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void toggle() {
        if (mFloaterView != null) {
            hide();
        } else {
            // Reopens on the Activity held by GameHelper rather than one passed in.
            show(GameHelper.getInstance().context);
        }
    }
}
