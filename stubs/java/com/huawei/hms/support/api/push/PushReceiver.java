// Stand-in for Huawei push 2.x's PushReceiver: turns the push broadcasts it receives into the on* callbacks.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class PushReceiver extends BroadcastReceiver {
    public static final String ACTION_TOKEN = "com.huawei.android.push.intent.REGISTRATION";
    public static final String ACTION_PUSH_MSG = "com.huawei.android.push.intent.RECEIVE";
    public static final String ACTION_EVENT = "com.huawei.android.push.intent.CLICK";
    public static final String ACTION_PUSH_STATE = "com.huawei.intent.action.PUSH_STATE";
    public static final String EXTRA_TOKEN = "device_token";
    public static final String EXTRA_MSG = "msg_data";
    public static final String EXTRA_EVENT = "event_type";
    public static final String EXTRA_PUSH_STATE = "push_state";

    public enum Event {
        NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        switch (intent.getAction()) {
            case ACTION_TOKEN:
                onToken(context, extras.getString(EXTRA_TOKEN), extras);
                break;
            case ACTION_PUSH_MSG:
                onPushMsg(context, extras.getByteArray(EXTRA_MSG), extras);
                break;
            case ACTION_EVENT:
                Event event = Event.valueOf(extras.getString(EXTRA_EVENT));
                extras.remove(EXTRA_EVENT);
                onEvent(context, event, extras);
                break;
            case ACTION_PUSH_STATE:
                onPushState(context, extras.getBoolean(EXTRA_PUSH_STATE));
                break;
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }

    public void onPushState(Context context, boolean pushState) {
    }
}
