/*
 * Builds a quick registration form for a username and password, with a password visibility toggle
 * and agreement links, and exposes it through getRootView. The submit button checks agreement and
 * both fields, then runs QuickRegisterTask, which calls quickRegister with the field texts on a
 * background thread. On success the task records a registration event, saves a screenshot of the
 * whole window to external storage, and passes the returned credentials to the
 * CredentialsCallback. fillAccount lets the caller pre-fill both fields, and requesting stops a
 * second task from starting while one is running.
 */
package com.valnonor.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.game.GameReportHelper;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.floatwindow.FloatWebActivity;
import com.valnonor.sdk.ui.LoginActivity;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.AppUtils;
import com.valnonor.sdk.util.MResource;

import java.io.File;
import java.io.FileOutputStream;

public class QuickRegisterView {

    private Activity activity;
    private LoginActivity.CredentialsCallback listener;

    private View rootView;
    private EditText usernameInput;
    private EditText passwordInput;
    private TextView submitText;
    private ImageView agreeView;
    private ImageView eyeView;
    private TextView userAgreementText;
    private TextView privacyPolicyText;

    /**
     * Tracks what the eye icon currently shows. It starts false, so the first tap switches to the
     * visible state.
     */
    private boolean passwordVisible = false;
    private boolean requesting = false;
    /**
     * Static, so it is shared by all QuickRegisterView instances, separately from PhoneLoginView's
     * own flag. It starts true.
     */
    private static boolean agreed = true;

