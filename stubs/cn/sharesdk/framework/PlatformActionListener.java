// Stand-in for ShareSDK, a sign-in and sharing service: see Platform.
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
	public void onComplete(Platform platform, int action, HashMap<String, Object> data);
	public void onError(Platform platform, int action, Throwable throwable);
	public void onCancel(Platform platform, int action);
}
