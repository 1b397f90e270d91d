// Plain stand-in for ShareSDK's PlatformDb: the signed-in account of one platform (empty until the
// stand-in sign-in completes). No real sign-in.
package cn.sharesdk.framework;

public class PlatformDb {
	private final String platformName;
	String userId;
	String userName;
	String userIcon;

	PlatformDb(String platformName) {
		this.platformName = platformName;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	/** Icon URL; the stand-in account has none (empty). */
	public String getUserIcon() {
		return userIcon;
	}

	public String getPlatformNname() {
		return platformName;
	}
}
