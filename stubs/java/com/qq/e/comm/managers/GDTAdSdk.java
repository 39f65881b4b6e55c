// Stand-in for the GDT (优量汇) ad SDK's entry point: plain placeholder, no network.
// initWithoutStart keeps the app id; start succeeds once that has been called.
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTAdSdk {

	public interface OnStartListener {
		void onStartSuccess();

		void onStartFailed(Exception e);
	}

	private static String appId;

	public static void initWithoutStart(Context context, String id) {
		appId = id;
	}

	public static void start(OnStartListener listener) {
		if (appId == null) {
			listener.onStartFailed(new IllegalStateException("GDTAdSdk.initWithoutStart was not called"));
			return;
		}
		listener.onStartSuccess();
	}
}
