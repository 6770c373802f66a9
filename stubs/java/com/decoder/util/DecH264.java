// Stand-in for the native software H.264 decoder com.decoder.util.DecH264: it decodes no picture; the colour conversion is real.
package com.decoder.util;

public class DecH264 {

    public static int InitDecoder() {
        return 1;
    }

    public static int DecoderNal(int handle, byte[] nal, int len, int[] param, byte[] yuvOut) {
        return -1;
    }

    public static int YUV420ToRGB565(int handle, byte[] yuv, int width, int height, byte[] out, int outWidth, int outHeight) {
        int frame = width * height;
        for (int y = 0; y < outHeight; y++) {
            for (int x = 0; x < outWidth; x++) {
                int c = (yuv[y * width + x] & 0xff) - 16;
                int chroma = (y / 2) * (width / 2) + x / 2;
                int d = (yuv[frame + chroma] & 0xff) - 128;
                int e = (yuv[frame + frame / 4 + chroma] & 0xff) - 128;
                int r = Math.max(0, Math.min(255, (298 * c + 409 * e + 128) >> 8));
                int g = Math.max(0, Math.min(255, (298 * c - 100 * d - 208 * e + 128) >> 8));
                int b = Math.max(0, Math.min(255, (298 * c + 516 * d + 128) >> 8));
                int pixel = (r >> 3) << 11 | (g >> 2) << 5 | b >> 3;
                out[(y * outWidth + x) * 2] = (byte) pixel;
                out[(y * outWidth + x) * 2 + 1] = (byte) (pixel >> 8);
            }
        }
        return 0;
    }

    public static void UninitDecoder(int handle) {
    }
}
