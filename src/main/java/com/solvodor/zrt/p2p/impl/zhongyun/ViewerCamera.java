/*
 * Connects to one remote device, identified by a numeric cid, through the shared Viewer. It then
 * starts a live stream, a record playback or no stream, and exchanges commands with the device as
 * JSON custom data. init moves mStatus from INITIAL through CONNECTING, CONNECTED and STARTING to
 * RUNNING, blocking on connectLock until rvsSessionConnected sets mConnectedResult or the timeout
 * ends. sendCmd wraps a command id and payload as JSON; replies arrive in onReceiveCustomData, are
 * stored in map by command id, and are taken out by receiveCmd. deinitialize calls itself,
 * stepping the status back to INITIAL and stopping and disconnecting on the way.
 */
package com.solvodor.zrt.p2p.impl.zhongyun;

import com.taltavik.rvs.viewer.Command;
import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.callback.CustomDataRecvCallback;
import com.solvodor.zrt.p2p.OnConnectedError;
import com.solvodor.zrt.p2p.OnReceiveAudioData;
import com.solvodor.zrt.p2p.OnReceiveVideoData;
import com.solvodor.zrt.p2p.bean.PlayRecordReq;
import com.solvodor.zrt.p2p.bean.StreamCmdReq;
import com.solvodor.zrt.p2p.impl.P2PStatus;
import com.solvodor.zrt.p2p.impl.StreamMode;
import com.solvodor.zrt.p2p.impl.zhongyun.callback.RvsSessionStateListener;
import com.solvodor.zrt.p2p.utils.P2PLogUtils;
import com.solvodor.zrt.p2p.utils.Packet;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该类封装了实现与远端设备的连接、实时流或录像流的建立。<br>
 *
 */
