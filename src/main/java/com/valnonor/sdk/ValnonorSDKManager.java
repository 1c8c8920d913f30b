/*
 * Holds the single object through which a game initializes the SDK, logs in, pays, reports role
 * data, shows the floating window and logs out. getInstance builds it once from an Activity, and
 * that Activity also becomes the static context of ValnonorSDKAppService. Construction reads the
 * screen orientation, sets up crash handling and the channel, requests config, shows the privacy
 * dialog at most once and initializes AiShouYou. Initialization counts as finished when
 * onRequestPermissionsResult first runs with a listener set, and showLogin refuses to open before
 * that. Login state, user data and game data come from ValnonorSDKAppService's static fields.
 * ReStartServer starts the background service and recycle stops it.
 */
package com.valnonor.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.bytedance.hume.readapk.HumeSDK;
import com.lqua.speedlib.AiShouYou;
import com.lqua.speedlib.InitConfigCallback;
import com.lqua.speedlib.style.CustomDialogUIInterface;
import com.valnonor.sdk.db.UserDao;
import com.valnonor.sdk.dialog.PrivacyDialog;
import com.valnonor.sdk.domain.DiscountResult;
import com.valnonor.sdk.domain.LoginErrorMsg;
import com.valnonor.sdk.domain.OnInstanceLinstener;
import com.valnonor.sdk.domain.OnLoginListener;
import com.valnonor.sdk.domain.OnLogoutListener;
import com.valnonor.sdk.domain.OnPaymentListener;
import com.valnonor.sdk.domain.RoleData;
import com.valnonor.sdk.floatwindow.FloatWindow;
import com.valnonor.sdk.ui.ChargeActivity;
import com.valnonor.sdk.ui.LoginActivity;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.AppUtils;
import com.valnonor.sdk.util.CrashHandler;
import com.valnonor.sdk.util.LocalStore;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.NetworkImpl;
import com.valnonor.sdk.util.TaskExecutor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * sdk核心控制类
 */
public class ValnonorSDKManager {

    /**
     * 上下文
     */
    private static Context appContext;
    private boolean isFirst=true;
    /**
     * 折扣
     */
    private double discount = 1.0;
    /**
     * Set only by the first getInstance call. Listeners passed to later calls are ignored.
     */
    private static OnInstanceLinstener onInstanceListener;

    /**
     * Becomes true once, when initialization success is reported, and from then on lets showLogin
     * proceed.
     */
    private static boolean isInstance = false;
    private Intent payIntent;

    /**
     * activity
     */
    public Activity activity;
    /**
     * These flags are static, so the privacy dialog and the AiShouYou floating view each appear at
     * most once per process.
     */
    private static boolean isFirstPrivacy = true;
    private static boolean isFirstFloatingView =true;

    public OnLoginListener loginlist;

    /**
     * The context must be an Activity, or this cast throws ClassCastException.
     */
    private ValnonorSDKManager(Context context) {
        activity = (Activity) context;
        int orientation = activity.getResources().getConfiguration().orientation;
        // Any orientation other than landscape, including undefined, counts as portrait.
        if(orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            ValnonorSDKAppService.isLandscape = true;
        }else
        {
            ValnonorSDKAppService.isLandscape = false;
        }
        // init reads this class's appContext, which getInstance assigns before it calls this
        // constructor.
        init();
         if(isFirstPrivacy)
         {
             showPrivacyDialog(activity,onInstanceListener);
             isFirstPrivacy=false;
         }
         // gameId is read when AiShouYou calls getParams, not now, and it is the only parameter
         // sent with the config request.
         AiShouYou.init(context, new InitConfigCallback() {
             @Override
             public String getConfigUrl() {
                 return "https://api.gamesdk.example/api/jiasu/index?";
             }
             @Override
             public Map<String, String> getParams() {
                 Map<String, String> map = new HashMap<>();
                 map.put("gameid",ValnonorSDKAppService.gameId);
                 return map;
             }
         });

    }

    private static ValnonorSDKManager instance = null;

