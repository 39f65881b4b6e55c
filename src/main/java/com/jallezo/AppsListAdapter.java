/*
 * Adapts an array of entry strings to rows of R.layout.type_row, each showing a numbered label and
 * an icon. typeUrlEncode picks the image mode: "-100" uses only bundled drawables chosen by
 * position, "100" builds a preview URL from main2TypePath, and any other value builds one from
 * that prefix plus the encoded entry. In the URL modes getView tags the ImageView with the URL and
 * asks AsyncImageLoader2 for a local file. It then either decodes the file at once or waits for
 * the callback, which finds the row again by tag through listView. setSelectItem holds the row
 * that getView paints white.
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

import java.io.File;
import java.io.FileInputStream;
import java.net.URLEncoder;

/**
 * 菜品展示列表的适配器
 */
public class AppsListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Entries backing the rows; getCount returns its length and each entry is split on "_" for the
	 * label, so it must not be null.
	 */
	private String[] decs;
	/**
	 * Chooses the image mode in getView; the two shorter constructors keep "-100", the only mode
	 * that needs neither asyncImageLoader nor listView.
	 */
	private String typeUrlEncode = "-100";
	/**
	 * Position painted white in getView; -1 matches no row.
	 */
	private int selectItem = -1;
	private AsyncImageLoader2 asyncImageLoader;
	File cache;
	ListView listView;//菜品列表视图
	private ViewGroup viewgroup;
	/**
	 * Per-position paths read in mode "100"; only the six-argument constructor sets it, so that
	 * mode needs that constructor.
	 */
	String[] main2TypePath;

	public AppsListAdapter(Context context) {
		mContext = context;
		decs = mContext.getResources().getStringArray(R.array.apps);
	}

	public AppsListAdapter(Context context, String[] str) {
		mContext = context;
		decs = str;
	}

	public AppsListAdapter(Context context, String[] str, String typeUrlEncode, File cache, ListView listView) {
		mContext = context;
		decs = str;
		this.typeUrlEncode = typeUrlEncode;
		// The loader and listView are used by every mode other than "-100"; constructors that skip
		// them leave both null.
		asyncImageLoader = new AsyncImageLoader2(cache,context);
		this.cache = cache;
		this.listView = listView;
	}

	/**
	 * 推荐菜品列表的适配器
	 */
	public AppsListAdapter(Context context, String[] str, String[] main2TypePath, String typeUrlEncode, File cache, ListView listView) {
		mContext = context;
		decs = str;
		this.main2TypePath = main2TypePath;
		this.typeUrlEncode = typeUrlEncode;
		asyncImageLoader = new AsyncImageLoader2(cache,context);
		this.cache = cache;
		this.listView = listView;
	}

	/**
	 * Only stores the position; rows change colour when getView next runs for them, because this
	 * method does not refresh the list.
	 */
	public void setSelectItem(int sel) {
		selectItem = sel;
	}

	public int getCount() {
		return decs.length;
	}

	/**
	 * Returns the position itself, boxed, not the entry string.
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
		// A recycled row already carries its ViewHolder as tag, so the child views are not looked
		// up again.
		if (convertView != null) {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		} else {
			holder = new ViewHolder();
			view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.type_row, null);
			holder.textView = (TextView) view.findViewById(R.id.textName);
			holder.imageView = (ImageView) view.findViewById(R.id.textIcon);
			holder.textSlide = (TextView)view.findViewById(R.id.textSlide);
			view.setTag(holder);
		}
		try {
			String name = decs[position];
			// The label is the text before the first "_": entry "A_B" at position 0 shows "1. A",
			// and an entry without "_" shows whole.
			String s = name.split("_")[0];
			holder.textView.setText((position+1) + ". " + s);

			if (typeUrlEncode.equals("-100")) {
				// Only row 0 can show the hint, and only when there are more than six entries;
				// every other row sets it invisible.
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
					// The stored path has "%2F" turned back into "/" so its segments become URL
					// path parts.
					ts = ts.replace("%2F", "/");
					String preview_image_url = Main.get_pic_pref() + "/menu/" + ts + "/preview.jpg";
					// The tag ties the view to this URL; a recycled row gets a new tag, so a late
					// callback for the old URL no longer finds it.
					holder.imageView.setTag(preview_image_url);
					holder.imageView.setImageResource(R.drawable.p00);
					// A non-null return is a file path ready to decode now; otherwise the image
					// arrives later through imageLoaded.
					String fp = asyncImageLoader.loadDrawable(preview_image_url, new AsyncImageLoader2.ImageCallback() {
						public void imageLoaded(String filePath, String tagUrl) {
							// Looks the view up by tag instead of using holder, so the bitmap
							// lands only in a row still showing this URL; null means no row does.
							ImageView iv = (ImageView) listView.findViewWithTag(tagUrl);
							if (null != iv) {
								loadImageFromFilePath(filePath, iv);//把filePath里面的图片展示在iv里面
							}
						}
					});
					if (null != fp) {
						loadImageFromFilePath(fp, holder.imageView);
					}
				}else {

				// Prefix plus the GBK-encoded "/"+name: prefix "x" and name "a b" encode to
				// "x%2Fa+b", which the replace turns into "x/a+b". The whole entry, "_" part
				// included, is used.
				String ts = typeUrlEncode + URLEncoder.encode("/" + name, "GBK");
				ts = ts.replace("%2F", "/");
				String preview_image_url = Main.get_pic_pref() + "/menu/" + ts + "/preview.jpg";
				holder.imageView.setTag(preview_image_url);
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

				String fp = asyncImageLoader.loadDrawable(preview_image_url, new AsyncImageLoader2.ImageCallback() {
					public void imageLoaded(String filePath, String tagUrl) {
						ImageView iv = (ImageView) listView.findViewWithTag(tagUrl);
						if (null != iv) {
							loadImageFromFilePath(filePath, iv);//把filePath里面的图片展示在iv里面
						}
					}
				});
				if (null != fp) {
					loadImageFromFilePath(fp, holder.imageView);
				}
			}

			// Both branches set a colour, so a recycled row never keeps an earlier row's
			// highlight.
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
	 * Decodes a cached file into iv, downscaled; an unreadable file or a failed decode leaves the
	 * current image in place.
	 */
	private void loadImageFromFilePath(String filePath, ImageView iv) {
		try (FileInputStream fis = new FileInputStream(filePath)) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// A 300 KB scratch buffer for the decoder.
			opts.inTempStorage = new byte[1024 * 300];
			// RGB_565 uses two bytes per pixel and no alpha, half the memory of ARGB_8888.
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			opts.inPurgeable = true;
			// Keeps one pixel in four each way: an 800x600 file decodes to 200x150, a sixteenth of
			// the pixels.
			opts.inSampleSize = 4;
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
