package com.solvodor.zrt.p2p.impl.zhongyun.callback;

/**
 * ViewerStation does not implement this; it tracks its phases in P2PStatus.
 */
public interface ConnectStateListener {
	void init();

	void connecting();

	void connected();

	void disconnected();
}
