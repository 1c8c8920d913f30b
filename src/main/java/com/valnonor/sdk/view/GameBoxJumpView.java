/*
 * Inflates a layout with one clickable text view and builds the action for a click. If a companion
 * app is installed, the click opens one of its activities; otherwise it opens a browser download
 * page tagged with the SDK channel. The constructor inflates the view and wires the listener, and
 * callers embed getRootView() in their own screen. jumpToGameBox relies on the activity field set
 * in the constructor.
 */
package com.valnonor.sdk.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.util.AppUtils;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.MResource;

public class GameBoxJumpView {
    public Activity activity;
    public View rootView;
    public TextView jumpBox;


    public GameBoxJumpView(Activity activity) {
        this.activity = activity;
        rootView = activity.getLayoutInflater().inflate(MResource.getIdByName(activity, "layout", "login_authorized"), null);
        jumpBox = (TextView) rootView.findViewById(MResource.getIdByName(activity, "id", "jump_box"));

        jumpBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.handleClick(v);
                jumpToGameBox();
            }
        });
    }

    public void jumpToGameBox() {
        if (AppUtils.isAppInstalled(activity, "com.lizisy.gamebox")) {
            try {
                Intent intent = new Intent();
                intent.setClassName("com.lizisy.gamebox", "com.lizisy.gamebox.ui.activity.QuickLoginActivity");
                // The activity is started for a result with request code 9629, so the host
                // activity's onActivityResult must match that code to see the outcome.
                activity.startActivityForResult(intent, 9629);
            } catch (ActivityNotFoundException e) {
                Logger.msg(e.getLocalizedMessage());
                Toast.makeText(activity, "请下载最新版本的盒子使用此功能", Toast.LENGTH_LONG).show();
            }
        } else {
            // The app is not installed, so a browser view intent is sent with the current channel
            // appended as a query parameter.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://sdk2.gamebox.example/cdcloud/welcome/box?ag=" + ValnonorSDKAppService.channel));
            activity.startActivity(intent);
        }
    }

    public View getRootView() {
        return rootView;
    }


}
