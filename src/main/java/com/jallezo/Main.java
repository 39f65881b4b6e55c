/*
 * Drives the app's home screen. It restores cached server data from shared preferences, starts
 * background GetMainMenuThread requests, and applies each reply in mHandler according to its
 * message code. A five-item banner ViewPager is built from the video list reply. A scheduled
 * ScrollTask advances it, sharing currentItem with the page listener under a lock on the pager.
 * Public static fields such as pref, pic_pref and getTokenUrl hold server-supplied settings, and
 * the code 100 reply can replace them. onResume re-sends the version and config queries each time
 * and refreshes the banner list at most every 30 minutes.
 */
package com.jallezo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.syvovan.show.ShowMain;
import com.syvovan.show.UploadShowActivity;
import com.norrevan.PlayVideoActivity;
import com.norrevan.ShowImgActivity;
import com.lordador.SetupArea;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Static fields are process-wide, so their values outlive a recreated activity and are overwritten
 * by each new server reply that sets them.
 */
public class Main extends Activity {
	ProgressBar progressBar;
	ImageView preview_image;
	TextView preview_title;

	EditText search_edit_text;
	AppsListAdapter adapter2;
	MyDes des = null;
	/**
	 * Set by message -100 and cleared by message 1; while it is true, the connectivity receiver
	 * requests the banner list again as soon as a network becomes available.
	 */
	boolean net_error = false;
	/**
	 * Category names split on "`~" from the cached or fetched type string; onListItemClick indexes
	 * it by row position, so it must line up with adapter2's rows.
	 */
	String[] mainType;

	/**
	 * Replaced by the sixth line of the code 100 config reply when that line is present.
	 */
	public static String isComment = "0";
	public static List<AdDomain> adList;
	public static String versionNowName = "1.0";
	/**
	 * Base URL for most server requests. onCreate replaces it with the stored "menu_pref" value,
	 * and a code 100 reply whose third line starts with "http" replaces and persists it.
	 */
	public static String pref = "http://203.0.113.10:8080/";
	public static String downFilePath = "mydownload";
	public static String downFileName = "MenuMsg.apk";
	/**
	 * Becomes true only after a code 100 reply has been parsed through its last optional field
	 * without an exception.
	 */
	public static boolean getVerFromServer = false;
	private ViewPager adViewPager;
	private List<ImageView> imageViews;
	private List<View> dots;
	private List<View> dotList;
	private TextView tv_topic;
	private View dot0, dot1, dot2, dot3, dot4;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	private AsyncImageLoader asyncImageLoader;
	public static boolean netAvailable = true;
	public static String cityByIp = "";
	/**
	 * Launch count of this screen, read from "runCountMain" and incremented in each onCreate; it
	 * is sent with the version query.
	 */
	public static long runCountInt = 1;
	public static String searchKey = "";
	public static long diff_time = 2L;

	/**
	 * Time in ms of the last applied banner reply; onResume refetches once more than 30 minutes
	 * have passed, and the initial 0 lets that check pass until a reply lands.
	 */
	public static long ad_refresh_time = 0;
	/**
	 * Time in ms when the recommended-dish preview image last finished loading; code 100 reloads
	 * the dish after 15 minutes, and the value is appended to the image view's tag.
	 */
	public static long refresh_recommend = 0;
	/**
	 * Banner page index written by the ScrollTask thread and by onPageSelected on the UI thread,
	 * both under a lock on adViewPager; the UI handler reads it to move the pager.
	 */
	private int currentItem = 0;
	/**
	 * Decoded text of the recommended dish, passed to DisplayMsg on click; while it is empty,
	 * every code 100 reply requests the dish.
	 */
	String oneMenuData = "";
	/**
	 * Restored from preferences in onCreate and replaced and persisted from the eleventh line of
	 * the code 100 reply.
	 */
	public static String getTokenUrl = "http://203.0.113.10:6677/";
	/**
	 * Taken from the second line of the code 100 reply; it is set to 0 when that line is not an
	 * integer.
	 */
	public static int testNetInt = 0;
	public static String advise_url = "https://feedback.example/f/form";
	/**
	 * Base URL for the recommended-dish requests; replaced, but not persisted, by the eighth line
	 * of the code 100 reply when that line starts with "htt".
	 */
	public static String pic_pref = "http://203.0.113.10:8080/";
	/**
	 * Script text from the code 110 reply, persisted so onCreate can restore it before the next
	 * fetch.
	 */
	public static String filteJS = "";
	/**
	 * Runs on the main thread, so ScrollTask posts an empty message here instead of touching the
	 * pager from its executor thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			adViewPager.setCurrentItem(currentItem);
		}
	};
	/**
	 * Keys are 1-based row numbers as strings, filled from the code 111 reply or its cached copy;
	 * the four meishijia2x buttons read keys "1" to "4".
	 */
	public static HashMap<String, Meishijia> meishijiaMap = new HashMap<String, Meishijia>();
	/**
	 * Stamped when the code 100 reply supplies a new pic_pref.
	 */
	public static long pic_pref_refresh_time = 0;
	/**
	 * Local asset page opened by btnModule6.
	 */
	public static String calendarUrl = "file:///android_asset/calendar/sina2.htm";

