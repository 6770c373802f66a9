/*
 * Connects the viewer's media API to native media, channel and command singletons. It opens
 * streams of several kinds and keeps per-stream state keyed by the id that each native start call
 * returns, then reads raw or decoded audio and video frames for those ids. Each per-stream call
 * looks the id up in streamIdMap; if the id is absent it logs and returns a default, and otherwise
 * it hands native code the stored new-streamer flag, decoder handles and optional streamIdFlag
 * value. init registers this object for CbpSys messages, and onRecvMsg routes each message by
 * source pid to a handler that turns its fields into callbacks for stream state, record and cloud
 * file lists, deletions, icons and local recording. A separate path feeds outgoing audio and video
 * into write channels whose ids are held in fields, and destroy undoes init and closes those
 * channels.
 */
package com.taltavik.rvs.viewer;

import android.text.TextUtils;

import com.taltavik.cbp.CbpMessage;
import com.taltavik.cbp.CbpSys;
import com.taltavik.cbp.CbpSysCb;
import com.taltavik.rvs.internal.AvsLog;
import com.taltavik.rvs.jni.NativeChannel;
import com.taltavik.rvs.jni.NativeCommand;
import com.taltavik.rvs.jni.NativeConfig;
import com.taltavik.rvs.jni.NativeMedia;
import com.taltavik.rvs.viewer.bean.CloudFileInfo;
import com.taltavik.rvs.viewer.bean.MediaDataDesc;
import com.taltavik.rvs.viewer.bean.ReadAudioInfo;
import com.taltavik.rvs.viewer.bean.ReadVideoInfo;
import com.taltavik.rvs.viewer.bean.RecordFileInfo;
import com.taltavik.rvs.viewer.bean.StreamInfo;
import com.taltavik.rvs.viewer.bean.StreamerInfo;
import com.taltavik.rvs.viewer.callback.CloudFileIconCallback;
import com.taltavik.rvs.viewer.callback.CloudFileListCallback;
import com.taltavik.rvs.viewer.callback.CloudFilePerdayCallback;
import com.taltavik.rvs.viewer.callback.LocalRecordStateCallback;
import com.taltavik.rvs.viewer.callback.MediaStreamStateCallback;
import com.taltavik.rvs.viewer.callback.RecordFileDeleteListener;
import com.taltavik.rvs.viewer.callback.RecordFileListCallback;
import com.taltavik.rvs.viewer.callback.RecvJpegListener;
import com.taltavik.rvs.viewer.callback.RevStreamStateCallback;
import com.taltavik.rvs.viewer.constant.CloudResultCode;
import com.taltavik.rvs.viewer.constant.LocalRecordState;
import com.taltavik.rvs.viewer.constant.MediaStreamState;
import com.taltavik.rvs.viewer.constant.RvsJpegType;
import com.taltavik.rvs.viewer.constant.RvsRecordType;
import com.taltavik.rvs.viewer.dual.callback.VideoCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 媒体流实现类
 */
public final class Media implements CbpSysCb {

    // Logcat
    private static final String TAG = Media.class.getSimpleName();

    /*************************** Implement type ***************************************/

    /**
     * 媒体流状态回调{@link MediaStreamStateCallback}容器
     */
    private ArrayList<MediaStreamStateCallback> mediaStreamStateCallbacks = new ArrayList<>();

    /**
     * 录像文件列表回调{@link RecordFileListCallback}容器
     */
    private ArrayList<RecordFileListCallback> recordFileListCallbacks = new ArrayList<>();

    /**
     * 删除文件回调{@link RecordFileDeleteListener}容器
     */
    private ArrayList<RecordFileDeleteListener> recordFileDeleteListeners = new ArrayList<>();

    /**
     * 云录像文件列表回调
     */
    private ArrayList<CloudFileListCallback> cloudFileListCallbacks = new ArrayList<>();

    /**
     * 媒体流状态回调
     */
    private MediaStreamStateCallback mediaStreamStateCallback;

    /**
     * 本地录像状态回调
     */
    private LocalRecordStateCallback localRecordStateCallback;

    /**
     * 云录像文件计数回调，按日
     */
    private CloudFilePerdayCallback cloudFilePerdayCallback;

    /**
     * 云录像文件ICON回调
     */
    private CloudFileIconCallback cloudFileIconCallback;

    /**
     * 接收流（视频通话）状态回调
     */
    private RevStreamStateCallback revStreamStateCallback;

    /**
     * 接收流的音频频道
     */
    private long revAudioChannelid = 0;

    /**
     * 接收流的视频频道
     */
    private long revVideoChannelid = 0;

    /**
     * 接收流的音频格式
     */
    private MediaDataDesc revAudioFormat;

    /**
     * 接收流的视频格式
     */
    private MediaDataDesc revVideoFormat;

    /**
     * 接收流的被呼端CID
     */
    private long revAudioCid;

    /**
     * 接收流的被呼端CID对应的终端是RVS2.0还是RVS3.0
     */
    private boolean revAudioStreamerIsNew;

    /**
     * StreamInfo 容器
     */
    private Map<Long, StreamInfo> streamIdMap = new ConcurrentHashMap<>();
    /**
     * Extra mode value per stream id, put only by openBroadCastStream (1) and
     * openLocalRecordFileStream (2). Readers treat a missing entry as 0 and pass the value as the
     * last argument to native stop, description and frame calls. closeStream removes the entry
     * together with the streamIdMap entry.
     */
    private Map<Long, Integer> streamIdFlag = new ConcurrentHashMap<>();
    
    /**
     * Per-thread two-slot out array that getVideoRaw2 fills: slot 0 is read back as the timestamp
     * and slot 1 as the data length. ThreadLocal gives each reading thread its own array, so reads
     * running on different threads do not overwrite each other's values.
     */
    private ThreadLocal<long[]> jniVideoInfo = new ThreadLocal<long[]>() {
        @Override
        protected long[] initialValue() {
            return new long[2];
        }
    };

    /**
     * Audio counterpart of jniVideoInfo, filled by getAudioRaw2 with the timestamp in slot 0 and
     * the length in slot 1.
     */
    private ThreadLocal<long[]> jniAudioInfo = new ThreadLocal<long[]>() {
        @Override
        protected long[] initialValue() {
            return new long[2];
        }
    };

