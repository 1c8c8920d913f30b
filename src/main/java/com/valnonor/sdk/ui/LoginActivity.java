/*
 * Hosts the SDK login screen: four tabs swap a game-box view, an account form, a phone-login view
 * and a quick-register view inside one frame, and each form hands its credentials through
 * CredentialsCallback to login. At startup onCreate builds the layout, then either tries the last
 * stored user or, when MessageSdkHelper initialises on the cloud, logs in with the account and
 * password from its init message. login runs LoginTask off the main thread. A successful result is
 * saved locally when not on the cloud, copied into ValnonorSDKAppService statics and may be
 * followed by a real-name dialog. checkAccountStatus then shows any notice before finishing and
 * starting TrumpetActivity with the static loginListener.
 */
package com.valnonor.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.InitConfig;
import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.db.UserDao;
import com.valnonor.sdk.domain.DeviceMsg;
import com.valnonor.sdk.domain.LoginErrorMsg;
import com.valnonor.sdk.domain.OnLoginListener;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.domain.ValnonorUserInfo;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.CodecUtil;
import com.valnonor.sdk.util.DialogUtil;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.LocalStore;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.view.GameBoxJumpView;
import com.valnonor.sdk.view.IdentifyDialog;
import com.valnonor.sdk.view.LoadingDialog;
import com.valnonor.sdk.view.OrdinaryLoginView;
import com.valnonor.sdk.view.PhoneLoginView;
import com.valnonor.sdk.view.QuickRegisterView;
import com.xcloudplay.messagesdk.CallbackListener;
import com.xcloudplay.messagesdk.MessageHandler;
import com.xcloudplay.messagesdk.MessageSdkHelper;
import com.xcloudplay.messagesdk.entity.MessageInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;

/**
 * State is shared through ValnonorSDKAppService statics: it reads isLandscape, isPaying,
 * defaultCode, channel, gameId, skipAutoLogin and deviceMsg, and writes userInfo, appKey,
 * realNameType, forceRealName and pendingTime for the rest of the SDK.
 */
public class LoginActivity extends BaseActivity {

    /**
     * Tab buttons are looked up in initViews; the checked one is drawn at text size 16 and the
     * rest at 14.
     */
    public RadioButton firstRadio;
    public RadioButton secondRadio;
    public FrameLayout contentFrame;
    public RadioButton thirdRadio;
    public RadioButton fourthRadio;
    public RadioGroup radioGroup;
    public GameBoxJumpView gameBoxView;
    public OrdinaryLoginView ordinaryLoginView;
    public QuickRegisterView quickRegisterView;
    public PhoneLoginView phoneLoginView;
    /**
     * Static so it outlives the activity: LoginTask reports failures to it and checkAccountStatus
     * passes it to TrumpetActivity. This class never assigns it, so it must be set before a login
     * fails or completes.
     */
    public static OnLoginListener loginListener;
    /**
     * A new dialog is created by every login call and dismissed in LoginTask.onPostExecute.
     */
    public LoadingDialog loadingDialog;
    // Set while a login request is in flight
    public static boolean loggingIn = false;

    /**
     * Implemented in initViews so that each login-form view hands its account and password to
     * login.
     */
    public interface CredentialsCallback {
        void onCredentials(String account, String password);
    }

    /**
     * The request built by login; on success this same object becomes
     * ValnonorSDKAppService.userInfo, carrying the username returned by the server.
     */
    public ValnonorUserInfo userInfo;
    public LinearLayout containerView;

    /**
     * Sends userInfo on a background thread and handles the reply on the main thread, where code 1
     * means success and anything else, including null, is a failure.
     */
    public class LoginTask extends AsyncTask<Void, Void, ResultCode> {

        /**
         * userInfo must already be filled by login; buildJson turns it into the request body.
         */
        @Override
        public ResultCode doInBackground(Void... voids) {
            JSONObject jsonobject  = userInfo.buildJson(LoginActivity.this);
            return ApiClient.getInstance(LoginActivity.this).login(jsonobject.toString());
        }


