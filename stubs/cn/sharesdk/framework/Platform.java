// Plain stand-in for ShareSDK's Platform: no real sign-in or sharing. showUser signs in a stand-in account
// of this platform and completes; share completes and goes nowhere. Listeners are called on the main thread.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {
	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;
	public static final int SHARE_MUSIC = 5;

	private final String name;
	private PlatformDb db;
	private PlatformActionListener listener;

	protected Platform(String name) {
		this.name = name;
		this.db = new PlatformDb(name);
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** There is no client app to sign in through, so this changes nothing. */
	public void SSOSetting(boolean disable) {
	}

	/** True once an account is signed in. */
	public boolean isValid() {
		return db.userId != null;
	}

	public void removeAccount() {
		db = new PlatformDb(name);
	}

	public PlatformDb getDb() {
		return db;
	}

	/** account null means the signed-in user: a stand-in account is signed in first if there is none. */
	public void showUser(String account) {
		if (!isValid()) {
			// Unlike ShareSDK, which authorizes through the platform's app or web page and returns
			// the real profile, this makes up an account from the platform name, such as
			// "QQ-standin-user" named "QQ user".
			db.userId = name + "-standin-user";
			db.userName = name + " user";
			db.userIcon = "";
		}
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("id", db.userId);
		res.put("nickname", db.userName);
		complete(ACTION_USER_INFOR, res);
	}

	public void share(ShareParams params) {
		complete(ACTION_SHARE, new HashMap<String, Object>());
	}

	private void complete(final int action, final HashMap<String, Object> res) {
		final PlatformActionListener l = listener;
		if (l == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onComplete(Platform.this, action, res);
			}
		});
	}

	/** What to share: sharing goes nowhere, so nothing is kept. */
	public static class ShareParams {
		public void setText(String text) {
		}

		public void setImageUrl(String imageUrl) {
		}

		public void setTitle(String title) {
		}

		public void setUrl(String url) {
		}

		public void setTitleUrl(String titleUrl) {
		}

		public void setMusicUrl(String musicUrl) {
		}

		public void setShareType(int shareType) {
		}

		public void setSite(String site) {
		}

		public void setSiteUrl(String siteUrl) {
		}

		public void setLatitude(float latitude) {
		}

		public void setLongitude(float longitude) {
		}
	}
}
