/*
 * Packs a 24-byte playback request: channel, command and param as little-endian ints at 0, 4 and
 * 8, then the time as an 8-byte STimeDay at 12, with the last four bytes zero.
 */
package com.solvodor.zrt.p2p.bean;

import com.solvodor.zrt.p2p.utils.Packet;

public class PlayRecordReq {
	public static final int STRUCT_LEN = 24;

	public static byte[] parseContent(int channel, int command, int param,
			long time) {
		byte[] ret = new byte[STRUCT_LEN];
		System.arraycopy(Packet.intToByteArray_Little(channel), 0, ret, 0, 4);
		System.arraycopy(Packet.intToByteArray_Little(command), 0, ret, 4, 4);
		System.arraycopy(Packet.intToByteArray_Little(param), 0, ret, 8, 4);
		System.arraycopy(STimeDay.parseContent(time), 0, ret, 12, 8);
		return ret;
	}
}
