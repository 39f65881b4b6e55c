// Stand-in for the Pangle (穿山甲, TT) ad SDK's "not interested" dialog types: plain placeholder,
// no network. The placeholder ad only keeps the callback; no dialog is shown.
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {

	interface DislikeInteractionCallback {
		void onShow();

		void onSelected(int position, String value, boolean enforce);

		void onCancel();
	}
}