    /**
     * Lazy singleton: once the instance exists, the context and listener passed to later calls are
     * ignored.
     */
    public static ValnonorSDKManager getInstance(Context context,OnInstanceLinstener instanceListener) {
        if (instance == null) {
            onInstanceListener = instanceListener;
            appContext = context;
            instance = new ValnonorSDKManager(context);
            // Set after construction, so nothing the constructor runs directly can see the
            // service's context yet.
            ValnonorSDKAppService.appContext = context;
        }
        return instance;
    }

    private void init() {
        //初始化崩溃收集
        CrashHandler.getInstance().init(appContext,"");
        //渠道
        ValnonorSDKAppService.channel = HumeSDK.getChannel(appContext);
        Log.e("sdk","巨量获取的渠道:"+ValnonorSDKAppService.channel);
        AppUtils.initChannel(appContext);
        Log.e("sdk","最后渠道:"+ValnonorSDKAppService.channel);
        Log.e("sdk","最后的巨量ID:"+ValnonorSDKAppService.appLogId);
        // Quick login defaults to true when the setting was never saved. showLogin passes this
        // value to LoginActivity.
        ValnonorSDKAppService.isQuickLogin  = activity.getSharedPreferences("user_setting", Context.MODE_PRIVATE).getBoolean("isquicklogin", true);
        // The config request runs off the main thread. showFloatView sends it again after login.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ApiClient.getInstance(appContext).requestConfig();
            }
        });
    }


    /**
     * 通知初始化成功,只回调一次
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    public static void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // The parameters are ignored. Only the first call made while a listener is set fires
        // InstanceSuccess, and every later call does nothing.
        if (onInstanceListener != null && !isInstance) {
            isInstance = true;
            onInstanceListener.InstanceSuccess();
        }
    }

    private void showPrivacyDialog(Activity context,OnInstanceLinstener callback) {
        Logger.msg("隐私调用");
        // isprivacy defaults to true, so on a first install the dialog shows and the callback is
        // handed to PrivacyDialog. Once false is stored, success is reported here after 1 s
        // instead.
        boolean isprivacy = context.getSharedPreferences("user_setting", Context.MODE_PRIVATE).getBoolean("isprivacy", true);
        if(isprivacy)
        {
            AlertDialog dialog = new PrivacyDialog(context,callback);
            dialog.show() ;
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }else
        {
            // Handler() binds to the calling thread's looper, so the report runs on the thread
            // that built the manager.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onRequestPermissionsResult(1,null,null);
                }
            },1000);


        }
    }
    /**
     * Only when logged in, this starts the service 2 s later with the login_success extra. That
     * repeats the login check and starts a heartbeat if the service's guard allows it.
     */
    public void ReStartServer(){
        if(ValnonorSDKAppService.isLoggedIn) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent serviceIntent = new Intent(appContext, ValnonorSDKAppService.class);
                    serviceIntent.putExtra("login_success", "login_success");
                    appContext.startService(serviceIntent);
                }
            }, 2000);
        }
    }
    /**
     * 回收
     */

    @SuppressLint("SimpleDateFormat")
    public void recycle() {
        Logger.msg("回收资源");
        // The logout time is formatted in local time with the pattern shown.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = formatter.format(new Date(System.currentTimeMillis()));

        // The username comes from the live user when logged in, otherwise from the last stored
        // user. A null name returns early and also skips the server logout.
        String username="";
        if(ValnonorSDKAppService.isLoggedIn) {
            username = ValnonorSDKAppService.userInfo.username==null?"":ValnonorSDKAppService.userInfo.username;
        }else {
            if(UserDao.getInstance(appContext).getLastUser()!=null){
                username=UserDao.getInstance(appContext).getLastUser().username;
            }
        }
        if(username==null){
            return;
        }
        // An empty name skips saving logout_time but does not skip the server logout below.
        if(!username.equals("")) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("username", username);
                jsonObject.put("time", date);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LocalStore.getInstance(appContext).save("logout_time", jsonObject.toString());
        }

        // The server logout needs userInfo. The logged-in flag, the floating window and the
        // service are cleared only after that request returns, on the main thread.
        if(ValnonorSDKAppService.userInfo != null) {
            new AsyncTask<Void,Void, Void>(){
                @Override
                protected Void doInBackground(Void... voids) {

                    JSONObject jsonObject = ValnonorSDKAppService.userInfo.outInfoToJson();
                    ApiClient.getInstance(appContext).logout(jsonObject.toString());

                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);

                    ValnonorSDKAppService.isLoggedIn = false;

                    FloatWindow.destroy();
                    Intent intent = new Intent(appContext, ValnonorSDKAppService.class);
                    // Stopping the service runs its onDestroy, which resets serviceCount and ends
                    // the heartbeat loop.
                    appContext.stopService(intent);
                }
            }.execute();
        }
    }


    /**
     * 填写设置角色那父游戏数据
     *
     * @param context    上下文
     * @param roleid     角色号(角色id)
     * @param rolename   角色名
     * @param rolelevel  角色等级,接口是字符类型,如果是数字格式,请传字符串,例如传rolelevel等于"20002",请数字部分加上双引号
     * @param serverid   游戏区服唯一标识,接口是字符类型,如果是数字格式,请传字符串,例如传serverid等于"20002",请数字部分加上双引号
     * @param servername 区的名字
     * @param exinfo     扩展
     */
    public void setRoleDate(final Context context, final String roleid,
                            final String rolename, final String rolelevel, final String serverid,
                            final String servername, final JSONObject exinfo) {
        // Role reporting needs a login. Without one, only a toast is shown.
        if (ValnonorSDKAppService.isLoggedIn){
            new AsyncTask<Void,Void, JSONObject>(){
                @Override
                protected JSONObject doInBackground(Void... voids) {
                     return ApiClient.getInstance(context).setRoleData(roleid,
                            rolename, rolelevel, serverid, servername, exinfo);
                }

                @Override
                protected void onPostExecute(JSONObject jsonObject) {
                    // A null response keeps the previous roleData.
                    if (jsonObject == null)
                    {
                        Logger.msg("角色上报接口炸了!!!");
                        return;
                    }
                    Logger.msg("设置角色信息返回onPostExecute:::" + jsonObject.toString());
                    try {
                        int code = jsonObject.getInt("code");
                        // roleData below is stored for any code, not only 1. Only a missing code
                        // field skips it, through the JSONException.
                        if(code == 1)
                        {
                            Logger.msg("角色信息设置成功!");
                        }
                        RoleData roleData = new RoleData();
                        roleData.roleid = roleid;
                        roleData.roleLevel = rolelevel;
                        roleData.roleName = rolename;
                        roleData.servername = servername;
                        roleData.serverid = serverid;
                        roleData.gid = ValnonorSDKAppService.gameId;
                        // userInfo is read when the response arrives, so it must still be set at
                        // that point.
                        roleData.trname = ValnonorSDKAppService.userInfo.trumpetusername;
                        roleData.username = ValnonorSDKAppService.userInfo.username;
                        ValnonorSDKAppService.roleData = roleData;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }.execute();


        } else {
            Toast.makeText(context, "请先登录!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 显示窗口
     */
    public void showFloatView(final OnLogoutListener logoutListener) {
        // Needs both a login and the float switch. Otherwise nothing is shown or requested.
        if (ValnonorSDKAppService.isLoggedIn && ValnonorSDKAppService.floatEnabled) {
            // Runs 2 s later on the calling thread's looper. The listener is stored statically on
            // FloatWindow before init and show.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.msg("浮点启动");
                    FloatWindow.logoutListener = logoutListener;
                    FloatWindow.init(activity);
                    FloatWindow.show();
                }
            }, 2000);


            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    ApiClient.getInstance(appContext).requestConfig();
                }
            });

            // The color methods return 0 and noticeText returns null. Only stepping passes a
            // value, dialogStepping narrowed to float.
            AiShouYou.setDialogCustomUI(new CustomDialogUIInterface() {
                @Override
                public int buttonPressColor() {
                    return 0;
                }

                @Override
                public int buttonNormalColor() {
                    return 0;
                }

                @Override
                public int buttonStrokeColor() {
                    return 0;
                }

                @Override
                public int buttonTextColor() {
                    return 0;
                }

                @Override
                public int noticeTextColor() {
                    return 0;
                }

                @Override
                public String noticeText() {
                    return null;
                }

                @Override
                public float stepping() {
                    return (float) ValnonorSDKAppService.dialogStepping;
                }
            });
            // AiShouYou's floating view appears once per process, while the SDK's own FloatWindow
            // is set up again on each call.
            if(isFirstFloatingView) {
                AiShouYou.showFloatingView(activity);
                isFirstFloatingView = false;
            }

        }

    }

    /**
     * 开启登入界面
     *
     * @param context       上下文
     * @param loginListener 登入结果回调
     */
    public void showLogin(Context context, final OnLoginListener loginListener) {
        //如果初始化还没结束,禁止登陆
        if (!isInstance) {
            // Code -10 tells the caller that initialization has not been reported yet.
            loginListener.loginError(new LoginErrorMsg(-10, "请先初始化或等待初始化结束"));
            return;
       }


        // The listener is stored statically on LoginActivity before any path starts it, including
        // the offline path.
        LoginActivity.loginListener = loginListener;
        if (isFirst) {
            isFirst = false;
        }
        loginlist=loginListener;
        //如果网络出错直接返回
        if (!NetworkImpl.isNetWorkConneted(context)) {
            Toast.makeText(appContext, "网络连接错误，请检查查网络连接!", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("isShowQuikLogin", false);
            // NEW_TASK lets a context that is not an Activity start the screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }

        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("isShowQuikLogin", ValnonorSDKAppService.isQuickLogin);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * 开启支付界面
     *
     * @param context     上下文
     * @param roleid      角色id
     * @param money       充值金额
     * @param paymentListener    支付结果回调
     * @param serverId    大区id
     * @param productName 游戏商品名称
     * @param productDesc 游戏商品描述
     * @param attach      透传参数
     */
    public void showPay(final Context context, final String roleid, String money,final String serverId, String productName,
                        String productDesc, String attach, final OnPaymentListener paymentListener) {
        //如果网络出错直接返回
        if (!NetworkImpl.isNetWorkConneted(context)) {
            Toast.makeText(appContext, "网络连接错误，请检查查网络连接!", Toast.LENGTH_LONG).show();
            return;
        }

        if (ValnonorSDKAppService.isLoggedIn) {
            // Rejects null, empty and any text containing characters other than digits and dots,
            // such as "-5" or "6元".
            if (money == null || "".equals(money) || !money.matches("[0-9.]+")) {
                Toast.makeText(appContext, "请输入金额,金额为数字", Toast.LENGTH_LONG).show();
                return;
            }

            final double moneyTemp = Double.parseDouble(money);

            new AsyncTask<Void,Void, DiscountResult>(){

                @Override
                protected DiscountResult doInBackground(Void... voids) {
                    return ApiClient.getInstance(context).getDiscount();
                }

                @Override
                protected void onPostExecute(DiscountResult discountResult) {
                    // A failed discount request is replaced by a result built from an empty JSON
                    // object.
                    if(discountResult == null)
                    {
                        discount = 1.0;
                        discountResult = new DiscountResult(new JSONObject()); // no discount, no subsidy
                    }
                    if (discountResult.getZ().equals("1")) {
                        Logger.msg("获取折扣信息返回onPostExecute:::" + discountResult.getD());
                    }
                    // This overwrites the 1.0 set above with getD, so the fallback discount is
                    // whatever getD returns for the empty result.
                    discount = discountResult.getD();
                    payIntent = new Intent(context, ChargeActivity.class);
                    ChargeActivity.paymentListener = paymentListener;
                    payIntent.putExtra("discount", discount);
                    payIntent.putExtra("roleid", roleid);
                    payIntent.putExtra("money", moneyTemp);
                    payIntent.putExtra("serverid", serverId);
                    payIntent.putExtra("productname", productName);
                    payIntent.putExtra("productdesc", productDesc);
                    payIntent.putExtra("fcallbackurl", "");
                    payIntent.putExtra("attach", attach);
                    payIntent.putExtra("isbill", discountResult.getX());
                    // The extra discount and voucher values are added only when getX is 1, while
                    // isbill is passed to ChargeActivity in every case.
                    if (discountResult.getX() == 1) {
                        payIntent.putExtra("discountbi", discountResult.getB().getDiscount());
                        payIntent.putExtra("djq", discountResult.getB().getDjq());
                    }
                    payIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(payIntent);
                }
            }.execute();
        }else
        {
            Toast.makeText(appContext, "请先登录!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Calls recycle and nothing else.
     */
    public void showdialog(){
        recycle();
    }

}
