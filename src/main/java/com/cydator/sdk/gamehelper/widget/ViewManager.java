/*
 * A lazily created singleton that manages one SuspensionBall and one SpeedViewDialog.
 * showSuspensionBall() is skipped while the SpUtil show flag is set, until hideSuspensionBall()
 * clears it. A ball click opens the dialog, calls Jni, and hides the ball. When the dialog reports
 * dismissal through onediss(), the ball is shown again at its saved position.
 */
package com.cydator.sdk.gamehelper.widget;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;

import com.cydator.sdk.gamehelper.Jni;
import com.cydator.sdk.gamehelper.SpUtil;

public class ViewManager implements OnSuspensionBallClickListener, SpeedViewDialog.DissClick {
    private static ViewManager instance;
    private Context mContext;
    private SpeedViewDialog speedViewDialog;
    private SuspensionBall suspensionBall;

    /**
     * The dialog is reused and first removed from the FragmentManager, so show() does not add an
     * instance that is still attached. mContext must be an Activity; any failure is printed and
     * ignored.
     */
    public void dialogClick() {
        if (this.speedViewDialog == null) {
            this.speedViewDialog = new SpeedViewDialog();
            this.speedViewDialog.setOnClickDiss(this);
        } else {
            this.speedViewDialog.setOnClickDiss(this);
        }
        try {
            Activity host = (Activity) this.mContext;
            FragmentManager fmg = host.getFragmentManager();
            fmg.beginTransaction().remove(this.speedViewDialog).commitAllowingStateLoss();
            this.speedViewDialog.show(fmg, "dialog");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Created on the first call with no synchronization.
     */
    public static ViewManager getInstance() {
        if (instance == null) {
            instance = new ViewManager();
        }
        return instance;
    }

    public void hideSuspensionBall() {
        // Does nothing unless the flag says the ball is shown; clearing the listener stops the
        // removed ball from calling back here.
        if (SpUtil.isShowBall()) {
            if (this.suspensionBall != null) {
                this.suspensionBall.hide();
                this.suspensionBall.setOnSuspensionBallClickListener(null);
            }
            this.suspensionBall = null;
            SpUtil.setShowBall(false);
        }
    }

    public void onSuspensionBallClick(Context context) {
        dialogClick();
        Jni.getInstance().startHook();
        hideSuspensionBall();
    }

    public void onediss() {
        int x;
        int y;
        // -1 means no saved coordinate, so the ball falls back to the left edge at a third of the
        // height; for example, a screen 1920 high gives y=640.
        if (SpUtil.getFloatingX() == -1) {
            x = 0;
        } else {
            x = SpUtil.getFloatingX();
        }
        if (SpUtil.getFloatingY() == -1) {
            y = Util.screenHeight() / 3;
        } else {
            y = SpUtil.getFloatingY();
        }
        // With alpha turned off, show() brings the ball back at 0.3 opacity.
        SpUtil.setAlpha(false);
        showSuspensionBall(this.mContext, x, y);
    }

    public void showSuspensionBall(Context context, int x, int y) {
        if (!SpUtil.isShowBall()) {
            this.suspensionBall = new SuspensionBall(context);
            this.suspensionBall.setOnSuspensionBallClickListener(this);
            this.suspensionBall.show(x, y);
            // Kept so that dialogClick() and onediss() reuse this context.
            this.mContext = context;
            SpUtil.setShowBall(true);
        }
    }
}
