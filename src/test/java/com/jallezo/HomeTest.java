package com.jallezo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrevan.PlayVideoActivity;
import com.syvovan.show.ShowMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** The launcher MainGroup and the embedded home screen Main against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Clears the started-activity queue, taps the view and builds what it started. */
	static <T extends Activity> T tap(Activity from, View view, Class<T> type) {
		// Drains earlier starts, such as those made during launch, so that AppHost.next sees only
		// what this click starts.
		while (shadowOf(from).getNextStartedActivity() != null)
			;
		// performClick returns true only when a click listener is set, so this also proves the
		// button is wired.
		assertTrue(view.performClick());
		shadowOf(Looper.getMainLooper()).idle();
		return AppHost.next(from, type);
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, so the field must be declared
		// there, not in a superclass.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}

	static boolean waitVerInfoRunning() {
		// Finds the version-wait thread by its type among all live threads; callers wait until
		// none remains.
		return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof MainGroup.WaitVerInfo);
	}

	@Test
	public void launchCountsRunsWiresTabsAndAsksBeforeExit() throws Exception {
		MainGroup group = AppHost.launch().get();
		String base = AppHost.base;
		// Each test starts with fresh settings, so its first launch counts as run 1.
		assertEquals("1", Util.getPreferences(app(), "runCount"));
		assertEquals(1, MainGroup.runCountInt);
		// The ad area's background is one of five drawables; getCreatedFromResId tells which one
		// was chosen.
		int bg = shadowOf(group.findViewById(R.id.ad_area).getBackground()).getCreatedFromResId();
		assertTrue(Arrays.asList(R.drawable.shucai, R.drawable.shucai2, R.drawable.shucai3, R.drawable.shucai4,
				R.drawable.shucai5).contains(bg));
		assertNotNull(AppHost.home(group));
		NotificationChannel channel = ((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotificationChannel("shylmenu");
		assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
		assertTrue(channel.getSound().toString().endsWith("/" + R.raw.pushhuih));

		tap(group, group.findViewById(R.id.btnNenu), Main1.class);
		tap(group, group.findViewById(R.id.btnSearch), ShowMain.class);
		VideoMain videos = tap(group, group.findViewById(R.id.btnModule6), VideoMain.class);
		assertEquals(base + "/menu/video/l23.jsp", videos.getIntent().getStringExtra("url"));
		HotelFlightInfo page = tap(group, group.findViewById(R.id.btnModule71), HotelFlightInfo.class);
		assertEquals(base + "/ring/ring.jsp?path=menuMsg", page.getIntent().getStringExtra("url"));
		page = tap(group, group.findViewById(R.id.btnModule2_1), HotelFlightInfo.class);
		assertEquals(base + "/ring/youzan.jsp?path=menuMsg", page.getIntent().getStringExtra("url"));
		// run 1: the train button is hidden
		assertEquals(View.GONE, group.findViewById(R.id.btnModule5).getVisibility());

		ViewGroup container = group.findViewById(R.id.containerBody);
		group.findViewById(R.id.btnModule4).performClick();
		// Module4 is the settings tab; its window's decor view becomes the single child shown in
		// containerBody.
		Activity settings = group.getLocalActivityManager().getActivity("Module4");
		assertTrue(settings instanceof SetListMsg);
		assertSame(settings.getWindow().getDecorView(), container.getChildAt(0));
		group.findViewById(R.id.btnModule1).performClick();
		assertSame(AppHost.home(group).getWindow().getDecorView(), container.getChildAt(0));

		// back key: the exit dialog with the express ad and the ring-tone button
		AppHost.waitFor(() -> group.expressADView != null);
		// dispatchKeyEvent returning true shows the back key was consumed, opening the dialog
		// rather than closing the activity.
		assertTrue(group.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("确认退出", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		ViewGroup ad = shadowOf(dialog).getView().findViewById(R.id.nativa_ad);
		assertEquals("广告", ((TextView) ad.getChildAt(0)).getText().toString());
		// The neutral button opens the ring page, shows a toast, dismisses the dialog and empties
		// the ad holder, which the next lines check.
		page = tap(group, dialog.getButton(AlertDialog.BUTTON_NEUTRAL), HotelFlightInfo.class);
		assertEquals(base + "/ring/ring.jsp?path=menuMsg", page.getIntent().getStringExtra("url"));
		assertEquals("换个彩铃，换个心情", ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());
		assertEquals(0, ad.getChildCount());
	}

	@Test
	public void bannerShowsFiveVideosScrollsAndPlaysOnTap() throws Exception {
		MainGroup group = AppHost.launch().get();
		Main home = AppHost.home(group);
		ViewPager pager = home.findViewById(R.id.vp);
		TextView topic = home.findViewById(R.id.tv_topic);
		// Five items in the pager match the five dots that must all be visible.
		assertEquals(5, pager.getAdapter().getCount());
		for (int id : new int[] { R.id.v_dot0, R.id.v_dot1, R.id.v_dot2, R.id.v_dot3, R.id.v_dot4 })
			assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
		int first = pager.getCurrentItem();
		// The pager moves by itself; waitFor idles the looper so the scheduled page change can
		// run, for at most 20 s.
		AppHost.waitFor(() -> pager.getCurrentItem() != first);
		int now = pager.getCurrentItem();
		// After the move, the topic text and the focused dot both follow the current page index.
		assertEquals(Main.adList.get(now).getTopic(), topic.getText().toString());
		assertEquals(R.drawable.dot_focused, shadowOf(home.findViewById(
				new int[] { R.id.v_dot0, R.id.v_dot1, R.id.v_dot2, R.id.v_dot3, R.id.v_dot4 }[now]).getBackground())
				.getCreatedFromResId());
		List<ImageView> pictures = field(home, "imageViews");
		assertEquals(5, pictures.size());
		// Pictures load asynchronously; all five must hold a decoded bitmap 160 pixels wide before
		// one is tapped.
		AppHost.waitFor(() -> pictures.stream().allMatch(v -> v.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() == 160));
		AdDomain item = Main.adList.get(now);
		PlayVideoActivity player = tap(home, pictures.get(now), PlayVideoActivity.class);
		// The player gets position -1 and the tapped item's topic and video address.
		assertEquals(-1, player.getIntent().getIntExtra("position", 0));
		assertEquals(item.getTopic(), player.getIntent().getStringExtra("title"));
		assertEquals(item.getTargetUrl(), player.getIntent().getStringExtra("videoUrl"));
	}

	@Test
	public void recommendedDishOpensDisplayMsgAndHidesWhenOff() throws Exception {
		Main.refresh_recommend = 0; // an earlier launch in this JVM may have fetched it within 15 minutes
		ActivityController<MainGroup> controller = AppHost.launch();
		Main home = AppHost.home(controller.get());
		ImageView picture = home.findViewById(R.id.preview_img);
		AppHost.waitFor(() -> picture.getDrawable() instanceof BitmapDrawable);
		// The recommended picture is scaled to the screen's width in pixels.
		assertEquals(app().getResources().getDisplayMetrics().widthPixels,
				((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
		String title = ((TextView) home.findViewById(R.id.preview_title)).getText().toString();
		DisplayMsg dish = tap(home, picture, DisplayMsg.class);
		assertEquals("oneMenu", dish.getIntent().getStringExtra("from"));
		assertEquals("/recommend/oneMenu/", dish.getIntent().getStringExtra("path"));
		assertTrue(dish.getIntent().getStringExtra("data").contains("菜名：" + title));

		View line = home.findViewById(R.id.line_recommend);
		assertEquals(View.VISIBLE, line.getVisibility());
		// openRecommend is read on resume: "0" hides the recommendation line, "1" shows it again.
		Util.setPreferences(app(), "openRecommend", "0");
		controller.pause().resume();
		assertEquals(View.GONE, line.getVisibility());
		Util.setPreferences(app(), "openRecommend", "1");
		controller.pause().resume();
		assertEquals(View.VISIBLE, line.getVisibility());

		// 首页 after another tab: a new Main shows the same dish, and a tap opens it with its steps
		MainGroup group = controller.get();
		group.findViewById(R.id.btnNenu).performClick();
		group.findViewById(R.id.btnModule1).performClick();
		Main again = AppHost.home(group);
		// Switching to another tab and back gives a new Main instance, which must fetch and show
		// the same dish.
		assertNotSame(home, again);
		TextView againTitle = again.findViewById(R.id.preview_title);
		AppHost.waitFor(() -> againTitle.getText().toString().equals(title));
		dish = tap(again, again.findViewById(R.id.preview_img), DisplayMsg.class);
		assertEquals(title, BrowseTest.text(dish, R.id.menu_title));
		// Adapter row 0 is the dish header; row 1 is the first step.
		assertEquals("步骤1:", BrowseTest.texts(dish.getListAdapter().getView(1, null, dish.getListView())).get(0));
	}

	@Test
	public void cityByAddressIsSavedAndRunThreeAsksForPermissions() throws Exception {
		// Settings persist across launches within one test, so the stored run count reads 1, 2, 3
		// in turn.
		for (int run = 1; run <= 3; run++) {
			MainGroup group = AppHost.launch().get();
			// The version-wait thread must finish before run count and permission requests are
			// final; idle then runs what it posted.
			AppHost.waitFor(() -> !waitVerInfoRunning());
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("" + run, Util.getPreferences(app(), "runCount"));
			TextView explain = group.findViewById(R.id.showToast);
			if (run < 3) {
				// Runs 1 and 2 request no permission and keep the explanation hidden.
				assertNull(shadowOf(group).getLastRequestedPermission());
				assertEquals(View.GONE, explain.getVisibility());
				continue;
			}
			// On run 3 the request uses request code 1 and includes READ_PHONE_STATE.
			assertEquals(1, shadowOf(group).getLastRequestedPermission().requestCode);
			assertTrue(Arrays.asList(shadowOf(group).getLastRequestedPermission().requestedPermissions)
					.contains(android.Manifest.permission.READ_PHONE_STATE));
			assertEquals(View.VISIBLE, explain.getVisibility());
			assertTrue(explain.getText().toString().contains("请允许所有申请的权限"));
		}
		// the stand-in's city table answers 湖北省武汉市 for 127.0.0.1
		assertEquals("武汉", Util.getPreferences(app(), "cityByIp"));
		assertEquals("武汉", Main.cityByIp);
	}

	@Test
	public void versionReplySavesSettingsAndFlagOneDownloadsTheApk() throws Exception {
		ActivityController<MainGroup> controller = AppHost.launch();
		Main home = AppHost.home(controller.get());
		String base = AppHost.base;
		// flag 0 (1.0 is not below the minimum 0.5): settings saved, nothing downloaded
		assertEquals(base, Util.getPreferences(app(), "menu_pref"));
		// The version reply sets the picture base, the feedback page, the token address, the date
		// flag and both banner ids.
		assertEquals(base, Main.pic_pref);
		assertEquals(base + "menu/feedback.htm", Main.advise_url);
		assertEquals(base + "token", Util.getPreferences(app(), "getTokenUrl"));
		assertEquals("20200101000000", Util.getPreferences(app(), "dateFlag"));
		assertEquals("YOUR_CSJ_BANNER_ID", Util.getPreferences(app(), "csj_bannerID20"));
		assertEquals("YOUR_GDT_BANNER_ID", Util.getPreferences(app(), "bannerID20"));
		assertEquals(Arrays.asList("YOUR_CSJ_BANNER_ID"), DisplayDomob.mAdUnitIds);
		assertEquals(1, Main.isLast);
		File apk = new File(home.getFilesDir(), "mydownload/MenuMsg.apk");
		assertFalse(apk.exists());

		// flag 1: forced update, the APK is downloaded and offered to the installer
		System.setProperty("backend.minVersion", "9");
		System.setProperty("backend.latestVersion", "9.5");
		try {
			controller.pause().resume();
			// Waits until the APK file exists and UpdateManager reports it is no longer updating.
			AppHost.waitFor(() -> apk.exists() && !UpdateManager.is_updating);
		} finally {
			System.clearProperty("backend.minVersion");
			System.clearProperty("backend.latestVersion");
		}
		assertTrue(ShadowToast.showedToast("您的版本是:1.0,有新版本是:9.5,现在正在升级."));
		assertEquals(0, Main.isLast);
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("软件更新中,请勿关闭...", shadowOf(progress).getTitle().toString());
		// The progress dialog was created with its title and is closed once the download ends.
		assertFalse(progress.isShowing());
		assertArrayEquals(Files.readAllBytes(new File(System.getProperty("stubs.data", "stubs/data"),
				"menu/MenuMsg.apk").toPath()), Files.readAllBytes(apk.toPath()));
		Intent install = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer gets a content URI from the app's FileProvider, not a file path.
		assertEquals("content://com.jallezo.fileprovider/mydownload/MenuMsg.apk", install.getData().toString());
	}

	@Test
	public void meishijiaButtonOpensItsPageWithTheFilterScript() throws Exception {
		Main home = AppHost.home(AppHost.launch().get());
		HotelFlightInfo page = tap(home, home.findViewById(R.id.meishijia23), HotelFlightInfo.class);
		String url = AppHost.base + "meishijia/other/p3.htm";
		assertEquals(url, page.getIntent().getStringExtra("url"));
		assertEquals("filter", page.getIntent().getStringExtra("filter"));
		// The page's web view loaded the same address it was started with.
		assertEquals(url, shadowOf(page.webView).getLastLoadedUrl());
		String js = new String(Files.readAllBytes(new File(System.getProperty("stubs.data", "stubs/data"),
				"meishijia/other/js.js").toPath()), "UTF-8");
		assertEquals(js, Main.filteJS);
		assertEquals(js, Util.getPreferences(app(), "filteJS"));
	}

	@Test
	public void bannerNeedsFiveRecords() throws Exception {
		Main home = AppHost.home(AppHost.launch().get());
		String record = "p.jpg~`http://v/x.mp4~`topic";
		// a four-record reply after the shown five leaves the banner as it was
		List<AdDomain> shown = Main.adList;
		android.os.Handler handler = field(home, "mHandler");
		// The reply is encrypted with MyDes the way the handler expects; it holds four records,
		// one short of five.
		handler.obtainMessage(0, new MyDes().encrypt(String.join("<br/>", record, record, record, record))).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		// assertSame proves the list was not replaced, not merely equal.
		assertSame(shown, Main.adList);
		assertEquals(5, ((ViewPager) home.findViewById(R.id.vp)).getAdapter().getCount());

		// getBannerAd gives null for no reply and for fewer than five records.
		assertNull(Main.getBannerAd(null));
		assertNull(Main.getBannerAd(String.join("<br/>", record, record, record, record)));
		List<AdDomain> ads = Main.getBannerAd(String.join("<br/>", record, record, record, record, record,
				"q.jpg~`http://v/y.mp4~`sixth"));
		// With six records only five come back; item 4 is the fifth record, whose picture name
		// p.jpg is put under Main.pref + "/menu/video/capture/".
		assertEquals(5, ads.size());
		assertEquals(Main.pref + "/menu/video/capture/p.jpg", ads.get(4).getImgUrl());
		assertEquals("http://v/x.mp4", ads.get(4).getTargetUrl());
		assertEquals("topic", ads.get(4).getTopic());
	}

	@Test
	public void cityIsCutFromTheAddressReply() throws Exception {
		Main home = AppHost.home(AppHost.launch().get());
		android.os.Handler handler = field(home, "mHandler");
		// Each reply loses its province or region prefix and the 市 suffix, as in 江苏省南京市 giving 南京.
		String[][] cases = { { "上海市", "上海" }, { "北京市朝阳区", "北京" }, { "内蒙古包头市", "包头" },
				{ "广西南宁市", "南宁" }, { "江苏省南京市", "南京" } };
		for (String[] c : cases) {
			// Message 6 carries the address reply to the handler.
			handler.obtainMessage(6, c[0]).sendToTarget();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(c[1], Main.cityByIp);
			assertEquals(c[1], Util.getPreferences(app(), "cityByIp"));
		}
		// no city in the reply: nothing known, the saved city stays
		handler.obtainMessage(6, "").sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		// An empty reply clears the static city but leaves the setting at the last case's 南京.
		assertEquals("", Main.cityByIp);
		assertEquals("南京", Util.getPreferences(app(), "cityByIp"));
	}

	@Test
	public void failedFetchToastsNetworkError() throws Exception {
		Main home = AppHost.home(AppHost.launch().get());
		int port;
		// A free port is taken and closed at once, so connecting to it is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		try {
			// refused connection, then a path the server doesn't know (404)
			for (String pref : new String[] { "http://127.0.0.1:" + port + "/", AppHost.base + "nothing/" }) {
				ShadowToast.reset();
				// The flag is reset so waitFor sees this attempt's failure, not the previous one.
				home.net_error = false;
				Main.pref = pref;
				home.getDataFromServer();
				AppHost.waitFor(() -> home.net_error);
				assertEquals("联网失败,请检查手机网络", ShadowToast.getTextOfLatestToast());
			}
		} finally {
			Main.pref = AppHost.base;
		}
	}
}
