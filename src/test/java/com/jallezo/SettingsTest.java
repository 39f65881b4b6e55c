/*
 * Taps SetListMsg's list rows by index and checks the screen, web page, dialog, preference or
 * cache change each row causes. It runs them both in MainGroup's 设置 tab and on a SetListMsg of its
 * own, and also checks the web pages of the home buttons. tap and press idle the main looper after
 * clicking, so the dialogs and screens they cause exist before the next lookup. dialog always
 * reads the latest AlertDialog.
 */
package com.jallezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The settings tab (SetListMsg) and the web pages (HotelFlightInfo). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@After
	public void resetServer() {
		// Without this, the 2.0 set in versionCheckAndBackKey would stay in the JVM for the tests
		// that follow and change what row 5 answers.
		System.clearProperty("backend.latestVersion");
	}

	/** MainGroup's 设置 tab: embeds SetListMsg as "Module4". */
	static SetListMsg settingsTab(MainGroup group) {
		group.findViewById(R.id.btnModule4).performClick();
		return (SetListMsg) group.getLocalActivityManager().getActivity("Module4");
	}

	/** Taps a row of the settings list as the user does. */
	static void tap(SetListMsg settings, int row) {
		ListView list = settings.getListView();
		// The row view comes fresh from the adapter, and both position and id are the row index:
		// row 4 is clicked as position 4, id 4.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		ShadowLooper.idleMainLooper();
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void press(int button) {
		dialog().getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	static String pageOf(Activity from) {
		HotelFlightInfo page = AppHost.next(from, HotelFlightInfo.class);
		// AppHost.next follows the HotelFlightInfo that from started, and the result is the URL
		// its WebView was last told to load.
		return shadowOf(page.webView).getLastLoadedUrl();
	}

	@Test
	public void settingsTabItems() throws Exception {
		MainGroup group = AppHost.launch().get();
		String base = AppHost.base;
		SetListMsg settings = settingsTab(group);
		assertEquals(9, settings.getListView().getAdapter().getCount());

		tap(settings, 0);
		AppHost.next(group, DisplayFavListMsg.class);
		tap(settings, 1);
		AppHost.next(group, SearchPage.class);

		// share: SMS carries the link; WeChat and QQ (no such app) start nothing
		tap(settings, 2);
		shadowOf(dialog()).clickOnItem(2);
		press(DialogInterface.BUTTON_POSITIVE);
		Intent sms = shadowOf(group).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").contains(base + "/menu/menu_source/share.jsp"));
		for (int app = 0; app < 2; app++) {
			tap(settings, 2);
			shadowOf(dialog()).clickOnItem(app);
			press(DialogInterface.BUTTON_POSITIVE);
			// Item 0 and item 1 each leave the start queue empty.
			assertNull(shadowOf(group).getNextStartedActivity());
		}

		tap(settings, 3);
		assertEquals(base + "menu/feedback.htm", pageOf(group));

		tap(settings, 6);
		assertTrue(shadowOf(dialog()).getMessage().toString().contains("隐私权政策"));
		press(DialogInterface.BUTTON_POSITIVE);
		assertFalse(dialog().isShowing());

		Util.setPreferences(settings, "phone", "13800000000");
		tap(settings, 7);
		press(DialogInterface.BUTTON_POSITIVE);
		// Row 7's positive button removes the phone preference set above, so the lookup gives
		// null.
		assertNull(Util.getPreferences(settings, "phone"));

		// clear cache: the pictures in menu_cache and the image loader's caches go
		File picture = new File(settings.getCacheDir(), "menu_cache/a.jpg");
		assertTrue(picture.createNewFile());
		File disk = ImageLoader.getInstance().getDiskCache().getDirectory();
		disk.mkdirs();
		File loaded = new File(disk, "loaded");
		loaded.createNewFile();
		ImageLoader.getInstance().getMemoryCache().put("k", Bitmap.createBitmap(4, 4, Bitmap.Config.RGB_565));
		tap(settings, 4);
		// The clearing ends with a toast that comes later, so the check waits for it.
		AppHost.waitFor(() -> "清理完毕!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(picture.exists() || loaded.exists());
		assertNull(ImageLoader.getInstance().getMemoryCache().get("k"));

		// recommendation off hides the home screen's line, on shows it again (tabs restart their screen)
		for (String state : new String[] { "0", "1" }) {
			tap(settings, 8);
			press(DialogInterface.BUTTON_POSITIVE);
			assertEquals(state, Util.getPreferences(settings, "openRecommend"));
			group.findViewById(R.id.btnModule1).performClick();
			ShadowLooper.idleMainLooper();
			assertEquals(state.equals("0") ? View.GONE : View.VISIBLE,
					AppHost.home(group).findViewById(R.id.line_recommend).getVisibility());
			// The old SetListMsg is no longer the tab's, so the next round taps the one fetched
			// here.
			settings = settingsTab(group);
		}
	}

	@Test
	public void versionCheckAndBackKey() throws Exception {
		AppHost.useBackend();
		SetListMsg settings = Robolectric.buildActivity(SetListMsg.class).setup().get();

		tap(settings, 5);
		// With no backend.latestVersion set, row 5 toasts that this is the latest version.
		AppHost.waitFor(() -> "您使用的是最新版本.".equals(ShadowToast.getTextOfLatestToast()));

		System.setProperty("backend.latestVersion", "2.0");
		AlertDialog before = dialog();
		tap(settings, 5);
		AppHost.waitFor(() -> dialog() != before);
		assertEquals("是否升级到最新版本?", shadowOf(dialog()).getMessage().toString());
		press(DialogInterface.BUTTON_POSITIVE);
		File apk = new File(settings.getFilesDir(), Main.downFilePath + "/" + Main.downFileName);
		// Accepting writes the package to the files directory under Main.downFilePath and
		// Main.downFileName. The wait needs both bytes in that file and an activity queued, and
		// the activity started has the package-archive type.
		AppHost.waitFor(() -> apk.length() > 0 && shadowOf(settings).peekNextStartedActivity() != null);
		assertEquals("application/vnd.android.package-archive",
				shadowOf(settings).getNextStartedActivity().getType());

		settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("请确认退出吗？\n", shadowOf(dialog()).getMessage().toString());
		// The back key asks to confirm leaving, and its neutral button opens the ring page in
		// HotelFlightInfo.
		press(DialogInterface.BUTTON_NEUTRAL);
		assertEquals(Main.pref + "/ring/ring.jsp?path=menuMsg", pageOf(settings));
	}

	/** The WebView tells its client that the page finished loading. */
	static void finish(HotelFlightInfo page) {
		// The shadow WebView records loads without finishing them, so the client's onPageFinished
		// is called with the last loaded URL, as a device would.
		shadowOf(page.webView).getWebViewClient().onPageFinished(page.webView, shadowOf(page.webView).getLastLoadedUrl());
	}

	@Test
	public void webPagesOfTheButtons() throws Exception {
		// second run: MainGroup shows its train button from then on
		RuntimeEnvironment.getApplication().getSharedPreferences("preferences", 0).edit()
				.putString("runCount", "1").commit();
		MainGroup group = AppHost.launch().get();
		Main home = AppHost.home(group);
		// token ends most of the pages below and is built from the user id Main gives for home.
		String pref = Main.pref, token = "?path=menuMsg&token=" + Main.getUserId(home);
		// Each entry is the screen owning the button, the button id and the URL its page must
		// load. The first three buttons belong to MainGroup, the rest to the home screen.
		Object[][] pages = { { group, R.id.btnModule2_1, pref + "/ring/youzan.jsp?path=menuMsg" },
				{ group, R.id.btnModule71, pref + "/ring/ring.jsp?path=menuMsg" },
				{ group, R.id.btnModule5, pref + "/menu/train.jsp" + token },
				{ home, R.id.btnModule6, "file:///android_asset/calendar/sina2.htm" },
				{ home, R.id.btnModule7, pref + "/menu/train.jsp" + token },
				{ home, R.id.btnModule8, pref + "/ring/ring.jsp" + token },
				{ home, R.id.btnModule9, pref + "/menu/flight.jsp" + token },
				{ home, R.id.btnModule10, pref + "/menu/bus.jsp" + token },
				{ home, R.id.btnModule11, pref + "/menu/hotel.jsp" + token },
				{ home, R.id.btnModule12, pref + "/menu/tour.jsp" + token } };
		for (Object[] page : pages) {
			View button = ((Activity) page[0]).findViewById((Integer) page[1]);
			assertEquals(View.VISIBLE, button.getVisibility());
			button.performClick();
			HotelFlightInfo shown = AppHost.next(group, HotelFlightInfo.class);
			assertEquals(page[2], shadowOf(shown.webView).getLastLoadedUrl());
			finish(shown);
			// None of these pages gets any JavaScript run when it finishes.
			assertNull(shadowOf(shown.webView).getLastEvaluatedJavascript());
		}
		// Opening the asset throws if sina2.htm is not packaged, so this proves the calendar page
		// exists.
		home.getAssets().open("calendar/sina2.htm").close();

		// a meishijia page runs js.js, which Main loaded at start, on every page it finishes
		String js = new String(Files.readAllBytes(Paths.get(System.getProperty("stubs.data", "stubs/data"),
				"meishijia/other/js.js")), "GBK");
		AppHost.waitFor(() -> js.equals(Main.filteJS));
		home.findViewById(R.id.meishijia21).performClick();
		HotelFlightInfo shown = AppHost.next(group, HotelFlightInfo.class);
		assertEquals(AppHost.base + "meishijia/other/p1.htm", shadowOf(shown.webView).getLastLoadedUrl());
		finish(shown);
		assertEquals(js, shadowOf(shown.webView).getLastEvaluatedJavascript());
	}
}
