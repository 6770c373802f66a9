/*
 * Packs a 24-byte event-list request: the channel as a little-endian int at 0, start and end as
 * 8-byte STimeDay records at 4 and 12, event at 20, status at 21, and two zero bytes at the end.
 */
package com.solvodor.zrt.p2p.bean;

import com.solvodor.zrt.p2p.utils.Packet;

public class ListEventReq {
	public static final int STRUCT_LEN = 24;

	public static byte[] parseReqConent(int channel, long startTime,
			long endTime, byte event, byte status) {
		byte[] ret = new byte[STRUCT_LEN];
		System.arraycopy(Packet.intToByteArray_Little(channel), 0, ret, 0, 4);
		System.arraycopy(STimeDay.parseContent(startTime), 0, ret, 4, 8);
		System.arraycopy(STimeDay.parseContent(endTime), 0, ret, 12, 8);
		ret[20] = event;
		ret[21] = status;
		return ret;
	}
}