    /**
     * Per-thread result object returned by getVideoData. The same instance is reused and
     * overwritten by every later call from that thread, so a caller must copy any fields it needs
     * to keep.
     */
    private ThreadLocal<ReadVideoInfo> readVideoInfo = new ThreadLocal<ReadVideoInfo>() {
        @Override
        protected ReadVideoInfo initialValue() {
            return new ReadVideoInfo();
        }
    };

    /**
     * Per-thread result object returned by getAudioData, reused across calls from one thread in
     * the same way as readVideoInfo.
     */
    private ThreadLocal<ReadAudioInfo> readAudioInfo = new ThreadLocal<ReadAudioInfo>() {
        @Override
        protected ReadAudioInfo initialValue() {
            return new ReadAudioInfo();
        }
    };
    
    /**
     * Native singletons fetched once in the constructor. nativeCommand serves remote record file
     * queries, deletions and conversions. nativeMedia serves streams, decoders, cloud files and
     * write channels. nativeChannel serves init, destroy and the audio push.
     */
    private NativeCommand nativeCommand;

    private NativeMedia nativeMedia;

    private NativeChannel nativeChannel;

    /**
     * Set only after both native inits succeed and the callbacks are registered. It makes a second
     * init do nothing and return true, and destroy clears it so init can run again.
     */
    private boolean isInit = false;

    /*************************** Implement method ***************************************/

    Media() {
        // Init components
        nativeCommand = NativeCommand.getInstance();
        nativeMedia = NativeMedia.getInstance();
        nativeChannel = NativeChannel.getInstance();
    }

    /**
     * 初始化
     */
    boolean init(boolean showWaterMaker) {
    	// Initialises nativeMedia first and nativeChannel only if that returned 0. Any non-zero
    	// result makes the method return false without registering callbacks or setting isInit. On
    	// success this object is registered for each source pid that destroy later unregisters, so
    	// messages reach onRecvMsg only after both native parts report success.
    	boolean result = true;
		if (!isInit) {
			long alresult = nativeMedia.init(showWaterMaker);
			if (alresult != 0) {
				result = false;
			} else {
				alresult = nativeChannel.init();
				if (alresult != 0) {
					result = false;
				} else {
					result = true;
					// Register callbacks
					CbpSys.registerCallBack(12, this);
					CbpSys.registerCallBack(26, this);
					CbpSys.registerCallBack(28, this);
					CbpSys.registerCallBack(13, this);
					CbpSys.registerCallBack(11, this);
					CbpSys.registerCallBack(32, this);
					CbpSys.registerCallBack(30, this);
					this.isInit = true;
				}
			}
		}
        return result;
    }

    /**
     * 销毁
     */
    void destroy(boolean showWaterMaker) {
        // Unregister callbacks
        CbpSys.unregisterCallBack(12, this);
        CbpSys.unregisterCallBack(26, this);
        CbpSys.unregisterCallBack(28, this);
        CbpSys.unregisterCallBack(13, this);
        CbpSys.unregisterCallBack(11, this);
        CbpSys.unregisterCallBack(32, this);
        CbpSys.unregisterCallBack(30, this);
        
        // Destroy
        nativeChannel.destroy();
        nativeMedia.destroy(showWaterMaker);
        // Write channels opened by setRevVideoStreamProperty or startRevAudioStream are closed
        // only when their id is non-zero, because 0 is the value meaning no channel is open. Both
        // ids are then reset to 0 so the next init starts with none.
        if (0 != revVideoChannelid) {
        	nativeMedia.videoCloseWritenChannel(revVideoChannelid);
        }
        if (0 != revAudioChannelid) {
        	nativeMedia.audioCloseWritenChannel(revAudioChannelid);
        }
        
        // Reset
        revVideoChannelid = 0;
        revAudioChannelid = 0;
        this.isInit = false;
    }

    /**
     * 开启直播
     */
    public long openLiveStream(long avsCid, int camIndex, int quality, int audioEncType) {
    	// The new-streamer flag is decided once, here, from the streamer's SDK version and is
    	// stored with the stream, so every later call on this id takes the same native branch.
    	// Whatever id the native start returns becomes the map key and is returned to the caller,
    	// who passes it to each per-stream method and finally to closeStream.
    	StreamInfo streamInfo = new StreamInfo(avsCid, isNewStreamer(avsCid));
        long alresult = nativeMedia.startLiveStream(avsCid, streamInfo.isNewStreamer(), audioEncType, camIndex, quality);
        streamIdMap.put(alresult, streamInfo);
        return alresult;
    }

    /**
     * 开启远程录像文件播放
     */
    public long openRemoteRecordFileStream(long avsCid, String fileName) {
    	// Same bookkeeping as openLiveStream, but native code plays the named record file from the
    	// streamer.
    	StreamInfo streamInfo = new StreamInfo(avsCid, isNewStreamer(avsCid));
        long alResult = nativeMedia.startRecordStream(avsCid, streamInfo.isNewStreamer(), fileName);
        streamIdMap.put(alResult, streamInfo);
        return alResult;
    }

    /**
     * 开启云录像文件播放
     */
    public long openCloudRecordFileStream(long avsCid, String eid) {
        // The stream is started before the map is read because the key is the id returned here. If
        // that id already has an entry, only its cid is replaced and its decoders and description
        // are kept. Otherwise a new entry is made that is flagged as a new streamer without
        // checking the streamer's version.
        long alResult = nativeMedia.startCloudStream(avsCid, eid);
        StreamInfo streamInfo = streamIdMap.get(alResult);
        if (null == streamInfo) {
            streamIdMap.put(alResult, new StreamInfo(avsCid, true));
        } else {
            streamInfo.setAvscid(avsCid);
        }
        return alResult;
    }

    /**
     * 开启前端流
     */
    public long openBroadCastStream(String auCid) {
    	// The cid stored for this stream is a fixed value parsed from a literal, not auCid. The
    	// entry is flagged as a new streamer and gets streamIdFlag 1.
    	final long avsCid = Long.parseLong("12345");
    	StreamInfo streamInfo = new StreamInfo(avsCid, true);
        long alResult = nativeMedia.startBroadCastStream(auCid);
        streamIdMap.put(alResult, streamInfo);
        streamIdFlag.put(alResult, 1);
        return alResult;
	}

