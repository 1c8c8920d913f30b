/*
 * Builds a phone-number registration form from a named layout and hands it to the host through
 * getRootView. The code button sends the phone number to sendPhoneCode on a background AsyncTask
 * and starts a countdown on codeButton when the server succeeds. The submit button checks the
 * agreement flag and the fields, then sends phone, password, code and device fields to
 * phoneRegister. A successful registration passes the server's username and password to the
 * CredentialsCallback. The requesting flag and the static agreed flag are the only state the
 * handlers share.
 */
package com.valnonor.sdk.view;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.game.GameReportHelper;
import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.floatwindow.FloatWebActivity;
import com.valnonor.sdk.ui.LoginActivity;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.AppUtils;
import com.valnonor.sdk.util.CountDownButtonTimer;
import com.valnonor.sdk.util.MResource;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneLoginView {

    private FragmentActivity activity;
    private LoginActivity.CredentialsCallback listener;

    private View rootView;
    private EditText phoneInput;
    private EditText passwordInput;
    private EditText codeInput;
    private TextView submitText;
    private ImageView agreeView;
    private TextView userAgreementText;
    private TextView privacyPolicyText;
    private Button codeButton;

    /**
     * Static, so every PhoneLoginView in the process shares this choice and it survives rebuilding
     * the view. It starts as true, so submissions pass the agreement check until the user taps
     * iv_agree.
     */
    private static boolean agreed = true;
    /**
     * Set just before submitRegistration and cleared in its onPostExecute, so extra submit taps
     * are ignored while a registration is in flight. The code button has no such guard.
     */
    private boolean requesting = false;

    public PhoneLoginView(FragmentActivity activity,LoginActivity.CredentialsCallback listener) {
        this.activity = activity;
        this.listener = listener;
        // Inflated with a null parent, so the root has no parent layout params until the caller
        // adds it to a container.
        rootView =  activity.getLayoutInflater().inflate(MResource.getIdByName(activity, "layout", "login_phone"), null);
        codeButton = (Button) rootView.findViewById(MResource.getIdByName(activity, "id", "btn_get_identifycode"));
        codeInput=(EditText) rootView.findViewById(MResource.getIdByName(activity,"id","et_yzm"));
        phoneInput = (EditText) rootView.findViewById(MResource.getIdByName(activity, "id", "et_phone"));
        passwordInput = (EditText) rootView.findViewById(MResource.getIdByName(activity, "id", "et_password"));
        submitText = (TextView) rootView.findViewById(MResource.getIdByName(activity, "id", "sumbit"));
        submitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before any check, so it closes even when validation
                // fails.
                AppUtils.hideKeyboard(v);
                // 先判断是否同意协议
                if (!isAgreed()) {
                    Toast.makeText(activity, "请先同意用户隐私协议", Toast.LENGTH_LONG).show();
                    return;
                }

                // Checks run in a fixed order: agreement, code, phone, password. The first one
                // that fails shows its toast and stops, so an empty form reports the missing code
                // before the missing phone. Only emptiness is tested, so a value made only of
                // spaces passes.
                if(codeInput.getText().toString().equals("")){
                    Toast.makeText(activity, "请输入手机的验证码", Toast.LENGTH_LONG).show();
                    return;
                }
                // 判断账号密码是否填完
                if (phoneInput.getText().toString().equals("")) {
                    Toast.makeText(activity, "请填写手机号", Toast.LENGTH_LONG).show();
                    return;
                }

                if (passwordInput.getText().toString().equals("")) {
                    Toast.makeText(activity, "请填写密码", Toast.LENGTH_LONG).show();
                    return;
                }

                // A tap that arrives while a request is running returns silently, with no toast.
                if (requesting) {
                    return;
                } else {
                    requesting = true;
                    submitRegistration(phoneInput.getText().toString(), passwordInput.getText().toString(),codeInput.getText().toString());
                }
            }
        });
        agreeView = (ImageView)rootView.findViewById(MResource.getIdByName(activity, "id", "iv_agree"));
        agreeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the shared flag and swaps the image: false shows
                // valnonor_corner_square and true shows valnonor_crossout. The starting image
                // comes from the layout, not from this code.
                if (isAgreed()) {
                    setAgreed(false);
                    agreeView.setImageResource(MResource.getIdByName(activity, "drawable", "valnonor_corner_square"));
                } else {
                    setAgreed(true);
                    agreeView.setImageResource(MResource.getIdByName(activity, "drawable", "valnonor_crossout"));
                }
            }
        });

        userAgreementText = (TextView)rootView.findViewById(MResource.getIdByName(activity, "id", "tv_user_aggrement"));
        userAgreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both agreement links open FloatWebActivity, passing the page through the "title"
                // and "url" extras.
                Intent it = new Intent(activity, FloatWebActivity.class);
                it.putExtra("title", "用户协议");
                it.putExtra("url", "http://sdk2.demogame.example/sdkapicoupon/Agreement/xieyi");
                activity.startActivity(it);
            }
        });
        privacyPolicyText = (TextView)rootView.findViewById(MResource.getIdByName(activity, "id", "tv_user_aggrement1"));
        privacyPolicyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(activity, FloatWebActivity.class);
                it.putExtra("title", "隐私政策");
                it.putExtra("url", "https://www.demogame.example/ysxy.html");
                activity.startActivity(it);
            }
        });
        codeButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Each tap starts a new request, because nothing blocks repeats here apart from
                // what the countdown does to the button.
                if (phoneInput.getText().toString().equals("")) {
                    Toast.makeText(activity, "请输入手机号", Toast.LENGTH_LONG).show();
                    return;
                }
                sendVerificationCode(phoneInput.getText().toString());
            }
        });

    }

    public View getRootView(){
        return rootView;
    }

    private void sendVerificationCode(final String phone){
        new AsyncTask<Void, Void, ResultCode>() {

            @Override
            protected ResultCode doInBackground(Void... params) {
                // The body is built inside doInBackground, off the UI thread. onPostExecute then
                // runs on the UI thread, where it is safe to start the timer and show toasts.
                JSONObject obj = new JSONObject();
                try {

                    obj.put("b",phone);
                    obj.put("z", ValnonorSDKAppService.token);
                    obj.put("c","4");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return ApiClient.getInstance(activity).sendPhoneCode(obj.toString());

            }

            @Override
            protected void onPostExecute(ResultCode result) {
                super.onPostExecute(result);
                Toast toast = null;
                // Code 1 means success: CountDownButtonTimer receives codeButton with 1000*60*1 =
                // 60000 and 1000. Any other code shows the server's msg, or a fixed fallback text
                // when msg is null.
                if (result.code == 1) {
                    new CountDownButtonTimer(activity,codeButton,1000*60*1,1000).start();
                    toast = Toast.makeText(activity, "获取验证码成功,请查看手机!", Toast.LENGTH_LONG);
                } else {
                    toast = Toast.makeText(activity, result.msg == null ? "参数错误" : result.msg, Toast.LENGTH_LONG);
                }
                toast.show();
            }
        }.execute();
    }
    private void submitRegistration(final String phone, final String password,final String code) {
        new AsyncTask<Void, Void, ResultCode>() {

            @Override
            protected ResultCode doInBackground(Void... params) {

                JSONObject obj = new JSONObject();
                try {
                    // The keys are single letters, and their meaning depends on the request. Here
                    // the phone goes under "z" and the token under "x", while sendVerificationCode
                    // puts the phone under "b" and the token under "z". A key therefore cannot be
                    // copied from one request body to the other.
                    obj.put("z", phone);
                    obj.put("b", password);
                    obj.put("c", ValnonorSDKAppService.deviceMsg.device);
                    obj.put("d", ValnonorSDKAppService.gameId);
                    obj.put("e", ValnonorSDKAppService.deviceMsg.imeil);
                    obj.put("f", ValnonorSDKAppService.channel);

                    obj.put("x", ValnonorSDKAppService.token);
                    obj.put("h", ValnonorSDKAppService.deviceMsg.deviceinfo);
                    obj.put("i",code);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return ApiClient.getInstance(activity).phoneRegister(obj.toString());
            }

            @Override
            protected void onPostExecute(ResultCode result) {
                super.onPostExecute(result);
                // Cleared before the result is examined, so every outcome, errors included,
                // re-enables submit.
                requesting = false;
                // A null result means there was no usable response, and it gets a generic
                // server-error toast.
                if (result == null) {
                    String text = result != null ? result.msg : "服务器内部错误，请您联系客服";
                    Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
                } else {
                    // Code -7 gets its own already-registered toast. Code 1 records a "phone"
                    // registration event through GameReportHelper and then passes the returned
                    // username and password to the callback. Every other code shows result.msg.
                    if (result.code == -7) {
                        Toast.makeText(activity, "此手机号已经注册过!", Toast.LENGTH_LONG).show();
                    } else if (result.code == 1) {
                        GameReportHelper.onEventRegister("phone", true);
                        listener.onCredentials(result.username, result.password);
                    } else {
                        Toast.makeText(activity, result.msg, Toast.LENGTH_LONG).show();
                    }
                }

            }
        }.execute();
    }

    private static boolean isAgreed() {
        return agreed;
    }

    /**
     * Returns the value just stored. The toggle handler ignores it.
     */
    private static boolean setAgreed(boolean value) {
        agreed = value;
        return agreed;
    }
}
