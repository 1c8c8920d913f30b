/*
 * Forwards each ZCFloater call to the floater given to setFloater. Until a floater is set, or
 * after it is set to null, every call does nothing. Swapping floaters does not hide or remove the
 * previous one.
 */
package com.cydator.sdk.gamehelper.widget.floater;

import android.app.Activity;

public class ZCFloaterManager implements ZCFloater {

    private ZCFloater floater;

    public void setFloater(ZCFloater floater) {
        this.floater = floater;
    }

    @Override
    public void hide() {
        if (floater != null) {
            floater.hide();
        }
    }

    @Override
    public void onPause() {
        if (floater != null) {
            floater.onPause();
        }
    }

    @Override
    public void onResume() {
        if (floater != null) {
            floater.onResume();
        }
    }

    @Override
    public void removed() {
        if (floater != null) {
            floater.removed();
        }
    }

    @Override
    public void show(Activity activity) {
        if (floater != null) {
            floater.show(activity);
        }
    }

    @Override
    public void toggle() {
        if (floater != null) {
            floater.toggle();
        }
    }
}
