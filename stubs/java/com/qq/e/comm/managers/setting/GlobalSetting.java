// Stand-in for the GDT (优量汇) ad SDK's global settings: plain placeholder, no network.
// The values are only kept; the stand-in collects and reports nothing.
package com.qq.e.comm.managers.setting;

import java.util.HashMap;
import java.util.Map;

public class GlobalSetting {
	static final Map<String, Boolean> convOptimizeInfo = new HashMap<String, Boolean>();
	static boolean enableCollectAppInstallStatus = true;

	public static void setConvOptimizeInfo(Map<String, Boolean> info) {
		convOptimizeInfo.clear();
		if (info != null)
			convOptimizeInfo.putAll(info);
	}

	public static void setEnableCollectAppInstallStatus(boolean enable) {
		enableCollectAppInstallStatus = enable;
	}
}
