/*
 * Mutable description of a media stream: the video codec and frame size, plus the audio codec,
 * sample rate, channel count and depth. GLMediaView treats a video width of 0 as "size not known
 * yet" and keeps re-querying the stream until it is positive. It creates audio playback only once
 * sampRate is positive.
 */
package com.taltavik.rvs.viewer.bean;

import com.taltavik.rvs.viewer.constant.RvsAudioType;
import com.taltavik.rvs.viewer.constant.RvsVideoType;

public class MediaDataDesc {
    private RvsVideoType videoType;
    private int videoWidth;
    private int videoHeight;
    private RvsAudioType audioType;
    private int sampRate;
    /**
     * GLMediaView maps 2 to stereo and any other value to mono, both for playback and for
     * microphone capture.
     */
    private int channel;
    private int depth;

    public RvsVideoType getVideoType() {
        return videoType;
    }

    public void setVideoType(RvsVideoType videoType) {
        this.videoType = videoType;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public RvsAudioType getAudioType() {
        return audioType;
    }

    public void setAudioType(RvsAudioType audioType) {
        this.audioType = audioType;
    }

    public int getSampRate() {
        return sampRate;
    }

    public void setSampRate(int sampRate) {
        this.sampRate = sampRate;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }
}
