package com.solvodor.zrt.p2p.impl.zhongyun.callback;

/**
 * BaseViewer implements this; its init waits for connected() after each login.
 */
public interface ConnectStateListener {
	void init();

	void connecting();

	void connected();

	void disconnected();
}