    /**
     * 本地文件播放
     */
	public long openLocalRecordFileStream(String filePath) {
    	// Same as openBroadCastStream but with its own fixed cid and streamIdFlag 2, and native
    	// code plays the file at filePath.
    	final long avsCid = Long.parseLong("12346");
    	StreamInfo streamInfo = new StreamInfo(avsCid, true);
    	long alResult = nativeMedia.startLocalRecordFileStream(filePath);
        streamIdMap.put(alResult, streamInfo);
        streamIdFlag.put(alResult, 2);
        return alResult;
	}
    /**
     * 关闭流
     */
    public void closeStream(long streamId) {
        // An unknown id is only logged. For a known id the stream is stopped with the flag it was
        // opened with, and then both decoder handles held by the entry are destroyed. The map
        // entries are removed last because the handles are read from the entry.
        StreamInfo streamInfo = streamIdMap.get(streamId);
        if (null == streamInfo) {
            AvsLog.e(Media.class, "closeStream()", "streamInfo not found.");
        } else {
        	int flag = 0;
        	if(streamIdFlag.get(streamId) !=null){
        		flag = streamIdFlag.get(streamId);
        	}
        	
            // Stop stream
            nativeMedia.stopStream(streamInfo.isNewStreamer(), streamId, flag);

            nativeMedia.destroyVideoDecoder(streamInfo.getVideoDecoder());

            nativeMedia.destroyAudioDecoder(streamInfo.getAudioDecoder());
            // Remove record
            streamIdMap.remove(streamId);
            streamIdFlag.remove(streamId);
        }
    }

    /**
     * 设置媒体流状态回调
     */
    public void setMediaStreamStateCallback(MediaStreamStateCallback callback) {
        // A null callback is ignored, so passing null cannot clear this single callback. It is
        // notified in addition to, and after, the callbacks in mediaStreamStateCallbacks.
        if (null != callback) {
            this.mediaStreamStateCallback = callback;
        }
    }
    
    /**
     * 添加媒体流状态回调
     */
    public void addMediaStreamStateCallback(MediaStreamStateCallback callback) {
        if (null != callback) {
            // Adds without checking for duplicates, so a callback added twice is notified twice
            // for each state message.
            mediaStreamStateCallbacks.add(callback);
        }
    }
    
    /**
     * 移除媒体流状态回调
     */
    public void removeMediaStreamStateCallback(MediaStreamStateCallback callback) {
        if (null != callback && this.mediaStreamStateCallbacks.contains(callback)) {
            mediaStreamStateCallbacks.remove(callback);
        }
    }

    public void setLocalRecordStateCallback(LocalRecordStateCallback callback) {
        // Unlike setMediaStreamStateCallback, this accepts null, which stops local record state
        // delivery.
        this.localRecordStateCallback = callback;
    }

    /**
     * 获取流描述
     */
    public MediaDataDesc getStreamDesc(long streamdId) {
        // Returns null for an unknown id. Otherwise it returns a new description filled by native
        // code, which is also saved on the entry for resampleAudio and startLocalRecord.
        MediaDataDesc desc = null;
        StreamInfo streamInfo = streamIdMap.get(streamdId);
        if (null == streamInfo) {
            AvsLog.e(Media.class, "getStreamDesc()", "streamInfo not found.");
        } else {
            // Init
            desc = new MediaDataDesc();

            int flag = 0;
        	if(streamIdFlag.get(streamdId) !=null){
        		flag = streamIdFlag.get(streamdId);
        	}
        	
            // Get media data description
            long videoDecoder = nativeMedia.getMediaDes(desc, streamInfo.isNewStreamer(), streamdId, streamInfo.getVideoDecoder(),flag);
            // The current video decoder handle goes into getMediaDes and the returned handle
            // replaces it, so on repeated calls the entry keeps whatever handle native code
            // returns. A result of 0 leaves the choice to the checks below.
            streamInfo.setVideoDecoder(videoDecoder);

            // Save description
            streamInfo.setDesc(desc);

            // Create decoders that the native side did not provide
            if (streamInfo.getVideoDecoder() == 0 && desc.getVideoWidth() > 0 && desc.getVideoHeight() > 0) {
                // For example, a 1280x720 description on an entry with no decoder gets one built
                // from its video type. A zero width or height leaves the handle at 0, so a later
                // call can try again. The audio decoder is created the same way, once, and only
                // when the sample rate is positive.
                streamInfo.setVideoDecoder(nativeMedia.initVideoDecoder(desc.getVideoType().intValue()));
            }
            if (streamInfo.getAudioDecoder() == 0 && (desc.getSampRate() > 0 ) ) {
                streamInfo.setAudioDecoder(nativeMedia.initAudioDecoder(desc.getAudioType().intValue()));
            }
        }
        return desc;
    }
    
    public void resampleAudio(long streamdId, int sampRate) {
    	// Takes channel count, depth and source sample rate from the description saved by
    	// getStreamDesc, so getStreamDesc must have run first. Without it the stream is logged as
    	// not found even if the id is known. sampRate is the target rate handed to native code.
    	StreamInfo streamInfo = streamIdMap.get(streamdId);
    	if(null != streamInfo && streamInfo.getDesc() != null) {
    		nativeMedia.resampleAudio(streamInfo.getAudioDecoder(), streamInfo.getDesc().getChannel(), streamInfo.getDesc().getDepth(), streamInfo.getDesc().getSampRate(), sampRate);
    	} else {
    		AvsLog.e(Media.class, "resampleAudio()", "streamInfo not found.");
    	}
    }

    /**
     * 获取映射流视频数据
     * @return 时间戳和数据长度，流不存在时为null
     */
    public ReadVideoInfo getVideoData(long streamdId, byte[] data) {
        // Native code copies the raw frame into data and writes the timestamp and length into this
        // thread's jniVideoInfo. Those two values are then copied into the thread's reused
        // ReadVideoInfo.
        ReadVideoInfo info = null;
        StreamInfo streamInfo = streamIdMap.get(streamdId);
        if (null == streamInfo) {
            AvsLog.e(Media.class, "getVideoData()", "streamInfo not found.");
        } else {
            // Get video raw data and information
            nativeMedia.getVideoRaw2(streamInfo.isNewStreamer(), streamdId, data, jniVideoInfo.get());
            readVideoInfo.get().setTimestamp(jniVideoInfo.get()[0]);
            readVideoInfo.get().setDataLength(jniVideoInfo.get()[1]);
            info = readVideoInfo.get();
        }
        return info;
    }

