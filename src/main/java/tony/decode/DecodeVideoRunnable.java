/*
 * Runs a decoding thread that takes queued H.264 frames and shows them on a Surface through an
 * Android MediaCodec "video/avc" decoder. Producers call addData, which appends to the VideoFIFO
 * under the object lock. After setRunning(true) and start(), run repeatedly calls decode(), which
 * removes frames one at a time. decode() rebuilds the codec whenever the frame size changes, and
 * drops frames after a numbering gap until a type 1 frame arrives. Call setSurface before the
 * first frame, because prepare() reads the surface only when it configures the codec. A second
 * path, chosen by mSoftwareDecode, decodes through DecH264 into RGB565 bytes instead.
 */
package tony.decode;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

import com.decoder.util.DecH264;
import com.dalvevel.tony.smarthouse.util.LogUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedList;

import tony.data.Frame;
import tony.data.VideoFIFO;

public class DecodeVideoRunnable extends Thread{
    /**
     * While true, every frame whose frame_type is not 1 is discarded. prepare() sets it, and so
     * does a break in frame numbering.
     */
    private boolean waitKeyFrame = true;

    /**
     * Guards both the loop in run and the inner loop in decode(). After setRunning(false) both
     * end, and run then releases the codec.
     */
    boolean isRunning;
    private MediaCodec mCodec;
    MediaCodec.BufferInfo mBufferInfo;
    private int mWidth;
    private int mHeight;
    private int playCount = 0;
    private long firstPts;
    private long waitingTime;
    /**
     * Shared between producers (addData) and the decoding thread. Removal in decode() takes the
     * same object lock that addData holds.
     */
    private VideoFIFO fifo = new VideoFIFO();

    private LinkedList<Frame> mlistData = new LinkedList<Frame>();

    /**
     * -1 means no DecH264 decoder exists yet. run creates one on first use when the software path
     * is selected.
     */
    private int decHandle = -1;
    private Surface surface = null;
    /**
     * Indexes 2 and 3 hold the width and height reported for the last type 1 frame decoded in
     * software.
     */
    private int[] outParam = new int[4];

    int type = 0;
    /**
     * False until prepare() succeeds. It is reset after a codec failure so that the next frame
     * rebuilds the decoder.
     */
    private boolean initOk = false;

    /**
     * Picks the DecH264 path in run instead of decode(). It starts false.
     */
    private boolean mSoftwareDecode = false;

    /**
     * Starts at -1, so a first frame numbered 0 counts as in sequence.
     */
    private int decFrameNo = -1;

    private DecodeVideoInterface dvi = null;

    public void setDecodeVideoInterface(DecodeVideoInterface dvi) {
        this.dvi = dvi;
    }

    public interface DecodeVideoInterface {
        void hardwareDecodeVideoData(Frame frame);
    }

    /**
     * A new surface only takes effect the next time prepare() runs, which happens after a size
     * change or a codec failure.
     */
    public synchronized void setSurface(Surface surface){
        this.surface = surface;
    }

    /**
     * @param node 视频数据
     * @param nodeSizeInBytes 视频帧大小
     * @param pts 当前帧时间
     * @param frame_rate 帧率
     * @param frame_type 帧类型
     * @param frame_no 帧序号
     * @param width 视频宽
     * @param height 视频高
     */
    public synchronized void addData(byte[] node, int nodeSizeInBytes, long pts, int frame_rate, int frame_type, int frame_no, int frameSec, int width, int height){
        fifo.addLast(node, nodeSizeInBytes, pts, frame_rate, frame_type, frame_no, frameSec, width, height);
    }

    /**
     * Creates, configures and starts a decoder sized mWidth x mHeight that renders to surface. On
     * any failure it releases what was built and returns false, so decode() can retry. It re-arms
     * waitKeyFrame because a fresh decoder has to start from a type 1 frame.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public synchronized boolean prepare() {
        waitKeyFrame = true;

        mBufferInfo = new MediaCodec.BufferInfo();
        MediaFormat mediaformat = MediaFormat.createVideoFormat("video/avc", mWidth, mHeight);
        try {
            mCodec = MediaCodec.createDecoderByType("video/avc");
            LogUtil.e("crete mCodec");
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.e("create mCodec error");
            release();
            return false;
        }

        try {
            LogUtil.e("surface : " + surface);
            // MediaCodec requires configure before start. Either call throwing leaves the codec
            // unusable, hence the release below.
            mCodec.configure(mediaformat, surface, null, 0);

            mCodec.start();
            LogUtil.e("mCodec start");
        } catch (Exception e) {
            LogUtil.e("mCodec start error e = " + e.getCause() + ", " + e.getMessage());
            e.printStackTrace();
            release();
            return false;
        }

        return true;
    }

    public void setRunning(boolean isrun){
        isRunning = isrun;
    }

    public boolean getRunning() {
        return isRunning;
    }

    /**
     * decode() returns often, for example on an empty queue or a skipped frame, so this loop keeps
     * calling it until isRunning is cleared. The codec is released on this same thread.
     */
    @Override
    public void run() {
        super.run();

        LogUtil.e("run prepare: " + isRunning);

        while (isRunning){
            if (mSoftwareDecode) {
                // The native decoder is created lazily on first use and kept for later iterations.
                if (decHandle == -1) {
                    decHandle = DecH264.InitDecoder();
                }
                softwareDecode();
            } else {
                decode();
            }
        }

        release();
    }

