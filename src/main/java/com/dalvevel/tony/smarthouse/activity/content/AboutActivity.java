/*
 * Shows the About screen: the installed version name, rows that open the common-problem and forum
 * screens, a store upgrade check, and for developer accounts a diagnostic block plus a developer
 * upgrade path. onCreate reads the saved username before initView and initData, because initData
 * decides from it whether the developer row and the push details appear. The developer path chains
 * checkVersion, showUpdateDialog, loadNewVersionProgress, getFileFromServer and installApk. A
 * version comparison leads to a confirmation dialog, whose confirm starts a background download
 * into external storage with a progress dialog, and the finished file is handed to the package
 * installer.
 */
package com.dalvevel.tony.smarthouse.activity.content;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvevel.tony.smarthouse.R;
import com.dalvevel.tony.smarthouse.activity.content.about.CommonProblemActivity;
import com.dalvevel.tony.smarthouse.activity.content.about.ForumActivity;
import com.dalvevel.tony.smarthouse.base.BaseActivity;
import com.dalvevel.tony.smarthouse.manager.ThreadPoolProxyFactory;
import com.dalvevel.tony.smarthouse.util.CheckDevelopUtils;
import com.dalvevel.tony.smarthouse.util.DialogUtils;
import com.dalvevel.tony.smarthouse.util.LogUtil;
import com.dalvevel.tony.smarthouse.util.NetworkUtils;
import com.dalvevel.tony.smarthouse.util.ToastUtils;
import com.dalvevel.tony.smarthouse.util.UserPreferenceUtils;
import com.dalvevel.tony.smarthouse.util.UuidUtils;
import com.tencent.bugly.beta.Beta;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * <p>
 * 关于界面
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout problemLayout;
    private RelativeLayout serverLayout;
    private RelativeLayout forumLayout;
    private RelativeLayout updateLayout;
    private RelativeLayout otaUpdateLayout;
    private TextView appVersionTv;
    /**
     * Saved login name, read once in onCreate; initData tests it to decide whether the
     * developer-only views appear.
     */
    private String username;
    /**
     * Receives the push platform, device UUID and push token text, and is filled only for
     * developer accounts.
     */
    private TextView uniqueId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setStatusBar();
        setToolBar(0, R.string.about, 1);
        username = UserPreferenceUtils.read("username", "");
        initView();
        initData();
    }

    private void initView() {
        appVersionTv = findViewById(R.id.about_app_version_tv);
        problemLayout = findViewById(R.id.about_common_problem_layout);
        serverLayout = findViewById(R.id.about_common_server_layout);
        forumLayout = findViewById(R.id.about_forum_layout);
        updateLayout = findViewById(R.id.about_update_layout);
        otaUpdateLayout = findViewById(R.id.ota_update_layout);
        uniqueId = findViewById(R.id.unique_id);
    }

    private void initData() {
        problemLayout.setOnClickListener(this);
        serverLayout.setOnClickListener(this);
        forumLayout.setOnClickListener(this);
        updateLayout.setOnClickListener(this);
        otaUpdateLayout.setOnClickListener(this);
        appVersionTv.setText(getVersionName());
        // Only developer accounts other than this one fixed username get the upgrade row and the
        // diagnostic text; for everyone else both stay as the layout defines them.
        if (CheckDevelopUtils.isDeveloper(username) && !"19900000000".equals(username)) {
            otaUpdateLayout.setVisibility(View.VISIBLE);
            String pushServicePlatform = UserPreferenceUtils.read("pushServicePlatform", "");
            // The first switch turns the stored string into an index: "0", "1" and "2" map to 0–2.
            // Any other stored value, including a missing key, keeps -1, which the second switch
            // labels as unknown.
            int position = -1;
            switch (pushServicePlatform) {
                case "0":
                    position = 0;
                    break;
                case "1":
                    position = 1;
                    break;
                case "2":
                    position = 2;
                    break;
            }
            String server = "推送: ";
            switch (position) {
                case 0:
                    server += "华为";
                    break;
                case 1:
                    server += "小米";
                    break;
                case 2:
                    server += "谷歌";
                    break;
                default:
                    server += "未知";
                    break;
            }
            server += "\n";
            // The result reads as three lines: the platform label, then "ID:" with the UUID, then
            // "PushToken:" with the stored token or nothing.
            uniqueId.setText(server + "ID:" + UuidUtils.getUUID(this) + "\nPushToken:" + UserPreferenceUtils.read("push_token", ""));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_common_problem_layout://常见问题
                Intent problemIntent = new Intent(this, CommonProblemActivity.class);
                startActivity(problemIntent);
                break;
            // This row and the forum row both open ForumActivity.
            case R.id.about_common_server_layout:
                Intent serverIntent = new Intent(this, ForumActivity.class);
                startActivity(serverIntent);
                break;
            case R.id.about_forum_layout://论坛
                Intent forumIntent = new Intent(this, ForumActivity.class);
                startActivity(forumIntent);
                break;
            case R.id.about_update_layout://检查更新
                // Runs on a pool thread because NetworkUtils.ping waits on the network. The Bugly
                // Beta upgrade check starts only when the ping succeeds; otherwise a not-connected
                // toast is shown.
                ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (NetworkUtils.ping()) {
                            Beta.checkUpgrade(true, false);
                        } else {
                            ToastUtils.getInstance().showToast(getApplicationContext(), R.string.network_not_connected);
                        }
                    }
                });

                break;
            case R.id.ota_update_layout://开发者OTA升级
                checkVersion();
                break;
            default:
                break;
        }
    }

    //获取app版本号
    private String getVersionName() {
        // Reads this app's PackageInfo with no extra flags and returns its versionName for the
        // version label; the logged values serve only as diagnostics.
        PackageManager manager = getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(getPackageName(), 0);
        } catch (Exception e) {
            LogUtil.e(this, "getVersionName exception = " + e.toString());
            e.printStackTrace();
        }
        LogUtil.e(this, "versionCode = " + info.versionCode);
        LogUtil.e(this, "versionName = " + info.packageName);
        return info.versionName;
    }


    //获取版本号(内部识别号)
    private int getVersionCode() {
        // Same lookup as getVersionName, but returns versionCode, which checkVersion compares with
        // the server value.
        PackageManager manager = getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(getPackageName(), 0);
        } catch (Exception e) {
            LogUtil.e(this, "getVersionCode exception = " + e.toString());
            e.printStackTrace();
        }
        return info.versionCode;
    }

    //服务器最新版本号(内部识别号)，固定为1
    private int getServiceVersionCode() {
        // checkVersion compares against this constant, so a new version is reported only while the
        // installed code is below 1.
        return 1;
    }

    //检查是否有新版本
    private void checkVersion() {
        // With an installed versionCode of 0, the test 0 < 1 opens the update dialog; with 1 or
        // more, a latest-version toast appears instead.
        if (getVersionCode() < getServiceVersionCode()) {
            //有新版本，弹出版本升级对话框
            showUpdateDialog(true);
        } else {
            ToastUtils.getInstance().showToast(this, R.string.is_the_lastest_version);
        }
    }

    //弹出对话框，确定是否下载新版本
    private void showUpdateDialog(final boolean update) {
        // The inflated text view starts empty, and its text is set only when the dialog's confirm
        // callback runs, right before the download starts. When update is false, confirming does
        // nothing.
        View view = View.inflate(this, R.layout.simple_list_item, null);
        final TextView message = view.findViewById(R.id.text1);
        DialogUtils.getInstance().showDialog(this, view, R.string.version_update, 1, 1, new DialogUtils.DialogCallback() {
            @Override
            public void exectEvent() {
                if (update) {
                    message.setText(R.string.find_new_version_check_update);
                    loadNewVersionProgress();
                }
            }
        });
    }

    private void loadNewVersionProgress() {
        // The horizontal style is needed for the setMax and setProgress calls that
        // getFileFromServer makes during the download.
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage(getResources().getString(R.string.is_loading_update));
        pd.show();
        // The download runs on a plain thread so the network read does not block the UI thread.
        // After the file returns there is a three-second pause, then installApk when a file
        // exists, then the progress dialog is closed.
        new Thread() {
            @Override
            public void run() {
                try {
                    File file = getFileFromServer("http://www.baidu.com", pd);
                    sleep(3000);
                    // null when the download failed or no storage is mounted
                    if (file != null) {
                        installApk(file);
                    }
                    pd.dismiss();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private File getFileFromServer(String url, ProgressDialog pd) {
        //如果相等的话表示当前的sdcard挂载在手机上并且是可用的
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                URL url1 = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) url1.openConnection();
                conn.setConnectTimeout(5000);
                //获取到文件的大小
                pd.setMax(conn.getContentLength());
                InputStream is = conn.getInputStream();
                long longTime = System.currentTimeMillis();
                // The current time in milliseconds prefixes the name, so each download writes a
                // new file in the storage root instead of replacing an earlier one.
                File file = new File(Environment.getExternalStorageDirectory(), longTime + "update.apk");
                FileOutputStream fos = new FileOutputStream(file);
                BufferedInputStream bis = new BufferedInputStream(is);
                byte[] buffer = new byte[1024];
                int len;
                int total = 0;
                while ((len = bis.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    total += len;
                    //获取当前下载量
                    pd.setProgress(total);
                }
                fos.close();
                bis.close();
                is.close();
                // A malformed URL or an I/O error is printed and falls through to the null return,
                // which loadNewVersionProgress treats as no file to install.
                return file;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    //安装新版本apk
    private void installApk(File file) {
        // An ACTION_VIEW intent with the file URI and the APK MIME type hands the file to the
        // system package installer.
        Intent intent = new Intent();
        //执行动作
        intent.setAction(Intent.ACTION_VIEW);
        //执行的数据类型
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
    }
}
