package com.jallezo;

import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host set-up, not app code: on SDK 35 LocalActivityManager (MainGroup embedding Main) reaches
 * this static check through ActivityThread with no system context under Robolectric. No SDK
 * sandbox runs here, so no intent is a sandbox activity's.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(android.content.Context context, Intent intent) {
		return false;
	}
}
