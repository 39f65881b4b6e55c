// Stand-in for the WeChat open SDK's response base type: sharing stand-in, no WeChat app.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	public String errStr;
}
