/*
 * Acts as the process-wide entry point of the viewer SDK and owns the Command, Media and
 * StreamerInfoMgr objects plus the native base, auth and device wrappers. The setup order is init,
 * which starts the native system and registers a connectivity receiver, then setLoginInfo, which
 * sets auth data, starts the message loop, initialises the subsystems and registers for native
 * messages, and then login. destroy undoes these steps and clears isInit so setLoginInfo can run
 * again. Native messages reach onRecvMsg, which dispatches on the source id to handlers that
 * translate them into ViewerCallback, StreamerStateListener and DemoCameraListCallback events.
 * Network changes re-read the local IP and push it to native auth.
 */
package com.taltavik.rvs.viewer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.taltavik.cbp.CbpMessage;
import com.taltavik.cbp.CbpSys;
import com.taltavik.cbp.CbpSysCb;
import com.taltavik.rvs.internal.AvsLog;
import com.taltavik.rvs.jni.NativeAuth;
import com.taltavik.rvs.jni.NativeBase;
import com.taltavik.rvs.jni.NativeDeviceInfo;
import com.taltavik.rvs.viewer.bean.DemoCameraInfo;
import com.taltavik.rvs.viewer.callback.CustomCommandListener;
import com.taltavik.rvs.viewer.callback.DemoCameraListCallback;
import com.taltavik.rvs.viewer.callback.LanSearchCallback;
import com.taltavik.rvs.viewer.callback.StreamerLocationListener;
import com.taltavik.rvs.viewer.callback.StreamerStateListener;
import com.taltavik.rvs.viewer.callback.ViewerCallback;
import com.taltavik.rvs.viewer.constant.AuthorProgress;
import com.taltavik.rvs.viewer.constant.LoginError;
import com.taltavik.rvs.viewer.constant.LoginState;
import com.taltavik.rvs.viewer.constant.RvsPerrConnType;
import com.taltavik.rvs.viewer.constant.RvsSessionState;
import com.taltavik.rvs.viewer.constant.StreamerConfigState;
import com.taltavik.rvs.viewer.constant.StreamerPresenceState;
import com.taltavik.rvs.viewer.util.AppUtil;
import com.taltavik.rvs.viewer.util.NetUtil;
import com.taltavik.rvs.viewer.util.SymbolPersistTool;

public final class Viewer implements CbpSysCb {
    private static final String TAG = "Viewer";

    /**
     * getRvsVersion joins this prefix with the native SDK version string.
     */
    private static final String VERSION = "4.1.03";

    private static Viewer instance;

    private Context appContext;

    private String appVersion;

    /**
     * Set when setAuthInfo returns 999; login then reports a failed login to the callback before
     * starting auth.
     */
    private boolean wrongPackage = false;

    /**
     * Stored by setLoginInfo and passed to both media.init and media.destroy, so the same mode is
     * used for setup and teardown.
     */
    private boolean isDual;

    /**
     * Makes setLoginInfo run its setup once; later calls are ignored until destroy clears the
     * flag.
     */
    private boolean isInit = false;

    /**
     * Handles replies to internal commands. Id 2 answers the id 1 request sent by
     * getStreamerLocation, and uses the listener that method stored.
     */
    private CustomCommandListener internalCommandLister = new CustomCommandListener() {
        @Override
        public void onCustomCommandListener(long remoteCID, int commandId,
                                            String command) {
            // 2: streamer location reply
            if (2 == commandId) {
                InternalCommand.StreamerLocationCommand.StreamerLocation loc = InternalCommand.StreamerLocationCommand.Get
                        .getLocation(command);
                streamerLocationListener.onGetStreamerLocation(loc.latitude,
                        loc.longitude);
            }
        }
    };

