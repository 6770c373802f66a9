/*
 * Holds one camera's uid, battery capacity and status, and the constructor maps a raw integer
 * status code to a matching CameraStatus constant.
 */
package com.solvodor.zrt.p2p.bean;

public class CameraInfo {
	public String uid;
	public CameraStatus status;
	public int batcap;// battery capacity

	public enum CameraStatus {
		ONLINE(65537), OFFLINE(131072), LOWPOWER(131073);
		private int value;

		private CameraStatus(int value) {
			this.value = value;
		}

	}

	public CameraInfo(String uid, int status, int batcap) {
		this.uid = uid;
		switch (status) {
		case 65537:
			this.status = CameraStatus.ONLINE;
			break;
		case 131072:
			this.status = CameraStatus.OFFLINE;
			break;
		case 131073:
			this.status = CameraStatus.LOWPOWER;
			break;
		// Any unrecognised code becomes OFFLINE, so status is never left null.
		default:
			this.status = CameraStatus.OFFLINE;
			break;
		}
		this.batcap = batcap;

	}
	
}
