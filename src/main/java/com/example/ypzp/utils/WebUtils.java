/*
 * Reports whether any network the system lists is currently connected, printing each checked
 * entry's state and type to standard output while it scans.
 */
package com.example.ypzp.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class WebUtils {
	public static boolean isNetworkAvailable(Activity context) {
		boolean netstate = false;
		ConnectivityManager cwjManager = (ConnectivityManager) context
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		if (cwjManager != null) {
			final NetworkInfo[] networkInfo = cwjManager.getAllNetworkInfo();
			if (networkInfo != null && networkInfo.length > 0) {
				for (int i = 0; i < networkInfo.length; i++) {
					System.out.println(i + "===状态===" + networkInfo[i].getState());
					System.out.println(i + "===类型===" + networkInfo[i].getTypeName());
					// 判断当前是否已连网
					if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
						netstate = true;
						break;
					}
				}
			} else {
				// A null or empty array counts as no network.
				netstate = false;
			}
		} else {
			netstate = false;
		}
		return netstate;
	}
}