    /**
     * Get decoded video data
     */
    public int getVideoDecodedData(long streamdId, byte[] y, byte[] u, byte[] v) {
        // Returns the length native code reports, or 0 for an unknown id. This overload passes no
        // size array and always passes flag 0, whatever streamIdFlag holds.
        int decodedDataLength = 0;
        StreamInfo streamInfo = streamIdMap.get(streamdId);
        if (null == streamInfo) {
            AvsLog.e(Media.class, "getVideoDecodedData()", "streamInfo not found.");
        } else {
            // Get decoded video data
            decodedDataLength = nativeMedia.getYUVFrame(streamInfo.isNewStreamer(), streamdId, streamInfo.getVideoDecoder(), y, u, v, null,0);
        }
        return decodedDataLength;
    }
    
    /**
     * Get decoded video data
     */
    public int getVideoDecodedData(long streamdId, byte[] y, byte[] u, byte[] v, int[] size) {
        // Same as the four-argument form, but it passes size to native code along with the
        // stream's flag, which is 0 when none was set.
        int decodedDataLength = 0;
        StreamInfo streamInfo = streamIdMap.get(streamdId);
        if (null == streamInfo) {
            AvsLog.e(Media.class, "getVideoDecodedData()", "streamInfo not found.");
        } else {
        	int flag = 0;
        	if(streamIdFlag.get(streamdId) !=null){
        		flag = streamIdFlag.get(streamdId);
        	}
        	
            // Get decoded video data
        	decodedDataLength = nativeMedia.getYUVFrame(streamInfo.isNewStreamer(), streamdId, streamInfo.getVideoDecoder(), y, u, v, size, flag);
        }
        return decodedDataLength;
    }
    
    /**
     * Get Ex decoded video data
     */
    public int getVideoDecodedDataEx(long streamdId, byte[] y, byte[] u, byte[] v, int[] size){
    	// Same lookup and flag handling as getVideoDecodedData with size, but it calls
    	// getYUVFrameEx. The log tag still names getVideoDecodedData.
    	int decodedDataLength = 0;
        StreamInfo streamInfo = streamIdMap.get(streamdId);
        if (null == streamInfo) {
            AvsLog.e(Media.class, "getVideoDecodedData()", "streamInfo not found.");
        } else {
        	int flag = 0;
        	if(streamIdFlag.get(streamdId) !=null){
        		flag = streamIdFlag.get(streamdId);
        	}
        	
            // Get decoded video data
        	decodedDataLength = nativeMedia.getYUVFrameEx(streamInfo.isNewStreamer(), streamdId, streamInfo.getVideoDecoder(), y, u, v, size, flag);
        }
        return decodedDataLength;
    }

    /**
     * 获取音频数据
     * @return 时间戳和数据长度，流不存在时为null
     */
    public ReadAudioInfo getAudioData(long streamdId, byte[] data) {
        // Audio counterpart of getVideoData: the result object is per thread and reused, and null
        // means the id is unknown.
        ReadAudioInfo info = null;
        StreamInfo streamInfo = streamIdMap.get(streamdId);
        if (null == streamInfo) {
            AvsLog.e(Media.class, "getAudioData()", "streamInfo not found.");
        } else {
            // Get audio raw data and information
            nativeMedia.getAudioRaw2(streamInfo.isNewStreamer(), streamdId, data, jniAudioInfo.get());
            readAudioInfo.get().setTimestamp(jniAudioInfo.get()[0]);
            readAudioInfo.get().setDataLength(jniAudioInfo.get()[1]);
            info = readAudioInfo.get();
        }
        return info;
    }

    /**
     * Get decoded audio data
     */
    public int getAudioDecodedData(long streamdId, byte[] audioData) {
    	// Byte-array PCM read that passes no flag, unlike the short-array overload below.
    	int decodedDataLength = 0;
        StreamInfo streamInfo = streamIdMap.get(streamdId);
        if (null == streamInfo) {
            AvsLog.e(Media.class, "getAudioDecodedData()", "streamInfo not found.");
        } else {
            // Get decoded audio data
            decodedDataLength = nativeMedia.getPcmFrame(streamInfo.isNewStreamer(), streamdId, streamInfo.getAudioDecoder(), audioData);
        }
        return decodedDataLength;
    }
    
    /**
     * Get decoded audio data
     */
    public int getAudioDecodedData(long streamdId, short[] audioData) {
    	// Short-array PCM read that passes the stream's flag, or 0 when the stream has none.
    	int decodedDataLength = 0;
        StreamInfo streamInfo = streamIdMap.get(streamdId);
        if (null == streamInfo) {
            AvsLog.e(Media.class, "getAudioDecodedData()", "streamInfo not found.");
        } else {
        	int flag = 0;
        	if(streamIdFlag.get(streamdId) !=null){
        		flag = streamIdFlag.get(streamdId);
        	}
        	
        	// Get decoded audio data
        	decodedDataLength = nativeMedia.getPcmFrame2(streamInfo.isNewStreamer(), streamdId, streamInfo.getAudioDecoder(), audioData,flag);
        }
        return decodedDataLength;
    }

    /**
     * 暂停流
     */
    public void pauseStream(long streamdId) {
    	// Pause, resume and seek only forward the id and its new-streamer flag to native code, and
    	// unknown ids are logged and ignored.
    	StreamInfo streamInfo = streamIdMap.get(streamdId);
        if (null == streamInfo) {
            AvsLog.e(Media.class, "pauseStream()", "streamInfo not found.");
        } else {
        	nativeMedia.pauseStream(streamInfo.isNewStreamer(), streamdId);
        }
    }

    /**
     * 恢复流
     */
    public void resumeStream(long streamdId) {
    	StreamInfo streamInfo = streamIdMap.get(streamdId);
        if (null == streamInfo) {
            AvsLog.e(Media.class, "resumeStream()", "streamInfo not found.");
        } else {
        	nativeMedia.resumeStream(streamInfo.isNewStreamer(), streamdId);
        }
    }

    /**
     * 跳转到指定播放时间
     */
    public void seekStream(long streamdId, int skip) {
    	StreamInfo streamInfo = streamIdMap.get(streamdId);
        if (null == streamInfo) {
            AvsLog.e(Media.class, "seekStream()", "streamInfo not found.");
        } else {
        	// skip is passed unchanged as the play time to set.
        	nativeMedia.setPlayTime(streamInfo.isNewStreamer(), streamdId, skip);
        }
    }

