/*
 * Shows and edits the message-interrupt setting: a switch that reveals an hour-range row, plus
 * shortcuts to the system notification screen, auto-start settings and a location screen. Each
 * onResume rereads the saved device token and area from preferences, picks the server base URL
 * from the area and requests the current config. onSuccess then redraws the switch and range from
 * the reply. Turning the switch on or picking new hours sends the config at once with enable "1",
 * while the off state is only sent from onDestroy. All requests reuse the deviceUrl and token set
 * in onResume, so they depend on onResume having run first.
 */
package com.dalvevel.tony.smarthouse.tabview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dalvevel.tony.smarthouse.R;
import com.dalvevel.tony.smarthouse.activity.settings.LocationActivity;
import com.dalvevel.tony.smarthouse.base.BaseActivity;
import com.dalvevel.tony.smarthouse.bean.CommonReturnBean;
import com.dalvevel.tony.smarthouse.bean.InterruptMsgBean;
import com.dalvevel.tony.smarthouse.bean.LoginReturnBean;
import com.dalvevel.tony.smarthouse.util.HttpResponceCallback;
import com.dalvevel.tony.smarthouse.util.LogFile;
import com.dalvevel.tony.smarthouse.util.LogUtil;
import com.dalvevel.tony.smarthouse.util.OpenAutoStartUtil;
import com.dalvevel.tony.smarthouse.util.RequestApiDataUtils;
import com.dalvevel.tony.smarthouse.util.UserPreferenceUtils;
import com.dalvevel.tony.smarthouse.util.Utils;

import java.lang.reflect.Field;

public class MsgSetActivity extends BaseActivity implements View.OnClickListener, HttpResponceCallback{

