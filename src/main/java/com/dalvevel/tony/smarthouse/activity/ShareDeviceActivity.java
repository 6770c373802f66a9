/*
 * Shows a QR code that carries a share code for one device. onCreate reads the stored username and
 * device token, takes the device id and server address from the intent, and immediately sends the
 * share request to that server. When the reply has ret_code 0, its share code is drawn with ZXing
 * into a 400×400 bitmap and shown in the ImageView; other listed codes only show a message.
 */
package com.dalvevel.tony.smarthouse.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.dalvevel.tony.smarthouse.R;
import com.dalvevel.tony.smarthouse.base.BaseActivity;
import com.dalvevel.tony.smarthouse.bean.ShareDeviceBean;
import com.dalvevel.tony.smarthouse.util.HttpResponceCallback;
import com.dalvevel.tony.smarthouse.util.RequestApiDataUtils;
import com.dalvevel.tony.smarthouse.util.ToastUtils;
import com.dalvevel.tony.smarthouse.util.UserPreferenceUtils;
import com.dalvevel.tony.smarthouse.view.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

public class ShareDeviceActivity extends BaseActivity implements HttpResponceCallback {

    private ImageView qrIv;
    private Intent intent;
    private Bitmap qrBitmap;
    private LoadingDialog dialog;
    private String deviceUrl;
    private String deviceId;
    private String deviceAlias;
    private String token;
    private String access_token = "";
    private String userName = "";
    private String shareCode = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device_share);

        userName = UserPreferenceUtils.read("username", "");
        // Read from the preference "deviceToken", with an empty string if it was never stored.
        token = UserPreferenceUtils.read("deviceToken", "");

        setStatusBar();
        setToolBar(0, R.string.share_device, 1);
        initView();
        // Must run before the request below, because it fills deviceUrl and deviceId from the
        // intent.
        initData();

        // Sent once per creation; the reply is handled under
        // dm/share_device/main_user_request_share_device.
        RequestApiDataUtils.getInstance().shareRequest(deviceUrl, token, deviceId,
                ShareDeviceBean.class, this);
    }

    private void initView() {
        qrIv = findViewById(R.id.share_iv);
        dialog = LoadingDialog.createDialog(this);
    }

    private void initData() {
        intent = getIntent();
        deviceId = intent.getStringExtra("device_id");
        // "device_server" is the address the share request is sent to; both extras are null if the
        // caller did not set them.
        deviceUrl = intent.getStringExtra("device_server");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog that is still showing when the activity is destroyed, which Android
        // would otherwise report as a leaked window.
        if (dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    /**
     * 生成二维码
     *
     * @param content 要编码的内容
     * @param w       图片宽度
     * @param h       图片高度
     * @return
     */
    private Bitmap generateBitmap(String content, int w, int h) {
        QRCodeWriter qrCodeWriter = new QRCodeWriter();
        Bitmap bitmap = null;

        Map<EncodeHintType, String> hints = new HashMap<>();
        // The UTF-8 character-set hint lets ZXing encode non-ASCII content.
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");

        try {
            // Produces a w×h matrix in which true marks a dark module.
            BitMatrix encode = qrCodeWriter.encode(content, BarcodeFormat.QR_CODE, w, h, hints);
            // Row-major layout with index y * w + x; for w = 400, pixel (x = 3, y = 2) is index
            // 803.
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    if (encode.get(x, y)) {
                        // The value is black with zero alpha, but RGB_565 stores no alpha, so it
                        // renders as black.
                        pixels[y * w + x] = 0x00000000;
                    } else {
                        pixels[y * w + x] = 0xffffffff;
                    }
                }
            }

            // A stride of w matches the row-major fill above.
            bitmap = Bitmap.createBitmap(pixels, 0, w, w, h, Bitmap.Config.RGB_565);
        } catch (
                WriterException e)

        {
            // On WriterException the method returns null, and setImageBitmap(null) leaves the view
            // with no image.
            e.printStackTrace();
        }

        return bitmap;
    }

    @Override
    public void onResponceStart(String api) {

        if ("dm/share_device/main_user_request_share_device".equals(api)){
            // The dialog is only shown for the share request and is closed in onSuccess, onFailure
            // or onDestroy.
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

        // A null result, or a reply for any other path, is ignored and leaves the dialog as it is.
        if ("dm/share_device/main_user_request_share_device".equals(api) && resultBean != null) {

            if (resultBean instanceof ShareDeviceBean) {

                ShareDeviceBean shareDeviceBean = (ShareDeviceBean) resultBean;

                if (dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }

                // Codes not listed below get no case and show no message, so the screen stays
                // without a QR code.
                switch (shareDeviceBean.getRet_code()){
                    case 100:

                        ToastUtils.getInstance().showToast(this, R.string.param_is_not_currect);
                        break;

                    case 153:

                        ToastUtils.getInstance().showToast(this, R.string.quary_no_data);
                        break;

                    case 154:

                        ToastUtils.getInstance().showToast(this, R.string.user_permission_denied);
                        break;

                    case 155:

                        ToastUtils.getInstance().showToast(this, R.string.not_found_device);
                        break;

                    case 126:

                        ToastUtils.getInstance().showToast(this, R.string.db_operation_error);
                        break;

                    case 200:

                        // A ret_code of 200 is shown with the same no-connection message as
                        // errorNo 200 in onFailure.
                        ToastUtils.getInstance().showToast(this, R.string.network_not_connected);
                        break;

                    case 0:

                        ShareDeviceBean.ResultBean resultBeans = shareDeviceBean.getResult();
                        shareCode = resultBeans.getShare_code();

                        // A 400×400 px bitmap encoding only the share code string.
                        qrBitmap = generateBitmap(shareCode, 400, 400);
                        qrIv.setImageBitmap(qrBitmap);

                        break;
                }
            }
        }
    }

    @Override
    public void onFailure(String api, Throwable t, int errorNo, String strMsg) {

        if ("dm/share_device/main_user_request_share_device".equals(api)){
            if (dialog != null && dialog.isShowing()){
                dialog.dismiss();
            }

            // Only errorNo 200 produces a message; any other failure just closes the dialog.
            if (errorNo == 200){
                ToastUtils.getInstance().showToast(this, R.string.network_not_connected);
            }
        }
    }
}
