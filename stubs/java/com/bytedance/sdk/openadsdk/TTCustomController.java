// Stand-in for the Pangle (穿山甲, TT) ad SDK's privacy switches: plain placeholder, no network.
// The app answers these; the stand-in collects nothing either way.
package com.bytedance.sdk.openadsdk;

public interface TTCustomController {
	boolean isCanUseLocation();

	boolean alist();
}
