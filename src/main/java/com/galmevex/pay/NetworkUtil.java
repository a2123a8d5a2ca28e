/*
 * Answers connectivity questions using the ConnectivityManager system service.
 */
package com.galmevex.pay;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

class NetworkUtil {
	/**
	 * Returns true only when an active network exists and reports itself connected.
	 */
	public static boolean isConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return (info != null) && (info.isConnected());
	}

	/**
	 * Scans every known network, not just the active one, so it returns true whenever any network
	 * whose type name is "WIFI" is connected.
	 */
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager conn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conn != null) {
			NetworkInfo[] networkInfos = conn.getAllNetworkInfo();
			if (networkInfos != null) {
				for (NetworkInfo info : networkInfos) {
					String typeName = info.getTypeName();
					if (typeName.equals("WIFI")) {
						if (info.isConnected()) {
							return true;
						}
					}
				}
			}

		}

		return false;
	}

	public static boolean isMobileConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// Requires the active network itself to be a connected mobile network, so while Wi-Fi is
		// the active network this returns false.
		return (info != null) && (info.getType() == ConnectivityManager.TYPE_MOBILE)
				&& (info.isConnected());
	}

	public static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager.getActiveNetworkInfo();
	}
}
