/*
 * Registration screen hosted by LoginActivity. A username that is a phone number or an email first
 * asks the server for a verification code; the code, a checked password and the username are then
 * submitted in a signed request. The get-code button is driven by a 60-second CodeCountDownTimer,
 * which starts only after the server accepts the code request and is reset on failure. Responses
 * are told apart by API name. A successful registration saves the credentials, which LoginFragment
 * pre-fills, and switches the activity to the login page.
 */
package com.dalvevel.tony.smarthouse.fragment;

import android.content.Context;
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
import android.widget.TextView;

import com.dalvevel.tony.smarthouse.R;
import com.dalvevel.tony.smarthouse.activity.LoginActivity;
import com.dalvevel.tony.smarthouse.bean.CommonReturnBean;
import com.dalvevel.tony.smarthouse.util.CheckPwUtils;
import com.dalvevel.tony.smarthouse.util.HttpResponceCallback;
import com.dalvevel.tony.smarthouse.util.LocationUtils;
import com.dalvevel.tony.smarthouse.util.NetworkUtils;
import com.dalvevel.tony.smarthouse.util.PhoneFormatCheckUtils;
import com.dalvevel.tony.smarthouse.util.RequestApiDataUtils;
import com.dalvevel.tony.smarthouse.util.SecretSignUtil;
import com.dalvevel.tony.smarthouse.util.ToastUtils;
import com.dalvevel.tony.smarthouse.util.UserPreferenceUtils;
import com.dalvevel.tony.smarthouse.view.CodeCountDownTimer;
import com.dalvevel.tony.smarthouse.view.LoadingDialog;

import java.util.Map;
import java.util.TreeMap;

public class RegistFragment extends Fragment implements View.OnClickListener, HttpResponceCallback {

