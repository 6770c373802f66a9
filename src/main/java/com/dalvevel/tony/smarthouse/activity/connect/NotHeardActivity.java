/*
 * Help screen whose title and body depend on the message_type extra. The "reset" and "wifi" types
 * show a fixed text string. The "connect" and "PrivacyPolicy" types hide that text and load a page
 * from the app's assets into a web view instead.
 */
package com.dalvevel.tony.smarthouse.activity.connect;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalvevel.tony.smarthouse.R;
import com.dalvevel.tony.smarthouse.base.BaseActivity;

public class NotHeardActivity extends BaseActivity{

    private TextView tv;
    private Intent intent;
    private String message;
    private WebView tipView = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_not_heard);
        setStatusBar();
        setToolBar(0,R.string.not_heard_connect_voice,1);

        tv = findViewById(R.id.not_heard_tip);
        tipView = findViewById(R.id.tip_webview);
        // The web view starts hidden so the text types show only their text; the web types switch
        // both visibilities.
        tipView.setVisibility(View.GONE);
        intent = getIntent();
        message = intent.getStringExtra("message_type");
        // An unknown type falls to default, which leaves the layout's own title and text in place
        // with the web view hidden.
        switch (message){
            case "reset":
                setTitleTv(R.string.not_heard_voice);
                tv.setText(R.string.not_heard_ring);
                break;
            case "wifi":
                setTitleTv(R.string.not_heard_wifi_set_success);
                tv.setText(R.string.not_heard_wifi);
                break;
            case "connect":
                setTitleTv(R.string.View_help);
                tv.setVisibility(View.GONE);
                tipView.setVisibility(View.VISIBLE);
                // The file name comes from a string resource, so each locale can point at its own
                // page under the assets root.
                String url = "file:///android_asset/"+getString(R.string.view_help);
                tipView.loadUrl(url);
                break;

            case "PrivacyPolicy":
                setTitleTv(R.string.PrivacyPolicy);
                tv.setVisibility(View.GONE);
                tipView.setVisibility(View.VISIBLE);
                // Same pattern as the help page: the privacy page's file name also comes from a
                // string resource.
                String url2 = "file:///android_asset/"+getString(R.string.privacyPolicy_path);
                tipView.loadUrl(url2);
                break;

            default:
                break;
        }
    }
}
