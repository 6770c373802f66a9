/*
 * Displays a live H.264 stream on this SurfaceView and can record it to a file. The network layer
 * calls VideoDataCB with a buffer holding a 36-byte header followed by one frame. The frame is
 * queued in FIFO and, while recording, appended to record.h264 starting from the first key frame.
 * A Worker thread started by start() drains the FIFO into a MediaCodec decoder that renders
 * straight to this view's surface, pausing between frames by an amount set by how many frames are
 * still queued. The decode thread remembers the latest key frame so getBitmap can decode it
 * separately into a watermarked JPEG; frames are queued only between start() and stop().
 */
package tony.netsdk;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dalvevel.tony.smarthouse.util.LogUtil;

import h264.com.VView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

import tony.data.Frame;

/**
 * 实时视频的监视器
 */
public class Monitor extends SurfaceView implements
        SurfaceHolder.Callback,IAVListener {
    // 取Surface的Holder
    private SurfaceHolder surHolder = null;
    /**
     * Assigned by saveScreenShot to the canvas over its off-screen bitmap.
     */
    Canvas canvas ;
    private Worker mWorker;
    /**
     * Reset by setRecord(true) and set by VideoDataCB on the first key frame (frame_type 1); until
     * then incoming frames are not written, so a recording starts with a key frame.
     */
    private  boolean keyFrameSeen;//录像时是否已遇到关键帧
    private int setWidth,setHeight;
    private boolean UseSPSandPPS = false;
    private boolean startRecord;
    private boolean startPlay;
    /**
     * Hand-off between the network callback thread, which appends frames, and the Worker thread,
     * which removes them.
     */
    private FIFO fifo = new FIFO();
    private MediaCodec mCodec;
    /**
     * Written by the decode thread for each key frame it feeds to the codec; read and then cleared
     * by getBitmap.
     */
    private Frame lastFrame = null; // 刚刚播放的关键帧
    int[] out_4para = new int[4];
    byte[] out_bmp565;//解码后的数据
    public Bitmap bmpLast = null; // 刚刚播放的截图bmp
    /**
     * Static, so these scratch arrays are shared by every Monitor instance; VideoDataCB
     * reallocates both for each frame.
     */
    private static byte[] videoHead;
    private static byte[] video;
    /**
     * Becomes true once the decoder has rendered an output buffer; only setHasVideo sets it back.
     */
    private boolean hasVideo ;
    private FileOutputStream videoStream;
    private String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Onecam";
    /**
     * Each new recording reopens this file without append, so it replaces the previous recording.
     */
    private File videoFile = new File(dir, "record.h264");

    public boolean isHasVideo() {
        return hasVideo;
    }

    public void setHasVideo(boolean hasVideo) {
        this.hasVideo = hasVideo;
    }

    public Monitor(Context context, AttributeSet attrs) {
        super(context, attrs);
        surHolder = this.getHolder();
        // The surface callbacks below do nothing; the decoder instead takes the surface from
        // surHolder when its thread prepares.
        surHolder.addCallback(this);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        // 当Surface状态发生改变时触发
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // 当Surface第一次创建后会立即调用该函数
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // 当Surface被摧毁前会调用该函数

    }

    /**
     * Number of frames waiting for the decoder.
     */
    public int getCount(){
        if (fifo!=null){
            return fifo.getCount();
        }else {
            return -1;
        }

    }

    /**
     * startRecord is assigned at the end from the possibly cleared flag, so a file that cannot be
     * opened leaves recording off. Turning recording off closes the stream, and VideoDataCB stops
     * writing because getRecord then returns false.
     */
    public void setRecord(boolean isRecord) {// 设置是否录像
        if (isRecord) {
            try {
                keyFrameSeen = false;//重新开始录制不知道 是否为关键帧
                if (!videoFile.exists()) {
                    videoFile.getParentFile().mkdirs();
                    videoFile.createNewFile();
                }
                videoStream = new FileOutputStream(videoFile);
            } catch (Exception e) {
                e.printStackTrace();
                isRecord = false;//文件打不开则不录像
            }
        }else {
            if (videoStream != null) {
                try {
                    videoStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        startRecord = isRecord;
    }

    public boolean getRecord() {
        try {
            // VideoDataCB calls this once per received frame while playing, so each frame holds
            // the network thread for at least 20 ms.
            Thread.sleep(20);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return startRecord;
    }

    public void saveScreenShot(){
        // Draws this view's draw() output over a solid background into a fixed 1280x720 ARGB
        // bitmap and saves it as a full-quality JPEG named 123.jpg under Onecam, replacing any
        // earlier one.
        final Bitmap bitmap = Bitmap.createBitmap(1280,720, Bitmap.Config.ARGB_8888);
        LogUtil.e("create bitmap");
         canvas = new Canvas(bitmap);
        canvas.drawColor(0xffffff00);
        draw(canvas);
        surHolder.getSurface();
        LogUtil.e("new Canvas");
        LogUtil.e("draw Canvas");
        if (canvas != null) {
            String dir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Onecam/";
            File file = new File(dir,"123.jpg");
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            LogUtil.e("new File");
            try {
                FileOutputStream fos = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG,100,fos);
                fos.close();
            } catch (FileNotFoundException e) {
                LogUtil.e("file not found excetpion");
            } catch (IOException e) {
                LogUtil.e("IO exception");
            }

        }else {
            LogUtil.e("canvas = null");
        }
    }

    @Override
    public void CallBack_Event(long UserId, long type) {
        LogUtil.e("Monitor type = " + type);
    }

    @Override
    public void VideoDataCB(long UserId, byte[] stavideobuf) {
        if (startPlay) {
        // Frames are dropped before start() or after stop(), when the buffer is shorter than the
        // 36-byte header, or when frame_size is negative or larger than what follows the header;
        // for example, a 1036-byte buffer allows frame_size up to 1000.
        if (stavideobuf == null || stavideobuf.length < 36) {
            return;
        }
        videoHead = new byte[36];
        System.arraycopy(stavideobuf,0,videoHead,0,36);
        NetStruct.sdk_video_head_t head = new NetStruct.sdk_video_head_t(videoHead);
        if (head.frame_size < 0 || head.frame_size > stavideobuf.length - 36) {
            return;
        }
        video = new byte[head.frame_size];
        System.arraycopy(stavideobuf,36,video,0,head.frame_size);
        LogUtil.e("VideoDataCB  width = " + head.width + "height = " + head.height);
        if (fifo != null) {
            // FIFO drops the frame if the queue already holds more than MAXSIZE_CONTAIN bytes.
            fifo.addLast(video, head.frame_size, head.pts, head.frame_rate,head.frame_type,
                    head.frame_no,head.usec,head.width,head.height);
        }

            if (getRecord()) {// 如果开启录象就存储到文件
                // Once a key frame has started the recording, every later frame is written
                // whatever its type.
                if (keyFrameSeen || head.frame_type == 1){
                    if (head.frame_type == 1){
                        keyFrameSeen = true; //当它判断遇到关键帧就存
                    }

                    try {
                        videoStream.write(video);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }

    }

    @Override
    public void AudioDataCB(long UserId, byte[] paudiobuf, int size) {//音频回调

    }

    @Override
    public void SearchDevice(byte[] data,int nCount) {

    }

    public void start() {// 打开视频监视器
        startPlay = true;
        // Only one Worker exists at a time; calling start again while it runs just re-enables
        // queueing.
        if (mWorker == null) {
            mWorker = new Worker();
            mWorker.setRunning(true);
            mWorker.start();
        }

    }

    /**
     * 关闭播放器，停止解码线程
     */
    public void stop() {
        // The thread sees isRunning false after its current pass and releases the codec itself, so
        // this returns without waiting; frames already queued stay in the FIFO.
        startPlay = false;
        if (mWorker != null){
            mWorker.setRunning(false);
            mWorker = null;
        }
    }

    /**
     * 将关键帧截图
     */
    public void getBitmap(String name, boolean isSmall) { //是否缩略图
        // Works only after the decode thread has fed a key frame. The frame is decoded again
        // through VView rather than taken from the codec, into an RGB565 buffer of two bytes per
        // pixel; for example, 1280x720 gives 1,843,200 bytes.
        if (lastFrame != null) {
            int bmpLength = lastFrame.width * lastFrame.height * 2;
            out_bmp565 = new byte[bmpLength];
            byte[] buf = lastFrame.getBuffer();
            VView.DecoderNal(buf,lastFrame.getSize(),out_bmp565);//将关键帧解码成bmp 写入 out_bmp565

           // 填充创建Bitmap
             bmpLast = Bitmap.createBitmap(lastFrame.width,lastFrame.height, Bitmap.Config.RGB_565);
            // Wrapping and rewinding lets copyPixelsFromBuffer read from offset 0.
            ByteBuffer bytBuffer = ByteBuffer.wrap(out_bmp565, 0, bmpLength);
            ((Buffer) bytBuffer).rewind();
            bmpLast.copyPixelsFromBuffer(bytBuffer);
            out_bmp565 = null;//释放内存
            if (bmpLast == null) {
                LogUtil.e("bitmap is null");
                return;
            } else {
                String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Onecam/";
                String state = Environment.getExternalStorageState();
                // Nothing is written unless external storage is mounted; in that case the decoded
                // bitmap stays in bmpLast and lastFrame is kept.
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    File file = new File(dir, name);
                    FileOutputStream fos = null;
                    try {
                        if (!file.exists()) {
                            file.getParentFile().mkdirs();
                            file.createNewFile();
                        }
                        LogUtil.e("monitor file path= " + file.getAbsolutePath().toString());
                        fos = new FileOutputStream(file);

                        // Replaces the decoded bitmap with an ARGB copy that carries the current
                        // time in its top-right corner.
                        bmpLast = createWatermark(bmpLast,getMark());

                        // isSmall selects JPEG quality 25 instead of 100; the pixel size stays the
                        // same.
                        if (isSmall) {
                            bmpLast.compress(Bitmap.CompressFormat.JPEG, 25,
                                    fos);
                        } else {
                            bmpLast.compress(Bitmap.CompressFormat.JPEG, 100, fos);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            // Clearing lastFrame here means another call does nothing until the
                            // decoder passes a new key frame.
                            if (bmpLast != null && !bmpLast.isRecycled()) {
                                lastFrame = null;
                                bmpLast.recycle();
                                bmpLast = null;
                            }
                            if (fos != null) {
                                fos.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        }
    }
    /*
     * 获取时间
     */
    private  String getMark(){
        // Formats the current local time with this pattern; the text becomes the watermark.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        return sdf.format(curDate);
    }
/**
 * Bitmap添加字水印
 */
private Bitmap createWatermark(Bitmap source,String title) {
    // The copy keeps the source size and gets black 40px text. The x start leaves 20% of the text
    // width as a right margin, and the baseline sits at 8% of the height; for example, 57.6 px
    // when h is 720.
    int w = source.getWidth();
    int h = source.getHeight();
    Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    // 定义画笔
    Paint paint = new Paint();
    paint.setColor(Color.BLACK);  //设置画笔颜色
    paint.setTextSize(40f);       //设置字体大小
    paint.setAntiAlias(true);     //抗锯齿

    // 画入背景位图
    canvas.drawBitmap(source, 0, 0, paint);

    // 计算添加文字时起始位置位置
    float moveLeft = paint.measureText(title)*1.2f;
    float moveTop = h*0.08f;//高度的0.08距离头部
    // 添加文字
    canvas.drawText(title, w-moveLeft, moveTop, paint);

    // 保存画布状态
    canvas.save();
    // 恢复
    canvas.restore();
    return bitmap;
}


    /**
     * List of frames whose mutators are synchronized. bytSize and nNum track the queued byte total
     * and count, and getSize and getCount read them without locking.
     */
    public class FIFO {

        /**
         * Byte cap, checked before each add.
         */
        public static final int MAXSIZE_CONTAIN = 4096000;

        int bytSize = 0;

        int nNum = 0;

        LinkedList<Frame> listData = new LinkedList<Frame>();

        public int getSize() {//总字节量
            return bytSize;
        }
        public int getCount(){//剩余元素数量
            return nNum;
        }

        public synchronized boolean isEmpty() {
            return listData.isEmpty();
        }

        public synchronized void addLast(byte[] node, int nodeSizeInBytes,long pts,int frame_rate,int frame_type,
                                         int frame_no,int frameSec,int width,int height) {//添加元素

            // The check uses the total before this frame, so the queue can pass the cap by up to
            // one frame; after that, frames are discarded without notice.
            if (bytSize <= MAXSIZE_CONTAIN) {
                bytSize += nodeSizeInBytes;
                nNum += 1;
                byte[] bytNode = new byte[nodeSizeInBytes];
                System.arraycopy(node, 0, bytNode, 0, nodeSizeInBytes);
                Frame f = new Frame(node,nodeSizeInBytes,pts,frame_rate,frame_type,frame_no,frameSec,width,height);
                listData.addLast(f);
            }
        }


        /**
         * Returns null when empty; otherwise subtracts the frame's size so bytSize stays the sum
         * of the frames still queued.
         */
        public synchronized Frame removeHead() {
            Frame f;
            if (listData.isEmpty()) {
                f = null;
            } else {
                f = listData.removeFirst();
                bytSize -= f.size;
                nNum -= 1;
            }
            return f;
        }



        public synchronized void removeAll() {// 清除
            if (!listData.isEmpty()) {
                listData.clear();
            }
            bytSize = 0;
            nNum = 0;
        }
    }

    /** 释放 */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void release(){
        // Stop and release errors are only logged, and mCodec is set to null either way.
        if(mCodec!=null){
            try{
                mCodec.stop();
                mCodec.release();
            }catch(Exception e){
                e.printStackTrace();
            }finally{
                mCodec = null;
            }

        }

    }

    /**
     * Decode thread: prepares the codec, calls decode repeatedly while isRunning, then releases
     * the codec. stop() writes isRunning from another thread.
     */
    private class Worker extends Thread {

        MediaCodec.BufferInfo mBufferInfo;
        boolean isRunning;
        private long currentTimeToPts;
        private long startTime ;
        private long nextTime;
        /**
         * Starts true, so decoding begins at a key frame.
         */
        private boolean waitKeyFrame = true; //为true时需等待关键帧才开始解码
        private long lastPts; //上一帧pts
        private long secondPts;
        private int mWidth,mHeight;
        private boolean firstAddList =true;
        /**
         * Frame number of the last frame taken from the queue, used to detect gaps.
         */
        private int playCount =0;
        private long delayedTime =0;
        /**
         * Difference in pts between consecutive fed frames; it is only logged.
         */
        private long waitingTime;//两帧pts差
        /**
         * 初始化解码器
         */
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public boolean prepare(){

            // The format always starts at 1280x720. If creating the decoder throws, mCodec stays
            // null and configure then throws; that is caught like any configure error, so release
            // runs and prepare returns false.
            mBufferInfo = new MediaCodec.BufferInfo();
            //默认观测高宽
            mWidth = 1280;
            mHeight = 720;

            MediaFormat mediaformat = MediaFormat.createVideoFormat("video/avc", mWidth, mHeight);
            if (UseSPSandPPS) {
                mediaformat.setByteBuffer("", ByteBuffer.wrap(new byte[]{}));
                mediaformat.setByteBuffer("", ByteBuffer.wrap(new byte[]{}));
            }

            try {
                mCodec = MediaCodec.createDecoderByType("video/avc");
                LogUtil.e("crete mCodec");
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                // Decoded output goes directly to this view's surface.
                mCodec.configure(mediaformat, surHolder.getSurface(), null, 0);
                mCodec.start();
                LogUtil.e("mCodec start");

            } catch (Exception e) {
                LogUtil.e(e.getCause()+""+e.getMessage());
                e.printStackTrace();
                release();
                return false;
            }
            return true;
        }

        public void setRunning(boolean run){
            isRunning = run;
        }

        @Override
        public void run() {
            super.run();
            // A failed prepare skips the loop, and release still runs.
            if (!prepare()) {
                isRunning = false;
            }

            // decode returns whenever the queue is empty or a non-key frame is skipped, so this
            // loop keeps calling it until stop().
            while(isRunning){
                decode();
            }
            release();
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        private void decode(){//解码
            int inputBufIndex,outputBufIndex;
            ByteBuffer[] inBufArr;

            // Any exception, including an interrupted sleep or a codec error, is swallowed and
            // ends this pass; the loop in run then calls decode again.
            try{
                // Array of input buffers, indexed by what dequeueInputBuffer returns.
                inBufArr = mCodec.getInputBuffers();
                while (isRunning){
                    Frame frame = fifo.removeHead();
                    if (frame != null) {
                        // A gap in frame numbers means frames were lost, so decoding waits for the
                        // next key frame; for example, frame 12 after frame 10 sets waitKeyFrame.
                        if (frame.frame_no != playCount + 1){
                            waitKeyFrame = true;
                        }
                        playCount = frame.frame_no;
                        // While waiting, non-key frames are dropped by returning to run, which
                        // calls decode again.
                        if (waitKeyFrame) {
                            if (frame.frame_type == 1) {//需从关键帧开始解码
                                waitKeyFrame = false;
                            }else
                                return;
                        }
                        int size = frame.getSize();
                        if (frame.frame_type == 1){
                            lastFrame = frame;//刚刚播放的是关键帧,记录
                        }
                        // Blocks until the codec has a free input buffer.
                        inputBufIndex = mCodec.dequeueInputBuffer(-1);
                        if (inputBufIndex >= 0) {

                            //等待时间
                            if(lastPts == 0){
                                lastPts = frame.getPts();
                            }
                            waitingTime = frame.getPts() - lastPts;
                            lastPts = frame.getPts();

                            ByteBuffer buffer = inBufArr[inputBufIndex];
                            ((Buffer) buffer).clear();
                            ((Buffer) buffer).rewind();
                            buffer.put(frame.getBuffer(), 0, size);
                            // The presentation time passed is always 0; the sleeps below set the
                            // display timing instead.
                            mCodec.queueInputBuffer(inputBufIndex, 0, size, 0,0);
                            // Polls for output without waiting; a frame that is not ready yet is
                            // rendered on a later pass.
                            outputBufIndex = mCodec.dequeueOutputBuffer(mBufferInfo, 0);//解码播放
                            LogUtil.e("frame.getPts "+ frame.getPts() + "lastPts = " +
                                    lastPts + "waitTime = " + waitingTime +
                                    ",frame.getFrame_rate() = " + frame.getFrame_rate() +
                                    "frame_no = " + frame.getFrame_no() + "frame_sec = " +
                                    frame.frame_sec);
                            LogUtil.e("waitingTime/1000 = " +waitingTime/1000);
                            // The fuller the queue, the shorter the pause, so a backlog drains
                            // faster and a near-empty queue plays slower. At 25 fps (40 ms per
                            // frame) the pause is 20 ms with 15 to 29 frames queued, 40 ms with 4,
                            // and 120 ms when empty. With 30 or more it is 5 ms whatever the rate,
                            // and a frame_rate of 0 uses fixed pauses from 30 to 100 ms.
                            if (fifo.getCount()>=30){//缓存较多时快速解码
                                Thread.sleep(5);
                                LogUtil.e("休眠时间 = 5毫秒" +fifo.getCount());
                            }else if (fifo.getCount()>=15){
                                if (frame.frame_rate !=0){
                                    Thread.sleep(Math.max(0, 1000 / frame.getFrame_rate() - 20));
                                    LogUtil.e("" + (1000 / frame.getFrame_rate() - 20)+","+fifo.getCount());
                                }else {
                                    Thread.sleep(30);
                                }

                            }else if (fifo.getCount()>=8){
                                if (frame.frame_rate !=0){
                                    Thread.sleep(Math.max(0, 1000 / frame.getFrame_rate() - 10));
                                    LogUtil.e("" + (1000 / frame.getFrame_rate() - 10)+","+fifo.getCount());
                                }else {
                                    Thread.sleep(40);
                                }
                            }else if (fifo.getCount()>=7){
                                if (frame.frame_rate !=0){
                                    Thread.sleep(1000 / frame.getFrame_rate() - 6);
                                    LogUtil.e("" + (1000 / frame.getFrame_rate() - 6)+","+fifo.getCount());
                                }else {
                                    Thread.sleep(50);
                                }

                            }else if (fifo.getCount()>=6) {
                                if (frame.getFrame_rate()==0 ){
                                    Thread.sleep(55);
                                }else {
                                    LogUtil.e("" + (1000 / frame.getFrame_rate() - 4)+","+fifo.getCount());
                                    Thread.sleep(1000 / frame.getFrame_rate() - 4);
                                }

                            }else if (fifo.getCount()>=5){
                                if (frame.getFrame_rate()==0){
                                    Thread.sleep(60);
                                }else {
                                    LogUtil.e("" + (1000 / frame.getFrame_rate() - 2)+","+fifo.getCount());
                                    Thread.sleep(1000 / frame.getFrame_rate() - 2);
                                }

                            }else if (fifo.getCount()>=4){
                                if (frame.getFrame_rate()==0){
                                    Thread.sleep(65);
                                }else {
                                    Thread.sleep(1000 / frame.getFrame_rate());
                                    LogUtil.e("" + 1000/ frame.getFrame_rate()+","+fifo.getCount());
                                }

                            }else if (fifo.getCount()>=3){
                                if (frame.getFrame_rate()==0){
                                    Thread.sleep(70);
                                }else {
                                    Thread.sleep(1000 / frame.getFrame_rate() + 20);
                                    LogUtil.e("" + (1000 / frame.getFrame_rate()+20) +","+fifo.getCount());
                                }

                            }else if (fifo.getCount()>=2){
                                if (frame.getFrame_rate()==0){
                                    Thread.sleep(75);
                                }else {
                                    Thread.sleep(1000 / frame.getFrame_rate() + 40);
                                    LogUtil.e("" + (1000/ frame.getFrame_rate()+40) +","+fifo.getCount());
                                }

                            }else if (fifo.getCount()>=1){
                                if (frame.getFrame_rate()==0){
                                    Thread.sleep(80);
                                }else {
                                    Thread.sleep(1000 / frame.getFrame_rate() + 60);
                                    LogUtil.e("" + (1000 / frame.getFrame_rate()+60) +","+fifo.getCount());
                                }

                            }else if (fifo.getCount()>=0){
                                if (frame.getFrame_rate()==0){
                                    Thread.sleep(100);
                                }else {
                                    Thread.sleep(1000 / frame.getFrame_rate() + 80);
                                    LogUtil.e("" + 1000/ frame.getFrame_rate()+"80,"+fifo.getCount());
                                }

                            }//对一帧按帧率处理
                            // Releasing with render true shows the frame on the surface; the first
                            // rendered frame sets hasVideo.
                            if (outputBufIndex >= 0) {
                                mCodec.releaseOutputBuffer(outputBufIndex, true);
                                hasVideo = true;
                            }




                        }
                        if (fifo.getCount()==0){
                            LogUtil.e("fifo.getCount ========================================================================= 0" );
                        }
                    } else {
                        // An empty queue ends this pass; run then calls decode again at once.
                        break;
                    }
                }

            }catch (Exception e){
            }
        }
    }

}
