/*
 * Drives the recipe search from two screens, Main's home box and SearchPage, by typing a key into
 * search_edit_text and clicking that screen's button. search returns the DisplaySearchMsg it
 * starts. The home test checks that screen's rows, sends one by SMS, adds it to the favourites,
 * reopens it from the favourite list and closes it. keyRules then runs the length and no-match
 * checks on the same screen.
 */
package com.jallezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Search from the home box and from SearchPage. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp") // tall enough that every result row is laid out
public class SearchTest {

	/** Home box → results; a row sends by SMS, becomes a favourite that opens again, returns; key rules. */
	@Test
	public void searchFromHomeBox() throws Exception {
		MainGroup group = AppHost.launch().get();
		Main home = AppHost.home(group);
		DisplaySearchMsg results = search(home, R.id.query_btn, "鸡蛋");
		ListView list = results.getListView();
		assertEquals(3, list.getChildCount());
		View row = list.getChildAt(0);
		// A row's texts are the name with a trailing newline, then ingredients, features and
		// method, then the labels of its three buttons.
		assertEquals(Arrays.asList("西红柿炒鸡蛋\n", "原料:番茄2个,鸡蛋3个", "特色:口味:酸甜 工艺:炒",
				"做法:1.鸡蛋加少许盐打散，热油炒成块盛出。 2.番茄切块下锅炒出汁，加盐和少许糖，倒回鸡蛋翻匀，撒葱花。", "短信发送", "加入收藏", "返回"),
				BrowseTest.texts(row));
		assertTrue(BrowseTest.texts(list.getChildAt(1)).contains("番茄蛋花汤\n"));
		assertTrue(BrowseTest.texts(list.getChildAt(2)).contains("鸡蛋灌饼\n"));

		row.findViewById(R.id.btn_send).performClick();
		Intent sms = shadowOf(results).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		// The SMS body is the name without its newline, a comma, then the other three texts run
		// together with no separator.
		assertEquals("西红柿炒鸡蛋,原料:番茄2个,鸡蛋3个特色:口味:酸甜 工艺:炒做法:1.鸡蛋加少许盐打散，热油炒成块盛出。 "
				+ "2.番茄切块下锅炒出汁，加盐和少许糖，倒回鸡蛋翻匀，撒葱花。", sms.getStringExtra("sms_body"));

		row.findViewById(R.id.btn_fav).performClick();
		assertEquals("已加入收藏!", ShadowToast.getTextOfLatestToast());
		home.findViewById(R.id.btnModule4).performClick();
		// AppHost.next follows the screen that the btnModule4 tap started, the favourite list,
		// which now holds one numbered entry.
		Activity favList = AppHost.next(home, DisplayFavListMsg.class);
		assertEquals(Arrays.asList("1. 西红柿炒鸡蛋"), BrowseTest.rows(favList));
		BrowseTest.click(favList, 0);
		DisplayMsg dish = BrowseTest.started(favList, DisplayMsg.class);
		assertEquals("西红柿炒鸡蛋", BrowseTest.text(dish, R.id.menu_title));
		assertEquals("取消收藏", BrowseTest.text(dish, R.id.fav_btn)); // DisplayMsg knows it as a favourite

		// The row still belongs to the results screen, so its return button finishes that screen.
		row.findViewById(R.id.btn_return).performClick();
		assertTrue(results.isFinishing());

		keyRules(home, R.id.query_btn);
	}

	/** SearchPage (SetListMsg's 搜索菜谱) runs the same search with the same rules. */
	@Test
	public void searchFromSearchPage() throws Exception {
		AppHost.useBackend();
		SearchPage page = Robolectric.buildActivity(SearchPage.class).setup().get();
		DisplaySearchMsg results = search(page, R.id.search_btn, "番茄");
		List<String> names = Arrays.asList(BrowseTest.texts(results.getListView().getChildAt(0)).get(0),
				BrowseTest.texts(results.getListView().getChildAt(1)).get(0));
		// 番茄 matches two dishes, and the first text of each row is its name with a trailing
		// newline.
		assertEquals(Arrays.asList("西红柿炒鸡蛋\n", "番茄蛋花汤\n"), names);
		assertEquals(2, results.getListView().getChildCount());
		keyRules(page, R.id.search_btn);
	}

	static DisplaySearchMsg search(Activity screen, int button, String key) throws Exception {
		((EditText) screen.findViewById(R.id.search_edit_text)).setText(key);
		screen.findViewById(button).performClick();
		return BrowseTest.started(screen, DisplaySearchMsg.class);
	}

	/** Keys of one or 16 characters toast and send nothing; a key that matches nothing toasts. */
	static void keyRules(Activity screen, int button) throws Exception {
		// 鸡 has one character and the other key sixteen, both outside the 2 to 7 that the toast
		// asks for.
		for (String key : new String[] { "鸡", "一二三四五六七八九十一二三四五六" }) {
			// The reset comes first so the assertion reads the toast of this click, not the one
			// left by the previous key.
			ShadowToast.reset();
			((EditText) screen.findViewById(R.id.search_edit_text)).setText(key);
			screen.findViewById(button).performClick();
			assertEquals("请输入2-7个长度查询关键字!", ShadowToast.getTextOfLatestToast());
		}
		((EditText) screen.findViewById(R.id.search_edit_text)).setText("榴莲披萨");
		screen.findViewById(button).performClick();
		// 榴莲披萨 has four characters, so it passes the length rule, and its toast comes only after
		// the search, hence the wait.
		AppHost.waitFor(() -> "没有搜索到结果!".equals(ShadowToast.getTextOfLatestToast()));
		// Null means no screen start is left queued, so none of the keys above opened results.
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
	}
}
