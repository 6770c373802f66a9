package com.dalvevel.tony.smarthouse.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dalvevel.tony.smarthouse.activity.player.CallingUpActivity;
import com.dalvevel.tony.smarthouse.base.BaseActivity;
import com.dalvevel.tony.smarthouse.manager.NotificationManagerUtils;
import com.dalvevel.tony.smarthouse.tabview.RadioPageActivity;
import com.dalvevel.tony.smarthouse.util.LogUtil;
import com.dalvevel.tony.smarthouse.util.UserPreferenceUtils;

public class MainActivity extends BaseActivity {

    private static final int REQUEST_WELCOME_GUIDE = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManagerUtils.getInstance(getApplicationContext()).createChannel();
        }
        if (handlePush(getIntent())) {
            return;
        }
        if ("true".equals(UserPreferenceUtils.read("first_run", "true"))) {
            startActivityForResult(new Intent(this, WelcomeGuideActivity.class), REQUEST_WELCOME_GUIDE);
        } else {
            startNext();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handlePush(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_WELCOME_GUIDE) {
            UserPreferenceUtils.save("first_run", "false");
            startNext();
        }
    }

    private boolean handlePush(Intent intent) {
        Bundle pushMsg = intent.getBundleExtra(PushHandlerActivity.PUSH_MSG);
        if (pushMsg == null) {
            return false;
        }
        String msgType = pushMsg.getString("msg_type");
        LogUtil.e("MainActivity pushMsg msg_type = " + msgType + ", device_id = " + pushMsg.getString("device_id"));
        if ("1".equals(msgType)) {
            // push_time is the push's time_stamp in seconds; a doorbell push older than 20 s opens no call,
            // as in MyFirebaseMessagingService.
            if (System.currentTimeMillis() - Double.valueOf(pushMsg.getString("push_time")).longValue() * 1000 <= 20000) {
                Intent callIntent = new Intent(this, CallingUpActivity.class);
                callIntent.putExtra("device_id", pushMsg.getString("device_id"));
                startActivity(callIntent);
            }
        } else if ("101".equals(msgType)) {
            UserPreferenceUtils.save("push_user_has_logined", "true");
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            return false;
        }
        finish();
        return true;
    }

    private void startNext() {
        if (TextUtils.isEmpty(UserPreferenceUtils.read("deviceToken", ""))
                || TextUtils.isEmpty(UserPreferenceUtils.read("username", ""))) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            startActivity(new Intent(this, RadioPageActivity.class));
        }
        finish();
    }
}
