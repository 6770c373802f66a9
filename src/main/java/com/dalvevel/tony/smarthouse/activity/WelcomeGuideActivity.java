/*
 * Shows a swipeable guide of images loaded from the app's assets, with a row of dots marking the
 * current page, then closes itself with a countdown once the last page is reached. onCreate loads
 * the bitmaps first so initView can build the adapter and the dot row from the same list. The
 * nested PageIndicator owns the dots and, when the last page is selected, starts a background loop
 * that counts down on the countTime label and finishes the activity with result 0. The bitmaps are
 * recycled in onDestroy.
 */
package com.dalvevel.tony.smarthouse.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvevel.tony.smarthouse.R;
import com.dalvevel.tony.smarthouse.adapter.WelcomGuideAdapter;
import com.dalvevel.tony.smarthouse.manager.ThreadPoolProxyFactory;
import com.dalvevel.tony.smarthouse.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 欢迎引导页
 */
public class WelcomeGuideActivity extends Activity {

	private ViewPager welcomGuideViewPager = null;
	private TextView countTime = null;
	/**
	 * Decoded guide images in the order the asset listing returns them; shared by the adapter and
	 * the dot count, and recycled in onDestroy.
	 */
	private LinkedList<Bitmap> list = null;
	/**
	 * Seconds left; decremented by the background countdown loop after each UI update is posted.
	 */
	private int count = 3;// 启动时间
	private boolean countdownStarted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome_guide);

		// 从assets中获得图片
		initData();

		initView();
	}

	/**
	 * 从assets中获得图片
	 */
	private void initData() {
		list = new LinkedList<Bitmap>();
		try {
			// Only file names in the guide folder that contain the welcome_guide string resource
			// are decoded, so other files there are skipped.
			String[] fileNames = getAssets().list("guide");
			AssetManager am = getResources().getAssets();
			for (String s : fileNames) {
				System.out.println("getString(R.string.welcome_guide) : " + getString(R.string.welcome_guide)
						+ ", index: " + s.indexOf(getString(R.string.welcome_guide)));
				if (s.indexOf(getString(R.string.welcome_guide)) >= 0) {
					InputStream is = am.open("guide/" + s);
					Bitmap bitmap = BitmapFactory.decodeStream(is);
					list.add(bitmap);
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
			// An I/O error finishes the activity, but onCreate still goes on to initView with
			// whatever images were decoded before the failure.
			finish();
		}
		LogUtil.i("list: " + list.size());

	}

	private void initView() {
		welcomGuideViewPager = findViewById(R.id.WelcomGuideViewPager);

		WelcomGuideAdapter pa = new WelcomGuideAdapter(this);
		pa.setData(list);
		welcomGuideViewPager.setAdapter(pa);

		welcomGuideViewPager.setOnPageChangeListener(
				new PageIndicator(this, findViewById(R.id.dot_horizontal), list.size()));

		countTime = findViewById(R.id.countTime);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 释放引用的Bitmap，如果是使用的时候浪费一丁点时间，比起减少内存消耗占用的要少得多
		for (Bitmap bitmap : list) {
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		list.clear();
		list = null;
	}

	public class PageIndicator implements ViewPager.OnPageChangeListener {
		private int mPageCount;
		private List<ImageView> mImgList;
		private int img_select;
		private int img_unSelect;

		/**
		 * Adds one 25 by 25 dot with 10-pixel side margins per page to the given layout, marking
		 * the first as selected; with zero pages no dots are added.
		 */
		public PageIndicator(Context context, LinearLayout linearLayout, int pageCount) {
			this.mPageCount = pageCount;
			this.mImgList = new ArrayList<ImageView>();
			this.img_select = R.drawable.dot_select;
			this.img_unSelect = R.drawable.dot_unselect;

			for (int i = 0; i < mPageCount; i++) {
				ImageView imageView = new ImageView(context);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

				params.leftMargin = 10;
				params.rightMargin = 10;
				params.height = 25;
				params.width = 25;
				if (i == 0) {
					imageView.setBackgroundResource(img_select);
				} else {
					imageView.setBackgroundResource(img_unSelect);
				}
				linearLayout.addView(imageView, params);
				mImgList.add(imageView);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		/**
		 * 当page页面被选中 将当前页面所对应的小圆点 变为选中
		 */
		@Override
		public void onPageSelected(int position) {
			for (int i = 0; i < mPageCount; i++) {
				// Every dot is reset on each selection so exactly one stays highlighted; the
				// modulo keeps the index within the dot list.
				if (position % mPageCount == i) {
					mImgList.get(i).setBackgroundResource(img_select);
				} else {
					mImgList.get(i).setBackgroundResource(img_unSelect);
				}
			}
			// Reaching the last page starts the countdown. countdownStarted makes sure it starts only once
			// even if the last page is selected again, and paging is disabled from then on.
			if (position + 1 == mPageCount) {
				if (!countdownStarted) {
					countdownStarted = true;
					welcomGuideViewPager.setEnabled(false);
					ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {

						@Override
						public void run() {

							// With count starting at 3, the label shows 3, 2, 1, 0 one second
							// apart. The activity finishes with result 0 when it reaches 0. Each
							// post gets its own copy, as count goes down before the UI runs it.
							while (count >= 0) {
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								final int shown = count;
								WelcomeGuideActivity.this.runOnUiThread(new Runnable() {
									@Override
									public void run() {

										countTime.setText(shown + "");
										if (shown == 0) {
											WelcomeGuideActivity.this.setResult(0);
											WelcomeGuideActivity.this.finish();
										}
									}
								});
								// The loop ends once count drops below 0, right after posting the
								// update that shows 0 and finishes the activity.
								count--;
							}
						}

					});
				}
			}

		}

		/**
		 * 当page页面状态的变化
		 */
		@Override
		public void onPageScrollStateChanged(int state) {

		}

	}

}
