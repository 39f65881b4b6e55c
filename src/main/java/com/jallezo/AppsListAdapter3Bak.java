/*
 * Adapts entry strings to R.layout.type_row3 rows showing "NO:" plus the row number and the entry
 * text before "_". typeUrlEncode chooses between bundled drawables ("-100"), a main2TypePath path
 * under Main.pref ("100"), and an encoded entry under Main.get_pic_pref() for any other value. URL
 * modes tag each ImageView with its preview URL and show p00. They then decode a file from
 * AsyncImageLoader2 either at once or in the callback, which finds the row by tag in listView.
 * Images are shown as decoded, and entry counts, URLs and file paths go out through Log and
 * Util.debug.
 */
package com.jallezo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.net.URLEncoder;

/**
 * 菜品展示列表的适配器
 */
public class AppsListAdapter3Bak  extends BaseAdapter {
	private Context mContext;
	/**
	 * Entries backing the rows; getCount and the constructors read its length, so it must not be
	 * null.
	 */
	private String[] decs;
	/**
	 * Image mode; the two shorter constructors keep "-100", the only mode that does not use
	 * asyncImageLoader or listView.
	 */
	private String typeUrlEncode = "-100";
	private int selectItem = -1;
	private AsyncImageLoader2 asyncImageLoader;
	File cache;
	ListView listView;
	private ViewGroup viewgroup;



	/**
	 * Read only in mode "100", and set only by the six-argument constructor.
	 */
	String[] main2TypePath;

	public AppsListAdapter3Bak(Context context) {
		mContext = context;
		// Reads the entries from the R.array.apps resource; the mode stays at "-100".
		decs = mContext.getResources().getStringArray(R.array.apps);
		Log.d("myself", "decs.length:"+decs.length);
	}

	public AppsListAdapter3Bak(Context context, String[] str) {
		mContext = context;
		decs = str;
	}

	public AppsListAdapter3Bak(Context context, String[] str, String typeUrlEncode, File cache, ListView listView) {
		mContext = context;
		decs = str;
		Log.d("myself", "decs.length:"+decs.length);
		this.typeUrlEncode = typeUrlEncode;
		asyncImageLoader = new AsyncImageLoader2(cache,context);
		this.cache = cache;
		this.listView = listView;
	}

	/**
	 * 推荐菜品列表的适配器
	 */
	public AppsListAdapter3Bak(Context context, String[] str, String[] main2TypePath, String typeUrlEncode, File cache, ListView listView) {
		mContext = context;
		decs = str;
		Log.d("myself", "decs.length:"+decs.length);
		this.main2TypePath = main2TypePath;
		this.typeUrlEncode = typeUrlEncode;
		asyncImageLoader = new AsyncImageLoader2(cache,context);
		this.cache = cache;
		this.listView = listView;
	}

	/**
	 * Only records the position; rows repaint when getView runs again.
	 */
	public void setSelectItem(int sel) {
		selectItem = sel;
	}

	public int getCount() {
		return decs.length;
	}

