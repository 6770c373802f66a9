package com.dalvevel.tony.smarthouse.activity.content.about;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebView;

import com.dalvevel.tony.smarthouse.R;
import com.dalvevel.tony.smarthouse.base.BaseActivity;

public class ForumActivity extends BaseActivity {

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forum);
		setStatusBar();
		setToolBar(0, R.string.forum_title, 1);
		WebView forumWebview = findViewById(R.id.forum_webview);
		forumWebview.loadUrl("file:///android_asset/" + getString(R.string.forum_url));
	}
}
