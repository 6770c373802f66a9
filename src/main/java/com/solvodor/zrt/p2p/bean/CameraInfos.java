/*
 * Holds hardware and MCU version strings and battery capacity, and formats a packed int version as
 * four dotted bytes.
 */
package com.solvodor.zrt.p2p.bean;

public class CameraInfos {
	public String hardV, mcuV;
	public int batcap;

	public CameraInfos(String hardv, String mcu, int batcap) {
		this.hardV = hardv;
		this.mcuV = mcu;
		this.batcap = batcap;
	}

	public static String paserVersion(int version) {
		if (version <= 0) {
			return "-.-.-.-";
		}
		// Most significant byte comes first, e.g. 0x01020304 gives 1.2.3.4.
		return String.format("%d.%d.%d.%d", (version >> 24) & 0xff,
				(version >> 16) & 0xff, (version >> 8) & 0xff,
				version & 0xff);
	}
}