    /**
     * Wraps raw RGB565 bytes in a Bitmap. copyPixelsFromBuffer needs at least width*height*2
     * bytes, so a 640x480 image needs 614400. Returns null if allocation runs out of memory.
     */
    public Bitmap getBitmapAr(byte[] ar, int width, int height){
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            ByteBuffer buffer = ByteBuffer.wrap(ar);
            bitmap.copyPixelsFromBuffer(buffer);
        } catch ( OutOfMemoryError e){
            System.gc();
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Works from the head of mlistData. It sleeps 200 ms when the list is empty, drops frames
     * until a type 1 frame while waiting, decodes one NAL unit, and converts the result to RGB565
     * once dimensions are known.
     */
    private void softwareDecode() {
        if(mlistData.size() <= 0){
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            Frame frame = mlistData.get(0);
            if(frame != null){
                if (waitKeyFrame) {
                    if(frame.frame_type != 1) {
                        LogUtil.e("zg frame frameType: " + frame.frame_type);
                        mlistData.removeFirst();
                        return;
                    }
                    waitKeyFrame = false;
                }
                if (!waitKeyFrame) {
                    byte[] yuvArry = new byte[10368000];
                    int[] param = new int[4];
                    try {
                        // A decoding exception drops this frame and leaves the next one for the
                        // following call.
                        DecH264.DecoderNal(decHandle, frame.getBuffer(), frame.size, param, yuvArry);
                    } catch (Exception e) {
                        mlistData.removeFirst();
                        return;
                    }

                    // Only type 1 frames refresh the picture size, and later frames reuse it.
                    if(frame.frame_type == 1) {
                        outParam[2] = param[2];
                        outParam[3] = param[3];
                    }

                    // Conversion waits until both dimensions are positive. The non-short-circuit &
                    // gives the same result as && for booleans.
                    if((outParam[2] > 0) & (outParam[3] > 0)){
                        byte[] outbuff = new byte[5242880];

                        DecH264.YUV420ToRGB565(decHandle, yuvArry, outParam[2], outParam[3], outbuff, outParam[2], outParam[3]);
                        getBitmapAr(outbuff, outParam[2], outParam[3]);
                    }
                }
                // The frame is removed only after processing, so the head stays in place while it
                // is being worked on.
                mlistData.removeFirst();
            }
        }
    }

    /**
     * Takes one frame from the FIFO, applies the same wait-for-type-1 rule, and hands the bytes to
     * onFrame.
     */
    private void decode2(){
        LogUtil.e("decode2()");
        try {
            Frame frame = fifo.removeHead();

            if(frame == null) {
                LogUtil.e("zg frame is null!");
                return;
            }

            frame.getPts();
            byte[] data = frame.getBuffer();
            int size = frame.getSize();

            if (waitKeyFrame) {

                if(frame.frame_type != 1) {
                    LogUtil.e("zg frame frame_type != 1 !");
                    return;
                }

                waitKeyFrame = false;
            }

            onFrame(data, 0, size, frame.frame_type);

        } catch (Exception e) {
            LogUtil.e("zg error");

        }
    }

    /**
     * Queues one buffer with presentation time 0, waiting up to 10 ms for an input slot. It then
     * drains every output buffer that is ready right now (timeout 0) without rendering it.
     */
    public void onFrame(byte[] buf, int offset, int length,int flag){
        ByteBuffer[] inputBuffers = mCodec.getInputBuffers();
        ByteBuffer[] outputBuffers = mCodec.getOutputBuffers();

        int inputBufferIndex = mCodec.dequeueInputBuffer(10000);

        LogUtil.e("zg inputBufferIndex: " + inputBufferIndex);
        if (inputBufferIndex >= 0) {
            ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];

            inputBuffer.clear();
            inputBuffer.put(buf, offset, length);

            mCodec.queueInputBuffer(inputBufferIndex, 0, length, 0, 0);
        }

        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        int outputBufferIndex = mCodec.dequeueOutputBuffer(bufferInfo,0);

        while (outputBufferIndex >= 0) {
            LogUtil.e("zg outputBufferIndex: " + outputBufferIndex);
            ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
            // Releasing with render=false returns the buffer to the codec without drawing it.
            mCodec.releaseOutputBuffer(outputBufferIndex, false);
            outputBufferIndex = mCodec.dequeueOutputBuffer(bufferInfo, 0);
        }

        LogUtil.e("zg over");
    }

