/*
 * Wraps connectivity checks around a held context. General availability is delegated to Utils, and
 * Wi-Fi is read from the active network. Reachability of a fixed server is tested with a blocking
 * HTTP request.
 */
package com.dalvevel.tony.smarthouse.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtils {

    private static final String PING_URL = "https://um.smarthouse.example:8080/";

    private final Context context;

    public NetworkUtils(Context context) {
        this.context = context;
    }

    public boolean isNetworkConnected() {
        return Utils.isNetworkAvailable(context);
    }

    public boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Only the active network counts, so a Wi-Fi link that is connected but not active returns
        // false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Any HTTP status, error codes included, counts as reachable. Only an IOException returns
     * false, such as a failure to connect within 3 s or to read within 3 s. The call blocks, so it
     * cannot run on the main thread.
     */
    public static boolean ping() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(PING_URL).openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            connection.getResponseCode();
            connection.disconnect();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
