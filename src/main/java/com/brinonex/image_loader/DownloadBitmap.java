package com.brinonex.image_loader;

import android.widget.ImageView;

/**
 * One image request for ImageLoader: the picture's URL, the row position it was made for, and the
 * view that shows it.
 */
public class DownloadBitmap {
	public String Url;
	public Object tag;
	public ImageView imageview;
}
