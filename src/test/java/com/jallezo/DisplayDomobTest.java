package com.jallezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.ads.banner2.UnifiedBannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** DisplayDomob's ad rules and its banner in MainGroup, TT first and GDT as fallback. */
@RunWith(RobolectricTestRunner.class)
public class DisplayDomobTest {

	@Test
	public void getCanAdFollowsCityDeviceTypeAndRunCount() throws Exception {
		AppHost.useBackend();
		Context context = RuntimeEnvironment.getApplication();
		// The two statics are saved here because each case overwrites them and the finally block
		// must put them back.
		String city = Main.cityByIp;
		int type = MainGroup.type;
		// city, MainGroup.type, run count, ads allowed
		Object[][] cases = { { "南京", 4, "20", false }, { "西安", 10, "20", false }, { "深圳", 4, "20", false },
				{ "南京", 8, "1", true }, { "西安", 9, "1", true }, { "深圳", 8, "9", false },
				{ "东莞", 0, "9", false }, { "北京", 0, "9", false }, { "广州", 0, "9", false },
				{ "上海", 0, "9", false }, { "上海", 0, "10", true }, { "武汉", 4, "1", true } };
		try {
			for (Object[] c : cases) {
				Main.cityByIp = (String) c[0];
				MainGroup.type = (Integer) c[1];
				// The run count goes in as a string setting, the same form the launch stores it
				// in.
				Util.setPreferences(context, "runCount", (String) c[2]);
				// The message names the failing row, for example "上海 type 0 run 9", since every
				// case shares one assertion.
				assertEquals(c[0] + " type " + c[1] + " run " + c[2], c[3], DisplayDomob.getCanAd(context));
			}
		} finally {
			Main.cityByIp = city;
			MainGroup.type = type;
		}
	}

	@Test
	public void bannerReachesTheContainerAsMainGroupStarts() throws Exception {
		MainGroup group = AppHost.launch().get();
		ViewGroup container = group.findViewById(R.id.adcontainer);
		// The banner arrives from posted work, so waitFor runs the main looper until the container
		// has a child.
		AppHost.waitFor(() -> container.getChildCount() > 0);
		assertEquals("广告", ((TextView) container.getChildAt(0)).getText().toString());
		assertTrue(DisplayDomob.adOK);

		// not allowed (Beijing, first runs): DisplayDomob leaves the container alone
		Main.cityByIp = "北京";
		try {
			// Emptying the container first makes a zero count below prove that the new
			// DisplayDomob added nothing; idle runs anything it posted.
			container.removeAllViews();
			new DisplayDomob(group);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(0, container.getChildCount());
		} finally {
			// The city comes back from the saved setting, where the launch stored it.
			Main.cityByIp = Util.getPreferences(group, "cityByIp");
		}
	}

	@Test
	public void ttErrorFallsBackToGdtBanner() throws Exception {
		MainGroup group = AppHost.launch().get();
		ViewGroup container = group.findViewById(R.id.adcontainer);
		AppHost.waitFor(() -> container.getChildCount() > 0);
		// no TT code id: the TT stand-in reports an error
		Util.setPreferences(group, "csj_bannerID20", "");
		// The shared id list is emptied as well as the setting, and the finally block empties it
		// again so later tests start without these ids.
		DisplayDomob.mAdUnitIds.clear();
		try {
			DisplayDomob.csj2gdt = false;
			new DisplayDomob(group);
			shadowOf(Looper.getMainLooper()).idle();
			// With csj2gdt off, the TT error leaves the text banner already in the container in
			// place.
			assertTrue(container.getChildAt(0) instanceof TextView);

			DisplayDomob.csj2gdt = true;
			new DisplayDomob(group);
			shadowOf(Looper.getMainLooper()).idle();
			// With csj2gdt on, the container ends with exactly one child, the GDT banner view,
			// which replaced the text banner.
			assertEquals(1, container.getChildCount());
			assertTrue(container.getChildAt(0) instanceof UnifiedBannerView);
			// the GDT stand-in has no ad either
			assertFalse(DisplayDomob.adOK);
		} finally {
			DisplayDomob.csj2gdt = true;
			DisplayDomob.mAdUnitIds.clear();
		}
	}
}
