// The camera side of the ZRT settings commands, which the stand-in cameras of the TUTK and Rvs networks answer alike: frame rate, flip, IR cut, speaker volume, PIR, device information and the event list.
package stubs.camera;

import com.solvodor.zrt.p2p.ZRTCommand;
import com.solvodor.zrt.p2p.bean.STimeDay;
import com.solvodor.zrt.p2p.utils.Packet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.ToIntFunction;
import java.util.function.ToLongFunction;

public class ZrtSettings {
    private static final int LIST_HEAD_LEN = 12;
    private static final int LIST_ITEM_LEN = 12;

    public volatile String mcuVersion = "1.0.0.0";
    public volatile String hardVersion = "1.0";
    public volatile int batcap = 100;
    public int frameRate = 1;
    public int pirOn;
    private int playVolume = 50;
    private int flip;
    private int ircut;
    private int pirStrength;

    /** Takes a settings command of len bytes and hands reply the answer of a query. */
    public void answer(int type, byte[] body, int len, BiConsumer<Integer, byte[]> reply) {
        int value = len >= 4 ? Packet.byteArrayToInt_Little(body, 0) : 0;
        switch (type) {
        case ZRTCommand.MSG_TYPE_VIDEO_SET_FRAME_RATE:
            frameRate = value;
            break;
        case ZRTCommand.MSG_TYPE_VIDEO_GET_FRAME_RATE:
            reply.accept(type, Packet.intToByteArray_Little(frameRate));
            break;
        case ZRTCommand.MSG_TYPE_VIDEO_SET_FLIP:
            flip = value;
            break;
        case ZRTCommand.MSG_TYPE_VIDEO_GET_FLIP:
            reply.accept(type, Packet.intToByteArray_Little(flip));
            break;
        case ZRTCommand.MSG_TYPE_VIDEO_SET_IRCUT:
            ircut = value;
            break;
        case ZRTCommand.MSG_TYPE_VIDEO_GET_IRCUT:
            reply.accept(type, Packet.intToByteArray_Little(ircut));
            break;
        case ZRTCommand.MSG_TYPE_AUDIO_SET_PLAY_VOL:
            playVolume = value;
            break;
        case ZRTCommand.MSG_TYPE_AUDIO_GET_PLAY_VOL:
            reply.accept(type, Packet.intToByteArray_Little(playVolume));
            break;
        case ZRTCommand.MSG_TYPE_POWER_SET_PIR:
            pirOn = value;
            pirStrength = Packet.byteArrayToInt_Little(body, 4);
            break;
        case ZRTCommand.MSG_TYPE_POWER_GET_PIR:
            byte[] pir = new byte[8];
            System.arraycopy(Packet.intToByteArray_Little(pirOn), 0, pir, 0, 4);
            System.arraycopy(Packet.intToByteArray_Little(pirStrength), 0, pir, 4, 4);
            reply.accept(type, pir);
            break;
        case ZRTCommand.MSG_TYPE_STATUS_GET_DEV_INFO:
            byte[] info = new byte[132];
            byte[] mcu = mcuVersion.getBytes();
            byte[] hard = hardVersion.getBytes();
            System.arraycopy(mcu, 0, info, 0, Math.min(mcu.length, 64));
            System.arraycopy(hard, 0, info, 64, Math.min(hard.length, 64));
            System.arraycopy(Packet.intToByteArray_Little(batcap), 0, info, 128, 4);
            reply.accept(type, info);
            break;
        default:
            break;
        }
    }

    /** The answer to MSG_TYPE_LISTEVENT_REQ: the events that start within the request's period. */
    public static <T> byte[] listEvents(byte[] req, List<T> events, ToLongFunction<T> start, ToIntFunction<T> kind) {
        long from = new STimeDay(Arrays.copyOfRange(req, 4, 12)).getTimeInMillis();
        long to = new STimeDay(Arrays.copyOfRange(req, 12, 20)).getTimeInMillis();
        List<T> found = new ArrayList<>();
        for (T e : events) {
            if (start.applyAsLong(e) >= from && start.applyAsLong(e) <= to) {
                found.add(e);
            }
        }
        int count = Math.min(found.size(), (1024 - LIST_HEAD_LEN) / LIST_ITEM_LEN);
        byte[] ret = new byte[LIST_HEAD_LEN + count * LIST_ITEM_LEN];
        System.arraycopy(req, 0, ret, 0, 4);
        System.arraycopy(Packet.intToByteArray_Little(found.size()), 0, ret, 4, 4);
        ret[9] = (byte) (count == found.size() ? 1 : 0);
        ret[10] = (byte) count;
        for (int i = 0; i < count; i++) {
            int pos = LIST_HEAD_LEN + i * LIST_ITEM_LEN;
            System.arraycopy(STimeDay.parseContent(start.applyAsLong(found.get(i))), 0, ret, pos, 8);
            ret[pos + 8] = (byte) kind.applyAsInt(found.get(i));
        }
        return ret;
    }
}