    /**
     * 开始本地录像
     */
    public boolean startLocalRecord(long streamdId, String filePath) {
        // Returns true only when native code returns 0. Width and height come from the saved
        // description, so getStreamDesc must have run for this id first.
        boolean result = false;
        StreamInfo streamInfo = streamIdMap.get(streamdId);
        if (null == streamInfo) {
            AvsLog.e(Media.class, "startLocalRecord()", "streamId not found.");
        } else {
        	long alResult = nativeMedia.startLocalRecord(streamInfo.isNewStreamer(), streamdId, filePath,
                    streamInfo.getDesc().getVideoWidth(), streamInfo.getDesc().getVideoHeight());
            result = (0 == alResult);
        }
        return result;
    }

    /**
     * 停止本地录像
     */
    public boolean stopLocalRecord(long streamdId) {
        boolean result = false;
        StreamInfo streamInfo = streamIdMap.get(streamdId);
        if (null == streamInfo) {
            AvsLog.e(Media.class, "stopLocalRecord()", "streamInfo not found.");
        } else {
            // True only for a 0 native result, and false for an unknown id as well.
            result = (0 == nativeMedia.stopLocalRecord(streamInfo.isNewStreamer(), streamdId));
        }
        return result;
    }

    /**
     * 请求直播状态图片
     */
    public long requestJpeg(long avsCid, int camIndex, int quality, RvsJpegType jpegType, RecvJpegListener listener) {
        // The listener is handed to nativeMedia before the request is sent, so it is in place when
        // the image arrives. jpegType is sent as its int value, and the native result is returned
        // unchanged.
        nativeMedia.setRecvJpegListener(listener);
        return nativeMedia.getJpegLive(avsCid, camIndex, quality, jpegType.intValue());
    }

    /**
     * 请求录像状态图片
     */
    public long requestJpegFile(long avsCid, String fileName, RecvJpegListener listener) {
        // Same as requestJpeg, but it asks for an image of the named record file.
        nativeMedia.setRecvJpegListener(listener);
        return nativeMedia.getJpegFile(avsCid, fileName);
    }

    /**
     * 设置录像文件回调
     */
    public void setRecordFilesCallback(RecordFileListCallback fileListCallabck, RecordFileDeleteListener fileDeleteListener) {
        // Each listener is added only once, using contains. The two arguments are handled
        // independently, so one list can grow while the other stays the same.
        if (!this.recordFileListCallbacks.contains(fileListCallabck)) {
            this.recordFileListCallbacks.add(fileListCallabck);
        }
        if (!this.recordFileDeleteListeners.contains(fileDeleteListener)) {
            this.recordFileDeleteListeners.add(fileDeleteListener);
        }
    }

    /**
     * 移除录像文件回调
     */
    public void removeRecordFilesCallback(RecordFileListCallback fileListCallabck, RecordFileDeleteListener fileDeleteListener) {
        // Removes each listener if it is present; absent ones are ignored.
        if (this.recordFileListCallbacks.contains(fileListCallabck)) {
            this.recordFileListCallbacks.remove(fileListCallabck);
        }
        if (this.recordFileDeleteListeners.contains(fileDeleteListener)) {
            this.recordFileDeleteListeners.remove(fileDeleteListener);
        }
    }

    /**
     * 查询终端录像文件列表
     */
    public long requestStreamerRecordFiles(long avsCid, int camIndex, int pageIndex, int num, String startTime, String endTime, RvsRecordType rvsRecordType) {
        // Returns whatever native code returns. The file list arrives later as a message whose
        // first field is read as the request id, and handleCmdMsg or handleOldCmdMsg passes it to
        // every RecordFileListCallback.
        return nativeCommand.searchRmtRecordFileList(avsCid, camIndex, pageIndex, num, startTime, endTime, rvsRecordType.intValue());
    }

    /**
     * 按文件名删除终端录像文件
     */
    public long removeRecordFileByName(long avsCid, String fileName, RvsRecordType rvsRecordType) {
        // The outcome arrives later as a message. Each RecordFileDeleteListener then gets success
        // only when that message's status field is 0.
        return nativeCommand.delRmtRecordFileByName(avsCid, fileName, rvsRecordType.intValue());
    }

    /**
     * 按时间段删除终端录像文件
     */
    public long removeRecordFilesByTime(long avsCid, int camIndex, String startTime, String endTime, RvsRecordType rvsRecordType) {
        return nativeCommand.delRmtRecordFileByTime(avsCid, camIndex, startTime, endTime, rvsRecordType.intValue());
    }

    /**
     * Single holder: a new callback replaces the previous one, and null stops per-day count
     * delivery.
     */
    public void setCloudFilePerdayCallback(CloudFilePerdayCallback callback) {
        this.cloudFilePerdayCallback = callback;
    }

    /**
     * List without duplicates; each listed callback receives every cloud file list result.
     */
    public void setCloudFileListCallback(CloudFileListCallback callback) {
        if (!this.cloudFileListCallbacks.contains(callback)) {
            this.cloudFileListCallbacks.add(callback);
        }
    }

    public void removeCloudFileListCallback(CloudFileListCallback callback) {
        if (this.cloudFileListCallbacks.contains(callback)) {
            this.cloudFileListCallbacks.remove(callback);
        }
    }

    /**
     * Single holder; null stops icon delivery.
     */
    public void setCloudFileIconCallback(CloudFileIconCallback callback) {
        this.cloudFileIconCallback = callback;
    }

    /**
     * 查询云端文件数量，按日
     */
    public long requestCloudFileCountPerDay(long avsCid) {
        // The per-day counts arrive later in handleMonitorMsg, message id 2.
        return nativeMedia.getFileNumPerDay(avsCid);
    }

    /**
     * 查询云端文件列表
     */
    public long requestCloudRecordFiles(long avsCid, int camIndex, int pageIndex, int num, String day, RvsRecordType rvsRecordType) {
        // The native argument order puts the record type before the camera index. The list arrives
        // later in handleMonitorMsg, message id 4.
        return  nativeMedia.searchFileInfoList(avsCid, rvsRecordType.intValue(), camIndex, pageIndex, num, day);
    }

    /**
     * 请求云文件Icon
     */
    public long requestCloudFileIcon(long avsCid, String eid) {
        // The icon bytes arrive later, with the eid, in handleMonitorMsg, message id 3.
        return  nativeMedia.getFileIcon(avsCid, eid);
    }

