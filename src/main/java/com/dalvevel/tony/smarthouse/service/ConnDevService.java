/*
 * Keeps calling Neeze.send with Wi-Fi credentials, the phone's IP and port and an encryption key
 * taken from the start Intent, once a second on a background thread. onDestroy clears the shared
 * loop flag, and the thread exits after its current pass.
 */
package com.dalvevel.tony.smarthouse.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.broadcom.neeze.Neeze;
import com.dalvevel.tony.smarthouse.util.LogUtil;

public class ConnDevService extends Service {
    private String name = "";
    private String password;
    private int mLocalIp = 0;
    private int mLocalPort = 10013;
    private String encryptionKey = "";
    private boolean loop = true;
    Thread thread = null;

    @Override
    public void onCreate() {
        LogUtil.e("ConnDevService", "======================onCreate");
        super.onCreate();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            name = intent.getStringExtra("wifi_name");
            password = intent.getStringExtra("wifi_password");
            // -1 is the "no address" value that turns off sending in the loop below; if the
            // service restarts with a null Intent, the field keeps its earlier value, which is
            // initially 0.
            mLocalIp = intent.getIntExtra("phone_ip", -1);
            mLocalPort = intent.getIntExtra("phone_port", 10013);
            encryptionKey = intent.getStringExtra("encryptionKey");
        }
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Each onStartCommand starts another thread, and all of them read the same loop
                // flag and fields, so later start values are seen by threads already running.
                while (loop) {
                    if (mLocalIp != -1) {
                        Neeze.send(name, password, mLocalIp, mLocalPort, encryptionKey);
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        LogUtil.e("ConnDevService", "======================send" + mLocalPort);
                    }
                }

            }
        });
        thread.start();
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // The flag stops every sending thread at its next loop check, so up to one more send and
        // one second of sleep can happen after destruction.
        loop = false;
        LogUtil.e("ConnDevService", "==========================onDestory");
    }

}