    /**
     * Registered by init for connectivity broadcasts, so each network change sends the current
     * local IP to native auth.
     */
    private BroadcastReceiver connectionChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AvsLog.i(Viewer.class,
                    "connectionChangeReceiver : onReceive()",
                    "network changed...");
            setLocalIp(context);
        }
    };

    private ViewerCallback viewerCallback;

    private StreamerLocationListener streamerLocationListener;

    private StreamerStateListener streamerStateListener;

    private DemoCameraListCallback demoCameraListCallback;

    private NativeBase nativeBase = new NativeBase();

    private NativeAuth nativeAuth = new NativeAuth();

    private NativeDeviceInfo nativeDevice = NativeDeviceInfo.getInstance();

    private Command command = new Command();

    private Media media = new Media();

    private StreamerInfoMgr streamerInfoMgr = new StreamerInfoMgr();

    /**
     * Keeps init from registering the receiver twice and lets destroy unregister it only when it
     * was registered.
     */
    private boolean registRecerver;

    private Viewer() {
        // Hooked in the constructor so internal command replies are routed from the moment the
        // singleton exists.
        command.setInternalCommandListener(internalCommandLister);
    }

    public static Viewer getViewer() {
        if (instance == null) {
            instance = new Viewer();
        }

        return instance;
    }

    public Command getCommand() {
        return command;
    }

    public Media getMedia() {
        return media;
    }

    public StreamerInfoMgr getStreamerInfoMgr() {
        return streamerInfoMgr;
    }

    public boolean init(Context context, String versionName, String configPath,
                        String cachePath) {
        // Passes a null persistent path to SymbolPersistTool.
        return init(context, versionName, configPath, cachePath, null);
    }

    public boolean init(Context context, String versionName, String configPath,
                        String cachePath, String persistentPath) {
        // The context is stored before anything else because the receiver registration, destroy
        // and setLoginInfo's setLocalIp call rely on appContext.
        appContext = context;
        this.appVersion = versionName;

        SymbolPersistTool.init(context, persistentPath);

        AvsLog.i(Viewer.class, "init()", "sdk sysInit, SDK version = "
                + VERSION);

        int ret = nativeBase.sysInit(context, configPath, cachePath);

        // A nonzero native result returns false before the receiver is registered.
        if (ret != 0) {
            return false;
        } else {

            if (!registRecerver) {
                // Registers on the application context; destroy unregisters through the same
                // application context.
                appContext
                        .getApplicationContext()
                        .registerReceiver(
                                connectionChangeReceiver,
                                new IntentFilter(
                                        "android.net.conn.CONNECTIVITY_CHANGE"));

                registRecerver = true;
            }

            AvsLog.i(Viewer.class, "init()", "sdk init success");

            return true;
        }

    }

    /**
     * Tears down in order: the receiver, then command, media and auth, then the message callbacks
     * for the three sources registered in setLoginInfo, the message loop, and finally the native
     * system.
     */
    public void destroy() {
        if (registRecerver) {
            try {
                appContext.getApplicationContext().unregisterReceiver(
                        connectionChangeReceiver);
            } catch (Exception e) {
                // A failed unregister is only logged, and the flag is still cleared.
                AvsLog.e(Viewer.class, "destroy()", "unregisterReceiver fail");
            }
            registRecerver = false;
        }

        command.destroy();
        media.destroy(isDual);
        nativeAuth.destroy();
        CbpSys.unregisterCallBack(0, this);
        CbpSys.unregisterCallBack(15, this);
        CbpSys.unregisterCallBack(32, this);
        CbpSys.destroyMsgLoop();
        nativeBase.sysDestroy();
        isInit = false;
    }

    public void setLoginInfo(String companyId, String companyKey, String appId,
                             String userKey) {
        setLoginInfo(companyId, companyKey, appId, userKey, false);
    }

    public void setLoginInfo(String companyId, String companyKey, String appId,
                             String userKey, boolean isDual) {
        if (!isInit) {
            this.isDual = isDual;
            // The symbol saved from an earlier login message (login message id 2) is handed back
            // to native auth.
            String pucSymbol = SymbolPersistTool.getAvsSymbol();
            // Null companyId, appId and userKey become empty strings before the native call;
            // companyKey is passed as given.
            companyId = companyId == null ? "" : companyId;
            appId = appId == null ? "" : appId;
            userKey = userKey == null ? "" : userKey;
            int ret = nativeAuth.setAuthInfo(companyId, companyKey, appId,
                    userKey, pucSymbol);

            if (999 == ret) {
                // wrong package name
                wrongPackage = true;
            }

            // The message loop starts before the subsystems initialise and before the callbacks
            // for sources 0, 15 and 32 are registered.
            CbpSys.initMsgLoop();

            nativeAuth.init();
            command.init();
            media.init(isDual);
            streamerInfoMgr.init();

            // message sources: 0 base, 15 login, 32 cbrr
            CbpSys.registerCallBack(0, this);
            CbpSys.registerCallBack(15, this);
            CbpSys.registerCallBack(32, this);

            // Pushes the current local IP right away, because the receiver only reacts to later
            // network changes.
            setLocalIp(appContext);

            nativeDevice.setLanguage(AppUtil.getDefaultRvsLanguage());

            nativeDevice.setOsVersion("Android-" + Build.VERSION.RELEASE);
            // Set only after every setup step, so later calls skip the whole block.
            isInit = true;
        }
    }

    public String getRvsVersion() {
        return VERSION + nativeBase.getSDKVersion();
    }

    public long getCID() {
        // Returns 0 unless the native CID string is non-null and all digits, e.g. "1024" gives
        // 1024 and "ab12" gives 0.
        return nativeDevice.getCid() == null
                || !TextUtils.isDigitsOnly(nativeDevice.getCid()) ? 0 : Long
                .valueOf(nativeDevice.getCid());
    }

    public void setCallBack(ViewerCallback viewerCallback) {
        this.viewerCallback = viewerCallback;
    }

    public void setPushToken(String token) {
        nativeDevice.setPushToken(token);
    }

    public void setStreamerStateListener(
            StreamerStateListener streamerStateListener) {
        this.streamerStateListener = streamerStateListener;
    }

    public void login() {
        // A wrong package is reported as login state 3 with error 999 when a callback exists, and
        // native auth is still started afterwards.
        if (wrongPackage && viewerCallback != null) {
            viewerCallback.onLoginResult(LoginState.valueOfInt(3),
                    0, LoginError.valueOfInt(999));
        }
        nativeAuth.start();
    }

    public void logout() {
        nativeAuth.stop();
    }

    public boolean connectStreamer(long streamerCID, String taltaVikNo, String pwd) {
        // A native result of 0 means success; any other code returns false.
        int ret = nativeAuth.setAvsCid(streamerCID, taltaVikNo, pwd);
        return ret == 0 ? true : false;
    }

    public boolean disconnectStreamer(long streamerCID) {
        return nativeAuth.delAvsCid(streamerCID) == 0 ? true : false;
    }

    public void lanSearchStreamer(LanSearchCallback callback) {
        // The callback is set before the search starts so early results have a receiver.
        nativeAuth.setLanSearchResultCallback(callback);
        nativeAuth.startLansearch();
    }

    public void stopLanSearchStreamer() {
        nativeAuth.stopLansearch();
    }

    public boolean checkSameLanNetwork(long streamerCID) {
        return nativeAuth.checkSameLanNetWork(streamerCID);
    }

    public boolean getStreamerLocation(long streamerCID,
                                       StreamerLocationListener listener) {
        // Stores the listener, then sends internal command 1; the reply with id 2 is handled by
        // internalCommandLister. The return value only reflects whether the send succeeded.
        streamerLocationListener = listener;
        return command.sendInternalCommand(streamerCID,
                1,
                0, "GET_STREAMER_LOCATION".getBytes(),
                null);
    }

    public boolean activateCloudService(long streamerCID) {
        return nativeAuth.setCloudBegin(streamerCID) == 0 ? true : false;
    }

    public void setDemoCameraListListener(
            DemoCameraListCallback callback) {
        this.demoCameraListCallback = callback;
    }

    public RvsPerrConnType getRvsPerrConnType(long streamerCid) {
        int ret = nativeAuth.getPerrConnType(streamerCid);
        return RvsPerrConnType.valueOfInt(ret);
    }

    /**
     * 开启SDK的调试模式.
     *
     * @param enable
     */
    public void setDebugEnable(boolean enable) {
        nativeBase.enableDebug(enable);
        AvsLog.enableLog(enable);
    }

    /**
     * 关闭SDK的日志输出
     */
    public void closeLog() {
        nativeBase.closeLog();
    }

    @Override
    public int onRecvMsg(CbpMessage uspMsg) {
        // Dispatches on the message's source id and always returns 0; sources other than 0, 15 and
        // 32 are ignored.
        switch (uspMsg.getSrcPid()) {
            case 0:
                handleBaseMsg(uspMsg);
                break;
            case 15:
                handleLoginMsg(uspMsg);
                break;
            case 32:
                handleCbrrMsg(uspMsg);
                break;
            default:
                break;
        }
        return 0;
    }

    private void handleBaseMsg(CbpMessage uspMsg) {
        switch (uspMsg.getMsgID()) {
            case 6:
                if (viewerCallback != null) {
                    // Base message 6 carries the new CID as a string in field 6, parsed to a long.
                    viewerCallback.onUpdateCID(Long.valueOf(uspMsg
                            .getStr(6)));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Login message 0 reads the state, progress and error from fields 0, 1 and 2, each defaulting
     * to 0. A CONNECTED state also sends the stored app version to the native device before the
     * callback runs.
     */
    private void handleLoginMsg(CbpMessage uspMsg) {
        switch (uspMsg.getMsgID()) {
            case 0:
                if (viewerCallback != null) {
                    LoginState state = LoginState.valueOfInt(uspMsg.getUI(
                            0, 0));
                    if (state == LoginState.CONNECTED && appVersion != null) {
                        nativeDevice.setVersion(appVersion);
                    }

                    int progress = uspMsg.getUI(
                            1, 0);
                    int logError = uspMsg.getUI(2,
                            0);
                    viewerCallback.onLoginResult(state, progress,
                            LoginError.valueOfInt(logError));

                    AvsLog.i(Viewer.class, "handleLoginMsg()",
                            "LoginState = " + state.toString()
                                    + "AuthorProgress = "
                                    + AuthorProgress.valueOfInt(progress).toString()
                                    + "LoginError = "
                                    + LoginError.valueOfInt(logError));
                }
                break;
            case 2:
                // Persists the symbol so the next setLoginInfo can pass it to setAuthInfo.
                SymbolPersistTool.saveAvsSymbol(uspMsg
                        .getStr(0));
                break;
            case 3:
                if (streamerStateListener != null) {
                    // Field 0 holds the streamer CID and field 1 holds its network configuration
                    // state.
                    long streamerCid = uspMsg
                            .getXXLSIZE(0, 0);
                    int netState = uspMsg.getUI(1, 0);
                    streamerStateListener.onStreamerConfigState(streamerCid,
                            StreamerConfigState.valueOfInt(netState));
                }
                break;
            case 4:
                if (streamerStateListener != null || viewerCallback != null) {
                    long streamerCid = uspMsg
                            .getXXLSIZE(0, 0);
                    int streamerstate = uspMsg.getUI(1,
                            0);
                    // Only CANUSE is reported as ONLINE with a CONNECTED session. Any other value
                    // is passed through the presence enum and reported as a DISCONNECTED session.
                    if (streamerstate == StreamerPresenceState.CANUSE
                            .intValue()) {// can use
                        if (streamerStateListener != null) {
                            streamerStateListener
                                    .onStreamerPresenceState(
                                            streamerCid,
                                            StreamerPresenceState
                                                    .ONLINE);
                        }

                        if (viewerCallback != null) {
                            viewerCallback
                                    .onSessionStateChange(
                                            uspMsg.getXXLSIZE(0,
                                                    0),
                                            RvsSessionState
                                                    .CONNECTED);
                        }
                    } else {// disconnect
                        if (streamerStateListener != null) {
                            streamerStateListener
                                    .onStreamerPresenceState(streamerCid,
                                            StreamerPresenceState
                                                    .valueOfInt(streamerstate));
                        }

                        if (viewerCallback != null) {
                            viewerCallback
                                    .onSessionStateChange(
                                            uspMsg.getXXLSIZE(0,
                                                    0),
                                            RvsSessionState
                                                    .DISCONNECTED);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    private void handleCbrrMsg(CbpMessage uspMsg) {
        switch (uspMsg.getMsgID()) {
            case 2:
                if (demoCameraListCallback != null) {
                    // Field 10 gives the entry count and field 8 a native handle, which nativeAuth
                    // turns into the DemoCameraInfo array.
                    int count = uspMsg.getUI(10, 0);
                    long addressPtr = uspMsg.getHandle(8);

                    DemoCameraInfo[] info = nativeAuth
                            .getDemoCamerainfo(addressPtr, count);

                    demoCameraListCallback.cameraList(info);
                }

                break;
            default:
                break;
        }
    }

    public void setLocalIp(Context context) {
        String ip = NetUtil.getLocalIp();
        nativeAuth.setLoacalIp(ip);
        if ("0.0.0.0".equals(ip) && viewerCallback != null) {
            viewerCallback.onLoginResult(LoginState.DISCONNECT, 0,
                    LoginError.LOCAL_IP_ERR);
        }
    }

    public void setLanEnable(boolean isLanEnable) {
        // The native network status is 1 when LAN is enabled and 0 when it is disabled.
        if (isLanEnable) {
            nativeAuth.setNetWorkStatus(1);

        } else {
            nativeAuth.setNetWorkStatus(0);
        }
    }

    /**
     * Same as the context version, but uses the caller's address instead of reading one.
     */
    public void setLocalIp(String localIp) {
        nativeAuth.setLoacalIp(localIp);

        if ("0.0.0.0".equals(localIp) && viewerCallback != null) {
            viewerCallback.onLoginResult(LoginState.DISCONNECT, 0,
                    LoginError.LOCAL_IP_ERR);
        }
    }

    public boolean isTwoWayVideo() {
        return isDual;
    }
}
