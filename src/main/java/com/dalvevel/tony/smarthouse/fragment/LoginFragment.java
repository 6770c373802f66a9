/*
 * Login screen hosted by LoginActivity, offering account login, visitor login and a link to
 * password recovery. Input is validated first, then checkReady confirms permissions and network. A
 * signed request goes to a device server chosen by the saved area type. Results come back through
 * HttpResponceCallback, filtered by API name. On success the credentials, token and area are saved
 * to preferences, tourist mode is set, and RadioPageActivity replaces this activity.
 */
package com.dalvevel.tony.smarthouse.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.dalvevel.tony.smarthouse.R;
import com.dalvevel.tony.smarthouse.SmartApplication;
import com.dalvevel.tony.smarthouse.activity.LoginActivity;
import com.dalvevel.tony.smarthouse.activity.RetrieveActivity;
import com.dalvevel.tony.smarthouse.bean.LoginReturnBean;
import com.dalvevel.tony.smarthouse.bean.UserBaseInfo;
import com.dalvevel.tony.smarthouse.tabview.RadioPageActivity;
import com.dalvevel.tony.smarthouse.util.HttpResponceCallback;
import com.dalvevel.tony.smarthouse.util.NetworkUtils;
import com.dalvevel.tony.smarthouse.util.PhoneFormatCheckUtils;
import com.dalvevel.tony.smarthouse.util.RequestApiDataUtils;
import com.dalvevel.tony.smarthouse.util.SecretSignUtil;
import com.dalvevel.tony.smarthouse.util.ToastUtils;
import com.dalvevel.tony.smarthouse.util.UserPreferenceUtils;
import com.dalvevel.tony.smarthouse.util.UuidUtils;
import com.dalvevel.tony.smarthouse.view.LoadingDialog;

import java.util.Map;
import java.util.TreeMap;

import tony.netsdk.Common;

public class LoginFragment extends Fragment implements View.OnClickListener, HttpResponceCallback {

