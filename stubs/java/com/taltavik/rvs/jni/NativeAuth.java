// Stand-in for the Rvs SDK's native login layer: logs in to the stand-in service and opens or closes the sessions to its streamers.
package com.taltavik.rvs.jni;

import com.taltavik.rvs.viewer.bean.DemoCameraInfo;
import com.taltavik.rvs.viewer.callback.LanSearchCallback;
import com.taltavik.rvs.viewer.constant.RvsPerrConnType;

public class NativeAuth {
    private String symbol;

    public int setAuthInfo(String companyId, String companyKey, String appId, String userKey, String symbol) {
        this.symbol = symbol;
        return 0;
    }

    public void init() {
    }

    public void destroy() {
    }

    public void start() {
        StandInService.login(symbol);
    }

    public void stop() {
        StandInService.logout();
    }

    public int setAvsCid(long cid, String user, String password) {
        return StandInService.connect(cid, user, password);
    }

    public int delAvsCid(long cid) {
        return StandInService.disconnect(cid);
    }

    public void setLanSearchResultCallback(LanSearchCallback callback) {
    }

    public void startLansearch() {
    }

    public void stopLansearch() {
    }

    public boolean checkSameLanNetWork(long cid) {
        return false;
    }

    public int setCloudBegin(long cid) {
        StandInStreamer streamer = StandInService.streamers.get(cid);
        if (streamer == null) {
            return -1;
        }
        streamer.cloudActive = true;
        return 0;
    }

    public int getPerrConnType(long cid) {
        return (StandInService.connected(cid) != null ? RvsPerrConnType.P2P : RvsPerrConnType.NONE).intValue();
    }

    public DemoCameraInfo[] getDemoCamerainfo(long address, int count) {
        return (DemoCameraInfo[]) StandInService.take(address);
    }

    public void setLoacalIp(String ip) {
    }

    public void setNetWorkStatus(int status) {
    }
}
