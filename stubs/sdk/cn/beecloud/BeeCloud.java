/* Stand-in for the payment SDK's BeeCloud class (stubs/: the real SDK can't be had here). */
package cn.beecloud;

public class BeeCloud {
	private static String appId;
	private static String appSecret;

	public static void setAppIdAndSecret(String id, String secret) {
		appId = id;
		appSecret = secret;
	}

	static String getAppId() {
		return appId;
	}
}
