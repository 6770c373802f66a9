/*
 * Logs the viewer in once and loads its native libraries, with subclasses supplying the paths,
 * IDs, license and version. login() checks the subclass values, initialises the shared viewer,
 * sets login info, registers this helper as callback and listener, then starts login. It sets the
 * inherited hasLogin and hasLogout flags. loadLibs() loads a fixed list of native libraries and
 * ends the process if one of them throws an Exception.
 */
package com.taltavik.rvs.viewer.dual;

import android.content.Context;

import com.taltavik.rvs.internal.AvsLog;
import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.ui.ViewerInitHelper;

public abstract class DualViewerInitHelper extends ViewerInitHelper {

    private static final String TAG = DualViewerInitHelper.class.getSimpleName();

    /**
     * Constructor of class {@link DualViewerInitHelper}.
     *
     * @param applicationContext A Context.
     */
    public DualViewerInitHelper(Context applicationContext) {
        super(applicationContext);
    }

    @Override
    public void login() {
        // hasLogin is set only at the end of this method, so a call that threw partway through can
        // be retried.
        if (hasLogin) {
            AvsLog.w(DualViewerInitHelper.class, "login()", "Has login, should login once.");
            return;
        }

        String configPath = getConfigPath();
        if (configPath == null) {
            throw new NullPointerException("getConfigPath() can not return null.");
        }
        // An empty string gets the same NullPointerException as null, so callers handle one
        // exception type. The persistent path is passed on without a check.
        if ("".equals(configPath)) {
            throw new NullPointerException("getConfigPath() can not return \"\".");
        }
        String cachePath = getCachePath();
        if (cachePath == null) {
            throw new NullPointerException("getCachePath() can not return null.");
        }
        if ("".equals(cachePath)) {
            throw new NullPointerException("getCachePath() can not return \"\".");
        }
        // Initialisation comes first, before debug mode, login info and callbacks are set.
        viewer.init(context, getAppVersion(), configPath, cachePath, getPersistentPath());
        AvsLog.i(DualViewerInitHelper.class, "login()", "configPath = " + configPath + ", cachePath = " + cachePath);

        viewer.setDebugEnable(true);

        String companyID = getCompanyID();
        if (companyID == null) {
            throw new NullPointerException("getCompanyID() can not return null.");
        }
        if ("".equals(companyID)) {
            throw new NullPointerException("getCompanyID() can not return \"\".");
        }
        String appID = getAppID();
        if (appID == null) {
            throw new NullPointerException("getAppID() can not return null.");
        }
        if ("".equals(appID)) {
            throw new NullPointerException("getAppID() can not return \"\".");
        }
        String license = getLicense();
        // The license is checked only for null, so an empty string passes; the company key is not
        // checked.
        if (license == null) {
            throw new NullPointerException("getLicense() can not return null.");
        }
        viewer.setLoginInfo(companyID, getCompanyKey(), appID, license, true);
        AvsLog.i(DualViewerInitHelper.class, "login()", "companyID = " + companyID + ", appID = " + appID);

        // Callbacks are registered before viewer.login(), so results from that login reach this
        // helper.
        viewer.setCallBack(this);
        viewer.setStreamerStateListener(this);
        Viewer.getViewer().getStreamerInfoMgr().setStreamerInfoUpdateCallback(this);
        viewer.login();

        hasLogin = true;
        hasLogout = false;
        AvsLog.i(DualViewerInitHelper.class, "login()", "start to login.");
    }

    @Override
    protected void loadLibs() {
        try {
            System.loadLibrary("gnustl_shared");
            System.loadLibrary("yuvrotate");
            System.loadLibrary("ffmpeg");
            System.loadLibrary("rtmp");
            System.loadLibrary("x264");
            System.loadLibrary("sdk30");
            System.loadLibrary("viewer30");
            System.loadLibrary("aaccodec");
            System.loadLibrary("ichaudio");
            AvsLog.i(DualViewerInitHelper.class, "loadLibs()", "load libs success.");
        } catch (Exception e) {
            e.printStackTrace();
            AvsLog.e(DualViewerInitHelper.class, "loadLibs()", "load libs fail.");
            // A failure ends the whole process instead of returning to the caller.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
