/*
 * Transfers a camera to another account. The device id and its server URL come from intent extras,
 * and the user's token comes from preferences. The confirm button opens a dialog. After the
 * entered phone number or email passes a format check, RequestApiDataUtils.deviceTransfer sends
 * the request, and its outcome comes back through this class's HttpResponceCallback methods. On
 * success, or on leaving after a success, the caller gets RESULT_OK with the "device_id" extra.
 */
package com.dalvevel.tony.smarthouse.activity.settings;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvevel.tony.smarthouse.R;
import com.dalvevel.tony.smarthouse.activity.LoginActivity;
import com.dalvevel.tony.smarthouse.base.BaseActivity;
import com.dalvevel.tony.smarthouse.bean.CommonReturnBean;
import com.dalvevel.tony.smarthouse.util.HttpResponceCallback;
import com.dalvevel.tony.smarthouse.util.PhoneFormatCheckUtils;
import com.dalvevel.tony.smarthouse.util.RequestApiDataUtils;
import com.dalvevel.tony.smarthouse.util.ScreenManagerUtils;
import com.dalvevel.tony.smarthouse.util.ToastUtils;
import com.dalvevel.tony.smarthouse.util.UserPreferenceUtils;

/**
 * 设备转移
 */
public class TransferActivity extends BaseActivity implements HttpResponceCallback
{
    private EditText editText;
    private String deviceId;
    private Intent intent;
    private String deviceUrl, token;
    /**
     * Set only when the server returns code 0. The toolbar back button and the back key check it
     * to decide whether to report the device id to the caller.
     */
    private boolean transferStatus = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer);
        setStatusBar();
        setToolBar(0, R.string.transfer_device, 1);
        // initData runs first, so deviceId and deviceUrl are already set when the listeners below
        // and the request use them.
        initData();
        initView();
    }

    private void initView() {
        editText = findViewById(R.id.input_user);
        // Token sent with the transfer request, read from the "deviceToken" preference; it is an
        // empty string when nothing was stored.
        token = UserPreferenceUtils.read("deviceToken", "");

        // The toolbar head image acts as a back button, reporting the device id only after a
        // successful transfer.
        headImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (transferStatus)
                {
                    Intent intent = new Intent();
                    intent.putExtra("device_id",deviceId);
                    setResult(RESULT_OK,intent);
                }

                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Mirrors the toolbar back button for the hardware back key. The key event is still passed
        // to the superclass after finish().
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (transferStatus)
            {
                Intent intent = new Intent();
                intent.putExtra("device_id",deviceId);
                setResult(RESULT_OK,intent);
            }

            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initData() {
        intent = getIntent();
        deviceId = intent.getStringExtra("device_id");
        deviceUrl = intent.getStringExtra("device_server");
    }

    public void confirm(View view) {
        show();
    }

    @Override
    public void onResponceStart(String apiName)
    {

    }

    @Override
    public void onLoading(String apiName, long count, long current)
    {

    }

    @Override
    public void onSuccess(String apiName, String response, Object object)
    {
        // Only the device_transfer response is handled. Anything without a CommonReturnBean is
        // ignored silently.
        if ("dm/device_bind/device_transfer".equals(apiName))
        {
            if (object != null && object instanceof CommonReturnBean)
            {
                CommonReturnBean info = (CommonReturnBean) object;
                switch (info.getRet_code())
                {
                    // Code 0 means the transfer worked: a success toast is shown, the result is
                    // set with the device id, and the screen closes at once.
                    case 0:
                        transferStatus = true;
                        ToastUtils.getInstance().showToast(this, R.string.transfer_device_success);
                        Intent intent = new Intent();
                        intent.putExtra("device_id",deviceId);
                        setResult(RESULT_OK,intent);
                        finish();
                        break;
                    // Codes 100 and 126 show the same invalid-parameter message. Codes 120, 122,
                    // 163 and 131 each map to their own message, and any unlisted code shows a
                    // system error.
                    case 100 :
                        ToastUtils.getInstance().showToast(this, R.string.param_is_not_currect);
                        break;
                    case 120://username invalid
                        ToastUtils.getInstance().showToast(this, R.string.username_invalid);
                        break;
                    case 122:
                        ToastUtils.getInstance().showToast(this, R.string.username_is_not_exist);
                        break;
                    case 126:
                        ToastUtils.getInstance().showToast(this, R.string.param_is_not_currect);
                        break;
                    case 130://token失效
                        // The token is no longer accepted. The activity stack is cleared through
                        // popAllActivityExceptOne(null) and the login screen is opened.
                        Intent loginIntent = new Intent(this, LoginActivity.class);
                        ScreenManagerUtils.getInstance().popAllActivityExceptOne(null);
                        startActivity(loginIntent);
                        finish();
                        break;
                    case 163:
                        ToastUtils.getInstance().showToast(this, R.string.not_transfer_to_self);
                        break;
                    case 131:
                        ToastUtils.getInstance().showToast(this, R.string.full_device_bind);
                        break;
                    default:
                        ToastUtils.getInstance().showToast(this, R.string.system_error);
                        break;
                }
            }
        }
    }

    @Override
    public void onFailure(String apiName, Throwable error, int errorNo, String strMsg)
    {
        // Error number 200 is reported as no network connection; every other failure shows a
        // system error.
        if (errorNo == 200)
        {
            ToastUtils.getInstance().showToast(this, R.string.network_not_connected);
        }else{
            ToastUtils.getInstance().showToast(this, R.string.system_error);
        }
    }

    /**
     * Builds the bottom confirm dialog. The transfer request is sent only from its confirm button.
     */
    public void show() {
        final Dialog dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_exit, null);
        TextView tip = v.findViewById(R.id.btn_tip);
        tip.setText(getResources().getString(R.string.sure_to_transfer_the_device));
        TextView exit = v.findViewById(R.id.btn_exit);
        exit.setText(getResources().getString(R.string.ensure));
        Button cancel = v.findViewById(R.id.btn_cancel);
        cancel.setText(getResources().getString(R.string.cancel));
        exit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                String userGroupName = editText.getText().toString().trim();
                // The target account must look like either a phone number or an email address;
                // otherwise a hint is shown and no request is sent.
                if (!PhoneFormatCheckUtils.isPhoneLegal(userGroupName) && !PhoneFormatCheckUtils.isEmail(userGroupName))
                {
                    ToastUtils.getInstance().showToast(getApplicationContext(), R.string.please_input_currect_phone_num);
                }else{
                    //发起请求
                    RequestApiDataUtils.getInstance().deviceTransfer(deviceUrl, token, deviceId, userGroupName,
                            CommonReturnBean.class, TransferActivity.this);
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(v);
        Window window = dialog.getWindow();
        if (window != null)
        {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.y = 20;
            window.setAttributes(wlp);
            dialog.show();
        }
    }
}