	/**
	 * Items are identified by position; the entry itself is not returned.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View view = null;
		// A recycled row brings its ViewHolder as tag, skipping the view lookups.
		if (convertView != null) {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		} else {
			holder = new ViewHolder();
			view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.type_row3, null);
			holder.textView = (TextView) view.findViewById(R.id.textName);
			holder.imageView = (ImageView) view.findViewById(R.id.textIcon);
			holder.textSlide = (TextView)view.findViewById(R.id.textSlide);
			view.setTag(holder);
		}
		try {
			String name = decs[position];
			// Entry "A_B" at position 0 shows "NO:1" and "A"; an entry without "_" is shown whole.
			String[] s_price = name.split("_");
			String s = s_price[0];
			holder.textView.setText("NO:"+(position+1));
			holder.textSlide.setText(s);

			if (typeUrlEncode.equals("-100")) {
				// Row 0 shows the hint only when there are more than six entries; every other row
				// hides textSlide, name included.
				if(position == 0 ){//第一道菜显示滑动信息
					//滑动提示
					//1.如果该类别大于6个菜 提示滑动
					if(null != decs && decs.length > 6){
						holder.textSlide.setVisibility(View.VISIBLE);
						holder.textSlide.setText("小提示:↑↑向上滑动查看更多");
					}
				}else{
					holder.textSlide.setVisibility(View.INVISIBLE);
				}
				//default pic
					switch(position%11){
						case 0:
							holder.imageView.setImageResource(R.drawable.p0);
							break;
						case 1:
							holder.imageView.setImageResource(R.drawable.p1);
							break;
						case 2:
							holder.imageView.setImageResource(R.drawable.p2);
							break;
						case 3:
							holder.imageView.setImageResource(R.drawable.p3);
							break;
						case 4:
							holder.imageView.setImageResource(R.drawable.p4);
							break;
						case 5:
							holder.imageView.setImageResource(R.drawable.p5);
							break;
						case 6:
							holder.imageView.setImageResource(R.drawable.p6);
							break;
						case 7:
							holder.imageView.setImageResource(R.drawable.p7);
							break;
						case 8:
							holder.imageView.setImageResource(R.drawable.p8);
							break;
						case 9:
							holder.imageView.setImageResource(R.drawable.p9);
							break;
						case 10:
							holder.imageView.setImageResource(R.drawable.p10);
							break;
						case 11:
							holder.imageView.setImageResource(R.drawable.p11);
							break;
				}

			} else if (typeUrlEncode.equals("100")) {
				String ts = main2TypePath[position];
				// "%2F" in the stored path becomes "/" so it forms URL path segments.
				ts = ts.replace("%2F", "/");
				String preview_image_url = Main.pref + "/menu/" + ts + "/preview.jpg";
				Util.debug("preview_image_url:" + preview_image_url + "\n");
				// The tag ties the view to this URL so the callback can find it, and a recycled
				// row with a new tag is skipped.
				holder.imageView.setTag(preview_image_url);
				holder.imageView.setImageResource(R.drawable.p00);
				// A non-null return is a file ready to decode now; otherwise imageLoaded delivers
				// it later.
				String fp = asyncImageLoader.loadDrawable(preview_image_url, new AsyncImageLoader2.ImageCallback() {
					public void imageLoaded(String filePath, String tagUrl) {
						Util.debug("okFilePath:" + filePath + "\n");
						// Looked up by tag rather than holder, so only a row still showing this
						// URL gets the bitmap.
						ImageView iv = (ImageView) listView.findViewWithTag(tagUrl);
						if (null != iv) {
							loadImageFromFilePath(filePath, iv);
						}
					}
				});
				if (null != fp) {
					loadImageFromFilePath(fp, holder.imageView);
				}
				// Logs fp even when it is null, which means the file was not yet available.
				Util.debug("cachedOkFilePath:" + fp + "\n");
			} else {
				// Prefix "x" and name "a b" give "x%2Fa+b", then "x/a+b" after the replace.
				String ts = typeUrlEncode + URLEncoder.encode("/" + name, "GBK");
				ts = ts.replace("%2F", "/");


				String preview_image_url = Main.get_pic_pref() + "/menu/" + ts + "/preview.jpg";
				Util.debug("preview_image_url:" + preview_image_url + "\n");
				holder.imageView.setTag(preview_image_url);

					//default pic
					holder.imageView.setImageResource(R.drawable.p00);

				String fp = asyncImageLoader.loadDrawable(preview_image_url, new AsyncImageLoader2.ImageCallback() {
					public void imageLoaded(String filePath, String tagUrl) {
						ImageView iv = (ImageView) listView.findViewWithTag(tagUrl);
						if (null != iv) {
							loadImageFromFilePath(filePath, iv);
						}
					}
				});
				if (null != fp) {
					loadImageFromFilePath(fp, holder.imageView);
				}
			}

			// Both branches set a colour, so recycled rows drop an earlier highlight.
			if (position == selectItem) {
				view.setBackgroundColor(Color.WHITE);
			} else {
				view.setBackgroundColor(Color.TRANSPARENT);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	class ViewHolder {
		TextView textView;
		ImageView imageView;
		TextView textSlide;
	}

	/**
	 * Decodes the file and shows it in iv; a missing file or a null decode leaves the current
	 * image.
	 */
	private void loadImageFromFilePath(String filePath, ImageView iv) {
		try (FileInputStream fis = new FileInputStream(filePath)) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// 100 KB decoder scratch buffer; with sample size 1 the image decodes at full
			// resolution in RGB_565, two bytes per pixel.
			opts.inTempStorage = new byte[1024 * 100];
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			opts.inPurgeable = true;
			opts.inSampleSize = 1;
			opts.inInputShareable = true;

			Bitmap bm = BitmapFactory.decodeStream(fis, null, opts);
			if (null == bm) {
				return;
			}
			iv.setImageBitmap(bm);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
