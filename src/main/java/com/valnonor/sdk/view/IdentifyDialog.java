/*
 * A dialog that collects a username and an identity code and passes them to a callback the caller
 * supplies. Create it and call setCallback before any button can be pressed, because both buttons
 * call the callback directly. onCreate inflates the layout and wires a close link and the cancel
 * and confirm buttons. It hides cancel when real-name verification is forced and sizes the window
 * from screen density and orientation.
 */
package com.valnonor.sdk.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.util.MResource;

public class IdentifyDialog extends AlertDialog {
	
	
	public EditText usernameInput;
	public EditText identifyInput;
	public Button confirmButton;
	public Button cancelButton;
	public IdentifyCallback callback;
	public Context context;
	
	public int state = 1;
	public TextView closeView;
	
	public interface IdentifyCallback {
		public void onConfirm(String username,String identifyCode);
		public void onCancel();
	}
		
	public IdentifyDialog(Context context) {
		super(context, MResource.getIdByName(context, "style", "MyDialog"));
		this.context = context;
		
	}
	
	public void setCallback(IdentifyCallback callback) {
		this.callback = callback;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		View indentify = inflater.inflate(MResource.getIdByName(context, "layout", "valnonor_indentify"), null);
		
		setContentView(indentify);
		getWindow().getDecorView().setPadding(0, 0, 0, 0);
		
		usernameInput = (EditText) indentify.findViewById(MResource.getIdByName(context, "id", "et_username"));
		//关闭对话框
		closeView = (TextView) indentify.findViewById(MResource.getIdByName(context, "id", "close_game"));
		closeView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears the username on the shared user info before dismissing; neither callback
				// method runs on this path.
				ValnonorSDKAppService.userInfo.username = "";
				dismiss();
				
			}
		});
		
		identifyInput = (EditText) indentify.findViewById(MResource.getIdByName(context, "id", "et_identify"));
		cancelButton = (Button) indentify.findViewById(MResource.getIdByName(context, "id", "btn_cancel"));
		cancelButton.setOnClickListener(new ButtonClickListener());
		// With forced real-name set to 1 the user cannot decline, which leaves only confirm or the
		// close link.
		if (ValnonorSDKAppService.forceRealName == 1) {
			cancelButton.setVisibility(View.GONE);
		}
		
		confirmButton = (Button) indentify.findViewById(MResource.getIdByName(context, "id", "btn_in"));
		confirmButton.setOnClickListener(new ButtonClickListener());
		
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		// For example, at density 2.0 landscape gives 1200 px and portrait gives 640 px; the
		// height follows the content.
		lp.width = (int) (ValnonorSDKAppService.isLandscape ? dm.density * 600 : dm.density * 320); // 宽度按屏幕密度换算
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		
		dialogWindow.setAttributes(lp);
		
	}
	
	/**
	 * Both buttons share this listener, which picks the action from the clicked view's id,
	 * resolved by name on each click. Confirm passes the raw text of both fields, which may be
	 * empty, with no trimming or checks.
	 */
	public class ButtonClickListener implements View.OnClickListener {
		
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == MResource.getIdByName(context, "id", "btn_in")) {
				callback.onConfirm(usernameInput.getText().toString(),identifyInput.getText().toString());
			}
			if (id == MResource.getIdByName(context, "id", "btn_cancel")) {
				callback.onCancel();
			}
		}
	}
	
}