	/**
	 * Registered in onCreate for connectivity changes and unregistered in onDestroy. It refreshes
	 * netAvailable and, if the last request reported failure, requests the banner list again.
	 */
	private BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// A runtime error from the connectivity lookup leaves netAvailable at its previous
			// value.
			try {
				ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
				// No active network counts as unavailable.
				if (connectivityManager.getActiveNetworkInfo() != null) {
					netAvailable = connectivityManager.getActiveNetworkInfo()
							.isAvailable();
				} else {
					netAvailable = false;
				}

			} catch (RuntimeException e) {
			}
			if (netAvailable) {
				if (Main.this.net_error)
					Main.this.getDataFromServer();
			}

		}
	};

	/**
	 * Receives GetMainMenuThread results on the main thread, with msg.obj carrying the reply text.
	 * msg.what selects the request: 0 banner list, 1 type list, 6 city, 9 search, 10 recommended
	 * dish, 100 version and config, 110 filter script, 111 meishijia list, and -100 failure. The
	 * progress bar is hidden first, whatever the code.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			progressBar.setVisibility(View.GONE);
			switch (msg.what) {
			case 0:
				String data = (String) msg.obj;
				// The raw encoded reply is cached rather than the decoded text, because onCreate
				// feeds the cached copy back through initAdData with isDes true.
				initAdData(data, true);
				Util.setPreferences(Main.this, "videoDataString", data);
				ad_refresh_time = System.currentTimeMillis();
				break;
			case 1:
				data = (String) msg.obj;
				net_error = false;
				String mainTypeString = "";
				try {
					// Decoded as GBK text, with categories separated by "`~".
					mainTypeString = des.decrypt(data, "GBK");
					String tmp = Util.getPreferences(Main.this, "mainTypeStr");
					if (tmp == null) {
						tmp = " ";
					}
					// The adapter is rebuilt only when the decoded list differs from the cached
					// one; a missing cache compares as a single space, so a first real reply
					// counts as different.
					if (!tmp.equals(mainTypeString)) {
						Util.setPreferences(Main.this, "mainTypeStr",
								mainTypeString);
						if (mainTypeString != null) {

							mainType = mainTypeString.split("`~");
							if (mainType != null && mainType.length >= 1) {
								adapter2 = new AppsListAdapter(Main.this,
										mainType);
							}
						}
					}
					String showTypeFlag = Util.getPreferences(Main.this,
							"showTypeFlag");
					// The swipe hint toast appears only until "showTypeFlag" has been stored,
					// which happens on its first showing.
					if (showTypeFlag == null) {
						Toast.makeText(Main.this, "向上滑动可以查看更多分类", Toast.LENGTH_LONG)
								.show();
						Util.setPreferences(Main.this, "showTypeFlag", "1");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 6:
				data = (String) msg.obj;
				int start = 0;
				try {
					// The reply is an address string. For the four municipality names the first
					// two characters are taken. For the autonomous regions the region name is
					// skipped (2 characters, or 3 for 内蒙古) up to 市. Otherwise the text between 省
					// and 市 is used, so "广东省深圳市" gives "深圳". A reply without 市 throws and clears
					// cityByIp.
					if (data.indexOf("上海") >= 0 || data.indexOf("北京") >= 0
							|| data.indexOf("重庆") >= 0 || data.indexOf("天津") >= 0) {
						cityByIp = data.substring(0, 2);
					} else if (data.indexOf("西藏") >= 0 || data.indexOf("宁夏") >= 0
							|| data.indexOf("内蒙古") >= 0 || data.indexOf("广西") >= 0
							|| data.indexOf("新疆") >= 0) {
						start = 2;
						if (data.indexOf("内蒙古") >= 0) {
							start = 3;
						}
						cityByIp = data.substring(start, data.indexOf("市"));
					} else {
						cityByIp = data.substring(data.indexOf("省") + 1,
								data.indexOf("市"));
					}
					Util.setPreferences(Main.this, "cityByIp", cityByIp);
				} catch (Exception e) {
					cityByIp = "";
				}
				break;
			case 9:
				progressBar.setVisibility(View.GONE);
				data = (String) msg.obj;
				// A reply shorter than 15 characters is treated as no results, and no screen
				// opens.
				if (data.length() < 15) {
					Toast.makeText(Main.this, "没有搜索到结果!", Toast.LENGTH_LONG).show();
					return;
				}
				// The full reply text and the search key go to DisplaySearchMsg.
				Intent intent = new Intent(Main.this, DisplaySearchMsg.class);
				intent.putExtra("result", data);
				intent.putExtra("searchKey", searchKey);
				intent.putExtras(new Bundle());
				startActivity(intent);

				break;

			case 10:
				try {
					data = (String) msg.obj;
					// oneMenuData is stored before parsing, so it is kept even if the title can't
					// be extracted. The name follows the 3-character label 菜名： and runs to the
					// next newline; \r is dropped and only the part before the first '_' is kept,
					// so "菜名：红烧肉_2\r\n" shows 红烧肉.
					String infor = new MyDes().decrypt(data, "gbk");
					oneMenuData = infor;
					int startInt = infor.indexOf("菜名：");
					int endInt = infor.indexOf("\n", startInt);
					String menu_name = infor.substring(startInt + 3, endInt);
					menu_name = menu_name.replace("\r", "");
					menu_name = menu_name.split("_")[0];
					preview_title.setText(menu_name);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The preview lives at a fixed path under pic_pref and is fetched with
				// loadDrawableNoCache. The image request runs even when parsing above failed.
				String url = pic_pref + "/menu/recommend/oneMenu/preview.jpg";
				preview_image.setTag(url + refresh_recommend);
				Drawable cachedImage = asyncImageLoader.loadDrawableNoCache(url,
						new AsyncImageLoader.ImageCallback() {
							public void imageLoaded(Drawable imageDrawable,
									String imageUrl) {
								// Each completed load stamps refresh_recommend, which gates the
								// 15-minute reload in code 100.
								refresh_recommend = System.currentTimeMillis();

								BitmapDrawable bd = (BitmapDrawable) imageDrawable;
								Bitmap p_bm = bd.getBitmap();

								// The bitmap is redrawn through Util.getRoundBitmapByShader, using
								// the screen width and dp values converted by Util.dip2px, before
								// it is displayed.
								Bitmap b_image = Util
										.getRoundBitmapByShader(
												p_bm,
												getResources()
														.getDisplayMetrics().widthPixels,
												Util.dip2px(Main.this, 250),
												Util.dip2px(Main.this, 15),
												Util.dip2px(Main.this, 3),
												"#ddcccccc");

								preview_image.setImageBitmap(b_image);

								try {
									// Scales the view height to keep the aspect ratio at full
									// screen width: a 600×400 bitmap on a 1080-pixel screen gives
									// scale 1.8 and height 720. Failures here are ignored and
									// leave the old height.
									int width = p_bm.getWidth();
									int height = p_bm.getHeight();
									int screenWidth = getWindowManager()
											.getDefaultDisplay().getWidth();
									float scale = (float) (screenWidth)
											/ width;
									preview_image.getLayoutParams().height = (int) (height * scale);
								} catch (Exception e) {

								}
							}
						});

				// When the loader returns a drawable immediately, the same rounding and sizing are
				// applied here rather than in the callback.
				if (cachedImage != null) {
					BitmapDrawable bd = (BitmapDrawable) cachedImage;
					Bitmap p_bm = bd.getBitmap();
					Bitmap b_image = Util.getRoundBitmapByShader(p_bm,
							getResources().getDisplayMetrics().widthPixels,
							Util.dip2px(Main.this, 250), Util.dip2px(
									Main.this, 15), Util.dip2px(Main.this, 3),
							"#ddcccccc");

					try {

						int width = p_bm.getWidth();
						int height = p_bm.getHeight();
						int screenWidth = getWindowManager()
								.getDefaultDisplay().getWidth();
						float scale = (float) (screenWidth) / width;
						preview_image.getLayoutParams().height = (int) (height * scale);
						Toast.makeText(
								Main.this,
								"height:"
										+ preview_image.getLayoutParams().height
										+ "height:" + height, Toast.LENGTH_LONG)
								.show();

					} catch (Exception e) {
					}

					preview_image.setImageBitmap(b_image);
				}

				break;
			case 100:
				try {
					data = (String) msg.obj;
					// A reply of "-100" ends handling without reading config or reloading the
					// dish.
					if (data.equals("-100"))
						return;
					// The decoded reply is line-based. Its first line holds comma-separated
					// fields: update flag, server version and an optional APK URL. Later lines are
					// settings, read by index when the reply is long enough.
					data = new MyDes().decrypt(data, "gbk");
					String[] update_para = data.split("\n");
					String[] vCountArr = update_para[0].split(",");
					// A flag of "1" starts a download unless UpdateManager.is_updating shows one
					// is already running. The APK URL defaults to pref plus "/menu/" plus
					// downFileName, and a third comma field overrides it.
					if (vCountArr[0].equals("1")) {

						String apkUrl = pref + "/menu/" + downFileName;
						if (vCountArr.length >= 3) {
							apkUrl = vCountArr[2];
						}
						if (!UpdateManager.is_updating) {
							Toast.makeText(
									Main.this,
									"您的版本是:" + versionNowName + ",有新版本是:"
											+ vCountArr[1] + ",现在正在升级.",
									Toast.LENGTH_LONG).show();
							UpdateManager.is_updating = true;
							UpdateManager um = new UpdateManager(Main.this,
									downFilePath, downFileName, apkUrl);
							um.showDownloadDialog("软件更新中,请勿关闭...");
						}
					}
					try {
						// isLast becomes 1 when the installed version number is at least the
						// server's (2.1 against 2.0 gives 1) and 0 otherwise; a non-numeric
						// version leaves it unchanged.
						double localVersion = Double.parseDouble(versionNowName);
						double dataVersion = Double.parseDouble(vCountArr[1]);
						Log.d("myself", "self:" + localVersion + " dataVersion server:"
								+ dataVersion);
						if (localVersion >= dataVersion)
							isLast = 1;
						else
							isLast = 0;
					} catch (Exception e) {
					}
					if (update_para.length > 1) {
						try {
							testNetInt = Integer.parseInt(update_para[1]);
						} catch (Exception e) {
							e.printStackTrace();
							testNetInt = 0;
						}

					}
					// The third line is read without a length check. A shorter reply throws into
					// the outer catch, which skips every later setting and leaves getVerFromServer
					// as it was.
					if (update_para[2].startsWith("http")) {
						// A new base URL takes effect at once and is saved as "menu_pref", so
						// getPref returns it on the next start.
						pref = update_para[2];
						SharedPreferences mSharedPreferences = getSharedPreferences(
								"preferences", MODE_PRIVATE);
						SharedPreferences.Editor mEditor = mSharedPreferences
								.edit();
						mEditor.putString("menu_pref", pref);
						mEditor.commit();

					}
					if (update_para.length >= 6) {
						isComment = update_para[5];
					}
					if (update_para.length >= 7) {
						// Only the fourth comma field of the seventh line is used. It becomes
						// MainGroup.dateFlag, which onCreate compares with the current date as a
						// number, and it is persisted for the next start.
						String[] dateFlagArr = update_para[6].split(",");
						if (dateFlagArr.length >= 4) {

							MainGroup.dateFlag = Long.parseLong(dateFlagArr[3]);
							Util.setPreferences(Main.this, "dateFlag", ""
									+ MainGroup.dateFlag);
						}
					}
					if (update_para.length >= 8) {
						if (update_para[7].startsWith("htt")) {
							pic_pref = update_para[7].trim();
							pic_pref_refresh_time = System.currentTimeMillis();
						}
					}
					if (update_para.length >= 9) {
						if (update_para[8].startsWith("htt")) {
							advise_url = update_para[8].trim();
						}
					}

					// The tenth and thirteenth lines both write "bannerType"; when both exist, the
					// thirteenth wins because it is written later.
					if (update_para.length >= 10) {
						Util.setPreferences(Main.this, "bannerType",
								update_para[9].trim());
					}
					if (update_para.length >= 11) {
						getTokenUrl = update_para[10].trim();
						Util.setPreferences(Main.this, "getTokenUrl",
								getTokenUrl);
					}
					if (update_para.length >= 12) {
						try {
							Util.setPreferences(Main.this, "banner2Native",
									update_para[11].trim());
						} catch (Exception e) {
						}
					}
					if (update_para.length >= 13) {

						Util.setPreferences(Main.this, "bannerType",
								update_para[12].trim());

					}

					// The fourteenth line is a comma list of ad unit IDs; it is stored whole and
					// replaces the contents of DisplayDomob.mAdUnitIds entry by entry.
					if (update_para.length >= 14) {

						String appIDString = update_para[13].trim();
						String _arr[] = appIDString.split(",");
						Util.setPreferences(Main.this, "csj_bannerID20",
								appIDString);
						DisplayDomob.mAdUnitIds.clear();
						for (int i = 0; i < _arr.length; i++) {
							DisplayDomob.mAdUnitIds.add(_arr[i]);
						}

					}

					if (update_para.length >= 15) {

						Util.setPreferences(Main.this, "bannerID20",
								update_para[14].trim());
					}
					// Only a value of "0" changes DisplayDomob.csj2gdt, setting it to false; any
					// other value leaves it as it was.
					if (update_para.length >= 16) {
						try {
							if (update_para[15].trim().equals("0")) {
								DisplayDomob.csj2gdt = false;
							}
						} catch (Exception e) {

						}
					}

					if (update_para.length >= 17) {
						try {
							Util.debug = update_para[16].trim();
						} catch (Exception e) {
						}
					}
					getVerFromServer = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// This check sits outside the try, so it runs even after a parse failure. The dish
				// is requested when 900000 ms (15 minutes) have passed since the last preview
				// load, or when no dish has been received.
				if (System.currentTimeMillis() > refresh_recommend + 900000 || oneMenuData.equals("")) {
					getOneMenuInfo();
				}
				break;
			case 110:
				try {
					data = (String) msg.obj;
					// The script text is kept raw and persisted for the next launch.
					filteJS = data;
					Util.setPreferences(Main.this, "filteJS", filteJS);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 111:
				try {
					data = (String) msg.obj;
					// Each line is "name,url", and the raw text is persisted before parsing. A
					// line without a comma throws and stops the loop, keeping the entries already
					// read. Only the first four names label buttons, but every line is stored
					// under its 1-based key.
					data = data.replace("\r", "");
					Util.setPreferences(Main.this, "meishijia", data);
					String[] dataArr = data.split("\n");
					for (int m = 0; m < dataArr.length; m++) {
						String[] name_url = dataArr[m].split(",");
						Meishijia meishijia = new Meishijia();
						meishijia.name = name_url[0];
						meishijia.url = name_url[1];
						meishijiaMap.put((m + 1) + "", meishijia);
						if (m == 0) {
							meishijia21.setText(meishijiaMap.get("1").name);
						} else if (m == 1) {
							meishijia22.setText(meishijiaMap.get("2").name);
						} else if (m == 2) {
							meishijia23.setText(meishijiaMap.get("3").name);
						} else if (m == 3) {
							meishijia24.setText(meishijiaMap.get("4").name);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Records the failure so mNetworkReceiver retries the banner list when connectivity
			// returns.
			case -100:
				Toast.makeText(Main.this, "联网失败,请检查手机网络", Toast.LENGTH_LONG)
						.show();
				net_error = true;
			}
		}
	};

	/**
	 * Labelled from the meishijia list; each button opens the URL stored under its key "1" to "4"
	 * in meishijiaMap.
	 */
	Button meishijia21;
	Button meishijia22;
	Button meishijia23;
	Button meishijia24;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_new);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		// pref must be restored before any request below builds a URL from it.
		pref = getPref(this);
		asyncImageLoader = new AsyncImageLoader();
		preview_image = (ImageView) findViewById(R.id.preview_img);
		preview_title = (TextView) findViewById(R.id.preview_title);

		search_edit_text = (EditText) findViewById(R.id.search_edit_text);

		// Restores the server-supplied date threshold so the btnModule8 check below works before
		// the version reply arrives.
		String dateFlagString = Util.getPreferences(Main.this, "dateFlag");

		if (dateFlagString != null) {
			try {
				MainGroup.dateFlag = Long.parseLong(dateFlagString);
			} catch (Exception e) {
			}
		}
		String filteJSString = Util.getPreferences(Main.this, "filteJS");
		if (filteJSString != null) {
			try {
				filteJS = filteJSString;
			} catch (Exception e) {
			}
		}
		// Keeps the keyboard hidden when the screen opens; failures here are only logged.
		try {

			search_edit_text.clearFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(search_edit_text.getWindowToken(), 0);
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ScrollView containerScrollView = (ScrollView) findViewById(R.id.containerScrollView);
		containerScrollView.setHorizontalScrollBarEnabled(false);

		// Builds the category adapter from the cached list, so onListItemClick works before a
		// fresh list arrives.
		String mainTypeStr = Util.getPreferences(Main.this, "mainTypeStr");
		if (mainTypeStr != null) {
			mainType = mainTypeStr.split("`~");
			if (mainType != null && mainType.length >= 1) {
				adapter2 = new AppsListAdapter(this, mainType);
			}
		}

		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mNetworkReceiver, mFilter);

		String getTokenUrlStrign = Util
				.getPreferences(Main.this, "getTokenUrl");
		if (getTokenUrlStrign != null) {
			getTokenUrl = getTokenUrlStrign;
		}

		getCityByIp();

		// These lists and the image loader must exist before initAdData runs on the cached banner
		// data below.
		adList = new ArrayList<AdDomain>();
		imageViews = new ArrayList<ImageView>();

		initImageLoader();

		mImageLoader = ImageLoader.getInstance();

		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.top_banner_android) 
				.showImageForEmptyUri(R.drawable.top_banner_android)
				.showImageOnFail(R.drawable.top_banner_android) 
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();

		// Cached banner data is shown first, then a fresh copy is requested.
		String dataString = Util.getPreferences(Main.this, "videoDataString");
		if (dataString != null) {
			initAdData(dataString, true);
		}
		getDataFromServer();
		Button btnModule1 = (Button) findViewById(R.id.btnModule1);
		btnModule1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					search_edit_text.clearFocus();
				} catch (Exception e) {
					e.printStackTrace();
				}
				Intent intent = new Intent(Main.this, Main1.class);
				startActivity(intent);
			}
		});
		search_edit_text = (EditText) findViewById(R.id.search_edit_text);
		ImageButton search_icon = (ImageButton) findViewById(R.id.query_btn);
		search_icon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				do_search();
			}
		});

		// Only the IME search action triggers a search, but the listener returns true for every
		// action, so the editor consumes them all.
		search_edit_text.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					try {
						do_search();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				return true;
			}
		});

		// Enter or the search key on key-down hides the keyboard and searches; returning false
		// lets the event continue to the view's normal handling.
		search_edit_text.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				try {
					if ((keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)
							|| ((keyCode == KeyEvent.KEYCODE_SEARCH && event
									.getAction() == KeyEvent.ACTION_DOWN))) {

						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);

						do_search();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}
		});
		Button btnModule2 = (Button) findViewById(R.id.btnModule2);
		btnModule2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					search_edit_text.clearFocus();
				} catch (Exception e) {
					e.printStackTrace();
				}
				Intent intent = new Intent(Main.this, ShowMain.class);
				startActivity(intent);
			}
		});

		Button btnModule3 = (Button) findViewById(R.id.btnModule3);
		btnModule3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					search_edit_text.clearFocus();
				} catch (Exception e) {
					e.printStackTrace();
				}
				Intent intent = new Intent(Main.this, UploadShowActivity.class);
				startActivity(intent);
			}
		});

		Button btnModule4 = (Button) findViewById(R.id.btnModule4);
		btnModule4.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					search_edit_text.clearFocus();
				} catch (Exception e) {
					e.printStackTrace();
				}
				Intent intent = new Intent(Main.this, DisplayFavListMsg.class);
				startActivity(intent);
			}
		});

		Button btnModule5 = (Button) findViewById(R.id.btnModule5);
		btnModule5.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					search_edit_text.clearFocus();
				} catch (Exception e) {
					e.printStackTrace();
				}
				Intent intent2 = new Intent(Main.this, SetupArea.class);
				// SetupArea is started with request code 1.
				startActivityForResult(intent2, 1);
			}
		});

		Button btnModule6 = (Button) findViewById(R.id.btnModule6);
		btnModule6.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					search_edit_text.clearFocus();
				} catch (Exception e) {
					e.printStackTrace();
				}
				Intent intent = new Intent(Main.this, HotelFlightInfo.class);
				intent.putExtra("url", Main.calendarUrl);
				intent.putExtras(new Bundle());
				startActivity(intent);

			}
		});
		Button btnModule7 = (Button) findViewById(R.id.btnModule7);
		btnModule7.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					search_edit_text.clearFocus();
				} catch (Exception e) {
					e.printStackTrace();
				}
				Intent intent = new Intent(Main.this, HotelFlightInfo.class);

				// The web modules append the persistent token from getUserId, which creates the
				// token on first use.
				String url = pref
						+ "/menu/train.jsp?path=menuMsg&token="
						+ getUserId(Main.this);
				intent.putExtra("url", url);
				intent.putExtras(new Bundle());
				startActivity(intent);
			}

		});

		Button btnModule8 = (Button) findViewById(R.id.btnModule8);

		// GetCurDatetime is parsed as a number and compared with MainGroup.dateFlag. Before that
		// threshold, for channel_int 8 or 9, btnModule8 is relabelled and two line views and the
		// second row are hidden.
		long curDate = Long.parseLong(Util.GetCurDatetime());
		if (curDate < MainGroup.dateFlag && (MainGroup.channel_int == 8 || MainGroup.channel_int == 9)) {
			btnModule8_is_huawei = true;
		}
		if (btnModule8_is_huawei) {
			btnModule8.setText("历史今天");
			this.findViewById(R.id.line_gj).setVisibility(View.GONE);
			this.findViewById(R.id.line_gj1).setVisibility(View.GONE);
			this.findViewById(R.id.row2).setVisibility(View.GONE);
		}

		btnModule8.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					search_edit_text.clearFocus();
				} catch (Exception e) {
					e.printStackTrace();
				}
				String url = pref
						+ "/ring/ring.jsp?path=menuMsg&token="
						+ getUserId(Main.this);
				Intent intent = new Intent(Main.this, HotelFlightInfo.class);
				// When btnModule8_is_huawei is set, the URL becomes an external search for today's
				// month-day string, URL-encoded as UTF-8. Otherwise it is the ring page under pref
				// with the token.
				if (btnModule8_is_huawei) {
					String cur = Util.GetCurDatetime("M月d日");
					try {
						cur = URLEncoder.encode(cur, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					url = "http://wapbaike.baidu.com/search/?word=" + cur;
				}
				intent.putExtra("url", url);
				intent.putExtras(new Bundle());
				startActivity(intent);
			}
		});

		Button btnModule9 = (Button) findViewById(R.id.btnModule9);
		btnModule9.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					search_edit_text.clearFocus();
				} catch (Exception e) {
					e.printStackTrace();
				}
				Intent intent = new Intent(Main.this, HotelFlightInfo.class);
				String url = pref
						+ "/menu/flight.jsp?path=menuMsg&token="
						+ getUserId(Main.this);
				intent.putExtra("url", url);
				intent.putExtras(new Bundle());
				startActivity(intent);
			}
		});

		Button btnModule10 = (Button) findViewById(R.id.btnModule10);
		btnModule10.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					search_edit_text.clearFocus();
				} catch (Exception e) {
					e.printStackTrace();
				}
				Intent intent = new Intent(Main.this, HotelFlightInfo.class);
				String url = pref
						+ "/menu/bus.jsp?path=menuMsg&token="
						+ getUserId(Main.this);
				intent.putExtra("url", url);
				intent.putExtras(new Bundle());
				startActivity(intent);
			}
		});

		Button btnModule11 = (Button) findViewById(R.id.btnModule11);
		btnModule11.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					search_edit_text.clearFocus();
				} catch (Exception e) {
					e.printStackTrace();
				}
				Intent intent = new Intent(Main.this, HotelFlightInfo.class);
				String url = pref
						+ "/menu/hotel.jsp?path=menuMsg&token="
						+ getUserId(Main.this);
				intent.putExtra("url", url);
				intent.putExtras(new Bundle());
				startActivity(intent);
			}
		});

		Button btnModule12 = (Button) findViewById(R.id.btnModule12);
		btnModule12.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					search_edit_text.clearFocus();
				} catch (Exception e) {
					e.printStackTrace();
				}
				Intent intent = new Intent(Main.this, HotelFlightInfo.class);
				String url = pref
						+ "/menu/tour.jsp?path=menuMsg&token="
						+ getUserId(Main.this);
				intent.putExtra("url", url);
				intent.putExtras(new Bundle());
				startActivity(intent);
			}
		});

		Button btnModule13 = (Button) findViewById(R.id.btnModule13);
		btnModule13.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					search_edit_text.clearFocus();
				} catch (Exception e) {
					e.printStackTrace();
				}
				Intent intent = new Intent(Main.this, ShowImgActivity.class);
				startActivity(intent);
			}
		});

		preview_image.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Main.this, DisplayMsg.class);
				intent.putExtra("from", "oneMenu");
				intent.putExtra("data", oneMenuData);
				intent.putExtra("path", "/recommend/oneMenu/");
				intent.putExtras(new Bundle());
				startActivity(intent);
			}
		});

		
		// Before the date threshold, one specific channel name also hides the two line views.
		if (curDate < MainGroup.dateFlag) {
			if (MainGroup.channel.equals("meizu")) {
				this.findViewById(R.id.line_gj).setVisibility(View.GONE);
				this.findViewById(R.id.line_gj1).setVisibility(View.GONE);
			}
		}
		// For this channel_int value, the second row is hidden and btnModule7's train listener is
		// replaced by the same date search btnModule8 can use.
		if (MainGroup.channel_int == 111111113) {
			this.findViewById(R.id.row2).setVisibility(View.GONE);
			btnModule7.setText("历史今天");
			btnModule7.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					try {
						search_edit_text.clearFocus();
					} catch (Exception e) {
						e.printStackTrace();
					}

					String cur = Util.GetCurDatetime("M月d日");
					try {
						cur = URLEncoder.encode(cur, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					Intent intent = new Intent(Main.this, HotelFlightInfo.class);
					intent.putExtra("url", "http://wapbaike.baidu.com/search/?word="
							+ cur);
					intent.putExtras(new Bundle());
					startActivity(intent);

				}
			});
		}

		SharedPreferences mySharedPreferences = getSharedPreferences(
				"preferences", MODE_PRIVATE);
		try {
			// The version name is looked up only while MainGroup.versionNowName is still empty.
			if (MainGroup.versionNowName.length() == 0) {
				MainGroup.versionNowName = getPackageManager().getPackageInfo(
						getPackageName(), 0).versionName;
			}

			// The launch counter is stored as a string; a non-numeric value throws inside the try,
			// which skips the increment, the save and the cache check.
			String runCountStrString = mySharedPreferences.getString(
					"runCountMain", "0"); 

			if (runCountStrString == null) {
				runCountStrString = "0";
			}
			runCountInt = Long.parseLong(runCountStrString);
			runCountInt++; 

			mySharedPreferences = getSharedPreferences("preferences",
					MODE_PRIVATE);
			Editor mEditor = mySharedPreferences.edit();
			mEditor.putString("runCountMain", "" + runCountInt);
			mEditor.commit();

			// every 15th start, clear the cache when it has grown too large
			if (runCountInt % 15 == 0) {
				// The size check and clearing run on a new thread; the limit is 30 × 4096 × 1000 =
				// 122,880,000, compared with the value from Util.getTotalCacheSizeL.
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							long size_cache_long = Util.getTotalCacheSizeL(Main.this);

							if (size_cache_long > 30 * 4096 * 1000) {
								Util.clearCache(Main.this);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		ViewGroup meishijia = (ViewGroup) this.findViewById(R.id.meishijia);
		ViewGroup meishijia2_2 = (ViewGroup) this.findViewById(R.id.meishijia2_2);
		ViewGroup meishijia_title = (ViewGroup) this
				.findViewById(R.id.meishijia_title);
		if (runCountInt > 1) {

			String ci = Util.getPreferences(Main.this, "cityByIp");

			int showMeishijiaInt = 1;
			if (ci != null) {
				if (ci.indexOf("南京") >= 0 && MainGroup.type == 8) {
					showMeishijiaInt = 0;
				}
				if (ci.indexOf("深圳") >= 0 || ci.indexOf("东莞") >= 0
						|| ci.indexOf("北京") >= 0 || ci.indexOf("广州") >= 0
						|| ci.indexOf("上海") >= 0) {
					showMeishijiaInt = 0;
				}
				if (showMeishijiaInt != 0) {
					meishijia_title.setVisibility(View.VISIBLE);
					meishijia.setVisibility(View.VISIBLE);
				}
			}
		}
		meishijia_title.setVisibility(View.VISIBLE);
		meishijia.setVisibility(View.VISIBLE);

		Button meishijia1 = (Button) this.findViewById(R.id.meishijia1);
		meishijia1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Each of these four buttons opens VideoMain with a list page under pref, the
				// current versionNowName, a preview-image path and isDes "1".
				String url = Main.pref + "/meishijia/lzq/l23.jsp?ver="
						+ versionNowName;

				Intent intent = new Intent(Main.this, VideoMain.class);
				intent.putExtra("url", url);
				intent.putExtra("previewImgsPath", "/meishijia/lzq/capture/");
				intent.putExtra("isDes", "1");
				intent.putExtras(new Bundle());
				startActivity(intent);
			}
		});

		Button meishijia2 = (Button) this.findViewById(R.id.meishijia2);
		meishijia2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String url = Main.pref + "/meishijia/ldb/l23.jsp?ver="
						+ versionNowName;

				Intent intent = new Intent(Main.this, VideoMain.class);
				intent.putExtra("url", url);
				intent.putExtra("isDes", "1");
				intent.putExtra("previewImgsPath", "/meishijia/ldb/capture/");
				intent.putExtras(new Bundle());
				startActivity(intent);
			}
		});

		Button meishijia3 = (Button) this.findViewById(R.id.meishijia3);
		meishijia3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String url = Main.pref + "/meishijia/dxxg/l23.jsp?ver="
						+ versionNowName;

				Intent intent = new Intent(Main.this, VideoMain.class);
				intent.putExtra("url", url);
				intent.putExtra("isDes", "1");
				intent.putExtra("previewImgsPath", "/meishijia/dxxg/capture/");
				intent.putExtras(new Bundle());
				startActivity(intent);
			}
		});

		Button meishijia4 = (Button) this.findViewById(R.id.meishijia4);
		meishijia4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String url = Main.pref + "/meishijia/myll/l23.jsp?ver="
						+ versionNowName;

				Intent intent = new Intent(Main.this, VideoMain.class);
				intent.putExtra("url", url);
				intent.putExtra("previewImgsPath", "/meishijia/myll/capture/");
				intent.putExtra("isDes", "1");
				intent.putExtras(new Bundle());
				startActivity(intent);
			}
		});

		meishijia21 = (Button) this.findViewById(R.id.meishijia21);
		meishijia21.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					Intent intent = new Intent(Main.this, HotelFlightInfo.class);
					// If the list has fewer entries than this button's key, get returns null and
					// the resulting exception is caught, so the click does nothing.
					String url = meishijiaMap.get("1").url;
					intent.putExtra("url", url);
					intent.putExtra("filter", "filter");
					intent.putExtras(new Bundle());
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		meishijia22 = (Button) this.findViewById(R.id.meishijia22);
		meishijia22.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					Intent intent = new Intent(Main.this, HotelFlightInfo.class);
					String url = meishijiaMap.get("2").url;
					intent.putExtra("url", url);
					intent.putExtra("filter", "filter");
					intent.putExtras(new Bundle());
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		meishijia23 = (Button) this.findViewById(R.id.meishijia23);
		meishijia23.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					Intent intent = new Intent(Main.this, HotelFlightInfo.class);
					String url = meishijiaMap.get("3").url;
					intent.putExtra("url", url);
					intent.putExtra("filter", "filter");
					intent.putExtras(new Bundle());
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		meishijia24 = (Button) this.findViewById(R.id.meishijia24);
		meishijia24.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					Intent intent = new Intent(Main.this, HotelFlightInfo.class);
					String url = meishijiaMap.get("4").url;
					intent.putExtra("url", url);
					intent.putExtra("filter", "filter");
					intent.putExtras(new Bundle());
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Restores the cached meishijia list so the buttons are labelled before the fresh reply;
		// unlike code 111, parsing stops at the first line shorter than 10 characters.
		try {
			String meishijiaString = Util.getPreferences(Main.this, "meishijia");
			if (meishijiaString != null) {
				meishijiaString = meishijiaString.replace("\r", "");

				String[] dataArr = meishijiaString.split("\n");
				for (int m = 0; m < dataArr.length; m++) {
					if (dataArr[m].length() < 10)
						break;
					String[] name_url = dataArr[m].split(",");
					Meishijia meishijia1_ = new Meishijia();
					meishijia1_.name = name_url[0];
					meishijia1_.url = name_url[1];
					meishijiaMap.put((m + 1) + "", meishijia1_);
					if (m == 0) {
						meishijia21.setText(meishijiaMap.get("1").name);
					} else if (m == 1) {
						meishijia22.setText(meishijiaMap.get("2").name);
					} else if (m == 2) {
						meishijia23.setText(meishijiaMap.get("3").name);
					} else if (m == 3) {
						meishijia24.setText(meishijiaMap.get("4").name);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Requests the recommended dish from pic_pref; the reply arrives as message 10.
	 */
	private void getOneMenuInfo() {
		String url = pic_pref + "/menu/recommend/getOneMenu.jsp";
		new GetMainMenuThread(url, "GET", "", mHandler, 10).start();
	}

	/**
	 * Accepts keys of 2 to 15 characters. The key is saved, GBK URL-encoded, then passed through
	 * MyDes.encrypt before being added to the query; if that throws, the key part stays empty and
	 * the request still goes out. The field is cleared and the progress bar shown, and mHandler
	 * hides the bar on reply code 9.
	 */
	private void do_search() {

		searchKey = search_edit_text.getText().toString();
		if (searchKey == null) {
			searchKey = "";
		}
		if (searchKey.length() <= 1 || searchKey.length() >= 16) {
			Toast.makeText(this, "请输入2-7个长度查询关键字!", Toast.LENGTH_LONG).show();
			return;
		}

		Util.setPreferences(Main.this, "searchKey", searchKey);
		String blurry = "";
		try {
			MyDes mydes = new MyDes();
			blurry = URLEncoder.encode(searchKey, "GBK");
			blurry = mydes.encrypt(blurry);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = pref
				+ "/menu/menu_source/searchMenu.jsp?enc=0&key="
				+ blurry;
		new GetMainMenuThread(url, "GET", "", mHandler, 9).start();
		search_edit_text.getText().clear();

		progressBar.setVisibility(View.VISIBLE);
		return;

	}

	/**
	 * Requests the banner list; code 0 in mHandler applies and caches it. mNetworkReceiver also
	 * calls this after a reported failure.
	 */
	public void getDataFromServer() {
		String getUrl = pref + "/menu/video/list5.jsp";
		new GetMainMenuThread(getUrl, "GET", "", mHandler, 0).start();
		progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns the stored "token". On the first call an 18-digit random string is created and
	 * stored, so every later URL carries the same value.
	 */
	public static String getUserId(Context context) {
		String myId = Util.getPreferences(context, "token");
		if (myId == null) {
			myId = getRandomSeq(18);
			Util.setPreferences(context, "token", myId);
		}
		return myId;
	}

	/**
	 * Each character comes from "12345678909" at index (int)(Math.random()*9), which is 0 to 8.
	 * Every character is therefore a digit from 1 to 9 and never 0, and len 18 gives an
	 * 18-character string.
	 */
	public static String getRandomSeq(int len) {
		String seq = "";

		for (int i = 0; i < len; i++) {

			int iRandom = (int) (Math.random() * 9);

			if (iRandom > 8)
				iRandom = 1;

			String rSeq = "12345678909".substring(iRandom, iRandom + 1);

			seq = seq + rSeq;

		}
		return seq;
	}

	/**
	 * 1 when the installed version is at least the server's, 0 otherwise; set by the code 100
	 * reply.
	 */
	public static int isLast = 1;

	/**
	 * Reads the installed version name, then starts three requests. The first is the version and
	 * config query (code 100), carrying channel, version, token, launch count and type; the other
	 * two are the meishijia list (111) and script (110). Errors are swallowed, and the only return
	 * value is an empty string.
	 */
	public String judgeVersion() {

		try {
			versionNowName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

			String detailUrl = pref + "/menu/params/ver.jsp?path=85&channel="
					+ MainGroup.channel + "&ver=" + versionNowName + "&id="
					+ getUserId(Main.this) + "&runCountInt=" + runCountInt + "&type="+MainGroup.type;
			String backInfor = "versionName=" + versionNowName;
			new GetMainMenuThread(detailUrl, "GET", backInfor, mHandler,
					100).start();

			String url1 = pref + "/meishijia/other/list.htm";

			new GetMainMenuThread(url1, "GET", backInfor, mHandler, 111)
					.start();
			String url2 = pref + "/meishijia/other/js.js";

			new GetMainMenuThread(url2, "GET", backInfor, mHandler, 110)
					.start();

		} catch (Exception e) {

		}
		return "";
	}

	/**
	 * Same as judgeVersion without the version query; onResume calls it together with the banner
	 * refresh.
	 */
	public String getMeishijia() {

		try {
			versionNowName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			String backInfor = "versionName=" + versionNowName;
			String url1 = pref + "/meishijia/other/list.htm";
			new GetMainMenuThread(url1, "GET", backInfor, mHandler, 111)
					.start();
			String url2 = pref + "/meishijia/other/js.js";

			new GetMainMenuThread(url2, "GET", backInfor, mHandler, 110)
					.start();

		} catch (Exception e) {

		}
		return "";
	}

	/**
	 * Reads "menu_pref" from the "preferences" file, falling back to the built-in default base URL
	 * when the key is absent or the read fails.
	 */
	public static String getPref(Context context) {
		String menu_pref = "http://203.0.113.10:8080/";
		try {
			SharedPreferences mSharedPreferences = context
					.getSharedPreferences("preferences", MODE_PRIVATE);
			menu_pref = mSharedPreferences.getString("menu_pref",
					"http://203.0.113.10:8080/");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return menu_pref;
	}

	/**
	 * Marks the row in adapter2, then opens Main2 for the chosen category with layer "2" and
	 * "menu_source/" plus the name, GBK URL-encoded. It needs adapter2 and mainType, which exist
	 * only after a type list has been cached or received.
	 */
	protected void onListItemClick(ListView l, View v, int position, long id) {
		adapter2.setSelectItem(position);
		adapter2.notifyDataSetInvalidated();

		Intent intent = new Intent(this, Main2.class);
		String type = mainType[position];

		String typeUrl = "menu_source/" + type;
		String typeUrlEncode = "";
		try {

			typeUrlEncode = URLEncoder.encode(typeUrl, "GBK");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		intent.putExtra("typeUrlEncode", typeUrlEncode);
		intent.putExtra("layer", "2");
		intent.putExtra("type", type);
		intent.putExtras(new Bundle());
		startActivity(intent);
	}

	/**
	 * Rounds dp × density to the nearest pixel: 10 dp at density 1.5 gives 15 + 0.5, truncated to
	 * 15.
	 */
	public static int dp2px(Context context, int dp) {
		return (int) (dp * (context.getResources().getDisplayMetrics().density) + 0.5f);

	}

	public static String get_pic_pref() {
		return pic_pref;
	}

	/**
	 * Restores the last city from preferences, then asks the server for the location; code 6
	 * parses and stores the reply. The return value is an empty string on every path.
	 */
	public String getCityByIp() {
		try {
			String cityByIpString = Util.getPreferences(Main.this, "cityByIp");
			if (cityByIpString != null) {
				cityByIp = cityByIpString;
			} else {
				cityByIp = "";
			}

			String url = pref + "/weather/getCity.jsp";

			new GetMainMenuThread(url, "GET", "source=menu_baitong", mHandler,
					6).start();

		} catch (Exception e) {

		}
		return "";
	}

	/**
	 * Set to true in onCreate when the date and channel checks pass; btnModule8's click reads it
	 * to choose its URL. Being static, it keeps its value for the process.
	 */
	public static boolean btnModule8_is_huawei = false;

	/**
	 * Unregisters the connectivity receiver; an exception such as the receiver not being
	 * registered is ignored.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(mNetworkReceiver);
		} catch (Exception e) {

		}
	}

	/**
	 * Configures the shared ImageLoader singleton. The disk cache is a "menu_cache" folder under
	 * the app cache directory, the memory cache is a 12 MB LRU, and images are cached in memory
	 * and on disk by default. Worker threads run two below normal priority, and tasks are served
	 * last-in-first-out, so the newest display requests load first. This must run before
	 * ImageLoader.getInstance() is used for display.
	 */
	private void initImageLoader() {
		File cacheDir = new File(getCacheDir().getPath(), "menu_cache");
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}

		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this).defaultDisplayImageOptions(defaultOptions) 
				.memoryCache(new LruMemoryCache(12 * 1024 * 1024))
				.memoryCacheSize(12 * 1024 * 1024) 
				.discCacheSize(32 * 1024 * 1024) 
				.discCacheFileCount(100) 
				.discCache(new UnlimitedDiscCache(cacheDir)).threadPriority(Thread.NORM_PRIORITY - 2)
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();

		ImageLoader.getInstance().init(config);
	}

	/**
	 * Decodes the reply when isDes is set; on a decoding failure the raw text is parsed instead. A
	 * null result from getBannerAd leaves the current banner untouched. Otherwise, with at least
	 * five items, it binds the dots, pager, adapter and page listener and restarts the
	 * auto-scroll.
	 */
	private void initAdData(String dataString, boolean isDes) {
		String data = dataString;
		if (isDes) {
			try {
				MyDes mydes = new MyDes();
				data = mydes.decrypt(dataString, "GBK");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		List<AdDomain> newList = null;
		try {
			newList = getBannerAd(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (newList == null)
			return;
		adList = newList;

		// With fewer than five items, adList is still replaced but the pager isn't rebuilt.
		if (adList.size() < 5)
			return;
		dots = new ArrayList<View>();
		dotList = new ArrayList<View>();
		dot0 = findViewById(R.id.v_dot0);
		dot1 = findViewById(R.id.v_dot1);
		dot2 = findViewById(R.id.v_dot2);
		dot3 = findViewById(R.id.v_dot3);
		dot4 = findViewById(R.id.v_dot4);
		dots.add(dot0);
		dots.add(dot1);
		dots.add(dot2);
		dots.add(dot3);
		dots.add(dot4);
		tv_topic = (TextView) findViewById(R.id.tv_topic);
		adViewPager = (ViewPager) findViewById(R.id.vp);
		addDynamicView();
		adViewPager.setAdapter(new MyAdapter());
		adViewPager.setOnPageChangeListener(new MyPageChangeListener());

		startAd();

	}

	/**
	 * Rebuilds one ImageView per banner item, loading each image through the shared loader with
	 * the banner placeholder, and shows the matching dot. dots holds five views; getBannerAd puts
	 * at most five items in the list.
	 */
	private void addDynamicView() {

		imageViews.clear();
		dotList.clear();
		for (int i = 0; i < adList.size(); i++) {
			ImageView imageView = new ImageView(this);

			mImageLoader.displayImage(adList.get(i).getImgUrl(), imageView,
					options);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageViews.add(imageView);
			dots.get(i).setVisibility(View.VISIBLE);

			dotList.add(dots.get(i));

		}

	}

	/**
	 * Shuts down any previous executor before starting a new one, so a single ScrollTask schedule
	 * runs: the first advance comes after 1 second, then one every 2 seconds.
	 */
	private void startAd() {
		try {

			if (scheduledExecutorService != null) {
				scheduledExecutorService.shutdown();
			}
			scheduledExecutorService = Executors
					.newSingleThreadScheduledExecutor();

			scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1,
					2, TimeUnit.SECONDS);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops the auto-scroll while the screen is hidden; onResume starts a new executor.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		scheduledExecutorService.shutdown();
	}

	private ScheduledExecutorService scheduledExecutorService;

	/**
	 * Splits the reply on "<br/>" and needs at least five items, otherwise it returns null without
	 * touching adList. Each of the first five items is split on "~`" into image file name, target
	 * URL and topic. The image URL is pref plus the capture path plus the file name, and IDs run
	 * from 1000 to 1004. The static adList itself is cleared, filled and returned, so a failure
	 * partway returns the items added so far.
	 */
	public static List<AdDomain> getBannerAd(String dataStr) {
		if (dataStr == null)
			return null;
		try {
			String[] adItems = dataStr.split("<br/>");
			if (adItems == null)
				return null;
			if (adItems.length < 5)
				return null;

			adList.clear(); 

			for (int i = 0; i < 5; i++) {
				String[] itemArr = adItems[i].split("~`");
				AdDomain adDomain = new AdDomain();
				adDomain.setId("" + (1000 + i));
				adDomain.setDate("");
				adDomain.setTitle("");
				adDomain.setTopicFrom("");
				adDomain.setTopic("" + itemArr[2]);
				adDomain.setTargetUrl(itemArr[1]);
				adDomain.setImgUrl(pref + "/menu/video/capture/"
						+ itemArr[0]);
				adDomain.setAd(false);

				adList.add(adDomain);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return adList;

	}

	/**
	 * Keeps the topic text and the highlighted dot in step with the visible banner page, and hands
	 * the position to ScrollTask.
	 */
	private class MyPageChangeListener implements OnPageChangeListener {

		private int oldPosition = 0;

		public void onPageScrollStateChanged(int arg0) {

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		public void onPageSelected(int position) {
			synchronized (adViewPager) { // ScrollTask counts on from it under the same lock
				currentItem = position;
			}
			// oldPosition starts at 0, matching the first page, so the first page change
			// un-highlights dot 0.
			AdDomain adDomain = adList.get(position);
			tv_topic.setText(adDomain.getTopic());
			dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
			dots.get(position).setBackgroundResource(R.drawable.dot_focused);
			oldPosition = position;
		}
	}

	/**
	 * Serves the prebuilt views in imageViews by position. Its count comes from Main.adList, so
	 * imageViews must be rebuilt for the same list before this adapter is set.
	 */
	private class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			if (Main.adList == null)
				return 0;
			return Main.adList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {

			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			ImageView imageView = imageViews.get(position);
			((ViewPager) container).addView(imageView);

			final AdDomain adDomain = Main.adList.get(position);
			// Only the first page adjusts the pager height, scaling its image to screen width by
			// aspect ratio. If the view does not yet hold a BitmapDrawable, the exception is
			// ignored and the height stays.
			if (position == 0) {
				try {

					BitmapDrawable bd = (BitmapDrawable) imageView
							.getDrawable();
					Bitmap p_bm = bd.getBitmap(); 

					int width = p_bm.getWidth();
					int height = p_bm.getHeight();
					int screenWidth = Main.this.getWindowManager()
							.getDefaultDisplay().getWidth();
					float scale = (float) (screenWidth) / width;
					container.getLayoutParams().height = (int) (height * scale);

				} catch (Exception e) {

				}
			}
			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// A missing active network leaves isNetAvil false through the caught
					// exception. On a network other than wifi, a data-use warning is shown and
					// playback still starts; with no network the click stops here.
					ConnectivityManager mConnectivity = (ConnectivityManager) Main.this
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					boolean isNetAvil = false;
					try {
						isNetAvil = mConnectivity.getActiveNetworkInfo()
								.isAvailable();
					} catch (Exception e) {
						e.printStackTrace();
					}

					NetworkInfo wifiNetInfo = mConnectivity
							.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

					// warn about mobile data use when not on wifi
					if (!wifiNetInfo.isConnected() && isNetAvil) {
						Toast.makeText(Main.this, "本功能需要消耗一定的流量,请视情况使用",
								Toast.LENGTH_LONG).show();
					}

					if (!isNetAvil) {
						Toast.makeText(Main.this, "网络没有打开,请检查网络!",
								Toast.LENGTH_LONG).show();
						return;
					}

					Intent intent = new Intent(Main.this,
							PlayVideoActivity.class);
					intent.putExtra("title", adDomain.getTopic());
					intent.putExtra("videoUrl", adDomain.getTargetUrl());
					intent.putExtra("position", -1);
					intent.putExtras(new Bundle());
					startActivity(intent);

				}
			});
			return imageView;

		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {

			return null;
		}

		@Override
		public void startUpdate(View container) {

		}

		@Override
		public void finishUpdate(View container) {

		}

	}

	/**
	 * Runs on every return to the screen. It re-sends the version and config queries, refreshes
	 * the banner and meishijia lists once 1,800,000 ms (30 minutes) have passed since the last
	 * banner reply, and restarts the auto-scroll. It also shows or hides the recommendation block
	 * from "openRecommend": only "0" hides it, and a missing value counts as "1".
	 */
	@Override
	protected void onResume() {
		super.onResume();
		judgeVersion();
		if (System.currentTimeMillis() > ad_refresh_time + 30 * 60 * 1000) {
			getDataFromServer();
			getMeishijia();
		}
		startAd();
		String openRecommend = Util
				.getPreferences(Main.this, "openRecommend");
		if (openRecommend == null) {
			openRecommend = "1";
		}

		ViewGroup line_recommend = (ViewGroup) this
				.findViewById(R.id.line_recommend);
		if (openRecommend.equals("0")) {
			line_recommend.setVisibility(View.GONE);
		} else {
			line_recommend.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Runs on the executor thread: it advances currentItem cyclically under the pager lock (with
	 * five views, 4 becomes 0) and posts to handler, which moves the pager on the main thread.
	 */
	private class ScrollTask implements Runnable {

		public void run() {
			synchronized (adViewPager) {
				currentItem = (currentItem + 1) % (imageViews.size());
				handler.obtainMessage().sendToTarget();
			}

		}

	}

	/**
	 * One row of the meishijia list: a button label and a page URL, both empty until set from a
	 * "name,url" line.
	 */
	class Meishijia {
		String url = "";
		String name = "";
	}

}