    /**
     * 设置接收视频流的属性
     */
    public void setRevVideoStreamProperty(MediaDataDesc videoDataDesc) {
        // Saves the format, closes any open video write channel and opens a new one from the
        // format's type, width and height. The new id is the one writeRevVideoStreamData writes to
        // and the one video notices are compared against in handleMonitorMsg.
        revVideoFormat = videoDataDesc;

        // Close previous channel
        if (0 != revVideoChannelid) {
            nativeMedia.videoCloseWritenChannel(revVideoChannelid);
        }

        // Open video channel
        revVideoChannelid = nativeMedia.videoOpenWritenChannel(0, 0, revVideoFormat.getVideoType().intValue(), revVideoFormat.getVideoWidth(), revVideoFormat.getVideoHeight());
        AvsLog.i(Media.class, "setRevVideoStreamProperty()", "revVideoChannelid = "+revVideoChannelid);
    }

    /**
     * 写入接收视频流数据
     */
    public void writeRevVideoStreamData(byte[] data) {
        // Writes to the current revVideoChannelid, so setRevVideoStreamProperty has to be called
        // first.
        nativeMedia.videoWriteData(revVideoChannelid, data);
    }

    /**
     * 设置接收音频流的属性
     */
    public void setRevAudioStreamProperty(MediaDataDesc audioDataDesc) {
        // Only stores the format. startRevAudioStream opens the channel from it, so this must be
        // called before that.
        revAudioFormat = audioDataDesc;
    }

    /**
     * 写入接收音频流数据
     */
    public void writeRevAudioStreamData(short[] audioData, int sizeInShort) {
        // A null array or a non-positive size is dropped. Otherwise the samples go to the current
        // audio channel along with the cid and new-streamer flag saved by startRevAudioStream.
        if (null != audioData && sizeInShort > 0) {
            nativeMedia.audioWriteData(revAudioCid, revAudioStreamerIsNew, revAudioChannelid, audioData, sizeInShort);
        }
    }

    /**
     * 写入接收音频流数据
     */
    public void writeRevAudioStreamData(byte[] audioData, int sizeInByte) {
        // Byte form of the write above, with the same guard.
        if (null != audioData && sizeInByte > 0) {
            nativeMedia.audioWriteData2(revAudioCid, revAudioStreamerIsNew, revAudioChannelid, audioData, sizeInByte);
        }
    }

    /**
     * 开启接收音频流
     * @return streamid
     */
    public long startRevAudioStream(long avsCid) {
        // Close previous channel
        if (0 != revAudioChannelid) {
            // An open channel is closed first, so a restart does not leave the previous channel
            // open.
            nativeMedia.audioCloseWritenChannel(revAudioChannelid);
        }

        // Open audio channel
        revAudioChannelid = nativeMedia.audioOpenWritenChannel(0, revAudioFormat.getAudioType().intValue(), revAudioFormat.getSampRate(), revAudioFormat.getChannel(), revAudioFormat.getDepth());

        // Start stream
        revAudioCid = avsCid;
        // The cid and version flag are saved for the audio write methods. The value returned by
        // the native push start is given back to the caller as the stream id for
        // stopRevAudioStream.
        revAudioStreamerIsNew = isNewStreamer(avsCid);
        return nativeChannel.pushAudioStart(avsCid, 0);
    }

    /**
     * 停止接收流
     */
    public void stopRevAudioStream(long streamId) {
        // Stops the push, then closes the audio write channel and resets its id to 0, so destroy
        // and the next start find no open channel.
        nativeChannel.pushAudioStop(streamId);
        
        // Close channel
        nativeMedia.audioCloseWritenChannel(revAudioChannelid);

        // Reset
        revAudioChannelid = 0;
    }

    /**
     * 获取接收流音频频道
     */
    public long getAudioWriteChannel() {
        // 0 when no audio write channel is open.
        return revAudioChannelid;
    }

    /**
     * 获取接收流视频频道
     */
    public long getVideoWriteChannel() {
        return revVideoChannelid;
    }

    /**
     * 判断被呼端是RVS2.0还是RVS3.0
     */
    private boolean isNewStreamer(long streamerCid) {
        // True when the streamer's SDK version string compares at or above "3.0.0" as text. For
        // example, "3.1.2" gives true and "2.9.0" gives false. Missing streamer info or an empty
        // version gives false.
        boolean result = false;
        StreamerInfo streamerInfo = NativeConfig.getInstance().getStreamerInfo(streamerCid);
        if (null != streamerInfo) {
            String version = streamerInfo.getSdkVersion();
            if (!TextUtils.isEmpty(version)) {
                if (version.compareTo("3.0.0") >= 0) {
                    result = true;
                }
            }
        }
        return result;
    }
    
    @Override
    public int onRecvMsg(CbpMessage msg) {
        // Dispatches on the message's source pid to the matching handler. Other pids fall through,
        // and the method always returns 0.
        AvsLog.i(Media.class, "onRecvMsg()", "CbpMessage = "+msg);
        switch (msg.getSrcPid()) {
            case 12:
                handleChannelMsg(msg);
                break;
            case 26:
                handleCmdMsg(msg);
                break;
            case 28:
                handleOldCmdMsg(msg);
                break;
            case 11:
                handleMonitorMsg(msg);
                break;
            case 32:
            	handleRtmpMsg(msg);
                break;
            case 30:
            	handleCbstPlayerMsg(msg);
                break;
            default:
                break;
        }
        return 0;
    }
    
    private void handleChannelMsg(CbpMessage msg) {
    	switch(msg.getMsgID()){
    		// 接收流(视频通话)状态
		    case 0:
		        // Only message id 0 is handled, and only when a receive-stream state callback is
		        // set. Field 1 gives the stream id and field 0 the state value.
		        if (null != revStreamStateCallback) {
		            // Extract
		            long revStreamId = msg.getXXLSIZE(1, 0);
		            int mediaStreamState = msg.getUI(0, -1);
		            
		            // Callback
		            revStreamStateCallback.onRevStreamState(revStreamId, MediaStreamState.valueOfInt(mediaStreamState));
		        }
		        break;
		    default:
		    	break;
    	}
    }


