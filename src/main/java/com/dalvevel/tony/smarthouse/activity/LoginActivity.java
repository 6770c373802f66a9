/*
 * Entry screen that swaps a login or a registration fragment into one container and colors the two
 * tab labels to match. On creation it checks runtime permissions and, if any is missing, asks for
 * nine at once; denials lead to a dialog that either asks again or opens the app's settings page.
 * Each resume trims the activity stack kept by ScreenManagerUtils. If the stored
 * push_user_has_logined flag read at startup was "true", it also shows a notice, and confirming
 * that notice clears the flag. Pressing back finishes this screen and pops the tracked activities.
 */
package com.dalvevel.tony.smarthouse.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalvevel.tony.smarthouse.R;
import com.dalvevel.tony.smarthouse.base.BaseActivity;
import com.dalvevel.tony.smarthouse.fragment.LoginFragment;
import com.dalvevel.tony.smarthouse.fragment.RegistFragment;
import com.dalvevel.tony.smarthouse.util.DialogUtils;
import com.dalvevel.tony.smarthouse.util.LogUtil;
import com.dalvevel.tony.smarthouse.util.ScreenManagerUtils;
import com.dalvevel.tony.smarthouse.util.UserPreferenceUtils;
import com.dalvevel.tony.smarthouse.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends BaseActivity {

    private static final long MAX_DOUBLE_BACK_DURATION = 1500;
    private ImageView loginPic;
    private ImageView registPic;

    private TextView loginTv;
    private TextView registTv;

    private ScrollView scrollView;
    private long lastBackKeyDownTick = 0;
    private FragmentManager fragmentManager;
    private String pushHasLogined;
    private Fragment currentFragment = new Fragment();
    private List<Fragment> fragments = new ArrayList<>();
    private static final String CURRENT_FRAGMENT = "STATE_FRAGMENT_SHOW";
    private int currentIndex = 0;
    public void setAllPermissionGet(boolean allPermissionGet) {
        this.allPermissionGet = allPermissionGet;
    }

    /**
     * Becomes true once every checked permission is granted, or at once below Android 6.0. Nothing
     * here sets it back to false.
     */
    public boolean allPermissionGet;

    public boolean getAllPermissionGet() {
        return allPermissionGet;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The permission request is asynchronous, so onCreate carries on building the page while
        // the system dialog is open. The answer arrives later in onRequestPermissionsResult.
        checkPermissions();
        fragmentManager = getSupportFragmentManager();
        // Registers this activity with ScreenManagerUtils, whose stack onResume and onBackPressed
        // later trim.
        ScreenManagerUtils.getInstance().pushActivity(this);
        initView();
        initData();
    }

    private void initView() {
        loginPic = findViewById(R.id.pic_login);
        registPic = findViewById(R.id.pic_regist);
        loginTv = findViewById(R.id.login_tv);
        registTv = findViewById(R.id.regist_tv);
        // Read only here, once per creation; onResume acts on this cached value.
        pushHasLogined = UserPreferenceUtils.read("push_user_has_logined", "");
    }

    private void initData() {
        switchToLoginPage();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back here from another screen also trims the
        // ScreenManagerUtils stack, with LoginActivity.class passed as the class to keep.
        ScreenManagerUtils.getInstance().popAllActivityExceptOne(LoginActivity.class);
        LogUtil.e("onResume");
        // pushHasLogined is read once in initView. Confirming the dialog resets it and the stored
        // value to "".
        if ("true".equals(pushHasLogined)) {
            DialogUtils.getInstance().showDialog(this, getResources().getString(R.string.another_user_has_logined_in_other_device), new DialogUtils.DialogCallback() {
                @Override
                public void exectEvent() {
                    // Clearing the field as well as the stored value stops the notice from
                    // appearing again on the next resume.
                    pushHasLogined = "";
                    UserPreferenceUtils.save("push_user_has_logined", "");
                }
            });
        }
    }

    /**
     * 切换到登录页面
     */
    public void loginPage(View view) {
        // The public method with a View parameter has the shape an XML onClick handler needs; the
        // view argument is not used.
        switchToLoginPage();
    }

    /**
     * 切换到注册页面
     */
    public void registPage(View view) {
        switchToRegistPage();
    }

    public void switchToLoginPage() {
        // Each call commits a fresh LoginFragment in place of whatever the container holds, so the
        // previous page's state is not kept. The commit runs asynchronously.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.login_fragment_container, new LoginFragment());
        fragmentTransaction.commit();
        loginPic.setVisibility(View.VISIBLE);
        registPic.setVisibility(View.GONE);
        // The active tab's text is opaque white. The other tab is opaque black when Utils.isAnba
        // is true, and otherwise white at alpha 0x80 (128 of 255, about half).
        loginTv.setTextColor(Color.argb(0xff, 0XFF, 0XFF, 0XFF));
        if (Utils.isAnba(this)) {
            registTv.setTextColor(Color.argb(0xff, 0X00, 0X00, 0X00));
        } else {
            registTv.setTextColor(Color.argb(0x80, 0XFF, 0XFF, 0XFF));
        }
    }

    public void switchToRegistPage() {
        // Mirror of switchToLoginPage, with RegistFragment and the tab colors swapped.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.login_fragment_container, new RegistFragment());
        fragmentTransaction.commit();
        loginPic.setVisibility(View.GONE);
        registPic.setVisibility(View.VISIBLE);
        registTv.setTextColor(Color.argb(0xff, 0XFF, 0XFF, 0XFF));
        if (Utils.isAnba(this)) {
            loginTv.setTextColor(Color.argb(0xff, 0X00, 0X00, 0X00));
        } else {
            loginTv.setTextColor(Color.argb(0x80, 0XFF, 0XFF, 0XFF));
        }
    }

    /**
     * Request code that onRequestPermissionsResult matches to recognize this activity's own
     * permission request.
     */
    private static final int REQUEST_PERMISSIONS = 1;

    /**
     * 检查是否有权限
     */
    public void checkPermissions() {
        // Below Android 6.0 (API 23), permissions are granted at install time, so the flag is set
        // without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int write = this.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
            int read = this.checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE");
            int recordaudio = this.checkSelfPermission("android.permission.RECORD_AUDIO");
            int vibrate = this.checkSelfPermission("android.permission.VIBRATE");
            int camera = this.checkSelfPermission("android.permission.CAMERA");
            int task = this.checkSelfPermission("android.permission.GET_TASKS");
            int write_settings = this.checkSelfPermission("android.permission.WRITE_SETTINGS");
            int MODIFY_AUDIO_SETTINGS = this.checkSelfPermission("android.permission.MODIFY_AUDIO_SETTINGS");
            int ACCESS_FINE_LOCATION = this.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION");
            int ACCESS_WIFI_STATE = this.checkSelfPermission("android.permission.ACCESS_WIFI_STATE");
            // All nine must be granted for the flag to be set. A single missing permission sends
            // the whole set of nine to requestPermissions.
            if (write == PackageManager.PERMISSION_GRANTED &&
                    read == PackageManager.PERMISSION_GRANTED &&
                    recordaudio == PackageManager.PERMISSION_GRANTED &&
                    vibrate == PackageManager.PERMISSION_GRANTED &&
                    camera == PackageManager.PERMISSION_GRANTED &&
                    task == PackageManager.PERMISSION_GRANTED &&

                    MODIFY_AUDIO_SETTINGS == PackageManager.PERMISSION_GRANTED &&
                    ACCESS_FINE_LOCATION == PackageManager.PERMISSION_GRANTED &&
                    ACCESS_WIFI_STATE == PackageManager.PERMISSION_GRANTED
                    ) {
                setAllPermissionGet(true);
            } else {
                // Asks for all nine in one call. The answer comes back to
                // onRequestPermissionsResult under REQUEST_PERMISSIONS.
                this.requestPermissions(
                        new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.VIBRATE,
                                Manifest.permission.CAMERA,
                                Manifest.permission.GET_TASKS,
                                Manifest.permission.MODIFY_AUDIO_SETTINGS,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_WIFI_STATE
                        }, REQUEST_PERMISSIONS);

            }
        } else {
            setAllPermissionGet(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS) {
            // An empty grantResults array, which the system can deliver when the request is
            // interrupted, changes nothing: no dialog is shown and the flag stays as it was.
            if (grantResults.length > 0) {
                List<String> permissionList = new ArrayList<>();
                boolean neverAsk = false;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        permissionList.add(permissions[i]);
                        // For a denied permission, a false result from
                        // shouldShowRequestPermissionRationale marks it as refused for good. The
                        // OR makes one such permission enough to send the user to settings.
                        neverAsk |= !shouldShowRequestPermissionRationale(permissions[i]);
                    }
                }
                // A single denial is enough to show the dialog. Its callback repeats the check and
                // request until everything is granted; a permission denied with "don't ask again"
                // is refused without asking, so the callback opens the app's settings instead.
                if (!permissionList.isEmpty()) {
                    showPermissionDialog(neverAsk);
                } else {
                    setAllPermissionGet(true);
                }
            }
        }
    }

    /**
     * neverAsk is final so the callback can read it. The settings intent targets this app's own
     * details page through a package URI.
     */
    private void showPermissionDialog(final boolean neverAsk) {
        DialogUtils.getInstance().showDialog(LoginActivity.this, getResources().getString(R.string.please_select_the_permission), new DialogUtils.DialogCallback() {
            @Override
            public void exectEvent() {
                if (neverAsk) {
                    startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null)));
                } else {
                    checkPermissions();
                }
            }
        });
    }

    private void showFragment() {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (!fragments.get(currentIndex).isAdded()) {
            fragmentTransaction.hide(currentFragment).add(R.id.login_fragment_container,
                    fragments.get(currentIndex), "" + currentIndex);
            LogUtil.e(this, "currentFragment is not added");
        } else {
            fragmentTransaction.hide(currentFragment).show(fragments.get(currentIndex));
            LogUtil.e(this, "currentFragment is added");
        }
        currentFragment = fragments.get(currentIndex);
        fragmentTransaction.commit();
    }

    private void restoreFragment() {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            if (i == currentIndex) {
                fragmentTransaction.show(fragments.get(i));
            } else {
                fragmentTransaction.hide(fragments.get(i));
            }
        }
        fragmentTransaction.commit();
        currentFragment = fragments.get(currentIndex);
    }

    @Override
    public void onBackPressed() {
        // Finishes without calling super, then passes null to popAllActivityExceptOne for the rest
        // of the tracked activities.
        finish();
        ScreenManagerUtils.getInstance().popAllActivityExceptOne(null);
    }

}
