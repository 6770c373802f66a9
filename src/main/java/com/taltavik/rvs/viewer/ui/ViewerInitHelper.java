/*
 * Base class for an app's viewer setup. Constructing it loads the native libraries once, and login
 * then initialises Viewer with paths, the app version and credentials supplied by the subclass.
 * login also registers the object for login, streamer-state and streamer-info callbacks before
 * starting the login. Static flags shared by every instance block a repeated init, login or
 * logout. logout clears them, so the next instance loads the libraries again and logs in again.
 * Subclasses supply the credentials and handle all of the callbacks.
 */
package com.taltavik.rvs.viewer.ui;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.taltavik.rvs.internal.AvsLog;
import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.callback.StreamerInfoUpdateCallback;
import com.taltavik.rvs.viewer.callback.StreamerStateListener;
import com.taltavik.rvs.viewer.callback.ViewerCallback;
import com.taltavik.rvs.viewer.constant.LoginError;
import com.taltavik.rvs.viewer.constant.LoginState;
import com.taltavik.rvs.viewer.constant.RvsSessionState;
import com.taltavik.rvs.viewer.constant.StreamerConfigState;
import com.taltavik.rvs.viewer.constant.StreamerInfoType;
import com.taltavik.rvs.viewer.constant.StreamerPresenceState;

public abstract class ViewerInitHelper implements ViewerCallback, StreamerStateListener, StreamerInfoUpdateCallback {

	private static final String TAG = ViewerInitHelper.class.getSimpleName();

	/**
	 * These flags are static, so every instance shares them. logout clears hasInit and hasLogin,
	 * which lets a new instance go through init and login again.
	 */
	protected static boolean hasInit=false;
	protected static boolean hasLogin=false;
	protected static boolean hasLogout=false;
	
	protected Context 	context;
	protected Viewer 	viewer;
	
	public ViewerInitHelper(Context context){
		this.context = context;
		// When the libraries are already loaded, this instance only fetches the Viewer and leaves
		// hasLogout unchanged.
		if(hasInit){
			AvsLog.w(ViewerInitHelper.class,"Has init, should init once.");
			viewer = Viewer.getViewer();
		}else{
			init();
			// Cleared so that a later logout runs again after a fresh init.
			hasLogout = false;
		}
	}
	
	/**
	 * 初始化
	 */
	private void init(){
		// 加载动态库
		loadLibs();
		// 取得Viewer的实例
		viewer = Viewer.getViewer();
		// Set only after loadLibs returns. The next constructor then skips loading the libraries.
		hasInit = true;
	}
	
	/**
	 * 注销
	 */
	public void logout(){
		// A second logout only logs a warning, so viewer.logout and viewer.destroy run once until
		// the next fresh construction.
		if(hasLogout){
			AvsLog.w(ViewerInitHelper.class,"logout()","Has logout");
		}else{
			viewer.logout();
			viewer.destroy();
			hasLogout = true;
			// Clearing hasInit makes the next constructor call loadLibs and fetch the Viewer
			// again.
			hasInit = false;
			hasLogin = false;
		}
	}
	
