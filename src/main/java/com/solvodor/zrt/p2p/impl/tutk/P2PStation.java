/*
 * Opens an IOTC session to the device with this UID and uses it as a command channel. init
 * connects with up to three attempts, and a StopConnectTimerTask cuts each one off after ten
 * seconds. sendCmd and receiveCmd use the session ID that init stored. deinitialize closes that
 * session and resets the state to INITIAL so init can run again.
 */
package com.solvodor.zrt.p2p.impl.tutk;

import com.solvodor.zrt.p2p.OnConnectedError;
import com.solvodor.zrt.p2p.OnReceiveAudioData;
import com.solvodor.zrt.p2p.OnReceiveVideoData;
import com.solvodor.zrt.p2p.P2P;
import com.solvodor.zrt.p2p.impl.P2PStatus;
import com.solvodor.zrt.p2p.utils.P2PLogUtils;
import com.tutk.IOTC.IOTCAPIs;

import java.io.Serializable;
import java.util.Timer;

public class P2PStation implements P2P,Serializable{
	
	private static final String TAG = P2PStation.class.getSimpleName();
	
	private static final int CONNECT_TIMEOUT_MS = 10 * 1000;
	private static final int RECONNECT_COUNT = 3;// 连接重试次数
    private String mUid;
	private Thread mInitThread;
	
	/**
	 * -1 means no open session; any value of 0 or more is a live IOTC session ID.
	 */
	private int mSessionId = -1;
	
	private P2PStatus mStatus = P2PStatus.INITIAL;
	
    
	public P2PStation(String uid) {
		this.mUid = uid;
	}
	
	
	@Override
	public boolean init(OnReceiveAudioData audioListener, OnReceiveVideoData videoListener) {
		if (mStatus != P2PStatus.INITIAL) {
			return true;
		}
		mStatus = P2PStatus.CONNECTING;
		// Kept so that deinitialize, called from another thread, can interrupt these retries.
		mInitThread = Thread.currentThread();
		
		int count = 0;
		while (count++ < RECONNECT_COUNT) {
			if (Thread.currentThread().isInterrupted()) {
				break;
			}
			
			mSessionId = IOTCAPIs.IOTC_Get_SessionID();
			// The freshly allocated ID is kept so it can be closed if the connect below fails,
			// because mSessionId is overwritten by the connect result.
			int sessionId = mSessionId;
			if (mSessionId >= 0) {
				//启动TimerTask, 在一段时间后调用IOTC_Connect_Stop_BySID来停止IOTC_Connect_ByUID_Parallel的动作.
                Timer timer = new Timer();
                timer.schedule(new StopConnectTimerTask(mSessionId),
                		CONNECT_TIMEOUT_MS);

				// Blocks until connected, failed, or stopped by the timer task; the code treats a
				// negative result as failure.
				mSessionId = IOTCAPIs.IOTC_Connect_ByUID_Parallel(mUid,
						mSessionId);
				P2PLogUtils.i(TAG,
						"IOTCAPIs.IOTC_Connect_ByUID_Parallel :" + mSessionId);
				timer.cancel();
				if (mSessionId < 0) {
					IOTCAPIs.IOTC_Session_Close(sessionId);
				}
			}
			
			if (mSessionId >= 0) {
				break;
			}
			
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// Restores the interrupt flag so the check at the top of the loop ends the
				// retries.
				Thread.currentThread().interrupt();
				e.printStackTrace();
			}
		}
		
		mInitThread = null;
		
		if (mSessionId >= 0) {
			mStatus = P2PStatus.CONNECTED;
		} else {
			mStatus = P2PStatus.INITIAL;
		}
		return mStatus == P2PStatus.CONNECTED;
	}
	
	@Override
    public int startStream(OnReceiveAudioData audioListener,
           OnReceiveVideoData videoListener,boolean audio){
		return 0;
	}
	
	@Override
	public void stopStream(){
		
	}
	
	@Override
	public int sendAudioData(byte[] data, int data_len, byte[] info, int info_len){
		throw new RuntimeException("unImpl");
	}
	
	@Override
	public void setOnConnectedErrorListener(OnConnectedError listener) {
		//不支持
	}
	
	/**
	 * 发送命令
	 */
	@Override
	public int sendCmd(int cmd,byte[] content,int content_len){
		return IOTCAPIs.IOTC_Session_Write(mSessionId, content, content_len, 0);
	}
	
	/**
	 * 接收命令
	 */
	@Override
	public int receiveCmd(int cmd,byte[] data){
		// Waits up to 30000 ms for data and reads at most data.length bytes; cmd is not used.
		return IOTCAPIs.IOTC_Session_Read(mSessionId, data, data.length, 30000, 0);
	}
	
	
	@Override
	public boolean deinitialize() {
		switch (mStatus) {
		case CONNECTING:
		case CONNECTED:
			if (mInitThread != null) {
				mInitThread.interrupt();
			}
			if (mSessionId >= 0) {
				IOTCAPIs.IOTC_Session_Close(mSessionId);
			}
			mSessionId = -1;
			mStatus = P2PStatus.INITIAL;
			break;
		case INITIAL:
		default:
			break;
		}
		return true;
	}
	
}