    /**
     * Processes frames in a loop while any are queued. It returns to run when the queue is empty
     * or a frame is skipped. An IllegalStateException from the codec releases it and forces a
     * rebuild on the next frame.
     */
    @SuppressLint("WrongConstant")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void decode(){
        try {
            while (isRunning) {
                // A 10 ms sleep keeps run from spinning on an empty queue.
                if(fifo == null || fifo.getCount() == 0){
                    Thread.sleep(10);
                    return;
                }

                Frame frame = null;
                // Holding the object lock keeps removal from overlapping addData on the producer
                // thread.
                synchronized (this){
                    frame = fifo.removeHead();
                    if (frame == null) {
                        return;
                    }
                }

                long pts = frame.getPts();
                byte[] data = frame.getBuffer();
                int size = frame.getSize();

                //初始化解码器
                if((frame.getWidth() != mWidth || frame.getHeight() != mHeight) || !initOk){
                    // A running codec is released first so that it can be rebuilt for the new
                    // width and height.
                    if(initOk) {
                        release();
                    }

                    mWidth = frame.getWidth();
                    mHeight = frame.getHeight();

                    initOk = false;
                    // Up to five attempts. If all five fail, initOk stays false and the next frame
                    // tries again.
                    for (int i = 0; i < 5; i++) {
                        if (prepare()) {
                            initOk = true;
                            break;
                        }
                    }
                }

                // Frame numbers must be consecutive, otherwise wait for the next key frame
                boolean frameNoInSequence = false;
                // In sequence only when the number is exactly one more, for example decFrameNo 41
                // then frame 42. The second test rejects the int overflow case, where
                // Integer.MAX_VALUE + 1 wraps to Integer.MIN_VALUE.
                if(decFrameNo + 1 == frame.frame_no && decFrameNo < frame.frame_no) {
                    frameNoInSequence = true;
                } else if(frame.frame_no < 10 && decFrameNo > 10){
                    frameNoInSequence = true;
                }

                //解码
                decFrameNo = frame.frame_no;
                // After a gap, frames are dropped until a type 1 frame. A type 1 frame at the gap
                // itself passes the check below at once.
                if(!frameNoInSequence) {
                    waitKeyFrame = true;
                }

                ByteBuffer[] inputBuffers = mCodec.getInputBuffers();
                if (waitKeyFrame) {
                    if(frame.frame_type != 1 ){
                        return ;
                    }
                    waitKeyFrame = false;
                }
                // A 20 ms limit, used for both the input and the output dequeue.
                int timeoutUs = 20000;
                int inputBufferIndex = mCodec.dequeueInputBuffer(timeoutUs);
                if (inputBufferIndex >= 0) {
                    ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];

                    inputBuffer.clear();
                    inputBuffer.rewind();
                    inputBuffer.put(data, 0, size);

                    // The frame's own pts is passed through with no flags.
                    mCodec.queueInputBuffer(inputBufferIndex, 0, size, pts, 0);
                    // At most one output buffer is taken per queued frame. Negative results, such
                    // as try-again or format-changed codes, are ignored.
                    int outputBufferIndex = mCodec.dequeueOutputBuffer(mBufferInfo, timeoutUs);

                    // The callback runs once the frame has been queued, whether or not an output
                    // buffer came back.
                    if(dvi != null) {
                        dvi.hardwareDecodeVideoData(frame);
                    }

                    if(outputBufferIndex >= 0 ){
                        // render=true draws the decoded picture onto the configured surface.
                        mCodec.releaseOutputBuffer(outputBufferIndex, true);
                    }
                }
            }
        } catch (IllegalStateException ex){
            // Releases the failed codec and forces prepare() to run again on the next frame.
            release();
            initOk = false;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops and releases the codec and frees the native decoder when its handle is positive. The
     * finally block clears the fields even if stop throws. It does nothing when mCodec is already
     * null, so a second call has no effect.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void release(){
        LogUtil.e("mCodec release = " + (mCodec == null));
        if ( mCodec != null) {
            try {
                mCodec.stop();
                mCodec.release();
                if(decHandle > 0) {
                    DecH264.UninitDecoder(decHandle);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mCodec = null;
                decHandle = 0;
                outParam = null;
            }

        }
    }

}
