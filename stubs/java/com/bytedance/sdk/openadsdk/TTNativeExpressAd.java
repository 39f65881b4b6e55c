// Stand-in for the Pangle (穿山甲, TT) ad SDK's express (template) ad: plain placeholder, no
// network. render() builds a TextView "广告" (white on blue) and reports render success and show.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Unlike Pangle, which renders a fetched template asynchronously and reports a show on exposure,
 * render() builds a local TextView and calls onRenderSuccess then onAdShow at once; dislike and
 * download callbacks are only stored, the activity is ignored, and destroy() just sets a flag.
 */
public class TTNativeExpressAd {

	public interface ExpressAdInteractionListener {
		void onAdClicked(View view, int type);

		void onAdShow(View view, int type);

		void onRenderFail(View view, String msg, int code);

		void onRenderSuccess(View view, float width, float height);
	}

	/** The placeholder opens nothing and downloads nothing; 2 stands for "plain link". */
	private static final int INTERACTION_TYPE = 2;

	private final Context context;
	private final AdSlot adSlot;
	private TextView adView;
	private ExpressAdInteractionListener interactionListener;
	TTAdDislike.DislikeInteractionCallback dislikeCallback;
	TTAppDownloadListener downloadListener;
	int slideIntervalTime;
	boolean destroyed;

	TTNativeExpressAd(Context context, AdSlot adSlot) {
		this.context = context;
		this.adSlot = adSlot;
	}

	public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
		interactionListener = listener;
	}

	public void render() {
		if (adView == null) {
			float density = context.getResources().getDisplayMetrics().density;
			adView = new TextView(context);
			adView.setText("广告");
			adView.setTextColor(Color.WHITE);
			adView.setTextSize(18);
			adView.setGravity(Gravity.CENTER);
			adView.setBackgroundColor(0xFF1565C0);
			adView.setMinHeight((int) ((adSlot.expressHeight > 0 ? adSlot.expressHeight : 60) * density));
			adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			adView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (interactionListener != null)
						interactionListener.onAdClicked(v, INTERACTION_TYPE);
				}
			});
		}
		if (interactionListener != null) {
			interactionListener.onRenderSuccess(adView, adSlot.expressWidth, adSlot.expressHeight);
			interactionListener.onAdShow(adView, INTERACTION_TYPE);
		}
	}

	public View getExpressAdView() {
		return adView;
	}

	public int getInteractionType() {
		return INTERACTION_TYPE;
	}

	public void setSlideIntervalTime(int intervalMs) {
		slideIntervalTime = intervalMs;
	}

	public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
		dislikeCallback = callback;
	}

	public void setDownloadListener(TTAppDownloadListener listener) {
		downloadListener = listener;
	}

	public void destroy() {
		destroyed = true;
	}
}
