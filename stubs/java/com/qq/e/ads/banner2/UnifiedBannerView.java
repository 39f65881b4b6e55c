// Stand-in for the GDT (优量汇) ad SDK's banner view: plain placeholder, no network.
// An empty FrameLayout; loadAD() reports "no ad" to the listener on the main thread.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends FrameLayout {
	private final String posId;
	private final UnifiedBannerADListener listener;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean destroyed;

	public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
		super(activity);
		this.posId = posId;
		this.listener = listener;
	}

	public void loadAD() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed && listener != null)
					listener.onNoAD(new AdError(5001, "no ad for " + posId + " (offline stand-in)"));
			}
		});
	}

	public void destroy() {
		destroyed = true;
		removeAllViews();
	}
}
