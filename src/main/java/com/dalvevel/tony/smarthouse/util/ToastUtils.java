/*
 * Shows one long toast at a time and keeps it on screen for a chosen number of milliseconds. Every
 * showToast overload first cancels the current toast and its timers. It then builds a new
 * LENGTH_LONG toast from text or a string resource and passes it to showMyToast. showMyToast
 * starts one timer that re-shows the toast and another that cancels both after the given time. The
 * shared mToast, timer and showTimer fields hold only the latest toast and its timers.
 */
package com.dalvevel.tony.smarthouse.util;

import android.content.Context;
import android.widget.Toast;

import com.dalvevel.tony.smarthouse.SmartApplication;

import java.util.Timer;
import java.util.TimerTask;

public class ToastUtils {
	
	private Toast mToast;
	
	private final int MAX_SHOW_TIME = 1000;

	private static ToastUtils mInstance;
	
	private static Context context = SmartApplication.getInstance().getApplicationContext();
	
	private Timer timer = null, showTimer = null;

	public static ToastUtils getInstance() {
		// Returns null until init has run.
		return mInstance;
	}
	
	private ToastUtils(Context context) {
		this.context = context;
	}

	public static void init(Context context) {
		mInstance = new ToastUtils(SmartApplication.getInstance().getApplicationContext());
	}
	
	public void showToast(Context context, String text) {
		// Cancelling first stops the previous timers, so an older toast cannot be re-shown over
		// the new one.
		cancelToast();
		mToast = Toast.makeText(context, text, Toast.LENGTH_LONG);
		showMyToast(mToast, MAX_SHOW_TIME);
	}
	
	public void showToast(Context context, String text, int time) {
		cancelToast();
		mToast = Toast.makeText(context, text, Toast.LENGTH_LONG);
		showMyToast(mToast, time);
	}
	
	public void showToast(Context context, int resId, int time) {
		cancelToast();
		mToast = Toast.makeText(context, context.getText(resId),
				Toast.LENGTH_LONG);
		showMyToast(mToast, time);
	}
	
	public void showToast(Context context, int resId) {
		cancelToast();
		mToast = Toast.makeText(context, context.getText(resId), 
				Toast.LENGTH_LONG);
		showMyToast(mToast, MAX_SHOW_TIME);
	}
	
	// Re-shows the toast every 3 seconds until time milliseconds have passed
	public void showMyToast(final Toast toast, final int time) {
		timer = new Timer();
		showTimer = new Timer();
		showTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				toast.show();
			}
		}, 0, 3000);
		
		// Ends the display after time ms. With MAX_SHOW_TIME of 1000, the toast shows once at 0 ms
		// and is cut off at 1 s, before any 3 s repeat.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				toast.cancel();
			    showTimer.cancel();
			}
		}, time);
	}
	
	public void cancelToast() {
		// mToast is only set right before showMyToast creates both timers, so a non-null toast
		// means the timers exist too.
		if (mToast != null){
			mToast.cancel();
			timer.cancel();
			showTimer.cancel();
		}
	}
}
