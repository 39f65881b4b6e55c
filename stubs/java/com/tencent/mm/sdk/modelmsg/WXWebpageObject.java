// Stand-in for the WeChat open SDK's web-page message content: sharing stand-in, no WeChat app.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {
	public String webpageUrl;
}
