/*
 * Logs in to the viewer platform once per process and shares the result between all viewers
 * through static fields. init registers the viewer as the helper's state listener, calls login and
 * waits on the ViewerStation class monitor until connected sets mLoginResult and notifies. It
 * retries up to three times with a 20 s wait each, and a timeout triggers logout before the next
 * attempt. disconnected clears the flag so the next init logs in again.
 */
package com.solvodor.zrt.p2p.impl.zhongyun;

import com.solvodor.zrt.app.MyApplication;
import com.solvodor.zrt.p2p.OnReceiveAudioData;
import com.solvodor.zrt.p2p.OnReceiveVideoData;
import com.solvodor.zrt.p2p.P2P;
import com.solvodor.zrt.p2p.impl.zhongyun.callback.ConnectStateListener;
import com.solvodor.zrt.p2p.utils.P2PLogUtils;

public abstract class BaseViewer implements P2P,ConnectStateListener{

	private static final String TAG = BaseViewer.class.getSimpleName();
	
	protected static final int CONNECT_TIME_OUT = 20 * 1000;
	protected static final int RECONNECT_COUNT = 3;
	protected static MyViewerInitHelper viewerHelper;
	protected static  boolean mLoginResult = false;

	@Override
	public boolean init(OnReceiveAudioData audioListener,OnReceiveVideoData videoListener){
		boolean synResult = false;
		// Serialises init across all viewers so only one thread drives the login loop at a time.
		synchronized (BaseViewer.class) {
			if(mLoginResult) return mLoginResult;
			viewerHelper = MyViewerInitHelper.getInstance(MyApplication.getInstance().getApplicationContext());
			viewerHelper.setConnectStateListener(this);
			
			int count = 0;
			while (!mLoginResult && count++ < RECONNECT_COUNT) {
				if (Thread.currentThread().isInterrupted()) {
					break;
				}
				//已登录时不再调用login
				P2PLogUtils.i(TAG, "start login ");
				if(viewerHelper.hasLogin()){
					mLoginResult = true;
					break;
				}
				viewerHelper.login();
				
				//等待登入成功
				Class<ViewerStation> cls = ViewerStation.class;
				synchronized (cls){
					// Checked under the monitor so a connected callback that arrived before this
					// wait is not missed.
					if(!mLoginResult){
						try {
							cls.wait(CONNECT_TIME_OUT);
						} catch (InterruptedException e) {
							e.printStackTrace();
							viewerHelper.logout();
							Thread.currentThread().interrupt();
							return synResult;
						}
					}
				}
				//超时处理
				if(!mLoginResult){
					P2PLogUtils.i(TAG, "login zy platform is time out !!it will be logout and login will be restart");
					viewerHelper.logout();
				}
			}
			
			if(!mLoginResult){
				P2PLogUtils.e(TAG, "login fail!!");
				return synResult;
			} else {
				P2PLogUtils.i(TAG, "login zy platform success");
			}
		}
		
		return mLoginResult;
	}
	
	@Override
	public void init() {
	}
	
	@Override
	public void connecting() {
	}
	
	
	@Override
	public void connected() {
		P2PLogUtils.i(TAG, "connected");
		synchronized (ViewerStation.class) {
			mLoginResult = true;
			ViewerStation.class.notify();
		}
	}
	
	@Override
	public void disconnected() {
		P2PLogUtils.i(TAG, "disconnected ");
		mLoginResult = false;
	}
}
