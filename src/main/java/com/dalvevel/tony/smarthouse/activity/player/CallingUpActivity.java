/*
 * Shows an incoming-call screen for the device given by the "device_id" extra, which rings for
 * about 20 seconds and lets the user answer or decline. onCreate starts the ring, looks up the
 * device nickname in the local database and requests device info from a server picked by the
 * stored area code, and onSuccess then creates and registers the Device with the returned
 * password. Answering hands that Device to P2PVideoActivity through its static m_curCamera field,
 * and onPause and the timeout path destroy the Device only when no such handoff has happened. A
 * Handler message polls once a second to end the call on timeout.
 */
package com.dalvevel.tony.smarthouse.activity.player;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvevel.tony.smarthouse.R;
import com.dalvevel.tony.smarthouse.base.BaseActivity;
import com.dalvevel.tony.smarthouse.bean.UserDeviceInfo;
import com.dalvevel.tony.smarthouse.db.DBManager;
import com.dalvevel.tony.smarthouse.db.bean.CameraDevice;
import com.dalvevel.tony.smarthouse.tabview.RadioPageActivity;
import com.dalvevel.tony.smarthouse.util.HttpResponceCallback;
import com.dalvevel.tony.smarthouse.util.LogUtil;
import com.dalvevel.tony.smarthouse.util.PlaySoundUtils;
import com.dalvevel.tony.smarthouse.util.RequestApiDataUtils;
import com.dalvevel.tony.smarthouse.util.UserPreferenceUtils;

import tony.netsdk.Device;
import tony.netsdk.IAVListener;

/**
 * Incoming call class
 * 来电类
 */

public class CallingUpActivity extends BaseActivity implements HttpResponceCallback,IAVListener {
	private Intent intent;
	private ImageView callOffIv;
	private ImageView callOnIv;
	private Handler handler;
	private String nickName;
	/**
	 * Wall-clock start of ringing in milliseconds, compared against the 20 000 ms limit on each
	 * poll.
	 */
	private long ringStartTime;
	private TextView tv;
	private RelativeLayout topLayout;
	private String deviceUrl, deviceToken, password, deviceId;
	private CameraDevice cameraDevice;
	/**
	 * Stays null until onSuccess builds it from the fetched password.
	 */
	private Device device;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Lets the call screen appear over the lock screen.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		setContentView(R.layout.calling_up_activity);

		intent = getIntent();
		callOffIv = findViewById(R.id.call_offf_iv);
		callOnIv = findViewById(R.id.call_on_iv);
		tv = findViewById(R.id.device_call_in);
		topLayout = findViewById(R.id.home_title_layout);
		topLayout.setVisibility(View.GONE);
		deviceId = intent.getStringExtra("device_id");

		PlaySoundUtils.playSound(this);

		cameraDevice = DBManager.getInstance(this).queryDevice(deviceId);
		// An unknown device id falls back to a generic name from resources instead of failing.
		if (cameraDevice == null) {
			nickName = getResources().getString(R.string.battery_door);
		} else {
			nickName = cameraDevice.getNickName();
		}

		deviceToken = UserPreferenceUtils.read("deviceToken", "");
		int areaCode = UserPreferenceUtils.read("area_type", 0);
		// Area codes 1, 0 and 99 each pick a server base URL, and any other value uses the same
		// URL as 0, so the read default of 0 lands there too.
		if (1 == areaCode){
			deviceUrl = "https://iot.usa.cloud.example:8080/";
		} else if (0 == areaCode){
			deviceUrl = "https://iot.cn.cloud.example:8080/";
		} else if (99 == areaCode) {
			deviceUrl = "https://iot.test.example:8080/";
		} else {
			deviceUrl = "https://iot.cn.cloud.example:8080/";
		}

