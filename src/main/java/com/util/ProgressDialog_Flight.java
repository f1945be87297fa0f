/*
 * Shows a dialog with a message and a masker view that is tilted 45 degrees and slid across its
 * own width in an endless loop while the dialog is open.
 */
package com.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.calnezo.poa.R;

public class ProgressDialog_Flight extends Dialog {

	private View masker = null;
	private TextView tv_msg = null;
	
	private Context mContext;
	
	public ProgressDialog_Flight(Context context) {
		super(context, R.style.flight_dialog);
		setContentView(R.layout.progress);
		
		masker = findViewById(R.id.progress_clip);
		tv_msg = (TextView)findViewById(R.id.tv_msg);
		
		mContext = context;
	}
	
	public void setMessage(String msg) {
		tv_msg.setText(msg);
	}
	
	@Override
	public void show() {
		super.show();
		
		// Pivots on the view's centre and finishes within 20 ms.
		RotateAnimation rotate = new RotateAnimation(0, -45,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(20);
		rotate.setFillAfter(true);
		masker.startAnimation(rotate);
		
		// Moves from 0 to one full own-width in x and repeats every 2 s without end. It starts
		// after the 20 ms rotation.
		Animation translate = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, 
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		translate.setDuration(2000);
		translate.setStartOffset(20);
		translate.setRepeatCount(Animation.INFINITE);
		
		AnimationSet animationSet = new AnimationSet(mContext, null);
		animationSet.addAnimation(translate);
		animationSet.addAnimation(rotate);
		// Replaces the standalone rotation started above with a set that runs both animations.
		masker.startAnimation(animationSet);
	}
	
	@Override
	public void dismiss() {
		try{
			// Any exception from dismissing or clearing is printed and swallowed. clearAnimation
			// stops the endless translate.
			super.dismiss();
			masker.clearAnimation();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