public class ViewerCamera extends BaseViewer implements
		RvsSessionStateListener, CustomDataRecvCallback {

	private static final String TAG = ViewerCamera.class.getSimpleName();
	// 流参数
	private long mCid;
	/**
	 * These credentials go with every connectStreamer call in init; only the four-argument
	 * constructor replaces the defaults.
	 */
	private String user = "admin", pass = "888888";
	/**
	 * Passed in every record play start and stop request; it stays 0 unless the record constructor
	 * sets it.
	 */
	private long mRecordFileTime;
	private StreamMode mStreamMode;

	/**
	 * Holds the thread blocked in init so deinitialize can interrupt and join it; it is null
	 * whenever init is not in progress.
	 */
	private Thread mConnectThread;

	public ViewerCamera(String cid, long recordFileTime) {
		// If cid is not a decimal long, the exception is only printed and mCid keeps 0, so only
		// callbacks for cid 0 match.
		try {
			mCid = Long.valueOf(cid);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		// map must exist before any reply arrives, because onReceiveCustomData and receiveCmd both
		// lock on it.
		map = new HashMap<String, byte[]>();
		this.mRecordFileTime = recordFileTime;
		mStreamMode = StreamMode.RECORDSTREAM;
	}

	public ViewerCamera(String cid, StreamMode mode) {
		try {
			mCid = Long.valueOf(cid);
		} catch (Throwable t) {
			t.printStackTrace();
		}

		map = new HashMap<String, byte[]>();
		mStreamMode = mode;
	}

	public ViewerCamera(String cid, StreamMode mode, String user, String pass) {
		this(cid, mode);
		this.user = user;
		this.pass = pass;
	}

	/**
	 * Sent as a msgId by stopIpcamStream when a NOSTREAM session is closed.
	 */
	private static final int MSG_TYPE_CLOSE_SESSION = 0x2000;// 退出session

	private static final int VIDEO_CHANNEL_ID = 0;
	public static final int AVIOCTRL_RECORD_PLAY_STOP = 0x0001;
	public static final int AVIOCTRL_RECORD_PLAY_START = 0x0010;

	public static final int IOTYPE_USER_IPCAM_START = 0x01ff;

	public static final int IOTYPE_USER_IPCAM_STOP = 0x02FF;
	public static final int IOTYPE_USER_IPCAM_AUDIOSTART = 0x0300;// 接受音频
	public static final int IOTYPE_USER_IPCAM_AUDIOSTOP = 0x0301;
	public static final int IOTYPE_USER_IPCAM_SPEAKERSTART = 0x0350;// 传音频
	public static final int IOTYPE_USER_IPCAM_SPEAKERSTOP = 0x0351;
	/**
	 * 播放录像控制命令
	 */
	public static final int IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL = 0x031A;

	/**
	 * Returns true only if every command in the chosen sequence succeeds. A real stream sends
	 * start and then audio start, stopping at the first failure. A record stream sends one
	 * play-start request. For any other mode nothing is sent and nResult stays -1, so the result
	 * is false.
	 */
	private boolean startIpcamStream() {
		boolean ret = false;
		int nResult = -1;
		if (mStreamMode == StreamMode.REALSTREAM) { // 开启码流
			nResult = sendRealStreamCmd(IOTYPE_USER_IPCAM_START,
					-16649812);
			if (!checkResult(nResult, "IOTYPE_USER_IPCAM_START")) {
				return ret;
			}
			nResult = sendRealStreamCmd(IOTYPE_USER_IPCAM_AUDIOSTART, VIDEO_CHANNEL_ID);
			if (!checkResult(nResult, "IOTYPE_USER_IPCAM_AUDIOSTART")) {
				return ret;
			}
		} else if (mStreamMode == StreamMode.RECORDSTREAM) {
			nResult = sendRecordStreamCmd(AVIOCTRL_RECORD_PLAY_START,
					VIDEO_CHANNEL_ID, 0, mRecordFileTime);
			if (!checkResult(nResult, "AVIOCTRL_RECORD_PLAY_START")) {
				return ret;
			}
		}
		ret = nResult < 0 ? false : true;
		return ret;
	}

	/**
	 * A negative result counts as failure and zero or above as success; each outcome is logged
	 * under msg.
	 */
	private boolean checkResult(int nResult, String msg) {
		boolean ret = true;
		if (nResult < 0) {
			P2PLogUtils.e(TAG, msg + " : " + "failed");
			ret = false;
		} else {
			P2PLogUtils.i(TAG, msg + " : " + "success");
		}
		return ret;

	}

	/**
	 * Sends audio stop, speaker stop and then stop, returning false at the first negative result
	 * so later commands are skipped.
	 */
	private boolean stopIpcamStream() {
		boolean ret = false;
		int nResult = -1;
		if (mStreamMode == StreamMode.REALSTREAM) { // 停止码流
			nResult = sendRealStreamCmd(IOTYPE_USER_IPCAM_AUDIOSTOP,
					VIDEO_CHANNEL_ID);
			if (!checkResult(nResult, "IOTYPE_USER_IPCAM_AUDIOSTOP")) {
				return ret;
			}
			nResult = sendRealStreamCmd(IOTYPE_USER_IPCAM_SPEAKERSTOP,
					VIDEO_CHANNEL_ID);
			if (!checkResult(nResult, "IOTYPE_USER_IPCAM_SPEAKERSTOP")) {
				return ret;
			}
			nResult = sendRealStreamCmd(IOTYPE_USER_IPCAM_STOP,
					VIDEO_CHANNEL_ID);
			if (!checkResult(nResult, "IOTYPE_USER_IPCAM_STOP")) {
				return ret;
			}
		} else if (mStreamMode == StreamMode.RECORDSTREAM) {
			nResult = sendRecordStreamCmd(AVIOCTRL_RECORD_PLAY_STOP, VIDEO_CHANNEL_ID, 0,
					mRecordFileTime);
			if (!checkResult(nResult, "AVIOCTRL_RECORD_PLAY_STOP")) {
				return ret;
			}
		} else if (mStreamMode == StreamMode.NOSTREAM) {
			nResult = sendRealStreamCmd(MSG_TYPE_CLOSE_SESSION,
					VIDEO_CHANNEL_ID);
			if (!checkResult(nResult, "MSG_TYPE_CLOSE_SESSION")) {
				return ret;
			}
		}

		ret = nResult < 0 ? false : true;
		return ret;
	}

	/**
	 * Packs command, channel, param and record time into one buffer sent under the single
	 * playback-control id, so the play start or stop value travels inside the payload rather than
	 * as msgId.
	 */
	private int sendRecordStreamCmd(int command, int channel, int param,
			long recordFileTime) {
		byte[] mIoCtrlBuffer = PlayRecordReq.parseContent(channel, command,
				param, recordFileTime);
		return sendCmd(IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL, mIoCtrlBuffer,
				mIoCtrlBuffer.length);
	}

	/**
	 * Here the command itself is the msgId, and the payload carries only the channel.
	 */
	private int sendRealStreamCmd(int command, int channel) {
		byte[] mIoCtrlBuffer = StreamCmdReq.parseContent(channel);
		return sendCmd(command, mIoCtrlBuffer, mIoCtrlBuffer.length);
	}

	private Object connectLock = new Object();
	/**
	 * Set by rvsSessionConnected and cleared by deinitialize or rvsSessionDisconnected; it is
	 * volatile because those callbacks write it on other threads while init and sendCmd read it.
	 */
	private volatile boolean mConnectedResult = false;
	private P2PStatus mStatus = P2PStatus.INITIAL;

	/**
	 * Returns true only when the status is RUNNING and, unless the mode is NOSTREAM, the stream
	 * start commands succeed. When called with status CONNECTED it skips super.init and only
	 * reconnects the streamer. When already RUNNING it skips both blocks and resends the start
	 * commands.
	 */
	@Override
	public synchronized boolean init(OnReceiveAudioData audioListener, OnReceiveVideoData videoListener) {
		boolean ret = false;
		int times = 0;

		if (mStatus == P2PStatus.INITIAL) {
			// Recorded before any blocking step so a concurrent deinitialize can interrupt this
			// thread.
			mConnectThread = Thread.currentThread();
			mStatus = P2PStatus.CONNECTING;

			// On failure the status rolls back to INITIAL, so the next call starts over.
			if (super.init(audioListener, videoListener) == false) {
				mStatus = P2PStatus.INITIAL;
				mConnectThread = null;
				return ret;
			}
			mStatus = P2PStatus.CONNECTED;
		}

		if (mStatus == P2PStatus.CONNECTED) {
			if (viewerHelper != null) {
				viewerHelper.addRvsSessionStateListener(mCid, this);
			}

			mStatus = P2PStatus.STARTING;
			// Makes at most RECONNECT_COUNT attempts; a connectStreamer call that returns false
			// uses up an attempt without waiting.
			while (!mConnectedResult && times++ < RECONNECT_COUNT) {
				if (Viewer.getViewer().connectStreamer(mCid, user, pass)) {
					P2PLogUtils.i(TAG, "start connectStreamer");
					synchronized (connectLock) {
						// The second check under the lock catches a connect callback that arrived
						// before the wait, which would otherwise cost a full CONNECT_TIME_OUT.
						if (!mConnectedResult) {
							try {
								connectLock.wait(CONNECT_TIME_OUT);
							} catch (InterruptedException e) {
								// An interrupt, such as the one deinitialize sends, drops the
								// pending connection, restores the interrupt flag and leaves the
								// status at CONNECTED.
								e.printStackTrace();
								Viewer.getViewer().disconnectStreamer(mCid);
								Thread.currentThread().interrupt();
								mStatus = P2PStatus.CONNECTED;
								mConnectThread = null;
								return ret;
							}
						}
					}
					if (!mConnectedResult) {
						P2PLogUtils.e(TAG, "connect timeout ... will restart");
						// A timed-out attempt is disconnected before the next one so attempts do
						// not overlap.
						Viewer.getViewer().disconnectStreamer(mCid);
					}
				}
			}

			if (mConnectedResult == false) {
				P2PLogUtils.i(TAG, "connectStreamer fail");
				// Falling back to CONNECTED makes the next init retry only the streamer
				// connection.
				mStatus = P2PStatus.CONNECTED;
				mConnectThread = null;
				return ret;
			}
			mStatus = P2PStatus.RUNNING;
			P2PLogUtils.i(TAG, "connectStreamer success");
		}

		mCommand = Viewer.getViewer().getCommand();
		// Replies from the device now reach onReceiveCustomData, which feeds receiveCmd.
		mCommand.setCustomDataRecvCallback(this);

		mConnectThread = null;

		if ((mStreamMode == StreamMode.NOSTREAM)) {
			if (mStatus == P2PStatus.RUNNING) {
				ret = true;
			}
		} else {
			if (startIpcamStream()) {
				if (mStatus == P2PStatus.RUNNING) { // 不在connect阶段就属于startStream阶段
					ret = true; // 因此只要running就是成功了
				}
			}
		}
		return ret;
	}

	private Command mCommand;

	@Override
	public void setOnConnectedErrorListener(OnConnectedError listener) {
	}

	@Override
	public int startStream(OnReceiveAudioData audioListener, OnReceiveVideoData videoListener,
			boolean audio) {
		return 0;
	}

	@Override
	public void stopStream() {
	}

	@Override
	public int sendAudioData(byte[] data, int length, byte[] info, int infoLen) {
		return 0;
	}

	/**
	 * Returns 0 once sendCustomData accepts the JSON text. It returns -1 when not connected, when
	 * msgLength exceeds msg.length, or when sending fails. A smaller msgLength sends only the
	 * first msgLength bytes.
	 */
	@Override
	public int sendCmd(int msgId, byte[] msg, int msgLength) {
		int ret = -1;
		if (mConnectedResult == false) {
			P2PLogUtils.e(TAG, "no connection exist,cannot send command");
			return ret;
		}
		P2PLogUtils.i(TAG, "send command :" + msgId + " content :"
				+ Arrays.toString(msg));
		byte[] realMsg;
		if (msgLength < msg.length) {
			realMsg = new byte[msgLength];
			System.arraycopy(msg, 0, realMsg, 0, msgLength);
		} else if (msgLength > msg.length) {
			return ret;
		} else {
			realMsg = msg;
		}

		JSONObject obj = new JSONObject();
		try {
			obj.put("msgname", "null");
			// The id is offset by 1000 and onReceiveCustomData subtracts it again; for example,
			// msgId 0x031A (794) goes out as 1794.
			obj.put("requestid", msgId + 1000);
			JSONArray array = new JSONArray();
			for (byte tmp : realMsg) {
				// Masks each byte to 0..255, so byte -1 is written as 255.
				array.put(tmp & 0x0ff);
			}
			obj.put("content", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		P2PLogUtils.i(TAG, "send :" + obj.toString());
		if (mCommand.sendCustomData(mCid, obj.toString().getBytes()) == false) {
			return ret;
		}
		return 0;
	}

	/**
	 * Keyed by the decimal string of a command id; a newer reply for the same id replaces an
	 * unread one.
	 */
	private HashMap<String, byte[]> map;

	/**
	 * Waits up to 20 seconds for a reply with this id, then removes it so each reply is read once.
	 * It copies at most output.length bytes but returns the full payload length. It returns -1
	 * when not connected, when interrupted, or when the wait ends with no reply.
	 */
	@Override
	public int receiveCmd(int msgId, byte[] output) {
		int ret = -1;

		if (mConnectedResult == false) {
			P2PLogUtils.e(TAG, "no connection exist,cannot receive command");
			return ret;
		}

		byte[] buffer = null;
		// The first check runs without the lock; the second runs under it, so a reply stored
		// between the two checks is not waited for.
		if (!map.containsKey(msgId + "")) {
			synchronized (map) {
				if (!map.containsKey(msgId + "")) {
					try {
						P2PLogUtils
								.i(TAG,
										"receiver is wait ... until timeout or receive a new command");
						// notifyAll wakes waiters for every id; a waiter whose id is still absent
						// after waking does not wait again and reports failure below.
						map.wait(20 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						Thread.currentThread().interrupt();
						return ret;
					}
				}
			}
		}

		if (map.containsKey(msgId + "")) {
			buffer = map.get(msgId + "");
			map.remove(msgId + "");
			System.arraycopy(buffer, 0, output, 0,
					buffer.length > output.length ? output.length
							: buffer.length);
			ret = buffer.length;
		} else {
			P2PLogUtils.i(TAG, "receiver command fail ");
		}
		return ret;
	}

	/**
	 * Each case steps mStatus back and calls itself until the call reaches default. Example from
	 * RUNNING: it sends the stop commands and disconnects, then goes to CONNECTED, then INITIAL.
	 * There it removes the listener, clears map, falls into default, clears mCommand and returns
	 * true.
	 */
	@Override
	public boolean deinitialize() {
		P2PLogUtils.i(TAG, mStatus.name());
		boolean bRet = false;
		switch (mStatus) {
		case CONNECTED:
			mStatus = P2PStatus.INITIAL;
			bRet = this.deinitialize();
			break;

		case CONNECTING:
		case STARTING:
			P2PLogUtils.i(TAG, mStatus.name());
			Thread connectThread = mConnectThread;
			if (connectThread != null) {
				// The interrupt makes a waiting init give up, and join waits for init to return
				// before the recursive call reads the status it left.
				connectThread.interrupt();
				try {
					connectThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
				}
			}
			bRet = this.deinitialize();
			break;

		case RUNNING:
			// Stop commands are sent only while still connected, since sendCmd refuses them
			// otherwise.
			if (mConnectedResult == true) {
				stopIpcamStream();
				Viewer.getViewer().disconnectStreamer(mCid);
			}
			mConnectedResult = false;
			mStatus = P2PStatus.CONNECTED;
			bRet = this.deinitialize();
			break;

		case INITIAL:
			// A connection still flagged at INITIAL is routed through RUNNING so it is stopped and
			// disconnected first.
			if (mConnectedResult == true) {
				mStatus = P2PStatus.RUNNING;
				bRet = this.deinitialize();
				break;
			}

			if (viewerHelper != null) {
				viewerHelper.removeRvsSessionStateListener(mCid);
			}

			// With no break, control falls through into default.
			map.clear();

		default:
			mCommand = null;
			bRet = true;
			break;
		}
		return bRet;
	}

	@Override
	public void rvsSessionConnected(long cid) {
		P2PLogUtils.i(TAG, "rvsSessionConnected : " + cid);
		// Only this device's cid sets the flag, and notifyAll under connectLock wakes init from
		// its wait.
		if (cid == mCid) {
			mConnectedResult = true;
			P2PLogUtils.i(TAG, "mConnectedResult :" + mConnectedResult);
			synchronized (connectLock) {
				connectLock.notifyAll();
			}
		}
	}

	@Override
	public void rvsSessionDisconnected(long cid) {
		if (cid == mCid && mConnectedResult) {
			// A dropped session is connected again by the next init.
			mConnectedResult = false;
			mStatus = P2PStatus.CONNECTED;
		}
		P2PLogUtils.i(TAG, "rvsSessionDisconnected : " + cid);
	}

	@Override
	public void rvsSessionInvalid(long cid) {
		P2PLogUtils.i(TAG, "rvsSessionInvalid : " + cid);
	}

	@Override
	public void rvsSessionErr(long cid) {
		P2PLogUtils.i(TAG, "USRNAME_PWD_ERR");
	}

	@Override
	public void rvsSessionOnLine(long cid) {
		P2PLogUtils.i(TAG, "rvsSessionOnLine");
	}

	@Override
	public void rvsSessionOffLine(long cid) {
		P2PLogUtils.i(TAG, "rvsSessionOffLine");
	}

	@Override
	public void onCustomCommandListener(long cid, int cmd, String msg) {
	}

	@Override
	public void onReceiveCustomData(long remotecid, byte[] content) {
		// Content is a 4-byte little-endian id offset by 1000, followed by the payload; 1794
		// yields msgid 794. Content shorter than 4 bytes is dropped.
		if (remotecid == mCid) {
			P2PLogUtils.i(TAG, "receive a command , remotecid:" + remotecid
					+ " content :" + Arrays.toString(content));
			if (content == null || content.length < 4) {
				P2PLogUtils.e(TAG, "receive command with invalid length");
				return;
			}
			P2PLogUtils.i(TAG, "receive:" + (content.length - 4));
			byte[] msg = new byte[content.length - 4];
			int msgid = Packet.byteArrayToInt_Little(content, 0) - 1000;
			System.arraycopy(content, 4, msg, 0, msg.length);
			// Storing and notifying under the map lock pairs with the wait in receiveCmd.
			synchronized (map) {
				map.put(msgid + "", msg);
				map.notifyAll();
			}
		}
	}
}
