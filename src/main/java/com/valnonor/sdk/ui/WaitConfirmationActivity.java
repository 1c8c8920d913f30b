/*
 * Shows a waiting screen with a rocket animation while a background thread polls the server for
 * the order status through ApiClient.queryStatus. onResume starts the animation and a polling
 * thread. That thread hides the float window after half a second, then calls checkOrderStatus
 * every three seconds until the polling flag is cleared. A result with code 1 stops the animation,
 * swaps the rocket for the reward text and ends polling; onDestroy also clears the flag. Clicks
 * either close the screen or open a companion app, falling back to its web page when the app is
 * not installed.
 */
package com.valnonor.sdk.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.floatwindow.FloatWindow;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.AppUtils;
import com.valnonor.sdk.util.MResource;

import java.util.List;

public class WaitConfirmationActivity extends Activity implements View.OnClickListener {

    public AnimationDrawable rocketAnimation;
    public ImageView rocketImage;
    public TextView rewardText;
    public TextView cancelText;
    /**
     * The polling thread reads this on each pass of its loop while the main thread writes it; once
     * it is false, the loop exits after its current sleep.
     */
    public boolean polling = true; // 添加一个标志变量
    public Runnable pollTask;
    /**
     * Created with the activity, so it runs on the main thread; the float window is therefore
     * hidden on the UI thread even though the message comes from the polling thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            FloatWindow.hide();
        }
    };

    public TextView rebateText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(MResource.getIdByName(this, "layout", "activity_wait_confirmation"));

        // 1. 绑定控件
        initViews();

    }

    public void checkOrderStatus() {
        // Each call starts a new AsyncTask: the query runs in the background and onPostExecute
        // touches the views. An exception yields null, which is ignored so that the next poll
        // tries again.
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            public ResultCode doInBackground(Void... voids) {
                try {
                    return ApiClient.getInstance(WaitConfirmationActivity.this).queryStatus();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onPostExecute(ResultCode resultCode) {
                if (resultCode != null) {
                    // Only code 1 ends the wait; any other code leaves the animation running and
                    // the loop keeps polling.
                    if(resultCode.code == 1){
                        rocketAnimation.stop();
                        rocketImage.setVisibility(View.INVISIBLE);
                        rewardText.setVisibility(View.VISIBLE);
                        polling = false;    //中止轮询

                    }
                }
            }
        }.execute();
    }


    public final void initViews() {
        // 初始化控件
        rocketImage = (ImageView) findViewById(MResource.getIdByName(this, "id", "wait_rocketImage"));
        // The drawable must be an animation-list, because the next line casts the background to
        // AnimationDrawable.
        rocketImage.setBackgroundResource(MResource.getIdByName(this, "drawable", "rocket_thrust"));
        rocketAnimation = (AnimationDrawable) rocketImage.getBackground();

        rewardText = (TextView) findViewById(MResource.getIdByName(this, "id", "wait_daozhang_text"));
        rebateText = (TextView) findViewById(MResource.getIdByName(this, "id", "wait_fanli_text"));
        cancelText = (TextView) findViewById(MResource.getIdByName(this, "id", "wait_cancle_text"));

        // 设置点击事件
        rewardText.setOnClickListener(this);
        rebateText.setOnClickListener(this);
        cancelText.setOnClickListener(this);

        // The runnable is built once here and run on a new thread at each onResume.
        pollTask = new Runnable() {
            @Override
            public void run() {
                try {
                    // The empty message only triggers the handler, which hides the float window;
                    // its content is never read.
                    Thread.sleep(500); // 先等待0.5秒（500毫秒）
                    android.os.Message msg = new android.os.Message();
                    handler.sendMessage(msg);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // 被中断时继续轮询
                while (polling) {
                    // Example: while polling stays true, queries start about 0.5 s, 3.5 s and 6.5
                    // s after the thread starts; an interrupt only cuts short a single sleep.
                    try {
                        checkOrderStatus();
                        Thread.sleep(3000); // 每3秒（3000毫秒）轮询一次
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        // 设置点击事件
        rocketImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 触发动画开始
                rocketAnimation.start();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both checks run on every click, and each view id matches at most one branch; the reward
        // text is registered with this listener but has no branch here.
        if (v.getId() == cancelText.getId()) {
            finish();
        }
        if (v.getId() == rebateText.getId()) {
            Intent mintent;
            // If the companion package is installed and running, processes with its name are ended
            // through killProcess before it is relaunched with the extras.
            if(AppUtils.isAppInstalled(this,"com.lizisy.gamebox")){
                if (AppUtils.isAppRunning(this,"com.lizisy.gamebox")) {
                    ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                    List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
                    for (int i = 0; i < procInfos.size(); i++) {
                        if (procInfos.get(i).processName.equals("com.lizisy.gamebox")) {
                            android.os.Process.killProcess(procInfos.get(i).pid);
                        }
                    }
                }
                PackageManager packageManager = getPackageManager();
                // The package's launcher intent carries the action bundle built below.
                mintent = packageManager.getLaunchIntentForPackage("com.lizisy.gamebox");
                Bundle bundle = new Bundle();
                bundle.putInt("actionId",6);      //此处写入你要告诉待游戏戏要执行的类型，
                mintent.putExtras(bundle);
            }else{
                // Without the app installed, a browser view opens a page that carries the SDK
                // channel as a query parameter.
                mintent = new Intent();
                mintent.setAction(Intent.ACTION_VIEW);
                mintent.setData(Uri.parse("http://sdk2.gamebox.example/cdcloud/welcome/box?ag=" + ValnonorSDKAppService.channel));
            }
            startActivity(mintent);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onResume() {
        super.onResume();
        // 触发动画开始
        rocketAnimation.start();

        // 创建一个新线程以执行轮询
        Thread pollingThread = new Thread(pollTask);
        // Each resume starts its own thread running the same pollTask, and all of these threads
        // share the polling flag.
        pollingThread.start();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 组件销毁时停止轮询逻辑
        polling = false;
    }
}
