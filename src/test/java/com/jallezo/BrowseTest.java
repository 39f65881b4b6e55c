package com.jallezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Browse categories to a dish, the dish detail, favourites. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp") // tall enough that every list row is laid out
public class BrowseTest {

	/** 菜谱分类 → Main1 → Main2 → Main3Express → DisplayMsg; favourite added, listed, reopened, removed. */
	@Test
	public void browseToDishThenFavouriteIt() throws Exception {
		MainGroup group = AppHost.launch().get();
		group.findViewById(R.id.btnNenu).performClick();
		Main1 main1 = AppHost.next(group, Main1.class);
		assertEquals(Arrays.asList("1. 家常菜", "2. 汤粥点心"), rows(main1));
		click(main1, 0);
		Main2 main2 = AppHost.next(main1, Main2.class);
		assertEquals(Arrays.asList("1. 素菜", "2. 肉类"), rows(main2));
		assertEquals("家常菜", text(main2, R.id.menu_title));
		click(main2, 0);
		Main3Express main3 = AppHost.next(main2, Main3Express.class);
		AppHost.waitFor(() -> Main3Express.mDataAll.get("0") != null); // the ad in the free row 0
		assertEquals("类别:家常菜 → 素菜", text(main3, R.id.menu_title));
		assertEquals(Arrays.asList("广告", "NO:1|地三鲜", "NO:2|西红柿炒鸡蛋", "NO:3|麻婆豆腐"), rows(main3));
		click(main3, 2);
		DisplayMsg dish = started(main3, DisplayMsg.class);
		assertEquals("西红柿炒鸡蛋", text(dish, R.id.menu_title));
		List<String> header = texts(dish.getListView().getChildAt(0));
		assertTrue(header.containsAll(Arrays.asList("西红柿炒鸡蛋", "番茄2个,鸡蛋3个", "葱花,盐,糖", "简单", "2人", "酸甜",
				"10分钟", "番茄去皮口感更好。")));
		assertEquals(Arrays.asList("步骤1:", "鸡蛋加少许盐打散，热油炒成块盛出。"), texts(dish.getListView().getChildAt(1)));
		assertEquals(4, dish.getListView().getCount()); // header, two steps, ad row
		AppHost.waitFor(() -> picture(dish, 0, R.id.preview_image) && picture(dish, 1, R.id.step_img)
				&& picture(dish, 2, R.id.step_img) && shadowFits(dish, 1));

		Activity favList = favourite(group, dish, "取消收藏", "已收藏:西红柿炒鸡蛋");
		assertEquals(Arrays.asList("1. 西红柿炒鸡蛋"), rows(favList));
		click(favList, 0);
		DisplayMsg again = started(favList, DisplayMsg.class);
		assertEquals("西红柿炒鸡蛋", text(again, R.id.menu_title));
		AppHost.waitFor(() -> shadowFits(again, 1)); // the pictures now come from the cache
		favList = favourite(group, again, "收藏", "已取消收藏:西红柿炒鸡蛋");
		assertNull(((DisplayFavListMsg) favList).getListAdapter());
	}

	/** Main3, the older dish list, takes the same extras and opens the same detail. */
	@Test
	public void olderDishListOpensDish() throws Exception {
		AppHost.useBackend();
		Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("layer", "3").putExtra("type", "面点")
				.putExtra("type_parent1", "汤粥点心").putExtra("typeUrlEncode",
						URLEncoder.encode("menu_source/汤粥点心", "GBK") + URLEncoder.encode("/面点", "GBK"));
		Main3 main3 = Robolectric.buildActivity(Main3.class, intent).setup().get();
		AppHost.waitFor(() -> main3.getListAdapter() != null);
		assertEquals(Arrays.asList("NO:1|葱油饼", "NO:2|鸡蛋灌饼"), rows(main3));
		click(main3, 1);
		DisplayMsg dish = started(main3, DisplayMsg.class);
		assertEquals("鸡蛋灌饼", text(dish, R.id.menu_title));
		// step 2 has two pictures: both load, the third place stays hidden
		AppHost.waitFor(() -> picture(dish, 2, R.id.step_img) && picture(dish, 2, R.id.step_img2));
		assertEquals(View.GONE, dish.getListView().getChildAt(2).findViewById(R.id.step_img3).getVisibility());
		highlightFollowsTap(main3);
	}

