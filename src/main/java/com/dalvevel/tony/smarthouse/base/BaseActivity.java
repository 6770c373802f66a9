/*
 * Base for the app's screens, which draw under a translucent status bar. Each activity registers
 * with ScreenManagerUtils on create and is removed on destroy. On every resume it asks
 * PushHandlerActivity to check pushes using its simple class name. Subclasses call setContentView,
 * then setStatusBar, then setToolBar. setStatusBar pads the title layout by the status bar height,
 * and setToolBar binds the toolbar views that the other setters use.
 */
package com.dalvevel.tony.smarthouse.base;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvevel.tony.smarthouse.R;
import com.dalvevel.tony.smarthouse.activity.MainActivity;
import com.dalvevel.tony.smarthouse.activity.PushHandlerActivity;
import com.dalvevel.tony.smarthouse.util.LogUtil;
import com.dalvevel.tony.smarthouse.util.ScreenManagerUtils;
import com.dalvevel.tony.smarthouse.util.StatusBarUtils;

import java.lang.reflect.Field;

public class BaseActivity extends FragmentActivity {
	// top toolbar layout
	public RelativeLayout toolbarLayout;
	/**
	 * These toolbar fields stay null until init runs, which happens only inside setToolBar.
	 */
	public ImageView headImageView;
	public TextView toolbarTitle;
	public ImageView toolbarMenuIv;
	public TextView toolbarTv;
	/**
	 * Set only by setStatusBar on KitKat and later, so setTopBackGroundColor needs that call
	 * first.
	 */
	public ViewGroup linear_bar;

