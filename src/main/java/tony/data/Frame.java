/*
 * Holds one encoded video frame together with its timing and geometry. The byte array is stored by
 * reference, not copied, and size is kept apart from the array's length. VideoFIFO adds and
 * subtracts size when tracking how many bytes it holds. Fields are public and also reachable
 * through plain getters and setters.
 */
package tony.data;

import java.util.Arrays;

public class Frame {
    /**
     * 帧视频数据
     */
    public byte[] buffer;
    /**
     * 大小
     */
    public int size;
    /**
     * 时间戳
     */
    public long pts;
    /**
     * 帧率
     */
    public int frame_rate;
    /**
     * 帧类型
     */
    public int frame_type;
    /**
     * 帧序号
     */
    public int frame_no;

    /**
     * 当前是第几秒数据
     */
    public int frame_sec;

    /**
     * 视频宽
     */
    public int width;
    /**
     * 视频高
     */
    public int height;
    /**
     * Stores every argument as given; the parameters w and h become width and height.
     */
    public Frame(byte[] buffer, int size, long pts, int frame_rate, int frame_type, int frame_no, int frame_sec, int w, int h) {
        this.buffer = buffer;
        this.size = size;
        this.pts = pts;
        this.frame_rate = frame_rate;
        this.frame_type = frame_type;
        this.frame_no = frame_no;
        this.frame_sec = frame_sec;
        this.width = w;
        this.height = h;
    }

    public byte[] getBuffer() {
        return buffer;
    }

    /**
     * Replacing the buffer leaves size unchanged; setSize is separate and the two are not kept in
     * step.
     */
    public void setBuffer(byte[] buffer) {
        this.buffer = buffer;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public long getPts() {
        return pts;
    }

    public void setPts(long pts) {
        this.pts = pts;
    }

    public int getFrame_rate() {
        return frame_rate;
    }

    public void setFrame_rate(int frame_rate) {
        this.frame_rate = frame_rate;
    }

    public int getFrame_type() {
        return frame_type;
    }

    public void setFrame_type(int frame_type) {
        this.frame_type = frame_type;
    }

    public int getFrame_no() {
        return frame_no;
    }

    public void setFrame_no(int frame_no) {
        this.frame_no = frame_no;
    }

    public int getFrame_sec() {
        return frame_sec;
    }

    public void setFrame_sec(int frame_sec) {
        this.frame_sec = frame_sec;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public String toString() {
        // Prints every byte of the buffer, so the output grows with frame size.
        return "Frame{" +
                "buffer=" + Arrays.toString(buffer) +
                ", size=" + size +
                ", pts=" + pts +
                ", frame_rate=" + frame_rate +
                ", frame_type=" + frame_type +
                ", frame_no=" + frame_no +
                ", frame_sec=" + frame_sec +
                ", width=" + width +
                ", height=" + height +
                '}';
    }
}
