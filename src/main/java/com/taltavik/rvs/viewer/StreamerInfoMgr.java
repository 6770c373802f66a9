/*
 * Listens on CbpSys channel 16 once init is called and forwards message 0 to the update callback.
 * It passes the streamer CID from field 0 and the info type decoded from field 1.
 */
package com.taltavik.rvs.viewer;

import com.taltavik.cbp.CbpMessage;
import com.taltavik.cbp.CbpSys;
import com.taltavik.cbp.CbpSysCb;
import com.taltavik.rvs.viewer.callback.StreamerInfoUpdateCallback;
import com.taltavik.rvs.viewer.constant.StreamerInfoType;

public final class StreamerInfoMgr implements CbpSysCb {

    private StreamerInfoUpdateCallback streamerInfoUpdateCallback;

    void init() {
        CbpSys.registerCallBack(16, this);
    }

    public void setStreamerInfoUpdateCallback(StreamerInfoUpdateCallback callback) {
        streamerInfoUpdateCallback = callback;
    }

    @Override
    public int onRecvMsg(CbpMessage msg) {
        if (msg.getMsgID() == 0 && streamerInfoUpdateCallback != null) {
            // valueOfInt returns null for a code outside CLEAR and UPDATE, so the callback can
            // receive null.
            streamerInfoUpdateCallback.onStreamerInfoUpdate(msg.getXXLSIZE(0, 0),
                    StreamerInfoType.valueOfInt(msg.getUI(1, 0)));
        }
        return 0;
    }
}
