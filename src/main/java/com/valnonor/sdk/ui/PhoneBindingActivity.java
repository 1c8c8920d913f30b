/*
 * Lets a signed-in user bind a phone number to their account. onCreate copies the current username
 * from ValnonorSDKAppService into a local ValnonorUserInfo and points every view's clicks at
 * onClick, which branches on the clicked view's id. The code button checks the number and runs
 * GetCodeTask; on success that task starts a 60-second countdown on the button. The bind button
 * checks phone, code and password, stores them in userInfo, shows a loading dialog and runs
 * BindPhoneTask, which dismisses the dialog and closes the activity on success or failure. Both
 * tasks build their request JSON from userInfo, so its fields must be set before execute is
 * called.
 */
package com.valnonor.sdk.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.domain.ValnonorUserInfo;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.CountDownButtonTimer;
import com.valnonor.sdk.util.LoadingDialog;
import com.valnonor.sdk.util.MResource;

import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 手机绑定Acitity
 */
public class PhoneBindingActivity extends BaseActivity implements View.OnClickListener{

       /**
        * Static reference to the latest instance, set in onCreate and again in bindViews; the
        * tasks and every toast use it as their Context.
        */
       public static Activity activity;
       public EditText phoneEdit,pwdEdit,codeEdit;
       public ImageView eyeIcon;
       /**
        * Tracks which input type pwdEdit has now; only the eye icon branch of onClick changes it.
        */
       public boolean passwordVisible = false;//密码可见标识
       public Button cancelButton, getCodeButton,loginButton;
       /**
        * Request holder: the username comes from the service at creation, and phone, password and
        * code are filled in by onClick before a task starts.
        */
       public ValnonorUserInfo userInfo;

        /**
         * Static accessor that BindPhoneTask uses to reach the enclosing instance's userInfo.
         */
        public static ValnonorUserInfo getUserInfo(PhoneBindingActivity s){
                return s.userInfo;
        }

        public static Button getCodeButton(PhoneBindingActivity s){
                return s.getCodeButton;
        }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout id is looked up by its name at run time through MResource, not through a
		// generated R field.
		setContentView(MResource.getIdByName(this, "layout", "valnonor_phonebinding"));
		activity=this;
		 userInfo = new ValnonorUserInfo();
                // Only the username is copied here; the other fields the requests need are set
                // later in onClick.
                userInfo.username = ValnonorSDKAppService.userInfo.username;

