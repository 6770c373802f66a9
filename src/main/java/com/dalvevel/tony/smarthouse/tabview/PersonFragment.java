/*
 * Personal tab inside RadioPageActivity: it shows the saved user name and rows that open the
 * password, message, message-setting, settings, about, privacy and agreement screens. The view
 * tree is inflated once and cached in rootView across view re-creation, and onStart rereads the
 * token, area and user name each time. Logout is debounced, confirmed in a bottom sheet and then
 * requested from the server. The request's callbacks drive a loading dialog, toasts and, on
 * success, the move to the login screen.
 */
package com.dalvevel.tony.smarthouse.tabview;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvevel.tony.smarthouse.R;
import com.dalvevel.tony.smarthouse.activity.LoginActivity;
import com.dalvevel.tony.smarthouse.activity.ModifyPwdActivity;
import com.dalvevel.tony.smarthouse.activity.connect.NotHeardActivity;
import com.dalvevel.tony.smarthouse.activity.content.AboutActivity;
import com.dalvevel.tony.smarthouse.activity.content.AuthActivity;
import com.dalvevel.tony.smarthouse.activity.content.MessageActivity;
import com.dalvevel.tony.smarthouse.activity.content.SettingsActivity;
import com.dalvevel.tony.smarthouse.bean.CommonReturnBean;
import com.dalvevel.tony.smarthouse.util.HttpResponceCallback;
import com.dalvevel.tony.smarthouse.util.RequestApiDataUtils;
import com.dalvevel.tony.smarthouse.util.ScreenManagerUtils;
import com.dalvevel.tony.smarthouse.util.ToastUtils;
import com.dalvevel.tony.smarthouse.util.UserPreferenceUtils;
import com.dalvevel.tony.smarthouse.util.Utils;
import com.dalvevel.tony.smarthouse.view.LoadingDialog;

import tony.netsdk.Common;

public class PersonFragment extends Fragment implements View.OnClickListener, HttpResponceCallback{

