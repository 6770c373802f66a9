// Stand-in for a base station on the TUTK network: answers the protobuf session commands for the cameras paired with it.
package com.tutk.IOTC;

import com.google.protobuf.InvalidProtocolBufferException;
import com.solvodor.zrt.p2p.ZRTCommand;
import com.solvodor.zrt.p2p.proto.Command.ZRTClientCMD;
import com.solvodor.zrt.p2p.proto.Command.ZRTServerRESP;
import com.solvodor.zrt.p2p.proto.Station.ZRTCameraStatus;
import com.solvodor.zrt.p2p.proto.Station.ZRTStationStatus;

import java.util.ArrayList;
import java.util.List;

public class StandInStation extends StandInDevice {
    private static final int CAMERA_ONLINE = 0x10001;
    private static final int CAMERA_OFFLINE = 0x20000;
    private static final int CAMERA_LOWPOWER = 0x20001;
    private static final int LOW_BATCAP = 20;

    private final List<StandInCamera> cameras = new ArrayList<>();

    public StandInStation(String uid) {
        super(uid);
    }

    public synchronized void pair(StandInCamera camera) {
        cameras.add(camera);
    }

    @Override
    synchronized void onSessionData(IOTCAPIs.Session session, byte[] data) {
        ZRTClientCMD cmd;
        try {
            cmd = ZRTClientCMD.parseFrom(data);
        } catch (InvalidProtocolBufferException e) {
            session.toClient.add(resp(ZRTCommand.ZRT_SERVER_RESP_FAILED));
            return;
        }
        StandInCamera camera = null;
        for (StandInCamera c : cameras) {
            if (c.uid.equals(cmd.getArgStr())) {
                camera = c;
            }
        }
        switch (cmd.getIndex()) {
        case ZRTCommand.ZRT_STATION_QUERY_STATUS:
            session.toClient.add(resp(ZRTCommand.ZRT_SERVER_RESP_OK));
            ZRTStationStatus.Builder status = ZRTStationStatus.newBuilder();
            for (StandInCamera c : cameras) {
                status.addCamStatus(ZRTCameraStatus.newBuilder().setSn(c.uid).setBatcap(c.batcap)
                        .setStatus(c.isOnline() ? CAMERA_ONLINE : c.batcap < LOW_BATCAP ? CAMERA_LOWPOWER : CAMERA_OFFLINE)
                        .build());
            }
            session.toClient.add(status.build().toByteArray());
            break;
        case ZRTCommand.ZRT_STATION_WAKEUP_CAM:
            if (camera != null) {
                camera.goOnline();
            }
            session.toClient.add(resp(camera != null ? ZRTCommand.ZRT_SERVER_RESP_OK : ZRTCommand.ZRT_SERVER_RESP_FAILED));
            break;
        case ZRTCommand.ZRT_STATION_CMD_DELETE_CAM:
            cameras.remove(camera);
            session.toClient.add(resp(camera != null ? ZRTCommand.ZRT_SERVER_RESP_OK : ZRTCommand.ZRT_SERVER_RESP_FAILED));
            break;
        default:
            session.toClient.add(resp(ZRTCommand.ZRT_SERVER_RESP_FAILED));
            break;
        }
    }

    private static byte[] resp(int ret) {
        return ZRTServerRESP.newBuilder().setRet(ret).build().toByteArray();
    }
}