		bindViews(activity);
	}
	
	/**
	 * Looks up each view by resource name and makes this activity the click listener for all of
	 * them, the three text fields included; clicks on the text fields match no branch in onClick
	 * and do nothing.
	 */
	public void bindViews(Activity activity) {
                        PhoneBindingActivity.activity = activity;
    			phoneEdit= (EditText) findViewById(MResource.getIdByName(activity, "id", "et_username"));
    			pwdEdit= (EditText) findViewById(MResource.getIdByName(activity, "id", "et_pwd"));
    			codeEdit= (EditText) findViewById(MResource.getIdByName(activity, "id", "et_yzm"));
    			eyeIcon = (ImageView) findViewById(MResource.getIdByName(activity, "id", "iv_pwdishow"));
    
    			loginButton = (Button) findViewById(MResource.getIdByName(activity, "id", "btn_game_in"));
    			getCodeButton = (Button) findViewById(MResource.getIdByName(activity, "id", "btn_get_identifycode"));
    			cancelButton = (Button) findViewById(MResource.getIdByName(activity, "id", "btn_cancel"));
                        
                        phoneEdit.setOnClickListener(this);
                        codeEdit.setOnClickListener(this);
                        pwdEdit.setOnClickListener(this);
                        eyeIcon.setOnClickListener(this);
                        loginButton.setOnClickListener(this);
                        getCodeButton.setOnClickListener(this);
                        cancelButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
	
	    /**
		     * 手机绑定登录按钮事件
		     */
		if (v.getId() == MResource.getIdByName(activity, "id", "btn_game_in")) {
                        	// Checks run in a fixed order and stop at the first failure: empty
                        	// phone, empty code, empty password, then phone format, then password
                        	// length and characters.
                        	String username = phoneEdit.getText().toString().trim();
                        	String pwd = pwdEdit.getText().toString().trim();
                        	// Matches any single character in the common CJK ideograph range; a
                        	// password that contains one is rejected below.
                        	Pattern pattern = Pattern.compile("[\u4e00-\u9fa5]");
                        	String identifycode = codeEdit.getText().toString().trim();
                                if (TextUtils.isEmpty(username)) {
                                  Toast.makeText(activity, "请输入手机号", Toast.LENGTH_LONG).show();
                                  return;
                                }
                                else if (TextUtils.isEmpty(identifycode)) {
                                  Toast.makeText(activity, "请输入验证码", Toast.LENGTH_LONG).show();
                                  return;
                                }
                                
                                else if (TextUtils.isEmpty(pwd)) {
                                  Toast.makeText(activity, "请输入密码", Toast.LENGTH_LONG).show();
                                  return;
                                } 
                               
                                 else if (username.length() != 11 ||
                                                        !TextUtils.isDigitsOnly(username)) {
                                  // Reached when the trimmed phone is not exactly 11 characters or
                                  // has a non-digit, e.g. "1380013800" (10 digits) or
                                  // "1380013800a".
                                  Toast.makeText(activity, "11位手机号", Toast.LENGTH_LONG).show();
                                  return;
                                }else if (pwd.length() < 6 || pwd.length() > 12 ||
                                                pattern.matcher(pwd).find()) {
                                  // The trimmed password must be 6 to 12 characters with no CJK
                                  // ideograph; e.g. "abc12" (5 characters) fails and "abc123"
                                  // passes.
                                  Toast.makeText(activity, "密码只能由6到12位英文或数字组成", Toast.LENGTH_LONG).show();
                                  return;
                                }else {
                                   // Stored before the task starts because BindPhoneTask builds
                                   // its JSON from userInfo on the background thread.
                                   userInfo.phone = username;
                                   userInfo.password = pwd;
                                   userInfo.identifycode = identifycode;
                              
                                        // The dialog stays up until BindPhoneTask.onPostExecute
                                        // dismisses it.
                                        LoadingDialog.show(activity, "正在绑定手机号...");
                                
                              
                                    new BindPhoneTask().execute();
                                
                           }
		}


                  /**
                     * 显示密码事件
                     *
                     */
                    if (eyeIcon != null && v.getId() == eyeIcon.getId()) {
                                // Both modes use the text class, with the password or the
                                // visible-password variation.
                                if (passwordVisible) {

                                        passwordVisible = false;
                                        eyeIcon.setImageResource(MResource.getIdByName(activity, "drawable", "valnonor_eye_close"));

                                        pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT
                                                        | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                                } else {
                                        passwordVisible = true;
                                        eyeIcon.setImageResource(MResource.getIdByName(activity, "drawable", "valnonor_eye_open"));
                                        pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT
                                                        | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                                }
                                // Puts the cursor back at the end of the password after the input
                                // type has been switched.
                                Editable etable = pwdEdit.getText();
                                Selection.setSelection(etable, etable.length());
                        
                }

   /**
     * 获取验证码事件
     *
     */
	if (getCodeButton != null && v.getId() == getCodeButton.getId()) {
                        		String username = phoneEdit.getText().toString().trim();
                                        	if (TextUtils.isEmpty(username)) {
                                                        Toast.makeText(activity, "请输入手机号", Toast.LENGTH_LONG).show();
                                                        return;
                                        	}
                                         else if (username.length() != 11 || !TextUtils.isDigitsOnly(username)) {
                                                        Toast.makeText(activity, "手机号只能由11位数字组成", Toast.LENGTH_LONG).show();
                                                        return;
                                       }
                                       else {
                                               	 // Stored for GetCodeTask, which builds its request
                                               	 // JSON from userInfo.
                                               	 userInfo.phone = username;

							// Rechecks the trimmed text, as the check above does.
							if (phoneEdit.getText() != null && phoneEdit.getText().toString().trim().length() == 11) {

								new GetCodeTask().execute();
								
							}else{
								Toast.makeText(activity, "手机号码为空或者非11位数字号码", Toast.LENGTH_LONG).show();


							}
							}
                                        	
                 }



      /**
             * 取消操作，关闭该Acitvity
             */
        if (cancelButton != null && v.getId() == cancelButton.getId()) {
                     // Closes the screen without binding; no task is started.
                     finish();
        }

	}



	
/**
 * Requests a verification code for userInfo.phone off the main thread; a result code of 1 counts
 * as success.
 */
public class GetCodeTask extends AsyncTask<Void, Void, ResultCode> {

		@Override
		public ResultCode doInBackground(Void... params) {
                                
                                // Built from userInfo, whose phone onClick set just before
                                // execute.
                                JSONObject paramJson = userInfo.buildIdentifyJson();
		        return ApiClient.getInstance(activity)
				.requestIdentifyCode(paramJson.toString());
                }
		@Override
		public void onPostExecute(ResultCode result) {
			super.onPostExecute(result);
			if (result.code == 1) {
			      
				// Starts a timer on the code button of 60000 ms in total with a 1000 ms step, i.e.
				// 60 one-second ticks.
				new CountDownButtonTimer(activity, getCodeButton, 60000L, 1000L).start();
			      Toast.makeText(activity, "获取验证码成功,请查看手机!", Toast.LENGTH_LONG).show();
			} else {
			        // Falls back to a generic parameter-error message when the server gives no
			        // msg.
			        Toast.makeText(activity, result.msg==null?"参数错误":result.msg, Toast.LENGTH_LONG).show();
			}
		}

	}


	/**
	 * Sends the binding request, then finishes the activity whatever the result.
	 */
	public class BindPhoneTask extends AsyncTask<Void, Void, ResultCode> {

		@Override
		public ResultCode doInBackground(Void... params) {
                                
                      
                        // Uses the enclosing instance's userInfo, which holds the username plus
                        // the phone, password and code set in onClick.
                        JSONObject paramJson = getUserInfo(PhoneBindingActivity.this).buildVisitorBindingJson(activity);
		        return ApiClient.getInstance(activity).bindPhone(
				paramJson.toString());
                }

		@Override
		public void onPostExecute(ResultCode result) {

			try {
				// Dismissal is wrapped so that an exception from the dialog is only printed and
				// does not stop the toast and finish below.
				LoadingDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (result.code == 1) {
			  Toast.makeText(activity, "手机绑定成功!", Toast.LENGTH_LONG).show();   
  			}
			else {
			  Toast.makeText(activity, result.msg==null?"参数错误":result.msg, Toast.LENGTH_LONG).show();   
			}
			// Runs after failure too, so the user must reopen the screen to try again.
			finish();
		}

	}
}
