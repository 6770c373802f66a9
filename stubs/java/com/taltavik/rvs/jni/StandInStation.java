// Stand-in for a base station on the Rvs network: answers the protobuf station commands for the stand-in cameras paired with it.
package com.taltavik.rvs.jni;

import com.google.protobuf.InvalidProtocolBufferException;
import com.solvodor.zrt.p2p.ZRTCommand;
import com.solvodor.zrt.p2p.proto.Command.ZRTClientCMD;
import com.solvodor.zrt.p2p.proto.Command.ZRTServerRESP;
import com.solvodor.zrt.p2p.proto.Station.ZRTCameraStatus;
import com.solvodor.zrt.p2p.proto.Station.ZRTStationStatus;

import java.util.ArrayList;
import java.util.List;

public class StandInStation extends StandInStreamer {
    private static final int CAMERA_ONLINE = 0x10001;
    private static final int CAMERA_OFFLINE = 0x20000;
    private static final int CAMERA_LOWPOWER = 0x20001;
    private static final int LOW_BATCAP = 20;

    private final List<StandInStreamer> cameras = new ArrayList<>();

    public StandInStation(long cid, String user, String password) {
        super(cid, user, password);
    }

    public synchronized void pair(StandInStreamer camera) {
        cameras.add(camera);
    }

    @Override
    synchronized void onCommand(int type, byte[] body) {
        if (type == ZRTCommand.MSG_TYPE_CLOSE_SESSION) {
            reply(type, new byte[4]);
            return;
        }
        ZRTClientCMD cmd;
        try {
            cmd = ZRTClientCMD.parseFrom(body);
        } catch (InvalidProtocolBufferException e) {
            reply(type, resp(ZRTCommand.ZRT_SERVER_RESP_FAILED));
            return;
        }
        StandInStreamer camera = null;
        for (StandInStreamer c : cameras) {
            if (String.valueOf(c.cid).equals(cmd.getArgStr())) {
                camera = c;
            }
        }
        switch (cmd.getIndex()) {
        case ZRTCommand.ZRT_STATION_QUERY_STATUS:
            reply(type, resp(ZRTCommand.ZRT_SERVER_RESP_OK));
            ZRTStationStatus.Builder status = ZRTStationStatus.newBuilder();
            for (StandInStreamer c : cameras) {
                status.addCamStatus(ZRTCameraStatus.newBuilder().setSn(String.valueOf(c.cid)).setBatcap(c.batcap)
                        .setStatus(c.online ? CAMERA_ONLINE : c.batcap < LOW_BATCAP ? CAMERA_LOWPOWER : CAMERA_OFFLINE)
                        .build());
            }
            reply(type, status.build().toByteArray());
            break;
        case ZRTCommand.ZRT_STATION_WAKEUP_CAM:
            if (camera != null) {
                camera.goOnline();
            }
            reply(type, resp(camera != null ? ZRTCommand.ZRT_SERVER_RESP_OK : ZRTCommand.ZRT_SERVER_RESP_FAILED));
            break;
        case ZRTCommand.ZRT_STATION_CMD_DELETE_CAM:
            cameras.remove(camera);
            reply(type, resp(camera != null ? ZRTCommand.ZRT_SERVER_RESP_OK : ZRTCommand.ZRT_SERVER_RESP_FAILED));
            break;
        default:
            reply(type, resp(ZRTCommand.ZRT_SERVER_RESP_FAILED));
            break;
        }
    }

    private static byte[] resp(int ret) {
        return ZRTServerRESP.newBuilder().setRet(ret).build().toByteArray();
    }
}
