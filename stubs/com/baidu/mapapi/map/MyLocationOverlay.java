// Stand-in for the Baidu map SDK 2.x (a renderer): the my-location layer; it keeps its data.
package com.baidu.mapapi.map;

public class MyLocationOverlay {
	protected final MapView mapView;
	public LocationData data;
	public boolean compass;

	public MyLocationOverlay(MapView mapView) {
		this.mapView = mapView;
	}

	public void setData(LocationData data) {
		this.data = data;
	}

	public void enableCompass() {
		compass = true;
	}

	protected boolean dispatchTap() {
		return false;
	}
}
