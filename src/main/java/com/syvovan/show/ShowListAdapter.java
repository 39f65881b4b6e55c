/*
 * Fills list rows from a caller-owned map of show entries, and loads each row's preview image.
 * getView inflates a row layout once per new view and keeps its child views in a holder stored in
 * the row's tag, so recycled rows skip the lookups. Each row shows a bracketed title, the
 * description and a placeholder image. It then asks the async loader for the preview: a returned
 * cached path is decoded at once; otherwise the loader's callback later finds the image view by
 * its URL tag inside the list and decodes the file. Decoding and scaling go through the static
 * loadImageFromFilePath, which shares one static bitmap slot across all rows.
 */
package com.syvovan.show;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jallezo.AsyncImageLoader2;
import com.jallezo.R;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;

/**
 * Backs the show list; row N reads the showMap entry keyed by the decimal string of N, so row 3
 * reads key "3".
 */
public class ShowListAdapter extends BaseAdapter {
	private String typeUrlEncode="-100";
	/**
	 * Row index set by the activity on a click; -1 until the first click.
	 */
	private int selectItem = -1;
    private Context mContext;
	/**
	 * Static, so every adapter and every row share this single slot holding the last scaled
	 * bitmap.
	 */
	public static Bitmap resizeBmp;
	String[] main2TypePath;
	/**
	 * The constructor replaces this with the caller's map itself, not a copy, so when the activity
	 * clears or refills it, getCount changes too.
	 */
	HashMap<String,ShowMain.ShowInfo> showMap=new HashMap<String,ShowMain.ShowInfo>();
	ListView listView;
	private ViewGroup viewgroup;
	File cache;
	private AsyncImageLoader2 asyncImageLoader;
	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}
	public ShowListAdapter(Context context,HashMap<String,ShowMain.ShowInfo> showMap,File cache,ListView listView) {
		this.mContext=context;
		this.showMap=showMap;
		this.cache=cache;
		this.listView=listView;
		asyncImageLoader=new AsyncImageLoader2(cache,context);
	}

	@Override
	public int getCount() {
		// Relies on the keys being "0" to "size-1", since getView looks rows up by their position
		// string.
		return showMap.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position rather than the entry.
		return  position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder=null;
		if (convertView != null) {
			holder=(ViewHolder)convertView.getTag();
		} else{
			holder=new ViewHolder();
			// The cast needs mContext to be an Activity; the row is inflated without a parent.
			convertView=((Activity)mContext).getLayoutInflater().inflate(R.layout.show_row, null);
			holder.textView=(TextView)convertView.findViewById(R.id.textName);
			holder.imageView=(ImageView)convertView.findViewById(R.id.textIcon);
			holder.textDesc=(TextView)convertView.findViewById(R.id.textDesc);
			convertView.setTag(holder);
		}
		try {
			// A missing key gives null, and the exception on the next line is caught below,
			// leaving the row as it was inflated or recycled.
			ShowMain.ShowInfo showInfo   =showMap.get(position+"");
			// Trims first, then strips line breaks, so " A\r\nB " becomes "AB".
			String title=showInfo.title.trim().replace("\r","").replace("\n","");
			
			holder.textView.setText("【 "+title+"】");
			holder.textDesc.setText(showInfo.desc);
			String previewImg=showInfo.previewImg;
			// The URL tag lets the later callback find this view; a recycled row gets a new tag,
			// so a late callback for its old URL no longer matches it.
			holder.imageView.setTag(previewImg);
			holder.imageView.setImageResource(R.drawable.loading_video_pic);
			String cachedImage = asyncImageLoader.loadDrawable(previewImg,new AsyncImageLoader2.ImageCallback() {

				@Override
				public void imageLoaded(String filePath, String tag) {
					try {
						ImageView imageViewByTag = (ImageView) listView
								.findViewWithTag(tag);
						// Null when no view in the list carries the tag any more, for example
						// after the row was reused for another entry.
						if (imageViewByTag != null) {
							loadImageFromFilePath(mContext, filePath,
									imageViewByTag);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			// A non-null result means the file is already cached, so it is decoded synchronously
			// here.
			if (cachedImage != null) {
				loadImageFromFilePath(mContext,cachedImage,holder.imageView);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return convertView;
	}
	
	/**
	 * Decodes the file at filePath, scales it to the screen width and sets it on the view; every
	 * call replaces the shared static resizeBmp.
	 */
	public static void loadImageFromFilePath(Context context,String filePath,ImageView itemImageView) {
		try (FileInputStream fileIn = new FileInputStream(filePath)) {
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inTempStorage = new byte[120 * 1024];
			// RGB_565 uses two bytes per pixel, half the memory of ARGB_8888.
			option.inPreferredConfig = Bitmap.Config.RGB_565;
			option.inPurgeable = true;
			option.inSampleSize = 1;
			option.inInputShareable = false;
			Bitmap tempBitmap = BitmapFactory.decodeStream(fileIn, null, option);
			BitmapDrawable bmpDraw = new BitmapDrawable(context.getResources(), tempBitmap);//创建BitmapDrawable对象
			int width = bmpDraw.getMinimumWidth();//原尺寸
			int height = bmpDraw.getMinimumHeight();//原尺寸
			//////////改变图片尺寸/////////
			int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
			// Scales width to the screen, keeping the aspect ratio: on a 1080-pixel screen a
			// 540x300 image gets ratio 2.0 and becomes 1080x600.
			float resizeRatio = (float) screenWidth / tempBitmap.getWidth();
			int nowHeight = tempBitmap.getHeight();
			int nowWidth = tempBitmap.getWidth();
			Matrix matrix = new Matrix();
			matrix.postScale(resizeRatio, resizeRatio);
			try {
				// Drops the old shared bitmap before allocating the new one.
				if (resizeBmp != null) {
					resizeBmp = null;
					System.gc();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// An OutOfMemoryError is swallowed, so resizeBmp stays null and the view keeps its
			// placeholder or previous image.
			try {
				resizeBmp = Bitmap.createBitmap(tempBitmap, 0, 0, nowWidth,
						nowHeight, matrix, true);
				if (resizeBmp != null) {
					itemImageView.setImageBitmap(resizeBmp);
				}
			} catch (OutOfMemoryError err) {
			}
			//////////改变图片尺寸/////////
			// at ratio 1 createBitmap hands back tempBitmap itself, which is then on show
			if (resizeBmp != tempBitmap)
				tempBitmap.recycle();
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Per-row view references kept in the row's tag, so findViewById runs only when a row is
	 * inflated.
	 */
	class ViewHolder{
		TextView textView;
		TextView textDesc;
		TextView textAuthor;
		ImageView imageView;
	}
}
