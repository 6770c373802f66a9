// Stand-in for the TUTK SDK's little-endian byte helper; the helpers are the project's tony.netsdk.Packet.
package com.tutk.IOTC;

public class Packet extends tony.netsdk.Packet {
}
