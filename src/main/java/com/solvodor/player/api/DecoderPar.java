/*
 * Parameter holder that is handed through the wrapper to the native init call. CodecFormat maps
 * H264 to 0 and H265 to 1 through getValue.
 */
package com.solvodor.player.api;

public class DecoderPar {
    public CodecFormat codecFormat;
    public String url;
    public boolean auto_remove_frame;
    public int width_pix;
    public int height_pix;
    public int reserved;
    /**
     * Defaults to 10 when the caller leaves it unset.
     */
    public int bufNum = 10;
    private int mPictureFormat = 0;
    private int streamType;

    public enum CodecFormat {
        H264(0), H265(1);

        private int value;

        CodecFormat(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

}
