// Stand-in for a base station on the Rvs network: answers the protobuf station commands for the stand-in cameras paired with it.
package com.taltavik.rvs.jni;

import com.solvodor.zrt.p2p.ZRTCommand;

import stubs.camera.ZrtStation;

public class StandInStation extends StandInStreamer {
    private final ZrtStation station = new ZrtStation();

    public StandInStation(long cid, String user, String password) {
        super(cid, user, password);
    }

    public void pair(StandInStreamer camera) {
        station.pair(camera);
    }

    @Override
    synchronized void onCommand(int type, byte[] body) {
        if (type == ZRTCommand.MSG_TYPE_CLOSE_SESSION) {
            reply(type, new byte[4]);
            return;
        }
        for (byte[] r : station.answer(body)) {
            reply(type, r);
        }
    }
}
