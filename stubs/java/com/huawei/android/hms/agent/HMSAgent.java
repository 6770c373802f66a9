// Stand-in for Huawei's HMSAgent: connects a HuaweiApiClient and asks it for the push token.
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.content.Context;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.push.HuaweiPush;

public final class HMSAgent {
    private static HuaweiApiClient client;

    public static boolean init(Activity activity) {
        Context context = activity.getApplicationContext();
        client = new HuaweiApiClient.Builder(context).addApi(HuaweiPush.PUSH_API).build();
        return true;
    }

    public static void connect(Activity activity, ConnectHandler handler) {
        client.connect(activity);
        // Reports 0 at once on the calling thread, whereas the library connects asynchronously and
        // can report failure codes.
        handler.onConnect(0);
    }

    public static final class Push {
        public static void getToken(final GetTokenHandler handler) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HuaweiPush.HuaweiPushApi.getToken(client).await();
                    handler.onResult(0);
                }
            }).start();
        }
    }
}
