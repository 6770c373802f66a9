/*
 * Runs the app's main tabbed screen and registers this install for push notifications with the
 * device server picked by the saved "area_type". onCreate picks the server URL, gets a push token
 * from Firebase (area 1) or from the Huawei or MiPush SDK by phone brand, and sends it through
 * RequestApiDataUtils.setPushService. onNewIntent, update and onResume register again when the
 * area or server changes, with currentUrl keeping one server from being registered twice in a row.
 * The platform code and token live in fields and in UserPreferenceUtils, where onResume reads the
 * token back. A ViewPager and radio group switch tabs, a bottom popup starts the add-device flows,
 * and a headset receiver toggles the speakerphone.
 */
package com.dalvevel.tony.smarthouse.tabview;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.zxing.activity.CaptureActivity;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;
import com.dalvevel.tony.smarthouse.R;
import com.dalvevel.tony.smarthouse.activity.connect.ConnGuideActivity;
import com.dalvevel.tony.smarthouse.base.BaseActivity;
import com.dalvevel.tony.smarthouse.bean.CommonReturnBean;
import com.dalvevel.tony.smarthouse.util.HttpResponceCallback;
import com.dalvevel.tony.smarthouse.util.LocationUtils;
import com.dalvevel.tony.smarthouse.util.LogUtil;
import com.dalvevel.tony.smarthouse.util.PushListenerManager;
import com.dalvevel.tony.smarthouse.util.RequestApiDataUtils;
import com.dalvevel.tony.smarthouse.util.ScreenManagerUtils;
import com.dalvevel.tony.smarthouse.util.StatusBarUtils;
import com.dalvevel.tony.smarthouse.util.ToastUtils;
import com.dalvevel.tony.smarthouse.util.UserPreferenceUtils;
import com.dalvevel.tony.smarthouse.util.Utils;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import tony.netsdk.Common;

public class RadioPageActivity extends BaseActivity implements HttpResponceCallback, PushListenerManager.PushListener {

    /**
     * Time of the last back press that showed the exit toast; 0 makes the first press always fall
     * outside the window.
     */
    private long lastBackKeyDownTick = 0;
    /**
     * A second back press within this many milliseconds of the toast exits the process.
     */
    private static final long MAX_DOUBLE_BACK_DURATION = 1500;

    private ViewPager viewPager;

    private List<Fragment> fragments;

    private RadioGroup radioGroup;
    private RadioButton cameraBtn;
    private RadioButton personBtn;
    private static final int REQUEST_CODE = 101;
    private int createArea;
    private String deviceToken;
    private String pushToken;
    /**
     * Platform code sent to the server: "0" after the Huawei branch, "1" after the MiPush branch,
     * "2" once a Firebase token is used.
     */
    private String pushServicePlatform = "1";
    private int i = 1;
    private boolean setPushSuccessed = false;
    /**
     * Holds the activity only weakly, so pending posts do not keep a destroyed activity reachable;
     * onResume uses it for postDelayed.
     */
    private static class SetPushHandler extends Handler {
        private WeakReference<RadioPageActivity> mActivity;

        public SetPushHandler(RadioPageActivity activity) {
            super();
            mActivity = new WeakReference<RadioPageActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RadioPageActivity activity = mActivity.get();
        }
    }
    private SetPushHandler handler;
    private AudioManager audioManager;
    private HeadsetReceiver receiver;
    private HuaweiApiClient mClient;
    private String username = "";
    private String refreshedToken = "";
    /**
     * Server URL the last push registration was sent to; a registration is sent again only when
     * deviceUrl differs from it.
     */
    private String currentUrl = "";
    private boolean refresh = false;
    private String thirdPushSetSuccessed;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The orientation is requested before super.onCreate so the window never starts in a
        // sensor-driven orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_radiopage);

        ScreenManagerUtils.getInstance().pushActivity(this);


        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Registered once here and unregistered in onDestroy; the null check keeps a second
        // registration off the same instance.
        if (receiver == null) {
            receiver = new HeadsetReceiver();
            final IntentFilter filter = new IntentFilter(AudioManager.ACTION_HEADSET_PLUG);
            registerReceiver(receiver, filter);
        }
        PushListenerManager.addPushListener(this);
        deviceToken = UserPreferenceUtils.read("deviceToken","");
        LogUtil.e("RadioPageActivity deviceToken ========================= " + deviceToken);

