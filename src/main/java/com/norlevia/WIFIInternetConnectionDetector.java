/*
 * Reports whether the device is connected to a Wi-Fi network by asking the system connectivity
 * service for its Wi-Fi network info, using the context given to the constructor.
 */
package com.norlevia;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class WIFIInternetConnectionDetector {
	private Context _context;

	public WIFIInternetConnectionDetector(Context context) {
		this._context = context;
	}

	/**
	 * Checks whether the Wi-Fi network is connected
	 */
	public boolean isWifiConnected() {
		ConnectivityManager connectivity = (ConnectivityManager) _context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo networkInfo = connectivity
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (networkInfo != null && networkInfo.isConnected()) {
				return true;
			}
		}
		// Reached when the service is missing, no Wi-Fi info exists, or Wi-Fi is not connected.
		return false;
	}

}
