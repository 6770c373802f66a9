/*
 * Holds a PIR sensor's on flag and strength; paserToByte writes them as an 8-byte little-endian
 * struct, with the flag as int 1 or 0 at offset 0 and strength at offset 4.
 */
package com.solvodor.zrt.p2p.bean;

import com.solvodor.zrt.p2p.utils.Packet;

public class PirSensor {
	public boolean pir_on;
	public int pir_strength;

	public PirSensor(boolean pir_on, int pir_strength) {
		this.pir_on = pir_on;
		this.pir_strength = pir_strength;
	}

	public static final int STRUCT_LEN = 8;

	public byte[] paserToByte() {
		byte[] ret = new byte[STRUCT_LEN];
		System.arraycopy(Packet.intToByteArray_Little(pir_on ? 1 : 0), 0, ret,
				0, 4);
		System.arraycopy(Packet.intToByteArray_Little(pir_strength), 0, ret, 4,
				4);
		return ret;
	}
}