    private void handleCmdMsg(CbpMessage msg) {
        switch (msg.getMsgID()){
            // 录像文件列表
            case 30:
            	 // In a file list result, status field 1 equal to 0 means success. Field 202 then
            	 // gives the total, field 203 the count in this page, and field 200 the native
            	 // address the files are converted from. On failure every callback gets counts of
            	 // 0 and a null array.
            	 if(recordFileListCallbacks != null) {
                     // Extract
                     long reqId = msg.getXXLSIZE(0, 0);
                     int alResult = msg.getUI(1, -1);
                     
                     // Callback
                     if (alResult == 0) {
                    	 int totalCnt  = msg.getUI(202,  0);
                         int curCount = msg.getUI(203, 0);
                         long addressPtr = msg.getHandle(200);
                         // Convert
                         RecordFileInfo[] files = nativeCommand.getRecordFileByAddress(addressPtr, curCount);
                         
                         if (null != recordFileListCallbacks && this.recordFileListCallbacks.size() > 0) {
                             for (RecordFileListCallback callback: recordFileListCallbacks) {
                                 callback.onRecordFileList(reqId, totalCnt, curCount, files);
                             }
                         }
                     } else {
                         if (null != recordFileListCallbacks && this.recordFileListCallbacks.size() > 0) {
                             for (RecordFileListCallback callback: recordFileListCallbacks) {
                                 callback.onRecordFileList(reqId, 0, 0, null);
                             }
                         }
                     }
                 }
            	break;
            // 删除录像文件
            case 20:
            	 // In a delete result, success means status field 1 equals 0. Every listener gets
            	 // the request id and that flag.
            	 if(recordFileDeleteListeners != null) {
                     // Extract
                     long reqId = msg.getXXLSIZE(0, 0);
                     boolean isDelSuccess = msg.getUI(1, -1) == 0;
                     
                     // Callback
                     if (null != recordFileDeleteListeners && this.recordFileDeleteListeners.size() > 0) {
                         for (RecordFileDeleteListener callback: recordFileDeleteListeners) {
                             callback.onFileDeleteStatus(reqId, isDelSuccess);
                         }
                     }
                 }
            	break;
            default:
            	break;
        }
    }