        // Kept as the area at creation; onNewIntent and update compare later reads against it to
        // decide whether to register again.
        createArea = UserPreferenceUtils.read("area_type", 0);
        // Area 1 maps to the US server, 99 to staging, and any other value, including the default
        // 0, to the China server.
        if (1 == createArea) {
            deviceUrl = "https://us-server.example:8080/";
        } else if (99 == createArea) {
            deviceUrl = "https://staging-server.example:8080/";
        } else {
            deviceUrl = "https://china-server.example:8080/";
        }

        // Only area 1 asks Firebase for a token; the result arrives asynchronously, so the
        // registration happens inside the listeners, after deviceUrl is already set.
        if (createArea == 1) {
            System.out.println("aaaaaaaaaaaaaaaaaa");
            Task<InstanceIdResult> task = FirebaseInstanceId.getInstance().getInstanceId();
            task.addOnSuccessListener(new OnSuccessListener() {
                @Override
                public void onSuccess(Object o) {
                    LogUtil.e("google addOnSuccessListener onSuccess");
                    InstanceIdResult result = (InstanceIdResult) o;
                    refreshedToken = result.getToken();
                    // A Firebase token marks the platform as "2" and is saved so onResume can read
                    // it back.
                    pushServicePlatform = "2";
                    pushToken = refreshedToken;
                    UserPreferenceUtils.save("push_token", pushToken);
                    UserPreferenceUtils.read("area_type", 0);
                    UserPreferenceUtils.save("updateDeviceList","update");
                    if (!TextUtils.isEmpty(pushToken)) {
                        // Recording currentUrl here lets the delayed check in onResume skip a
                        // second registration for the same server.
                        currentUrl = deviceUrl;
                        LogUtil.i("APP_NAME_VALUE :anba");
                        RequestApiDataUtils.getInstance().setPushService(deviceUrl, deviceToken, pushServicePlatform, pushToken, "anba", LocationUtils.getLanguage(), "0", CommonReturnBean.class, RadioPageActivity.this);
                    }
                    UserPreferenceUtils.save("pushServicePlatform", pushServicePlatform);
                }
            });
            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    LogUtil.e("google addOnFailureListener onFailure");
                    // When Firebase fails, falls back to the brand-based Huawei or MiPush setup,
                    // which sets pushServicePlatform to "0" or "1" before it is saved below.
                    setPushService();
                    UserPreferenceUtils.save("push_token", pushToken);
                    UserPreferenceUtils.save("pushServicePlatform", pushServicePlatform);
                    if (!TextUtils.isEmpty(pushToken)) {
                        currentUrl = deviceUrl;
                        LogUtil.i("APP_NAME_VALUE :anba");
                        RequestApiDataUtils.getInstance().setPushService(deviceUrl, deviceToken, pushServicePlatform, pushToken, "anba", LocationUtils.getLanguage(), "0", CommonReturnBean.class, RadioPageActivity.this);
                    }
                }
            });
            task.addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                @Override
                public void onComplete(@NonNull Task<InstanceIdResult> task) {
                    LogUtil.e("google OnCompleteListener onComplete");
                }
            });
        } else {
            LogUtil.e("refreshToken ==========" + refreshedToken);
            // refreshedToken is set only by the Firebase listener, which this branch never
            // attaches, so on a fresh instance it is empty here and setPushService runs.
            if (TextUtils.isEmpty(refreshedToken)) {
                setPushService();
            } else {
                pushServicePlatform = "2";
                pushToken = refreshedToken;
                UserPreferenceUtils.save("push_token", pushToken);
            }
            UserPreferenceUtils.save("pushServicePlatform", pushServicePlatform);
        }
        initView();
        setStatusBar();
        setToolBar(2, R.string.device_of_mine, 2);
        initData();
        thirdPushSetSuccessed = UserPreferenceUtils.read("setThirdPushSuccessed","false");
        // Must be created here, before onResume, which posts to it.
        handler = new SetPushHandler(this);
        sp = this.getApplication().getSharedPreferences("Wifi_Device", MODE_PRIVATE);
    }

    /**
     * Runs when the activity is brought back by a new intent; it reloads the account values and
     * registers again only if the area now differs from the one at creation.
     */
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.e("RadioPageActivity onNewIntent");
        deviceToken = UserPreferenceUtils.read("deviceToken","");
        username = UserPreferenceUtils.read("username","");
        int area = UserPreferenceUtils.read("area_type", 0);
        UserPreferenceUtils.save("updateDeviceList","update");
        // createArea is never updated, so every later arrival with a different area than at
        // creation sends the registration again; the same area sends nothing.
        if (createArea != area) {
            switch (area) {
                case 1:
                    deviceUrl = "https://us-server.example:8080/";
                    break;
                case 0:
                    deviceUrl  = "https://china-server.example:8080/";
                    break;
                case 99:
                    deviceUrl = "https://staging-server.example:8080/";
                    break;
                default:
                    deviceUrl  = "https://china-server.example:8080/";
                    break;
            }
            // Uses the last known pushToken; with no token yet, no request is sent and onResume
            // will try later.
            if (!TextUtils.isEmpty(pushToken)) {
                currentUrl = deviceUrl;
                LogUtil.i("APP_NAME_VALUE :anba");
                RequestApiDataUtils.getInstance().setPushService(deviceUrl, deviceToken, pushServicePlatform, pushToken, "anba", LocationUtils.getLanguage(), "0", CommonReturnBean.class, RadioPageActivity.this);
            }

        }
    }

    @Override
    public void update(String token) {
        deviceToken = UserPreferenceUtils.read("deviceToken","");
        username = UserPreferenceUtils.read("username","");
        int area = UserPreferenceUtils.read("area_type", 0);
        UserPreferenceUtils.save("updateDeviceList","update");
        if (createArea != area) {
            switch (area) {
                case 1:
                    deviceUrl = "https://us-server.example:8080/";
                    break;
                case 0:
                    deviceUrl  = "https://china-server.example:8080/";
                    break;
                case 99:
                    deviceUrl = "https://staging-server.example:8080/";
                    break;
                default:
                    deviceUrl  = "https://china-server.example:8080/";
                    break;
            }
            if (!TextUtils.isEmpty(token)) {
                currentUrl = deviceUrl;
                LogUtil.i("APP_NAME_VALUE :anba");
                RequestApiDataUtils.getInstance().setPushService(deviceUrl, deviceToken, pushServicePlatform, token, "anba", LocationUtils.getLanguage(), "0", CommonReturnBean.class, RadioPageActivity.this);
            }
        }
    }

    public String getUsername() {
        return username;
    }

    private boolean inView = false;
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onStart() {
        super.onStart();
        inView = true;
        LogUtil.e("RadioPageActivity onStart");
        // From API 23, picks a status-bar light-mode variant by brand, compared
        // case-insensitively: 1 for xiaomi, 2 for meizu, 3 for any other brand.
        if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) {
            if (Build.BRAND.equalsIgnoreCase("xiaomi")) {
                StatusBarUtils.StatusBarLightMode(this, 1);
            } else if (Build.BRAND.equalsIgnoreCase("meizu")) {
                LogUtil.e("build.brand = " + Build.BRAND);
                StatusBarUtils.StatusBarLightMode(this, 2);
            } else {
                StatusBarUtils.StatusBarLightMode(this, 3);
            }
        }
        LogUtil.e("refresh: " + refresh);
    }

    /**
     * Builds the fragment list used by the pager; index 0 is the camera tab, 1 the person tab, 2 a
     * picture page with no radio button of its own.
     */
    private void initView() {
        viewPager = findViewById(R.id.viewpager);
        fragments = new ArrayList<>();

        radioGroup = findViewById(R.id.radio_group);
        cameraBtn = findViewById(R.id.radio_camera);
        personBtn = findViewById(R.id.radio_person);

        fragments.add(new CameraFragment());
        fragments.add(new PersonFragment());
        fragments.add(new PictureFragment());

    }


    private void initData() {
        findViewById(R.id.radio_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // false switches pages without the scroll animation; onPageSelected then updates
                // the toolbar and buttons.
                viewPager.setCurrentItem(0, false);
            }
        });

        findViewById(R.id.radio_person).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1, false);
            }
        });

        // The adapter serves the fragments built in initView, so the list must be filled before
        // this call and its order sets the page positions.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        setCameraView();
                        break;
                    case 1:
                        setPersonView();
                        break;
                    // Page 2 has no radio button of its own, so selecting it shows the camera
                    // tab's toolbar and checked state.
                    default:
                        setCameraView();
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Sets the initial toolbar state, since onPageSelected does not fire for the first page.
        setCameraView();

        toolbarMenuIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopWindow();
            }
        });
    }

    /**
     * Camera tab style: title and add icon shown, white status and toolbar backgrounds, camera
     * button in the selected color.
     */
    public void setCameraView() {
        setTitleTv(R.string.device_of_mine);
        setRightView(R.drawable.top_icon_add);
        radioGroup.check(R.id.radio_camera);

        setTopBackGroundColor(getResources().getColor(R.color.colorWhite));
        setToolbarBackGroundColor(getResources().getColor(R.color.colorWhite));

        cameraBtn.setTextColor(getResources().getColor(R.color.radio_button_selected_color));
        personBtn.setTextColor(getResources().getColor(R.color.radio_button_text_color));
    }

    public void setPersonView() {
        // Passing 0 clears the title and right icon; the backgrounds take the selected color
        // instead of white.
        setTitleTv(0);
        setRightView(0);
        radioGroup.check(R.id.radio_person);

        setTopBackGroundColor(getResources().getColor(R.color.radio_button_selected_color));
        setToolbarBackGroundColor(getResources().getColor(R.color.radio_button_selected_color));

        personBtn.setTextColor(getResources().getColor(R.color.radio_button_selected_color));
        cameraBtn.setTextColor(getResources().getColor(R.color.radio_button_text_color));
    }

    @Override
    public void finish() {
        // Empties the window's view tree before the normal finish.
        ViewGroup viewGroup = (ViewGroup) getWindow().getDecorView();
        viewGroup.removeAllViews();
        super.finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any switch to landscape is turned back to portrait, so the screen stays portrait even
        // when the configuration change reaches this activity.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.e("getPhoneBrand = " + getPhoneBrand());
        LogUtil.e("RadioPageActivity onResume");
        // The area is re-read on every resume, so a change made in another screen updates
        // deviceUrl here.
        int area = UserPreferenceUtils.read("area_type", 0);
        deviceToken = UserPreferenceUtils.read("deviceToken","");
        switch (area) {
            case 1:
                deviceUrl = "https://us-server.example:8080/";
                break;
            case 0:
                deviceUrl  = "https://china-server.example:8080/";
                break;
            case 99:
                deviceUrl = "https://staging-server.example:8080/";
                break;
            default:
                deviceUrl  = "https://china-server.example:8080/";
                break;
        }
        // Waits 2000 ms so a token saved meanwhile by a push callback can be picked up. Example:
        // the Firebase listener already registered with this server, so currentUrl equals
        // deviceUrl and nothing is sent; after the area moves from 0 to 1, the URLs differ and one
        // request goes out.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pushToken = UserPreferenceUtils.read("push_token","");
                LogUtil.e("pushToken: " + pushToken);
                if (!TextUtils.isEmpty(pushToken) && !deviceUrl.equals(currentUrl)) {
                    LogUtil.e("pushToken = " + pushToken + "deviceUrl = " + deviceUrl + "deviceToken = " + deviceToken + "pushPlatform = " + pushServicePlatform);
                    currentUrl = deviceUrl;
                    LogUtil.i("APP_NAME_VALUE :anba");
                    RequestApiDataUtils.getInstance().setPushService(deviceUrl, deviceToken, pushServicePlatform, pushToken, "anba", LocationUtils.getLanguage(), "0", CommonReturnBean.class, RadioPageActivity.this);
                }
            }
        }, 2000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        inView = false;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        flag = false;
        // unregisterReceiver throws if the receiver is not registered; the exception is swallowed
        // so teardown still reaches popActivity.
        try {
            unregisterReceiver(receiver);
            receiver = null;
        } catch (Exception e) {

        }
        ScreenManagerUtils.getInstance().popActivity(this);
    }

    private void showPopWindow() {
        // The first child of the content view is the anchor the popup is shown over.
        View contentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        View view = View.inflate(this, R.layout.dialog_add_device, null);
        TextView hand_add_tv = view.findViewById(R.id.hand_add_tv);
        TextView lan_add_tv = view.findViewById(R.id.lan_add_tv);
        TextView scan_add_tv = view.findViewById(R.id.scan_add_tv);
        // The popup spans the full screen width and a third of its height, for example 1080 by
        // 1920 pixels gives 1080 by 640.
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        final PopupWindow popupWindow = new PopupWindow(view,
                screenWidth, screenHeight / 3);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);

        // The LAN option is hidden when Utils.isAnba is true, and the scan option when
        // Common.getTourist is true.
        if (Utils.isAnba(this)) {
            lan_add_tv.setVisibility(View.GONE);
        }


        if (Common.getTourist()) {
            scan_add_tv.setVisibility(View.GONE);
        }
        hand_add_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RadioPageActivity.this, ConnGuideActivity.class);
                // opeatorType 0 with REQUEST_NET_CODE and 1 with REQUEST_AP_CONNECT_CODE tell
                // ConnGuideActivity which flow to run; results come back through onActivityResult.
                intent.putExtra("opeatorType", 0);
                startActivityForResult(intent, CameraFragment.REQUEST_NET_CODE);
                popupWindow.dismiss();
            }
        });
        lan_add_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RadioPageActivity.this, ConnGuideActivity.class);
                intent.putExtra("opeatorType", 1);
                startActivityForResult(intent, CameraFragment.REQUEST_AP_CONNECT_CODE);

                popupWindow.dismiss();
            }
        });
        scan_add_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RadioPageActivity.this, CaptureActivity.class);
                // The scan result returns with REQUEST_CODE 101 and, like the others, is passed on
                // to the camera fragment.
                startActivityForResult(intent, REQUEST_CODE);
                popupWindow.dismiss();
            }
        });
        ColorDrawable dw = new ColorDrawable(0x30000000);
        popupWindow.setBackgroundDrawable(dw);
        // Dims the activity to half opacity while the popup shows; the dismiss listener sets it
        // back to 1.
        backgroundAlpha(this, 0.5F);
        popupWindow.showAtLocation(contentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                backgroundAlpha(RadioPageActivity.this, 1f);
            }
        });
    }


    /**
     * Sets the whole window's alpha and adds FLAG_DIM_BEHIND; callers pair 0.5 on show with 1 on
     * dismiss.
     */
    public void backgroundAlpha(Activity context, float bgAlpha) {
        // 0.0-1.0
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        context.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);
    }

    private String deviceUrl;

    /**
     * Getters that let other code read the current device token and server URL.
     */
    public String getDeviceToken() {
        return deviceToken;
    }

    public String getDeviceServer() {
        return deviceUrl;
    }

    private boolean flag;
    SharedPreferences sp = null;


    @Override
    public void onBackPressed() {
        long currentTick = System.currentTimeMillis();
        long delta = currentTick - lastBackKeyDownTick;
        // Example: with lastBackKeyDownTick 0, a press at time 10000 gives delta 10000, shows the
        // toast and stores 10000; a press at 11000 gives delta 1000 and ends the whole process
        // with System.exit.
        if (delta > MAX_DOUBLE_BACK_DURATION) {
            ToastUtils.getInstance().showToast(this, R.string.press_again_exit);
            lastBackKeyDownTick = currentTick;
        } else {
            System.exit(0);
        }
    }


    private void setPushService() {
        LogUtil.e("getPhoneBrand = " + getPhoneBrand());
        // The brand is matched exactly and case-sensitively, so only "HUAWEI" and "HONOR" take the
        // Huawei path; every other brand uses MiPush.
        switch (getPhoneBrand()) {
            case "HUAWEI":
            case "HONOR":
                pushServicePlatform = "0";
                getHWToken();
                LogUtil.e("getToken ======================== ");
                break;
            default:
                    pushServicePlatform = "1";
                    // MiPush is registered only from the app's main process, as decided by
                    // shouldInit.
                    if (shouldInit()) {
                        LogUtil.e("111111111111111111");

                        LogUtil.e(" MI_PUSH_APP_ID: YOUR_MI_PUSH_APP_ID");
                        LogUtil.e(" MI_PUSH_APP_KEY: YOUR_MI_PUSH_APP_KEY");
                        LogUtil.e("test test  MI_PUSH_APP_ID: YOUR_MI_PUSH_APP_ID, MI_PUSH_APP_KEY: YOUR_MI_PUSH_APP_KEY");
                        LogUtil.e("222222222222222222");
                        LogUtil.i("MI_PUSH_APP_ID: YOUR_MI_PUSH_APP_ID, MI_PUSH_APP_KEY: YOUR_MI_PUSH_APP_KEY");
                        MiPushClient.registerPush(this, "YOUR_MI_PUSH_APP_ID", "YOUR_MI_PUSH_APP_KEY");
                    }
                break;
        }
    }

    /**
     * Returns true only when a running process has this pid and a name equal to the package name;
     * a secondary process such as one named "package:suffix" gets false.
     */
    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                LogUtil.e("shouldInit true");
                return true;
            }
        }
        LogUtil.e("shouldInit false");
        return false;
    }

    private String getPhoneBrand() {
        return Build.BRAND;
    }

    @Override
    public void onResponceStart(String apiName) {

    }

    @Override
    public void onLoading(String apiName, long count, long current) {

    }

    /**
     * Handles only the push-setting API "dm/3rd_push/set", and only while flag is true; a ret_code
     * of 0 marks the registration as done, any other code clears it.
     */
    @Override
    public void onSuccess(String name, String base, Object returnBean) {
        if (flag && "dm/3rd_push/set".equals(name)) {
            LogUtil.e("set Push Success");
            if (returnBean != null && returnBean instanceof CommonReturnBean) {
                CommonReturnBean bean = (CommonReturnBean) returnBean;
                if (bean.getRet_code() == 0) {
                    setPushSuccessed = true;
                } else {
                    setPushSuccessed = false;
                }
            }
        }
    }

    @Override
    public void onFailure(String name, Throwable throwable, int errorNo, String errorMsg) {
        // A failure of the push-setting call with errorNo 200 clears the success mark; other
        // failures leave it as it was.
        if (flag && "dm/3rd_push/set".equals(name) && errorNo == 200) {
            setPushSuccessed = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the first fragment, the camera fragment, which started none of
        // these requests itself but handles their codes.
        fragments.get(0).onActivityResult(requestCode,resultCode,data);
    }

    /**
     * Builds a Huawei API client with the push API, connects it, and asks for a token once the
     * connection is made; the failure and suspend callbacks post empty tasks.
     */
    private void initHuaweiPush(Context context) {
        // 初始化华为消息推送服务
        HMSAgent.init(this);

        // 初始化接口连接及Token申请
        mClient = new HuaweiApiClient.Builder(context)
                .addApi(HuaweiPush.PUSH_API)
                .addConnectionCallbacks(
                        new HuaweiApiClient.ConnectionCallbacks() {
                            @Override
                            public void onConnected() {
                                // 连接成功后获取已连接的client申请Token
                                getToken();

                                RadioPageActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });
                            }

                            @Override
                            public void onConnectionSuspended(int cause) {
                                RadioPageActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });
                            }
                        })
                .addOnConnectionFailedListener(new HuaweiApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                        RadioPageActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                }).build();
        mClient.connect(this);
    }
    private void getToken() {
        // 需要在子线程中调用
        if (isConnected()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PendingResult<TokenResult> result =
                            HuaweiPush.HuaweiPushApi.getToken(mClient);
                    result.await();
                }
            }).start();
        }
    }
    /**
     * 判断是否连接华为推送服务
     */
    public boolean isConnected() {
        return mClient != null && mClient.isConnected();
    }

    /************************华为手机申请推送消息token****************************************/
    private void getHWToken() {
        // Reads the Huawei app id from the manifest metadata only to print it; a missing package
        // or metadata leaves the flow going on.
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                String appid = info.metaData.getString("com.huawei.hms.client.appid");
                System.out.println("com.huawei.hms.client.appid:" + appid);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // 初始化华为消息推送服务
        HMSAgent.init(this);

        // 检查HMSAgent是否已经初始化成功
        HMSAgent.connect(this, new ConnectHandler() {
            @Override
            public void onConnect(int rst) {
                LogUtil.e("onConnect rst: " + rst);
            }
        });

        // 获取消息推送的Token
        HMSAgent.Push.getToken(new GetTokenHandler() {
            @Override
            public void onResult(int rst) {
                LogUtil.e("onResult rst: " + rst);
            }
        });
    }

//    出入耳机广播
    class HeadsetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only ACTION_HEADSET_PLUG is registered, so the default branch does nothing.
            switch (action) {
                case Intent.ACTION_HEADSET_PLUG:
                        // state: 1是连上，0是拔出
                        final int state = intent.getIntExtra("state", 0);
                        LogUtil.e("onReceiver = " + state);
                        // Plugging in (state 1) turns the speakerphone off; unplugging (state 0)
                        // turns it on. A missing extra reads as 0, so it counts as unplugged.
                        if (state == 1) {
        //                    交换手机扬声器和耳机模式
                            if (audioManager.isSpeakerphoneOn()) {
                                audioManager.setSpeakerphoneOn(false);
                                LogUtil.e("audioManager isSpeakerOn = " + audioManager.isSpeakerphoneOn() + "," + state);
                            }
                        } else if (state == 0) {
        //                    切换到手机模式
                            if (!audioManager.isSpeakerphoneOn()) {
                                audioManager.setSpeakerphoneOn(true);
                                LogUtil.e("audioManager isSpeakerOn = " + audioManager.isSpeakerphoneOn() + "," + state);
                            }
                        }

                    break;
                default:
                    break;
            }
        }
    }

}
