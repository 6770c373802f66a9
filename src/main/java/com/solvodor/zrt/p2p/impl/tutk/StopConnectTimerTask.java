/*
 * Timer task that aborts a pending IOTC connect for one session ID, used by P2PStation.init to cap
 * each attempt at ten seconds; a negative ID makes it do nothing.
 */
package com.solvodor.zrt.p2p.impl.tutk;

import com.solvodor.zrt.p2p.utils.P2PLogUtils;
import com.tutk.IOTC.IOTCAPIs;

import java.util.TimerTask;

public class StopConnectTimerTask extends TimerTask {
	private static final String TAG = StopConnectTimerTask.class.getSimpleName();
	
	private int mSessionId = -1;
	
	public StopConnectTimerTask(int sid) {
		this.mSessionId = sid;
	}

	@Override
	public void run() {
		if(mSessionId >= 0){
			P2PLogUtils.i(TAG, "IOTC_Connect_Stop_BySID : " + mSessionId);
			IOTCAPIs.IOTC_Connect_Stop_BySID(mSessionId);
		}
	}
}
