/*
 * Plays incoming PCM audio through a library audio player and sends its filtered microphone data
 * to the peer from a background thread. start() creates the player if needed, starts it and
 * launches the send thread. stop() clears the loop flag, interrupts and joins the thread, and only
 * then releases the player. While file recording is enabled, putData() also writes each played
 * chunk to an MP4 muxer.
 */
package com.solvodor.zrt.player.audio.impl;

import com.solvodor.zrt.app.MyApplication;
import com.solvodor.zrt.mp4.MuxH264PCM;
import com.solvodor.zrt.p2p.P2P;
import com.solvodor.zrt.p2p.bean.FrameInfo;
import com.solvodor.zrt.player.audio.AudioPlayer;
import com.solvodor.zrt.player.utils.PlayerLogUtils;

import java.io.BufferedOutputStream;
import java.io.IOException;

public class AECPlayer implements AudioPlayer {

	private static final String TAG = AECPlayer.class.getSimpleName();

	/**
	 * Created lazily by start() and set to null by stop(); while it is null, the delegating
	 * methods do nothing or return false.
	 */
	com.solvodor.api.AudioPlayer audioPlayer;

	/**
	 * Set by startRecordFile() and stopRecordFile(), and read by putData() on each chunk.
	 */
	private boolean isRecordFile = false;
	MuxH264PCM mux = null;

	/**
	 * Loop condition of the send thread, set by start() and cleared by stop().
	 */
	private boolean mIsPlayThreadAlive;

	private P2P mP2PClient;

	private Thread sendThread;
	public AECPlayer(P2P p2PClient) {
		mP2PClient = p2PClient;
	}

	/**
	 * Guards start() against running twice; it is cleared only by stop().
	 */
	private boolean isPlaying;

	@Override
	public void start(boolean playSound, boolean recordAudio) {
		// A second start() while playing does nothing, not even apply new flags. Call stop() first
		// to change playSound or recordAudio.
		if (!isPlaying) {
			isPlaying = true;
			mIsPlayThreadAlive = true;
			if (null == audioPlayer) {
				audioPlayer = com.solvodor.api.AudioPlayer.getInstance().init(
						MyApplication.getInstance(), null);
			}
			audioPlayer.start(playSound, recordAudio);

			if (null == sendThread) {
				// Sends echo-cancelled microphone data to the peer
				sendThread = new Thread("SendThread") {

					@Override
					public void run() {
						FrameInfo f = new FrameInfo();
						f.codec_id = 140;
						f.flags = 1;
						BufferedOutputStream out = null;
						boolean outOpened = false;

						// The frame header is built once from the codec id and flags above, and
						// the same bytes go with every packet.
						byte[] buf_info = f.parseContent(f.codec_id, f.flags);
						try {
							while (mIsPlayThreadAlive
									&& !Thread.currentThread().isInterrupted()) {
								byte[] filterData = audioPlayer
										.getFilterData();
								// With no filtered data ready, the thread waits 50 ms and polls
								// again. If that wait is interrupted, the interrupt flag is set
								// again so the loop condition sees it and the thread ends.
								if (null == filterData) {
									try {
										sleep(50);
									} catch (InterruptedException e) {
										e.printStackTrace();
										Thread.currentThread().interrupt();
									}
								} else {
									// Filtered data is fetched on every pass but sent only while
									// audio recording is on; otherwise that chunk is not sent.
									if (isAudioRecord()) {
										if (mP2PClient != null) {
											mP2PClient.sendAudioData(filterData,
													filterData.length,
													buf_info,
													buf_info.length);
											PlayerLogUtils.i(TAG,
													"sendAudioData : "
															+ filterData.length);
										}
									}
								}
							}
						} catch (Throwable e) {
							// Any throwable ends the loop, and the send thread stops without
							// restarting.
							e.printStackTrace();
						} finally {
							if (outOpened) {
								try {
									out.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							PlayerLogUtils.e(TAG, "[" + Thread.currentThread().getName() + "]" + "stop");
						}
					}
				};
				sendThread.start();
			}
		}
	}


	@Override
	public synchronized void putData(byte[] data, int len) {

		 if (null != audioPlayer) {
			 audioPlayer.putPlayData(data, len);
		 }

		// The muxer is fetched on the first chunk after recording is enabled. After
		// stopRecordFile(), the next chunk drops the reference, so a later recording fetches the
		// instance again. A negative write result is only logged.
		if (isRecordFile) {
			if(mux == null){
				mux = MuxH264PCM.getInstance(MyApplication.getInstance());
			}
			if (mux.writePCMData(data, len) < 0) {
				PlayerLogUtils.e(TAG, "writePCMData fail !");
			}
		} else {
			if (mux != null) {
				mux = null;
			}
		}
	}

	@Override
	public synchronized void stop() {
		// Sound is turned off while the player still exists, because the delegating call does
		// nothing once the player is set to null below.
		soundOff();
		// The send loop exits on either this cleared flag or the interrupt below. It is joined
		// before the player it reads from is released.
		mIsPlayThreadAlive = false;
		if (null != sendThread) {
			sendThread.interrupt();
			try {
				sendThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
			}
			// Clearing the reference lets the next start() create and start a new send thread.
			sendThread = null;
		}
		isPlaying = false;
		if (null != audioPlayer) {
			audioPlayer.stop();
			audioPlayer.release();
			audioPlayer = null;
		}
	}
	@Override
	public void soundOn() {
		if (null != audioPlayer) {
		audioPlayer.soundOn();}
	}
	@Override
	public void soundOff() {
		if (null != audioPlayer) {
		audioPlayer.soundOff();}
	}
	@Override
	public boolean isSoundOn() {
		if (null != audioPlayer) {
		return audioPlayer.isSoundOn();
		}else{
			return false;
		}
	}
	@Override
	public void resumeAudioRecord() {
		if (null != audioPlayer) {
		audioPlayer.resumeAudioRecord();}
	}
	@Override
	public void pauseAudioRecord() {
		if (null != audioPlayer) {
		 audioPlayer.pauseAudioRecord();}
	}
	@Override
	public boolean isAudioRecord() {
		if (null != audioPlayer) {
		return audioPlayer.isAudioRecord();}
		else{
			return false;
		}
	}
	@Override
	public void startRecordFile() {
		isRecordFile = true;
	}

	@Override
	public void stopRecordFile() {
		isRecordFile = false;
	}

	@Override
	public void onReceiveAudioData(byte[] data, int len, byte[] buf_info) {
		// The frame info is ignored; the data goes through putData(), so it is played and, while
		// file recording is on, also written to the muxer.
		putData(data,len);
	}

}
