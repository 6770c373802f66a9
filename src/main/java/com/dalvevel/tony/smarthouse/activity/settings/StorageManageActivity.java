/*
 * Shows a camera's storage usage and can format its disk. initView reads the "device_id" and
 * "msg_handle" extras and loads the disk figures cached on the CameraDevice record. initData then
 * shows them as gigabytes and as a percentage ring. The format button opens a confirm dialog that
 * sends the format command through netapi; on success, clearData resets both the display and the
 * cached record to an empty disk.
 */
package com.dalvevel.tony.smarthouse.activity.settings;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvevel.tony.smarthouse.R;
import com.dalvevel.tony.smarthouse.base.BaseActivity;
import com.dalvevel.tony.smarthouse.db.DBManager;
import com.dalvevel.tony.smarthouse.db.bean.CameraDevice;
import com.dalvevel.tony.smarthouse.view.CircleProgressView;

import java.text.NumberFormat;

import tony.netsdk.NetStruct;
import tony.netsdk.netapi;

public class StorageManageActivity extends BaseActivity
{
    private TextView total, left, rate;
    private Intent intent;
    private String deviceId;
    private NumberFormat nf;
    private CircleProgressView circleProgressView;
    /**
     * Disk figures copied from the database record; they stay 0 when no record is found. Each is
     * divided by 1000 for display with a "G" suffix.
     */
    private int diskTotal, diskState, diskUseSpace, diskFreeSpace;
    /**
     * Handle passed to netapi.SetParam for the format command. It is 1 when the "msg_handle" extra
     * is absent.
     */
    private long msgHandle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storage_manage);
        setStatusBar();
        setToolBar(0, R.string.storage_manage, 1);
        initView();
        initData();
    }

    private void initView() {
        circleProgressView = findViewById(R.id.circle_cv);
        intent = getIntent();
        deviceId = intent.getStringExtra("device_id");
        msgHandle = intent.getLongExtra("msg_handle", 1);
        rate = findViewById(R.id.storage_rate);
        total = findViewById(R.id.storage_total);
        left = findViewById(R.id.storage_left);

        CameraDevice device = DBManager.getInstance(this).queryDevice(deviceId);
        if (device != null)
        {
            diskTotal = device.getDiskTotal();
            diskFreeSpace = device.getDiskFreeSpace();
            diskState = device.getDiskState();
            diskUseSpace = device.getDiskUseSpace();
        }
    }

    private void initData() {
        nf = NumberFormat.getNumberInstance();
        // Shows at most two decimals; for example, 2500 is formatted as 2.5 and 32000 as 32,
        // giving "2.5G/32G".
        nf.setMaximumFractionDigits(2);
        rate.setText(nf.format(diskUseSpace * 0.001) + "G/" + nf.format(diskTotal * 0.001) + "G");
        // A zero total would make the division below throw, so the ring is set to 0 instead.
        if (diskTotal == 0)
        {
            circleProgressView.setProgresses(0);
        } else
        {
            // Integer percentage, truncated: 2500 * 100 / 32000 gives 7.
            int progress = diskUseSpace * 100 / diskTotal;
            circleProgressView.setProgresses(progress);
        }
        total.setText(nf.format(diskTotal * 0.001) + "G");
        left.setText(nf.format(diskFreeSpace * 0.001) + "G");
    }

    /**
     * Entry point for the format button. Its single View parameter fits a layout click handler.
     */
    public void nextStep(View view) {
        show();
    }

    private void show() {
        final Dialog dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_exit, null);
        TextView tip = v.findViewById(R.id.btn_tip);
        tip.setText(R.string.format_all_files);
        TextView exit = v.findViewById(R.id.btn_exit);
        exit.setText(R.string.ensure);
        TextView cancel = v.findViewById(R.id.btn_cancel);
        cancel.setText(R.string.cancel);
        exit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                // format the device storage
                if (netapi.SetParam(msgHandle, NetStruct.SDK_CMD_DISK_FORMAT, NetStruct.SDK_PARAM_SET, null, 0) != netapi.SDK_ERR_SUCCESS)
                {
                    Toast.makeText(StorageManageActivity.this, R.string.Device_failure, Toast.LENGTH_LONG).show();
                    return;
                }
                clearData();
                Toast.makeText(StorageManageActivity.this, R.string.format_success, Toast.LENGTH_LONG).show();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        dialog.setContentView(v);
        Window window = dialog.getWindow();
        // The dialog is shown only when it has a window to place at the bottom, 20 pixels up.
        if (window != null)
        {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.y = 20;
            window.setAttributes(wlp);
            dialog.show();
        }
    }

    private void clearData()
    {
        rate.setText(0 + "G/" + nf.format(diskTotal * 0.001) + "G");
        circleProgressView.setProgresses(0);
        total.setText(nf.format(diskTotal * 0.001) + "G");
        left.setText(nf.format(diskTotal * 0.001) + "G");

        CameraDevice device = DBManager.getInstance(this).queryDevice(deviceId);
        if (device!= null)
        {
            device.setDiskTotal(diskTotal);
            device.setDiskFreeSpace(diskTotal);
            device.setDiskUseSpace(0);
            DBManager.getInstance(this).updateDevice(device);
        }
    }
}
