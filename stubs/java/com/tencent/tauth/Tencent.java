// Stand-in for the QQ (Tencent open) SDK's entry point: sharing stand-in, no QQ app on the
// device, so shareToQQ reports an error to its listener.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {
	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		if (listener != null)
			listener.onError(new UiError(-1, "QQ is not installed", "app " + appId + " cannot share "
					+ (params == null ? "" : params.getString("targetUrl"))));
	}
}
