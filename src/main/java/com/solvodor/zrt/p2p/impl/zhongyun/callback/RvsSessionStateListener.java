package com.solvodor.zrt.p2p.impl.zhongyun.callback;

/**
 * ViewerStation acts only on rvsSessionConnected, and only when remotecid matches its own cid.
 */
public interface RvsSessionStateListener {
    public abstract void rvsSessionConnected(long remotecid);

    public abstract void rvsSessionDisconnected(long remotecid);

    public abstract void rvsSessionInvalid(long remotecid);

    public abstract void rvsSessionErr(long remotecid);

    public abstract void rvsSessionOnLine(long remotecid);

    public abstract void rvsSessionOffLine(long remotecid);
}
