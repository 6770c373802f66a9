/*
 * Shows the users a device is shared with and lets the owner remove them or open the share screen.
 * The device id and server come from the launching intent in onCreate. Each onResume rereads the
 * stored device token and asks the server for the shared-user list. Tapping a row opens a bottom
 * confirmation sheet whose confirm button sends the delete request. Both requests report back
 * through this activity's HttpResponceCallback methods, which tell them apart by the api string,
 * and a successful delete triggers a fresh list request.
 */
package com.dalvevel.tony.smarthouse.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.dalvevel.tony.smarthouse.R;
import com.dalvevel.tony.smarthouse.base.BaseActivity;
import com.dalvevel.tony.smarthouse.bean.CommonReturnBean;
import com.dalvevel.tony.smarthouse.bean.ShareUsersBean;
import com.dalvevel.tony.smarthouse.util.HttpResponceCallback;
import com.dalvevel.tony.smarthouse.util.RequestApiDataUtils;
import com.dalvevel.tony.smarthouse.util.ToastUtils;
import com.dalvevel.tony.smarthouse.util.UserPreferenceUtils;
import com.dalvevel.tony.smarthouse.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：设备共享管理Activity
 */
public class ShareManagerActivity extends BaseActivity implements HttpResponceCallback {
    private Intent intent;
    /**
     * Device token read from preferences on each onResume; the delete request in show uses
     * whatever value was last read.
     */
    private String token;
    // 设备id
    private TextView shareDeviceId;
    // 添加过的共享用户名称
    private TextView addShareCount;
    // 还能添加多少共享用户
    private TextView haveAddCount;
    private String userName;
    private String deviceId;
    /**
     * Server address passed in as the device_server extra; every request here and the share screen
     * intent use it.
     */
    private String deviceUrl;
    // 分享设备跳转
    private RelativeLayout managerShare;
    private ListView lv;
    private QuickAdapter<String> adapter;
    /**
     * Backing list handed to the adapter; its rows are replaced as a whole by each successful list
     * response.
     */
    private List<String> share_users;
    /**
     * Loading spinner shown only for the delete request, see onResponceStart.
     */
    private LoadingDialog dialog;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_manager);
        setStatusBar();
        setToolBar(0, R.string.share_device, 1);
        initView();
        // initView must run first because initData writes into the views it looks up and attaches
        // the adapter to the ListView.
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is fetched here rather than in onCreate so it reloads whenever the activity
        // returns to the front, for example after adding a user in ShareDeviceActivity.
        token = UserPreferenceUtils.read("deviceToken", "");
        RequestApiDataUtils.getInstance().getSharedUsers(deviceUrl, token, deviceId, ShareUsersBean.class, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        shareDeviceId = findViewById(R.id.share_device_tv);
        addShareCount = findViewById(R.id.have_share_tv);
        haveAddCount = findViewById(R.id.have_add_tv);
        managerShare = findViewById(R.id.manager_share_frame);
        lv = findViewById(R.id.share_users_lv);
        dialog = LoadingDialog.createDialog(this);
    }

    private void initData() {
        share_users = new ArrayList<>();
        intent = getIntent();
        // Both extras are forwarded unchanged to ShareDeviceActivity and to every request.
        deviceId = intent.getStringExtra("device_id");
        deviceUrl = intent.getStringExtra("device_server");
        userName = UserPreferenceUtils.read("username", "");
        shareDeviceId.setText(getResources().getString(R.string.device_id) + deviceId);

        managerShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent(ShareManagerActivity.this, ShareDeviceActivity.class);
                shareIntent.putExtra("device_id", deviceId);
                shareIntent.putExtra("device_server", deviceUrl);
                startActivity(shareIntent);
            }
        });

        // 共享用户列表，点击条目可删除该共享用户
        adapter = new QuickAdapter<String>(ShareManagerActivity.this, R.layout.simple_listview_item, share_users) {
            @Override
            protected void convert(BaseAdapterHelper helper, final String item) {
                helper.setText(R.id.text1, item);
            }
        };
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The user name is read back from the row's text view, which convert filled with
                // the list item.
                TextView userIdTv = view.findViewById(R.id.text1);
                String shareUserName = userIdTv.getText().toString();
                show(shareUserName);
            }
        });
    }

    @Override
    public void onResponceStart(String api) {
        // Only the delete request shows the spinner; the list fetch runs without one.
        if ("dm/share_device/main_user_delete_share_user".equals(api)) {
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    @Override
    public void onLoading(String api, long count, long current) {

    }

    @Override
    public void onSuccess(String api, String url, Object object) {
        // Responses are told apart by exact comparison of the api string; the list key includes a
        // trailing question mark.
        if ("dm/share_device/get_shared_users?".equals(api)) {
            // A null result or one of another type is dropped silently.
            if (object == null || !(object instanceof ShareUsersBean)) {
                return;
            }
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            ShareUsersBean bean = (ShareUsersBean)object;
            // Only ret_code 0 updates the screen; any other code leaves the previous list and
            // counts in place.
            switch (bean.getRet_code()) {
                case 0: // 0 :success
                    ShareUsersBean.ResultBean result = bean.getResult();
                    List<String> share_users = result.getShare_users();
                    // An empty list still falls through, so the counters show 0 and 8 and the old
                    // rows are cleared.
                    if (share_users.size() == 0) {
                        ToastUtils.getInstance().showToast(this, R.string.no_share_user);
                    }
                    addShareCount.setText("" + share_users.size());
                    // The remaining slots are computed against a fixed limit of 8: with 3 shared
                    // users the two labels read 3 and 5.
                    haveAddCount.setText("" + (8 - share_users.size()));
                    adapter.replaceAll(share_users);
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        } else if ("dm/share_device/main_user_delete_share_user".equals(api)) {
            if (object == null || !(object instanceof CommonReturnBean)) {
                return;
            }
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            CommonReturnBean bean = (CommonReturnBean)object;
            switch (bean.getRet_code()) {
                case 0:
                    ToastUtils.getInstance().showToast(this, R.string.delete_share_user_successd);
                    // After a successful delete the list is fetched again so the rows and counters
                    // reflect the server's state.
                    RequestApiDataUtils.getInstance().getSharedUsers(deviceUrl, token, deviceId, ShareUsersBean.class, this);
                    break;
                default:
                    ToastUtils.getInstance().showToast(this,R.string.system_error_delete_devices_failed);
                    break;
            }
        }
    }

    @Override
    public void onFailure(String api, Throwable t, int errorNo, String strMsg) {
        // A failure from either request closes the spinner if it is open.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // errorNo 200 gets the network-not-connected message; every other code gets the generic
        // system error.
        if (errorNo == 200) {
            ToastUtils.getInstance().showToast(this, R.string.network_not_connected);
        } else {
            ToastUtils.getInstance().showToast(this, R.string.system_error);
        }
    }

    /**
     * 删除共享用户确认弹出框
     */
    public void show(final String shareUserName) {
        // This local dialog shadows the loading-dialog field; the listeners below close only this
        // confirmation sheet.
        final Dialog dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        //填充对话框的布局
        LayoutInflater inflater = LayoutInflater.from(this);
        View inflate = inflater.inflate(R.layout.dialog_exit, null);
        //初始化控件

        TextView tip=inflate.findViewById(R.id.btn_tip);
        tip.setText(getResources().getString(R.string.delete_share_users_request));
        TextView exit=inflate.findViewById(R.id.btn_exit);
        exit.setText(getResources().getString(R.string.ensure));
        Button cancel=inflate.findViewById(R.id.btn_cancel);
        cancel.setText(getResources().getString(R.string.cancel));

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                dialog.dismiss();
                // Confirming closes the sheet first, then sends the delete for the user name taken
                // from the tapped row; the result arrives in onSuccess or onFailure.
                RequestApiDataUtils.getInstance().deleteShareUser(deviceUrl, token, deviceId, shareUserName, CommonReturnBean.class, ShareManagerActivity.this);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        //将布局设置给Dialog
        dialog.setContentView(inflate);
        //获取Dialog所在的窗体
        Window dialogWindow = dialog.getWindow();
        //设置Dialog从窗体底部弹出
        if (dialogWindow != null) {
            // Only reached when a window exists; otherwise the confirmation sheet is never shown
            // and nothing can be deleted.
            dialogWindow.setGravity(Gravity.BOTTOM);
            //获得窗体的属性
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // With BOTTOM gravity, y lifts the sheet 20 pixels above the bottom edge.
            lp.y = 20;//设置Dialog距离底部的距离
            //将属性设置给窗体
            dialogWindow.setAttributes(lp);
            //显示对话框
            dialog.show();
        }
    }
}
