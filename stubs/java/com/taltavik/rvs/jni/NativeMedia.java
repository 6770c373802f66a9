// Stand-in for the Rvs SDK's native media engine: streams of the stand-in streamers whose frames are handed out, raw or decoded, as the clock makes them due, with local recording, snapshots, talk-back writes and the cloud file queries.
package com.taltavik.rvs.jni;

import com.taltavik.rvs.viewer.bean.CloudFileInfo;
import com.taltavik.rvs.viewer.bean.MediaDataDesc;
import com.taltavik.rvs.viewer.callback.RecvJpegListener;
import com.taltavik.rvs.viewer.constant.CloudResultCode;
import com.taltavik.rvs.viewer.constant.LocalRecordState;
import com.taltavik.rvs.viewer.constant.MediaStreamState;
import com.taltavik.rvs.viewer.constant.RvsAudioType;
import com.taltavik.rvs.viewer.constant.RvsJpegType;
import com.taltavik.rvs.viewer.constant.RvsVideoType;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static com.taltavik.rvs.jni.StandInStreamer.AUDIO_FPS;
import static com.taltavik.rvs.jni.StandInStreamer.AUDIO_RATE;
import static com.taltavik.rvs.jni.StandInStreamer.FPS;
import static com.taltavik.rvs.jni.StandInStreamer.HEIGHT;
import static com.taltavik.rvs.jni.StandInStreamer.WIDTH;

public class NativeMedia {
    private static final NativeMedia instance = new NativeMedia();
    private final Map<Long, Stream> streams = new ConcurrentHashMap<>();
    private final Map<Long, Integer> audioRates = new ConcurrentHashMap<>();
    private volatile RecvJpegListener jpegListener;

    private static final class Stream {
        final StandInStreamer streamer;
        final boolean cloud;
        final int seconds;
        long base = System.currentTimeMillis();
        long offset;
        boolean paused;
        int video;
        int audio;
        boolean finished;
        OutputStream record;

        Stream(StandInStreamer streamer, boolean cloud, int seconds) {
            this.streamer = streamer;
            this.cloud = cloud;
            this.seconds = seconds;
        }

        long position() {
            return paused ? offset : offset + System.currentTimeMillis() - base;
        }
    }

    public static NativeMedia getInstance() {
        return instance;
    }

    public long init(boolean showWaterMark) {
        return 0;
    }

    public void destroy(boolean showWaterMark) {
        for (long id : streams.keySet()) {
            stopStream(false, id, 0);
        }
    }

    private long open(StandInStreamer streamer, boolean cloud, int seconds) {
        long id = StandInService.nextId();
        if (streamer != null) {
            streams.put(id, new Stream(streamer, cloud, seconds));
        }
        MediaStreamState state = streamer != null ? MediaStreamState.OPENED : MediaStreamState.FAILED;
        StandInService.post(11, 0, 3, id, 0, state.intValue());
        return id;
    }

    public long startLiveStream(long cid, boolean isNew, int audioEncType, int camIndex, int quality) {
        return open(StandInService.connected(cid), false, -1);
    }

    public long startRecordStream(long cid, boolean isNew, String fileName) {
        StandInStreamer streamer = StandInService.connected(cid);
        StandInStreamer.Recording r = streamer == null ? null : streamer.record(fileName);
        return open(r == null ? null : streamer, false, r == null ? 0 : r.seconds);
    }

    public long startCloudStream(long cid, String eid) {
        StandInStreamer streamer = StandInService.streamers.get(cid);
        StandInStreamer.Recording r = streamer == null || !streamer.cloudActive ? null : streamer.cloudFile(eid);
        return open(r == null ? null : streamer, true, r == null ? 0 : r.seconds);
    }

    public long startBroadCastStream(String cid) {
        return open(null, false, 0);
    }

    public long startLocalRecordFileStream(String filePath) {
        return open(null, false, 0);
    }

