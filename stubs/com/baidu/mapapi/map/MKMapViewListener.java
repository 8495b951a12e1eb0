// Stand-in for the Baidu map SDK 2.x (a renderer): map events; this stand-in renders nothing and raises none.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public interface MKMapViewListener {
	public void onMapMoveFinish();
	public void onClickMapPoi(MapPoi mapPoiInfo);
	public void onMapLoadFinish();
	public void onGetCurrentMap(Bitmap b);
	public void onMapAnimationFinish();
}
