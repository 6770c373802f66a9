/*
 * Receives MiPush callbacks and turns pass-through messages and notification clicks into an Intent
 * for MainActivity that carries a "pushMsg" bundle. That happens only when the frontmost task has
 * no top activity or PushHandlerActivity.isHandler accepts that activity's class name. Command and
 * registration results keep the registration id when the result code is 0. The registration
 * callback also saves the id under "push_token" and passes it to PushListenerManager.updateToken.
 * Two helpers ask ActivityManager about running processes and tasks to report whether the app is
 * running.
 */
package com.dalvevel.tony.smarthouse.receiver;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalvevel.tony.smarthouse.activity.MainActivity;
import com.dalvevel.tony.smarthouse.activity.PushHandlerActivity;
import com.dalvevel.tony.smarthouse.util.CommonUtil;
import com.dalvevel.tony.smarthouse.util.LogUtil;
import com.dalvevel.tony.smarthouse.util.PushListenerManager;
import com.dalvevel.tony.smarthouse.util.UserPreferenceUtils;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MIReceiver extends PushMessageReceiver {
    private NotificationManager mNotificationMananger = null;
    /**
     * Holds the id from the first command argument of a successful "register" result, or an empty
     * string until one arrives; mTopic and mAlias hold the last topic or alias seen by the two
     * message callbacks.
     */
    private String mRegId = "";
    private String mTopic = "";
    private String mAlias = "";

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        super.onReceivePassThroughMessage(context, miPushMessage);

        LogUtil.e(this, "onReceivePassThroughMessage  miPushMessage = " + miPushMessage.toString());
        // A topic takes precedence, so a message with both a topic and an alias updates only
        // mTopic.
        if (!TextUtils.isEmpty(miPushMessage.getTopic())) {
            mTopic = miPushMessage.getTopic();
            LogUtil.e(this, "miTopic = " + mTopic);
        } else if (!TextUtils.isEmpty(miPushMessage.getAlias())) {
            mAlias = miPushMessage.getAlias();
            LogUtil.e(this, "mAlias = " + mAlias);
        }

        final ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Only the frontmost task is requested. Its top activity, checked by
        // PushHandlerActivity.isHandler, decides whether the message is forwarded. With no task
        // open (the push started the process) no screen handles it, so it is forwarded.
        List<ActivityManager.RunningTaskInfo> runningTaskInfo= am.getRunningTasks(1);
        // An empty task list and a task with no top activity both leave cn null, and the null case
        // passes the check below.
        ComponentName cn = runningTaskInfo.isEmpty() ? null : runningTaskInfo.get(0).topActivity;
        LogUtil.e("cn: " + cn);
        if (cn == null || PushHandlerActivity.isHandler(cn.getClassName())) {
            Intent intent = new Intent();
            // Only three extras are copied; the "" + concatenation turns a missing device_id or
            // time_stamp into the string "null", while a missing msg_type stays a null value in
            // the bundle.
            Map<String ,String> extra = miPushMessage.getExtra();
            intent.setClass(context, MainActivity.class);
            // NEW_TASK lets the activity start from a receiver Context, which is not an Activity;
            // CLEAR_TOP brings an existing MainActivity forward and removes the activities above
            // it in its task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle bundle = new Bundle();
            bundle.putString("msg_type", extra.get("msg_type"));
            bundle.putString("device_id", "" + extra.get("device_id"));
            bundle.putString("push_time", "" + extra.get("time_stamp"));

            LogUtil.e("msgType" + extra.get("msg_type") + ",deviceId = " + extra.get("device_id"));
            // Intent 传递这个 bundle
            intent.putExtra("pushMsg", bundle);
            context.startActivity(intent);
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        LogUtil.e(this, "onNotificationMessageClicked  miPushMessage = " + miPushMessage.toString());
        // Nothing happens while CommonUtil.isForeground returns true for this class name;
        // otherwise the same top-activity check as the pass-through path follows.
        if (!CommonUtil.isForeground(context, "com.dalvevel.tony.smarthouse.tabview.RadioPageActivity")) {
            final ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTaskInfo= am.getRunningTasks(1);
            ComponentName cn = runningTaskInfo.isEmpty() ? null : runningTaskInfo.get(0).topActivity;
            LogUtil.e("cn: " + cn);
            if (cn == null || PushHandlerActivity.isHandler(cn.getClassName())) {
                if (!TextUtils.isEmpty(miPushMessage.getTopic())) {
                    mTopic = miPushMessage.getTopic();
                    LogUtil.e(this, "miTopic = " + mTopic);
                } else if (!TextUtils.isEmpty(miPushMessage.getAlias())) {
                    mAlias = miPushMessage.getAlias();
                    LogUtil.e(this, "mAlias = " + mAlias);
                }
                Intent intent = new Intent();
                Map<String, String> extra = miPushMessage.getExtra();
                intent.setClass(context, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle bundle = new Bundle();
                bundle.putString("msg_type", extra.get("msg_type"));
                bundle.putString("device_id", "" + extra.get("device_id"));
                bundle.putString("push_time", "" + extra.get("time_stamp"));
                // This is the only key that differs from the bundle built in
                // onReceivePassThroughMessage, so MainActivity can tell a notification click from
                // a pass-through message.
                bundle.putString("push_notify", "true");
                LogUtil.e("msgType" + extra.get("msg_type") + ",deviceId = " + extra.get("device_id"));
                // Intent 传递这个 bundle
                intent.putExtra("pushMsg", bundle);

                context.startActivity(intent);
            }
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        LogUtil.e(this, "onCommandResult is called " + miPushCommandMessage.toString());
        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();
        // Each argument is taken only if the list is long enough, so a null or short argument list
        // leaves it null instead of throwing.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            // Result code 0 means success; in that case this path only stores the id in the field,
            // and persisting it is left to onReceiveRegisterResult.
            if (miPushCommandMessage.getResultCode() == 0L) {
                mRegId = cmdArg1;
                LogUtil.e(this, "Register push success." + mRegId);
            } else {
                LogUtil.e(this, "Register push fail.");
            }
        } else {
            String log = miPushCommandMessage.getReason();
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        LogUtil.e("onNotificationMessageArried" + miPushMessage.toString());
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        LogUtil.e("onReceiveRegisterResult" + miPushCommandMessage.toString());
        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        if ("register".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                mRegId = cmdArg1;
                // The token is saved before the listeners are told, so a listener that reads
                // "push_token" from preferences gets the new id.
                UserPreferenceUtils.save("push_token", mRegId);
                LogUtil.e(this, "mRegId = " + mRegId);
                PushListenerManager.updateToken(mRegId);
            }
        }
    }
    
  /**
     * 方法描述：判断本应用是否正在运行
     * Context context  上下文
     * 返回 true 表示正在运行，false 表示没有运行
     */
   public boolean isProcessRunning(Context context) {
     //获取Context
     Context mContext = context.getApplicationContext();
     //获取ActivityManager
     ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
     //获取应用包名
     String packageName = mContext.getPackageName() ;
   
   
     //获取正在运行的进程列表
      List<ActivityManager.RunningAppProcessInfo> run = am.getRunningAppProcesses() ;
      // Returns true when the process list has at least one entry, whatever that entry's name is;
      // it returns false only for a null or empty list.
      if(run != null){
          Iterator<ActivityManager.RunningAppProcessInfo> iterator = run.iterator();
          //只看第一个进程，只要存在进程即视为正在运行
          if(iterator.hasNext()){
              ActivityManager.RunningAppProcessInfo runinfo = iterator.next();
              runinfo.processName.equals(packageName);
              return true;
          }
      }
      return false ;
  }
  public boolean isBackGroundRunning(Context context){
     //获取Context
     Context mContext = context.getApplicationContext();
     //获取ActivityManager
     ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
     //获取应用包名，可通过PackageManager获取
     String packageName = mContext.getPackageName();
     //获取任务栈信息
     List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(100);
     // Scans up to 100 tasks and returns false when any task's top or base activity belongs to
     // this package; with no matching task, or a null or empty list, it returns true.
     if(taskList!=null&&taskList.size()!=0){
       for(ActivityManager.RunningTaskInfo taskInfo : taskList){
           //如果某个栈的底部或栈顶Activity的包名是该app的包名，则任务栈属于前台 
           if(taskInfo.topActivity.getPackageName().equals(packageName)
               ||taskInfo.baseActivity.getPackageName().equals(packageName)){
               return false;
           }
       }
     }else{
       return true;
     }
     return true;

  }


}
