// Stand-in for a base station on the TUTK network: answers the protobuf session commands for the cameras paired with it.
package com.tutk.IOTC;

import stubs.camera.ZrtStation;

public class StandInStation extends StandInDevice {
    private final ZrtStation station = new ZrtStation();

    public StandInStation(String uid) {
        super(uid);
    }

    public void pair(StandInCamera camera) {
        station.pair(camera);
    }

    @Override
    void onSessionData(IOTCAPIs.Session session, byte[] data) {
        session.toClient.addAll(station.answer(data));
    }
}
