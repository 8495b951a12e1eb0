// Stand-in for the Baidu map SDK 2.x (a renderer): the engine handle; it keeps the key and listener.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	public final Context context;
	public String key;
	public MKGeneralListener listener;

	public BMapManager(Context context) {
		this.context = context;
	}

	public void init(String key, MKGeneralListener listener) {
		this.key = key;
		this.listener = listener;
	}
}
