/*
 * Lets a signed-in user change their password. Each of the three password fields has a checkbox
 * that switches it between masked and plain text. confirm(View) checks the input locally in a
 * fixed order and shows a toast for only the first failure: all fields filled, then new password
 * length and pattern, then the old password against the one stored in UserPreferenceUtils, then
 * new and confirmation equal. It then sends a signed update request, and the HttpResponceCallback
 * methods, filtered by the update URL, drive the loading dialog and the outcome.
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

import com.dalvevel.tony.smarthouse.R;
import com.dalvevel.tony.smarthouse.base.BaseActivity;
import com.dalvevel.tony.smarthouse.bean.CommonReturnBean;
import com.dalvevel.tony.smarthouse.util.CheckPwUtils;
import com.dalvevel.tony.smarthouse.util.HttpResponceCallback;
import com.dalvevel.tony.smarthouse.util.NetworkUtils;
import com.dalvevel.tony.smarthouse.util.RequestApiDataUtils;
import com.dalvevel.tony.smarthouse.util.ScreenManagerUtils;
import com.dalvevel.tony.smarthouse.util.SecretSignUtil;
import com.dalvevel.tony.smarthouse.util.ToastUtils;
import com.dalvevel.tony.smarthouse.util.UserPreferenceUtils;
import com.dalvevel.tony.smarthouse.view.LoadingDialog;

public class ModifyPwdActivity extends BaseActivity implements HttpResponceCallback {
    /**
     * username is read once in initView from preferences. The password fields below are refilled
     * from the EditTexts on every confirm call and read by the two check helpers, so those helpers
     * only hold meaning after confirm has filled them.
     */
    private String username="";
    private String oldpwd="";
    private String password="";
    private String newpwd="";
    private String confirmpwd="";
    private EditText oldPassword,newPassword,confirmPassword;
    /**
     * Created in initView, shown by onResponceStart and dismissed by onSuccess or onFailure. Each
     * call checks isShowing, so repeated callbacks never show or dismiss it twice.
     */
    private LoadingDialog dialog;
    private CheckBox oldCb,newCb,renewCb;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        initView();
        setStatusBar();
        setToolBar(0,R.string.modify_password,1);
    }

    private void initView(){
        dialog = LoadingDialog.createDialog(this);
        oldPassword = findViewById(R.id.old_password_et);
        newPassword = findViewById(R.id.new_password_et);
        confirmPassword = findViewById(R.id.confirm_password_et);
        username = UserPreferenceUtils.read("username","");
        oldCb = findViewById(R.id.modify_old_cb);
        newCb = findViewById(R.id.modify_new_cb);
        renewCb = findViewById(R.id.modify_renew_cb);
        // Checked swaps in HideReturnsTransformationMethod so the old password appears as plain
        // text; unchecked restores PasswordTransformationMethod masking. The next two listeners do
        // the same for the new and confirmation fields.
        oldCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    oldPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else{
                    oldPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
        newCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    newPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else{
                    newPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
        renewCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    confirmPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else{
                    confirmPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
    }

    /**
     * Reads the stored value under "password" on every call and compares it with the trimmed
     * old-password text from confirm, using exact, case-sensitive String.equals.
     */
    private boolean isOldPasswordRight(){
        password = UserPreferenceUtils.read("password","");
        if (oldpwd.equals(password) && oldpwd != null) {
            return true;
        }
        return false;
    }

    /**
     * Returns false when the new password is empty or differs from the confirmation by even one
     * character; both values were already trimmed in confirm.
     */
    private boolean isInputTwicePasswordEqual() {
        if (TextUtils.isEmpty(newpwd) || !newpwd.equals(confirmpwd)) {
            return false;
        }
        return true;
    }

    /**
     * Public with a View parameter so it can serve as a click handler. All three fields are
     * trimmed first, so leading or trailing spaces never count toward length or matching.
     */
    public void confirm(View view){
        oldpwd = oldPassword.getText().toString().trim();
        newpwd = newPassword.getText().toString().trim();
        confirmpwd = confirmPassword.getText().toString().trim();
        if (!TextUtils.isEmpty(oldpwd)&&!TextUtils.isEmpty(newpwd)&&!TextUtils.isEmpty(confirmpwd)){
            // The bounds are inclusive: a 6-character "abc123" passes to the pattern check in
            // CheckPwUtils, while 5 or 17 characters stop here.
            if (newpwd.length()<6 || newpwd.length()>16) {
                ToastUtils.getInstance().showToast(this,R.string.input_password_over_six);
            }else if (!CheckPwUtils.isPw(newpwd)){
                ToastUtils.getInstance().showToast(this,R.string.check_password);
            }else{
                // The old password is verified only after the new one passes format checks, so a
                // wrong old password combined with a too-short new one reports the length error
                // first.
                if (!isOldPasswordRight() ) {
                    ToastUtils.getInstance().showToast(this, R.string.please_input_right_old_password);
                } else if (TextUtils.isEmpty(newpwd)||TextUtils.isEmpty(confirmpwd)){
                    ToastUtils.getInstance().showToast(this, R.string.input_password_can_not_null);
                }else if (!isInputTwicePasswordEqual()){
                    ToastUtils.getInstance().showToast(this, R.string.input_password_twice_differ);
                }else{
                    if (null != username){
                        NetworkUtils util = new NetworkUtils(this);
                        if (util.isNetworkConnected()){
                            String access_id = "YOUR_ACCESS_ID";
                            // Seconds since the epoch as a decimal string, truncated by integer
                            // division; for example 12345678 ms becomes "12345".
                            String timestamp = "" + (System.currentTimeMillis() / 1000);
                            // The signature input is the method name followed by key=value pairs
                            // in alphabetical key order with no separators, with the sign secret
                            // appended last. Any change to order or values must match what is sent
                            // in the request below.
                            String str = "POST" +
                                    "access_id=" + access_id +
                                    "new_passwd=" + newpwd +
                                    "old_passwd=" + oldpwd +
                                    "timestamp=" + timestamp +
                                    "user=" + username +
                                    "YOUR_SIGN_SECRET";
                            String sign = SecretSignUtil.md5(str);
                            // The request is asynchronous. The same access id, timestamp and plain
                            // values go out alongside the MD5 digest, with CommonReturnBean.class
                            // given as the expected response type.
                            RequestApiDataUtils.getInstance().getUpdatePassword(username, oldpwd, newpwd, access_id, timestamp,
                                    sign, CommonReturnBean.class, this);
                        }else{
                            ToastUtils.getInstance().showToast(this,R.string.network_not_connected);
                        }
                    }
                }
            }
        } else{
            ToastUtils.getInstance().showToast(this, R.string.input_password_can_not_null);
        }
    }

    @Override
    public void onResponceStart(String url) {
        // This callback object may receive other URLs, so only the update-password request opens
        // the dialog.
        if ("um/user/update_passwd".equals(url)){
            if (dialog != null && !dialog.isShowing()){
                dialog.show();
            }
        }
    }

    @Override
    public void onSuccess(String url, String base, Object object) {
        if ("um/user/update_passwd".equals(url)){
            if (dialog != null && dialog.isShowing()){
                dialog.dismiss();
            }
            // Any response that is not a CommonReturnBean is dropped after the dialog closes, with
            // no toast shown.
            if (object == null || !(object instanceof CommonReturnBean)) return;
            CommonReturnBean info = (CommonReturnBean)object;
            // Code 0 blanks the saved password and device token, starts the login screen, pops
            // every other tracked activity and finishes this one. Code 121 reports a weak
            // password, and 130 reports an expired token and takes the same route back to login.
            // Any other code shows the generic failure toast.
            switch (info.getRet_code()){
                case 0:
                    ToastUtils.getInstance().showToast(this,R.string.modify_password_success);
                    UserPreferenceUtils.save("password","");
                    UserPreferenceUtils.save("deviceToken", "");
                    Intent intent1 = new Intent(this, LoginActivity.class);
                    startActivity(intent1);
                    ScreenManagerUtils.getInstance().popAllActivityExceptOne(null);
                    finish();
                    break;
                case 121:
                    ToastUtils.getInstance().showToast(this, R.string.input_password_weak);
                    break;
                case 130:
                    ToastUtils.getInstance().showToast(this, R.string.token_is_outogdate_login_again);
                    Intent intent = new Intent(this,LoginActivity.class);
                    startActivity(intent);
                    ScreenManagerUtils.getInstance().popAllActivityExceptOne(null);
                    finish();
                    break;
                default:
                    ToastUtils.getInstance().showToast(this, R.string.modify_password_failuer);
                    break;
            }
        }
    }

    @Override
    public void onLoading(String url, long bytesWritten, long totalSize) {

    }

    @Override
    public void onFailure(String url, Throwable error, int errno, String strMsg) {
        if ("um/user/update_passwd".equals(url)){
            if (dialog != null && dialog.isShowing()){
                dialog.dismiss();
            }
            // An errno of 200 is shown as lost connectivity; every other failure gets the generic
            // modify-failure toast.
            if (errno == 200) {
                ToastUtils.getInstance().showToast(this, R.string.network_not_connected);
            }else{
                ToastUtils.getInstance().showToast(this, R.string.modify_password_failuer);
            }
        }
    }
}
