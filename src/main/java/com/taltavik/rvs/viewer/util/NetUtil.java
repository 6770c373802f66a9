/*
 * Finds an IPv4 address for this device by walking every network interface and its addresses, and
 * returns the first one that is not loopback.
 */
package com.taltavik.rvs.viewer.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class NetUtil {
    public static String getLocalIp() {
        try {
            // The platform decides the order of interfaces and addresses, so when several are up
            // the result is whichever comes first.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        // Returned when no non-loopback IPv4 address exists or the listing fails, so callers
        // always get a dotted string.
        return "0.0.0.0";
    }
}