        @Override
        public void onPostExecute(ResultCode resultCode) {
            // Dismissing the dialog and resetting loggingIn come first, so every outcome leaves
            // the screen usable again.
            loadingDialog.dismiss();
            loggingIn = false;
            super.onPostExecute(resultCode);
            if (resultCode != null && resultCode.code == 1) {
                // On the cloud the credentials came from the init message, so nothing is written
                // to the local user store.
                if (!MessageSdkHelper.isRunningOnCloud()) {
                    if (!UserDao.getInstance(LoginActivity.this).contains(resultCode.username)) {
                        UserDao.getInstance(LoginActivity.this).save(resultCode.username, resultCode.password, resultCode.logintime + "");
                    } else {
                        // An existing entry is deleted and saved again so it carries this login's
                        // password and time; tryStoredLogin later reads the last user from this
                        // store.
                        UserDao.getInstance(LoginActivity.this).delete(resultCode.username);
                        UserDao.getInstance(LoginActivity.this).save(resultCode.username, resultCode.password, resultCode.logintime + "");
                    }
                }
                // Publishes the session for the rest of the SDK; nrz and frz arrive as numeric
                // strings, so "0" becomes realNameType 0.
                ValnonorSDKAppService.userInfo = userInfo;
                ValnonorSDKAppService.userInfo.username = resultCode.username;
                ValnonorSDKAppService.appKey = resultCode.severid;
                ValnonorSDKAppService.realNameType = Integer.valueOf(resultCode.nrz);
                ValnonorSDKAppService.forceRealName = Integer.valueOf(resultCode.frz);
                // The limit value is read only when nrz is "2"; for any other value pendingTime
                // keeps its previous value.
                if (resultCode.nrz.equals("2")) {
                    ValnonorSDKAppService.pendingTime = Double.valueOf(resultCode.lmit);
                }

                // Real-name entry is offered only when nrz is "0" and rz is "1"; every other
                // successful login goes straight on to checkAccountStatus.
                if (resultCode.nrz.equals("0") && resultCode.rz.equals("1")) {
                    final IdentifyDialog identifyDialog = new IdentifyDialog(LoginActivity.this);
                    identifyDialog.setCanceledOnTouchOutside(false);
                    // Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog window take input-method
                    // focus, so the soft keyboard can open for its fields.
                    identifyDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    identifyDialog.setView(new EditText(LoginActivity.this));
                    // Neither back nor an outside touch closes it, so the user must confirm or
                    // cancel.
                    identifyDialog.setCancelable(false);
                    identifyDialog.show();
                    identifyDialog.setCallback(new IdentifyDialog.IdentifyCallback() {
                        // Cancelling skips verification but still completes the login through
                        // checkAccountStatus.
                        @Override
                        public void onCancel() {
                            identifyDialog.dismiss();
                            invokeOnLoginSuccess(LoginActivity.this);
                        }

                        // Both fields must be non-empty; an empty one shows a toast and leaves the
                        // dialog open without sending anything.
                        @Override
                        public void onConfirm(final String realname, final String idcard) {
                            if (realname.isEmpty()) {
                                Toast.makeText(LoginActivity.this, "请填写真实姓名", Toast.LENGTH_LONG).show();
                                return;
                            }
                            if (idcard.isEmpty()) {
                                Toast.makeText(LoginActivity.this, "请填写身份证号", Toast.LENGTH_LONG).show();
                                return;
                            }
                            new AsyncTask<Void, Void, ResultCode>() {

                                // Sends the username, real name, ID number and game id. A
                                // JSONException is only logged, and the request is still sent with
                                // whatever keys were already put.
                                @Override
                                public ResultCode doInBackground(Void... voids) {
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("i", ValnonorSDKAppService.userInfo.username);
                                        jsonObject.put("r", realname);
                                        jsonObject.put("id", idcard);
                                        jsonObject.put("g", ValnonorSDKAppService.gameId);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    return ApiClient.getInstance(LoginActivity.this).submitRealName(jsonObject.toString());
                                }

                                // On success the server's real-name fields replace those from
                                // login, here including pendingTime unconditionally, and login
                                // continues. On failure the dialog stays open and the toast shows
                                // the server data or a generic server-error message.
                                @Override
                                public void onPostExecute(ResultCode resultCode) {
                                    super.onPostExecute(resultCode);
                                    if (resultCode != null && resultCode.code == 1) {
                                        identifyDialog.dismiss();
                                        ValnonorSDKAppService.realNameType = Integer.valueOf(resultCode.nrz);
                                        ValnonorSDKAppService.forceRealName = Integer.valueOf(resultCode.frz);
                                        ValnonorSDKAppService.pendingTime = Double.valueOf(resultCode.lmit);
                                        invokeOnLoginSuccess(LoginActivity.this);
                                    } else {
                                        Toast.makeText(LoginActivity.this, resultCode != null ? resultCode.data + "" : "服务器内部错误，请您联系客服", Toast.LENGTH_LONG).show();
                                    }
                                }
                            }.execute();
                        }
                    });
                } else {
                    invokeOnLoginSuccess(LoginActivity.this);
                }
            } else {
                // A null result means no usable response, so code 0 and a fixed server-error
                // message are reported to loginListener and shown.
                int errorCode = resultCode != null ? resultCode.code : 0;
                String message = resultCode != null ? resultCode.msg : "服务器内部错误，请您联系客服";
                LoginErrorMsg loginErrorMsg = new LoginErrorMsg(errorCode, message);
                loginListener.loginError(loginErrorMsg);
                Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Configures and starts the AppLog analytics library with the app id and channel taken from
     * ValnonorSDKAppService; the activity is passed both as the context and as the third init
     * argument.
     */
    public static void initAppLog(Activity activity) {
        //创建配置头文件
        Logger.msg(ValnonorSDKAppService.appLogId + "");
        // Only the channel is logged at this point; the app id was logged just before.
        Logger.msg(ValnonorSDKAppService.channel + "");
        InitConfig config = new InitConfig(ValnonorSDKAppService.appLogId, ValnonorSDKAppService.channel);
        // IMEI collection, automatic tracking, play events and auto start are all enabled, while
        // A/B testing is switched off.
        config.setUriConfig(0);
        config.setImeiEnable(true);
        config.setAutoTrackEnabled(true);
        // Library log output goes to Logcat at error level under a fixed tag; the throwable is
        // ignored.
        config.setLogger(new ILogger() {
            @Override
            public void log(String s, Throwable throwable) {
                Log.e("巨量日志", s);
            }
        });
        config.setEnablePlay(true);
        config.setAbEnable(false);
        config.setAutoStart(true);
        //是否可以输出日志到控制台
        config.setLogEnable(true);
        // Set before init so that events are encrypted and compressed from the start.
        AppLog.setEncryptAndCompress(true);

        AppLog.init(activity,config, activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Log in with the credentials returned in the result
        if (requestCode == 9629) {
            // Both the request code and the result code must be 9629; the extras "u" and "p" pass
            // through CodecUtil.decode before login uses them.
            if (resultCode == 9629) {
                login(CodecUtil.decode(data.getStringExtra("u")), CodecUtil.decode(data.getStringExtra("p")));
            }
        }
    }

    /**
     * Left empty so the back key does nothing; the screen closes only through the finish calls in
     * checkAccountStatus.
     */
    @Override
    public void onBackPressed() {
        //禁用物理返回按钮
    }

    /**
     * Orientation follows ValnonorSDKAppService.isLandscape. initLayout creates the DeviceMsg that
     * login reads and starts the login paths.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ValnonorSDKAppService.isLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initLayout();
        initAppLog(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MessageSdkHelper.disconnect();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public final void autoLogin() {
        //自动登录
        final String msg = MessageSdkHelper.getInitMessage();
        // The init message has the form account,password; for "user1,pw1", splitResult[0] is
        // "user1" and splitResult[1] is "pw1". An empty message does nothing.
        if (!TextUtils.isEmpty(msg)) {
            String[] splitResult = msg.split(",");
            // Automatic login needs the isShowQuikLogin extra. skipAutoLogin suppresses exactly
            // one attempt and is then cleared, so the next call logs in again; the form is filled
            // either way.
            if (getIntent().getBooleanExtra("isShowQuikLogin", false)) {
                if (ValnonorSDKAppService.skipAutoLogin) {
                    ValnonorSDKAppService.skipAutoLogin = false;
                } else {
                    login(splitResult[0], splitResult[1]);
                }
            }
            // Switch to the "Login" tab
            radioGroup.check(MResource.getIdByName(LoginActivity.this, "id", "rad2"));
            // Fill the account and password fields
            ordinaryLoginView.fillCredentials(splitResult[0], splitResult[1]);
        }
    }

    /**
     * Every login path ends here: the tabs, the stored user, the init message and the activity
     * result. It builds a fresh ValnonorUserInfo, shows a loading dialog that cannot be cancelled
     * and starts LoginTask, whose onPostExecute resets the dialog and loggingIn.
     */
    public final void login(final String account, final String password) {
        loggingIn = true;
        userInfo = new ValnonorUserInfo();
        // A stored "imei" value wins; the DeviceMsg value is used only when the stored value
        // equals the empty string. deviceMsg is created in initLayout, so login must not run
        // before it.
        userInfo.imeil = LocalStore.getInstance(this).get("imei").equals("") ? ValnonorSDKAppService.deviceMsg.imeil : LocalStore.getInstance(this).get("imei");
        userInfo.deviceinfo = ValnonorSDKAppService.deviceMsg.deviceinfo;
        userInfo.agent = ValnonorSDKAppService.channel;
        userInfo.username = account;
        userInfo.password = password;
        LoginTask task = new LoginTask();
        loadingDialog = new LoadingDialog(LoginActivity.this);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        task.execute();
    }

    /**
     * Builds the four tab views, fetches a random account for quick registration, selects the
     * starting tab, wires tab switching and finally starts MessageSdkHelper. The order matters
     * because later steps use views made earlier.
     */
    public final void initViews() {
        containerView = (LinearLayout) findViewById(MResource.getIdByName(this, "id", "container_view"));
        // Posted so it runs after layout. In landscape the container width becomes half the
        // display width plus 200 pixels, so 1920 gives 1160; the cast requires the container's
        // parent to be a RelativeLayout.
        containerView.post(new Runnable() {
            @Override
            public void run() {
                if (ValnonorSDKAppService.isLandscape) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) containerView.getLayoutParams();
                    layoutParams.width = getWindowManager().getDefaultDisplay().getWidth() / 2 + 200;
                    containerView.setLayoutParams(layoutParams);
                }
            }
        });
        // The views must exist before fetchRandomAccount and initMessageSdk run, because their
        // callbacks fill quickRegisterView and ordinaryLoginView.
        gameBoxView = new GameBoxJumpView(this);
        phoneLoginView = new PhoneLoginView(this, new CredentialsCallback() {
            @Override
            public void onCredentials(String account, String password) {
                loginWith(LoginActivity.this, account, password);
            }
        });
        ordinaryLoginView = new OrdinaryLoginView(this, new CredentialsCallback() {
            @Override
            public void onCredentials(String account, String password) {
                loginWith(LoginActivity.this, account, password);
            }
        });
        quickRegisterView = new QuickRegisterView(this, new CredentialsCallback() {
            @Override
            public void onCredentials(String account, String password) {
                loginWith(LoginActivity.this, account, password);
            }
        });
        // Runs asynchronously, and its result reaches quickRegisterView whenever it returns,
        // whichever tab is showing.
        fetchRandomAccount();
        radioGroup = (RadioGroup) findViewById(MResource.getIdByName(this, "id", "RadG"));
        firstRadio = (RadioButton) findViewById(MResource.getIdByName(this, "id", "rad1"));
        secondRadio = (RadioButton) findViewById(MResource.getIdByName(this, "id", "rad2"));
        thirdRadio = (RadioButton) findViewById(MResource.getIdByName(this, "id", "rad3"));
        fourthRadio = (RadioButton) findViewById(MResource.getIdByName(this, "id", "rad4"));
        contentFrame = (FrameLayout) findViewById(MResource.getIdByName(this, "id", "frame"));

        // With defaultCode "1" the first tab is hidden and the form tab checked. This happens
        // before the change listener is set, so the form view is added by hand; otherwise the
        // game-box view shows with no tab checked.
        if (ValnonorSDKAppService.defaultCode.equals("1")) {
            firstRadio.setVisibility(View.GONE);
            radioGroup.check(secondRadio.getId());
            contentFrame.addView(ordinaryLoginView.getRootView());
        } else {
            contentFrame.addView(gameBoxView.getRootView());
        }

        // Each tab clears the frame and adds its own view, so only one content view is attached at
        // a time; the checked tab's text goes to 16 and the others to 14.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == MResource.getIdByName(LoginActivity.this, "id", "rad1")) {
                    contentFrame.removeAllViews();
                    contentFrame.addView(gameBoxView.getRootView());
                    firstRadio.setTextSize(16);
                    secondRadio.setTextSize(14);
                    thirdRadio.setTextSize(14);
                    fourthRadio.setTextSize(14);
                }
                if (checkedId == MResource.getIdByName(LoginActivity.this, "id", "rad2")) {
                    contentFrame.removeAllViews();
                    contentFrame.addView(ordinaryLoginView.getRootView());
                    firstRadio.setTextSize(14);
                    secondRadio.setTextSize(16);
                    thirdRadio.setTextSize(14);
                    fourthRadio.setTextSize(14);
                }
                if (checkedId == MResource.getIdByName(LoginActivity.this, "id", "rad3")) {
                    contentFrame.removeAllViews();
                    contentFrame.addView(phoneLoginView.getRootView());
                    firstRadio.setTextSize(14);
                    secondRadio.setTextSize(14);
                    thirdRadio.setTextSize(16);
                    fourthRadio.setTextSize(14);
                }
                if (checkedId == MResource.getIdByName(LoginActivity.this, "id", "rad4")) {
                    contentFrame.removeAllViews();
                    contentFrame.addView(quickRegisterView.getRootView());
                    firstRadio.setTextSize(14);
                    secondRadio.setTextSize(14);
                    thirdRadio.setTextSize(14);
                    fourthRadio.setTextSize(16);
                }
            }
        });
        // Called last because the login paths it triggers use radioGroup and ordinaryLoginView.
        initMessageSdk();
    }

    /**
     * Loads the last saved user on a background thread; a database error is logged and treated
     * like having no saved user.
     */
    public final void tryStoredLogin() {
        //获取登录信息
        AsyncTask<Void, Void, ValnonorUserInfo> asyncTask = new AsyncTask<Void, Void, ValnonorUserInfo>() {
            @Override
            public ValnonorUserInfo doInBackground(Void... voids) {
                try {
                    return UserDao.getInstance(LoginActivity.this).getLastUser();
                } catch (Exception e) {
                    Logger.msg("获取Sqilite错误:" + e.getMessage());
                    e.printStackTrace();
                }
                return null;
            }

            // Acts only when both the username and the password are non-empty. Login runs only
            // with the isShowQuikLogin extra and when skipAutoLogin is unset, and that flag is
            // cleared after skipping once; the form tab is selected and filled in every such case.
            @Override
            public void onPostExecute(ValnonorUserInfo result) {
                if(result != null && !TextUtils.isEmpty(result.username) && !TextUtils.isEmpty(result.password)) {
                    if (getIntent().getBooleanExtra("isShowQuikLogin", false)) {
                        if (ValnonorSDKAppService.skipAutoLogin) {
                            ValnonorSDKAppService.skipAutoLogin = false;
                        } else {
                            loginWith(LoginActivity.this, result.username, result.password);
                        }
                    }
                    // Switch to the "Login" tab
                    getRadioGroup(LoginActivity.this).check(MResource.getIdByName(LoginActivity.this, "id", "rad2"));
                    // Fill the account and password fields
                    getOrdinaryLoginView(LoginActivity.this).fillCredentials(result.username, result.password);
                }
                super.onPostExecute(result);
            }
        };
        asyncTask.execute();
    }

    /**
     * Creates a fresh DeviceMsg before any view exists, so every later login sees device data,
     * then inflates the layout by name through MResource and builds the views.
     */
    public final void initLayout() {
        Logger.msg("权限检查");
        ValnonorSDKAppService.deviceMsg = new DeviceMsg();
        setContentView(MResource.getIdByName(this, "layout", "valnonor_activity_login"));
        // 生成登录界面
        initViews();
    }

    /**
     * Without isPaying, MessageSdkHelper is never initialised and the stored user is tried
     * directly. Otherwise the init message is used only when the SDK succeeds and reports running
     * on the cloud. Any other success, or an error, falls back to the stored user, and incoming
     * messages are ignored.
     */
    public final void initMessageSdk() {
        if (!ValnonorSDKAppService.isPaying) {
            // Skip MessageSDK and try stored login
            tryStoredLogin();
            return;
        }
        MessageSdkHelper.init(this, new MessageHandler() {
            @Override
            public void onReceiveMessage(MessageInfo msg) {
            }
        }, new CallbackListener() {
            @Override
            public void onSuccess(String message) {
                // On the cloud, log in with the credentials from the init message
                if (ValnonorSDKAppService.isPaying && MessageSdkHelper.isRunningOnCloud()) {
                    invokeInitMessage(LoginActivity.this);
                } else {
                    invokeTryStoredLogin(LoginActivity.this);
                }
            }

            @Override
            public void onError(String errorMsg) {
                invokeTryStoredLogin(LoginActivity.this);
            }
        });
    }

    /**
     * Asks the server for a random account on a background thread and, on success, fills the
     * quick-register form with it and a random numeric password.
     */
    public void fetchRandomAccount() {

        AsyncTask<Void, Void, ResultCode> asyncTask = new AsyncTask<Void, Void, ResultCode>() {
            @Override
            public ResultCode doInBackground(Void... voids) {
                return ApiClient.getInstance(LoginActivity.this).getRandomAccount();
            }

            @Override
            public void onPostExecute(ResultCode resultCode) {
                super.onPostExecute(resultCode);
                try {
                    // Any open DialogUtil dialog is closed; an exception from that is only logged,
                    // so the result is still handled.
                    DialogUtil.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (resultCode != null && resultCode.code == 1) {
                    // nextInt(999900000) + 100000 lies between 100000 and 999999999, giving a six-
                    // to nine-digit password; a draw of 0 yields "100000".
                    getQuickRegisterView(LoginActivity.this).fillAccount(resultCode.username, (new SecureRandom().nextInt(999900000) + 100000) + "");
                }
            }
        };
        asyncTask.execute();
    }

    // Static accessors

    public static void loginWith(LoginActivity activity, String account, String password) {
        // These static wrappers let anonymous callbacks reach members of the given activity. They
        // add no checks, so a null activity throws NullPointerException.
        activity.login(account, password);
    }

    public static void invokeTryStoredLogin(LoginActivity activity) {
        activity.tryStoredLogin();
    }

    public static void invokeOnLoginSuccess(LoginActivity activity) {
        // Login completion always passes through checkAccountStatus: from the plain success path
        // and from both outcomes of the real-name dialog.
        activity.checkAccountStatus();
    }

    public static void invokeInitMessage(LoginActivity activity) {
        activity.autoLogin();
    }

    public static RadioGroup getRadioGroup(LoginActivity activity) {
        return activity.radioGroup;
    }

    public static OrdinaryLoginView getOrdinaryLoginView(LoginActivity activity) {
        return activity.ordinaryLoginView;
    }

    public static ValnonorUserInfo getUserInfo(LoginActivity activity) {
        return activity.userInfo;
    }

    public static LoadingDialog getLoadingDialog(LoginActivity activity) {
        return activity.loadingDialog;
    }

    public static PhoneLoginView getPhoneLoginView(LoginActivity activity) {
        return activity.phoneLoginView;
    }

    public static QuickRegisterView getQuickRegisterView(LoginActivity activity) {
        return activity.quickRegisterView;
    }

    public static FrameLayout getContentFrame(LoginActivity activity) {
        return activity.contentFrame;
    }

    public static GameBoxJumpView getGameBoxView(LoginActivity activity) {
        return activity.gameBoxView;
    }

    public static RadioButton getFirstRadio(LoginActivity activity) {
        return activity.firstRadio;
    }

    public static RadioButton getSecondRadio(LoginActivity activity) {
        return activity.secondRadio;
    }

    public static RadioButton getThirdRadio(LoginActivity activity) {
        return activity.thirdRadio;
    }

    public static RadioButton getFourthRadio(LoginActivity activity) {
        return activity.fourthRadio;
    }

    public static LinearLayout getContainerView(LoginActivity activity) {
        return activity.containerView;
    }

    /**
     * Asks the server for a notice for this game, channel, user and server id, then finishes the
     * activity and starts TrumpetActivity with loginListener. A notice with status 1 is shown
     * first and marked read when dismissed; a failed request or unreadable reply skips straight to
     * the hand-off.
     */
    public final void checkAccountStatus() {
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            public ResultCode doInBackground(Void... voids) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("c", ValnonorSDKAppService.gameId);
                    jsonObject.put("b", ValnonorSDKAppService.channel);
                    jsonObject.put("z", ValnonorSDKAppService.userInfo.username);
                    jsonObject.put("sid", ValnonorSDKAppService.appKey);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return ApiClient.getInstance(LoginActivity.this).getNotice(jsonObject.toString());
            }

            @Override
            public void onPostExecute(final ResultCode resultCode) {
                super.onPostExecute(resultCode);
                if (resultCode != null && resultCode.code == 1) {
                    try {
                        JSONObject obj = new JSONObject(resultCode.data);
                        // A content of the literal string "null" means there is no notice; the
                        // activity finishes here and TrumpetActivity is started after the if
                        // block.
                        if (obj.getString("content").equals("null")) {
                            LoginActivity.this.finish();
                            TrumpetActivity.setLoginListener(loginListener);
                        } else {
                            String text = obj.getString("content");
                            // Only status 1 shows the announcement; any other status skips it and
                            // reaches the same start call below.
                            if (obj.getInt("status") == 1) {
                                final AnnouncementDialog dialog = new AnnouncementDialog();
                                Bundle bundle = new Bundle();
                                bundle.putString("content", text);
                                dialog.setArguments(bundle);
                                dialog.show(getSupportFragmentManager(), AnnouncementDialog.class.getName());
                                // Dismissing the announcement reports the notice id as read;
                                // TrumpetActivity starts after that request returns, whatever its
                                // result.
                                dialog.setListener(new AnnouncementDialog.DismissCallback() {
                                    @Override
                                    public void onDismiss() {
                                        dialog.dismiss();
                                        new AsyncTask<Void, Void, ResultCode>() {
                                            @Override
                                            public ResultCode doInBackground(Void... voids) {
                                                JSONObject jsonObject = new JSONObject();
                                                try {
                                                    jsonObject.put("c", ValnonorSDKAppService.gameId);
                                                    jsonObject.put("b", ValnonorSDKAppService.channel);
                                                    jsonObject.put("z", ValnonorSDKAppService.userInfo.username);
                                                    jsonObject.put("tt", obj.getString("id"));
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                return ApiClient.getInstance(LoginActivity.this).readNotice(jsonObject.toString());
                                            }

                                            @Override
                                            public void onPostExecute(ResultCode resultCode) {
                                                super.onPostExecute(resultCode);
                                                LoginActivity.this.finish();
                                                TrumpetActivity.setLoginListener(loginListener);
                                                TrumpetActivity.start(LoginActivity.this);
                                            }
                                        }.execute();
                                    }
                                });
                                // Returning keeps the start call below from running before the
                                // announcement is dismissed.
                                return;
                            } else {
                                LoginActivity.this.finish();
                                TrumpetActivity.setLoginListener(loginListener);
                            }
                        }
                        TrumpetActivity.start(LoginActivity.this);
                    } catch (Exception e) {
                        // An unreadable notice is skipped, as when there is none.
                        LoginActivity.this.finish();
                        TrumpetActivity.setLoginListener(loginListener);
                        TrumpetActivity.start(LoginActivity.this);
                    }
                } else {
                    // A null or failed notice request still completes the login the same way.
                    LoginActivity.this.finish();
                    TrumpetActivity.setLoginListener(loginListener);
                    TrumpetActivity.start(LoginActivity.this);
                }
            }
        }.execute();
    }
}
