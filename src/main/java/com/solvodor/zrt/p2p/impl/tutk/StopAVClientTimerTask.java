/*
 * Timer task that stops the AV client at avIndex and exits it for the stored session and channel.
 * executed is set even when a negative index skips both calls, so a caller can tell the timeout
 * fired.
 */
package com.solvodor.zrt.p2p.impl.tutk;

import com.solvodor.zrt.p2p.utils.P2PLogUtils;
import com.tutk.IOTC.AVAPIs;

import java.util.TimerTask;

public class StopAVClientTimerTask extends TimerTask {
	private static final String TAG = StopAVClientTimerTask.class.getSimpleName();
    int avIndex;
    int ssid;
    int chid;
    public boolean executed = false;//set once the task has run
    
    public StopAVClientTimerTask( int SSID,int index,int CHID) {
        this.avIndex = index;
        this.ssid = SSID;
        this.chid =CHID;
    }

    @Override
    public void run() {
    	executed = true;
    	if (avIndex >= 0) {
			P2PLogUtils.i(TAG, "AVAPIs.avClientStop :" + avIndex);
			AVAPIs.avClientStop(avIndex);
			AVAPIs.avClientExit(ssid, chid);
		}
    }
}
