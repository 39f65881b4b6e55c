/*
 * Registers with the WeChat SDK when the activity is created, using an app id picked by
 * MainGroup.channel_int. It then logs incoming requests, and for each response it shows the
 * response's error text in a toast and closes itself.
 */
package com.jallezo.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.jallezo.MainGroup;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class CopyOfWXEntryActivity extends Activity implements IWXAPIEventHandler{
	private IWXAPI api;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String wx_id = "";
		// Channel 1 gets its own app id, and any other channel value falls back to the default id.
		if (MainGroup.channel_int == 1) {
			wx_id = "YOUR_WX_APP_ID_CHANNEL_1";
		} else {
			wx_id = "YOUR_WX_APP_ID_DEFAULT";
		}
		api = WXAPIFactory.createWXAPI(this, wx_id, false);
		api.registerApp(wx_id);
	}

	public void onReq(BaseReq req) {
		Log.d("myself","onReq");
	}

	public void onResp(BaseResp resp) {
		Toast.makeText(this, resp.errStr, Toast.LENGTH_LONG).show();
		Log.d("myself","onResp"+resp.errStr);
		this.finish();
	}

}
