/*
 * Lets the user name a newly added device and sends that name to the server. The device id, token
 * and server base come from the launching intent. Tapping next calls setDeviceAlias with this
 * activity as the callback, and onResponceStart, onSuccess and onFailure then drive the loading
 * dialog, the local database update and the result. Back, the header button, a successful rename
 * and a failed request each return RESULT_OK with the device id. Another server code closes the
 * screen without setting a result, and code 130 leads to a new login.
 */
package com.dalvevel.tony.smarthouse.activity.connect;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.dalvevel.tony.smarthouse.R;
import com.dalvevel.tony.smarthouse.activity.LoginActivity;
import com.dalvevel.tony.smarthouse.base.BaseActivity;
import com.dalvevel.tony.smarthouse.bean.CommonReturnBean;
import com.dalvevel.tony.smarthouse.db.DBManager;
import com.dalvevel.tony.smarthouse.db.bean.CameraDevice;
import com.dalvevel.tony.smarthouse.util.HttpResponceCallback;
import com.dalvevel.tony.smarthouse.util.LogUtil;
import com.dalvevel.tony.smarthouse.util.RequestApiDataUtils;
import com.dalvevel.tony.smarthouse.util.ScreenManagerUtils;
import com.dalvevel.tony.smarthouse.util.ToastUtils;
import com.dalvevel.tony.smarthouse.util.UserPreferenceUtils;
import com.dalvevel.tony.smarthouse.util.Utils;
import com.dalvevel.tony.smarthouse.view.LoadingDialog;

import tony.netsdk.Device;

/**
 * 设置设备名称
 */

public class SetNameActivity extends BaseActivity implements HttpResponceCallback{
    private EditText nicknameEt;
    private ImageView deleteIv;
    private Button next;
    private Intent intent;
    private LoadingDialog dialog;
    /**
     * Stays -1 until read from the intent; Utils.isIPC on this value decides whether the nickname
     * field is prefilled with the camera label.
     */
    private int device_type = -1;
    private String deviceUrl;
    private String token;
    private String deviceId;

    private String devicePwd = null;

    private Device connectDevice = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_name);
        setStatusBar();
        setToolBar(0,R.string.device_nickname,1);

        device_type = getIntent().getIntExtra("device_type", -1);

        initView();

        initData();

    }

    private void initView() {
        nicknameEt = findViewById(R.id.nickname);
        if (Utils.isIPC(device_type)){
            nicknameEt.setText(R.string.Camera);
        }
        // Moves the cursor to the end of any prefilled text.
        nicknameEt.setSelection(nicknameEt.getText().length());

        deleteIv = findViewById(R.id.delete);
        next = findViewById(R.id.next);
        dialog = LoadingDialog.createDialog(SetNameActivity.this);
    }

    private void initData() {
        intent = getIntent();
        // The server base for the alias request is read from an extra stored under a fixed key.
        deviceUrl = intent.getStringExtra("iot.cn.cloud.aiall.top:8080");
        token = intent.getStringExtra("token");
        deviceId = intent.getStringExtra("device_id");
        devicePwd = intent.getStringExtra("device_passwd");
        deleteIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nicknameEt.setText("");
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed name is sent; an empty or all-space entry sends the default name
                // string instead.
                String s = nicknameEt.getText().toString().trim();
                RequestApiDataUtils.getInstance().setDeviceAlias(deviceUrl,token,deviceId,
                        TextUtils.isEmpty(s)?getResources().getString(R.string.battery_door):s,CommonReturnBean.class,SetNameActivity.this);
            }
        });

        // The header button returns the device id with RESULT_OK without renaming, the same as the
        // back key.
        headImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("device_id",deviceId);
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the device handle and clears the field so a later call does not destroy it
        // twice.
        if(connectDevice != null){
            connectDevice.destroyDev();
            connectDevice = null;
        }
    }

    /**
     * 重写按键的响应事件
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sets the same result as the header button before finishing; the key event is still
        // passed to super afterward.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            Intent intent = new Intent();
            intent.putExtra("device_id",deviceId);
            setResult(RESULT_OK,intent);
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResponceStart(String apiName) {
        // The dialog is shown only when it is not already visible, so a second start does not show
        // it twice.
        if (dialog!=null && !dialog.isShowing()){
            dialog.show();
        }
    }

    @Override
    public void onLoading(String apiName, long count, long current) {

    }

    @Override
    public void onSuccess(String apiName, String base, Object object) {
        // Only replies to the alias call are handled; replies to other calls are ignored.
        if (apiName.equals("dm/device/set_device_alias")){
            if(dialog!= null && dialog.isShowing()){
                dialog.dismiss();
            }
            // A null reply, or a reply of another type, dismisses the dialog but leaves the screen
            // open.
            if (object!=null && object instanceof CommonReturnBean){
                CommonReturnBean bean = (CommonReturnBean) object;
                if (bean.getRet_code()==0){
                    ToastUtils.getInstance().showToast(SetNameActivity.this,R.string.set_nickname_success);
                    // The stored device row is looked up by id, its nickname is replaced with the
                    // field's current text, and the row is written back.
                    CameraDevice cd = DBManager.getInstance(SetNameActivity.this).queryDevice(deviceId);
                    cd.setNickName(nicknameEt.getText().toString());
                    LogUtil.e("device_type: "+device_type);

                    DBManager.getInstance(SetNameActivity.this).updateDevice(cd);

                    Intent intent = new Intent();
                    intent.putExtra("device_id",deviceId);
                    setResult(RESULT_OK,intent);
                }else if(bean.getRet_code() == 130){
                    if (Utils.isXingweilai(SetNameActivity.this)) {
                        UserPreferenceUtils.save("username", "");
                        UserPreferenceUtils.save("password", "");
                        UserPreferenceUtils.save("deviceToken", "");
                        System.exit(0);
                    }else {
                        ToastUtils.getInstance().showToast(SetNameActivity.this, R.string.token_is_outogdate_login_again);
                        Intent toLoginintent = new Intent(SetNameActivity.this, LoginActivity.class);
                        ScreenManagerUtils.getInstance().popAllActivityExceptOne(null);
                        startActivity(toLoginintent);
                    }
                }else {
                    ToastUtils.getInstance().showToast(SetNameActivity.this,R.string.set_nickname_failure);
                }
                // Every reply of the expected type closes the screen, whatever its code; only code
                // 0 sets a result first.
                finish();
            }
        }
    }

    @Override
    public void onFailure(String apiName, Throwable t, int errNo, String strMsg) {
        // A failed request still closes the screen with RESULT_OK and the device id, so the caller
        // receives the same result as after back.
        if (apiName.equals("dm/device/set_device_alias")){
            if(dialog!= null && dialog.isShowing()){
                dialog.dismiss();
            }
            ToastUtils.getInstance().showToast(SetNameActivity.this,R.string.set_nickname_failure);
            Intent intent = new Intent();
            intent.putExtra("device_id",deviceId);
            setResult(RESULT_OK,intent);
            finish();
        }
    }
}
