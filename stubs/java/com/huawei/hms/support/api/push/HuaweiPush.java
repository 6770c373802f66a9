// Stand-in for Huawei push 2.x's HuaweiPush: getToken hands this device's token to the app's PushReceiver.
package com.huawei.hms.support.api.push;

import android.content.Context;
import android.content.Intent;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;

import java.util.UUID;

public class HuaweiPush {
    public static final String PUSH_API = "HuaweiPush.API";
    /**
     * Random per process in this stub, unlike Huawei push, whose service issues the device's
     * token.
     */
    private static final String TOKEN = UUID.randomUUID().toString().replace("-", "");

    public static class HuaweiPushApi {
        public static PendingResult<TokenResult> getToken(final HuaweiApiClient client) {
            return new PendingResult<TokenResult>() {
                @Override
                public TokenResult await() {
                    Context context = client.getContext();
                    context.sendBroadcast(new Intent(PushReceiver.ACTION_TOKEN)
                            .setPackage(context.getPackageName())
                            .putExtra(PushReceiver.EXTRA_TOKEN, TOKEN));
                    return new TokenResult();
                }
            };
        }
    }
}
