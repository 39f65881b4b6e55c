// Stand-in for the Pangle (穿山甲, TT) ad SDK's ad request description: plain placeholder, no network.
package com.bytedance.sdk.openadsdk;

public class AdSlot {
	String codeId;
	boolean supportDeepLink;
	int adCount = 1;
	float expressWidth;
	float expressHeight;
	boolean renderControl;

	public static class Builder {
		private final AdSlot slot = new AdSlot();

		public Builder setCodeId(String codeId) {
			slot.codeId = codeId;
			return this;
		}

		public Builder setSupportDeepLink(boolean support) {
			slot.supportDeepLink = support;
			return this;
		}

		public Builder setAdCount(int count) {
			slot.adCount = count;
			return this;
		}

		/** Width and height in dp; a height of 0 means "as high as the content". */
		public Builder setExpressViewAcceptedSize(float width, float height) {
			slot.expressWidth = width;
			slot.expressHeight = height;
			return this;
		}

		public Builder supportRenderControl() {
			slot.renderControl = true;
			return this;
		}

		public AdSlot build() {
			return slot;
		}
	}
}
