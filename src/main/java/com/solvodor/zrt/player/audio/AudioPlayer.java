/*
 * Contract for an audio sink that is fed by the stream callback or by putData. It has separate
 * on/off controls for sound, audio recording and recording to a file.
 */
package com.solvodor.zrt.player.audio;

import com.solvodor.zrt.p2p.OnReceiveAudioData;

public interface AudioPlayer extends OnReceiveAudioData {

	void start(boolean playSound, boolean recordAudio);

	void putData(byte[] data, int len);

	void stop();

	void soundOn();

	void soundOff();

	boolean isSoundOn();

	void resumeAudioRecord();

	void pauseAudioRecord();

	boolean isAudioRecord();

	void startRecordFile();

	void stopRecordFile();
}
