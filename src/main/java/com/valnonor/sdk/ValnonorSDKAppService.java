/*
 * Runs a start-only background service that either polls the server for a payment result or checks
 * the login and runs a periodic heartbeat, chosen by the "login_success" string extra of the start
 * intent. SDK-wide state lives in public static fields that every instance and thread shares, so
 * the manager and the login and pay screens read and write the same copy. The static uiHandler
 * shows the real-name dialog and the relogin dialog. The heartbeat posts RELOGIN to it when the
 * server answers -2. The polling and heartbeat loops are Runnables handed to TaskExecutor, and
 * each request in them runs in an AsyncTask whose result is handled on the main thread.
 */
package com.valnonor.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.bytedance.applog.game.GameReportHelper;
import com.valnonor.sdk.dialog.DialogConfig;
import com.valnonor.sdk.domain.DeviceMsg;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.domain.RoleData;
import com.valnonor.sdk.domain.ValnonorUserInfo;
import com.valnonor.sdk.ui.StopDialog;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.TaskExecutor;
import com.valnonor.sdk.view.IdentifyDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK后台服务:支付结果轮询与登录后的心跳
 */
public class ValnonorSDKAppService extends Service {

    /**
     * Message codes that uiHandler switches on: IDENTITY builds the real-name dialog and RELOGIN
     * builds the stop dialog.
     */
    private static final int IDENTITY = 1;
    private static final int RELOGIN = 2;

    /**登入态**/
    public static boolean isLoggedIn = false;
    /**登录token**/
    public static String token;
    /**用户数据**/
    public static ValnonorUserInfo userInfo;
    /**实名认证成功后接口返回的数值**/
    public static int realNameType = 0;

    public static String appKey;
    /**游戏id**/
    public static String gameId;
    /**渠道号**/
    public static String channel;
    /**巨量ID**/
    public static String appLogId;

    /**支付状态码,1为支付成功**/
    public static int payResultCode;
    /**角色信息**/
    public static RoleData roleData;

    public static double balanceAmount;
    public static double rateValue;

    public static int loginType;

    public static boolean isDebug = false;
    public static String sdkVersion;

    public static String serverId;
    public static String extraInfo;
    /**设备ID**/
    public static String deviceId;
    /**浮点标识符**/
    public static boolean floatEnabled = true;
    public static int loginState = 1;
    /**横竖屏，默认为横屏**/
    public static boolean isLandscape = true;
    /**是否开启快登**/
    public static boolean isQuickLogin = true;

    /**登录校验接口的返回值**/
    public static int loginResult;
    /**加速弹框的步进值**/
    public static double dialogStepping;

    /**从小号页返回登录时跳过一次自动登录**/
    public static boolean skipAutoLogin = false;
    /**心跳任务开启次数**/
    public static int serviceCount = 0;
    /**是否强制实名, 1 为强制**/
    public static int forceRealName = 0;
    /**福利币余额**/
    public static int flbBalance;
    /**云手机支付模式**/
    public static boolean isPaying = false;
    /**平台币、代金券、星币余额**/
    public static double ptbBalance, voucherBalance, starBalance;
    /**手机信息***/
    public static DeviceMsg deviceMsg;
    /**支付轮询**/
    public static boolean isPolling = false;
    /**轮询次数**/
    public static int pollCount = 0;

    /**心跳开关**/
    public static boolean isHeartbeatRunning = false;
    /**最后一次心跳的时间**/
    public static double lastPingTime = 0;
    /**当前时间**/
    public static double nowTime = 0;
    public static double pendingTime = 0;

    //默认的渠道号
    public static String defaultCode = "0";

    /**SDK上下文
     *
     */
    public static Context appContext;