	protected boolean useThemestatusBarColor = false;
	protected boolean useStatusBarColor = true;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 添加Activity到堆栈
		ScreenManagerUtils.getInstance().pushActivity(this);
		// Must run before the subclass calls setContentView, which is why it sits in the base
		// onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Lets content draw under the status bar; setStatusBar then grows the title layout so
			// the toolbar is not covered.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// asSubclass throws ClassCastException for any class that is not MainActivity or a
			// subclass of it, so the catch logs that case.
			LogUtil.e("asSubclass: " +  getClass().asSubclass(MainActivity.class));
		} catch (Exception e) {
			LogUtil.e("no MainActivity");
		}

		String claName = getClass().getSimpleName();
		LogUtil.e("cn.getClassName(): " + claName);
		// Passes the simple name, e.g. "VideoSettingsActivity", so the push check knows which
		// screen is in front.
		PushHandlerActivity.checkPush(claName, this);
	}

	@Override
	protected void onDestroy() {
		// 结束Activity&从堆栈中移除
		ScreenManagerUtils.getInstance().popActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}


	public void setStatusBar() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			linear_bar = findViewById(R.id.home_title_layout);

			int statusHeight = getStatusBarHeight();//通知栏的高度
			// Posted so it runs after layout, when getHeight returns the measured height rather
			// than 0.
			linear_bar.post(new Runnable() {
				@Override
				public void run() {
					int height = linear_bar.getHeight();//首先获得layout的高度
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)linear_bar.getLayoutParams();
					// For example, a 72 px status bar and a 144 px title layout give 216 px; the
					// cast above requires the title layout to sit in a LinearLayout.
					params.height = statusHeight + height;
					linear_bar.setLayoutParams(params);
				}
			});
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// From Lollipop on, the status bar is only made transparent; KitKat relies on the
			// translucent flag instead.
			getWindow().setStatusBarColor(Color.TRANSPARENT);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
			localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
		}
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			// Two device brands each get their own StatusBarUtils call; every other brand uses
			// dark mode with 3.
			if(Build.BRAND.equalsIgnoreCase("xiaomi")){
				StatusBarUtils.StatusBarLightMode(this, 1);
			}else if(Build.BRAND.equalsIgnoreCase("meizu")){
				LogUtil.e("build.brand = "+Build.BRAND);
				StatusBarUtils.StatusBarDarkMode(this, 2);
			}else{
				StatusBarUtils.StatusBarDarkMode(this, 3);
			}
		}
	}
	/*
	     * 获取通知栏高度
	     */
	private int getStatusBarHeight() {
		// Reads the status_bar_height id from the platform's internal dimen class by reflection;
		// if any step throws, this returns 0 and the title layout keeps its own height.
		int result = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int resId = Integer.parseInt(field.get(obj).toString());
			result = getResources().getDimensionPixelSize(resId);
		} catch (Exception e) {

			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Binds the toolbar views; each setToolBar call runs it again.
	 */
	private void init(){
		//left head icon
		headImageView = findViewById(R.id.common_head_iv);
		//toolbar
		toolbarTitle = findViewById(R.id.top_toolbar_title);

		//right menu icon
		toolbarMenuIv = findViewById(R.id.top_toolbar_menu);
		//right text
		toolbarTv = findViewById(R.id.top_toolbar_tv);
		//tb title layout
		toolbarLayout = findViewById(R.id.toolbar_layout);
	}
	/**
	 * headIconMode: 0 shows back and calls onBackPressed, 1 shows the message icon, anything
	 * else hides it. rightViewMode: 1 hides both right views, 0 shows the
	 * text, anything else shows the menu icon. A null or empty title hides the title.
	 */
	public void setToolBar(int headIconMode, String title, int rightViewMode){
		init();
		if (headIconMode == 0){
			headImageView.setImageResource(R.drawable.top_icon_back);
			headImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		} else if (headIconMode == 1){
			headImageView.setImageResource(R.drawable.top_icon_mes);
		} else {
			headImageView.setVisibility(View.GONE);
		}
		if (TextUtils.isEmpty(title)){
			toolbarTitle.setVisibility(View.GONE);
		} else {
			toolbarTitle.setText(title);
		}
		if (rightViewMode == 1){
			toolbarMenuIv.setVisibility(View.GONE);
			toolbarTv.setVisibility(View.GONE);
		} else if(rightViewMode == 0) {
			toolbarMenuIv.setVisibility(View.GONE);
			toolbarTv.setVisibility(View.VISIBLE);
		} else {
			toolbarMenuIv.setVisibility(View.VISIBLE);
			toolbarTv.setVisibility(View.GONE);
		}
	}

	/**
	 * Works like the String overload, except a titleResId of 0 hides the title; head modes 0 and 1
	 * do not make a hidden head icon visible again.
	 */
	public void setToolBar(int headIconMode, int titleResId, int rightViewMode){
		init();
		if (headIconMode == 0){
			headImageView.setImageResource(R.drawable.top_icon_back);
			headImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		} else if (headIconMode == 1){
			headImageView.setImageResource(R.drawable.top_icon_mes);
		} else {
			headImageView.setVisibility(View.GONE);
		}
		if (titleResId == 0){
			toolbarTitle.setVisibility(View.GONE);
		} else {
			toolbarTitle.setText(titleResId);
		}
		if (rightViewMode == 1){
			toolbarMenuIv.setVisibility(View.GONE);
			toolbarTv.setVisibility(View.GONE);
		} else if(rightViewMode == 0) {
			toolbarMenuIv.setVisibility(View.GONE);
			toolbarTv.setVisibility(View.VISIBLE);
		} else {
			toolbarMenuIv.setVisibility(View.VISIBLE);
			toolbarTv.setVisibility(View.GONE);
		}
	}

	/**
	 * An id of 0 hides the left icon; any other id shows it with that image.
	 */
	public void setLeftIv(int resId){
		if (resId == 0){
			headImageView.setVisibility(View.GONE);
		} else {
			headImageView.setVisibility(View.VISIBLE);
			headImageView.setImageResource(resId);
		}
	}

	public void setTitleTv(int resId){
		if (resId == 0){
			toolbarTitle.setVisibility(View.GONE);
		} else {
			toolbarTitle.setVisibility(View.VISIBLE);
			toolbarTitle.setText(resId);
		}
	}

	public void setRightView(int resId){
		if (resId == 0){
			toolbarMenuIv.setVisibility(View.GONE);
		} else {
			toolbarMenuIv.setVisibility(View.VISIBLE);
			toolbarMenuIv.setImageResource(resId);
		}
	}

	/**
	 * Unlike the other setters, this does not make the text visible, so it appears only if
	 * setToolBar used right mode 0.
	 */
	public void setRightText(int resId){
		if (resId == 0){
			toolbarTv.setVisibility(View.GONE);
		} else {
			toolbarTv.setText(resId);
		}
	}

	/**
	 * Needs toolbarLayout, which setToolBar binds.
	 */
	public void setToolbarBackGroundColor(int color){
		LogUtil.e(this, "toolbarLayout = "+toolbarLayout);
		toolbarLayout.setBackgroundColor(color);
	}

	public void setTopBackGroundColor(int color){
		linear_bar.setBackgroundColor(color);
	}
}
