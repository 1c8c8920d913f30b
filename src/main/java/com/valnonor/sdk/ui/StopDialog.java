/*
 * An AlertDialog whose whole content is the "stop_dialog" layout, inflated with the constructor's
 * context when the dialog is created.
 */
package com.valnonor.sdk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.valnonor.sdk.util.MResource;

/**
 * 停止运行窗口
 */

public class StopDialog extends AlertDialog {

    public Context context;
    public View contentView;

    public StopDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent, so setContentView gives the root view default layout params.
        contentView = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "stop_dialog"), null);
        setContentView(contentView);
    }
}
