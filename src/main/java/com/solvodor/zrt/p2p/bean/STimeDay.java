/*
 * Converts between UTC milliseconds and an 8-byte date record. The record holds a little-endian
 * year, then month, day, weekday, hour, minute and second as single bytes. The constructor decodes
 * a record into the fields, getTimeInMillis turns the fields back into UTC milliseconds, and
 * parseContent encodes a millisecond value.
 */
package com.solvodor.zrt.p2p.bean;

import com.solvodor.zrt.p2p.utils.Packet;

import java.util.Calendar;
import java.util.TimeZone;

public class STimeDay {
	public int year;
	public int month;
	public int day;
	public int wday;
	public int hour;
	public int minute;
	public int second;

	public STimeDay(byte[] data) {
		year = Packet.byteArrayToShort_Little(data, 0);
		month = data[2];
		day = data[3];
		wday = data[4];
		hour = data[5];
		minute = data[6];
		second = data[7];
	}

	public long getTimeInMillis() {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.clear();
		c.set(year, month - 1, day, hour, minute, second);
		return c.getTimeInMillis();
	}

	public static byte[] parseContent(long utcMillis) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.setTimeInMillis(utcMillis);
		byte[] ret = new byte[8];
		System.arraycopy(Packet.shortToByteArray_Little((short) c.get(Calendar.YEAR)), 0, ret, 0, 2);
		ret[2] = (byte) (c.get(Calendar.MONTH) + 1);
		ret[3] = (byte) c.get(Calendar.DAY_OF_MONTH);
		// Calendar counts Sunday as 1, so the byte holds 0 for Sunday through 6 for Saturday.
		ret[4] = (byte) (c.get(Calendar.DAY_OF_WEEK) - 1);
		ret[5] = (byte) c.get(Calendar.HOUR_OF_DAY);
		ret[6] = (byte) c.get(Calendar.MINUTE);
		ret[7] = (byte) c.get(Calendar.SECOND);
		return ret;
	}
}