    /**
     * The heartbeat uses this accessor to post RELOGIN. It returns the same static handler as the
     * public field.
     */
    public static Handler getHandler(){
        return uiHandler;
    }
    /**
     * Created at class initialization with the no-argument Handler constructor, so it is bound to
     * the Looper of the thread that first loads this class, and the dialogs are built on that
     * looper.
     */
    public static Handler uiHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what)
            {
                // Both dialogs are built on appContext, which ValnonorSDKManager sets to the
                // Activity passed to getInstance.
                case IDENTITY:
                    IdentifyDialog dialog = new IdentifyDialog(appContext);
                    dialog.setCanceledOnTouchOutside(false);
                    // Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog's input fields bring up the
                    // soft keyboard.
                    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    EditText text = new EditText(appContext);
                    dialog.setView(text);
                    dialog.setCancelable(false);
                    dialog.show();
                    dialog.setCallback(new IdentifyDialog.IdentifyCallback() {
                        @Override
                        public void onConfirm(String name, String id) {
                            // The name is checked before the id, so each attempt shows at most one
                            // toast. For example, if both are empty, only the name prompt appears.
                            // A valid confirm starts the request but does not dismiss the dialog
                            // here.
                            if(name.equals(""))
                            {
                                Toast.makeText(appContext,"请填写真实姓名",Toast.LENGTH_LONG).show();
                            }else if(id.equals(""))
                            {
                                Toast.makeText(appContext,"请填写身份证号",Toast.LENGTH_LONG).show();
                            }else
                            {
                                requestIdentifyOnBackGround(name, id);
                            }
                        }

                        @Override
                        public void onCancel() {
                            dialog.dismiss();
                        }
                    });
                    break;
                case RELOGIN:
                    // Shown after a heartbeat returns -2. It is not cancelable, so neither back
                    // nor an outside touch closes it.
                    StopDialog stopDialog = new StopDialog(appContext);
                    stopDialog.setCanceledOnTouchOutside(false);
                    stopDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    stopDialog.setCancelable(false);
                    stopDialog.show();
                    break;

            }
        }
    };
    /*
    请求身份验证接口
    */

    private static void requestIdentifyOnBackGround(final String name,final String id) {
        // Runs the request off the main thread. The body reads userInfo.username, so userInfo must
        // already be set by a login before the dialog is confirmed.
        new AsyncTask<Void,Void,ResultCode>(){

            @Override
            protected ResultCode doInBackground(Void... voids) {
                JSONObject jsonObject = new JSONObject();
                try {
                    // 账号
                    jsonObject.put("i", ValnonorSDKAppService.userInfo.username);
                    // 真实姓名
                    jsonObject.put("r", name);
                    jsonObject.put("id", id);
                    jsonObject.put("g", gameId);
                }catch (JSONException e)
                {
                    // A failed put is only logged, and the object built so far is still sent.
                    e.printStackTrace();
                }
                return ApiClient.getInstance(appContext).realNameAuth(jsonObject.toString());
            }

            @Override
            protected void onPostExecute(ResultCode resultCode) {
                super.onPostExecute(resultCode);
                // Only code 1 updates realNameType. Other codes leave the previous value. nrz
                // must be plain decimal integer text for Integer.valueOf.
                if (resultCode.code == 1)
                {
                    ValnonorSDKAppService.realNameType = Integer.valueOf(resultCode.nrz);
                }
            }
        }.execute();

    }

    /**重启服务**/
    public boolean isRestarting=false;

    /**
     * Per-instance stop flag set in onDestroy. It ends this instance's heartbeat loop no matter
     * how the shared isHeartbeatRunning is set.
     */
    private boolean destroyed = false;

    /**
     * Static setter used from the heartbeat's AsyncTask. Once this is true, onStartCommand no
     * longer starts a heartbeat on this instance.
     */
    public static boolean setRestarting(ValnonorSDKAppService service, boolean restarting) {
        service.isRestarting = restarting;
        return restarting;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service: binding returns null.
        return null;
    }

    @Override
    public void onDestroy() {
        Logger.msg("sdk服务：：：：：onDestroy");
        // Undoes the serviceCount++ that starts the heartbeat, so a new service instance can start
        // it again. A service started only for payment never counted, so it is reset, not
        // decremented.
        serviceCount = 0;
        destroyed = true;
        // The heartbeat loop sees this only after its current 10 s sleep, so it can run up to one
        // more pass. destroyed ends it even if a new instance has set the flag again by then.
        isHeartbeatRunning=false;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.msg("sdk服务：：：：：onStartCommand");
        // Empty default, so neither branch runs when the extra is missing. A sticky restart
        // delivers a null intent: the NullPointerException is caught, status stays empty, and
        // nothing starts.
        String status="";
        try{
            status=intent.getStringExtra("login_success");
        }catch (Exception e){
            e.printStackTrace();
        }

        if ("payResult".equals(status))
        {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // The counter and flag are shared statics, so a second payment start while a
                    // loop is still running resets the count that the first loop also reads.
                    isPolling = true;
                    pollCount = 0;
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Timing: after the 2 s wait a check goes out about every 7 s, at roughly 2,
                    // 9, 16, 23, 30 and 37 s. That makes six checks, unless a success clears
                    // isPolling earlier.
                    while (isPolling)
                    {
                        pollCount++;
                        // Reaching 6 only clears the flag for the next loop test, so the sixth
                        // check is still sent. >= holds even if two loops' increments skip 6.
                        if (pollCount >= 6)
                        {
                            isPolling = false;
                        }
                        Log.i("aaapay","123");
                        // The loop does not wait for this task, so a slow answer can arrive after
                        // later checks have already been sent.
                        new AsyncTask<Void,Void,ResultCode>(){
                            @Override
                            protected ResultCode doInBackground(Void... voids) {
                                try {
                                    return ApiClient.getInstance(ValnonorSDKAppService.this).checkPayResult();
                                }catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(ResultCode resultCode) {
                                // A null result, meaning doInBackground caught an exception, or
                                // any code other than 1 leaves polling running.
                                if(resultCode != null)
                                {
                                    if(resultCode.code == 1)
                                    {
                                        // Only success writes payResultCode. Clearing isPolling
                                        // ends the loop after its current 7 s sleep.
                                        payResultCode = 1;
                                        isPolling = false;
                                        // Reports the purchase to the analytics helper with the
                                        // product description, the pay type and the amount
                                        // truncated to int, so 6.5 is sent as 6.
                                        GameReportHelper.onEventPurchase("类型",
                                                DialogConfig.productDesc,
                                                "123",
                                                1, DialogConfig.payType,
                                                "¥",
                                                true,
                                                (int)DialogConfig.payAmount);
                                    }
                                }
                            }
                        }.execute();
                        try {
                            Thread.sleep(7000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    }
                }
            });
        }
        /**登录成功后才开启心跳**/
        if ("login_success".equals(status)){
            Logger.msg("succ  ==  "+status);
            // Runs on every login_success start, separately from the heartbeat guard below. Any
            // exception, including a null userInfo, is only logged, and loginResult keeps its
            // earlier value.
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {

                    try {
                        JSONObject jsonObject=new JSONObject();
                        jsonObject.put("z", token);
                        jsonObject.put("b", ValnonorSDKAppService.userInfo.username);
                        loginResult=ApiClient.getInstance(ValnonorSDKAppService.this).checkLoginState(jsonObject.toString());
                    }catch (NullPointerException e){
                            e.printStackTrace();
                    }catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            });
            //心跳只开启一次
            if (serviceCount==0 && !isRestarting) {
                // Only the first login_success start after the count was last reset launches the
                // loop. onDestroy resets serviceCount. A -2 heartbeat sets isRestarting, which
                // keeps this instance from starting another loop.
                serviceCount++;
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        isHeartbeatRunning = true;
                        // Both times start equal, so the first ping waits until more than 2
                        // minutes have passed.
                        lastPingTime = nowTime = System.currentTimeMillis();
                        while (isHeartbeatRunning && !destroyed) {
                            //当前时间
                            nowTime = System.currentTimeMillis();
                            try {
                                Thread.sleep(10000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            Log.i("aaa2",""+nowTime);
                            double timeTill = nowTime - lastPingTime;
                            // The threshold is 120000 ms. Samples fall at about 0, 10, 20 s and so
                            // on, so the first sample over the limit is at 130 s and the ping goes
                            // out about 140 s after start. Later pings follow roughly every 130 s.
                            if (timeTill > 1000 * 60 * 2) {
                                // Updated before the request is sent, so a failed or slow ping
                                // still restarts the 2 minute window.
                                lastPingTime = nowTime;
                                new AsyncTask<Void, Void, ResultCode>() {
                                    @Override
                                    protected ResultCode doInBackground(Void... params) {
                                        return ApiClient.getInstance(appContext).heartbeat();
                                    }

                                    @Override
                                    protected void onPostExecute(ResultCode resultCode) {
                                        super.onPostExecute(resultCode);
                                        // On -2 this shows the relogin dialog, stops the loop at
                                        // its next test, and marks the instance as restarting, so
                                        // later login starts skip the heartbeat.
                                        if (resultCode.code == -2) {
                                            Message message = new Message();
                                            message.what = RELOGIN;
                                            getHandler().sendMessage(message);
                                            isHeartbeatRunning = false;
                                            setRestarting(ValnonorSDKAppService.this, true);
                                        }
                                    }
                                }.execute();
                            }
                        }
                    }
                });
            }
        }

        // Asks the system to recreate the service after its process is killed.
        return START_STICKY;
    }

}
