/*
 * Connects to one remote station, identified by the numeric cid, through the shared Viewer
 * singleton, and exchanges commands with it as JSON custom data. init moves mStatus through
 * INITIAL, CONNECTING, CONNECTED, STARTING and RUNNING, and blocks on connectLock until
 * rvsSessionConnected reports this cid or the wait times out. onReceiveCustomData queues incoming
 * payloads in receivedPackets and wakes receiveCmd, which is waiting on that vector. deinitialize
 * steps the status back down through recursive calls and interrupts a thread that is still inside
 * init.
 */
package com.solvodor.zrt.p2p.impl.zhongyun;

import com.taltavik.rvs.viewer.Command;
import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.callback.CustomDataRecvCallback;
import com.solvodor.zrt.p2p.OnConnectedError;
import com.solvodor.zrt.p2p.OnReceiveAudioData;
import com.solvodor.zrt.p2p.OnReceiveVideoData;
import com.solvodor.zrt.p2p.ZRTCommand;
import com.solvodor.zrt.p2p.impl.P2PStatus;
import com.solvodor.zrt.p2p.impl.zhongyun.callback.RvsSessionStateListener;
import com.solvodor.zrt.p2p.utils.P2PLogUtils;
import com.solvodor.zrt.p2p.utils.Packet;

