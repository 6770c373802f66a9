/*
 * Decodes an event-list response payload, which is a 12-byte header followed by count 12-byte
 * RecordFile entries. The header holds little-endian channel and total, then the index, end-flag,
 * count and reserved bytes. parseContentToListEventResp returns null when content is null, len is
 * under 12 or beyond the array, count is negative, or len cannot hold every entry.
 */
package com.solvodor.zrt.p2p.bean;

import com.solvodor.zrt.p2p.utils.Packet;

public class ListEventResp {
	public int channel;
	public int total;
	public byte index;
	public boolean endflag;
	public byte count;
	public byte reserved;
	public RecordFile[] stEvent;

	public static class RecordFile {
		public STimeDay utctime;// UTC Time
		public byte event;
		public byte status;
		public byte[] reserved = new byte[2];

		public static int getTotalSize() {
			// time (8) + event (1) + status (1) + reserved (2)
			return 8 + 1 + 1 + 2;
		}
	}

	public static ListEventResp parseContentToListEventResp(byte[] content,
			int len) {
		ListEventResp response = null;
		if (content == null || len < 12 || len > content.length) {
			return response;
		}
		response = new ListEventResp();
		response.channel = Packet.byteArrayToInt_Little(content, 0);
		response.total = Packet.byteArrayToInt_Little(content, 4);
		response.index = content[8];
		response.endflag = content[9] == 1;
		response.count = content[10];
		response.reserved = content[11];

		// count is a signed byte, so values above 127 read as negative and are rejected; e.g.
		// count 3 needs len of at least 12 + 3*12 = 48.
		if (response.count < 0
				|| len < 12 + RecordFile.getTotalSize() * response.count) {
			return null;
		}
		response.stEvent = new RecordFile[response.count];
		int postion = 12;
		byte day[] = new byte[8];
		for (int i = 0; i < response.count; i++) {
			RecordFile temp = new RecordFile();
			System.arraycopy(content, postion, day, 0, 8);
			postion += 8;
			temp.utctime = new STimeDay(day);
			
			temp.event = content[postion++];
			temp.status = content[postion++];
			System.arraycopy(content, postion, temp.reserved, 0, 2);
			postion += 2;
			response.stEvent[i] = temp;
		}

		return response;
	}
}
