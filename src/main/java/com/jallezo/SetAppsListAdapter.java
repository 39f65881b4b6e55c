/*
 * Binds the rows of a list from an array of strings. Each row shows the label, an icon and a
 * selection highlight. The mode string picked by the constructor decides the icon source. "-100"
 * cycles through built-in drawables, "100" builds an image URL from a separate path array, and any
 * other value URL-encodes the row string under that prefix. Remote images are fetched through
 * AsyncImageLoader2, which returns a cached file path or calls back later. The callback finds the
 * target view by its URL tag, so a recycled row never shows a stale image.
 */
package com.jallezo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.net.URLEncoder;

public class SetAppsListAdapter extends BaseAdapter
{
	/**
	 * Index of the highlighted row; -1 matches no position, so no row is highlighted.
	 */
	private int selectItem = -1;
	/**
	 * Mode switch for getView. The two shorter constructors leave it at "-100", so adapters built
	 * with them only use built-in drawables and never touch the image loader they lack.
	 */
	private String typeUrlEncode = "-100";
	private Context mContext;
	private String[] decs;
	private AsyncImageLoader2 asyncImageLoader;
	ListView listView;
	File cache;
	String[] main2TypePath;
	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	class ViewHolder
	{
		ImageView imageView;
		TextView textView;
		TextView textSlide;
	}
	private ViewGroup viewgroup;
	public SetAppsListAdapter(Context mContext)
	{
		super();
		this.mContext = mContext;
		this.decs = mContext.getResources().getStringArray(R.array.apps);
		Log.d("myself", "decs.length:" +decs.length);
	}
	public SetAppsListAdapter(Context mContext, String[] decs)
	{
		super();
		this.mContext = mContext;
		this.decs = decs;
		Log.d("myself", "decs.length:" +this.decs.length);
	}
	public SetAppsListAdapter(Context mContext, String[] decs, String typeUrlEncode, File cache, ListView listView)
	{
		super();
		this.mContext = mContext;
		this.decs = decs;
		this.typeUrlEncode = typeUrlEncode;
		this.asyncImageLoader = new AsyncImageLoader2(cache, mContext);
		this.cache = cache;
		this.listView = listView;
	}
	/**
	 * Only this constructor sets main2TypePath, which the "100" mode indexes by position.
	 */
	public SetAppsListAdapter(Context mContext, String[] decs, String[] main2TypePath, String typeUrlEncode, File cache, ListView listView)
	{
		super();
		this.mContext = mContext;
		this.decs = decs;
		this.main2TypePath = main2TypePath;
		this.typeUrlEncode = typeUrlEncode;
		this.asyncImageLoader = new AsyncImageLoader2(cache, mContext);
		this.cache = cache;
		this.listView = listView;
	}
	/**
	 * Takes effect only when rows are next rebound, so the caller must refresh the list.
	 */
	public void setSelectItem(int selectItem)
	{
		this.selectItem = selectItem;
	}
	public int getCount()
	{
		return decs.length;
	}
	/**
	 * Returns the position itself rather than the row string.
	 */
	public Object getItem(int position)
	{
		return position;
	}
	public long getItemId(int position)
	{
		return position;
	}
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView != null)
		{
			holder = (ViewHolder)convertView.getTag();
		}
		else
		{
			holder = new ViewHolder();
			// The context must be an Activity, or this cast throws.
			LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
			convertView = inflater.inflate(R.layout.type_row_set, null);
			holder.textView = (TextView) convertView.findViewById(R.id.textName);
			holder.imageView = (ImageView) convertView.findViewById(R.id.textIcon);
			
			holder.textSlide = (TextView) convertView.findViewById(R.id.textSlide);
			convertView.setTag(holder);
		}
		try
		{
			String str = decs[position];
			// Shows only the text before the first underscore, e.g. "Music_3" shows "Music".
			holder.textView.setText(str.split("_")[0]);
			//设置图片
			if(typeUrlEncode.equals("-100"))
			{
				// The row-0 indicator appears only when there are more than 6 entries; other rows
				// hide it.
				if(position == 0)
				{
					if(decs != null)
					{
						if(decs.length > 6)
						{
							holder.textSlide.setVisibility(View.VISIBLE);
							holder.textSlide.setText("");
						}
					}
				}
				else
				{
					holder.textSlide.setVisibility(View.INVISIBLE);
				}
				// Icons repeat every 11 rows, e.g. position 13 gives 13 % 11 = 2 and shows p2.
				switch(position % 11)
				{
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
			}
			else if(typeUrlEncode.equals("100"))
			{
				str = main2TypePath[position];
				str = str.replace("%2F", "/");
				String imageUrl = Main.pref + "/menu/" + str + "/preview.jpg";
				// The tag ties the view to this URL, and the placeholder covers the wait until the
				// image arrives.
				holder.imageView.setTag(imageUrl);
				holder.imageView.setImageResource(R.drawable.p00);
				String cachedImage = asyncImageLoader.loadDrawable(imageUrl, new AsyncImageLoader2.ImageCallback()
				{
					public void imageLoaded(String imgPath, String imageUrl)
					{
						// The view is looked up by URL rather than captured, because by the time
						// the image loads this row's view may show another position.
						ImageView imageViewByTag = (ImageView)listView.findViewWithTag(imageUrl);
						if (imageViewByTag != null)
						{
							loadImageFromFilePath(imgPath, imageViewByTag);
						}
					}
				});
				// A non-null result is a path already on disk, so it is shown at once without
				// waiting for the callback.
				if(cachedImage != null)
				{
					loadImageFromFilePath(cachedImage, holder.imageView);
				}
			}
			else
			{
				// E.g. row "A B" with prefix "t" encodes to "%2FA+B", then "t%2FA+B", then "t/A+B"
				// after slashes are restored.
				String encodedPath = URLEncoder.encode("/"+str, "GBK");
				encodedPath = typeUrlEncode + encodedPath;
				encodedPath = encodedPath.replace("%2F", "/");
				String imageUrl = Main.get_pic_pref() + "/menu/" + encodedPath + "/preview.jpg";
				holder.imageView.setTag(imageUrl);
				holder.imageView.setImageResource(R.drawable.p00);
				String cachedImage = asyncImageLoader.loadDrawable(imageUrl, new AsyncImageLoader2.ImageCallback()
				{
					public void imageLoaded(String imgPath, String imageUrl)
					{
						ImageView imageViewByTag = (ImageView)listView.findViewWithTag(imageUrl);
						if (imageViewByTag != null)
						{
							loadImageFromFilePath(imgPath, imageViewByTag);
						}
					}
				});
				if(cachedImage != null)
				{
					loadImageFromFilePath(cachedImage, holder.imageView);
				}
			}
			//设置选中时的背景
			if (position == selectItem)
			{
				convertView.setBackgroundColor(Color.WHITE);
			}
			else
			{
				convertView.setBackgroundColor(Color.TRANSPARENT);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return convertView;
	}
	/**
	 * Decodes at a quarter of the width and height in RGB_565 to keep bitmap memory low; an
	 * unreadable file leaves the placeholder in place.
	 */
	private void loadImageFromFilePath(String imgPath, ImageView imageViewByTag)
	{
		try (FileInputStream inStream = new FileInputStream(imgPath))
		{
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inTempStorage = new byte[1024 * 80];
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inPurgeable = true;
			opt.inSampleSize = 4;
			opt.inInputShareable = true;
			Bitmap bm = BitmapFactory.decodeStream(inStream, null, opt);
			if(bm == null)
			{
				return;
			}
			imageViewByTag.setImageBitmap(bm);
		}
		catch (Exception e)
		{
			e.printStackTrace();  
		}
	}

}
