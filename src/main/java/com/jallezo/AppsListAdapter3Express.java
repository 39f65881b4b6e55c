/*
 * Serves rows for a ListView from Main3Express.mDataAll, which is looked up by the row position
 * turned into a string. Positions divisible by 20, including 0, are ad slots: they show a stored
 * TTNativeExpressAd's view, or a placeholder with the position number. Every other position holds
 * a file name, which the adapter shows as a numbered title and a preview picture. The picture URL
 * is passed to AsyncImageLoader2, which either returns a cached file path at once or reports it
 * later through a callback.
 */
package com.jallezo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLEncoder;

public class AppsListAdapter3Express extends BaseAdapter {  
	
	private Context mContext;
	String[] main2TypePath;
	private String typeUrlEncode = "-100";
	/**
	 * Row index drawn with a white background; -1 matches no row.
	 */
	private int selectItem = -1;
	private AsyncImageLoader2 asyncImageLoader;
	File cache;
	ListView listView;
	
	public AppsListAdapter3Express(Context c,
			String typeUrlEncode,File cache,ListView listView) {   
		mContext = c; 
		this.typeUrlEncode = typeUrlEncode;
		asyncImageLoader = new AsyncImageLoader2(cache,c);
		this.cache = cache;
		this.listView = listView;
	}   

	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}
 
	public int getCount() {
		return Main3Express.mDataAll.size();
	}
 
	/**
	 * Returns the position itself, not the stored entry.
	 */
	public Object getItem(int position) {
		return position;
	}
 

	public long getItemId(int position) {
		return position;
	}
	private ViewGroup viewgroup;
	public 
	View getView(int position, View convertView, ViewGroup parent) { 
		Util.debug3("getView position:"+position);
		// every 20th row is reserved for an express ad
		if (position%20 != 0){
			Util.debug3("getView position getNormalView:"+position);
			return getNormalView(convertView,parent,position);
		}else{
			Util.debug3("ad  View:"+position);
			Util.debug3("!!!not getNormalView 广告为空:"+position);
			Util.debug3("!!!not getNormalView view为空:"+position);
			final ViewHolderAD viewHolder = new ViewHolderAD();  
			View view = ((Activity)mContext).getLayoutInflater().inflate(
					R.layout.type_row3_ad_null, null);
			viewHolder.textView = (TextView) view.findViewById(R.id.textName);
			viewHolder.textView.setText("NO:"+position);
			// Returning the SDK's express view discards the placeholder inflated above.
			TTNativeExpressAd  ad = (TTNativeExpressAd)Main3Express.mDataAll.get(""+position);
			if (ad != null){
				Util.debug3("!!!not getNormalView 广告不为空:"+position);
				return ad.getExpressAdView();
			}else{
				Util.debug3("2022!!!not getNormalView 广告为空:"+position);
			}
			// Reached only when no ad is stored for this slot, so the placeholder with its number
			// is shown.
			view.setTag(viewHolder);
			return view;
		}
	} 
	 
	private View getNormalView(View convertView,ViewGroup parent,int position){
		// convertView is ignored, so each call inflates a fresh row; the holder tag is set but
		// never read back.
		final ViewHolder holder = new ViewHolder(); 
		View view = ((Activity)mContext).getLayoutInflater().inflate(
				R.layout.type_row3, null);
		holder.textView = (TextView) view.findViewById(R.id.textName);
		holder.imageView = (ImageView) view.findViewById(R.id.textIcon);
		holder.textSlide = (TextView) view.findViewById(R.id.textSlide); 
		view.setTag(holder);   
		
 
		try { 
 
			String fileName = (String) Main3Express.mDataAll.get(""+position); 
			// Only the part before the first "_" is shown, so "song_12" displays "song"; a name
			// without "_" shows whole.
			String fileNameReal = fileName.split("_")[0];
			// skip the ad rows that precede this position when numbering
			int ii=position/20-1;
			int js = position - ii;
			holder.textView.setText("NO:"+(js-1)); 
			holder.textSlide.setText(fileNameReal); 

			fileName = "/" + fileName;
			// Example: "a_b" becomes "/a_b", is GBK-encoded to "%2Fa_b", and the slash is
			// restored, giving typeUrlEncode + "/a_b".
			String fileName2 = typeUrlEncode + URLEncoder.encode(fileName, "GBK");
			fileName2 = fileName2.replace("%2F", "/");
			String url = Main.get_pic_pref()+"/menu/" + fileName2
					+ "/preview.jpg"; 
			// The URL tag lets the later callback find this ImageView in listView; if the row has
			// left the list, the lookup returns null and the picture is dropped.
			holder.imageView.setTag(url);
			holder.imageView.setImageResource(R.drawable.p00);
			// A non-null return is an existing cached file, drawn at once below; null means a
			// download thread will call back on success.
			String filePath = asyncImageLoader.loadDrawable(url, new AsyncImageLoader2.ImageCallback(){

				public void imageLoaded(String filePath, String imageUrl) {
					ImageView imageViewByTag = (ImageView) listView
							.findViewWithTag(imageUrl);
					if (imageViewByTag != null) {
						loadImageFromFilePath(filePath,imageViewByTag);
						
					} 
				}
				
			});
			if (filePath != null) {
				loadImageFromFilePath(filePath,holder.imageView);
			}  
			if (position == selectItem) {
				view.setBackgroundColor(Color.WHITE);
			}
		} catch (Exception e) {  
			e.printStackTrace();
		}
		return view;
		 
	}
	
 	/**
 	 * Any decode or file error is swallowed, leaving the p00 placeholder in place.
 	 */
 	private void loadImageFromFilePath(String filePath,ImageView imageViewByTag){
 		try (InputStream is = new FileInputStream(filePath)) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inTempStorage = new byte[150 * 1024];
			// RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inPurgeable = true;
			options.inSampleSize = 1;
			options.inInputShareable = true;
			Bitmap oldBitmap = BitmapFactory
					.decodeStream(is, null, options);
			Bitmap cropped = Util.cropBitmap(oldBitmap);
			if(oldBitmap == null){
				return;
			}
			imageViewByTag
					.setImageBitmap(cropped);
		 }catch(Exception e){}
 	}
 
	class ViewHolder {
		TextView textView;
		ImageView imageView; 
		TextView textSlide;
	}
	class ViewHolderAD {
		TextView textView;
		View adView; 
	}
}
