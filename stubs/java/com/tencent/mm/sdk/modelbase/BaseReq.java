// Stand-in for the WeChat open SDK's request base type: sharing stand-in, no WeChat app.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;
}
