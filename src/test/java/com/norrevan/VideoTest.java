/*
 * Drives the video screens with ShadowMediaPlayer: VideoMain lists from the video tab and the
 * meishijia buttons, and PlayVideoActivity reached from a list, the home banner, a deep link and a
 * push. It also drives ShowImgActivity's random video. playable registers each URL with a duration
 * so the shadow player can prepare it, and shown fires surfaceCreated on the video surface's
 * callbacks as a device would. playing and single wait for STARTED, then compare the static
 * position, the data source and the title. PlayVideoActivity.position and VideoMain.videoMap are
 * static, so tests set or read them across screens.
 */
package com.norrevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v4.view.ViewPager;

import com.jallezo.AppHost;
import com.jallezo.Main;
import com.jallezo.MainGroup;
import com.jallezo.R;
import com.jallezo.VideoMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Video lists, the player from a list, from the home banner, a link and a push, and the random video. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

	@Test
	public void listsFromVideoTabAndMeishijiaButtons() throws Exception {
		MainGroup group = AppHost.launch().get();
		group.findViewById(R.id.btnModule6).performClick();
		open(group, "menu/video/", "b1.jpg", "hongshaorou.mp4", "三分钟学会红烧肉", "麻婆豆腐的家常做法");
		// VideoMain.videoMap is static and holds the last list loaded: six entries from the video
		// tab here, three after the meishijia lists below.
		assertEquals(6, VideoMain.videoMap.size());
		assertEquals("西红柿炒鸡蛋", VideoMain.videoMap.get("5").title);
		Main home = AppHost.home(group);
		home.findViewById(R.id.meishijia1).performClick();
		// Each meishijia button opens its own directory's list, with pictures under capture/ and
		// videos under media/.
		open(group, "meishijia/lzq/", "c1.jpg", "lzq1.mp4", "凉拌黄瓜", "拍蒜菠菜", "老醋花生");
		home.findViewById(R.id.meishijia2).performClick();
		open(group, "meishijia/ldb/", "c1.jpg", "ldb1.mp4", "手工水饺", "韭菜盒子", "发面包子");
		home.findViewById(R.id.meishijia3).performClick();
		open(group, "meishijia/dxxg/", "c1.jpg", "dxxg1.mp4", "红豆双皮奶", "芒果西米露", "蛋挞");
		home.findViewById(R.id.meishijia4).performClick();
		open(group, "meishijia/myll/", "c1.jpg", "myll1.mp4", "小米南瓜粥", "银耳莲子羹", "山药排骨汤");
		assertEquals(3, VideoMain.videoMap.size());
	}

	@Test
	public void listPlayerStepsSwipesAutoPlaysReplaysAndPauses() throws Exception {
		MainGroup group = AppHost.launch().get();
		group.findViewById(R.id.btnModule6).performClick();
		VideoMain list = open(group, "menu/video/", "b1.jpg", "hongshaorou.mp4", "三分钟学会红烧肉");
		// Every video in the list is made playable, so moving to any of them can prepare.
		playable(VideoMain.videoMap.values().stream().map(v -> v.videoUrl).toArray(String[]::new));
		ListView rows = list.getListView();
		shadowOf(rows).performItemClick(1);
		Intent intent = shadowOf(list).peekNextStartedActivity();
		// The tapped row index travels as the position extra.
		assertEquals(1, intent.getIntExtra("position", -1));
		PlayVideoActivity play = shown(AppHost.next(list, PlayVideoActivity.class));
		playing(play, 1);
		assertEquals("关闭连续播放", ((TextView) play.findViewById(R.id.auto_video_btn)).getText().toString());
		// swipe up: the next one; swipe down twice: back to the first, "到顶了"
		swipe(play, 600, 200);
		playing(play, 2);
		swipe(play, 200, 600);
		swipe(play, 200, 600);
		playing(play, 0);
		assertTrue(ShadowToast.showedToast("到顶了"));
		// Only one WatchProgress thread of this player may still run after all the switching.
		assertEquals(1, polling(play));
		play.findViewById(R.id.next_video_btn).performClick();
		playing(play, 1);
		// near its end the video stops and, 3 s later, the next one plays
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9000));
		// position is static, and the move to 2 is waited for rather than asserted at once.
		AppHost.waitFor(() -> PlayVideoActivity.position == 2);
		assertTrue(ShadowToast.showedToast("上下滑动查看更多视频"));
		playing(play, 2);
		// tap pauses, tap again goes on; replay starts over
		play.findViewById(R.id.surfaceView).performClick();
		// One tap on the surface pauses and shows record_play, and a second tap starts again.
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(play.mediaPlayer).getState());
		assertEquals(View.VISIBLE, play.findViewById(R.id.record_play).getVisibility());
		play.findViewById(R.id.surfaceView).performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(play.mediaPlayer).getState());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		play.findViewById(R.id.replay_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After 3 s of play, replay puts the position back near zero, below 100 ms.
		assertTrue(shadowOf(play.mediaPlayer).getCurrentPositionRaw() < 100);
		// the last one: next stays on it, "到底了"
		play.findViewById(R.id.next_video_btn).performClick();
		play.findViewById(R.id.next_video_btn).performClick();
		play.findViewById(R.id.next_video_btn).performClick();
		// Three taps from 2 reach 5, the last key of the six-entry map.
		playing(play, 5);
		play.findViewById(R.id.next_video_btn).performClick();
		// Next on the last video only toasts.
		assertEquals("到底了", ShadowToast.getTextOfLatestToast());
		playing(play, 5);
		play.mediaPlayer.release();
	}

	@Test
	public void singleVideoFromBannerLinkAndPush() throws Exception {
		// banner: position -1, so no next button and nothing follows the end
		MainGroup group = AppHost.launch().get();
		Main home = AppHost.home(group);
		ViewPager banner = (ViewPager) home.findViewById(R.id.vp);
		AppHost.waitFor(() -> banner.getChildCount() > 0);
		banner.getChildAt(0).performClick();
		Intent intent = shadowOf(home).peekNextStartedActivity();
		// The banner passes position -1, the value single expects for a lone video.
		assertEquals(-1, intent.getIntExtra("position", 0));
		playable(intent.getStringExtra("videoUrl"));
		PlayVideoActivity play = shown(AppHost.next(home, PlayVideoActivity.class));
		single(play, intent.getStringExtra("videoUrl"), intent.getStringExtra("title"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9000));
		// Near its end, the lone video pauses.
		AppHost.waitFor(() -> shadowOf(play.mediaPlayer).getState() == ShadowMediaPlayer.State.PAUSED);
		// Thread.sleep passes real time beyond the 3 s a list waits before moving on, and idle
		// then runs anything posted. Position still -1 and state still PAUSED show that nothing
		// followed.
		Thread.sleep(3500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(-1, PlayVideoActivity.position);
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(play.mediaPlayer).getState());
		play.mediaPlayer.release();
		// a link, also after a list was played (position left at 2); and one without a title
		String url = Main.pref + "media/link.mp4";
		playable(url);
		// position is left at 2 on purpose: single asserts -1, so opening by link must reset it.
		PlayVideoActivity.position = 2;
		single(shown(link("title=" + Uri.encode("链接里的视频") + "&videourl=" + Uri.encode(url))), url, "链接里的视频")
				.mediaPlayer.release();
		// A link without a title shows an empty description.
		single(shown(link("videourl=" + Uri.encode(url))), url, "").mediaPlayer.release();
		// a push: MainGroup started with its extras starts the player for that one video
		PlayVideoActivity.position = 2;
		// The push carries videourl in lower case, like the link query, while the banner's extra
		// is videoUrl.
		Intent push = new Intent(RuntimeEnvironment.getApplication(), MainGroup.class).putExtra("title", "推送的视频")
				.putExtra("videourl", url);
		MainGroup pushed = Robolectric.buildActivity(MainGroup.class, push).setup().get();
		// The player is looked for only after getCityAndPref returns true.
		AppHost.waitFor(() -> MainGroup.getCityAndPref(RuntimeEnvironment.getApplication()));
		single(shown(AppHost.next(pushed, PlayVideoActivity.class)), url, "推送的视频").mediaPlayer.release();
	}

	@Test
	public void pausedVideoStaysPausedWhenLeftAndIsReleasedAtTheEnd() throws Exception {
		// useBackend returns the base URL that the video path is added to.
		String url = AppHost.useBackend() + "media/link.mp4";
		playable(url);
		ActivityController<PlayVideoActivity> controller = Robolectric.buildActivity(PlayVideoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PlayVideoActivity.class).putExtra("title", "单个视频")
						.putExtra("videoUrl", url)).setup();
		PlayVideoActivity play = single(shown(controller.get()), url, "单个视频");
		play.findViewById(R.id.surfaceView).performClick();
		// Pausing and stopping the activity keep the paused player paused, and destroying it ends
		// the player.
		controller.pause().stop();
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(play.mediaPlayer).getState());
		controller.destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(play.mediaPlayer).getState());
	}

	@Test
	@Config(shadows = PreparedOnLooper.class)
	public void randomVideoPlaysAndNextAsksForAnother() throws Exception {
		// The home screen is launched before useBackend is called, and that call's base builds the
		// three camera URLs.
		Main home = AppHost.home(AppHost.launch().get());
		String base = AppHost.useBackend();
		String[] urls = { base + "media/camera1.mp4", base + "media/camera2.mp4", base + "media/camera3.mp4" };
		playable(urls);
		home.findViewById(R.id.btnModule13).performClick();
		ShowImgActivity show = shown(AppHost.next(home, ShowImgActivity.class));
		ShadowMediaPlayer player = shadowOf(show.mediaPlayer);
		AppHost.waitFor(() -> DataSource.toDataSource(urls[0]).equals(player.getDataSource())
				&& player.getState() == ShadowMediaPlayer.State.STARTED);
		TextView desc = (TextView) show.findViewById(R.id.descView);
		assertEquals("早市现做的煎饼果子", desc.getText().toString());
		show.findViewById(R.id.next_video_btn).performClick();
		AppHost.waitFor(() -> !DataSource.toDataSource(urls[0]).equals(player.getDataSource())
				&& player.getState() == ShadowMediaPlayer.State.STARTED);
		// Next picks one of the other two videos, so the test accepts either and checks the
		// matching description.
		int other = player.getDataSource().equals(DataSource.toDataSource(urls[1])) ? 1 : 2;
		assertEquals(DataSource.toDataSource(urls[other]), player.getDataSource());
		assertEquals(other == 1 ? "砂锅里咕嘟的羊肉汤" : "刚出炉的芝麻烧饼", desc.getText().toString());
		// the surface goes and comes back (home and return): the player is kept, not released
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(show.findViewById(R.id.surfaceView))).getFakeSurfaceHolder();
		// The callbacks are copied first, since a callback may change the holder's list while it
		// is walked.
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks()))
			callback.surfaceDestroyed(holder);
		shown(show);
		// After the surface is destroyed and created again, the same player is still STARTED.
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		// replay in an error state reloads off the main thread
		player.setState(ShadowMediaPlayer.State.ERROR);
		show.findViewById(R.id.replay_btn).performClick();
		AppHost.waitFor(() -> player.getState() == ShadowMediaPlayer.State.STARTED);
		assertTrue(PreparedOnLooper.preparedOn != Looper.getMainLooper().getThread());
		show.mediaPlayer.release();
	}

	/**
	 * Host set-up: on a device, prepare() called on another thread (ShowImgActivity's PlayThread)
	 * reports onPrepared on the looper the player was made on, the main one; Robolectric's calls
	 * it on the calling thread.
	 */
	@Implements(MediaPlayer.class)
	public static class PreparedOnLooper extends ShadowMediaPlayer {
		/**
		 * Holds the thread of the latest prepare call, read by the random video test.
		 */
		static Thread preparedOn;

		@Implementation
		protected void prepare() {
			preparedOn = Thread.currentThread();
			// onPrepared is posted to the shadow's handler instead of being run at once.
			getHandler().post(this::invokePreparedListener);
		}

		/** As on a device, seekTo in the error state throws. */
		@Implementation
		protected void seekTo(int msec) {
			// A seek in ERROR throws IllegalStateException instead of moving the position.
			if (getState() == State.ERROR)
				throw new IllegalStateException();
			super.seekTo(msec);
		}
	}

	/** The polling threads of this player that still run. */
	static int polling(PlayVideoActivity play) throws Exception {
		// this$0 is the field through which a WatchProgress, an inner-class thread, refers to its
		// PlayVideoActivity.
		Field outer = PlayVideoActivity.WatchProgress.class.getDeclaredField("this$0");
		outer.setAccessible(true);
		int count = 0;
		// Every live thread is checked, and only those of this activity count.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof PlayVideoActivity.WatchProgress && outer.get(t) == play)
				count++;
		return count;
	}

	/** Opens the link as the system would: resolved through the manifest, then started. */
	static PlayVideoActivity link(String query) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sylscheme://shylmenu/deeplink?" + query));
		// Resolution must land on PlayVideoActivity, which shows the manifest's filter accepts the
		// sylscheme link.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		assertEquals(PlayVideoActivity.class.getName(), info.activityInfo.name);
		return Robolectric.buildActivity(PlayVideoActivity.class, intent).setup().get();
	}

	/** Plays url alone: no next video, no continuous play. */
	static PlayVideoActivity single(PlayVideoActivity play, String url, String title) throws Exception {
		AppHost.waitFor(() -> shadowOf(play.mediaPlayer).getState() == ShadowMediaPlayer.State.STARTED);
		assertEquals(DataSource.toDataSource(url), shadowOf(play.mediaPlayer).getDataSource());
		assertEquals(title, ((TextView) play.findViewById(R.id.descView)).getText().toString());
		assertEquals(-1, PlayVideoActivity.position);
		// A lone video hides the next button but keeps its space, and removes the continuous-play
		// button.
		assertEquals(View.INVISIBLE, play.findViewById(R.id.next_video_btn).getVisibility());
		assertEquals(View.GONE, play.findViewById(R.id.auto_video_btn).getVisibility());
		return play;
	}

	/** Follows the intent to VideoMain for dir's l23.jsp: the first entry, the titles shown, the first picture. */
	static VideoMain open(Activity from, String dir, String picture, String video, String... titles) throws Exception {
		Intent intent = shadowOf(from).peekNextStartedActivity();
		// The URL is the failure message, so a mismatch shows what was requested.
		assertTrue(intent.getStringExtra("url"), intent.getStringExtra("url").startsWith(Main.pref + "/" + dir + "l23.jsp"));
		VideoMain list = AppHost.next(from, VideoMain.class);
		ListView rows = list.getListView();
		// Rows appear only after the list loads, hence the wait.
		AppHost.waitFor(() -> rows.getChildCount() > 0);
		VideoMain.VideoInfo first = VideoMain.videoMap.get("0");
		assertEquals(Main.pref + "/" + dir + "capture/" + picture, first.imgUrl);
		assertEquals(Main.pref + "media/" + video, first.videoUrl);
		List<String> texts = new ArrayList<String>();
		AppHost.texts(rows, texts);
		// Only the first titles.length texts are compared, since later rows may hold more.
		assertEquals(Arrays.asList(titles), texts.subList(0, titles.length));
		ImageView img = (ImageView) rows.getChildAt(0).findViewById(R.id.video_img);
		// The first row's picture must also load.
		AppHost.waitFor(() -> img.getDrawable() != null);
		return list;
	}

	static void playable(String... urls) {
		for (String url : urls)
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new MediaInfo(10000, 0));
	}

	/** The device creates the video surface. */
	static <T extends Activity> T shown(T activity) {
		SurfaceView view = (SurfaceView) activity.findViewById(R.id.surfaceView);
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks()))
			callback.surfaceCreated(holder);
		return activity;
	}

	static void playing(PlayVideoActivity play, int position) throws Exception {
		// The keys of videoMap are the positions as strings, e.g. "2" for 2.
		VideoMain.VideoInfo info = VideoMain.videoMap.get("" + position);
		AppHost.waitFor(() -> shadowOf(play.mediaPlayer).getState() == ShadowMediaPlayer.State.STARTED);
		assertEquals(position, PlayVideoActivity.position);
		assertEquals(DataSource.toDataSource(info.videoUrl), shadowOf(play.mediaPlayer).getDataSource());
		assertEquals(info.title, ((TextView) play.findViewById(R.id.descView)).getText().toString());
	}

	static void swipe(Activity activity, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		// The swipe is a down at fromY, a move halfway and an up at toY, 20 ms apart at x = 200.
		// For example, swipe(600, 200) passes 400 and ends 400 pixels higher, a swipe up.
		activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, fromY, 0));
		activity.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, (fromY + toY) / 2, 0));
		activity.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 200, toY, 0));
	}
}
