// Stand-in for Huawei HMSAgent's GetTokenHandler (rst 0 = token requested; the token comes through PushReceiver.onToken).
package com.huawei.android.hms.agent.push.handler;

public interface GetTokenHandler {
    void onResult(int rst);
}
