/*
 * Offers the user two choices: search again, or open the connection help. The Wi-Fi name and
 * password come from the launching intent. The failedType extra decides whether the
 * server-connection error text replaces the default tip.
 */
package com.dalvevel.tony.smarthouse.activity.connect;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalvevel.tony.smarthouse.R;
import com.dalvevel.tony.smarthouse.base.BaseActivity;

public class DeviceListActivity extends BaseActivity {

    private Button searchBtn;
    private TextView viewHelp;
    private String wifiPassword;
    private String wifiName;
    private Intent intent;
    private TextView err_tip = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        setStatusBar();
        setToolBar(0,R.string.search,1);

        initView();
        initData();
    }

    private void initView() {
        searchBtn = findViewById(R.id.research_btn);
        viewHelp = findViewById(R.id.help_tv);
        err_tip = findViewById(R.id.err_tip);
        intent = getIntent();
        wifiName = intent.getStringExtra("wifi_name");
        wifiPassword = intent.getStringExtra("wifi_password");

        // The launching intent is expected to carry failedType; the value "1" shows the
        // server-connection failure message, and any other value keeps the layout's text.
        if(intent.getStringExtra("failedType").equals("1")){
            err_tip.setText(R.string.connectServerFialed);
        }
    }

    private void initData() {


        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DeviceListActivity.this,AddSearchActivity.class);
                intent.putExtra("wifi_name",wifiName);
                intent.putExtra("wifi_password",wifiPassword);
                // Searching again is reported to the starting screen as RESULT_OK with no data,
                // and this screen closes.
                setResult(RESULT_OK);
                finish();
            }
        });

        viewHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DeviceListActivity.this,NotHeardActivity.class);
                // The "connect" type makes NotHeardActivity hide its text and load the help page
                // from the app's assets.
                intent.putExtra("message_type","connect");
                startActivity(intent);
            }
        });
    }
}
