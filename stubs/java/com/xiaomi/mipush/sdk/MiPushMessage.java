// Stand-in for Xiaomi MiPush's MiPushMessage: a push message with its topic, alias and extra key/values.
package com.xiaomi.mipush.sdk;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only topic, alias and extra; MiPush's class also carries message id, content, title and
 * description.
 */
public class MiPushMessage {
    private final String topic;
    private final String alias;
    private final Map<String, String> extra = new HashMap<>();

    MiPushMessage(Bundle bundle) {
        topic = bundle.getString(PushMessageReceiver.EXTRA_TOPIC);
        alias = bundle.getString(PushMessageReceiver.EXTRA_ALIAS);
        Bundle values = bundle.getBundle(PushMessageReceiver.EXTRA_EXTRA);
        if (values != null) {
            for (String key : values.keySet()) {
                extra.put(key, values.getString(key));
            }
        }
    }

    public String getTopic() {
        return topic;
    }

    public String getAlias() {
        return alias;
    }

    public Map<String, String> getExtra() {
        return extra;
    }

    @Override
    public String toString() {
        return "MiPushMessage{topic=" + topic + ", alias=" + alias + ", extra=" + extra + "}";
    }
}