	/**
	 * 登录
	 */
	public void login(){
		// Login runs at most once until logout clears hasLogin.
		if(hasLogin){
			AvsLog.w(ViewerInitHelper.class,"login()","Has login, should login once.");
		}else{
			// 取得当前平台的配置文件路径。android设备为：/data/data/包名/files
			String strConfigPath = getConfigPath();
			// Null and empty paths both throw NullPointerException. Both paths are checked before
			// viewer.init, so an invalid path stops the login before any initialisation.
			if(strConfigPath == null){
				throw new NullPointerException("getConfigPath() can not return null.");
			}
			if("".equals(strConfigPath)){
				throw new NullPointerException("getConfigPath() can not return \"\".");
			}
			// 取得当前平台存储设备的中的路径。android设备通常为：/mnt/sdcard/...
			String strCachePath = getCachePath();
			if(strCachePath == null){
				throw new NullPointerException("getCachePath() can not return null.");
			}
			if("".equals(strCachePath)){
				throw new NullPointerException("getCachePath() can not return \"\".");
			}
			// 初始化
			viewer.init(context, getAppVersion(), strConfigPath, strCachePath, getPersistentPath());
			AvsLog.i(ViewerInitHelper.class,"login()","configPath = " + strConfigPath + ", cachePath = " + strCachePath );
			// 设置Debug模式是否可用
			viewer.setDebugEnable(true);
			// 取得登陆所需要的信息
			String strCompanyID = getCompanyID();
			// The credentials are checked after viewer.init. A failure here leaves hasLogin false,
			// so login can be called again.
			if(strCompanyID == null){
				throw new NullPointerException("getCompanyID() can not return null.");
			}
			if("".equals(strCompanyID)){
				throw new NullPointerException("getCompanyID() can not return \"\".");
			}
			String strAppID = getAppID();
			if(strAppID == null){
				throw new NullPointerException("getAppID() can not return null.");
			}
			if("".equals(strAppID)){
				throw new NullPointerException("getAppID() can not return \"\".");
			}
			// The license is only checked for null, so an empty string is accepted. The company
			// key is not checked at all.
			String strLicense = getLicense();
			if(strLicense == null){
				throw new NullPointerException("getLicense() can not return null.");
			}
			viewer.setLoginInfo(strCompanyID, getCompanyKey(), strAppID, strLicense);
			AvsLog.i(ViewerInitHelper.class,"login()","companyID = " + strCompanyID + ", appID = " + strAppID );
			// Viewer设置回调函数
			viewer.setCallBack(this);
			// Viewer设置 被控端状态 监听器 StreamerStateListener, 监听被控端在线状态、Session状态、被控端配置情况
			viewer.setStreamerStateListener(this);
			// Viewer 设置 被控端信息更新 回调函数
			Viewer.getViewer().getStreamerInfoMgr().setStreamerInfoUpdateCallback(this);
			// 登陆
			viewer.login();
			// The flag is set once viewer.login returns, not when login succeeds. The outcome is
			// reported through onLoginResult.
			hasLogin = true;
			hasLogout = false;
			AvsLog.i(ViewerInitHelper.class, "login()","start to login.");
		}
	}
	
