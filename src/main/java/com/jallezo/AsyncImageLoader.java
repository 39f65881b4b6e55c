/*
 * Loads Drawables from URLs on background threads and keeps them in memory, keyed by URL and held
 * through SoftReferences so the garbage collector can reclaim them. loadDrawable returns a cached
 * Drawable at once, or else returns null and starts a download. Each download posts its result
 * through a Handler created on the calling thread, so the callback runs on that thread's Looper.
 * loadDrawableNoCache always downloads but still fills the cache.
 */
package com.jallezo;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AsyncImageLoader { 
	private Map<String, SoftReference<Drawable>> imageCache = new ConcurrentHashMap<String, SoftReference<Drawable>>();
	public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
		// An entry whose Drawable was reclaimed falls through and is downloaded again.
		if (imageCache.containsKey(imageUrl)) { 
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			Drawable drawable = softReference.get();
			if (drawable != null) {
				return drawable;
			}
		}
		// The no-argument Handler binds to the caller's Looper, so callers must be on a thread
		// that has one, such as the main thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
			}
		};
		new Thread() {
			@Override
			public void run() {
				Drawable drawable = loadImageFromUrl(imageUrl);
				// A failed download caches nothing and never calls back.
				if(drawable != null){
					imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
					handler.sendMessage(handler.obtainMessage(0, drawable));
				}
			}
		}.start();
		// Null tells the caller the image will arrive later through the callback.
		return null;
	} 
	public Drawable loadDrawableNoCache(final String imageUrl, final ImageCallback imageCallback) {
 

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
			}
		};
		new Thread() {
			@Override
			public void run() {
				Drawable drawable = loadImageFromUrl(imageUrl);
				if(drawable != null){
					// Storing here lets later loadDrawable calls hit the cache.
					imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
					handler.sendMessage(handler.obtainMessage(0, drawable));
				}
			}
		}.start();
		return null;
	}
	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
	public static Drawable loadImageFromUrl(String picpath){
		InputStream inputStream = null;
		Drawable drawable = null;
		try {
			URLConnection connection = new URL(picpath).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			inputStream = (InputStream) connection.getContent();
		} catch (MalformedURLException e){
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// After a failed connection inputStream is null; exceptions here are printed and the
		// drawable, possibly null, is returned.
		try {
			drawable = Drawable.createFromStream(inputStream, "src");
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return drawable;
	}
	 
}
