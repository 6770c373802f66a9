// Stand-in for Broadcom's Neeze smart-config sender: broadcasts one UDP datagram "key\nssid\npassword\nip\nport" on port 8601.
package com.broadcom.neeze;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

public class Neeze {
    public static final int PORT = 8601;

    public static void send(String ssid, String password, int ip, int port, String key) {
        byte[] data = (key + "\n" + ssid + "\n" + password + "\n" + ip + "\n" + port).getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setBroadcast(true);
            socket.send(new DatagramPacket(data, data.length, InetAddress.getByName("255.255.255.255"), PORT));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
