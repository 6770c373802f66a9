/*
 * Offers stateless static helpers that query the device and classify the build and devices. They
 * report whether a named process is running, the Android release string, network and Wi-Fi state,
 * which application package is installed, and whether a numeric device type counts as a doorbell
 * or a camera. Each helper reads system services through the given context, and only the shared
 * zoneList field, which starts null, holds data.
 */
package com.dalvevel.tony.smarthouse.util;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.util.List;

public class Utils {
	
	public static List<String> zoneList = null;
	
	public static boolean isRunning(Context context, String packageName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();

		// Matches on exact process name and returns false when no running process has packageName.
		for (ActivityManager.RunningAppProcessInfo appProcess : list) {
			String processName = appProcess.processName;
			if (processName != null && processName.equals(packageName)) {
				return true;
			}
		}
		return false;
	}
	
	public static String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}
	

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().
				getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A network that is still connecting counts as available, so a link being set up already
		// returns true.
		return (netInfo != null && netInfo.isConnectedOrConnecting());
	}
	
	public static boolean isLiveStreamingAvailable(){
		return true;
	}

	public static WifiInfo getCurWifiInfo(Context context) {
		WifiManager wm = (WifiManager) context.getApplicationContext().
				getSystemService(Context.WIFI_SERVICE);
		return wm.getConnectionInfo();
	}

	public static boolean isAPMode(Context context, String matchName) {
		WifiInfo wi = getCurWifiInfo(context);
		// indexOf must be greater than zero, so an SSID beginning with matchName gives 0 and
		// false, while for matchName "cam" the SSID "xcam" gives 1 and true.
		return wi != null && wi.getSSID().indexOf(matchName) > 0;
	}
	
	public static boolean isAnba(Context context) {
		// Compares against a fixed package id, so any other package name returns false here and in
		// the two checks below.
		return  context.getApplicationContext().getPackageName().equals("com.dalvevel.zg.anba");
	}
	
	public static boolean isOnecam(Context context) {
		return  context.getApplicationContext().getPackageName().equals("com.dalvevel.tony.smarthouse");
	}
	
	public static boolean isXingweilai(Context context) {
		return  context.getApplicationContext().getPackageName().equals("com.dalvevel.zg.xingweilai");
	}
	
	public static boolean isDoorbell(int device_type) {
		// Integer division groups codes by thousands. For example, 10500 / 1000 = 10, so the whole
		// 10000–10999 range passes, including 10000 and 10003, but for the cameras of isIPC.
		return !isIPC(device_type) && (device_type == 10000 || device_type == 10003 ||device_type / 1000 == 10);
	}
	
	public static boolean isIPC(int device_type) {
		// The range test covers 11000–11999. 10001 and 10002 also lie in the doorbell range, and
		// isDoorbell leaves them out.
		return device_type == 10001 || device_type == 10002 || device_type / 1000 == 11;
	}
}
