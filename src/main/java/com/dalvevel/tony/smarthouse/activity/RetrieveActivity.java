/*
 * First step of password recovery: checks that the entered account is a phone number or email,
 * checks connectivity, and asks the server to send a verification code. The request is signed by
 * sorting its parameters in a TreeMap, joining them as key=value, wrapping them with GET and a
 * fixed key, and hashing the result with md5. On ret_code 0 the account is passed as the
 * "phoneNum" extra to RetriConfirmActivity and this screen finishes. Other codes show a message
 * and leave the user here.
 */
package com.dalvevel.tony.smarthouse.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dalvevel.tony.smarthouse.R;
import com.dalvevel.tony.smarthouse.base.BaseActivity;
import com.dalvevel.tony.smarthouse.bean.CommonReturnBean;
import com.dalvevel.tony.smarthouse.util.HttpResponceCallback;
import com.dalvevel.tony.smarthouse.util.LocationUtils;
import com.dalvevel.tony.smarthouse.util.NetworkUtils;
import com.dalvevel.tony.smarthouse.util.PhoneFormatCheckUtils;
import com.dalvevel.tony.smarthouse.util.RequestApiDataUtils;
import com.dalvevel.tony.smarthouse.util.SecretSignUtil;
import com.dalvevel.tony.smarthouse.util.ToastUtils;
import com.dalvevel.tony.smarthouse.view.LoadingDialog;

import java.util.Map;
import java.util.TreeMap;

public class RetrieveActivity extends BaseActivity implements HttpResponceCallback {

    private EditText retrieveEt;
    /**
     * Holds the account from the last commit so that onSuccess can forward the same value to the
     * next screen.
     */
    private String retrieveUsername;
    private LoadingDialog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retrieve);
        initView();
        setStatusBar();
        setToolBar(0, R.string.retrieve_password, 1);
        initData();
    }

    private void initView() {
        retrieveEt = findViewById(R.id.retrieve_et_username);
        // Shown from onResponceStart and dismissed in onSuccess or onFailure for the code request.
        dialog = LoadingDialog.createDialog(this);
    }

    private void initData() {

    }

    /**
     * 取消
     * @param view
     */
    public void retrieveCancel(View view){
        finish();
    }

    /**
     * 确认
     * @param view
     */
    public void retrieveCommit(View view){

        // Read as typed, without trimming; this exact string is validated, signed, sent and
        // forwarded.
        retrieveUsername = retrieveEt.getText().toString();

        if (TextUtils.isEmpty(retrieveUsername)) {

            ToastUtils.getInstance().showToast(this, R.string.input_username_can_not_null);
        }else if (!PhoneFormatCheckUtils.isPhoneLegal(retrieveUsername) && !PhoneFormatCheckUtils.isEmail(retrieveUsername)){

            ToastUtils.getInstance().showToast(this, R.string.please_input_currect_phone_num);
        }
        else {

            /*
            * 检查网络状态
            * */
            NetworkUtils networkUtils = new NetworkUtils(this);
            // Checked before any signing or request; when offline the method returns early, so no
            // request is sent and no dialog appears.
            if (!networkUtils.isNetworkConnected()){
                ToastUtils.getInstance().showToast(this, R.string.network_not_connected);
                return;
            }

            /*
            * 确认
            * */
            String timeStamp = System.currentTimeMillis() + "";
            StringBuilder paramStr = new StringBuilder();
            String language = LocationUtils.getLanguage();

            // The TreeMap orders the keys as access_id, lang, timestamp, user; for lang "en" the
            // joined string reads access_id=<id>lang=entimestamp=...user=....
            Map<String, String> paramsMap = new TreeMap<String, String>();
            paramsMap.put("user", retrieveUsername);
            paramsMap.put("lang", language);
            String access_id = "YOUR_ACCESS_ID";
            paramsMap.put("access_id", access_id);
            paramsMap.put("timestamp", timeStamp);

            for (Map.Entry<String, String> param : paramsMap.entrySet()) {
                paramStr.append(param.getKey() + "=" + param.getValue());
            }

            // The GET prefix and the fixed key suffix frame the sorted pairs before md5 hashing.
            String signature = "GET" + paramStr.toString() + "YOUR_SECRET_KEY";
            String md5Signature = SecretSignUtil.md5(signature);

            // The language is fetched again from LocationUtils, the same source that filled the
            // signed lang value.
            RequestApiDataUtils.getInstance().getRetriveIdentifyCode(retrieveUsername,
                    LocationUtils.getLanguage(), access_id, timeStamp, md5Signature, CommonReturnBean.class, this);
        }
    }

    @Override
    public void onResponceStart(String api) {

        if ("um/user/retrieve_pw_request_identify_code?".equals(api)){

            /*
            * 确认
            * */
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

        // A null result, or a reply for any other path, is ignored here.
        if ("um/user/retrieve_pw_request_identify_code?".equals(api) && resultBean != null){

            /*
            * 确认
            * */
            if (resultBean instanceof CommonReturnBean) {

                CommonReturnBean resultBeans = (CommonReturnBean) resultBean;

                if (dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }

                switch (resultBeans.getRet_code()){
                    case 0:

                        Intent intent = new Intent(RetrieveActivity.this, RetriConfirmActivity.class);
                        // The key "phoneNum" matches what RetriConfirmActivity reads to prefill
                        // its account field.
                        intent.putExtra("phoneNum", retrieveUsername);
                        startActivity(intent);
                        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                        // Finishing means the back key on the confirm screen does not return here.
                        finish();
                        break;

                    case 121:

                        ToastUtils.getInstance().showToast(this, R.string.password_is_weak_input_again);
                        break;

                    case 122:

                        ToastUtils.getInstance().showToast(this, R.string.username_is_not_exist);
                        break;
                    case 130:

                        // Code 130 sends the user to LoginActivity and closes this screen.
                        ToastUtils.getInstance().showToast(this, R.string.token_invalid);

                        Intent intent1 = new Intent(this, LoginActivity.class);
                        startActivity(intent1);
                        finish();
                        break;

                    default:

                        ToastUtils.getInstance().showToast(this, R.string.system_error);
                        break;
                }
            }
        }
    }

    @Override
    public void onFailure(String api, Throwable t, int errorNo, String strMsg) {

        if ("um/user/retrieve_pw_request_identify_code?".equals(api)) {

            /*
            * 确认
            * */
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            // Only errorNo 200 produces a message; any other failure just closes the dialog.
            if (errorNo == 200) {
                ToastUtils.getInstance().showToast(this, R.string.network_not_connected);
            }
        }
    }
}
