/*
 * Collects the Wi-Fi name and password that are handed to the device search step. onCreate reads
 * the launch flag and the SSID of the current connection. initData then prefills the form from
 * that SSID and from the credentials last saved in preferences. nextStep checks the name, saves or
 * clears the remembered credentials, and starts AddSearchActivity for a result; that result is
 * passed unchanged to this screen's own caller before it closes. getIp and isWifi5G are separate
 * helpers that query the Wi-Fi state when called.
 */
package com.dalvevel.tony.smarthouse.activity.connect;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.dalvevel.tony.smarthouse.R;
import com.dalvevel.tony.smarthouse.base.BaseActivity;
import com.dalvevel.tony.smarthouse.util.LogUtil;
import com.dalvevel.tony.smarthouse.util.NetworkUtils;
import com.dalvevel.tony.smarthouse.util.ToastUtils;
import com.dalvevel.tony.smarthouse.util.UserPreferenceUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 接wifi输入密码界面
 */

public class ConnWifiActivity extends BaseActivity {
    /**
     * Name and password as they were when the user last tapped next; the same values are written
     * to preferences and sent to AddSearchActivity.
     */
    private String savedWifiName;
    private String savedWifiPassword;
    private EditText wifiName;
    private EditText wifiPassword;
    private CheckBox rememberPassword;
    private CheckBox showPassword;
    private WifiManager wifiManager;
    /**
     * SSID of the current connection exactly as the system reports it, surrounding quotes
     * included, or null when Wi-Fi was not connected at start.
     */
    private String wifiId=null;

    /**
     * Credentials remembered from an earlier run; both read as empty strings when nothing was
     * saved, so initData can compare them without null checks.
     */
    private String name;
    private String password;

    private int interval = 8;

    private int mLocalIp = -1;

    private int mLocalPort;

    /**
     * Launch flag from the intent; the value 1 leaves the name field blank for the user to type,
     * and any other value prefills it.
     */
    private int manually = 0;

