/*
 * Displays the user agreement by loading an HTML file bundled in the app's assets into a WebView.
 */
package com.dalvevel.tony.smarthouse.activity.content;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebView;

import com.dalvevel.tony.smarthouse.R;
import com.dalvevel.tony.smarthouse.base.BaseActivity;

/**
 * <p>
 * 用户协议界面
 */
public class AuthActivity extends BaseActivity {



    private WebView Auth_webview = null;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
        setStatusBar();
        setToolBar(0, R.string.user_agreement, 1);
        Auth_webview = findViewById(R.id.Auth_webview);
        // The asset file name comes from the auth_url string resource, so changing that resource
        // changes the page shown without touching this code.
        String url = "file:///android_asset/" + getString(R.string.auth_url);
        Auth_webview.loadUrl(url);
    }
}
