package com.brinonex.drivercustomer;

import android.app.Application;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;

/**
 * The application object. It keeps the map manager, which DriverMapFragment creates once and
 * shares between its instances.
 */
public class MyApplication extends Application {

	private static MyApplication instance = null;

	public BMapManager mBMapManager = null;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	/**
	 * Listener handed to BMapManager.init.
	 */
	public static class MyGeneralListener implements MKGeneralListener {
	}
}
