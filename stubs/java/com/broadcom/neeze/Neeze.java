// Stand-in for Broadcom's Neeze smart-config sender: hands the Wi-Fi name and the phone's port to the stand-in camera in this process (stubs.camera.Pairing), which takes that Wi-Fi and answers the phone over loopback; no socket.
package com.broadcom.neeze;

import stubs.camera.Pairing;

public class Neeze {

    public static void send(String ssid, String password, int ip, int port, String key) {
        Pairing.heard(ssid, port);
    }
}
