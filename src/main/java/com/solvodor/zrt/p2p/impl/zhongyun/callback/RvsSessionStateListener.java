package com.solvodor.zrt.p2p.impl.zhongyun.callback;

/**
 * ViewerStation and ViewerCamera act only on rvsSessionConnected and rvsSessionDisconnected, and
 * only when remotecid matches their own cid.
 */
public interface RvsSessionStateListener {
    public abstract void rvsSessionConnected(long remotecid);

    public abstract void rvsSessionDisconnected(long remotecid);

    public abstract void rvsSessionInvalid(long remotecid);

    public abstract void rvsSessionErr(long remotecid);

    public abstract void rvsSessionOnLine(long remotecid);

    public abstract void rvsSessionOffLine(long remotecid);
}