	/**
	 * 加载所需要的动态库
	 */
	protected void loadLibs(){
		// The libraries load in this order. A library that links against an earlier one needs that
		// one loaded first.
		try{
			System.loadLibrary("gnustl_shared");
			System.loadLibrary("ffmpeg");
			System.loadLibrary("rtmp");
			System.loadLibrary("sdk30");
			System.loadLibrary("viewer30");
			System.loadLibrary("ichaudio");
			AvsLog.i(ViewerInitHelper.class,"loadLibs()","load libs success.");
		}catch(Exception ex){
			ex.printStackTrace();
			AvsLog.e(ViewerInitHelper.class,"loadLibs()","load libs fail.");
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
	
	/**
	 * 提供给Viewer使用的App版本号。请按该格式提供：主版本号.次版本号.修正版本号.编译版本号。
	 * @return	app版本号
	 */
	public String getAppVersion(){
		// Stays null if the package lookup fails, and that null is then passed to viewer.init.
		String versionName = null;
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(),0);
			versionName = packInfo.versionName;
			AvsLog.i(ViewerInitHelper.class, "getAppVersion()", "Developer's app version = " + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			AvsLog.e(ViewerInitHelper.class, "getAppVersion()", "get Developer's app version fail.");
		}
		return versionName;
	}
	
	/**
	 * 提供Viewer使用的配置文件路径
	 * @return	配置文件路径
	 */
	public String getConfigPath(){
		// The app's private files directory.
		return context.getFilesDir().getAbsolutePath();
	}
	
	/**
	 * 提供Viewer使用的视频缓存路径，确保该路径有读写权限。
	 * @return	缓存路径
	 */
	public String getCachePath(){
		// 缓存文件一般放在SD卡上，如果SD卡不可用，则放在手机内存里
		String packageName = context.getPackageName();
		// Example: for package com.example.app with external storage mounted, the result is the
		// external storage root followed by /Viewer_com.example.app. Without mounted storage, the
		// config path is used instead.
		String cachePath = "/Viewer_" + packageName;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			cachePath = Environment.getExternalStorageDirectory().getAbsolutePath() + cachePath;
		else
			cachePath = getConfigPath();
		return cachePath;
	}
	
	public String getPersistentPath(){
		// Returns null by default. Subclasses may override it to supply a path for viewer.init.
		return null;
	}
	
	/**
	 * 	取得开发者公司ID。 <br/>
	 * 	只有开发者公司ID有效，Viewer才能正常登陆。
	 * @return	开发者公司ID
	 * @see #getCompanyKey()
	 * @see #getAppID()
	 * @see #getLicense()
	 */
	public abstract String getCompanyID();
	
	/**
	 * 	取得开发者公司KEY。
	 * @return	开发者公司KEY
	 * @see #getCompanyID()
	 * @see #getAppID()
	 * @see #getLicense()
	 */
	public abstract String getCompanyKey();
	
	/**
	 * 	取得开发者应用ID。<br/>
	 * 	该ID由开发者自己决定，一般情况下为相应的android应用包名。
	 * @return	开发者应用ID
	 * @see #getCompanyID()
	 * @see #getCompanyKey()
	 * @see #getLicense()
	 */
	public abstract String getAppID();
	
	/**
	 * 	取得开发者License<br/>
	 * 	只有开发者公司ID、开发者公司KEY、开发者应用ID以及License完全匹配，Viewer才能正常登陆。
	 * @return	开发者License
	 * @see #getCompanyID()
	 * @see #getCompanyKey()
	 * @see #getAppID()
	 */
	public abstract String getLicense();
	
	/********************   ViewerCallback start   ********************/
	/**
	 * 登陆服务器的回调函数。适合用来提示用户登陆服务器成功或失败。
	 * @param state			登陆服务器状态
	 * @param progress		授权进度，由平台提供，取值见AuthorProgress。
	 * @param extraInfo		登陆错误信息
	 */
	@Override
	public abstract void onLoginResult(LoginState state, int progress, LoginError extraInfo);
	/********************   ViewerCallback end   ********************/
	
	/********************   StreamerStatelistener start   ********************/
	/**
	 * 被控端显示接口状态回调函数。
	 * @param streamerCID			被控端显示接口ID
	 * @param sessionState			被控端显示接口状态
	 */
	@Override
	public abstract void onSessionStateChange(long streamerCID, RvsSessionState sessionState);
	
	/**
	 * 被控端配置状态回调函数。
	 * @param streamerCID			被控端配置发生变化的CID
	 * @param streamerConfigState	被控端配置状态
	 */
	@Override
	public abstract void onStreamerConfigState(long streamerCID,	StreamerConfigState streamerConfigState);
	
	/**
	 * 被控端所在服务器回调函数。
	 * @param streamerCID			被控端显示接口ID，当值为-1时，表示登陆成功，否则是一般的CID
	 * @param streamerPresenceState	被控端所在服务器状态
	 */
	@Override
	public abstract void onStreamerPresenceState(long streamerCID,	StreamerPresenceState streamerPresenceState);
	/********************   StreamerStatelistener end   ********************/
	
	/********************   StreamerInfoUpdateCallback start   ********************/
	/**
	 * 被控端信息更新清除或是更新的回调
	 * @param streamerCID			被控端的CID
	 * @param streamerInfoType		被控端信息更新的类型
	 */
	@Override
	public abstract void onStreamerInfoUpdate(long streamerCID, StreamerInfoType streamerInfoType);
	
	/**
	 * 更新被控端信息时，若不能在现有列表中找到相应被控端，需要新增被控端信息
	 * @param oldStreamerCID		被控端旧CID
	 */
	@Override
	public abstract void onUpdateCID(long oldStreamerCID);
	/********************   StreamerInfoUpdateCallback end   ********************/
 
}
