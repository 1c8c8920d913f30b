/*
 * A progress dialog whose frame animation runs only while the dialog is visible. onCreate sets the
 * layout and installs the animation drawable as the image background. It then registers show and
 * dismiss listeners that start and stop that animation, so callers only call show() and dismiss().
 */
package com.valnonor.sdk.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import com.valnonor.sdk.util.MResource;

/**
 * 
 * 程序的提示加载情况
 */
public class LoadingDialog extends AlertDialog {
	
	/*
	 * 显示时开启动画，关闭时停止动画
	 */
	public AnimationDrawable animation;
	public ImageView imageView;
	public Context context;
	
	public LoadingDialog(Context context) {
		super(context, MResource.getIdByName(context, "style", "customDialog"));
		this.context = context;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before setContentView below, otherwise the
		// platform throws.
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		super.onCreate(savedInstanceState);
		
		setContentView(MResource.getIdByName(getContext(), "layout", "load_dialog")); // 设置Dialog显示内容
		imageView = (ImageView) findViewById(MResource.getIdByName(getContext(), "id", "image"));
		// 加载动画
		imageView.setBackgroundResource(MResource.getIdByName(getContext(), "drawable", "anim_loading"));
		// The cast requires the anim_loading drawable to be an animation list; getBackground
		// returns the drawable set on the line above.
		animation = (AnimationDrawable) imageView.getBackground();
		
		setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				
				animation.stop();
			}
		});
		setOnShowListener(new OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialog) {
				
				animation.start();
			}
		});
	}
}