	/** Rows shown again keep nothing of their last use: the highlight of a tap, a dish's picture. */
	@Test
	public void rowsShownAgainKeepNothingOfTheirLastUse() throws Exception {
		MainGroup group = AppHost.launch().get();
		highlightFollowsTap(SettingsTest.settingsTab(group));
		group.findViewById(R.id.btnNenu).performClick();
		highlightFollowsTap(AppHost.next(group, Main1.class));

		String dishPath = URLEncoder.encode("menu_source/汤粥点心/面点/鸡蛋灌饼", "GBK").replace("%2F", "/");
		SQLiteDatabase db = new DatabaseHelper(group).getWritableDatabase();
		for (String path : new String[] { dishPath, "menu_source/none" })
			db.execSQL("insert into fav(msg,type) values(?,?)", new Object[] { path, "菜" });
		DisplayFavListMsg favList = Robolectric.buildActivity(DisplayFavListMsg.class).setup().get();
		ListView list = favList.getListView();
		AppHost.waitFor(() -> list.getChildCount() == 2);
		int withPicture = Arrays.asList(favList.main2TypePath).indexOf(dishPath);
		View row = list.getChildAt(withPicture);
		ImageView image = (ImageView) row.findViewById(R.id.textIcon);
		AppHost.waitFor(() -> !square(image)); // the dish's picture is 4:3, the placeholder square
		list.getAdapter().getView(1 - withPicture, row, list); // the row now shows the dish with no picture
		assertTrue(square(image));
	}

