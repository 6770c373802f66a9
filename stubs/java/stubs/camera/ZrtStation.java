// The station side of the ZRT protobuf station commands, which the stand-in base stations of the TUTK and Rvs networks answer alike: the paired cameras' status, waking a camera and removing it.
package stubs.camera;

import com.google.protobuf.InvalidProtocolBufferException;
import com.solvodor.zrt.p2p.ZRTCommand;
import com.solvodor.zrt.p2p.proto.Command.ZRTClientCMD;
import com.solvodor.zrt.p2p.proto.Command.ZRTServerRESP;
import com.solvodor.zrt.p2p.proto.Station.ZRTCameraStatus;
import com.solvodor.zrt.p2p.proto.Station.ZRTStationStatus;

import java.util.ArrayList;
import java.util.List;

public class ZrtStation {
    private static final int CAMERA_ONLINE = 0x10001;
    private static final int CAMERA_OFFLINE = 0x20000;
    private static final int CAMERA_LOWPOWER = 0x20001;
    private static final int LOW_BATCAP = 20;

    /** A stand-in camera that a station can pair with. */
    public interface Paired {
        String sn();

        int batcap();

        boolean isOnline();

        void goOnline();
    }

    private final List<Paired> cameras = new ArrayList<>();

    public synchronized void pair(Paired camera) {
        cameras.add(camera);
    }

    /** The station's replies to the command in data, in order. */
    public synchronized List<byte[]> answer(byte[] data) {
        List<byte[]> replies = new ArrayList<>();
        ZRTClientCMD cmd;
        try {
            cmd = ZRTClientCMD.parseFrom(data);
        } catch (InvalidProtocolBufferException e) {
            replies.add(resp(ZRTCommand.ZRT_SERVER_RESP_FAILED));
            return replies;
        }
        Paired camera = null;
        for (Paired c : cameras) {
            if (c.sn().equals(cmd.getArgStr())) {
                camera = c;
            }
        }
        switch (cmd.getIndex()) {
        case ZRTCommand.ZRT_STATION_QUERY_STATUS:
            replies.add(resp(ZRTCommand.ZRT_SERVER_RESP_OK));
            ZRTStationStatus.Builder status = ZRTStationStatus.newBuilder();
            for (Paired c : cameras) {
                status.addCamStatus(ZRTCameraStatus.newBuilder().setSn(c.sn()).setBatcap(c.batcap())
                        .setStatus(c.isOnline() ? CAMERA_ONLINE : c.batcap() < LOW_BATCAP ? CAMERA_LOWPOWER : CAMERA_OFFLINE)
                        .build());
            }
            replies.add(status.build().toByteArray());
            break;
        case ZRTCommand.ZRT_STATION_WAKEUP_CAM:
            if (camera != null) {
                camera.goOnline();
            }
            replies.add(resp(camera != null ? ZRTCommand.ZRT_SERVER_RESP_OK : ZRTCommand.ZRT_SERVER_RESP_FAILED));
            break;
        case ZRTCommand.ZRT_STATION_CMD_DELETE_CAM:
            cameras.remove(camera);
            replies.add(resp(camera != null ? ZRTCommand.ZRT_SERVER_RESP_OK : ZRTCommand.ZRT_SERVER_RESP_FAILED));
            break;
        default:
            replies.add(resp(ZRTCommand.ZRT_SERVER_RESP_FAILED));
            break;
        }
        return replies;
    }

    private static byte[] resp(int ret) {
        return ZRTServerRESP.newBuilder().setRet(ret).build().toByteArray();
    }
}