    private CheckBox cb;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conn_wifi);
        setStatusBar();
        setToolBar(0,R.string.connect_wlan,1);

        // Read before initData, which uses it to decide whether to prefill the name.
        manually = getIntent().getIntExtra("manually",0);

        // Views and saved credentials must be in place before initData runs at the end of
        // onCreate.
        initView();
        wifiManager = (WifiManager)getApplicationContext().getSystemService(this.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        // When Wi-Fi is off, wifiId stays null, so initData skips the prefill and only sets up the
        // password listener.
        if (new NetworkUtils(this).isWifiConnected()){
            wifiId = info != null ? info.getSSID() : null;
            LogUtil.e(this,"wifi is Connected"+wifiId);
        }else{
            ToastUtils.getInstance().showToast(this,R.string.network_wifi_not_connected);
        }

        initData();
    }

    private void initView() {
        wifiName = findViewById(R.id.conn_wifi_name);
        wifiPassword = findViewById(R.id.conn_wifi_password);
        rememberPassword = findViewById(R.id.conn_wifi_remember_password);
        showPassword = findViewById(R.id.conn_wifi_show_password);
        name = UserPreferenceUtils.read("wifi_name","");
        password = UserPreferenceUtils.read("wifi_password","");
        cb = findViewById(R.id.conn_wifi_cb);

    }
    private void initData() {
        wifiPassword.requestFocus();
        if (wifiId!=null){
            // Drops the first and last character, which are the quotes around the reported SSID,
            // so "\"Home\"" becomes Home.
            String wifi =wifiId.substring(1,wifiId.length()-1);
            if (manually == 1){
                wifi = "";
            }
            if (!TextUtils.isEmpty(wifiId)){
                wifiName.setText(wifi);
            }
            // The saved password is restored only when the saved name equals the prefilled name;
            // in manual mode wifi is empty, so it matches only if the saved name is empty too. The
            // selection call puts the cursor after the restored text.
            if(name.equals(wifi)){
                wifiPassword.setText(password);
                wifiPassword.setSelection(password.length());
            }
        }


        // Switching the transformation method swaps between plain and masked text; the cursor is
        // then moved back to the end so typing continues after the existing characters.
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    wifiPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    wifiPassword.setSelection(wifiPassword.length());
                }else{
                    wifiPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    wifiPassword.setSelection(wifiPassword.length());
                }
            }
        });

    }

    /**
     * 下一步按钮对应的响应事件
     * @param view
     */
    public void nextStep(View view){

        // The name must match the pattern before anything is saved or sent; a name such as "My
        // Wifi" fails on the space, and only a toast is shown.
        savedWifiName = wifiName.getText().toString();
        String regx = "^[A-Za-z0-9-_]+$";
        Pattern pattern = Pattern.compile(regx);
        Matcher m = pattern.matcher(savedWifiName);
        boolean matches = m.matches();
        if (!matches){
            ToastUtils.getInstance().showToast(this,R.string.please_input_regrex);
            return;
        }
        savedWifiPassword = wifiPassword.getText().toString();
        // Unchecking remember overwrites the stored credentials with empty strings, so the next
        // visit prefills nothing.
        if (rememberPassword.isChecked()){
            UserPreferenceUtils.save("wifi_name",savedWifiName);
            UserPreferenceUtils.save("wifi_password",savedWifiPassword);
        }else{
            UserPreferenceUtils.save("wifi_name","");
            UserPreferenceUtils.save("wifi_password","");
        }

        Intent intent = new Intent(this, AddSearchActivity.class);
        intent.putExtra("wifi_name", savedWifiName);
        intent.putExtra("wifi_password", savedWifiPassword);
        // onActivityResult does not check request code 0; any result that comes back is forwarded.
        startActivityForResult(intent,0);
    }

    /**
     * 获取本地ip
     *
     * @param context
     * @return
     */
    public int getIp(Context context) {
        // Returns the Wi-Fi address as the int that WifiInfo reports. It returns -1 when
        // NetworkUtils says Wi-Fi is not connected, or when the active network is not Wi-Fi; only
        // the second case shows a toast asking the user to connect to Wi-Fi.
        NetworkUtils networkUtils = new NetworkUtils(context);
        if (networkUtils.isWifiConnected()) {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {//还是wifi模式
                WifiManager wifiManager = (WifiManager) context
                        .getSystemService(WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                return wifiInfo.getIpAddress();
            } else {
                Toast.makeText(context, "请连接wifi,再重试", Toast.LENGTH_LONG).show();
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * 检查当前wifi的频率
     * @param context
     * @return true 5G false 2.4G
     */
    public static boolean isWifi5G(Context context) {
        // Holds the frequency of the current connection in MHz; it stays 0 when none is found, and
        // the final range check treats 0 as not 5 GHz.
        boolean is5G = false;
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int level = 0;
        // Above Lollipop the frequency comes from WifiInfo directly; on older versions it is taken
        // from the first scan result whose SSID equals the unquoted name.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            level = wifiInfo.getFrequency();
        } else {
            /* 得到连接的wifi名字 */
            String SSID = wifiInfo.getSSID();
            if (SSID != null && SSID.length() > 2) {
                String ssidTemp = SSID.substring(1, SSID.length() - 1);

                // Android4.4 中SSID会自动加上了双引号
                List<ScanResult> scanResults = wifiManager.getScanResults();

                for (ScanResult scanResult : scanResults) {
                    if (scanResult.SSID.equals(ssidTemp)) {
                        level = scanResult.frequency;
                        break;
                    }
                }
            }
        }
        // The open range 4900 to 5900 MHz counts as 5 GHz; for example 5180 returns true and 2437
        // returns false.
        if (level > 4900 && level < 5900) {

            return true;
        } else {

            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gives this screen's caller the same result code and data that AddSearchActivity
        // returned, then closes, so the search result passes through unchanged.
        setResult(resultCode,data);
        finish();
    }
}
