/*
 * Synchronized front over one native decoder wrapper that is created on the first initDecoder.
 * putData and getFrame return false until init has run. release frees the wrapper, so a later init
 * builds a new one.
 */
package com.solvodor.player.api;

import com.solvodor.player.codec.NativeDecoderWrap;

public class Decoder {

    NativeDecoderWrap decoder;

    public synchronized boolean initDecoder(DecoderPar decoderpar) {
        // A repeated init reuses the existing wrapper.
        if (decoder== null)
            decoder = new NativeDecoderWrap();

        return decoder.initDecoder(decoderpar);
    }

    public synchronized boolean putData(byte[] data, int offset, int len) {
        return decoder != null ? decoder.putData(data, offset, len) : false;
    }

    public synchronized boolean getFrame(byte[] y, byte[] u, byte[] v) {
        return decoder != null ? decoder.getFrame(y, u, v) : false;
    }

    public synchronized void release() {
        if (decoder != null) {
            decoder.release();
            decoder = null;
        }
    }
}
