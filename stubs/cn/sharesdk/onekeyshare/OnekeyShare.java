// Stand-in for ShareSDK's one-key share screen: it keeps what it is given; the screen itself is the
// service's and is not shown here.
package cn.sharesdk.onekeyshare;

import android.content.Context;

public class OnekeyShare {
	public int notificationIcon;
	public String notificationTitle;
	public String title;
	public String text;
	public String url;
	public boolean silent;

	public void setNotification(int icon, String title) {
		notificationIcon = icon;
		notificationTitle = title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public void show(Context context) {
	}
}