    private RadioPageActivity activity;
    private View rootView;
    private TextView userNameTv;
    private LinearLayout modifyLayout,messageLayout,msgSettingLayout;
    private LoadingDialog dialog;
    private LinearLayout aboutLayout;
    private LinearLayout settingsLayout;
    private Intent intent;
    private Button logoutBtn;
    private String deviceUrl,deviceToken,userName;
    private LinearLayout privacyPolicy_layout;
    private LinearLayout userAgree_layout;
    /**
     * It starts at 0, so the first logout tap always passes the 3000 ms check.
     */
    private long lastLogoutClickTime = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a RadioPageActivity, otherwise this cast throws ClassCastException.
        activity = (RadioPageActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cached view is returned again on later calls; onDestroyView detaches it so it can be
        // added to the new container. A fresh LoadingDialog is still created on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_person, container, false);
        }
        dialog = LoadingDialog.createDialog(activity);
        userNameTv = rootView.findViewById(R.id.username_tv);
        modifyLayout = rootView.findViewById(R.id.modify_pw_layout);
        messageLayout = rootView.findViewById(R.id.message_layout);
        msgSettingLayout = rootView.findViewById(R.id.message_setting);
        settingsLayout = rootView.findViewById(R.id.settings_layout);
        aboutLayout = rootView.findViewById(R.id.about_layout);
        logoutBtn = rootView.findViewById(R.id.logout_btn);
        privacyPolicy_layout = rootView.findViewById(R.id.privacyPolicy_layout);
        userAgree_layout = rootView.findViewById(R.id.userAgree_layout);
        modifyLayout.setOnClickListener(this);
        messageLayout.setOnClickListener(this);
        msgSettingLayout.setOnClickListener(this);
        settingsLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        logoutBtn.setOnClickListener(this);
        privacyPolicy_layout.setOnClickListener(this);
        userAgree_layout.setOnClickListener(this);
        // Tourist sessions hide the change-password row and the logout button, so they cannot
        // start a logout from here.
        if(Common.getTourist()){
            modifyLayout.setVisibility(View.GONE);
            logoutBtn.setVisibility(View.GONE);
        }
        if(Utils.isXingweilai(getActivity())){
            userAgree_layout.setVisibility(View.VISIBLE);
        }
        privacyPolicy_layout.setVisibility(View.VISIBLE);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The token, area and user name are reread on every start, and the area maps to a URL in
        // the same way as MsgSetActivity: 1, 0 and 99 each have their own URL, and any other value
        // falls back to the one for 0.
        deviceToken = UserPreferenceUtils.read("deviceToken", "");
        int area = UserPreferenceUtils.read("area_type", 0);
        if(1 == area){
            deviceUrl = "https://iot-us.example:8080/";
        }else if(0 ==area){
            deviceUrl = "https://iot-cn.example:8080/";
        }else if(99 == area){
            deviceUrl = "https://iot-test.example:8080/";
        }else{
            deviceUrl = "https://iot-cn.example:8080/";
        }
        userName = UserPreferenceUtils.read("username", "");
        userNameTv.setText(userName);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Removes the cached rootView from its parent so the next onCreateView can add it to a new
        // container, because a view that still has a parent cannot be added again.
        super.onDestroyView();
        ((ViewGroup)rootView.getParent()).removeView(rootView);
    }



    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.modify_pw_layout:
                intent = new Intent(activity, ModifyPwdActivity.class);
                startActivity(intent);
                break;
            case R.id.about_layout:
                intent = new Intent(activity, AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.message_layout:
                intent = new Intent(activity, MessageActivity.class);
                startActivity(intent);
                break;
            case R.id.message_setting:
                intent = new Intent(activity, MsgSetActivity.class);
                startActivity(intent);
               break;
            case R.id.settings_layout:
                intent = new Intent(activity, SettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.logout_btn:
                // Taps less than 3000 ms after the last accepted one are ignored. For example,
                // with taps at 10000, 11500 and 13000 ms, the one at 11500 is dropped and the one
                // at 13000 opens the dialog.
                long oldTime = lastLogoutClickTime;
                long current = System.currentTimeMillis();
                if((current - oldTime) >= 3000){
                    lastLogoutClickTime = System.currentTimeMillis();
                    show();
                }
                break;
            case R.id.privacyPolicy_layout:
                Intent intent = new Intent(getActivity(),NotHeardActivity.class);
                intent.putExtra("message_type","PrivacyPolicy");
                startActivity(intent);
                break;
            case R.id.userAgree_layout:
                Intent intent1 = new Intent(getActivity(),AuthActivity.class);
                startActivity(intent1);
                break;
        }
    }

    @Override
    public void onResponceStart(String apiName) {
        // The loading dialog is shown only for the two logout APIs, and only when it is not
        // already showing.
        if (("um/user/logout".equals(apiName) || "dm/user/logout".equals(apiName)) && dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void onLoading(String apiName, long count, long current) {

    }

    @Override
    public void onSuccess(String apiName, String base, Object object) {
        // Only the device-server logout reply is handled. Codes 0, 122 and 130 all count as logged
        // out: the other activities are popped, login is started, the saved password and token are
        // blanked and the host is finished. Exceptions in that sequence are swallowed, and any
        // other code shows a failure toast.
        if("dm/user/logout".equals(apiName)){
            if(dialog != null && dialog.isShowing()){
                dialog.dismiss();
            }
            if (object != null && object instanceof CommonReturnBean) {
                CommonReturnBean bean = (CommonReturnBean) object;
                switch (bean.getRet_code()) {
                    case 0:
                    case 122:
                    case 130:
                        try {
                            //页面跳转到登陆界面
                            intent = new Intent(activity, LoginActivity.class);
                            ScreenManagerUtils.getInstance().popAllActivityExceptOne(null);
                            activity.startActivity(intent);
                            UserPreferenceUtils.save("password","");
                            UserPreferenceUtils.save("deviceToken","");
                            activity.finish();
                        } catch (Exception e) {

                        }
                        break;
                    default:
                        ToastUtils.getInstance().showToast(getActivity(), R.string.logout_failure);
                        break;
                }
            }
        }
    }

    @Override
    public void onFailure(String apiName, Throwable throwable, int errorNo, String errorMsg) {
        // Both logout APIs are handled the same way: the loading dialog is dismissed, errorNo 200
        // shows the no-network toast and any other value shows the logout-failure toast.
        if ("um/user/logout".equals(apiName)) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (errorNo == 200){
                ToastUtils.getInstance().showToast(getActivity(),R.string.network_not_connected);
            }else{
                ToastUtils.getInstance().showToast(getActivity(),R.string.logout_failure);
            }
        }else if("dm/user/logout".equals(apiName)){
            if(dialog != null && dialog.isShowing()){
                dialog.dismiss();
            }
            if (errorNo == 200){
                ToastUtils.getInstance().showToast(getActivity(),R.string.network_not_connected);
            }else{
                ToastUtils.getInstance().showToast(getActivity(),R.string.logout_failure);
            }
        }

    }

    /**
     * Builds a bottom-anchored action sheet. Exit sends the logout request using the URL and token
     * read in onStart, with this fragment as the callback. The local dialog shadows the
     * loading-dialog field, and the sheet is shown only if its window is not null.
     */
    public void show() {
        final Dialog dialog = new Dialog(activity, R.style.ActionSheetDialogStyle);
        View inflate = LayoutInflater.from(activity).inflate(R.layout.dialog_exit, null);
        inflate.findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                RequestApiDataUtils.getInstance().logoutDeviceServer(deviceUrl, deviceToken, CommonReturnBean.class,PersonFragment.this);
            }
        });
        inflate.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(inflate);
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // With BOTTOM gravity, y is an offset from the bottom edge, so the sheet sits 20
            // pixels above it.
            lp.y = 20;
            dialogWindow.setAttributes(lp);
            dialog.show();
        }
    }
}
