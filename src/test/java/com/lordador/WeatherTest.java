/*
 * Tests the weather path from the home screen through SetupArea's area list to Day7Activity's
 * week, and the parsing of a weather reply. pick taps an area and follows the result to the week
 * screen. checkDay builds a row from the adapter and compares its date line, weather line and
 * icon, with date computing the expected date from today. The short-reply test serves a fixed
 * GB2312 body from a local HttpServer, runs GetWeatherAreaCode on the test thread and feeds the
 * parsed days to a new Day7Activity.
 */
package com.lordador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jallezo.AppHost;
import com.jallezo.Main;
import com.jallezo.MainGroup;
import com.jallezo.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.time.LocalDate;
import java.util.HashMap;

/** Main's 天气预报 → SetupArea → GetWeatherAreaCode → Day7Activity → a day's text on the clipboard. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
	/**
	 * The array starts with Monday, so a DayOfWeek value minus one is its index.
	 */
	static final String[] WEEK = { "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日" };

	@Test
	public void weekOfTwoAreasAndADayToTheClipboard() throws Exception {
		MainGroup group = AppHost.launch().get();
		AppHost.home(group).findViewById(R.id.btnModule5).performClick();
		// The intent is peeked rather than taken, so AppHost.next can still follow this start.
		Intent intent = shadowOf(group).peekNextStartedActivity();
		assertEquals(SetupArea.class.getName(), intent.getComponent().getClassName());
		// 北京: sunny, cloudy, rain; a tapped day goes to the clipboard
		Day7Activity week = pick(AppHost.next(group, SetupArea.class), "北京");
		checkDay(week, 0, "晴", "26℃", "14℃", "北风", "3-4级", R.drawable.qing);
		checkDay(week, 1, "多云", "24℃", "13℃", "南风", "微风", R.drawable.cloudy);
		checkDay(week, 2, "小雨", "19℃", "11℃", "东北风", "3-4级", R.drawable.xiaoyu);
		ListView days = (ListView) week.findViewById(R.id.stationList);
		shadowOf(days).performItemClick(2);
		AppHost.waitFor(() -> "天气已复制到剪贴板".equals(ShadowToast.getTextOfLatestToast()));
		ClipboardManager clipboard = (ClipboardManager) week.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clipboard line is the date from date, then the day and night weather, temperature,
		// wind direction and force.
		assertEquals(date(2) + ", 白天：小雨，温度：19℃，风向：东北风，风力：3-4级，夜间：小雨，温度：11℃，风向：东北风，风力：3-4级",
				clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		// 重庆: fog; an overcast day with a rainy night shows rain
		week = pick(Robolectric.buildActivity(SetupArea.class).setup().get(), "重庆");
		checkDay(week, 3, "雾", "22℃", "18℃", "无持续风向", "微风", R.drawable.wu);
		checkDay(week, 0, "阴", "23℃", "18℃", "无持续风向", "微风", R.drawable.xiaoyu);
	}

	/** getWeatherContent1/getWeatherIndex1 on a reply with one day and two indices. */
	@Test
	public void shortReplyGivesEmptyDaysAndOnlyTheIndicesSent() throws Exception {
		AppHost.useBackend();
		// The body holds one day's ten fields after the leading 0, then two index values, all
		// separated by ~~.
		byte[] reply = ("0~~1月5日~~星期一~~小雪~~-2℃~~北风~~3-4级~~中雪~~-8℃~~西北风~~微风~~p\r\n!\r\n不易发,少~~中,适中")
				.getBytes("GB2312");
		// Port 0 lets the system choose a free port, which is read back below.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			ex.sendResponseHeaders(200, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		});
		server.start();
		String pref = Main.pref;
		WeatherAll[] got = new WeatherAll[1];
		try {
			// GetWeatherAreaCode takes its base from Main.pref, so it is pointed at this server
			// and restored in finally even if the run throws.
			Main.pref = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
			// run is called directly, so the fetch happens on this thread, and the reply comes
			// back as a message to a handler on the main looper.
			new GetWeatherAreaCode(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()) {
				public void handleMessage(Message m) {
					got[0] = (WeatherAll) m.obj;
				}
			}, "101010100.shtml", 1).run();
		} finally {
			server.stop(0);
			Main.pref = pref;
		}
		AppHost.waitFor(() -> got[0] != null);
		Weather day = (Weather) got[0].weatherMap.get("1");
		assertEquals("1月5日 星期一 小雪 -2℃ 北风 3-4级 中雪 -8℃ 西北风 微风", String.join(" ", day.date, day.chinaDate,
				day.dayWeather, day.dayTemperature, day.dayWindOrient, day.dayWindStrong, day.nightWeather,
				day.nightTemperature, day.nightWindOrient, day.nightWindStrong));
		// Seven days are filled though only one was sent, and day 7 holds empty strings.
		assertEquals(7, got[0].weatherMap.size());
		assertEquals("", ((Weather) got[0].weatherMap.get("7")).dayWeather);
		assertEquals("不易发,少", got[0].weatherIndex.astemizolIndex);
		assertEquals("中,适中", got[0].weatherIndex.airDiffusionIndex);
		assertNull(got[0].weatherIndex.coldIndex);
		// the week screen shows the snowy day and the empty ones
		Day7Activity week = Robolectric.buildActivity(Day7Activity.class,
				new Intent().putExtra("data", new HashMap(got[0].weatherMap))).setup().get();
		ListView days = (ListView) week.findViewById(R.id.stationList);
		View row = days.getAdapter().getView(0, null, days);
		assertEquals(R.drawable.xue, shadowOf(((ImageView) row.findViewById(R.id.weather_type_logo)).getDrawable())
				.getCreatedFromResId());
		row = days.getAdapter().getView(6, null, days);
		// An empty day prints as the empty date, the comma, the empty weekday and two spaces,
		// giving ",  ".
		assertEquals(",  ", ((TextView) row.findViewById(R.id.textviewStationId)).getText().toString());
	}

	/** Taps the area in SetupArea and follows it to Day7Activity once the week has come. */
	static Day7Activity pick(SetupArea setup, String name) throws Exception {
		ListView areas = (ListView) setup.findViewById(R.id.area_list);
		// Idling first lets the area list fill before it is searched by name.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < areas.getCount(); i++)
			if (areas.getItemAtPosition(i).equals(name))
				shadowOf(areas).performItemClick(i);
		AppHost.waitFor(() -> shadowOf(setup).peekNextStartedActivity() != null);
		// SetupArea finishes with RESULT_OK once the week has arrived.
		assertTrue(setup.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
		Day7Activity week = AppHost.next(setup, Day7Activity.class);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(7, ((ListView) week.findViewById(R.id.stationList)).getCount());
		return week;
	}

	static String date(int n) {
		LocalDate d = LocalDate.now().plusDays(n);
		// For n = 2 counted from a Monday, the day lands on Wednesday: value 3, index 2, 星期三,
		// written after the month, 月, the day, 日 and a comma.
		return d.getMonthValue() + "月" + d.getDayOfMonth() + "日," + WEEK[d.getDayOfWeek().getValue() - 1];
	}

	static void checkDay(Day7Activity week, int n, String weather, String high, String low, String wind, String force,
			int icon) {
		ListView days = (ListView) week.findViewById(R.id.stationList);
		// The row is built from the adapter with no recycled view, so it exists even if it is off
		// the screen.
		View row = days.getAdapter().getView(n, null, days);
		assertEquals(date(n) + "  ", ((TextView) row.findViewById(R.id.textviewStationId)).getText().toString());
		assertEquals("天气:" + weather + "  最高温度:" + high + " 最低温度:" + low + "  \n风向:" + wind + "  风力:" + force,
				((TextView) row.findViewById(R.id.textviewStationName)).getText().toString());
		assertEquals(icon, shadowOf(((ImageView) row.findViewById(R.id.weather_type_logo)).getDrawable())
				.getCreatedFromResId());
	}
}
