/*
 * Converts between little-endian byte sequences and Java ints, shorts and longs, lowest byte
 * first. The readers take an offset and do no bounds checks, so the array must hold 4, 2 or 8
 * bytes from that offset.
 */
package tony.netsdk;

public class Packet {

    public static int byteArrayToInt_Little(byte[] b, int off) {
        // Each byte is masked with 0xff so that its sign does not spread into higher bits; the
        // bytes 01 02 03 04 read as 0x04030201.
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
    }

    public static short byteArrayToShort_Little(byte[] b, int off) {
        return (short) ((b[off] & 0xff) | (b[off + 1] & 0xff) << 8);
    }

    public static long byteArrayToLong_Little(byte[] b, int off) {
        // The low word is masked to unsigned so that a negative low int does not fill the upper 32
        // bits.
        return (byteArrayToInt_Little(b, off) & 0xffffffffL) | (long) byteArrayToInt_Little(b, off + 4) << 32;
    }

    public static byte[] intToByteArray_Little(int value) {
        return new byte[]{(byte) value, (byte) (value >>> 8), (byte) (value >>> 16), (byte) (value >>> 24)};
    }

    public static byte[] shortToByteArray_Little(short value) {
        return new byte[]{(byte) value, (byte) (value >>> 8)};
    }
}
