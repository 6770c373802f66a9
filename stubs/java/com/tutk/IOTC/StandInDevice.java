// Stand-in for a device's end of the TUTK network: a UID that IOTCAPIs connects to while the device is online.
package com.tutk.IOTC;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class StandInDevice {
    public final String uid;
    private volatile boolean online = true;
    final List<IOTCAPIs.Session> sessions = new CopyOnWriteArrayList<>();

    protected StandInDevice(String uid) {
        this.uid = uid;
        IOTCAPIs.devices.put(uid, this);
    }

    public boolean isOnline() {
        return online;
    }

    public void goOnline() {
        online = true;
    }

    public void goOffline() {
        online = false;
        for (IOTCAPIs.Session s : sessions) {
            s.closedByRemote = true;
        }
        sessions.clear();
    }

    void onSessionData(IOTCAPIs.Session session, byte[] data) {
    }
}
