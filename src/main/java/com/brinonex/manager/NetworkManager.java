package com.brinonex.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brinonex.listener.NetworkListener;

/**
 * Singleton that tells whether the device has a network connection. checkNetworkConnected reports
 * the answer to networkListener. mainContext must be set before either method runs.
 */
public class NetworkManager {

	private static NetworkManager instance = null;

	public Context mainContext;

	public NetworkListener networkListener;

	public static NetworkManager getInstance() {
		if (instance == null) {
			instance = new NetworkManager();
		}
		return instance;
	}

	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) mainContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public void checkNetworkConnected() {
		if (isNetworkConnected()) {
			networkListener.networkSuccess();
		} else {
			networkListener.networkFailed();
		}
	}
}