    private LoginActivity activity;
    private EditText usernameEt;
    private EditText identifyCodeEt;
    private EditText passwordEt;
    private TextView getCodeBtn;
    private CheckBox checkBox;
    private LoadingDialog dialog;
    /**
     * Counts 60 seconds in one-second ticks on the get-code button.
     */
    private CodeCountDownTimer countDownTimer;
    private String username;
    private String password;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (LoginActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_regist, container, false);
        usernameEt = rootView.findViewById(R.id.regist_et_username);
        identifyCodeEt = rootView.findViewById(R.id.regist_et_identifycode);
        passwordEt = rootView.findViewById(R.id.regist_et_password);
        getCodeBtn = rootView.findViewById(R.id.regist_get_code_btn);
        checkBox = rootView.findViewById(R.id.regist_cb);
        getCodeBtn.setOnClickListener(this);
        rootView.findViewById(R.id.regist_btn).setOnClickListener(this);
        dialog = LoadingDialog.createDialog(activity);
        countDownTimer = new CodeCountDownTimer(getCodeBtn, activity, 60 * 1000, 1 * 1000);
        // onFinish is called directly to put the button in its idle state before any countdown has
        // run; the text is then set to the "click to get" label.
        countDownTimer.onFinish();
        getCodeBtn.setText(R.string.click_get);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    passwordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    passwordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                passwordEt.setSelection(passwordEt.length());
            }
        });
        return rootView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.regist_get_code_btn:
                getIdentifyCode();
                break;
            case R.id.regist_btn:
                regist();
                break;
        }
    }

    /**
     * Also stores the trimmed username in the field that the request builders and onSuccess read.
     * The network check is included here because both the code request and registration need it.
     */
    private boolean checkUsername() {
        username = usernameEt.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            ToastUtils.getInstance().showToast(activity, R.string.input_username_can_not_null);
        } else if (!PhoneFormatCheckUtils.isPhoneLegal(username) && !PhoneFormatCheckUtils.isEmail(username)) {
            ToastUtils.getInstance().showToast(activity, R.string.please_input_currect_phone_num);
        } else if (!new NetworkUtils(activity).isNetworkConnected()) {
            ToastUtils.getInstance().showToast(activity, R.string.network_not_connected);
        } else {
            return true;
        }
        return false;
    }

    private void getIdentifyCode() {
        if (!checkUsername()) {
            return;
        }
        // The signature covers the parameters in TreeMap key order (access_id, lang, timestamp,
        // user) joined as key=value without separators. It is prefixed with "GET" and followed by
        // the secret before md5 hashing. The server must see exactly these values, so the same
        // variables are passed to the request.
        String timeStamp = System.currentTimeMillis() / 1000 + "";
        String language = LocationUtils.getLanguage();
        String access_id = "YOUR_ACCESS_ID";
        StringBuilder paramStr = new StringBuilder();

        Map<String, String> paramsMap = new TreeMap<String, String>();
        paramsMap.put("user", username);
        paramsMap.put("lang", language);
        paramsMap.put("access_id", access_id);
        paramsMap.put("timestamp", timeStamp);

        for (Map.Entry<String, String> param : paramsMap.entrySet()) {
            paramStr.append(param.getKey() + "=" + param.getValue());
        }

        String md5Signature = SecretSignUtil.md5("GET" + paramStr.toString() + "YOUR_SECRET_KEY");
        RequestApiDataUtils.getInstance().getRequestIdentifyCode(username, language, access_id, timeStamp,
                md5Signature, CommonReturnBean.class, this);
    }

    /**
     * The password and code are read first, then the username is checked; a failed username check
     * returns before any password message is shown.
     */
    private void regist() {
        password = passwordEt.getText().toString().trim();
        String identifyCode = identifyCodeEt.getText().toString().trim();
        if (!checkUsername()) {
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.getInstance().showToast(activity, R.string.input_password_can_not_null);
        } else if (password.length() < 6 || password.length() > 16) {
            ToastUtils.getInstance().showToast(activity, R.string.input_password_over_six);
        } else if (!CheckPwUtils.isPw(password)) {
            ToastUtils.getInstance().showToast(activity, R.string.check_password);
        } else if (identifyCode.length() == 0) {
            ToastUtils.getInstance().showToast(activity, R.string.please_input_authcode);
        } else {
            String timeStamp = System.currentTimeMillis() / 1000 + "";
            String access_id = "YOUR_ACCESS_ID";
            StringBuilder paramStr = new StringBuilder();

            // In sorted order these keys give
            // "access_id=…identify_code=…passwd=…timestamp=…user=…", which is prefixed with "POST"
            // and signed like the code request.
            Map<String, String> paramsMap = new TreeMap<String, String>();
            paramsMap.put("user", username);
            paramsMap.put("passwd", password);
            paramsMap.put("identify_code", identifyCode);
            paramsMap.put("access_id", access_id);
            paramsMap.put("timestamp", timeStamp);

            for (Map.Entry<String, String> param : paramsMap.entrySet()) {
                paramStr.append(param.getKey() + "=" + param.getValue());
            }

            String md5Signature = SecretSignUtil.md5("POST" + paramStr.toString() + "YOUR_SECRET_KEY");
            RequestApiDataUtils.getInstance().getUserRegistRequest(username, password, identifyCode,
                    access_id, timeStamp, md5Signature, CommonReturnBean.class, this);
        }
    }

    @Override
    public void onResponceStart(String apiName) {
        // Only registration shows the loading dialog; the code request relies on the button
        // countdown for feedback instead.
        if ("um/user/register".equals(apiName)) {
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
        // The API name is compared exactly, including the trailing "?", so it must match the name
        // passed to this callback for the code request.
        if ("um/user/register_request_identify_code?".equals(apiName)) {
            if (object == null || !(object instanceof CommonReturnBean)) return;
            switch (((CommonReturnBean) object).getRet_code()) {
                case 0:
                    // The countdown starts only after the server accepts, so a rejected request
                    // leaves the button free to try again.
                    countDownTimer.start();
                    ToastUtils.getInstance().showToast(activity, R.string.get_autocode_tip, 3000);
                    break;
                case 123:
                    // 123 means the account already exists, both here and in the register response
                    // below.
                    ToastUtils.getInstance().showToast(activity, R.string.regist_user_exist);
                    break;
                default:
                    ToastUtils.getInstance().showToast(activity, R.string.getting_autocode_failure);
                    break;
            }
        } else if ("um/user/register".equals(apiName)) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (object == null || !(object instanceof CommonReturnBean)) return;
            switch (((CommonReturnBean) object).getRet_code()) {
                case 0:
                    // These saved values are what LoginFragment reads to pre-fill its fields after
                    // switchToLoginPage.
                    UserPreferenceUtils.save("username", username);
                    UserPreferenceUtils.save("password", password);
                    ToastUtils.getInstance().showToast(activity, R.string.regist_success);
                    activity.switchToLoginPage();
                    break;
                // Register codes: 120 invalid username, 121 weak password, 123 existing user, 124
                // wrong code; anything else shows a system error.
                case 120:
                    ToastUtils.getInstance().showToast(activity, R.string.username_invalid);
                    break;
                case 121:
                    ToastUtils.getInstance().showToast(activity, R.string.password_is_weak_input_again);
                    break;
                case 123:
                    ToastUtils.getInstance().showToast(activity, R.string.regist_user_exist);
                    break;
                case 124:
                    ToastUtils.getInstance().showToast(activity, R.string.autocode_invalid);
                    break;
                default:
                    ToastUtils.getInstance().showToast(activity, R.string.system_error);
                    break;
            }
        }
    }

    @Override
    public void onFailure(String apiName, Throwable t, int errorNo, String msg) {
        if ("um/user/register_request_identify_code?".equals(apiName)) {
            // Cancels any running countdown and calls onFinish so the button returns to its idle
            // state for a retry.
            countDownTimer.cancel();
            countDownTimer.onFinish();
            if (errorNo == 200) {
                ToastUtils.getInstance().showToast(activity, R.string.network_not_connected);
            } else {
                ToastUtils.getInstance().showToast(activity, R.string.getting_autocode_failure);
            }
        } else if ("um/user/register".equals(apiName)) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (errorNo == 200) {
                ToastUtils.getInstance().showToast(activity, R.string.network_not_connected);
            } else {
                ToastUtils.getInstance().showToast(activity, R.string.system_error);
            }
        }
    }
}
