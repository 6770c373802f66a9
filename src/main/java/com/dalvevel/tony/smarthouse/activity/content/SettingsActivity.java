/*
 * Shows the settings screen: a push on/off switch, a push-service picker, a link to the forum
 * screen, and confirmation dialogs for uploading logs and clearing the cache. initView must run
 * before initData because every listener is attached to views that initView looks up. The push
 * switch only swaps two images and flips isOpen. The picker only stores the chosen index in
 * selectServer and shows its label, and neither value is saved or sent from here.
 */
package com.dalvevel.tony.smarthouse.activity.content;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvevel.tony.smarthouse.R;
import com.dalvevel.tony.smarthouse.activity.content.about.ForumActivity;
import com.dalvevel.tony.smarthouse.base.BaseActivity;
import com.dalvevel.tony.smarthouse.util.DialogUtils;
import com.dalvevel.tony.smarthouse.util.HttpResponceCallback;

/**
 * <p>
 * 设置界面
 */
public class SettingsActivity extends BaseActivity implements HttpResponceCallback {

    private RelativeLayout pushSwitchLayout;
    private ImageView pushOpenIv;
    private ImageView pushCloseIv;
    private LinearLayout guaranteeLayout;
    private LinearLayout setPushTypeLayout;
    /**
     * Matches the images shown: true means the open image is visible. It starts true, so the first
     * tap shows the closed image.
     */
    private boolean isOpen = true;
    private TextView pushServerType;
    private LinearLayout upLoadLayout;
    private LinearLayout clearCacheLayout;
    private String token = "";
    private String appId;
    /**
     * Index into R.array.server of the entry last tapped in the picker; the starting value 0
     * matches the entry the dialog checks first.
     */
    private int selectServer = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setStatusBar();
        setToolBar(0, R.string.settings, 1);
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void initView() {
        pushSwitchLayout = findViewById(R.id.push_switch_layout);
        pushOpenIv = findViewById(R.id.push_btn_open);
        pushCloseIv = findViewById(R.id.push_btn_close);
        guaranteeLayout = findViewById(R.id.guarantee_layout);
        setPushTypeLayout = findViewById(R.id.device_set_push_layout);
        pushServerType = findViewById(R.id.push_type);
        upLoadLayout = findViewById(R.id.log_upload_layout);
        clearCacheLayout = findViewById(R.id.clear_cache_layout);
    }

    private void initData() {
        pushSwitchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap swaps which of the two images is visible and flips isOpen, so two taps
                // return to the starting state.
                if (isOpen) {
                    pushOpenIv.setVisibility(View.INVISIBLE);
                    pushCloseIv.setVisibility(View.VISIBLE);
                    isOpen = false;
                } else {
                    pushOpenIv.setVisibility(View.VISIBLE);
                    pushCloseIv.setVisibility(View.INVISIBLE);
                    isOpen = true;
                }
            }
        });
        setPushTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertPushSelectDialog();
            }
        });
        guaranteeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent forumIntent = new Intent(SettingsActivity.this, ForumActivity.class);
                startActivity(forumIntent);
            }
        });
        upLoadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog body is a one-line text view inflated from simple_list_item and
                // filled with the log-upload question before DialogUtils shows it under the app
                // name.
                View logView = View.inflate(SettingsActivity.this, R.layout.simple_list_item, null);
                TextView logTextView = logView.findViewById(R.id.text1);
                logTextView.setText(R.string.sure_to_commit_log);
                DialogUtils.getInstance().showDialog(SettingsActivity.this, logView, R.string.app_name, 0, 0, new DialogUtils.DialogCallback() {
                    @Override
                    public void exectEvent() {

                    }
                });
            }
        });
        clearCacheLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the log-upload dialog, with the clear-cache question as its
                // text.
                View view = View.inflate(SettingsActivity.this, R.layout.simple_list_item, null);
                TextView textView = view.findViewById(R.id.text1);
                textView.setText(R.string.clear_all_cache);
                DialogUtils.getInstance().showDialog(SettingsActivity.this, view, R.string.app_name, 0, 0, new DialogUtils.DialogCallback() {
                    @Override
                    public void exectEvent() {

                    }
                });
            }
        });
    }

    public void alertPushSelectDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.push_service_setting);
        // The dialog opens with the first entry checked. Tapping an entry updates selectServer and
        // the push type label at once, before the ensure button is pressed.
        builder.setSingleChoiceItems(R.array.server, 0, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, final int which) {
                selectServer = which;
                // The label is read from the same R.array.server array the dialog lists, so index
                // which always names the tapped entry.
                final String server = getResources().getStringArray(R.array.server)[which];
                pushServerType.setText(server);
            }
        });
        // The ensure button only closes the dialog, because the choice was already applied when
        // the entry was tapped.
        builder.setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }

    @Override
    public void onResponceStart(String apiName) {

    }

    @Override
    public void onLoading(String apiName, long totalSize, long currentSize) {

    }

    @Override
    public void onSuccess(String apiName, String response, Object data) {

    }

    @Override
    public void onFailure(String apiName, Throwable reason, int errorId, String message) {

    }
}
