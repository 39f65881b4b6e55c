// Stand-in for the WeChat open SDK's API handle: sharing stand-in, no WeChat app on the device.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
	boolean registerApp(String appId);

	/** Answers whether the request reached WeChat. */
	boolean sendReq(BaseReq req);
}
