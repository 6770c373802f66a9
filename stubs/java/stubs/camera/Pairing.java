// Stand-in camera's sound-wave and smart-config pairing: hears the phone's 50 ms tones (1500 + 150 * symbol Hz), decodes the Wi-Fi name, password and the phone's port (or takes them from the Neeze stand-in), joins, and answers on the phone's TCP socket over loopback.
package stubs.camera;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class Pairing {
    private static final int TONE_MS = 50;
    private static final int START = 16;
    private static final int REPEAT = 17;
    private static final int END = 18;
    private static List<Integer> nibbles;
    private static int pairedPort = -1;

    public static synchronized void hear(byte[] pcm, int sampleRate) {
        int samples = sampleRate * TONE_MS / 1000;
        for (int offset = 0; offset + 2 * samples <= pcm.length; offset += 2 * samples) {
            symbol(tone(pcm, offset, samples, sampleRate));
        }
    }

    private static int tone(byte[] pcm, int offset, int samples, int sampleRate) {
        int best = 0;
        double bestPower = -1;
        for (int symbol = 0; symbol <= END; symbol++) {
            double coeff = 2 * Math.cos(2 * Math.PI * (1500 + 150 * symbol) / sampleRate);
            double s1 = 0;
            double s2 = 0;
            for (int i = 0; i < samples; i++) {
                double s0 = (short) ((pcm[offset + 2 * i] & 0xff) | pcm[offset + 2 * i + 1] << 8) + coeff * s1 - s2;
                s2 = s1;
                s1 = s0;
            }
            double power = s1 * s1 + s2 * s2 - coeff * s1 * s2;
            if (power > bestPower) {
                bestPower = power;
                best = symbol;
            }
        }
        return best;
    }

    private static void symbol(int symbol) {
        if (symbol == START) {
            nibbles = new ArrayList<>();
        } else if (nibbles == null) {
            return;
        } else if (symbol == END) {
            byte[] packet = new byte[nibbles.size() / 2];
            for (int i = 0; i < packet.length; i++) {
                packet[i] = (byte) (nibbles.get(2 * i) << 4 | nibbles.get(2 * i + 1));
            }
            nibbles = null;
            packet(packet);
        } else if (symbol == REPEAT) {
            nibbles.add(nibbles.isEmpty() ? 0 : nibbles.get(nibbles.size() - 1));
        } else {
            nibbles.add(symbol);
        }
    }

    private static void packet(byte[] packet) {
        if (packet.length < 10) {
            return;
        }
        int sum = 0;
        for (int i = 0; i < packet.length - 1; i++) {
            sum += packet[i] & 0xff;
        }
        int passwordAt = 2 + (packet[1] & 0xff);
        if ((byte) sum != packet[packet.length - 1] || passwordAt >= packet.length
                || passwordAt + (packet[passwordAt] & 0xff) + 8 != packet.length) {
            return;
        }
        heard(new String(packet, 2, packet[1] & 0xff, StandardCharsets.UTF_8),
                (packet[packet.length - 3] & 0xff) << 8 | packet[packet.length - 2] & 0xff);
    }

    /** The camera takes the Wi-Fi it was given and answers the phone's port, once for each port. */
    public static synchronized void heard(String wifiName, int port) {
        if (port == pairedPort || !Camera.on()) {
            return;
        }
        pairedPort = port;
        Camera.joined(wifiName);
        Thread reply = new Thread(() -> reply(port), "camera-pairing");
        reply.setDaemon(true);
        reply.start();
    }

    private static void reply(int phonePort) {
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), phonePort)) {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            byte[] buf = new byte[10240];
            out.write("{\"ver\":1, \"protocol_type\":0}".getBytes());
            int len = in.read(buf);
            Camera.zone(new JSONObject(new String(buf, 0, len)).getJSONObject("msg_body").getInt("time_zone"));
            JSONObject body = new JSONObject().put("device_type", Camera.type()).put("device_id", Camera.id())
                    .put("username", "admin").put("passwd", Camera.password()).put("platform_ip", "").put("platform_port", "");
            out.write(new JSONObject().put("ver", 1).put("protocol_type", 1).put("msg_body", body).toString().getBytes());
            while (in.read(buf) >= 0) {
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }
}
