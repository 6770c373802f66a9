/*
 * Receives Huawei push callbacks. It stores and forwards the push token, and turns pass-through
 * messages and notification taps into a start of MainActivity carrying a "pushMsg" bundle with
 * msg_type, device_id and, in some cases, push_time. Both message paths first look at the top
 * activity of the running task. They act only when no task is open or
 * PushHandlerActivity.isHandler accepts that activity's class name; onEvent also requires that
 * CommonUtil.isForeground does not report RadioPageActivity in front.
 */
package com.dalvevel.tony.smarthouse.receiver;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.hms.support.api.push.PushReceiver;
import com.dalvevel.tony.smarthouse.activity.MainActivity;
import com.dalvevel.tony.smarthouse.activity.PushHandlerActivity;
import com.dalvevel.tony.smarthouse.util.CommonUtil;
import com.dalvevel.tony.smarthouse.util.LogUtil;
import com.dalvevel.tony.smarthouse.util.PushListenerManager;
import com.dalvevel.tony.smarthouse.util.UserPreferenceUtils;
import com.dalvevel.tony.smarthouse.util.Utils;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HWPushReceiver extends PushReceiver {
    @Override
    public void onToken(Context context, String token, Bundle extras) {
        // The token is stored under the preference key "push_token" and then handed to
        // PushListenerManager.
        LogUtil.e("HWReceiver onToken"+token);
        //save push token local
        UserPreferenceUtils.save("push_token",token);
        //call back push token
        PushListenerManager.updateToken(token);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        // The pass-through payload is expected to be UTF-8 JSON. It is acted on only when the top
        // activity passes PushHandlerActivity.isHandler.
        LogUtil.e("HWReceiver 触发透传回调事件 data = " + msg.length);
        try {
            String content = new String(msg, "UTF-8");
            LogUtil.e(content,"HWReceiver onPushMsg..."+content);
            try {
                ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
                // getRunningTasks(1) returns at most the frontmost task; on newer Android versions
                // it lists only this app's own tasks.
                List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
                // With no task open (the push started the process) no screen handles it.
                ComponentName cn = tasks.isEmpty() ? null : tasks.get(0).topActivity;
                LogUtil.e("cn: "+cn);
                if(cn == null || PushHandlerActivity.isHandler(cn.getClassName())) {
                    JSONObject jsonObject = new JSONObject(content);
                    // getInt throws JSONException when the body is not a JSON object or has no
                    // msg_type. The catch below then logs the error and starts no activity.
                    int msg_type = jsonObject.getInt("msg_type");
                    Intent intent = new Intent();
                    intent.setClass(context, MainActivity.class);
                    // NEW_TASK is required because a receiver context is not an activity.
                    // CLEAR_TOP removes any activities above an existing MainActivity in the task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Bundle dataBundle = new Bundle();
                    // Type 1 needs device_id and time_stamp, and a missing one aborts through the
                    // JSONException catch. For {"msg_type":1,"device_id":"d","time_stamp":"t"} the
                    // bundle holds msg_type "1", device_id "d" and push_time "t". Type 101 sends
                    // an empty device_id and no push_time, and any other type starts nothing.
                    switch (msg_type) {
                        case 1:
                            String deviceId = jsonObject.getString("device_id");
                            String timeStamp = jsonObject.getString("time_stamp");
                            dataBundle.putString("msg_type", "1");
                            dataBundle.putString("device_id", deviceId);
                            dataBundle.putString("push_time", timeStamp);
                            intent.putExtra("pushMsg", dataBundle);
                            context.startActivity(intent);
                            break;

                        case 101:
                            dataBundle.putString("msg_type", "101");
                            dataBundle.putString("device_id", "");
                            intent.putExtra("pushMsg", dataBundle);
                            context.startActivity(intent);
                            break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();

            }

        } catch (UnsupportedEncodingException e) {
        }
        // Returns false for every message, whether or not an activity was started.
        return false;
    }

    /**
     * Called for notification events. An activity is started only for a click or open event, and
     * only when the top activity passes PushHandlerActivity.isHandler.
     */
    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        LogUtil.e("HWReceiver 触发点击推送事件"+event+", isRun: ");
        for (String key : extras.keySet()) {
            LogUtil.e("bundle key = " + key + ",content = " + extras.get(key).toString());
        }
        // The running check is only printed and does not change what follows.
        System.out.println("APP isRuning: "+ Utils.isRunning(context,"com.dalvevel.tony.smarthouse"));

        if(!CommonUtil.isForeground(context,"com.dalvevel.tony.smarthouse.tabview.RadioPageActivity")){


            ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            ComponentName cn = tasks.isEmpty() ? null : tasks.get(0).topActivity;
            LogUtil.e("cn: "+cn);
            if(cn == null || PushHandlerActivity.isHandler(cn.getClassName())) {
                LogUtil.e("HWReceiver notification opened " + extras.getString("pushMsg"));
                String pushMsgJson = extras.getString("pushMsg");
                String msgType = "2";
                String deviceId = "";
                String timeStamp  = "";

                try {
                    // pushMsg must be a JSON array of single-key objects in a fixed order: index 0
                    // holds time_stamp, 1 holds msg_type and 2 holds device_id.
                    // [{"time_stamp":"t"},{"msg_type":"1"},{"device_id":"d"}] gives msgType "1",
                    // deviceId "d" and timeStamp "t".
                    JSONArray jsonArray = new JSONArray(pushMsgJson);

                    JSONObject ObjMsgType = jsonArray.getJSONObject(1);
                    JSONObject ObjDeviceId = jsonArray.getJSONObject(2);
                    JSONObject ObjTimeStamp = jsonArray.getJSONObject(0);
                    msgType = ObjMsgType.getString("msg_type");
                    deviceId = ObjDeviceId.getString("device_id");
                    timeStamp = ObjTimeStamp.getString("time_stamp");
                    LogUtil.e("jsonArray msyType = "+msgType + "deviceId= "+  deviceId+",i =" + jsonArray.length() + "timeStamp = "+timeStamp);

                } catch (JSONException e) {
                    // Values read before the error are kept, and the rest stay at their defaults
                    // of msgType "2" and empty deviceId and timeStamp. Because msg_type is read
                    // first, a failure at device_id leaves the real type with an empty id.
                    e.printStackTrace();
                    LogUtil.e("exception ");
                }
                // The payload is parsed for every event, but it is used only for a button click or
                // an opened notification.
                if (Event.NOTIFICATION_CLICK_BTN.equals(event) || Event.NOTIFICATION_OPENED.equals(
                        event)) {
                    Intent intent = new Intent();
                    intent.setClass(context, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Bundle dataBundle = new Bundle();
                    dataBundle.putString("msg_type", msgType);
                    dataBundle.putString("device_id", deviceId);
                    dataBundle.putString("push_time", timeStamp);
                    // push_notify "true" marks bundles that come from a notification tap; the
                    // pass-through path never sets it.
                    dataBundle.putString("push_notify", "true");
                    intent.putExtra("pushMsg", dataBundle);
                    LogUtil.e("putExtra msgType = " + msgType + ",deviceId = " + deviceId);
                    context.startActivity(intent);

                }
            }
        }
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        // Push state changes are only logged.
        LogUtil.e("pushState = "+pushState);
    }


}
