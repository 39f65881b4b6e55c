// Stand-in for the Pangle (穿山甲, TT) ad SDK's entry point: plain placeholder, no network.
// init keeps the config; start reports success once init has been called.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {

	public interface Callback {
		void success();

		void fail(int code, String msg);
	}

	private static TTAdConfig config;
	private static boolean started;
	private static final TTAdManager manager = new TTAdManager();

	public static void init(Context context, TTAdConfig adConfig) {
		config = adConfig;
	}

	public static void start(Callback callback) {
		if (config == null) {
			callback.fail(4000, "TTAdSdk.init was not called");
			return;
		}
		started = true;
		callback.success();
	}

	public static boolean isInitSuccess() {
		return started;
	}

	public static TTAdManager getAdManager() {
		return manager;
	}
}
