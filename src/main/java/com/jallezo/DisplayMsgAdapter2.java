/*
 * Feeds a ListView that shows one recipe: row 0 is a header with the dish name, ingredient lists,
 * other details and a preview picture, rows 1 to N show the N cooking steps with up to three
 * pictures each, and the last row holds a container for an ad. getView inflates a new row on each
 * call and fills it from the shared Menu object. It starts picture loads through three
 * AsyncImageLoader2 instances built on the same cache directory. Each picture's ImageView is
 * tagged with its URL, so a finished load finds the view in the ListView by that tag and draws
 * into it only if the lookup succeeds. Decoded pictures are sized to the screen width for the
 * header, or two thirds of it for steps, through Util.getRoundBitmapByShader, and a separate
 * thread class can download a URL into a cache file and report its path to a Handler.
 */
package com.jallezo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DisplayMsgAdapter2 extends BaseAdapter {

	private MyCallback mCallback;
	/**
	 * Activity that owns the list; it supplies the layout inflater and serves as the Context for
	 * resources and display metrics.
	 */
	private DisplayMsg mContext;
	Menu menu;
	/**
	 * Folder segment placed between "/menu/" and the file name in every picture URL built here.
	 */
	String transPath;
	private int selectItem = -1;
	ListView listView;
	File cache;
	/**
	 * Step rows use this loader for their first picture, asyncImageLoader2 for their second (which
	 * the header preview also uses) and asyncImageLoader3 for their third.
	 */
	private AsyncImageLoader2 asyncImageLoader;
	private AsyncImageLoader2 asyncImageLoader2;
	private AsyncImageLoader2 asyncImageLoader3;

	/**
	 * Views of one step row: up to three pictures, each with a background view, plus a shadow
	 * behind the first picture that fitShadow sizes.
	 */
	class ViewHolder2 { // item
		TextView step_content;

		TextView step_id;
		View bg_view;
		View bg_view2;
		View bg_view3;
		ImageView line_img;
		ImageView step_img;
		ImageView step_img2;
		ImageView step_img3;
		ImageView step_img_bg;
	}

	/**
	 * Views of the header row; each *_3 text view sits inside the matching *_area group, which is
	 * hidden when its value is too short.
	 */
	class ViewHolder1 {

		ImageView preview_image;
		TextView fuliao_3;
		TextView menu_title2;
		TextView gongyi_3;
		TextView zhuliao_3;
		TextView nandu_3;
		TextView renshu_3;
		TextView jiqiao_3;
		TextView kouwei_3;
		TextView pengrenshjian_3;

		ViewGroup zhuliao_area;
		ViewGroup fuliao_area;
		ViewGroup nandu_area;
		ViewGroup gongyi_area;
		ViewGroup renshu_area;

		ViewGroup kouwei_area;
		ViewGroup pengrenshjian_area;
		ViewGroup jiqiao_area;

	}

	/**
	 * Holds the ad row's container, which update() empties.
	 */
	public class ViewHolder1AD {
		ViewGroup adView;
	}

	/**
	 * menu must already hold its fields and steps, because getCount and getView read them directly
	 * on every call.
	 */
	public DisplayMsgAdapter2(DisplayMsg context, Menu menu, String path,
			ListView listView, File cache) {
		this.mContext = context;
		this.menu = menu;
		this.transPath = path;
		this.listView = listView;
		this.cache = cache;
		asyncImageLoader = new AsyncImageLoader2(cache, mContext);
		asyncImageLoader2 = new AsyncImageLoader2(cache, mContext);
		asyncImageLoader3 = new AsyncImageLoader2(cache, mContext);
	}

	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	@Override
	public int getCount() {
		// One header row, one row per step and one ad row: with 3 steps the list has 5 rows, 0 the
		// header, 1 to 3 the steps and 4 the ad.
		return menu.stepMaps.size() + 1 + 1;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder1 holder1 = null;
		ViewHolder1AD holderAD = null;
		ViewHolder2 holder2 = null;

		// Row type is chosen by position alone, and convertView is always replaced by a freshly
		// inflated layout, so recycled rows are never reused and each holder lives only for this
		// call.
		if (position == 0) {
			holder1 = new ViewHolder1();

			convertView = mContext.getLayoutInflater().inflate(
					R.layout.menu_content_row, null);

			holder1.preview_image = (ImageView) convertView
					.findViewById(R.id.preview_image);

			holder1.menu_title2 = (TextView) convertView
					.findViewById(R.id.menu_title2);
			holder1.zhuliao_3 = (TextView) convertView
					.findViewById(R.id.zhuliao_3);
			holder1.fuliao_3 = (TextView) convertView
					.findViewById(R.id.fuliao_3);

			holder1.gongyi_3 = (TextView) convertView
					.findViewById(R.id.gongyi_3);
			holder1.nandu_3 = (TextView) convertView.findViewById(R.id.nandu_3);
			holder1.renshu_3 = (TextView) convertView
					.findViewById(R.id.renshu_3);
			holder1.kouwei_3 = (TextView) convertView
					.findViewById(R.id.kouwei_3);
			holder1.pengrenshjian_3 = (TextView) convertView
					.findViewById(R.id.pengrenshjian_3);

			holder1.jiqiao_3 = (TextView) convertView
					.findViewById(R.id.jiqiao_3);

			holder1.zhuliao_area = (ViewGroup) convertView
					.findViewById(R.id.zhuliao_area);
			holder1.fuliao_area = (ViewGroup) convertView
					.findViewById(R.id.fuliao_area);
			holder1.gongyi_area = (ViewGroup) convertView
					.findViewById(R.id.gongyi_area);
			holder1.nandu_area = (ViewGroup) convertView
					.findViewById(R.id.nandu_area);
			holder1.renshu_area = (ViewGroup) convertView
					.findViewById(R.id.renshu_area);
			holder1.kouwei_area = (ViewGroup) convertView
					.findViewById(R.id.kouwei_area);
			holder1.pengrenshjian_area = (ViewGroup) convertView
					.findViewById(R.id.pengrenshjian_area);
			holder1.jiqiao_area = (ViewGroup) convertView
					.findViewById(R.id.jiqiao_area);

			convertView.setTag(holder1);
		} else if (position == menu.stepMaps.size() + 1) {
			holderAD = new ViewHolder1AD();

			convertView = mContext.getLayoutInflater().inflate(
					R.layout.menu_native_row, null);
			holderAD.adView = (ViewGroup) convertView.findViewById(R.id.adView);
			convertView.setTag(holderAD);

		} else {
			holder2 = new ViewHolder2();

			convertView = mContext.getLayoutInflater().inflate(
					R.layout.menu_step_row, null);
			holder2.step_id = (TextView) convertView.findViewById(R.id.step_id);

			holder2.step_content = (TextView) convertView
					.findViewById(R.id.step_content);
			holder2.line_img = (ImageView) convertView
					.findViewById(R.id.line_img);
			holder2.step_img = (ImageView) convertView
					.findViewById(R.id.step_img);// 步骤缩略图

			holder2.step_img_bg = (ImageView) convertView
					.findViewById(R.id.step_img_bg);// 步骤缩略图阴影
			holder2.step_img2 = (ImageView) convertView
					.findViewById(R.id.step_img2);// 步骤缩略图
			holder2.step_img3 = (ImageView) convertView
					.findViewById(R.id.step_img3);// 步骤缩略图

			holder2.bg_view = convertView.findViewById(R.id.bg_view);// 步骤缩略图
																			// 阴影
			holder2.bg_view2 = convertView.findViewById(R.id.bg_view2);// 步骤缩略图
																				// 阴影
			holder2.bg_view3 = convertView.findViewById(R.id.bg_view3);// 步骤缩略图
																				// 阴影

			convertView.setTag(holder2);
		}
		if (position == 0) {// 第一个为标题

			String caiming = menu.caiming;

			try {
				// Only the text before the first underscore is shown, e.g. "Soup_2" becomes
				// "Soup"; if the split fails, the error is logged and the name is shown unsplit.
				caiming = caiming.split("_")[0];

			} catch (Exception e) {
				e.printStackTrace();
			}
			holder1.menu_title2.setText(caiming);

			// Quantity words that get a space inserted after them wherever they appear.
			String[] replaceStrArry = new String[] { "少许", "适量", "一根", "一小勺",
					"一块", "一勺", "一枚" };
			// Units that get a space after them only when they follow a run of digits.
			String[] replaceStrArry2 = new String[] { "勺", "ml", "ML", "只", "颗",
					"斤", "条", "块", "张", "朵", "克", "g", "G", "把", "碗", "片", "汤匙", "根", "瓣",
					"段", "小撮"

			};

			// The spaced text is written back into menu, so every redraw reprocesses it; the
			// double-space collapse keeps a second pass from widening gaps, e.g. "200g " becomes
			// "200g  " and then "200g " again. The main ingredient area stays visible even when
			// its text is short.
			if (menu.zhuliao.length() > 1) {
				menu.zhuliao = addBlank(menu.zhuliao, replaceStrArry);
				menu.zhuliao = addBlank2(menu.zhuliao, replaceStrArry2);

			}
			holder1.zhuliao_3.setText(menu.zhuliao);

			// Each detail of one character or less hides its whole area rather than showing a
			// near-empty label.
			if (menu.fuliao.length() > 1) {
				menu.fuliao = addBlank(menu.fuliao, replaceStrArry);
				menu.fuliao = addBlank2(menu.fuliao, replaceStrArry2);
				holder1.fuliao_3.setText(menu.fuliao);

			} else {
				holder1.fuliao_area.setVisibility(View.GONE);
			}

			if (menu.gongyi.length() > 1) {
				holder1.gongyi_3.setText(menu.gongyi);
			} else {
				holder1.gongyi_area.setVisibility(View.GONE);
			}
			if (menu.nandu.length() > 1) {
				holder1.nandu_3.setText(menu.nandu);
			} else {
				holder1.nandu_area.setVisibility(View.GONE);
			}
			if (menu.renshu.length() > 1) {
				holder1.renshu_3.setText(menu.renshu);
			} else {
				holder1.renshu_area.setVisibility(View.GONE);
			}

			if (menu.kouwei.length() > 1) {
				holder1.kouwei_3.setText(menu.kouwei);
			} else {
				holder1.kouwei_area.setVisibility(View.GONE);
			}
			if (menu.kouwei.length() > 1) {
				holder1.kouwei_3.setText(menu.kouwei);
			} else {
				holder1.kouwei_area.setVisibility(View.GONE);
			}

			if (menu.pengrenshijian.length() > 1) {
				holder1.pengrenshjian_3.setText(menu.pengrenshijian);
			} else {
				holder1.pengrenshjian_area.setVisibility(View.GONE);
			}

			// The two-space value fails the length-over-5 test below, so the tips area is hidden.
			if (menu.pengrenjiqiao.startsWith("暂无")) {
				menu.pengrenjiqiao = "  ";// 文字太少，显示空白
			}
			if (menu.pengrenjiqiao.length() > 5) {
				holder1.jiqiao_3.setText(menu.pengrenjiqiao);
			} else {
				holder1.jiqiao_area.setVisibility(View.GONE);
			}

			holder1.jiqiao_3.setText(menu.pengrenjiqiao);

			// The same URL string tags the ImageView so the load callback can find the view later.
			final String preview_image_url = Main.get_pic_pref() + "/menu/"
					+ transPath + "/" + "preview.jpg";
			holder1.preview_image.setTag(preview_image_url);

			// A non-null return is used as a ready cached file path and drawn at once; otherwise
			// the picture appears only when the callback fires.
			String cachedImagePath = asyncImageLoader2.loadDrawable(
					preview_image_url, new AsyncImageLoader2.ImageCallback() {

						@Override
						public void imageLoaded(String imageFilePath, String tag) {

							// The lookup uses the URL captured here, not the tag argument; a null
							// result means the header row is no longer in the list, so nothing is
							// drawn.
							ImageView imageViewByTag = (ImageView) listView
									.findViewWithTag(preview_image_url);

							if (imageViewByTag != null) {
								Util.debug(preview_image_url + "-----------"
										+ tag + "\n");
								loadImageFromFilePath(imageFilePath,
										imageViewByTag);
							}

						}
					});
			if (cachedImagePath != null) {

				loadImageFromFilePath(cachedImagePath, holder1.preview_image);
			}

		} else if (position == menu.stepMaps.size() + 1) {

		} else {// 步骤解析

			// Step rows are offset by the header: position 1 reads step 0 and is labelled step 1.
			Menu.Step step = menu.stepMaps.get(position - 1);

			holder2.step_id.setText("步骤" + position + ":");

			if (step != null) {

				// All spaces are removed from the step text, and the result is stored back into
				// the step.
				step.stepContent = step.stepContent.replace(" ", "");
				holder2.step_content.setText(step.stepContent);

			}

			// A picture name of five characters or less counts as no picture.
			if (step.stepImg.length() > 5) {
				final String imageUrl = Main.get_pic_pref() + "/menu/"
						+ transPath + "/" + step.stepImg + "_ok.jpg";

				holder2.step_img.setTag(imageUrl);
				// The shadow's tag is the URL plus "_bg", so the callback can find it next to the
				// picture.
				holder2.step_img_bg.setTag(imageUrl + "_bg");

				String cachedImagePath = asyncImageLoader.loadDrawable(
						imageUrl, new AsyncImageLoader2.ImageCallback() {

							@Override
							public void imageLoaded(String imageFilePath,
									String tag) {
								ImageView imageViewByTag = (ImageView) listView
										.findViewWithTag(tag);

								if (imageViewByTag != null) {

									loadImageFromFilePathFit(imageFilePath,
											imageViewByTag);
								}
								// fitShadow takes its size from the picture view, so it runs after
								// that view has been given its new bitmap.
								ImageView imageViewBgByTag = (ImageView) listView
										.findViewWithTag(tag + "_bg");

								if (imageViewBgByTag != null) {// 图片的阴影宽高比图片各大20
									fitShadow(imageViewByTag, imageViewBgByTag);

								}
							}
						});
				if (cachedImagePath != null) {

					loadImageFromFilePathFit(cachedImagePath, holder2.step_img);

					fitShadow(holder2.step_img, holder2.step_img_bg);

				}
			} else {// 没有步骤小图等信息
				// Without a first picture, the first picture, its shadow, the line and all three
				// background views are hidden.
				holder2.step_img.setVisibility(View.GONE);
				holder2.step_img_bg.setVisibility(View.GONE);
				holder2.line_img.setVisibility(View.GONE);
				holder2.bg_view.setVisibility(View.GONE);
				holder2.bg_view2.setVisibility(View.GONE);
				holder2.bg_view3.setVisibility(View.GONE);
			}

			// The second and third pictures follow the same pattern without a shadow.
			if (step.stepImg2.length() > 5) {
				final String imageUrl = Main.get_pic_pref() + "/menu/"
						+ transPath + "/" + step.stepImg2 + "_ok.jpg";

				holder2.step_img2.setTag(imageUrl);

				String cachedImagePath = asyncImageLoader2.loadDrawable(
						imageUrl, new AsyncImageLoader2.ImageCallback() {

							@Override
							public void imageLoaded(String imageFilePath,
									String tag) {
								ImageView imageViewByTag = (ImageView) listView
										.findViewWithTag(tag);

								if (imageViewByTag != null) {

									loadImageFromFilePathFit(imageFilePath,
											imageViewByTag);
								}
							}
						});
				if (cachedImagePath != null) {

					loadImageFromFilePathFit(cachedImagePath, holder2.step_img2);
				}
			} else {
				// Hiding the second picture also hides the third background view, while a missing
				// third picture hides only its own.
				holder2.step_img2.setVisibility(View.GONE);
				holder2.bg_view2.setVisibility(View.GONE);
				holder2.bg_view3.setVisibility(View.GONE);
			}

			if (step.stepImg3.length() > 5) {
				final String imageUrl = Main.get_pic_pref() + "/menu/"
						+ transPath + "/" + step.stepImg3 + "_ok.jpg";

				holder2.step_img3.setTag(imageUrl);

				String cachedImagePath = asyncImageLoader3.loadDrawable(
						imageUrl, new AsyncImageLoader2.ImageCallback() {

							@Override
							public void imageLoaded(String imageFilePath,
									String tag) {
								ImageView imageViewByTag = (ImageView) listView
										.findViewWithTag(tag);

								if (imageViewByTag != null) {

									loadImageFromFilePathFit(imageFilePath,
											imageViewByTag);
								}
							}
						});
				if (cachedImagePath != null) {

					loadImageFromFilePathFit(cachedImagePath, holder2.step_img3);
				}
			} else {
				holder2.step_img3.setVisibility(View.GONE);
				holder2.bg_view3.setVisibility(View.GONE);
			}

		}

		return convertView;
	}

	/**
	 * Decodes the file as RGB_565 and draws it at full screen width, scaling height by the same
	 * factor: a 540x300 file on a 1080-pixel screen gets scale 2 and a 1080x600 target. Any
	 * exception, including a missing file, is logged and leaves the view unchanged.
	 */
	private void loadImageFromFilePath(String filePath, ImageView imageView) {

		Bitmap bitmap = null;
		try (FileInputStream fs = new FileInputStream(filePath)) {

			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inTempStorage = new byte[1024 * 1524];
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			opts.inPurgeable = true;
			opts.inSampleSize = 1;
			opts.inInputShareable = true;

			bitmap = BitmapFactory.decodeStream(fs, null, opts);
			BitmapDrawable drawable = new BitmapDrawable(
					this.mContext.getResources(), bitmap);

			float bitmapWidth = drawable.getMinimumWidth();
			float bitmapHeight = drawable.getMinimumHeight();

			int screenWidth = this.mContext.getResources()
					.getDisplayMetrics().widthPixels;

			float newScale;
			// decodeStream returns null for a file it cannot decode, and the view is then left as
			// it was.
			if (bitmap == null) {
				return;
			}
			try {
				bitmap.getWidth();
			} catch (Exception ex) {
				return;
			}

			newScale = screenWidth / (float) bitmap.getWidth();

			bitmapHeight = bitmap.getHeight();
			bitmapWidth = bitmap.getWidth();

			imageView.setImageBitmap(Util.getRoundBitmapByShader(bitmap,
					screenWidth, (int) (bitmapHeight * newScale),
					Util.dip2px(this.mContext, 15f), Util.dip2px(this.mContext,
							0f), "#ffffffff"));

			// The decoded source is recycled once the result of getRoundBitmapByShader has been
			// set on the view, and a collection is requested to free its memory.
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
				System.gc();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 边框为0
	public void loadImageFromFilePathFit(String filePath, ImageView imageView) {
		// Same decoding as loadImageFromFilePath, but the target is two thirds of the screen
		// width: a 360x240 file on a 1080-pixel screen gets scale 3, reduced to 2, and a 720x480
		// target. An OutOfMemoryError while building the picture is swallowed and leaves the view
		// unchanged.
		Bitmap bitmap = null;
		try (FileInputStream fs = new FileInputStream(filePath)) {

			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inTempStorage = new byte[1024 * 320];
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			opts.inPurgeable = true;
			opts.inSampleSize = 1;
			opts.inInputShareable = false;

			bitmap = BitmapFactory.decodeStream(fs, null, opts);
			BitmapDrawable drawable = new BitmapDrawable(
					this.mContext.getResources(), bitmap);

			float bitmapWidth = drawable.getMinimumWidth();
			float bitmapHeight = drawable.getMinimumHeight();

			int screenWidth = this.mContext.getResources()
					.getDisplayMetrics().widthPixels;

			float newScale;
			if (bitmap == null) {
				return;
			}
			try {
				bitmap.getWidth();
			} catch (Exception ex) {
				return;
			}

			newScale = screenWidth / (float) bitmap.getWidth();
			newScale = newScale * 2f / 3f;
			bitmapHeight = bitmap.getHeight();
			bitmapWidth = bitmap.getWidth();

			try {
				imageView.setImageBitmap(Util.getRoundBitmapByShader(bitmap,
						(int) (screenWidth * 2f / 3f), (int) (bitmapHeight
								* newScale), Util.dip2px(this.mContext, 15f),
						Util.dip2px(this.mContext, 0f), "#ffffffff"));
			} catch (OutOfMemoryError err) {
			}

			System.gc();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gives the shadow the image's size plus 20 each way, read once the image has been laid out
	 * with its new picture (a row being filled has no size yet).
	 */
	static void fitShadow(final ImageView image, final ImageView shadow) {
		image.post(new Runnable() {
			public void run() {
				// These params replace whatever the shadow had, dropping any margins or gravity,
				// and assume its parent is a FrameLayout.
				shadow.setLayoutParams(new FrameLayout.LayoutParams(image.getWidth() + 20, image.getHeight() + 20));
			}
		});
	}

	/**
	 * Background thread that resolves one URL to a cache file and reports the file's absolute path
	 * as a Message carrying the given what code; load_preview_image is the only place that starts
	 * it.
	 */
	class DownImageThread extends Thread {
		String url;
		File cache;
		Handler mHandler;
		int what;

		public DownImageThread(String url, File cache, Handler mHandler,
				int what) {
			this.mHandler = mHandler;
			this.what = what;
			this.cache = cache;
			this.url = url;

		}

		@Override
		public void run() {
			getImageURI(url, cache);
		}

		// 从网络下载图片到缓存目录，须在子线程中调用
		public void getImageURI(String path, File cache) {
			try {
				// The cache file name is the MD5 of the whole URL plus the URL's text from its
				// last dot, e.g. ".jpg"; a URL with no dot makes substring(-1) throw, which falls
				// into the failure branch below.
				String fileName = MD5.getMD5(path);

				fileName = fileName + path.substring(path.lastIndexOf("."));
				File file = new File(cache, fileName);
				// An existing file is reported at once without network access, so the file's
				// presence is the only cache check.
				if (file.exists()) {
					Message msg = new Message();
					msg.what = what;
					msg.obj = file.getAbsolutePath();
					mHandler.sendMessage(msg);
				} else {

					URL url = new URL(path);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					// 这里重新设置了连接超时
					conn.setConnectTimeout(35000);
					conn.setRequestMethod("GET");

					conn.setRequestProperty("Connection", "close");
					conn.setDoInput(true);
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(file);

					byte[] buffer = new byte[1024];
					int len = 0;
					try {
						while ((len = is.read(buffer)) != -1) {
							fos.write(buffer, 0, len);
						}
					} catch (Exception e) {
						// a partial file would later be reported as cached
						fos.close();
						is.close();
						conn.disconnect();
						file.delete();
						throw e;
					}

					is.close();
					fos.close();
					// Success is reported only after both streams are closed, so the receiver gets
					// a complete file.
					Message msg = new Message();
					msg.what = what;
					msg.obj = file.getAbsolutePath();
					mHandler.sendMessage(msg);

					conn.disconnect();

				}
			} catch (Exception e) {
				e.printStackTrace();

				// Any failure, such as a malformed URL, a connect timeout after 35 seconds or a
				// read error, is reported as what -100 with obj "-100" instead of the caller's
				// what code.
				Message msg = new Message();
				msg.what = -100;
				msg.obj = "-100";
				mHandler.sendMessage(msg);

				e.printStackTrace();
			}

		}
	}

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that
	 * constructs the adapter; only what == 1 is handled, and -100 failure messages are ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 1) {

				Bitmap bitmap = BitmapFactory.decodeFile((String) msg.obj, null);

				BitmapDrawable drawable = new BitmapDrawable(
						mContext.getResources(), bitmap);

				int imgWidth = drawable.getMinimumWidth();
				int imgHeight = drawable.getMinimumWidth();

				float newScale = imgWidth / (float) imgHeight;

				if ((int) (mContext.getResources().getDisplayMetrics().widthPixels * newScale) > dp2px(
						mContext, 300)) {
				}

			}

		}

	};

	private void load_preview_image(String url, Handler handler, int what) {
		// Downloads go to a "menu_cache" folder under the app's cache directory, created on first
		// use, not to the cache passed to the constructor.
		File cacheFile = new File(mContext.getCacheDir().getPath(), "menu_cache");
		if (!cacheFile.exists()) {
			cacheFile.mkdirs();
		}
		new DownImageThread(url, cacheFile, handler, what).start();
	}

	// 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	public static int dp2px(Context context, int dpValue) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 11 dp at density 1.5 is 16.5,
		// plus 0.5 gives 17.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Appends a space after every occurrence of each word in array order, e.g. "盐少许糖" becomes "盐少许
	 * 糖", then turns each pair of spaces into one in a single pass; null input returns an empty
	 * string.
	 */
	public static String addBlank(String sourceString, String[] replaceStrArry) {

		try {
			if (sourceString == null || replaceStrArry == null) {
				return "";
			}
			for (int i = 0; i < replaceStrArry.length; i++) {

				sourceString = sourceString.replace(replaceStrArry[i],
						replaceStrArry[i] + " ");
			}

			sourceString = sourceString.replace("  ", " ");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sourceString;

	}

	/**
	 * Each unit goes into a regular expression after (\d+), and $1 writes the captured digits
	 * back, so "salt200gsugar" with unit "g" becomes "salt200g sugar" while a "g" not after a
	 * digit is untouched. Units are inserted as they are, so one holding regex metacharacters
	 * would change the pattern; null input returns an empty string.
	 */
	public static String addBlank2(String sourceString, String[] replaceStrArry) {

		if (sourceString == null || replaceStrArry == null) {
			return "";
		}
		try {
			for (int i = 0; i < replaceStrArry.length; i++) {

				sourceString = sourceString.replaceAll("(\\d+)"
						+ replaceStrArry[i], "$1" + replaceStrArry[i] + " ");
			}

			sourceString = sourceString.replace("  ", " ");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sourceString;

	}

	/**
	 * Empties the ad container of the row at the given adapter position. That position must be the
	 * ad row and on screen: the child index is position minus the first visible position, e.g. 5
	 * with row 3 first on screen is child 2. An off-screen position gives a null child, and any
	 * other row's tag fails the cast.
	 */
	public void update(int position, ListView listView) {
		int visiblePosition = listView.getFirstVisiblePosition();
		View view = listView.getChildAt(position - visiblePosition);
		ViewHolder1AD holder = (ViewHolder1AD) view.getTag();

		// The container is looked up again from the row view rather than taken from the holder.
		holder.adView = (ViewGroup) view.findViewById(R.id.adView);

		try {
			if (holder.adView.getChildCount() > 0) {
				holder.adView.removeAllViews();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		holder.adView.removeAllViews();

	}

	public interface MyCallback {
		public void click(ViewGroup adView);
	}

}
