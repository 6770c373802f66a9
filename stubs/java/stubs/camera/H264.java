// Stand-in camera's video encoder: each frame is an H.264 Baseline key frame (SPS, PPS, IDR slice of I_PCM macroblocks) of a grey ramp that moves with the frame number.
// Its bit writer also writes the headers of the TUTK and Rvs stand-ins' streams.
package stubs.camera;

import java.io.ByteArrayOutputStream;

public class H264 {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private int current;
    private int bits;

    static byte[] frame(int width, int height, int frameNo) {
        ByteArrayOutputStream unit = new ByteArrayOutputStream();
        H264 sps = new H264();
        sps.u(8, 66).u(8, 0).u(8, 30).ue(0).ue(0).ue(2).ue(1).u(1, 0);
        sps.ue(width / 16 - 1).ue(height / 16 - 1).u(1, 1).u(1, 1).u(1, 0).u(1, 0);
        nal(unit, 0x67, sps.trailing());
        H264 pps = new H264();
        pps.ue(0).ue(0).u(1, 0).u(1, 0).ue(0).ue(0).ue(0).u(1, 0).u(2, 0).se(0).se(0).se(0).u(1, 0).u(1, 0).u(1, 0);
        nal(unit, 0x68, pps.trailing());
        H264 slice = new H264();
        slice.ue(0).ue(7).ue(0).u(4, 0).ue(frameNo & 0xffff).u(1, 0).u(1, 0).se(0);
        for (int mb = 0; mb < width / 16 * (height / 16); mb++) {
            slice.ue(25);
            while (slice.bits != 0) {
                slice.u(1, 0);
            }
            for (int i = 0; i < 256; i++) {
                slice.out.write(16 + (mb % (width / 16) * 16 + i % 16 + frameNo * 4) % 220);
            }
            for (int i = 0; i < 128; i++) {
                slice.out.write(128);
            }
        }
        nal(unit, 0x65, slice.trailing());
        return unit.toByteArray();
    }

    public static void nal(ByteArrayOutputStream unit, int header, byte[] rbsp) {
        unit.write(0);
        unit.write(0);
        unit.write(0);
        unit.write(1);
        unit.write(header);
        int zeros = 0;
        for (byte b : rbsp) {
            if (zeros >= 2 && (b & 0xff) <= 3) {
                unit.write(3);
                zeros = 0;
            }
            unit.write(b);
            zeros = b == 0 ? zeros + 1 : 0;
        }
    }

    public H264 u(int n, int value) {
        for (int i = n - 1; i >= 0; i--) {
            current = current << 1 | (value >> i & 1);
            if (++bits == 8) {
                out.write(current);
                current = 0;
                bits = 0;
            }
        }
        return this;
    }

    public H264 ue(int value) {
        int length = 32 - Integer.numberOfLeadingZeros(value + 1);
        return u(length - 1, 0).u(length, value + 1);
    }

    private H264 se(int value) {
        return ue(value <= 0 ? -2 * value : 2 * value - 1);
    }

    public byte[] trailing() {
        u(1, 1);
        while (bits != 0) {
            u(1, 0);
        }
        return out.toByteArray();
    }
}
