// Stand-in for the WeChat open SDK's "send a message to WeChat" request: sharing stand-in, no
// WeChat app.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendMessageToWX {

	public static class Req extends BaseReq {
		/** Send to one chat. */
		public static final int WXSceneSession = 0;

		public WXMediaMessage message;
		public int scene;
	}
}