    public void stopStream(boolean isNew, long id, int flag) {
        Stream st = streams.remove(id);
        if (st != null) {
            stopLocalRecord(st);
        }
    }

    public long getMediaDes(MediaDataDesc desc, boolean isNew, long id, long videoDecoder, int flag) {
        if (streams.containsKey(id)) {
            desc.setVideoType(RvsVideoType.H264);
            desc.setVideoWidth(WIDTH);
            desc.setVideoHeight(HEIGHT);
            desc.setAudioType(RvsAudioType.PCM);
            desc.setSampRate(AUDIO_RATE);
            desc.setChannel(1);
            desc.setDepth(16);
        }
        return videoDecoder;
    }

    public long initVideoDecoder(int videoType) {
        return StandInService.nextId();
    }

    public long initAudioDecoder(int audioType) {
        long decoder = StandInService.nextId();
        audioRates.put(decoder, AUDIO_RATE);
        return decoder;
    }

    public void destroyVideoDecoder(long decoder) {
    }

    public void destroyAudioDecoder(long decoder) {
        audioRates.remove(decoder);
    }

    public void resampleAudio(long decoder, int channel, int depth, int sampRate, int newSampRate) {
        audioRates.put(decoder, newSampRate);
    }

    private int next(long id, boolean video) {
        Stream st = streams.get(id);
        if (st == null) {
            return -1;
        }
        synchronized (st) {
            if (!st.cloud && StandInService.connected(st.streamer.cid) == null) {
                return -1;
            }
            int rate = video ? FPS : AUDIO_FPS;
            int n = video ? st.video : st.audio;
            if (st.seconds >= 0 && n >= st.seconds * rate) {
                if (video && !st.finished) {
                    st.finished = true;
                    StandInService.post(11, 0, 3, id, 0, MediaStreamState.FINISHED.intValue());
                }
                return -1;
            }
            if (n > st.position() * rate / 1000) {
                return -1;
            }
            if (video) {
                st.video++;
                if (st.record != null) {
                    try {
                        st.record.write(StandInStreamer.videoFrame(n));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                st.audio++;
            }
            return n;
        }
    }

    public void getVideoRaw2(boolean isNew, long id, byte[] data, long[] info) {
        int n = next(id, true);
        info[1] = 0;
        if (n >= 0) {
            byte[] frame = StandInStreamer.videoFrame(n);
            int len = Math.min(frame.length, data.length);
            System.arraycopy(frame, 0, data, 0, len);
            info[0] = n * 1000L / FPS;
            info[1] = len;
        }
    }

    public int getYUVFrame(boolean isNew, long id, long decoder, byte[] y, byte[] u, byte[] v, int[] size, int flag) {
        int n = next(id, true);
        if (n < 0) {
            return 0;
        }
        StandInStreamer.picture(n, y);
        Arrays.fill(u, 0, WIDTH * HEIGHT / 4, (byte) 128);
        Arrays.fill(v, 0, WIDTH * HEIGHT / 4, (byte) 128);
        if (size != null) {
            size[0] = WIDTH;
            size[1] = HEIGHT;
        }
        return WIDTH * HEIGHT * 3 / 2;
    }

    public int getYUVFrameEx(boolean isNew, long id, long decoder, byte[] y, byte[] u, byte[] v, int[] size, int flag) {
        return getYUVFrame(isNew, id, decoder, y, u, v, size, flag);
    }

    public void getAudioRaw2(boolean isNew, long id, byte[] data, long[] info) {
        int n = next(id, false);
        info[1] = 0;
        if (n >= 0) {
            byte[] pcm = StandInStreamer.audioFrame(n, AUDIO_RATE);
            int len = Math.min(pcm.length, data.length);
            System.arraycopy(pcm, 0, data, 0, len);
            info[0] = n * 1000L / AUDIO_FPS;
            info[1] = len;
        }
    }

    public int getPcmFrame(boolean isNew, long id, long decoder, byte[] data) {
        int n = next(id, false);
        if (n < 0) {
            return 0;
        }
        byte[] pcm = StandInStreamer.audioFrame(n, audioRates.getOrDefault(decoder, AUDIO_RATE));
        int len = Math.min(pcm.length, data.length);
        System.arraycopy(pcm, 0, data, 0, len);
        return len;
    }

    public int getPcmFrame2(boolean isNew, long id, long decoder, short[] data, int flag) {
        int n = next(id, false);
        if (n < 0) {
            return 0;
        }
        byte[] pcm = StandInStreamer.audioFrame(n, audioRates.getOrDefault(decoder, AUDIO_RATE));
        int len = Math.min(pcm.length / 2, data.length);
        for (int i = 0; i < len; i++) {
            data[i] = (short) ((pcm[2 * i] & 0xff) | pcm[2 * i + 1] << 8);
        }
        return len;
    }

    public void pauseStream(boolean isNew, long id) {
        Stream st = streams.get(id);
        if (st != null) {
            synchronized (st) {
                st.offset = st.position();
                st.paused = true;
            }
        }
    }

    public void resumeStream(boolean isNew, long id) {
        Stream st = streams.get(id);
        if (st != null) {
            synchronized (st) {
                st.base = System.currentTimeMillis();
                st.paused = false;
            }
        }
    }

    public void setPlayTime(boolean isNew, long id, int second) {
        Stream st = streams.get(id);
        if (st != null) {
            synchronized (st) {
                st.offset = second * 1000L;
                st.base = System.currentTimeMillis();
                st.video = second * FPS;
                st.audio = second * AUDIO_FPS;
                st.finished = false;
            }
        }
    }

    public long startLocalRecord(boolean isNew, long id, String path, int width, int height) {
        Stream st = streams.get(id);
        if (st == null) {
            return -1;
        }
        synchronized (st) {
            try {
                st.record = new FileOutputStream(path);
            } catch (IOException e) {
                StandInService.post(11, 5, 25, LocalRecordState.FAILED.intValue());
                return -1;
            }
        }
        StandInService.post(11, 5, 25, LocalRecordState.RECORDING.intValue());
        return 0;
    }

    public long stopLocalRecord(boolean isNew, long id) {
        Stream st = streams.get(id);
        return st != null && stopLocalRecord(st) ? 0 : -1;
    }

    private boolean stopLocalRecord(Stream st) {
        synchronized (st) {
            if (st.record == null) {
                return false;
            }
            try {
                st.record.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            st.record = null;
        }
        StandInService.post(11, 5, 25, LocalRecordState.STOPPED.intValue());
        return true;
    }

    public void setRecvJpegListener(RecvJpegListener listener) {
        jpegListener = listener;
    }

    public long getJpegLive(long cid, int camIndex, int quality, int jpegType) {
        StandInStreamer streamer = StandInService.connected(cid);
        int frameNo = (int) (System.currentTimeMillis() * FPS / 1000 % 100000);
        int scale = jpegType == RvsJpegType.ICON.intValue() ? 4 : 1;
        return sendJpeg(streamer == null ? new byte[0] : StandInStreamer.jpeg(frameNo, scale));
    }

    public long getJpegFile(long cid, String fileName) {
        StandInStreamer streamer = StandInService.connected(cid);
        boolean found = streamer != null && streamer.record(fileName) != null;
        return sendJpeg(found ? StandInStreamer.jpeg(0, 4) : new byte[0]);
    }

    private long sendJpeg(byte[] jpeg) {
        long req = StandInService.nextId();
        RecvJpegListener listener = jpegListener;
        StandInService.deliver(() -> {
            if (listener != null) {
                listener.onRecvJpeg(req, jpeg);
            }
        });
        return req;
    }

    public long getFileNumPerDay(long cid) {
        long req = StandInService.nextId();
        StandInStreamer streamer = StandInService.streamers.get(cid);
        CloudResultCode result = cloudResult(streamer);
        int[] counts = new int[0];
        String startDay = "";
        List<String> days = result == CloudResultCode.SUCCESS ? streamer.cloudDays() : List.of();
        if (!days.isEmpty()) {
            LocalDate first = LocalDate.parse(days.get(0));
            counts = new int[(int) ChronoUnit.DAYS.between(first, LocalDate.parse(days.get(days.size() - 1))) + 1];
            for (String day : days) {
                counts[(int) ChronoUnit.DAYS.between(first, LocalDate.parse(day))]++;
            }
            startDay = days.get(0);
        }
        StandInService.post(11, 2, 21, req, 2, cid, 22, counts.length, 23, StandInService.handle(counts), 25,
                result.intValue(), 24, startDay);
        return req;
    }

    public long searchFileInfoList(long cid, int type, int camIndex, int pageIndex, int num, String day) {
        long req = StandInService.nextId();
        StandInStreamer streamer = StandInService.streamers.get(cid);
        CloudResultCode result = cloudResult(streamer);
        List<CloudFileInfo> files = result == CloudResultCode.SUCCESS ? streamer.cloudFiles(camIndex, day) : List.of();
        int from = Math.min(files.size(), pageIndex * num);
        CloudFileInfo[] page = files.subList(from, Math.min(files.size(), from + num)).toArray(new CloudFileInfo[0]);
        StandInService.post(11, 4, 21, req, 2, cid, 26, page.length, 27, StandInService.handle(page), 25,
                result.intValue());
        return req;
    }

    public long getFileIcon(long cid, String eid) {
        long req = StandInService.nextId();
        StandInStreamer streamer = StandInService.streamers.get(cid);
        boolean found = cloudResult(streamer) == CloudResultCode.SUCCESS && streamer.cloudFile(eid) != null;
        byte[] icon = found ? StandInStreamer.jpeg(0, 4) : new byte[0];
        StandInService.post(11, 3, 29, eid, 2, cid, 31, icon.length, 30, StandInService.handle(icon));
        return req;
    }

    private static CloudResultCode cloudResult(StandInStreamer streamer) {
        return streamer == null ? CloudResultCode.FAILED
                : streamer.cloudActive ? CloudResultCode.SUCCESS : CloudResultCode.NOT_ACTIVATED;
    }

    public int[] getCloudFileCountPerdayArray(long address, int count) {
        return (int[]) StandInService.take(address);
    }

    public byte[] getCloudIconData(long address, int size) {
        return (byte[]) StandInService.take(address);
    }

    public CloudFileInfo[] getCloudFileArray(long address, int count) {
        return (CloudFileInfo[]) StandInService.take(address);
    }

    public long videoOpenWritenChannel(int a, int b, int videoType, int width, int height) {
        return StandInService.nextId();
    }

    public void videoCloseWritenChannel(long channel) {
    }

    public void videoWriteData(long channel, byte[] data) {
    }

    public void videoWriteData2(long channel, byte[] data, int size, boolean isIFrame) {
    }

    public long audioOpenWritenChannel(int a, int audioType, int sampRate, int channels, int depth) {
        return StandInService.nextId();
    }

    public void audioCloseWritenChannel(long channel) {
    }

    public void audioWriteData(long cid, boolean isNew, long channel, short[] data, int sizeInShort) {
        talk(cid, sizeInShort * 2);
    }

    public void audioWriteData2(long cid, boolean isNew, long channel, byte[] data, int sizeInByte) {
        talk(cid, sizeInByte);
    }

    private void talk(long cid, int bytes) {
        StandInStreamer streamer = StandInService.connected(cid);
        if (streamer != null && NativeChannel.getInstance().isPushing(cid)) {
            streamer.onTalkAudio(bytes);
        }
    }

    public int getVideoStreamCnt(long id) {
        return streams.containsKey(id) ? 1 : 0;
    }

    public void addTimewatermark(byte[] watermark) {
    }
}
