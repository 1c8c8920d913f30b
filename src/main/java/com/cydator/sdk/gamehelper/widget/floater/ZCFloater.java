/*
 * Lifecycle calls for a floating button: show, hide, toggle, pause, resume, removal.
 */
package com.cydator.sdk.gamehelper.widget.floater;

import android.app.Activity;

public interface ZCFloater {


    void hide();

    void onPause();

    void onResume();

    void removed();

    void show(Activity activity);

    void toggle();

}
