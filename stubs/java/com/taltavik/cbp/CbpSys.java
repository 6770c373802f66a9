// Stand-in for the Rvs SDK's native message loop: one thread hands each posted message to the callbacks registered for its source.
package com.taltavik.cbp;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CbpSys {
    private static final Map<Integer, CopyOnWriteArrayList<CbpSysCb>> callbacks = new ConcurrentHashMap<>();
    private static ExecutorService loop;

    public static synchronized void initMsgLoop() {
        if (loop == null) {
            loop = Executors.newSingleThreadExecutor(r -> {
                Thread thread = new Thread(r, "cbp-msg-loop");
                thread.setDaemon(true);
                return thread;
            });
        }
    }

    public static synchronized void destroyMsgLoop() {
        if (loop != null) {
            loop.shutdown();
            loop = null;
        }
    }

    public static void registerCallBack(int pid, CbpSysCb cb) {
        callbacks.computeIfAbsent(pid, k -> new CopyOnWriteArrayList<>()).addIfAbsent(cb);
    }

    public static void unregisterCallBack(int pid, CbpSysCb cb) {
        List<CbpSysCb> list = callbacks.get(pid);
        if (list != null) {
            list.remove(cb);
        }
    }

    public static void post(CbpMessage msg) {
        execute(() -> {
            List<CbpSysCb> list = callbacks.get(msg.getSrcPid());
            if (list != null) {
                for (CbpSysCb cb : list) {
                    cb.onRecvMsg(msg);
                }
            }
        });
    }

    public static synchronized void execute(Runnable task) {
        if (loop != null) {
            loop.execute(task);
        }
    }
}