		if (cameraDevice != null) {
			LogUtil.e("ManageType: " + cameraDevice.getManageType());
		}
		// The reply arrives in onSuccess, which supplies the password and creates the Device.
		RequestApiDataUtils.getInstance().getDeviceInfor(deviceUrl, deviceToken, deviceId, UserDeviceInfo.class, this);

		tv.setText(nickName + " " + getResources().getString(R.string.call_in));

		handler = new Handler() {

			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {

				case 1:
					// Stop ringing after 20 seconds without an answer
					if (System.currentTimeMillis() - ringStartTime > 1000*20) {
						PlaySoundUtils.stopPlay();
						// Clears the pending poll so that no further message fires after finish.
						handler.removeCallbacksAndMessages(null);

						if (device != null) {
							device.unregAVListener(CallingUpActivity.this);
						}
						// The Device is destroyed only if nothing has taken it over as the current
						// camera, the same release onPause performs.
						if (P2PVideoActivity.m_curCamera == null && device != null) {
							device.destroyDev();
							device = null;
						}

						finish();
					} else {
						handler.sendEmptyMessageDelayed(1, 1000);
					}

					break;

				}
			}
		};

		// The message is only queued here and is handled after onCreate returns, so ringStartTime
		// below is already set when the first poll reads it.
		handler.sendEmptyMessage(1);
		ringStartTime = System.currentTimeMillis();

		callOffIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PlaySoundUtils.stopPlay();
				handler.removeCallbacksAndMessages(null);

				Intent intent = new Intent(CallingUpActivity.this, RadioPageActivity.class);
				startActivity(intent);
				finish();
			}
		});

		callOnIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				PlaySoundUtils.stopPlay();
				handler.removeCallbacksAndMessages(null);

				// When device is non-null, this makes m_curCamera non-null, so the check in
				// onPause leaves this Device alive after the screen finishes.
				P2PVideoActivity.m_curCamera = device;
				
				Intent intent = new Intent(CallingUpActivity.this, P2PVideoActivity.class);
				intent.putExtra("device_id", deviceId);
				if (cameraDevice != null) {
					intent.putExtra("manage_type", cameraDevice.getManageType());
					// The device type is stored as a string and parsed here, so a non-numeric
					// value would throw NumberFormatException.
					intent.putExtra("device_type", Integer.parseInt(cameraDevice.getDeviceType()));
				}
				intent.putExtra("device_passwd", password);
				intent.putExtra("default_open_sound", true);
				startActivity(intent);
				finish();
			}
		});


	}

	@Override
	public void onResponceStart(String method) {

	}

	@Override
	public void onLoading(String method, long count, long current) {

	}

	@Override
	public void onSuccess(String method, String basePath, Object object) {
		// Only the device-info request is handled, and other methods are ignored.
		if ("dm/device/get_device_infor?".equals(method)) {
			UserDeviceInfo deviceInfo = (UserDeviceInfo) object;
			password = deviceInfo.getResult().getDevice_passwd();
			device = new Device(deviceId);
			device.regAVListener(this);
			device.creatDev(password);
		}
	}

	@Override
	public void onFailure(String method, Throwable throwable, int errorNo, String strMsg) {

	}

	@Override
	protected void onPause() {
		super.onPause();

		if (device != null) {
			device.unregAVListener(CallingUpActivity.this);
		}
		if (P2PVideoActivity.m_curCamera == null && device != null) {
			device.destroyDev();
			device = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back acts like declining: it stops the ring, opens RadioPageActivity and finishes.
			callOffIv.callOnClick();
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void VideoDataCB(long UserId, byte[] data) {

	}

	@Override
	public void AudioDataCB(long UserId, byte[] data, int datasize) {

	}

	@Override
	public void CallBack_Event(long UserId, long type) {
		
		// Event type 100 marks the camera online, and other event types are ignored.
		if (type == 100L) {
			device.setCameraStatus(Device.CAMERA_ONLINE);
		}
	}

	@Override
	public void SearchDevice(byte[] data, int datasize) {

	}

}
