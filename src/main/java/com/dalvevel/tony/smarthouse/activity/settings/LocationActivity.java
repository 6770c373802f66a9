package com.dalvevel.tony.smarthouse.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RadioGroup;

import com.dalvevel.tony.smarthouse.R;
import com.dalvevel.tony.smarthouse.base.BaseActivity;
import com.dalvevel.tony.smarthouse.bean.LoginReturnBean;
import com.dalvevel.tony.smarthouse.fragment.LoginFragment;
import com.dalvevel.tony.smarthouse.tabview.RadioPageActivity;
import com.dalvevel.tony.smarthouse.util.CheckDevelopUtils;
import com.dalvevel.tony.smarthouse.util.HttpResponceCallback;
import com.dalvevel.tony.smarthouse.util.RequestApiDataUtils;
import com.dalvevel.tony.smarthouse.util.ToastUtils;
import com.dalvevel.tony.smarthouse.util.UserPreferenceUtils;
import com.dalvevel.tony.smarthouse.util.UuidUtils;
import com.dalvevel.tony.smarthouse.view.LoadingDialog;

import tony.netsdk.Common;

public class LocationActivity extends BaseActivity implements HttpResponceCallback {

    private RadioGroup locationRg;
    private LoadingDialog dialog;
    private int area;
    private int selectArea;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        setStatusBar();
        setToolBar(0, R.string.location_title, 1);
        dialog = LoadingDialog.createDialog(this);
        locationRg = findViewById(R.id.location_rg);
        if (!CheckDevelopUtils.isDeveloper(UserPreferenceUtils.read("username", ""))) {
            findViewById(R.id.location_test_rb).setVisibility(View.GONE);
        }
        area = UserPreferenceUtils.read("area_type", 0);
        selectArea = area;
        locationRg.check(getButtonId(area));
        locationRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.location_america_rb) {
                    selectArea = 1;
                } else if (checkedId == R.id.location_test_rb) {
                    selectArea = 99;
                } else {
                    selectArea = 0;
                }
                if (selectArea == area) {
                    return;
                }
                if (Common.getTourist()) {
                    RequestApiDataUtils.getInstance().loginTouristDeviceServer(LoginFragment.getDeviceUrl(selectArea),
                            UuidUtils.getUUID(LocationActivity.this), "YOUR_ACCESS_ID", "" + (System.currentTimeMillis() / 1000),
                            LoginReturnBean.class, LocationActivity.this);
                } else {
                    LoginFragment.loginDeviceServer(LocationActivity.this, selectArea, UserPreferenceUtils.read("username", ""),
                            UserPreferenceUtils.read("password", ""), LocationActivity.this);
                }
            }
        });
    }

    private int getButtonId(int area) {
        if (1 == area) {
            return R.id.location_america_rb;
        } else if (99 == area) {
            return R.id.location_test_rb;
        }
        return R.id.location_china_rb;
    }

    @Override
    public void onResponceStart(String apiName) {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void onLoading(String apiName, long count, long current) {

    }

    @Override
    public void onSuccess(String apiName, String base, Object object) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (object == null || !(object instanceof LoginReturnBean)) return;
        LoginReturnBean bean = (LoginReturnBean) object;
        switch (bean.getRet_code()) {
            case 0:
                UserPreferenceUtils.save("deviceToken", bean.getResult().getToken());
                UserPreferenceUtils.save("area_type", selectArea);
                Intent intent = new Intent(this, RadioPageActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
                return;
            case 122:
                ToastUtils.getInstance().showToast(this, R.string.username_is_not_exist);
                break;
            case 125:
                ToastUtils.getInstance().showToast(this, R.string.login_password_error);
                break;
            default:
                ToastUtils.getInstance().showToast(this, R.string.system_error);
                break;
        }
        locationRg.check(getButtonId(area));
    }

    @Override
    public void onFailure(String apiName, Throwable t, int errorNo, String msg) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (errorNo == 200) {
            ToastUtils.getInstance().showToast(this, R.string.network_not_connected);
        } else {
            ToastUtils.getInstance().showToast(this, R.string.system_error);
        }
        locationRg.check(getButtonId(area));
    }
}
