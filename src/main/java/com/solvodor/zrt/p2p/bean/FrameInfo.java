/*
 * Builds a 16-byte frame header: codec_id as a little-endian short at offset 0, flags at offset 2,
 * and the rest zero.
 */
package com.solvodor.zrt.p2p.bean;

import com.solvodor.zrt.p2p.utils.Packet;

public class FrameInfo {
	public static final int STRUCT_LEN = 16;
	public short codec_id;
	public byte flags;

	public byte[] parseContent(short codec_id, byte flags) {
		byte[] ret = new byte[STRUCT_LEN];
		System.arraycopy(Packet.shortToByteArray_Little(codec_id), 0, ret, 0, 2);
		ret[2] = flags;
		return ret;
	}
}
