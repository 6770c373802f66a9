/*
 * Bridges a tapped push notification into the app. PushHandlerActivity stores the payload and a
 * "true" flag in UserPreferenceUtils, finishes itself and relaunches MainActivity as a launcher
 * tap would. Later, checkPush consumes the flag once and opens P2PVideoActivity. isHandler lets
 * callers skip that step when the current screen is MainActivity, P2PVideoActivity or
 * CallingUpActivity. The two preference keys are the only state shared between the handler and the
 * check methods.
 */
package com.dalvevel.tony.smarthouse.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dalvevel.tony.smarthouse.activity.player.CallingUpActivity;
import com.dalvevel.tony.smarthouse.activity.player.P2PVideoActivity;
import com.dalvevel.tony.smarthouse.util.LogUtil;
import com.dalvevel.tony.smarthouse.util.UserPreferenceUtils;

/**
 * 处理点击推送消息打开的{@link PushHandlerActivity}页面。<br>
 *     如果没有推送消息数据，直接关闭本页面。<br>
 *     如果有，则保存推送消息数据，并重新打开{@link MainActivity}页面。<br>
 */

public class PushHandlerActivity extends Activity {
    /**
     * Preference keys shared by handlerPushOp, which writes them, and checkPush, which reads and
     * resets them.
     */
    public static final String IS_CLICK_PUSH_MSG = "isClickPushMsg";
    public static final String PUSH_MSG = "pushMsg";

   /**
    * Because this is a field, it survives between onCreate and onNewIntent; an intent without the
    * extra keeps whatever payload was read before.
    */
   String pushData = null;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handlerPushOp(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handlerPushOp(intent);
        LogUtil.e("PushHandlerActivity onNewIntent   handlerPushOp ");
    }
    /**
     * 处理点击推送事件
     * @param intent Intent
     */
    private void handlerPushOp(Intent intent){
        LogUtil.e("intent = " + intent);
        if(intent!= null && intent.hasExtra(PUSH_MSG)){
            try {
                pushData = intent.getStringExtra(PUSH_MSG);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // A missing or empty payload just closes the page without touching preferences.
        if(TextUtils.isEmpty(pushData)){
            finish();
        }else{
            // save to UserPreferenceUtils
            try {
                UserPreferenceUtils.save(IS_CLICK_PUSH_MSG,"true");
                UserPreferenceUtils.save(PUSH_MSG,pushData);
            }catch (NullPointerException e){
                e.printStackTrace();
            }
            // Finishing first keeps this page out of the back stack. The MAIN action with the
            // LAUNCHER category and NEW_TASK plus RESET_TASK_IF_NEEDED flags make the start behave
            // like a launcher tap on the app.
            finish();
            Intent pIntent=new Intent(Intent.ACTION_MAIN);
            pIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            pIntent.setComponent(new ComponentName(getPackageName(),MainActivity.class.getCanonicalName()));
            pIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED|Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(pIntent);
            LogUtil.e("startActivity PushHandlerActivity");
        }
    }

    /**
     * Compares only the text after the last dot, so a qualified name such as
     * "com.x.activity.MainActivity" reduces to "MainActivity" and returns false. Null or empty
     * input also returns false; any other class name returns true.
     */
    public static boolean isHandler(String claName){
        if(TextUtils.isEmpty(claName)){
            return false;
        }
        claName = claName.substring(claName.lastIndexOf('.') + 1);
        if(claName.equals(MainActivity.class.getSimpleName()))
            return false;
        if(claName.equals(P2PVideoActivity.class.getSimpleName()))
            return false;
        if(claName.equals(CallingUpActivity.class.getSimpleName()))
            return false;
        return true;
    }

    /**
     * 检查是否需要处理 推送
     * @param mContext   Context
     */
    public static void checkPush(Context mContext){
        try {
            // The flag is reset before the payload is read, so a stored push is acted on at most
            // once, even if the launch below throws and is caught.
            if(mContext != null && UserPreferenceUtils.read(IS_CLICK_PUSH_MSG,"false").equals("true")){
                UserPreferenceUtils.save(IS_CLICK_PUSH_MSG, "false");
                String msgData = UserPreferenceUtils.read(PUSH_MSG,null);
                if(TextUtils.isEmpty(msgData)){
                    return;
                }else{
                    Intent intent=new Intent(mContext,P2PVideoActivity.class);
                    // The device_id extra is a fixed value rather than taken from the payload; the
                    // stored payload only decides whether the video screen opens.
                    intent.putExtra("device_id","ALA-000000-MYXMX");
                    mContext.startActivity(intent);
                    LogUtil.e("startActivity VideoPlayActivity");
                    // Clears the payload once the video screen has been started.
                    UserPreferenceUtils.save(PUSH_MSG, null);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Callers pass their own class name, so the push check is skipped when it runs from one of the
     * excluded screens.
     */
    public static void checkPush(String className,Context mContext){
        if(isHandler(className)){
            checkPush(mContext);
        }
    }

}
