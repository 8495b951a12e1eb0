// Stand-in for ShareSDK, a sign-in and sharing service. No account or network stands behind it:
// share() checks what it is given and reports back to the listener from another thread, as the
// service does: onError when there is no text, or when an image share names no readable file;
// onComplete otherwise. Cancelling happens in the service's own screens, which this has none of.
package cn.sharesdk.framework;

import java.io.File;
import java.util.HashMap;

public class Platform {
	public static final int SHARE_TEXT = 1;
	public static final int SHARE_IMAGE = 2;
	private static final int ACTION_SHARE = 9;

	public final String name;
	private PlatformActionListener listener;

	public static class ShareParams {
		public String title;
		public String text;
		public String imagePath;
		public int shareType = SHARE_TEXT;
	}

	Platform(String name) {
		this.name = name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(final ShareParams params) {
		final PlatformActionListener target = listener;
		new Thread(new Runnable() {
			public void run() {
				if (target == null) {
					return;
				}
				if (params.text == null || params.text.length() == 0) {
					target.onError(Platform.this, ACTION_SHARE, new IllegalArgumentException("no text to share"));
				} else if (params.shareType == SHARE_IMAGE && (params.imagePath == null || !new File(params.imagePath).canRead())) {
					target.onError(Platform.this, ACTION_SHARE, new IllegalArgumentException("no image at " + params.imagePath));
				} else {
					HashMap<String, Object> result = new HashMap<String, Object>();
					result.put("platform", name);
					target.onComplete(Platform.this, ACTION_SHARE, result);
				}
			}
		}).start();
	}
}
