/*
 * Makes the little-endian conversion helpers of tony.netsdk.Packet available in this package,
 * without adding anything.
 */
package com.solvodor.zrt.p2p.utils;

public class Packet extends tony.netsdk.Packet {
}