	/** A picture fetch that breaks off leaves no file in the cache; one that gets no answer gives up. */
	@Test
	public void brokenPictureFetchesLeaveNothingAndEnd() throws Exception {
		ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try {
				Socket first = server.accept();
				first.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n5\r\nhello\r\n".getBytes());
				first.close();
				Socket second = server.accept(); // gets no answer for 40 s
				Thread.sleep(40000);
				server.close(); // before the close, so that no retry connects
				second.close();
			} catch (Exception e) {
			}
		}).start();
		String url = "http://127.0.0.1:" + server.getLocalPort() + "/menu/x/preview.jpg";
		File cache = Files.createTempDirectory("menu_cache").toFile();
		assertNull(new AsyncImageLoader2(cache, RuntimeEnvironment.getApplication()).getImageURI(url, cache));
		assertEquals(0, cache.list().length);
		long start = System.currentTimeMillis();
		assertNull(AsyncImageLoader.loadImageFromUrl(url));
		assertTrue(System.currentTimeMillis() - start < 30000); // the 15 s read timeout ends it
		server.close();
	}

	/** Taps rows 0 and 1 of a list screen: once the rows are laid out again, only row 1 is highlighted. */
	static void highlightFollowsTap(ListActivity activity) throws Exception {
		ListView list = activity.getListView();
		for (int row = 0; row <= 1; row++) {
			click(activity, row);
			AppHost.waitFor(() -> !list.isLayoutRequested());
			assertEquals(Color.WHITE, ((ColorDrawable) list.getChildAt(row).getBackground()).getColor());
		}
		assertNotEquals(Color.WHITE, ((ColorDrawable) list.getChildAt(0).getBackground()).getColor());
	}

	static boolean square(ImageView image) {
		return image.getDrawable().getIntrinsicWidth() == image.getDrawable().getIntrinsicHeight();
	}

	/** The step picture's shadow has the picture's laid-out size plus 20 each way. */
	static boolean shadowFits(DisplayMsg dish, int row) {
		View step = dish.getListView().getChildAt(row);
		View image = step.findViewById(R.id.step_img), shadow = step.findViewById(R.id.step_img_bg);
		return image.getHeight() > 0 && shadow.getLayoutParams().width == image.getWidth() + 20
				&& shadow.getLayoutParams().height == image.getHeight() + 20;
	}

	/** Menu's parsing, DisplayMsgAdapter2's blanks and its hiding of empty header fields and pictures. */
	@Test
	public void recipeTextRules() throws Exception {
		String text = "菜名：测试菜_9\n工艺：炒\n难度:\n可供食用人数:2人\n口味:麻辣\n主料:猪肉200克葱2根\n辅料:无\n步骤1:切 肉\n"
				+ "步骤2:下锅`~pic0001\r\n步骤3:装盘`~pic0001`~pic0002`~pic0003\r\n烹饪技巧:暂无\n";
		Menu menu = new Menu(text);
		assertEquals(Arrays.asList("测试菜_9", "炒", "", "2人", "麻辣", "", ""), Arrays.asList(menu.caiming, menu.gongyi,
				menu.nandu, menu.renshu, menu.kouwei, menu.fuliao, menu.pengrenjiqiao));
		assertEquals(3, menu.stepMaps.size());
		assertEquals("切 肉|||", step(menu, 0));
		assertEquals("下锅|pic0001||", step(menu, 1));
		assertEquals("装盘|pic0001|pic0002|pic0003", step(menu, 2));

		String[] words = { "少许", "适量" };
		assertEquals("盐少许 糖适量 ", DisplayMsgAdapter2.addBlank("盐少许糖适量", words));
		assertEquals("盐少许 糖", DisplayMsgAdapter2.addBlank("盐少许 糖", words));
		assertEquals("", DisplayMsgAdapter2.addBlank(null, words));
		assertEquals("猪肉200克 葱2根 姜根", DisplayMsgAdapter2.addBlank2("猪肉200克葱2根姜根", new String[] { "克", "根" }));

		AppHost.useBackend();
		Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("path", "menu_source%2Fx%2Fy").putExtra("data", text);
		DisplayMsg dish = Robolectric.buildActivity(DisplayMsg.class, intent).setup().get();
		ListView list = dish.getListView();
		AppHost.waitFor(() -> list.getChildCount() == 5);
		assertEquals("测试菜", text(dish, R.id.menu_title));
		// one-character 工艺, empty 难度 and 烹饪时间, 辅料 无 and 烹饪技巧 暂无 are hidden
		assertEquals(Arrays.asList("测试菜", "主料:", "猪肉200克 葱2根 ", "可供食用人数:", "2人", "口味:", "麻辣"),
				texts(list.getChildAt(0)));
		assertEquals(Arrays.asList("步骤1:", "切肉"), texts(list.getChildAt(1)));
		int[] places = { R.id.step_img, R.id.step_img2, R.id.step_img3 }, shown = { 0, 1, 3 };
		for (int row = 1; row <= 3; row++)
			for (int i = 0; i < 3; i++)
				assertEquals(i < shown[row - 1] ? View.VISIBLE : View.GONE,
						list.getChildAt(row).findViewById(places[i]).getVisibility());
		assertEquals(Main.get_pic_pref() + "/menu/menu_source/x/y/pic0003_ok.jpg",
				list.getChildAt(3).findViewById(R.id.step_img3).getTag());
	}

	/** Main3Express keeps rows 0, 20, 40 free for ads and numbers the dishes around them; a failed load toasts. */
	@Test
	public void dishListKeepsEveryTwentiethRowForAnAd() throws Exception {
		AppHost.useBackend();
		Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("typeUrlEncode", "menu_source%2Fnone");
		Main3Express main3 = Robolectric.buildActivity(Main3Express.class, intent).setup().get();
		AppHost.waitFor(() -> "提取数据失败,请检查网络...".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(main3.getListAdapter());
		StringBuilder reply = new StringBuilder("菜1_12");
		for (int i = 2; i <= 41; i++)
			reply.append("`~菜").append(i);
		Field field = Main3Express.class.getDeclaredField("mHandler");
		field.setAccessible(true);
		Handler handler = (Handler) field.get(main3);
		handler.sendMessage(handler.obtainMessage(1, reply.toString()));
		List<String> rows = rows(main3); // row 0 holds the ad once it has loaded
		assertEquals(44, rows.size());
		assertEquals(Arrays.asList("NO:1|菜1", "NO:19|菜19", "NO:20", "NO:20|菜20", "NO:38|菜38", "NO:40", "NO:39|菜39",
				"NO:41|菜41"), Arrays.asList(rows.get(1), rows.get(19), rows.get(20), rows.get(21), rows.get(39),
						rows.get(40), rows.get(41), rows.get(43)));
	}

	/** Taps the dish's top-right button, then opens the favourites from the home screen. */
	static Activity favourite(MainGroup group, DisplayMsg dish, String button, String toast) {
		dish.findViewById(R.id.fav_btn).performClick();
		assertEquals(button, text(dish, R.id.fav_btn));
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		Main home = AppHost.home(group);
		home.findViewById(R.id.btnModule4).performClick();
		return AppHost.next(home, DisplayFavListMsg.class);
	}

	static String step(Menu menu, int no) {
		Menu.Step s = menu.stepMaps.get(no);
		return s.stepContent + "|" + s.stepImg + "|" + s.stepImg2 + "|" + s.stepImg3;
	}

	static boolean picture(DisplayMsg dish, int row, int id) {
		ImageView image = (ImageView) dish.getListView().getChildAt(row).findViewById(id);
		return image.getVisibility() == View.VISIBLE && image.getDrawable() != null;
	}

	/** Waits until the activity has started one of the given type, then builds it. */
	static <T extends Activity> T started(Activity from, Class<T> type) throws Exception {
		AppHost.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		T next = AppHost.next(from, type);
		AppHost.waitFor(() -> ((ListActivity) next).getListView().getChildCount() > 0);
		return next;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		AppHost.texts(view, out);
		return out;
	}

	/** The rows of a list screen once loaded, each as its visible texts joined by |. */
	static List<String> rows(Activity activity) throws Exception {
		ListView list = ((ListActivity) activity).getListView();
		AppHost.waitFor(() -> list.getAdapter() != null);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			out.add(String.join("|", texts(list.getAdapter().getView(i, null, list))));
		return out;
	}

	static void click(Activity activity, int position) {
		ListView list = ((ListActivity) activity).getListView();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}
}
