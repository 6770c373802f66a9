/*
 * Read-only holder for one cloud query result: an array of per-day file counts, a day count, a
 * start day string and a result code, all set once in the constructor and exposed through getters.
 */
package com.taltavik.rvs.viewer.bean;

import com.taltavik.rvs.viewer.constant.CloudResultCode;

public class CloudFileDayInfo {
	private int[] fileCountOfDay;
	private int dayCount;
	private String startDay;
	private CloudResultCode resultCode;

	public CloudFileDayInfo(int[] fileCountOfDay, int dayCount,
			String startDay, CloudResultCode resultCode) {
		super();
		this.fileCountOfDay = fileCountOfDay;
		this.dayCount = dayCount;
		this.startDay = startDay;
		this.resultCode = resultCode;
	}

	/**
	 * Returns the array reference given to the constructor, so any change to its elements is seen
	 * by every holder of it.
	 */
	public int[] getFileCountOfDay() {
		return fileCountOfDay;
	}

	public int getDayCount() {
		return dayCount;
	}

	public String getStartDay() {
		return startDay;
	}

	public CloudResultCode getResultCode() {
		return resultCode;
	}

}
