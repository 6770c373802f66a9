/*
 * Second step of password recovery: the account arrives prefilled from the "phoneNum" intent
 * extra, the user can ask for a new verification code, and then submits a new password together
 * with that code. Both requests are signed the same way. Their parameters go into a TreeMap so
 * they are joined in key order, then wrapped with the HTTP verb and a fixed key and hashed by
 * SecretSignUtil.md5. Replies come back through the HttpResponceCallback methods, which tell the
 * two requests apart only by the api path string. The countdown on the get-code button starts only
 * after the server accepts a code request, and is reset whenever that request fails.
 */
package com.dalvevel.tony.smarthouse.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvevel.tony.smarthouse.R;
import com.dalvevel.tony.smarthouse.base.BaseActivity;
import com.dalvevel.tony.smarthouse.bean.CommonReturnBean;
import com.dalvevel.tony.smarthouse.util.CheckPwUtils;
import com.dalvevel.tony.smarthouse.util.HttpResponceCallback;
import com.dalvevel.tony.smarthouse.util.LocationUtils;
import com.dalvevel.tony.smarthouse.util.PhoneFormatCheckUtils;
import com.dalvevel.tony.smarthouse.util.RequestApiDataUtils;
import com.dalvevel.tony.smarthouse.util.SecretSignUtil;
import com.dalvevel.tony.smarthouse.util.ToastUtils;
import com.dalvevel.tony.smarthouse.util.UserPreferenceUtils;
import com.dalvevel.tony.smarthouse.view.CodeCountDownTimer;
import com.dalvevel.tony.smarthouse.view.LoadingDialog;

import java.util.Map;
import java.util.TreeMap;

public class RetriConfirmActivity extends BaseActivity implements HttpResponceCallback {