    /**
     * Same message ids as handleCmdMsg but from the other source pid. Here the page count is read
     * from field 202, the conversion uses getRecordFileByAddress2, and callbacks always get a
     * total of 0.
     */
    private void handleOldCmdMsg(CbpMessage msg) {
        switch (msg.getMsgID()) {
            // 录像文件列表
            case 30:
                if(recordFileListCallbacks != null) {
                    // Extract
                    long reqId = msg.getXXLSIZE(0, 0);
                    int alResult = msg.getUI(1, -1);

                    // Callback
                    if (alResult == 0) {
                        int curCount = msg.getUI(202, 0);
                        long addressPtr = msg.getHandle(200);
                        // Convert
                        RecordFileInfo[] files = nativeCommand.getRecordFileByAddress2(addressPtr, curCount);

                        if (null != recordFileListCallbacks && this.recordFileListCallbacks.size() > 0) {
                            for (RecordFileListCallback callback: recordFileListCallbacks) {
                                callback.onRecordFileList(reqId, 0, curCount, files);
                            }
                        }
                    } else {
                        if (null != recordFileListCallbacks && this.recordFileListCallbacks.size() > 0) {
                            for (RecordFileListCallback callback: recordFileListCallbacks) {
                                callback.onRecordFileList(reqId, 0, 0, null);
                            }
                        }
                    }
                }
                break;
            // 删除录像文件
            case 20:
                if(recordFileDeleteListeners != null) {
                    // Extract
                    long reqId = msg.getXXLSIZE(0, 0);
                    boolean isDelSuccess = msg.getUI(1, -1) == 0;

                    // Callback
                    if (null != recordFileDeleteListeners && this.recordFileDeleteListeners.size() > 0) {
                        for (RecordFileDeleteListener callback: recordFileDeleteListeners) {
                            callback.onFileDeleteStatus(reqId, isDelSuccess);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    private void handleMonitorMsg(CbpMessage msg) {
        switch (msg.getMsgID()){
            // 媒体流状态
            case 0: {
                // Extract
                long streamId = msg.getHandle(3);
                int alResult = msg.getUI(0, -1);
                MediaStreamState state = MediaStreamState.valueOfInt(alResult);

                // Callback
                if(mediaStreamStateCallbacks.size() > 0){
                	// Each listed callback is told first, skipping null entries, and then the
                	// single callback from setMediaStreamStateCallback.
                	for(MediaStreamStateCallback callback : mediaStreamStateCallbacks){
                		if(callback != null){
                			callback.onMediaStreamState(streamId, state);
                		}
                	}
                }
                
                if (null != mediaStreamStateCallback) {
                    mediaStreamStateCallback.onMediaStreamState(streamId, state);
                }
            	break;
            }
            // 云录像文件按日计数
            case 2:
            	if(cloudFilePerdayCallback != null){
                    // Extract
                    long reqId = msg.getXXLSIZE(21, 0);
                    // The native address in field 23 and the day count in field 22 are turned into
                    // an int array. The start day and result code go to the callback unchanged.
                    long avsCid = msg.getXXLSIZE(2, 0);
                    int dayCount = msg.getUI(22, 0);
                    long addressPtr = msg.getHandle(23);
                    int resultCode = msg.getUI(25, 0);
                    String startDay = msg.getStr(24);
                    
                    // Convert
                    int[] perDayCountArray = nativeMedia.getCloudFileCountPerdayArray(addressPtr, dayCount);

                    // Callback
                    cloudFilePerdayCallback.onCloudFilePerday(reqId, avsCid, perDayCountArray, dayCount, startDay, CloudResultCode.valueOfInt(resultCode));
                }
                break;
            // 云录像文件ICON
            case 3:
            	if(cloudFileIconCallback!=null){
                    // Extract
                    String eid = msg.getStr(29);
                    // The icon bytes are copied out of native memory from the address in field 30,
                    // with the size taken from field 31.
                    long avsCid = msg.getXXLSIZE(2, 0);
                    int iIconSize = msg.getUI(31, 0);
                    long addressPtr = msg.getHandle(30);
                    
                    // Convert
                    byte[] iconData = nativeMedia.getCloudIconData(addressPtr, iIconSize);

                    // Callback
                    cloudFileIconCallback.onRecvCloudFileIcon(avsCid, eid, iconData);
                }
                break;
            // 云录像文件列表
            case 4:
        		if(cloudFileListCallbacks != null){
                    // Extract
                    long reqId = msg.getXXLSIZE(21, 0);
                    // The file array is built from the address in field 27 and the count in field
                    // 26 before the loop, so every callback receives the same array instance.
                    long avsCid = msg.getXXLSIZE(2, 0);
                    int fileCount = msg.getUI(26, 0);
                    long addressPtr = msg.getHandle(27);
                    int resultCode = msg.getUI(25, 0);
                    
                    // Convert
                    CloudFileInfo[] cloudFileList = nativeMedia.getCloudFileArray(addressPtr, fileCount);

                    // Callback
                    if (cloudFileListCallbacks.size() > 0) {
                        for (CloudFileListCallback callback: cloudFileListCallbacks) {
                            callback.onCloudFileList(reqId, avsCid, cloudFileList, CloudResultCode.valueOfInt(resultCode));
                        }
                    }
                }
            	break;
            // 本地录像状态
            case 5:
                // The value in field 25, read with -1 as the default argument, is mapped to a
                // LocalRecordState.
                if(localRecordStateCallback != null){
                    // Extract
                    int alResult = msg.getUI(25, -1);

                   // Callback
                    localRecordStateCallback.onLocalRecordState(LocalRecordState.valueOfInt(alResult));
                }
            	break;
            // 视频数据通知
            case 10:
            	// Delivered only when setVideoCallback succeeded, and only for the channel opened
            	// by setRevVideoStreamProperty. Field 32 equal to 1 means data is present.
            	if(videoCallback != null){
                    // Extract
                    boolean hasData = msg.getUI(32, 0) == 1;
                    long channel = msg.getHandle(8);
                    AvsLog.e(Media.class, "channel = "+channel);
                    
                	if(channel == this.revVideoChannelid){
                		videoCallback.onVideoDataNotify(hasData);
                	}
                }
            	break;
            default:
            	break;
        }
    }
    
    private void handleRtmpMsg(CbpMessage msg) {
    	// Message id 1 carries the stream id as a handle in field 3 and the state in field 0. It
    	// is delivered to the state callbacks in the same order as monitor message id 0.
    	switch(msg.getMsgID()){
	    	case 1:
	    		// Extract
	            long streamId = msg.getHandle(3);
	            MediaStreamState state = MediaStreamState.valueOfInt(msg.getUI(0, -1));
	            
	            // Callback
	            if (mediaStreamStateCallbacks.size() > 0) {
					for (MediaStreamStateCallback callback : mediaStreamStateCallbacks) {
						if (null != callback) {
							callback.onMediaStreamState(streamId, state);
						}
					}
				}
	            
	            if (null != mediaStreamStateCallback) {
	                mediaStreamStateCallback.onMediaStreamState(streamId, state);
	            }
        		break;
        	default:
        		break;
    	}
    }
    
    private void handleCbstPlayerMsg(CbpMessage msg) {
    	switch(msg.getMsgID()){
    		case 0:
			      // Extract
			      long streamId = msg.getUI(0, -1);
			      // Here the stream id is read as an int from field 0 and widened to long, and the
			      // state comes from field 1: the reverse field layout of the other state
			      // messages.
			      MediaStreamState state = MediaStreamState.valueOfInt(msg.getUI(1, -1));
			      
			      // Callback
			      if (mediaStreamStateCallbacks.size() > 0) {
						for (MediaStreamStateCallback callback : this.mediaStreamStateCallbacks) {
							if (null != callback) {
								callback.onMediaStreamState(streamId, state);
							}
						}
					}
			      if (null != mediaStreamStateCallback) {
			          mediaStreamStateCallback.onMediaStreamState(streamId, state);
			      }
    			break;
    		default:
    			break;
    	}
    }

    public int getVideoStreamCnt(long streamdId) {
        // Passes the id straight to native code without looking it up in streamIdMap.
        return nativeMedia.getVideoStreamCnt(streamdId);
    }
    
    /**
     * Set only through setVideoCallback while two-way video is on, and read by handleMonitorMsg
     * for message id 10.
     */
    private VideoCallback videoCallback;
    
    public void setVideoCallback(VideoCallback callback) {
    	// A call made when the viewer is not in two-way video mode is logged and ignored. The
    	// methods below use the same guard.
    	if(!Viewer.getViewer().isTwoWayVideo()) {
    		AvsLog.e(Media.class, "setVideoCallback()", "not two-way video!!!");
    		return;
    	}
    	
    	this.videoCallback = callback;
    }

	public void addTimewatermark(byte[] buf) {
		if(!Viewer.getViewer().isTwoWayVideo()) {
    		AvsLog.e(Media.class, "addTimewatermark()", "not two-way video!!!");
    		return;
    	}
		
		// buf is passed unchanged to native code.
		nativeMedia.addTimewatermark(buf);
	}

	/**
	 * Two-way video write that targets the current video write channel set by
	 * setRevVideoStreamProperty.
	 */
	public void writeRevVideoStreamData(byte[] buffer, int offset, int size, boolean isIFrame) {
		if(!Viewer.getViewer().isTwoWayVideo()) {
    		AvsLog.e(Media.class, "writeRevVideoStreamData()", "not two-way video!!!");
    		return;
    	}
		
		if(null != buffer) {
			// The size and I-frame flag go to native with the frame, which is copied out first when
			// it starts at an offset. A null buffer is skipped.
			nativeMedia.videoWriteData2(revVideoChannelid, offset == 0 ? buffer : Arrays.copyOfRange(buffer, offset, offset + size), size, isIFrame);
		}
	}
	
	/**
	 * Payloads for the internal commands sent by the push methods, sent as the bytes of these
	 * strings.
	 */
	private final static String START_PUSH_VIDEO = "START_PUSH_VIDEO";
	private final static String STOP_PUSH_VIDEO = "STOP_PUSH_VIDEO";
	
	public void pushRevVideo(long viewerCid) {
		if(!Viewer.getViewer().isTwoWayVideo()) {
    		AvsLog.e(Media.class, "pushRevVideo()", "not two-way video!!!");
    		return;
    	}
		
		// Sends internal command 7 with the start payload to the given viewer cid;
		// stopPushingRevVideo sends command 8 with the stop payload.
		Viewer.getViewer().getCommand().sendInternalCommand(viewerCid, 7, 0, START_PUSH_VIDEO.getBytes(), null);
	}
	
	public void stopPushingRevVideo(long viewerCid) {
		if(!Viewer.getViewer().isTwoWayVideo()) {
    		AvsLog.e(Media.class, "stopPushingRevVideo()", "not two-way video!!!");
    		return;
    	}
		
		Viewer.getViewer().getCommand().sendInternalCommand(viewerCid, 8, 0, STOP_PUSH_VIDEO.getBytes(), null);
	}
}
