/*
 * Launches MainGroup and waits for the home screen's topic and dish preview to be filled. It then
 * prints every text AppHost.texts gathers from the window and saves a drawing of the window as a
 * PNG.
 */
package com.jallezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command: the stand-in server, MainGroup launched as on a device, the home
 * screen loaded; prints the visible texts and writes target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHome {
	@Test
	public void homeScreenShowsServerContent() throws Exception {
		MainGroup group = AppHost.launch().get();
		Main home = AppHost.home(group);
		TextView topic = (TextView) home.findViewById(R.id.tv_topic);
		TextView dish = (TextView) home.findViewById(R.id.preview_title);
		// Both titles are empty until filled after launch, so the wait ends only when each is
		// non-empty.
		AppHost.waitFor(() -> topic.getText().length() > 0 && dish.getText().length() > 0);
		View screen = group.getWindow().getDecorView();
		List<String> texts = new ArrayList<String>();
		AppHost.texts(screen, texts);
		System.out.println("Home screen texts: " + texts);
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		// The native graphics mode is what lets drawing on this canvas produce real pixels.
		screen.draw(new Canvas(bitmap));
		File png = new File("target/home.png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
		assertTrue(texts.contains("家常小炒"));
		// The topic line, whatever it says, must be among the gathered texts.
		assertTrue(texts.contains(topic.getText().toString()));
	}
}
