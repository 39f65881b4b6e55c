/*
 * Robolectric tests that drive the users' show screens against the local backend. The first test
 * opens the list from the main screen, checks the row titles, descriptions and scaled pictures,
 * opens a dish and switches between show types. The second test loads a cached picture straight
 * through ShowListAdapter. The third test goes through the upload form with a faked camera,
 * gallery and crop app, and reads back the files the backend wrote. `backend.uploadDir` points
 * uploads at a per-test temporary folder and is cleared after each test.
 */
package com.syvovan.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jallezo.AppHost;
import com.jallezo.DisplayMsg;
import com.jallezo.MainGroup;
import com.jallezo.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/** The users' dish shows (ShowMain) and their upload (UploadShowActivity). */
@RunWith(RobolectricTestRunner.class)
// LEGACY: under NATIVE, BitmapFactory.decodeFile needs the JVM flag --add-opens java.base/java.io=ALL-UNNAMED
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ShowTest {
	/**
	 * JUnit makes a fresh folder for each test and deletes it afterwards, so uploads from one run
	 * never count toward another run's pending files.
	 */
	@Rule
	public TemporaryFolder uploads = new TemporaryFolder();

	@After
	public void resetServer() {
		// Without this, BackendServer.uploadDir() would keep resolving to this test's deleted
		// folder instead of falling back to the tmpdir default.
		System.clearProperty("backend.uploadDir");
	}

	/** The titles of the rows the list shows. */
	static List<String> titles(ListView list) {
		// Each row is built through the adapter with no recycled view, so rows that are off screen
		// are counted too.
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.textName)).getText().toString());
		return out;
	}

	@Test
	public void showsOfEachTypeAndTheirDish() throws Exception {
		MainGroup group = AppHost.launch().get();
		group.findViewById(R.id.btnSearch).performClick();
		ShowMain shows = AppHost.next(group, ShowMain.class);
		ListView list = shows.getListView();
		// Waits until the list has an adapter and at least one laid-out row, so getChildAt(0)
		// below has a row to read.
		AppHost.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
		assertEquals(List.of("【 周末的红烧肉】", "【 第一次做麻婆豆腐】"), titles(list));
		TextView desc = (TextView) list.getChildAt(0).findViewById(R.id.textDesc);
		assertEquals("周末在家炖了一锅红烧肉，软糯不腻，全家都说好吃。", desc.getText().toString());
		// the row's picture comes from ShowImage.jsp (160x120), scaled to the screen's width
		ImageView picture = (ImageView) list.getChildAt(0).findViewById(R.id.textIcon);
		// The server picture is 160x120, so a width-scaled copy keeps a 3:4 height, e.g. width 480
		// gives height 360 (integer division).
		int width = shows.getResources().getDisplayMetrics().widthPixels;
		AppHost.waitFor(() -> picture.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == width);
		assertEquals(width * 3 / 4, ((BitmapDrawable) picture.getDrawable()).getBitmap().getHeight());

		// a tap opens the show's dish
		list.performItemClick(list.getChildAt(0), 0, 0);
		// AppHost.next is only reached once the item click has really started an activity.
		AppHost.waitFor(() -> shadowOf(shows).peekNextStartedActivity() != null);
		DisplayMsg dish = AppHost.next(shows, DisplayMsg.class);
		assertTrue(dish.getIntent().getStringExtra("data").contains("红烧肉"));

		// the type buttons reload the list (type 2's first show, description under 11 characters,
		// is left out); a show without a dish path opens nothing
		int[] types = { R.id.type_zaocan, R.id.type_wucan, R.id.type_wancan };
		String[] first = { "【 早餐鸡蛋灌饼】", "【 午饭鱼香肉丝】", "【 晚饭冬瓜排骨汤】" };
		// The expected title is copied into a local per pass so the waitFor lambda can capture it;
		// the wait ends when the reload has replaced the first row.
		for (int t = 0; t < 3; t++) {
			shows.findViewById(types[t]).performClick();
			String expected = first[t];
			AppHost.waitFor(() -> titles(list).get(0).equals(expected));
			assertEquals(2, list.getAdapter().getCount());
		}
		assertEquals("【 一家人的晚饭】", titles(list).get(1));
		// The row is passed with position 1 and id 1; this is the show that has no dish path.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		AppHost.waitFor(() -> shows.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
		// getNextStartedActivity also removes what it returns; null means the click started no
		// activity once loading finished.
		assertNull(shadowOf(shows).getNextStartedActivity());
	}

	@Test
	public void rowPictureAsWideAsTheScreen() throws Exception {
		// A bare activity supplies only the display width; no app screen is involved.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		File cached = uploads.newFile("cached.jpg");
		try (OutputStream out = new FileOutputStream(cached)) {
			// The cached file is already exactly screen-wide at 3:4, e.g. 480x360.
			Bitmap.createBitmap(width, width * 3 / 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ImageView picture = new ImageView(activity);
		ShowListAdapter.loadImageFromFilePath(activity, cached.getPath(), picture);
		Bitmap shown = ((BitmapDrawable) picture.getDrawable()).getBitmap();
		assertEquals(width, shown.getWidth());
		// The bitmap the view shows must still be usable after loading.
		assertFalse(shown.isRecycled());
	}

	/** Acts as the camera or crop app: writes a JPEG to the request's output and answers OK. */
	static void answer(UploadShowActivity upload, IntentForResult request, int width) throws Exception {
		// The activity must hand the camera or crop app a content URI from its own FileProvider,
		// not a raw file path.
		Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("com.jallezo.fileprovider", output.getAuthority());
		Bitmap photo = Bitmap.createBitmap(width, width * 3 / 4, Bitmap.Config.ARGB_8888);
		// A solid fill gives the JPEG real pixel data to encode.
		photo.eraseColor(0xffcc6633);
		// the FileProvider's path picupload/<name> is that file under the app's files
		try (OutputStream out = new FileOutputStream(new File(upload.getFilesDir(), output.getPath()))) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The result carries no data intent, because the picture already sits at EXTRA_OUTPUT.
		shadowOf(upload).receiveResult(request.intent, Activity.RESULT_OK, null);
	}

	static void send(UploadShowActivity upload, String title, String desc) {
		((EditText) upload.findViewById(R.id.title_text)).setText(title);
		((EditText) upload.findViewById(R.id.desc_text)).setText(desc);
		upload.findViewById(R.id.send_show).performClick();
	}

	@Test
	public void uploadShowFromCameraAndGallery() throws Exception {
		// Set before useBackend so the server's us.jsp handler stores pending uploads inside the
		// temporary folder.
		System.setProperty("backend.uploadDir", uploads.getRoot().getPath());
		AppHost.useBackend();
		// the device has a camera app
		ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Camera");
		IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
		capture.addCategory(Intent.CATEGORY_DEFAULT);
		// The camera activity and its capture filter are registered with the shadow package
		// manager, and CAMERA is granted up front, so taking a photo launches straight to the
		// capture request.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, capture);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

		ShowMain shows = Robolectric.buildActivity(ShowMain.class).setup().get();
		shows.findViewById(R.id.upload_menu).performClick();
		UploadShowActivity upload = AppHost.next(shows, UploadShowActivity.class);

		// refused: short title, short description, no photo
		String[][] refused = { { "菜", "好吃好吃", "菜名太短" }, { "红烧肉", "好", "描述内容太短" }, { "红烧肉", "好吃好吃", "请选择图片" } };
		for (String[] r : refused) {
			send(upload, r[0], r[1]);
			assertEquals(r[2], ShadowToast.getTextOfLatestToast());
		}

		// camera: the photo goes to the file the activity made, shared through the FileProvider
		shadowOf(upload).clickMenuItem(R.id.action_take_photo);
		IntentForResult shot = shadowOf(upload).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		// A 1600x1200 photo is written; the preview keeps 1600, while the stored file below is
		// 800x600.
		answer(upload, shot, 1600);
		ImageView preview = (ImageView) upload.findViewById(R.id.previewImg);
		assertEquals(1600, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());

		// The 午餐 button is stored as type=3 in show.txt.
		upload.findViewById(R.id.type_wucan).performClick();
		send(upload, "午饭红烧肉", "周末在家炖的红烧肉");
		AppHost.waitFor(() -> "上传成功,管理员审核后即可展示!".equals(ShadowToast.getTextOfLatestToast()));
		// A successful send clears both fields.
		assertEquals("", ((EditText) upload.findViewById(R.id.title_text)).getText().toString());
		assertEquals("", ((EditText) upload.findViewById(R.id.desc_text)).getText().toString());
		// The backend makes one folder under pending/ for each upload.
		File[] pending = new File(BackendServer.uploadDir(), "pending").listFiles();
		assertEquals(1, pending.length);
		String info = new String(Files.readAllBytes(new File(pending[0], "show.txt").toPath()), "UTF-8");
		assertTrue(info, info.contains("type=3\ntitle=午饭红烧肉\ndesc=周末在家炖的红烧肉\nuser_id="
				+ com.jallezo.Main.getUserId(upload) + "\n"));
		// file= is the last line of show.txt; the name starts 5 characters after the key, and trim
		// drops the trailing newline.
		String picture = info.substring(info.indexOf("file=") + 5).trim();
		Bitmap sent = BitmapFactory.decodeFile(new File(pending[0], picture).getPath());
		assertEquals(800, sent.getWidth());
		assertEquals(600, sent.getHeight());

		// a second upload screen, its type untouched (手艺): gallery, then crop into a file of the app's
		shows.findViewById(R.id.upload_menu).performClick();
		upload = AppHost.next(shows, UploadShowActivity.class);
		preview = (ImageView) upload.findViewById(R.id.previewImg);
		shadowOf(upload).clickMenuItem(R.id.action_choose);
		IntentForResult pick = shadowOf(upload).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// A gallery-style content URI; the activity passes it on as the crop request's data.
		Uri chosen = Uri.parse("content://media/external/images/media/7");
		shadowOf(upload).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(chosen));
		IntentForResult crop = shadowOf(upload).getNextStartedActivityForResult();
		assertEquals(chosen, crop.intent.getData());
		answer(upload, crop, 800);
		assertEquals(800, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
		// the server answers an error: the user is told so and keeps the form to send again
		ShadowToast.reset();
		String base = com.jallezo.Main.pref;
		// Appending /missing makes the upload request miss the server's handler, so it gets an
		// error reply.
		com.jallezo.Main.pref = base + "/missing";
		send(upload, "早餐", "一碗小米粥");
		AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// Restored before the assertions, so the retry below reaches the real address.
		com.jallezo.Main.pref = base;
		assertEquals("上传失败,请稍后重试!", ShadowToast.getTextOfLatestToast());
		// A failed send leaves the form filled so it can be sent again.
		assertEquals("早餐", ((EditText) upload.findViewById(R.id.title_text)).getText().toString());
		ShadowToast.reset();
		send(upload, "早餐", "一碗小米粥");
		AppHost.waitFor(() -> "上传成功,管理员审核后即可展示!".equals(ShadowToast.getTextOfLatestToast()));
		pending = new File(BackendServer.uploadDir(), "pending").listFiles();
		assertEquals(2, pending.length);
		// The listing order of the two folders is not fixed, so both texts are joined before the
		// type=1 check.
		String infos = new String(Files.readAllBytes(new File(pending[0], "show.txt").toPath()), "UTF-8")
				+ new String(Files.readAllBytes(new File(pending[1], "show.txt").toPath()), "UTF-8");
		assertTrue(infos, infos.contains("type=1\ntitle=早餐\n"));
	}
}