    private EditText inputUserEt;
    private TextView retrifiBtn;
    private EditText retriConfPw;
    private CheckBox checkBox;
    private EditText retriIndentifyNum;
    private String confirmIdentifyNum;
    /**
     * Kept as a field, and not just a local, so that onSuccess can store it under "password" once
     * the reset succeeds.
     */
    private String confirmPassword;
    private LoadingDialog dialog;
    /**
     * Re-read from the input on every request, so edits made after the prefill are the ones that
     * get sent and saved.
     */
    private String phoneNum;
    /**
     * Drives the get-code button; it is started on ret_code 0 from the code request and cancelled
     * and reset on any other outcome of that request.
     */
    private CodeCountDownTimer countDownTimer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initView, because every findViewById there depends on
        // it.
        setContentView(R.layout.activity_retriconf);
        initView();
        setStatusBar();
        setToolBar(0, R.string.retrieve_password, 1);
        // Runs after initView because it uses retrifiBtn, retriConfPw and checkBox, which are null
        // until then.
        initData();
    }

    private void initView() {
        inputUserEt = findViewById(R.id.input_username_et);
        // Filled from the extra that RetrieveActivity puts under "phoneNum"; if the extra is
        // absent, getStringExtra gives null and the field shows empty.
        inputUserEt.setText(getIntent().getStringExtra("phoneNum"));
        retrifiBtn = findViewById(R.id.retriconf_btn);
        retriConfPw = findViewById(R.id.retriconf_et_password);
        retriIndentifyNum = findViewById(R.id.retriconf_et_identifycode);
        // Created once here; onResponceStart shows it only for the reset request, not for code
        // requests.
        dialog = LoadingDialog.createDialog(this);
        checkBox = findViewById(R.id.retrive_cb);
    }

    private void initData() {

        /*
        * 获取验证码的点击事件
        * */
        countDownTimer = new CodeCountDownTimer(retrifiBtn, this, 60 * 1000, 1 * 1000);
        // Calling onFinish directly puts the button into the timer's finished state before any
        // countdown has run; the label is then overwritten with the click-to-get text.
        countDownTimer.onFinish();
        retrifiBtn.setText(R.string.click_get);

        /*
        * 密码可见设置
        * */
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)//选中状态
                {
                    retriConfPw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//显示密码
                    // Changing the transformation method can move the cursor, so it is put back at
                    // the end of the text in both branches.
                    retriConfPw.setSelection(retriConfPw.length());
                }
                else {
                    retriConfPw.setTransformationMethod(PasswordTransformationMethod.getInstance());//隐藏密码
                    retriConfPw.setSelection(retriConfPw.length());
                }
            }
        });
    }

    /**
     * 获取验证码
     * @param view
     */
    public void retriConfGetNum(View view){

        // Trimmed, so a value made only of spaces counts as empty in the check below.
        phoneNum = inputUserEt.getText().toString().trim();

        if (TextUtils.isEmpty(phoneNum)) {

            ToastUtils.getInstance().showToast(this, R.string.input_username_can_not_null);
        } else if (!PhoneFormatCheckUtils.isPhoneLegal(phoneNum) && !PhoneFormatCheckUtils.isEmail(phoneNum)) {

            // Reached when the value is neither a legal phone number nor an email, as judged by
            // PhoneFormatCheckUtils.
            ToastUtils.getInstance().showToast(this, R.string.please_input_currect_phone_num);
        } else {

            // Seconds since the epoch; the same string goes into both the signature and the
            // request, so the two always agree.
            String timeStamp = System.currentTimeMillis() / 1000 + "";
            String language = LocationUtils.getLanguage();
            String access_id = "YOUR_ACCESS_ID";
            StringBuilder paramStr = new StringBuilder();

            // A TreeMap iterates keys in sorted order (access_id, lang, timestamp, user), which
            // makes the signed string deterministic regardless of insertion order.
            Map<String, String> paramsMap = new TreeMap<String, String>();
            paramsMap.put("user", phoneNum);
            paramsMap.put("lang", language);
            paramsMap.put("access_id", access_id);
            paramsMap.put("timestamp", timeStamp);

            for (Map.Entry<String, String> param : paramsMap.entrySet()) {
                // Pairs are joined with no separator; for user "u", lang "en" and timestamp "T"
                // the result is access_id=<id>lang=entimestamp=Tuser=u.
                paramStr.append(param.getKey() + "=" + param.getValue());
            }

            // The GET prefix and the fixed key suffix frame the sorted pairs before md5 hashing.
            String signature = "GET" + paramStr.toString() + "YOUR_SECRET_KEY";
            String md5Signature = SecretSignUtil.md5(signature);

            // The reply is handled in onSuccess/onFailure under the
            // retrieve_pw_request_identify_code path; no loading dialog is shown for this request.
            RequestApiDataUtils.getInstance()
                    .getRetriveIdentifyCode(phoneNum, LocationUtils.getLanguage(),
                            access_id, timeStamp, md5Signature,
                            CommonReturnBean.class, this);
        }
    }

    /*
    * 密码重置确认
    * */
    public void retriConfCommit(View view){

        phoneNum = inputUserEt.getText().toString().trim();
        confirmPassword = retriConfPw.getText().toString().trim();
        confirmIdentifyNum = retriIndentifyNum.getText().toString().trim();

        if (TextUtils.isEmpty(confirmPassword)) {

            ToastUtils.getInstance().showToast(this, R.string.input_password_can_not_null);
        }
        else if (confirmPassword.length() < 6 || confirmPassword.length() > 16) {

            // The length must be 6 to 16 inclusive: 5 characters is rejected here, while 6 and 16
            // go on to the CheckPwUtils.isPw check.
            ToastUtils.getInstance().showToast(this, R.string.input_password_over_six);
        }else if (!CheckPwUtils.isPw(confirmPassword)){//密码简单校验

            ToastUtils.getInstance().showToast(this, R.string.check_password);
        }
        else if (confirmIdentifyNum.length() == 0) {

            // The code is only checked for being non-empty; the server judges whether it is valid
            // (ret_code 124).
            ToastUtils.getInstance().showToast(this, R.string.please_input_authcode);
        }
        else {

            StringBuilder stringBuilder = new StringBuilder();
            // Milliseconds here, unlike the seconds used by retriConfGetNum.
            String timeStamp = System.currentTimeMillis() + "";
            String access_id = "YOUR_ACCESS_ID";

            // Sorted key order is access_id, identify_code, passwd, timestamp, user; this request
            // carries no lang.
            Map<String, String> paramsMap = new TreeMap<String, String>();
            paramsMap.put("user", phoneNum);
            paramsMap.put("passwd", confirmPassword);
            paramsMap.put("identify_code", confirmIdentifyNum);
            paramsMap.put("access_id", access_id);
            paramsMap.put("timestamp", timeStamp);

            for (Map.Entry<String, String> param : paramsMap.entrySet()) {
                stringBuilder.append(param.getKey() + "=" + param.getValue());
            }

            // Built like the code-request signature, but with a POST prefix.
            String signature = "POST" + stringBuilder.toString() + "YOUR_SECRET_KEY";
            String md5Signature = SecretSignUtil.md5(signature);

            // The reply arrives under um/user/retrieve_passwd, the only path that shows and
            // dismisses the loading dialog.
            RequestApiDataUtils.getInstance().getRetrievePassword(phoneNum,
                    confirmPassword, confirmIdentifyNum,
                    access_id, timeStamp, md5Signature,
                    CommonReturnBean.class, this);
        }
    }

    @Override
    public void onResponceStart(String api) {

        // Only the reset request shows the dialog; code requests give feedback through the button
        // countdown.
        if ("um/user/retrieve_passwd".equals(api)){

            if (dialog != null && !dialog.isShowing()){
                dialog.show();
            }
        }
    }

    @Override
    public void onLoading(String api, long count, long current) {

    }

    @Override
    public void onSuccess(String api, String fromNet, Object resultBean) {

        if ("um/user/retrieve_passwd".equals(api)){

            /*
            * 找回密码
            * */
            if (dialog != null && dialog.isShowing()){
                // The dialog is dismissed before the type check, so it closes even when the result
                // is not usable.
                dialog.dismiss();
            }

            if (resultBean != null && resultBean instanceof CommonReturnBean){

                CommonReturnBean resultBeans = (CommonReturnBean) resultBean;

                switch (resultBeans.getRet_code()) {
                    case 0:

                        // Stores the account and the new password under "username" and "password"
                        // before moving to LoginActivity.
                        UserPreferenceUtils.save("username", phoneNum);
                        UserPreferenceUtils.save("password", confirmPassword);

                        Intent intent = new Intent(this, LoginActivity.class);
                        startActivity(intent);
                        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                        // Finishing removes this screen, so going back from the login screen does
                        // not return here.
                        finish();
                        ToastUtils.getInstance().showToast(this, R.string.set_password_success);
                        break;

                    // For 121, 122 and 124 the user stays on this screen with the inputs intact
                    // and can correct them.
                    case 121:

                        ToastUtils.getInstance().showToast(this, R.string.password_is_weak_input_again);
                        break;

                    case 122:

                        ToastUtils.getInstance().showToast(this, R.string.username_is_not_exist);
                        break;

                    case 124:

                        ToastUtils.getInstance().showToast(this, R.string.autocode_invalid);
                        break;

                    case 130:

                        // For 130 the user is sent back to LoginActivity and this screen is
                        // closed.
                        ToastUtils.getInstance().showToast(this, R.string.user_info_out_of_date);

                        Intent intent1 = new Intent(this, LoginActivity.class);
                        startActivity(intent1);
                        finish();
                        break;
                    default:
                        // Any ret_code not listed above, including unknown ones, shows the generic
                        // system error.
                        ToastUtils.getInstance().showToast(this, R.string.system_error);
                        break;
                }
            }

        } else if ("um/user/retrieve_pw_request_identify_code?".equals(api)){

            /*
            * 获取验证码
            * */
            if (resultBean != null && resultBean instanceof CommonReturnBean) {

                if (resultBean != null && resultBean instanceof CommonReturnBean) {

                    CommonReturnBean resultBeans = (CommonReturnBean) resultBean;

                    switch (resultBeans.getRet_code()) {
                        case 0:
                            // Starting the countdown only here means a rejected request never
                            // locks the button for 60 seconds; the toast is shown for 3000 ms.
                            countDownTimer.start();
                            ToastUtils.getInstance().showToast(this, R.string.get_autocode_tip, 3000);
                            break;
                        case 122:

                            ToastUtils.getInstance().showToast(this, R.string.username_is_not_exist);

                            // cancel stops pending ticks, and onFinish is called explicitly to put
                            // the button back into its finished, clickable state.
                            countDownTimer.cancel();
                            countDownTimer.onFinish();
                            break;
                        case 130:
                            ToastUtils.getInstance().showToast(this, R.string.user_info_out_of_date);

                            // The timer is not reset here because the activity finishes right
                            // after.
                            Intent intent1 = new Intent(this, LoginActivity.class);
                            startActivity(intent1);
                            finish();
                            break;
                        default:
                            ToastUtils.getInstance().showToast(this, R.string.system_error);

                            countDownTimer.cancel();
                            countDownTimer.onFinish();
                            break;
                    }
                }
            }
        }
    }

    @Override
    public void onFailure(String api, Throwable t, int errorNo, String strMsg) {

        if ("um/user/retrieve_pw_request_identify_code?".equals(api)){

            /*
            * 获取验证码
            * */
            countDownTimer.cancel();
            // Any transport failure of the code request resets the button at once so the user can
            // retry.
            countDownTimer.onFinish();

            // errorNo 200 is treated as no connection; every other value gets the generic get-code
            // failure message.
            if (errorNo == 200) {
                ToastUtils.getInstance().showToast(this, R.string.network_not_connected);
            } else {
                ToastUtils.getInstance().showToast(this, R.string.getting_autocode_failure);
            }
        } else if ("um/user/retrieve_passwd".equals(api)){

            /*
            * 找回密码
            * */
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            // Same mapping as for the code request: 200 means no connection, and anything else
            // means setting the password failed.
            if (errorNo == 200) {

                ToastUtils.getInstance().showToast(this, R.string.network_not_connected);
            } else {
                ToastUtils.getInstance().showToast(this, R.string.setting_password_failure);
            }
        }
    }
}
