/*
 * Keeps a static list of listeners and passes each new token to all of them in the order they were
 * added.
 */
package com.dalvevel.tony.smarthouse.util;

import java.util.ArrayList;
import java.util.List;

public class PushListenerManager {

    private static final List<PushListener> listeners = new ArrayList<PushListener>();

    public interface PushListener {
        void update(String token);
    }

    public static void addPushListener(PushListener listener) {
        listeners.add(listener);
    }

    public static void updateToken(String token) {
        // Iterates over a copy, so a listener may add another listener during the update without a
        // ConcurrentModificationException; the new one misses this token.
        for (PushListener listener : new ArrayList<PushListener>(listeners)) {
            listener.update(token);
        }
    }
}