    private View lineView;
    private ImageView modeInterruptOpen;
    private ImageView modeInterruptClose;
    private RelativeLayout modeInterruptLayout;
    private TextView selectTime;
    /**
     * Mirrors which of the two switch images is visible; the switch handlers and the server reply
     * set it, and onDestroy reads it to decide whether to send the off config.
     */
    private boolean isModeInterruptOpen = false;
    private LinearLayout devicesInterruptTimeSettings;
    /**
     * Both are null until the first onResume fills them from preferences.
     */
    private String token,deviceUrl;
    private LinearLayout notificationLayout;
    private LinearLayout autoStartLayout;
    private RelativeLayout moreLayout;
    private ImageView moreIv;
    private TextView selectedTv;
    /**
     * Saved area code: 1, 0 and 99 each map to their own label and server, and any other value
     * falls back to the same ones as 0.
     */
    private int area;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msgset);
        // initView must run before initData, because initData attaches listeners to the views that
        // initView looks up.
        initView();
        initData();
        setStatusBar();
        setToolBar(0, R.string.msg_setting, 1);
    }


    private void initView(){
        devicesInterruptTimeSettings = findViewById(R.id.devices_settings_interrupt_time);
        modeInterruptOpen = findViewById(R.id.mode_interrupt_btn_open);
        modeInterruptClose = findViewById(R.id.mode_interrupt_btn_off);
        lineView = findViewById(R.id.view);
        selectTime = findViewById(R.id.selectTime);
        modeInterruptLayout = findViewById(R.id.mode_interrupt_layout);
        notificationLayout = findViewById(R.id.notification_setting);
        autoStartLayout = findViewById(R.id.auto_start_setting);
        moreIv = findViewById(R.id.more_iv);
        moreLayout = findViewById(R.id.location_layout);
        // When Utils.isXingweilai is true, the location row is hidden, so LocationActivity cannot
        // be reached from this screen.
        if(Utils.isXingweilai(this)){
            moreLayout.setVisibility(View.GONE);
        }
        selectedTv = findViewById(R.id.selected_tv);
    }

    private void initData(){
        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MsgSetActivity.this, LocationActivity.class);
                startActivity(intent);
            }
        });
        // The default label matches the hours 8 and 20 that showDialog sends, and it must keep the
        // "H:MM - H:MM" shape because showSelectTimeDialog parses this text back into hours.
        selectTime.setText("8:00 - 20:00");
        devicesInterruptTimeSettings.setOnClickListener(this);
        modeInterruptLayout.setOnClickListener(this);
        notificationLayout.setOnClickListener(this);
        autoStartLayout.setOnClickListener(this);


    }

    @Override
    protected void onResume() {
        super.onResume();
        // The values are reread on every resume, so a token or area changed on another screen,
        // such as LocationActivity opened from here, is used after returning.
        token = UserPreferenceUtils.read("deviceToken", "");
        LogUtil.e("token = " + token);
        area = UserPreferenceUtils.read("area_type", 0);
        // For example, a saved area of 5 matches none of the codes and gets the China label and
        // the same URL as area 0.
        if(1 == area){
            selectedTv.setText(getResources().getString(R.string.America));
            deviceUrl = "https://iot-us.example:8080/";
        }else if(0 ==area){
            selectedTv.setText(getResources().getString(R.string.China));
            deviceUrl = "https://iot-cn.example:8080/";
        }else if(99 == area){
            selectedTv.setText(getResources().getString(R.string.Test));
            deviceUrl = "https://iot-test.example:8080/";
        }else{
            selectedTv.setText(getResources().getString(R.string.China));
            deviceUrl = "https://iot-cn.example:8080/";
        }
        // This activity is passed as the callback, so the reply comes back through onSuccess or
        // onFailure, where it updates the switch state.
        RequestApiDataUtils.getInstance().getInterruptMsgConfig(deviceUrl,token, InterruptMsgBean.class,this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.mode_interrupt_layout:
                // Turning off only changes the local views and flag, with no request, and the off
                // config goes out in onDestroy. Turning on must first be confirmed in showDialog.
                if(isModeInterruptOpen){
                    lineView.setVisibility(View.GONE);
                    devicesInterruptTimeSettings.setVisibility(View.GONE);
                    modeInterruptOpen.setVisibility(View.GONE);
                    modeInterruptClose.setVisibility(View.VISIBLE);
                    isModeInterruptOpen = false;
                }else{
                    showDialog();
                }
                break;
            case R.id.devices_settings_interrupt_time:
                // The current label is passed in so both pickers open at the hours already shown.
                showSelectTimeDialog(selectTime.getText().toString());
                break;
            case R.id.notification_setting:
                openAppDetailSettings(MsgSetActivity.this);
                break;
            case R.id.auto_start_setting:
                OpenAutoStartUtil.jumpStartInterface(MsgSetActivity.this);
                break;
        }
    }



    /**
     * Builds a confirm dialog. Cancel leaves the switch off and sends nothing. Ensure shows the
     * time row, sets the flag and sends enable "1" with the fixed hours 8 and 20.
     */
    private void showDialog(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_msg_interrupt, null);
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        TextView ensure = view.findViewById(R.id.ensure);
        TextView cancel = view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                lineView.setVisibility(View.VISIBLE);
                devicesInterruptTimeSettings.setVisibility(View.VISIBLE);
                modeInterruptOpen.setVisibility(View.VISIBLE);
                modeInterruptClose.setVisibility(View.GONE);
                isModeInterruptOpen = true;
                RequestApiDataUtils.getInstance().setInterruptMsgConfig(deviceUrl, token, "1"
                        ,"8","20", CommonReturnBean.class, MsgSetActivity.this );
            }
        });
    }

    /**
     * On Gingerbread and later this opens the system app-details screen for this package, using
     * the action string and a package URI. Older releases address the settings app's
     * InstalledAppDetails class directly and pass the package name as an extra, so every SDK level
     * gets an intent.
     */
    private void openAppDetailSettings(Context context) {
        Intent localIntent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        startActivity(localIntent);
    }

    /**
     * Expects time in the "H:MM - H:MM" form written elsewhere in this class. For "8:00 - 20:00",
     * splitting on "-" gives "8:00 " and " 20:00", then splitting on ":" and trimming gives hours
     * 8 and 20. Text without "-" makes split[1] throw. Only hours are set, so minutes stay at the
     * pickers' defaults.
     */
    private void showSelectTimeDialog(String time){
        final AlertDialog dialog = new AlertDialog.Builder(MsgSetActivity.this).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        // The content view is set on the window after show(), because AlertDialog installs its own
        // layout when it is first shown and would otherwise replace it.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_select_time);
        final TimePicker startTime = window.findViewById(R.id.start_time);
        startTime.setIs24HourView(true);
        final TimePicker endTime = window.findViewById(R.id.end_time);
        endTime.setIs24HourView(true);
        final TextView textView = window.findViewById(R.id.select_time);
        textView.setText(time);
        String[] split = time.split("-");
        String[] start = split[0].split(":");
        String[] end = split[1].split(":");

        startTime.setCurrentHour(Integer.parseInt(start[0].trim()));
        endTime.setCurrentHour(Integer.parseInt(end[0].trim()));

        TextView ensure = window.findViewById(R.id.ensure);

        // Hide the picker's internal spinners through reflection
        Field[] pickerFields = startTime.getClass().getDeclaredFields();
        // Looks up TimePicker's private field named mAmPmSpinner by reflection and sets that view
        // to GONE. If the platform's TimePicker has no field with that name, nothing is hidden.
        for (Field pf : pickerFields) {
            if("mAmPmSpinner".equals(pf.getName())){
                pf.setAccessible(true);
                Object obj = new Object();
                try {
                    obj = pf.get(startTime);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                ((View)obj).setVisibility(View.GONE);
            }
            if("mAmPmSpinner".equals(pf.getName())){
                pf.setAccessible(true);
                Object obj = new Object();
                try {
                    obj = pf.get(startTime);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                ((View)obj).setVisibility(View.GONE);
            }
        }
        // Runs the same reflective lookup over the end picker's class, matching mMinuteSpinner as
        // well as mAmPmSpinner.
        Field[] pickerEndFields = endTime.getClass().getDeclaredFields();
        for (Field pf : pickerEndFields) {
            if("mMinuteSpinner".equals(pf.getName()) || "mAmPmSpinner".equals(pf.getName())){
                pf.setAccessible(true);
                Object obj = new Object();
                try {
                    obj = pf.get(startTime);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                ((View)obj).setVisibility(View.GONE);
            }
        }

        // The dialog closes by this button or by the back key, since touching outside is disabled.
        ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                LogUtil.e("startTime = " + startTime.getCurrentHour().toString() + "endTime = " + endTime.getCurrentHour().toString());
                // Sends enable "1" with the picked hours as decimal strings, then rewrites the
                // label as "H:00 - H:00" so the next dialog can parse it. For example, 22 and 7
                // give "22:00 - 7:00".
                RequestApiDataUtils.getInstance().setInterruptMsgConfig(deviceUrl, token, "1"
                        ,startTime.getCurrentHour().toString(),endTime.getCurrentHour().toString(), CommonReturnBean.class, MsgSetActivity.this );
                selectTime.setText(startTime.getCurrentHour().toString().concat(":00").concat(" - ").concat(endTime.getCurrentHour().toString()).concat(":00"));

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When the switch is off, the off state is reported here with enable "0" and hours 8 and
        // 18. When it is on, nothing is sent, because turning on already sent its request.
        if (!isModeInterruptOpen) {
            RequestApiDataUtils.getInstance().setInterruptMsgConfig(deviceUrl, token, "0"
                    , "8", "18", CommonReturnBean.class, MsgSetActivity.this);
        }
    }

    @Override
    public void onResponceStart(String apiName) {

    }

    @Override
    public void onLoading(String apiName, long count, long current) {

    }

    @Override
    public void onSuccess(String apiName, String base, Object object) {
        // Only ret_code 0 updates the screen, and any other code leaves the views as they were.
        // With enable 1 the row is shown and the integer hours are formatted into the label, so
        // start 8 and end 20 give "8:00 - 20:00". Any other enable value hides the row and shows
        // the off image.
        if("dm/push_msg/get_msg_close_config?".equals(apiName)){
            InterruptMsgBean bean = (InterruptMsgBean) object;
            switch (bean.getRet_code()) {
                case 0 :
                    int enable = bean.getResult().getEnable();
                    int start =  bean.getResult().getStart_time();
                    int end = bean.getResult().getEnd_time();
                    if(1 == enable){
                        lineView.setVisibility(View.VISIBLE);
                        devicesInterruptTimeSettings.setVisibility(View.VISIBLE);
                        modeInterruptOpen.setVisibility(View.VISIBLE);
                        modeInterruptClose.setVisibility(View.GONE);
                        isModeInterruptOpen = true;
                        selectTime.setText(start + ":00 - " + end +":00");
                    }else{
                        lineView.setVisibility(View.GONE);
                        devicesInterruptTimeSettings.setVisibility(View.GONE);
                        modeInterruptOpen.setVisibility(View.GONE);
                        modeInterruptClose.setVisibility(View.VISIBLE);
                        isModeInterruptOpen = false;
                    }
                    break;
                default:
                    break;
            }
        }else if("dm/user/login".equals(apiName)){
            if(object != null && object instanceof LoginReturnBean){
                LoginReturnBean bean = (LoginReturnBean) object;
                switch (bean.getRet_code()) {
                    case 0:
                        token = bean.getResult().getToken();
                        LogFile.getInstance();
                        LogFile.writeLog("MsgSetActivity DeviceToken: " + token);
                        UserPreferenceUtils.save("deviceToken", token);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Failures are ignored, so the switch keeps whatever state it last had.
     */
    @Override
    public void onFailure(String apiName, Throwable throwable, int errorNo, String errorMsg) {

    }
}
