/*
 * Reports whether there is an active network that is connected; it also returns false when the
 * connectivity service is unavailable.
 */
package com.belvarel.NanshaYinXiang.provider;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络连通性检查
 */
public class NetworkHelper {

	public static boolean checkConnection(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
