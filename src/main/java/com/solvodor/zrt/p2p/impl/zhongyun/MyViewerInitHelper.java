/*
 * Process-wide subclass of the viewer SDK's init helper that turns its callbacks into this app's
 * listener calls. Login state changes go to the single ConnectStateListener set by
 * setConnectStateListener, which BaseViewer.init registers. Session and presence changes for a
 * device are routed by its cid to the RvsSessionStateListener registered with
 * addRvsSessionStateListener, and are dropped when none is registered. getInstance creates the
 * shared instance lazily, so every caller shares the same listener slots.
 */
package com.solvodor.zrt.p2p.impl.zhongyun;

import android.content.Context;

import com.taltavik.rvs.viewer.constant.LoginError;
import com.taltavik.rvs.viewer.constant.LoginState;
import com.taltavik.rvs.viewer.constant.RvsSessionState;
import com.taltavik.rvs.viewer.constant.StreamerConfigState;
import com.taltavik.rvs.viewer.constant.StreamerInfoType;
import com.taltavik.rvs.viewer.constant.StreamerPresenceState;
import com.taltavik.rvs.viewer.ui.ViewerInitHelper;
import com.solvodor.zrt.p2p.impl.zhongyun.callback.ConnectStateListener;
import com.solvodor.zrt.p2p.impl.zhongyun.callback.RvsSessionStateListener;
import com.solvodor.zrt.p2p.utils.P2PLogUtils;

import java.util.HashMap;

public class MyViewerInitHelper extends ViewerInitHelper{

	private static MyViewerInitHelper mHelper;
	private ConnectStateListener mConnectStateListener;
	private static final String TAG = MyViewerInitHelper.class.getSimpleName();
	/**
	 * Keyed by the cid as a decimal string, so add, remove and both lookups must all build the key
	 * with cid + ""; there is one listener per cid, and a later add replaces the earlier one.
	 */
	private HashMap<String, RvsSessionStateListener> listeners = new HashMap<String, RvsSessionStateListener>();
	public static MyViewerInitHelper getInstance(Context context) {
		// Lazy creation with a second check under the class lock, so concurrent first calls build
		// only one instance; the context passed on later calls is ignored.
		if(mHelper == null){
			synchronized (MyViewerInitHelper.class) {
				if(mHelper == null){
					mHelper = new MyViewerInitHelper(context);
				} 
			}
        }

        return mHelper;
    }
    public MyViewerInitHelper(Context context) {
        super(context);
    }
    /**
     * *0*0*0**-将开发文档申请的CompanyID复制到此处-*0*0*0*
     */
    @Override
    public String getCompanyID() {
        return "YOUR_COMPANY_ID";
    }

    /**
     *** 0*0*0**-将开发文档中申请的CompanyKey复制到此处-*0*0*0*
     */
    @Override
    public String getCompanyKey() {
        return "YOUR_COMPANY_KEY";
    }

    /**
     ** 0*0*0**-将开发文档中申请的AppID复制到此处*0*0*0**
     */
    @Override
    public String getAppID() {
        return "YOUR_APP_ID";
    }

    /**
     *** 0*0*0**-将开发文档中申请的License复制到此处0*0*0*
     */
    @Override
    public String getLicense() {
        return "";
    }

    /**
     * Maps each login state to the matching listener method; other states and the progress and
     * error arguments are ignored, and nothing happens before a listener is set.
     */
    @Override
    public void onLoginResult(LoginState loginState, int progress, LoginError loginError) {
    	if(LoginState.INIT == loginState){
        	if(mConnectStateListener != null){
        		mConnectStateListener.init();
        	}
    	}else if(LoginState.CONNECTING == loginState){
    		if(mConnectStateListener != null){
    			mConnectStateListener.connecting();
    		}
    	}else if(LoginState.CONNECTED == loginState){
    		if(mConnectStateListener != null){
    			mConnectStateListener.connected();
    		}
    	}else if(LoginState.DISCONNECT == loginState){
    		if(mConnectStateListener != null){
    			mConnectStateListener.disconnected();
    		}
    	}
    }

    @Override
    public void onUpdateCID(long cid) {

    }

    @Override
    public void onSessionStateChange(long cid, RvsSessionState rvsSessionState) {
    	// Example: cid 1024 looks up key "1024"; session states other than CONNECTED, DISCONNECTED
    	// and INVALID are ignored.
    	RvsSessionStateListener mRvsSessionStateListener = listeners.get(cid + "");
    	if(mRvsSessionStateListener != null){
        	if(rvsSessionState == RvsSessionState.CONNECTED){
        		mRvsSessionStateListener.rvsSessionConnected(cid);
        	}else if(rvsSessionState == RvsSessionState.DISCONNECTED){
        		mRvsSessionStateListener.rvsSessionDisconnected(cid);
        	}else if(rvsSessionState == RvsSessionState.INVALID){
        		mRvsSessionStateListener.rvsSessionInvalid(cid);
        	}
    	}
    }
    
    
    @Override
    public void onStreamerInfoUpdate(long cid, StreamerInfoType streamerInfoType) {
    	
    }
    @Override
    public void onStreamerPresenceState(long cid, StreamerPresenceState streamerPresenceState) {
    	RvsSessionStateListener mRvsSessionStateListener = listeners.get(cid + "");
    	if(mRvsSessionStateListener != null){
        	if(StreamerPresenceState.USRNAME_PWD_ERR == streamerPresenceState){
        		mRvsSessionStateListener.rvsSessionErr(cid);
        	}else if(StreamerPresenceState.OFFLINE == streamerPresenceState){
        		mRvsSessionStateListener.rvsSessionOffLine(cid);
        	}else if(StreamerPresenceState.INIT == streamerPresenceState){
        		// A presence of INIT is reported as an invalid session, the same callback used for
        		// RvsSessionState.INVALID.
        		mRvsSessionStateListener.rvsSessionInvalid(cid);
        	}else if(StreamerPresenceState.ONLINE == streamerPresenceState){
        		mRvsSessionStateListener.rvsSessionOnLine(cid);
        	}
    	}
    }
	
    @Override
    public void onStreamerConfigState(long cid,
    		StreamerConfigState streamerConfigState) {
    }
    
    public boolean hasLogin(){
    	// Reads the static flag kept by the SDK base class, so it is shared by every helper
    	// instance.
    	return ViewerInitHelper.hasLogin;
    }
    
    public void setConnectStateListener(ConnectStateListener stateListener){
    	mConnectStateListener = stateListener;
    }
    
	public void addRvsSessionStateListener(long cid,RvsSessionStateListener rvsSessionStateListener) {
		listeners.put(cid+"",rvsSessionStateListener);
	}
	
	public void removeRvsSessionStateListener(long cid) { 
		// Logs whether a listener was actually registered for this cid; removing an unknown cid
		// only logs false.
		boolean remove = (listeners.remove(cid+"") != null);
		P2PLogUtils.i(TAG, "removeRvsSessionStateListener:"+remove);
	}
}
