package com.solvodor.zrt.p2p.impl;

public enum P2PStatus {
	/**
	 * P2P connection status: initial
	 */
	INITIAL,
	/**
	 * P2P connection status: connecting
	 */
	CONNECTING,
	/**
	 * P2P connection status: connected
	 */
	CONNECTED,
	/**
	 * These are declared after CONNECTED, so they have higher ordinal values.
	 */
	STARTING,
	RUNNING,
}
