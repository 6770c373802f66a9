/*
 * Lists three video resolutions, each carrying its pixel width and height.
 */
package com.solvodor.zrt.p2p.bean;

public enum VideoResolution {
	/**
	 * high resoltion 1280*720
	 */
	HIGHT(1280, 720),
	/**
	 * middle resoltion 640*360
	 */
	MIDDLE(640, 360),
	/**
	 * low resoltion 416*240
	 */
	LOW(416, 240);
	public int width;
	public int height;

	VideoResolution(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
