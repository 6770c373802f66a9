// Stand-in for Xiaomi MiPush's PushMessageReceiver: turns the push broadcasts it receives into the on* callbacks.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";
    public static final String EXTRA_COMMAND = "command";
    public static final String EXTRA_COMMAND_ARGUMENTS = "command_arguments";
    public static final String EXTRA_RESULT_CODE = "result_code";
    public static final String EXTRA_REASON = "reason";
    public static final String EXTRA_TOPIC = "topic";
    public static final String EXTRA_ALIAS = "alias";
    public static final String EXTRA_EXTRA = "extra";
    public static final String EXTRA_NOTIFIED = "notified";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each callback below runs straight from onReceive on the receiver's thread, unlike
        // MiPush, which hands the message on and calls them off the UI thread.
        Bundle extras = intent.getExtras();
        if (ACTION_MESSAGE_ARRIVED.equals(intent.getAction())) {
            onNotificationMessageArrived(context, new MiPushMessage(extras));
        } else if (extras.containsKey(EXTRA_COMMAND)) {
            ArrayList<String> arguments = extras.getStringArrayList(EXTRA_COMMAND_ARGUMENTS);
            MiPushCommandMessage message = new MiPushCommandMessage(extras.getString(EXTRA_COMMAND),
                    arguments, extras.getLong(EXTRA_RESULT_CODE), extras.getString(EXTRA_REASON));
            if (MiPushClient.COMMAND_REGISTER.equals(message.getCommand())) {
                onReceiveRegisterResult(context, message);
            }
            onCommandResult(context, message);
        } else if (extras.getBoolean(EXTRA_NOTIFIED)) {
            onNotificationMessageClicked(context, new MiPushMessage(extras));
        } else {
            onReceivePassThroughMessage(context, new MiPushMessage(extras));
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
