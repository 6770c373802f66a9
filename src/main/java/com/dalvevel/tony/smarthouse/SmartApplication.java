/*
 * Sets up process-wide services when the app process starts: a static handle to the application,
 * the toast helper, multidex, screen scaling, one shared Volley request queue, crash-log
 * collection, an id check, and Bugly with automatic upgrade checks. Other code reaches the
 * instance and the queue through static getters, which return null until onCreate has run. The
 * storage folder name used elsewhere is taken from the app_name string.
 */
package com.dalvevel.tony.smarthouse;

import android.app.Application;
import android.support.multidex.MultiDex;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bulong.rudeness.RudenessScreenHelper;
import com.comm.ConstantInfo;
import com.dalvevel.tony.smarthouse.bean.UserBaseInfo;
import com.dalvevel.tony.smarthouse.util.ToastUtils;
import com.dalvevel.tony.smarthouse.util.UuidUtils;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.wenming.library.LogReport;
import com.wenming.library.save.imp.CrashWriter;
import com.wenming.library.upload.http.HttpReporter;

public class SmartApplication extends Application {

    public static final boolean DEBUG = true;
    private UserBaseInfo userBaseInfo;
    /**
     * Assigned at the start of onCreate, so it is null before the application object has been
     * created.
     */
    private static SmartApplication instance;

    public static SmartApplication getInstance() {
        return instance;
    }

    public static void setInstance(SmartApplication instance) {
        SmartApplication.instance = instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before the STORAGE_NAME assignment below, which reads the context back through
        // getInstance().
        SmartApplication.setInstance(this);
        ToastUtils.init(this);
        MultiDex.install(this);
        RudenessScreenHelper helper = new RudenessScreenHelper(this, 750);
        helper.activate();

        requestQueue = Volley.newRequestQueue(this);
        //初始化异常收集模块
        initCrashReport();

        UuidUtils.buildID(this).check();
        Beta.autoInit = true;
        Beta.autoCheckUpgrade = true;
        // AlarmHistoryActivity uses this value as the folder under external storage where
        // downloaded playback files are written.
        ConstantInfo.STORAGE_NAME = SmartApplication.getInstance().getApplicationContext().getString(R.string.app_name);
        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

    }

    public void setUserBaseInfo(UserBaseInfo userBaseInfo) {
        this.userBaseInfo = userBaseInfo;
    }

    /**
     * Assigned once in onCreate and shared by every caller of getRequestQueue.
     */
    public static RequestQueue requestQueue;

    public static RequestQueue getRequestQueue(){
        return requestQueue;
    }

    /**
     * Init crash report modules.{@link CrashWriter}
     */
    private void initCrashReport() {
        // The cache limit is 1024 × 1024 × 30 = 31,457,280 bytes. Logs go to a folder named after
        // the app label, and upload is limited to Wi-Fi.
        LogReport.getInstance().setCacheSize(1024 * 1024 * 30L)
                .setLogDir(
                        getApplicationContext(),
                        "/sdcard/" + getString(getApplicationInfo().labelRes) + "/")
                .setWifiOnly(true).setLogSaver(new CrashWriter(getApplicationContext()))
                .init(getApplicationContext());
    }

    /**
     * 使用内置http上传崩溃日志
     */
    private void initHttpReporter() {
        HttpReporter httpReporter = new HttpReporter(this);
        httpReporter.setUrl("http://www.sosoapi.com/pass/apidoc/share/forward.htm?shareKey=YOUR_SHARE_KEY");
        httpReporter.setTitleParam("Crash");
        LogReport.getInstance().setUploadType(httpReporter);
    }
}
