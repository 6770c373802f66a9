// Stand-in for the sound-wave pairing encoder: type|len|ssid|len|password|ip[4]|port(2, big-endian)|byte sum as nibble symbols START..END, REPEAT for a nibble equal to the symbol before it.
package voice.encoder;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class DataEncoder {
    public static final int START = 16;
    public static final int REPEAT = 17;
    public static final int END = 18;

    public static int[] encodeXYSSIDWiFi(String ssid, String password, byte[] ip, int port, String type) {
        byte[] name = ssid.getBytes(StandardCharsets.UTF_8);
        byte[] pwd = password.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] kind = type.getBytes(StandardCharsets.UTF_8);
        out.write(kind, 0, kind.length);
        out.write(name.length);
        out.write(name, 0, name.length);
        out.write(pwd.length);
        out.write(pwd, 0, pwd.length);
        out.write(ip, 0, 4);
        out.write(port >> 8);
        out.write(port);
        int sum = 0;
        for (byte b : out.toByteArray()) {
            sum += b & 0xff;
        }
        out.write(sum);

        byte[] payload = out.toByteArray();
        int[] symbols = new int[payload.length * 2 + 2];
        symbols[0] = START;
        for (int i = 0; i < payload.length * 2; i++) {
            int nibble = i % 2 == 0 ? (payload[i / 2] >> 4) & 0x0f : payload[i / 2] & 0x0f;
            symbols[i + 1] = nibble == symbols[i] ? REPEAT : nibble;
        }
        symbols[symbols.length - 1] = END;
        return symbols;
    }
}
