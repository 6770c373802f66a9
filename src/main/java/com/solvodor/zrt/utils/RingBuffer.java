/*
 * Byte FIFO over a fixed array that stores length-prefixed records and hands back one whole record
 * at a time. Writers append raw bytes with putAll; readers call takeDataByParseSize, which acts
 * only once a complete header and payload are buffered. readPos and count together give the filled
 * region, which may wrap past the array end. After release every call is a no-op that returns 0.
 */
package com.solvodor.zrt.utils;

public class RingBuffer {
	private static final int INFO_LEN = 16;
	/**
	 * Each record starts with a 4-byte little-endian payload size, then INFO_LEN info bytes, then
	 * the payload.
	 */
	private static final int HEAD_LEN = 4 + INFO_LEN;

	private byte[] buffer;
	private int readPos;
	private int count;

	public RingBuffer(int capacity) {
		buffer = new byte[capacity];
	}

	public void putAll(byte[] data, int len) {
		// A chunk that does not fit whole is dropped, never partly written.
		if (buffer == null || len > buffer.length - count) {
			return;
		}
		// Example: capacity 10, readPos 7, count 2 gives writePos 9, so a 3-byte chunk writes 1
		// byte at the end and 2 at the front.
		int writePos = (readPos + count) % buffer.length;
		int first = Math.min(len, buffer.length - writePos);
		System.arraycopy(data, 0, buffer, writePos, first);
		System.arraycopy(data, first, buffer, 0, len - first);
		count += len;
	}

	public int takeDataByParseSize(byte[] out, byte[] info) {
		if (buffer == null || count < HEAD_LEN) {
			return 0;
		}
		byte[] head = new byte[HEAD_LEN];
		peek(head, 0, HEAD_LEN);
		// Example: header bytes 0x10,0x00,0x00,0x00 give size 16.
		int size = (head[0] & 0xff) | (head[1] & 0xff) << 8 | (head[2] & 0xff) << 16 | (head[3] & 0xff) << 24;
		if (count < HEAD_LEN + size) {
			return 0;
		}
		skip(HEAD_LEN);
		// A payload larger than out is consumed and discarded, so the next call starts at the
		// following record.
		if (size > out.length) {
			skip(size);
			return 0;
		}
		System.arraycopy(head, 4, info, 0, INFO_LEN);
		peek(out, 0, size);
		skip(size);
		return size;
	}

	public boolean isIFrame(byte[] info, int index) {
		return info[index] == 1;
	}

	public void release() {
		buffer = null;
		readPos = 0;
		count = 0;
	}

	private void peek(byte[] out, int offset, int len) {
		int first = Math.min(len, buffer.length - readPos);
		System.arraycopy(buffer, readPos, out, offset, first);
		System.arraycopy(buffer, 0, out, offset + first, len - first);
	}

	private void skip(int len) {
		readPos = (readPos + len) % buffer.length;
		count -= len;
	}
}
