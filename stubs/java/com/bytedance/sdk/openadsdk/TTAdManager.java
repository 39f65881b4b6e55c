// Stand-in for the Pangle (穿山甲, TT) ad SDK's ad manager (what TTAdSdk.getAdManager() returns):
// plain placeholder, no network.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

	TTAdManager() {
	}

	public TTAdNative createAdNative(Context context) {
		return new TTAdNative(context);
	}
}
