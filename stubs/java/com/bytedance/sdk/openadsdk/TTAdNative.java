// Stand-in for the Pangle (穿山甲, TT) ad SDK's ad loader: plain placeholder, no network.
// Every load hands back one placeholder ad on the main thread; a slot without a code id
// reports an error instead (the app's banner then falls back to GDT).
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class TTAdNative {

	public interface NativeExpressAdListener {
		void onError(int code, String message);

		void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
	}

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	TTAdNative(Context context) {
		this.context = context;
	}

	public void loadNativeExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
		load(adSlot, listener);
	}

	public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
		load(adSlot, listener);
	}

	private void load(final AdSlot adSlot, final NativeExpressAdListener listener) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (adSlot == null || adSlot.codeId == null || adSlot.codeId.trim().length() == 0) {
					listener.onError(40001, "no code id in the ad slot");
					return;
				}
				List<TTNativeExpressAd> ads = new ArrayList<TTNativeExpressAd>();
				ads.add(new TTNativeExpressAd(context, adSlot));
				listener.onNativeExpressAdLoad(ads);
			}
		});
	}
}
