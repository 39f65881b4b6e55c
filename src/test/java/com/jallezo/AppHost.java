package com.jallezo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.support.v4.content.FileProvider;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Test helper: the stand-in backend from stubs/, the app's launch, and waiting on its threads. */
public final class AppHost {
	static HttpServer server;
	static String base;

	/**
	 * Starts the stand-in server once and points the app's setting menu_pref at it. The first time
	 * in a test JVM it also launches the app once, so that the server's version reply sets
	 * Main.pic_pref (where pictures come from) before any screen loads a picture.
	 */
	public static String useBackend() throws Exception {
		serve();
		if (!base.equals(Main.pic_pref))
			launch().pause().stop().destroy();
		return base;
	}

	private static void serve() throws Exception {
		if (server == null) {
			// Host set-up: Android's URL.getContent() hands back the stream for any type, where
			// the JVM turns pictures into AWT image sources (AsyncImageLoader casts to InputStream).
			try {
				URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
					public Object getContent(URLConnection connection) throws IOException {
						return connection.getInputStream();
					}
				});
			} catch (Error alreadySet) {
			}
			server = BackendServer.start(0, new File(System.getProperty("stubs.data", "stubs/data")));
			base = BackendServer.baseUrl(server);
		}
		Context context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences("preferences", 0).edit().putString("menu_pref", base).commit();
		Main.pref = base;
		// Host: each test has its own data folder, but FileProvider keeps the roots it read first.
		Field roots = FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((Map<?, ?>) roots.get(null)).clear();
	}

	/**
	 * Launches MainGroup as the launcher does and waits until the home screen has its content:
	 * banner list, city, version reply and meishijia links saved in this test's settings.
	 */
	public static ActivityController<MainGroup> launch() throws Exception {
		serve();
		ActivityController<MainGroup> controller = Robolectric.buildActivity(MainGroup.class).setup();
		Context context = RuntimeEnvironment.getApplication();
		waitFor(() -> Main.pic_pref.equals(base) && MainGroup.getCityAndPref(context)
				&& Util.getPreferences(context, "videoDataString") != null
				&& Util.getPreferences(context, "dateFlag") != null
				&& Util.getPreferences(context, "meishijia") != null);
		return controller;
	}

	/** The embedded home screen. */
	public static Main home(MainGroup group) {
		return (Main) group.getLocalActivityManager().getActivity("Module1");
	}

	/** Runs the main looper until the condition holds (the app's threads post to it), at most 20 s. */
	public static void waitFor(BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			Thread.sleep(50);
		}
		fail("timed out waiting");
	}

	/** The texts of the visible TextViews (buttons included) under a view. */
	public static void texts(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), out);
	}

	/** The activity the given one started last, built and resumed with its intent. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		android.content.Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(type.getName()))
			fail("expected " + type.getName() + " started, got " + intent);
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
