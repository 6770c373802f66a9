/*
 * Loads the media libraries and the native decoder once, when the class loads. It exposes four
 * static native calls that share one long handle: init returns the handle, decoder and getFrame
 * use it, and deinit frees it.
 */
package com.solvodor.player.codec;

import android.util.Log;

import com.solvodor.player.api.DecoderPar;
import com.solvodor.player.utils.CheckSupportUtils;

public class NativeCodec {

        static {
            // When the third element of the CPU architecture info equals "neon", the -neon builds
            // load. A null result or any other value falls back to the plain builds.
            Object[] cpu =CheckSupportUtils.getCpuArchitecture();
            if(cpu != null && "neon".equals(cpu[2])){
                Log.i("native","support neon");
                System.loadLibrary("avutil-neon");
                System.loadLibrary("avcodec-neon");
                System.loadLibrary("avformat-neon");
                System.loadLibrary("swscale-neon");
                System.loadLibrary("native-decoder-neon");
            }else{
                System.loadLibrary("avutil");
                System.loadLibrary("avcodec");
                System.loadLibrary("avformat");
                System.loadLibrary("swscale");
                System.loadLibrary("native-decoder");
            }
        }
        static native long init(DecoderPar par);

        static native int decoder(long handler, byte[] data, int offset, int len);

        static native int getFrame(long handler, byte[] y, byte[] u, byte[] v);

        static native int deinit(long handler);

}
