package com.jallezo;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Disk cache with one file per image URL, named by the MD5 of the URL plus its extension (that of
 * the last path part; none when it has no '.')
 */
public class AsyncImageLoader2 {
 
	File cache;
	Context mContext;
	public AsyncImageLoader2(File cache,Context c){
		this.cache = cache;
		this.mContext = c;
	}
 
	/**
	 * returns the cached file path, or null after starting a download whose path reaches
	 * imageCallback on this thread's Looper, only on success
	 */
	public String loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
		 	
			String fileNameRemote  = imageUrl;
			String fileMD5 = MD5.getMD5(fileNameRemote);
			int pos = fileNameRemote.lastIndexOf(".");
			String extension = pos > fileNameRemote.lastIndexOf("/") ? fileNameRemote.substring(pos) : "";
			fileMD5 = fileMD5 + extension;
			File f = new File(cache,fileMD5);
			// oneMenu previews are always fetched again instead of read from the cache
			if(f.exists()){ 
				if(imageUrl.indexOf("oneMenu") <= 0 || imageUrl.indexOf("preview.jpg") <= 0){
			 		return f.getAbsolutePath();
				} 
			} 
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message message) {
					imageCallback.imageLoaded((String) message.obj, imageUrl);
				}
			};
			new Thread() {
				@Override
				public void run() {
					String filePath = getImageURI(imageUrl,cache);
					if(filePath != null){
						handler.sendMessage(handler.obtainMessage(0, filePath));
					}
				}
			}.start();
		 	
		return null;
	} 
	 /**
	  * blocks on the network; returns the saved file path, or null on any error
	  */
	 public String getImageURI(String imageURL,File cachePathFile) {
		 	String uri = null;
		 	HttpURLConnection conn  = null;
		 	try {
	 
				// named from the URL as passed, before the re-encoding below, so it matches the
				// file loadDrawable checks
				String fileNameRemote  = imageURL;
				String fileMD5 = MD5.getMD5(fileNameRemote);
				int pos = fileNameRemote.lastIndexOf(".");
				String extension = pos > fileNameRemote.lastIndexOf("/") ? fileNameRemote.substring(pos) : "";
				fileMD5 = fileMD5 + extension;
				File f = new File(cachePathFile,fileMD5);
				
				// this host expects UTF-8 encoded paths instead of GBK
				if(Main.get_pic_pref().indexOf("myqcloud") > 0){
					// if re-encoding fails, the GBK URL is used unchanged
					try{
						String utf8Url = URLDecoder.decode(imageURL,"GBK");
						utf8Url = URLEncoder.encode(utf8Url,"utf-8");
						utf8Url = utf8Url.replace("%2F", "/");
						// URLEncoder also encodes '/' and ':', so both are restored to keep the
						// scheme and path intact
						utf8Url = utf8Url.replace("%3A", ":");
						// a space is %20 in a path, and the query keeps its separators
						utf8Url = utf8Url.replace("+", "%20").replace("%3F", "?").replace("%3D", "=").replace("%26", "&");
						imageURL = utf8Url;
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				 
				conn = (HttpURLConnection) new URL(imageURL)
						.openConnection();
				conn.setConnectTimeout(35 * 1000);
				conn.setRequestProperty("Connection", "close");
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				InputStream is = conn.getInputStream();
 
				FileOutputStream fos = new FileOutputStream(f);
				byte bt[] = new byte[20 * 1024];
				int len;
				try {
					while ((len = is.read(bt)) != -1) {
						fos.write(bt, 0, len);
					}
				} catch (Exception e) {
					// a partial file would later be taken for the cached picture
					fos.close();
					is.close();
					conn.disconnect();
					f.delete();
					throw e;
				}
				try{
					fos.close();
					is.close();
					conn.disconnect();
				}catch(Exception e){
					e.printStackTrace();
				}
 
				uri = f.getAbsolutePath();
			} catch (Exception e) {
				e.printStackTrace();
				uri = null;
			}
			return uri;
		}
	
	public interface ImageCallback {
		public void imageLoaded(String filePath, String imageUrl);
	}
	 
}
