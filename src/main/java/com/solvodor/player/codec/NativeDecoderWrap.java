/*
 * Owns one native decoder handle, where a positive value means initialized. Every call checks the
 * handle before going native. release passes the handle to a background thread for deinit and
 * zeroes the field, so later calls return false instead of reaching native code.
 */
package com.solvodor.player.codec;

import com.solvodor.player.api.DecoderPar;

public class NativeDecoderWrap {

    private long handler;

    public synchronized boolean initDecoder(DecoderPar par) {
        handler = NativeCodec.init(par);
        // A native result of zero or below counts as failure and leaves putData and getFrame
        // returning false.
        return handler > 0;
    }

    public synchronized boolean putData(byte[] data, int offset, int len) {
        return  handler > 0 && NativeCodec.decoder(handler, data, offset, len) >= 0;
    }

    public synchronized boolean getFrame(byte[] y, byte[] u, byte[] v) {
        return  handler > 0 && NativeCodec.getFrame(handler, y, u, v) >= 0;
    }

    public synchronized void release() {
        if (handler > 0) {
            // Deinit runs on its own thread, so release returns without waiting for native
            // teardown and without holding this lock during it.
            new ReleaseThread(handler).start();
            handler = 0;
        }
    }

    static class ReleaseThread extends Thread {

        long handler;

        ReleaseThread(long handler) {
            this.handler = handler;
        }

        public void run() {
            if (handler > 0)
                NativeCodec.deinit(handler);
        }
    }
}