    /**
     * Set in onAttach by casting the host context, so this fragment can only be attached to a
     * LoginActivity.
     */
    private LoginActivity activity;
    private EditText usernameEt;
    private EditText passwordEt;
    private CheckBox checkBox;
    private LoadingDialog dialog;
    /**
     * username, password and area are captured when a request is sent and read back in onSuccess
     * to decide what gets saved.
     */
    private String username;
    private String password;
    private int area;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (LoginActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);
        usernameEt = rootView.findViewById(R.id.login_et_username);
        passwordEt = rootView.findViewById(R.id.login_et_password);
        checkBox = rootView.findViewById(R.id.login_cb);
        rootView.findViewById(R.id.login_btn).setOnClickListener(this);
        rootView.findViewById(R.id.login_visitor_tv).setOnClickListener(this);
        rootView.findViewById(R.id.login_forget_tv).setOnClickListener(this);
        dialog = LoadingDialog.createDialog(activity);
        // Pre-fills the fields with the credentials saved by an earlier successful login or
        // registration, or empty strings.
        usernameEt.setText(UserPreferenceUtils.read("username", ""));
        passwordEt.setText(UserPreferenceUtils.read("password", ""));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    passwordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    passwordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Changing the transformation method moves the cursor, so it is put back at the
                // end of the text.
                passwordEt.setSelection(passwordEt.length());
            }
        });
        return rootView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_btn:
                login();
                break;
            case R.id.login_visitor_tv:
                // The visitor login sends the device UUID and a Unix timestamp in seconds, with no
                // user credentials.
                if (checkReady()) {
                    // The area is read before the request because onSuccess saves this field, and
                    // it also picks the server URL.
                    area = UserPreferenceUtils.read("area_type", 0);
                    RequestApiDataUtils.getInstance().loginTouristDeviceServer(getDeviceUrl(area), UuidUtils.getUUID(activity),
                            "YOUR_ACCESS_ID", "" + (System.currentTimeMillis() / 1000), LoginReturnBean.class, this);
                }
                break;
            case R.id.login_forget_tv:
                startActivity(new Intent(activity, RetrieveActivity.class));
                break;
        }
    }

    private void login() {
        // Validation order matters: each failing check shows one toast and stops, and the network
        // request is made only when all of them pass.
        username = usernameEt.getText().toString().trim();
        password = passwordEt.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            ToastUtils.getInstance().showToast(activity, R.string.input_username_can_not_null);
        } else if (!PhoneFormatCheckUtils.isPhoneLegal(username) && !PhoneFormatCheckUtils.isEmail(username)) {
            ToastUtils.getInstance().showToast(activity, R.string.please_input_currect_phone_num);
        } else if (TextUtils.isEmpty(password)) {
            ToastUtils.getInstance().showToast(activity, R.string.input_password_can_not_null);
        } else if (password.length() < 6 || password.length() > 16) {
            ToastUtils.getInstance().showToast(activity, R.string.input_password_over_six);
        } else if (checkReady()) {
            area = UserPreferenceUtils.read("area_type", 0);
            loginDeviceServer(activity, area, username, password, this);
        }
    }

    /**
     * Returns false and asks for permissions when any are missing, or shows a toast when there is
     * no network. Both login paths send a request only when this returns true.
     */
    private boolean checkReady() {
        if (!activity.getAllPermissionGet()) {
            activity.checkPermissions();
            return false;
        }
        if (!new NetworkUtils(activity).isNetworkConnected()) {
            ToastUtils.getInstance().showToast(activity, R.string.network_not_connected);
            return false;
        }
        return true;
    }

    /**
     * Area 1 selects the US host and 99 the test host; any other value, including the default 0,
     * selects the CN host.
     */
    public static String getDeviceUrl(int area) {
        if (1 == area) {
            return "https://iot-us.example:8080/";
        } else if (99 == area) {
            return "https://iot-test.example:8080/";
        }
        return "https://iot-cn.example:8080/";
    }

    /**
     * The signature is built from the parameters in TreeMap key order, joined as key=value with no
     * separators. That is access_id, client_id, os, passwd, timestamp, username:
     * "access_id=Aclient_id=Cos=0passwd=Ptimestamp=Tusername=U". The method and secret are wrapped
     * around it and hashed with md5. Static, so other callers can log in with stored credentials
     * and their own callback.
     */
    public static void loginDeviceServer(Context context, int area, String user, String passwd, HttpResponceCallback callback) {
        // A Unix timestamp in seconds, e.g. 1700000000123 ms becomes "1700000000".
        String timeStamp = "" + (System.currentTimeMillis() / 1000);
        String access_id = "YOUR_ACCESS_ID";
        String clientId = UuidUtils.getUUID(context);
        Map<String, String> paramsMap = new TreeMap<String, String>();
        paramsMap.put("username", user);
        paramsMap.put("passwd", passwd);
        paramsMap.put("os", "0");
        paramsMap.put("client_id", clientId);
        paramsMap.put("access_id", access_id);
        paramsMap.put("timestamp", timeStamp);
        StringBuilder paramStr = new StringBuilder();
        for (Map.Entry<String, String> param : paramsMap.entrySet()) {
            paramStr.append(param.getKey() + "=" + param.getValue());
        }
        String sign = SecretSignUtil.md5("POST" + paramStr.toString() + "YOUR_SIGN_SECRET");
        RequestApiDataUtils.getInstance().loginDeviceServer(getDeviceUrl(area), user, passwd, "0", clientId,
                access_id, timeStamp, sign, LoginReturnBean.class, callback);
    }

    @Override
    public void onResponceStart(String apiName) {
        // The callback may be shared with other requests, so the loading dialog is shown only for
        // the two login APIs.
        if ("dm/user/login".equals(apiName) || "dm/user/visitor_login".equals(apiName)) {
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    @Override
    public void onLoading(String apiName, long count, long current) {

    }

    @Override
    public void onSuccess(String apiName, String base, Object object) {
        if (!"dm/user/login".equals(apiName) && !"dm/user/visitor_login".equals(apiName)) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The dialog is already dismissed here, so a missing or wrong-typed body ends quietly with
        // no message.
        if (object == null || !(object instanceof LoginReturnBean)) return;
        LoginReturnBean bean = (LoginReturnBean) object;
        switch (bean.getRet_code()) {
            case 0:
                // A visitor login saves empty credentials, so the next visit to this screen shows
                // empty fields instead of a previous account.
                boolean tourist = "dm/user/visitor_login".equals(apiName);
                if (tourist) {
                    username = "";
                    password = "";
                }
                UserPreferenceUtils.save("username", username);
                UserPreferenceUtils.save("password", password);
                // The token from the response is saved along with the area. Saving the area keeps
                // later sessions on the same server as this login.
                UserPreferenceUtils.save("deviceToken", bean.getResult().getToken());
                UserPreferenceUtils.save("area_type", area);
                Common.setTourist(tourist);
                SmartApplication.getInstance().setUserBaseInfo(new UserBaseInfo());
                startActivity(new Intent(activity, RadioPageActivity.class));
                activity.finish();
                break;
            // Server return code 122 shows the "user does not exist" message and 125 shows the
            // wrong-password message; any other non-zero code shows a system error.
            case 122:
                ToastUtils.getInstance().showToast(activity, R.string.username_is_not_exist);
                break;
            case 125:
                ToastUtils.getInstance().showToast(activity, R.string.login_password_error);
                break;
            default:
                ToastUtils.getInstance().showToast(activity, R.string.system_error);
                break;
        }
    }

    @Override
    public void onFailure(String apiName, Throwable t, int errorNo, String msg) {
        if ("dm/user/login".equals(apiName) || "dm/user/visitor_login".equals(apiName)) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // errorNo 200 is reported as a lost network connection; every other failure shows the
            // generic system error.
            if (errorNo == 200) {
                ToastUtils.getInstance().showToast(activity, R.string.network_not_connected);
            } else {
                ToastUtils.getInstance().showToast(activity, R.string.system_error);
            }
        }
    }
}
