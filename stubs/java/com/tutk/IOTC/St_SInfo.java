// Stand-in for the TUTK session information struct that IOTCAPIs.IOTC_Session_Check fills.
package com.tutk.IOTC;

public class St_SInfo {
    public byte Mode;
    public byte NatType;
    public byte[] RemoteIP;
    public int RemotePort;
    public int IOTCVersion;
}
