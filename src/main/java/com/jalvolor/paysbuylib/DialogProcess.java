/*
 * Shows a loading dialog with no title, no dim and a transparent window, whose logo image spins
 * without end. The rotation is loaded once in the constructor and restarted on each show.
 */
package com.jalvolor.paysbuylib;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.facebook.android.R;

public class DialogProcess extends Dialog{
	ImageView ic_logo;
	public DialogProcess(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_process);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		this.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
		// The dialog cannot be cancelled, so the back button does not close it and the caller must
		// dismiss it. The infinite repeat keeps the logo turning while the dialog stays open.
		this.setCancelable(false);
		ic_logo = (ImageView) findViewById(R.id.loading);
		rotation = AnimationUtils.loadAnimation(context,  R.anim.rotation);
		rotation.setRepeatCount(Animation.INFINITE);
	}
	
	Animation rotation;
	@Override
	public void dismiss() {
		super.dismiss();
		
	}
	@Override
	public void show() {
		super.show();
		ic_logo.startAnimation(rotation);
	}
}