    public QuickRegisterView(Activity activity, LoginActivity.CredentialsCallback listener) {
        this.activity = activity;
        this.listener = listener;
        rootView = activity.getLayoutInflater().inflate(MResource.getIdByName(activity, "layout", "login_quick_register"), null);
        eyeView = (ImageView) rootView.findViewById(MResource.getIdByName(activity, "id", "iv_pwdishow"));
        // This listener uses passwordInput, which is only assigned a few lines below. That works
        // because the handler runs on a later click, after the constructor has finished.
        eyeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPasswordVisible()) {
                    setPasswordVisible(false);
                    eyeView.setImageResource(MResource.getIdByName(activity, "drawable", "valnonor_eye_close"));
                    // The hidden state combines the text class with the password variation. The
                    // visible branch sets only the visible-password variation.
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    eyeView.setImageResource(MResource.getIdByName(activity, "drawable", "valnonor_eye_open"));
                    setPasswordVisible(true);
                    passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                // After the input type changes, the cursor is moved to the end of the text so
                // further typing appends.
                Editable etable = passwordInput.getText();
                Selection.setSelection(etable, etable.length());

            }
        });
        passwordInput = (EditText) rootView.findViewById(MResource.getIdByName(activity, "id", "et_password"));
        usernameInput = (EditText) rootView.findViewById(MResource.getIdByName(activity, "id", "et_username"));
        submitText = (TextView) rootView.findViewById(MResource.getIdByName(activity, "id", "sumbit"));
        submitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideKeyboard(v);
                // 先判断是否同意协议
                if (!isAgreed()) {
                    Toast.makeText(activity, "请先同意用户隐私协议", Toast.LENGTH_LONG).show();
                    return;
                }

                // 判断账号密码是否填完
                if (passwordInput.getText().toString().equals("")) {
                    Toast.makeText(activity, "请输入密码", Toast.LENGTH_LONG).show();
                    return;
                }

                if (usernameInput.getText().toString().equals("")) {
                    Toast.makeText(activity, "请输入用户名", Toast.LENGTH_LONG).show();
                    return;
                }


                if (requesting) {
                    return;
                } else {
                    requesting = true;
                    // A new task object is created on every submit, because an AsyncTask instance
                    // can be executed only once.
                    new QuickRegisterTask().execute();
                }
            }
        });
        agreeView = (ImageView) rootView.findViewById(MResource.getIdByName(activity, "id", "iv_agree"));
        agreeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAgreed()) {
                    setAgreed(false);
                    agreeView.setImageResource(MResource.getIdByName(activity, "drawable", "valnonor_corner_square"));
                } else {
                    setAgreed(true);
                    agreeView.setImageResource(MResource.getIdByName(activity, "drawable", "valnonor_crossout"));
                }
            }
        });

        userAgreementText = (TextView) rootView.findViewById(MResource.getIdByName(activity, "id", "tv_user_aggrement"));
        userAgreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(activity, FloatWebActivity.class);
                it.putExtra("title", "用户协议");
                it.putExtra("url", "http://sdk2.demogame.example/sdkapicoupon/Agreement/xieyi");
                activity.startActivity(it);
            }
        });

        privacyPolicyText = (TextView) rootView.findViewById(MResource.getIdByName(activity, "id", "tv_user_aggrement1"));
        privacyPolicyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(activity, FloatWebActivity.class);
                it.putExtra("title", "隐私政策");
                it.putExtra("url", "https://www.demogame.example/ysxy.html");
                activity.startActivity(it);
            }
        });

    }

    public View getRootView() {
        return rootView;
    }

    private static boolean isAgreed() {
        return agreed;
    }

    private static boolean setAgreed(boolean value) {
        agreed = value;
        return agreed;
    }

    /**
     * An inner class, so it can read the view's fields and clear requesting. It reads the EditText
     * contents in doInBackground when it runs, not at the moment of the click.
     */
    class QuickRegisterTask extends AsyncTask<Void, Void, ResultCode> {

        @Override
        protected ResultCode doInBackground(Void... params) {

            return ApiClient.getInstance(activity).quickRegister(usernameInput.getText().toString(), passwordInput.getText().toString());
        }

        @Override
        protected void onPostExecute(ResultCode result) {
            super.onPostExecute(result);
            requesting = false;
            // Any exception from hideLoading is only printed, so the result is still handled
            // below.
            try {
                com.valnonor.sdk.util.LoadingDialog.hideLoading();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (result != null) {
                if (result.code == 1) {
                    GameReportHelper.onEventRegister("quickregister", true);
                    // The screenshot is taken before onCredentials runs, so it captures the window
                    // as it looks before the callback acts. Its boolean result is ignored here.
                    saveScreenshot(activity);
                    listener.onCredentials(result.username, result.password);
                } else {
                    // A null msg falls back to a fixed text, so the toast never gets a null
                    // message.
                    String msg = result.msg == null ? "参数错误" : result.msg;
                    Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                }
            } else {
                String text = result != null ? result.msg : "服务器内部错误，请您联系客服";
                Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
            }
        }

    }

    private boolean isPasswordVisible() {
        return this.passwordVisible;
    }

    private void setPasswordVisible(boolean value) {
        this.passwordVisible = value;
    }

    /**
     * Only fills the two fields. It neither validates nor submits.
     */
    public void fillAccount(String username, String password) {
        usernameInput.setText(username);
        passwordInput.setText(password);
    }

    /**
     * Returns true only when compress reports success. Any exception while writing is printed and
     * returns false.
     */
    public boolean saveScreenshot(Activity activity) {
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "演示游戏账号注册截图";
        File fileDir = new File(filePath);
        // mkdir creates only this last directory level under the external storage root.
        if (!fileDir.exists()) {
            fileDir.mkdir();
        }
        SharedPreferences sp = activity.getSharedPreferences("quicklogin", Context.MODE_PRIVATE);
        // The counter lives in the "quicklogin" preferences under "saveImage". It starts at 0 and
        // is incremented and committed before the file is named. So the first save becomes the
        // package name, a fixed suffix, 1 and ".png", and the next uses 2. A failed save still
        // uses up its number.
        int num = sp.getInt("saveImage", 0);
        num++;
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt("saveImage", num);
        edit.commit();

        String fileName = activity.getPackageName() + "注册截图" + num + ".png";
        File file = new File(fileDir, fileName);
        View view = activity.getWindow().getDecorView();
        // The decor view's drawing cache yields a bitmap of the whole window as it is currently
        // drawn.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        try (FileOutputStream fos = new FileOutputStream(file)) {
            // For PNG the quality value 80 is ignored, because the format is lossless.
            boolean flag = bitmap.compress(Bitmap.CompressFormat.PNG, 80, fos);
            fos.flush();
            fos.close();

            Uri uri = Uri.fromFile(file);
            // The media scanner broadcast makes the file show up in the gallery. It is sent even
            // when compress returned false.
            activity.getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

            if (flag) {
                Toast.makeText(activity, "账号截屏成功,图片保存在相册中", Toast.LENGTH_LONG).show();
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