import java.util.Arrays;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewerStation extends BaseViewer implements
		RvsSessionStateListener, CustomDataRecvCallback {
	private static final String TAG = ViewerStation.class.getSimpleName();
	private String user = "admin";
	private String pass = "888888";
	/**
	 * Written by the session callback thread and read by init, sendCmd and receiveCmd, hence
	 * volatile.
	 */
	private volatile boolean mConnectedResult = false;
	private P2PStatus mStatus = P2PStatus.INITIAL;
	private long mCid;
	/**
	 * Monitor that init waits on and rvsSessionConnected notifies.
	 */
	private Object connectLock = new Object();
	private Command mCommand;
	/**
	 * FIFO of received payloads: appended at the end by onReceiveCustomData, taken from index 0 by
	 * receiveCmd, and also used as the wait/notify monitor between them.
	 */
	private Vector<byte[]> receivedPackets;
	/**
	 * Non-null only while init runs, so that deinitialize can interrupt and join that thread.
	 */
	private Thread mConnectThread;
	
	public ViewerStation(String cid) {
		try {
			// A non-numeric cid leaves mCid at 0, which init rejects.
			mCid = Long.valueOf(cid).longValue();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}	
		receivedPackets = new Vector<byte[]>();
	}

	public ViewerStation(String cid, String user,String pass) {
		this(cid);
		this.user = user;
		this.pass = pass;
	}

	@Override
	public void setOnConnectedErrorListener(OnConnectedError listener) {

	}

	@Override
	public synchronized boolean init(OnReceiveAudioData audioListener,
			OnReceiveVideoData videoListener) {
		boolean ret = false;
		if (mCid == 0) {
			P2PLogUtils.e(TAG, " yunen cid error");
			return ret;
		} 		
		// 初始化是异步的过程如果正在初始化则会等初始化完成
		// 正在连接也会等待连接结果
		if (mStatus == P2PStatus.INITIAL) {
			// Recorded so that deinitialize can interrupt this thread during CONNECTING or
			// STARTING.
			mConnectThread = Thread.currentThread();
			mStatus = P2PStatus.CONNECTING;
			if (super.init(audioListener, videoListener) == false) {
				// Rolling back to INITIAL lets a later init retry the base initialisation.
				mStatus = P2PStatus.INITIAL;
				mConnectThread = null;
				return ret;
			}
			mStatus = P2PStatus.CONNECTED;
		}
		// 连接连接云端
		if (mStatus == P2PStatus.CONNECTED) {
			if (viewerHelper != null) viewerHelper.addRvsSessionStateListener(mCid, this);
			mStatus = P2PStatus.STARTING;
			int connect_count = 0;
			// Post-increment caps the loop at RECONNECT_COUNT attempts. A connectStreamer call
			// that returns false also uses up an attempt, and the next one follows at once with no
			// wait.
			while (!mConnectedResult && connect_count++ < RECONNECT_COUNT) {
				if (!Viewer.getViewer().connectStreamer(mCid, user, pass)) {
					continue;
				}
				P2PLogUtils.i(TAG, "start connectStreamer");
				synchronized (connectLock) {
					// Rechecked under the lock because the callback may already have fired, which
					// would otherwise cost a full CONNECT_TIME_OUT wait.
					if (!mConnectedResult) {
						try {
							connectLock.wait(CONNECT_TIME_OUT);
						} catch (InterruptedException e) {
							e.printStackTrace();
							// 中断连接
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
					// A timed-out attempt is disconnected before the next connectStreamer call.
					Viewer.getViewer().disconnectStreamer(mCid);
				}
			}
			if (!mConnectedResult) {
				P2PLogUtils.i(TAG, "connectStreamer fail");
				mStatus = P2PStatus.CONNECTED;
				mConnectThread = null;
				return ret;
			}
			mStatus = P2PStatus.RUNNING;
			P2PLogUtils.i(TAG, "connectStreamer success");
		}
		// 如果当前成功连接或者已经连接上则继续
		mCommand = Viewer.getViewer().getCommand();
		mCommand.setCustomDataRecvCallback(this);
		//TODO 其他回调注册
		mConnectThread = null;
        if (mStatus == P2PStatus.RUNNING) ret = true;
		return ret;
	}

	@Override
	public int startStream(OnReceiveAudioData audioListener,
			OnReceiveVideoData videoListener, boolean enableReceiveAudioData) {
		return 0;
	}

	@Override
	public int sendAudioData(byte[] data, int data_len, byte[] info, int info_len) {
		return 0;
	}

	@Override
	public int sendCmd(int cmd, byte[] content, int len) {
		int ret = -1;
		if (!mConnectedResult) {
			P2PLogUtils.e(TAG, "no connection exist,cannot send command");
		} else {
			P2PLogUtils.i(TAG, "send command :" + cmd + " content :"
					+ Arrays.toString(content));
			// Sends only the first len bytes. A len larger than the array returns -1 without
			// sending.
			byte[] tmp = content;
			if (len < tmp.length) {
				tmp = new byte[len];
				System.arraycopy(content, 0, tmp, 0, len);
			} else if (len > tmp.length) {
				return ret;
			}
			JSONObject json = new JSONObject();
			try {
				json.put("msgname", "null");
				// Offset by 1000, which onReceiveCustomData subtracts from the first four bytes of
				// a reply. For example, cmd 5 is sent as requestid 1005.
				json.put("requestid", cmd + 1000);
				JSONArray array = new JSONArray();
				for (byte t : tmp) {
					// Masking makes every entry 0..255; byte -1 becomes 255.
					array.put(t & 0xFF);
				}
				json.put("content", array);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			P2PLogUtils.i(TAG, "send :" + json.toString());
			if (!mCommand.sendCustomData(mCid, json.toString().getBytes())) {
				ret = -1;
			} else {
				ret = 0;
			}
		}
		return ret;
	}

	@Override
	public int receiveCmd(int cmd, byte[] content) {
		int ret = -1;
		if (!mConnectedResult) {
			P2PLogUtils.e(TAG, "no connection exist,cannot receive command");
		} else {
			// The unlocked check skips locking when packets are already queued, and the check
			// under the lock ensures a packet added in between is not missed.
			if (receivedPackets.size() == 0) {
				synchronized (receivedPackets) {
					if (receivedPackets.size() == 0) {
					  try {
						  P2PLogUtils.i(TAG,
									"receiver is wait ... until timeout or receive a new command");
						  // Waits at most 20000 ms. After a timeout the queue may still be empty,
						  // and the call returns -1.
						  receivedPackets.wait(20000L);
					  } catch (InterruptedException e) {
						  e.printStackTrace();
						  Thread.currentThread().interrupt();
						  return ret;
					  }
				 }
			   }
		   }
		   if (receivedPackets.size() > 0) {
				byte[] packet = receivedPackets.get(0);
				receivedPackets.remove(0);
				// The copy is cut to the caller's buffer, but the full packet length is returned.
				// A 10-byte packet into a 4-byte buffer copies 4 bytes and returns 10.
				System.arraycopy(
						packet,
						0,
						content,
						0,
						packet.length > content.length ? content.length
								: packet.length);
				ret = packet.length;
			} else {
				P2PLogUtils.i(TAG, "receiver command fail ");
			}
		}
		return ret;
	}

	@Override
	public boolean deinitialize() {
		P2PLogUtils.i(TAG, mStatus.name());
		// Each case takes one step down and recurses, until INITIAL with no live connection falls
		// through to default and returns true.
		switch (mStatus) {
		case INITIAL:
			// 如果连接正常则发送一次断开连接的命令
			if (mConnectedResult) {
				// A connection still flagged while INITIAL is sent through RUNNING so that the
				// close command and disconnect happen.
				mStatus = P2PStatus.RUNNING;
				return deinitialize();
			} else {
				if (viewerHelper != null)
					viewerHelper.removeRvsSessionStateListener(mCid);
				receivedPackets.clear();
				// TODO 反注册其他listener
			}
		default:
			//TODO deinit other module
			mCommand = null;
			return true;	
		case CONNECTING:
		case STARTING:
			P2PLogUtils.i(TAG, mStatus.name());
			// Copied to a local because init clears the field when it exits. After join, the
			// recursion handles whatever status init left.
			Thread connectThread = mConnectThread;
			if (connectThread != null) {
				// 中断线程
				connectThread.interrupt();
				try {
					connectThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
				}
			}
			return deinitialize();
		case RUNNING:
			// send close command
			// end session
			if (mConnectedResult) {
				// The close handshake sends a 4-byte zero payload, then waits up to 20 s for one
				// reply packet.
				if (sendCmd(ZRTCommand.MSG_TYPE_CLOSE_SESSION,
						new byte[4], 4) >= 0) {
					receiveCmd(ZRTCommand.MSG_TYPE_CLOSE_SESSION,
							new byte[4]);
					P2PLogUtils.i(TAG, "receive MSG_TYPE_CLOSE_SESSION");
				}
				P2PLogUtils.i(TAG, "disconnectStreamer");
				Viewer.getViewer().disconnectStreamer(mCid);
			}
			mConnectedResult = false;
			// Next step goes to CONNECTED, then to INITIAL.
			mStatus = P2PStatus.CONNECTED;
			return deinitialize();
		case CONNECTED:
			mStatus = P2PStatus.INITIAL;
			return deinitialize();
		}
	}

	@Override
	public void stopStream() {
	}

	@Override
	public void rvsSessionConnected(long remotecid) {
		P2PLogUtils.i(TAG, "rvsSessionConnected : " + remotecid);
		// Events for other cids are ignored.
		if (remotecid == mCid) {
			mConnectedResult = true;
			P2PLogUtils.i(TAG, "mConnectedResult :" + mConnectedResult);
			synchronized (connectLock) {
				// Wakes init, which is waiting on connectLock.
				connectLock.notifyAll();
			}
		}
	}

	@Override
	public void rvsSessionDisconnected(long remotecid) {
		if (remotecid == mCid && mConnectedResult) {
			// A dropped session is connected again by the next init.
			mConnectedResult = false;
			mStatus = P2PStatus.CONNECTED;
		}
		P2PLogUtils.i(TAG, "rvsSessionDisconnected : " + remotecid);
	}

	@Override
	public void rvsSessionInvalid(long remotecid) {
		P2PLogUtils.i(TAG, "rvsSessionInvalid : " + remotecid);
	}

	@Override
	public void rvsSessionErr(long remotecid) {
		P2PLogUtils.i(TAG, "USRNAME_PWD_ERR");
	}

	@Override
	public void rvsSessionOnLine(long remoteCid) {
		P2PLogUtils.i(TAG, "rvsSessionOnLine");
	}

	@Override
	public void rvsSessionOffLine(long remoteCid) {
		P2PLogUtils.i(TAG, "rvsSessionOffLine");
	}

	@Override
	public void onCustomCommandListener(long remoteCid, int cmdtype, String data) {

	}

	@Override
	public void onReceiveCustomData(long remoteCid, byte[] data) {
		if (remoteCid == mCid) {
			P2PLogUtils.i(TAG, "receive a command , remotecid:" + remoteCid
					+ " content :" + Arrays.toString(data));
			// The first four bytes hold the little-endian requestid, and the payload follows.
			if (data == null || data.length < 4) {
				P2PLogUtils.e(TAG, "receive custom data too short");
				return;
			}
			P2PLogUtils.i(TAG, "receive:" + (data.length - 4));
			byte[] tmp = new byte[data.length - 4];
			// The decoded cmd is only logged. Only the payload is queued, so a 10-byte message
			// queues 6 bytes.
			int cmd = Packet.byteArrayToInt_Little(data, 0) - 1000;
			P2PLogUtils.i(TAG, "receive cmd :" + cmd);
			System.arraycopy(data, 4, tmp, 0, tmp.length);
			synchronized (receivedPackets) {
				receivedPackets.add(tmp);
				// Wakes any receiveCmd waiting on the queue.
				receivedPackets.notifyAll();
			}
		}
	}
}
