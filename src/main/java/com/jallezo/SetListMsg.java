/*
 * Builds a settings screen as a list of nine fixed entries and runs an action for each tapped row.
 * Actions include opening other screens, a share dialog (WeChat, QQ or SMS), clearing the image
 * cache on a worker thread, a server version check, logging out and toggling recommendations.
 * Background work reports back through mHandler, using message code 22 for the cache clear and 100
 * for the version reply. Some state is shared across steps: the share dialog's radio choice writes
 * smsOrWeixin before its confirm button reads it, url comes from onCreate, and judgeVersion stores
 * versionNowName before the handler compares it.
 */
package com.jallezo;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class SetListMsg extends ListActivity {
	SetAppsListAdapter adapter2;
	String[] main2Type;
	String type = "";
	MyDes des = null;
	String url;
	/**
	 * Holds the share target picked in the dialog, as "weixin", "qq" or "sms". The confirm button
	 * reads it, so it must match the radio button that is preselected.
	 */
	String smsOrWeixin = "weixin";

	private IWXAPI api;

	Tencent mTencent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main2);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		((RelativeLayout) findViewById(R.id.top_area))
				.setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.bottom_area))
				.setVisibility(View.GONE);
		((TextView) findViewById(R.id.menu_title)).setText("设置");

		// MainGroup.sign selects which WeChat app id is registered. Any failure is only logged,
		// which leaves api null, and the WeChat share branch then throws inside its own catch.
		try {
			String weixinKey = "";
			if (MainGroup.sign == 2) {
				weixinKey = "YOUR_WEIXIN_APP_ID_SIGN2";
			} else {
				weixinKey = "YOUR_WEIXIN_APP_ID";
			}
			api = WXAPIFactory.createWXAPI(SetListMsg.this, weixinKey, false);
			api.registerApp(weixinKey);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// A failure here is swallowed and mTencent stays null. The QQ share call then throws, and
		// the catch around it absorbs that.
		try {
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
					getApplicationContext());
		} catch (Exception e) {
		}
		try {
			SharedPreferences settings = getSharedPreferences("preferences",
					MODE_PRIVATE);
			// The parsed count is not kept. A stored value that is not an integer makes parseInt
			// throw, and the outer catch then skips building the menu and the adapter.
			String countString = settings.getString("runCount", "0");
			if (countString == null) {
				countString = "0";
			}
			Integer.parseInt(countString);

			// Each index here equals the list position that onListItemClick switches on.
			// Reordering these entries without also changing the switch cases sends taps to the
			// wrong action.
			main2Type = new String[9];
			main2Type[0] = "我的收藏";
			main2Type[1] = "搜索菜谱";
			main2Type[2] = "分享本App";
			main2Type[3] = "意见反馈";
			main2Type[4] = "清除缓存";
			main2Type[5] = "检查最新版本";
			main2Type[6] = "隐私和权限说明";
			main2Type[7] = "注销";
			main2Type[8] = "个性化推荐设置";

			// url is the link sent by every share channel. When MainGroup.type is 8, a different
			// share page is used instead.
			url = Main.pref + "/menu/menu_source/share.jsp";
			if (MainGroup.type == 8) {
				url = Main.pref + "/menu/menu_source/share_huawei.jsp";
			}
			adapter2 = new SetAppsListAdapter(SetListMsg.this, main2Type);
			this.setListAdapter(adapter2);

		} catch (Exception e1) {
			e1.printStackTrace();
		}

		Button backToLast = (Button) findViewById(R.id.back_to_last);
		backToLast.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Builds a new adapter on every return to the foreground. The list is therefore redrawn
		// from main2Type, and the highlight set earlier by setSelectItem on the old adapter is not
		// carried over.
		adapter2 = new SetAppsListAdapter(SetListMsg.this, main2Type);
		this.setListAdapter(adapter2);
	}

	String versionNowName = "1.0";

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Marks the tapped row in the adapter and invalidates the list so the highlight is redrawn
		// before the action runs.
		adapter2.setSelectItem(position);
		adapter2.notifyDataSetInvalidated();

		// Cases are matched by value, so their written order does not matter. A position with no
		// case, which cannot happen with nine rows, does nothing.
		switch (position) {
		// 我的收藏
		case 0:
			startActivity(new Intent(this, DisplayFavListMsg.class));
			break;

		// 搜索菜谱
		case 1:
			startActivity(new Intent(this, SearchPage.class));
			break;

		// 意见反馈
		case 3:

			Intent intent = new Intent(SetListMsg.this, HotelFlightInfo.class);
			intent.putExtra("url", Main.advise_url);
			intent.putExtras(new Bundle());
			startActivity(intent);
			break;

		// 分享本App
		case 2:

			try {

				AlertDialog.Builder share_builder = new AlertDialog.Builder(
						this, AlertDialog.THEME_HOLO_LIGHT);

				// Reset on each opening because the dialog preselects index 0 (WeChat). Without
				// the reset, a choice from an earlier dialog could be sent even though the radio
				// button shows WeChat.
				smsOrWeixin = "weixin";

				share_builder.setSingleChoiceItems(R.array.share_type, 0,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (which == 0) {
									smsOrWeixin = "weixin";
								}
								if (which == 1) {
									smsOrWeixin = "qq";
								}
								if (which == 2) {
									smsOrWeixin = "sms";
								}
							}
						});

				share_builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// The SMS body carries the link as text, while WeChat and QQ receive url
						// as a structured link together with a title and summary.
						String shareHelp = "推荐菜谱,复制链接在浏览器中打开:" + url + " ";

						if (smsOrWeixin.equals("sms")) {
							try {
								Uri uri = Uri.parse("smsto:");
								Intent share_sms = new Intent(
										Intent.ACTION_SENDTO, uri);
								share_sms.putExtra("sms_body", shareHelp);
								startActivity(share_sms);
							} catch (RuntimeException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}

						} else if (smsOrWeixin.equals("weixin")) {

							try {
								WXWebpageObject webpage = new WXWebpageObject();
								webpage.webpageUrl = url;
								WXMediaMessage msg = new WXMediaMessage(webpage);
								msg.title = "家常菜谱大全";
								msg.description = "在这里,汇聚了海量菜谱，令您的厨房与餐桌成为一家人妙不可言的愉悦的场所";
								// The app icon is scaled to 80×80 and converted by
								// Util.bmpToByteArray to make the thumbnail bytes. The compressed
								// bytes written into baos are not used afterwards.
								Bitmap thumb = BitmapFactory.decodeResource(
										getResources(), R.drawable.icon);
								Bitmap bmp = Bitmap
										.createScaledBitmap(thumb, 80, 80,
												true);

								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								bmp.compress(Bitmap.CompressFormat.PNG, 100,
										baos);
								msg.thumbData = Util.bmpToByteArray(bmp, true); // 设置缩略图

								SendMessageToWX.Req req = new SendMessageToWX.Req();
								// The current time in milliseconds is appended so each request
								// gets its own transaction id, for example "text2" followed by
								// 1700000000000.
								req.transaction = "text2"
										+ String.valueOf(System
												.currentTimeMillis());
								req.message = msg;
								// WXSceneSession sends the message to a WeChat chat, not to the
								// Moments timeline.
								req.scene = SendMessageToWX.Req.WXSceneSession;

								api.sendReq(req);
							} catch (Exception e) {
								e.printStackTrace();
							}

						} else if (smsOrWeixin.equals("qq")) {

							try {
								Bundle params = new Bundle();
								params.putInt("req_type", 1);
								// 分享的标题
								params.putString("title", "家常菜谱大全");
								params.putString(
										"summary",
										"在这里,汇聚了海量菜谱，令您的厨房与餐桌成为一家人妙不可言的愉悦的场所");
								// 内容的跳转的地址
								params.putString("targetUrl", url);
								// 分享的图标
								params.putString("imageUrl",
										Main.pref + "/menu/icon.png");
								params.putString("appName", "家常菜谱大全");
								// 标记默认隐藏QZone分享按钮
								params.putInt("cflag", 2);
								mTencent.shareToQQ(SetListMsg.this, params,
										listener);

							} catch (Exception e) {
								e.printStackTrace();
							}

						}

					}

				});

				// 显示出对话框
				share_builder.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		// 清除缓存
		case 4:
			// The progress bar stays visible until mHandler receives code 22 from
			// DeleteFileThread. The handler then hides it.
			progressBar.setVisibility(View.VISIBLE);
			new DeleteFileThread(mHandler, 22).start();
			break;

		// 查询新版本
		case 5:
			judgeVersion();

			break;
		case 6:

			OpenPermission.showPermission(
					SetListMsg.this,
					"\n"
							+ "      本应用尊重并保护所有使用服务用户的个人隐私权。为了给您提供更准确、更有个性化的服务，本应用会按照本隐私权政策的规定使用和披露您的个人信息。    但本应用将以高度的勤勉、审慎义务对待这些信息。除本隐私权政策另有规定外，在未征得您事先许可的情况下，本应用不会将这些信息对外披露或向第三方提供。本应用会不时更新本隐私权政策。 您在同意本应用服务使用协议之时，即视为您已经同意本隐私权政策全部内容。本隐私权政策属于本应用服务使用协议不可分割的一部分。"
							+ "\n");
			break;
		case 7:
			try {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						SetListMsg.this, AlertDialog.THEME_HOLO_LIGHT);
				builder.setMessage("确认注销吗？");
				builder.setTitle("提示");

				// Add the buttons
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Logging out only removes the stored "phone" preference. The adapter is
						// then rebuilt so the rows are drawn again after that change.
						Util.deletePreferences(SetListMsg.this, "phone");
						adapter2 = new SetAppsListAdapter(SetListMsg.this,
								main2Type);
						SetListMsg.this.setListAdapter(adapter2);
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				// Create the AlertDialog
				AlertDialog dialog = builder.create();
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 8:
			doRecommend();
			break;

		}

	}

	/**
	 * A missing "openRecommend" preference counts as "1" (on). The dialog then offers the opposite
	 * state: with null or "1", confirming stores "0", and with any other value, confirming stores
	 * "1". Cancel changes nothing.
	 */
	private void doRecommend() {

		String openRecommend = Util.getPreferences(SetListMsg.this,
				"openRecommend");
		if (openRecommend == null) {
			openRecommend = "1";
		}
		if (openRecommend.equals("1")) {

			AlertDialog.Builder builder = new AlertDialog.Builder(
					SetListMsg.this, AlertDialog.THEME_HOLO_LIGHT);
			builder.setMessage("确认要关闭个性化推荐菜谱吗？");
			builder.setTitle("提示");

			// Add the buttons
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Util.setPreferences(SetListMsg.this, "openRecommend", "0");

				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			AlertDialog dialog = builder.create();
			dialog.show();

		} else {

			AlertDialog.Builder builder = new AlertDialog.Builder(
					SetListMsg.this, AlertDialog.THEME_HOLO_LIGHT);
			builder.setMessage("确认要打开个性化推荐菜谱吗？");
			builder.setTitle("提示");

			// Add the buttons
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Util.setPreferences(SetListMsg.this, "openRecommend", "1");

				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			AlertDialog dialog = builder.create();
			dialog.show();

		}

	}

	IUiListener listener = new IUiListener() {

		@Override
		public void onCancel() {

		}

		@Override
		public void onComplete(Object response) {

		}

		@Override
		public void onError(UiError error) {

		}
	};

	/**
	 * Reads the installed versionName and starts a GET request whose reply comes back to mHandler
	 * as code 100. Errors are swallowed, so no message is sent and no toast appears. The return
	 * value is always "".
	 */
	public String judgeVersion() {

		try {
			String packageName = getPackageName();
			PackageManager pm = this.getPackageManager();

			versionNowName = pm.getPackageInfo(packageName, 0).versionName;
			String url = Main.pref + "/menu/params/ver.jsp?channel=menu_ifly&path=mm&ver=" +
					versionNowName;
			String data = "versionName=" + versionNowName;
			new GetMainMenuThread(url, "GET", data, mHandler,
					100).start();
		} catch (Exception e) {
		}

		return "";
	}

	ProgressBar progressBar;

	/**
	 * The handler is created on the thread that builds the activity, so worker threads can post
	 * results back to it and it can safely touch views. Every message hides the progress bar
	 * first, whatever its code.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressBar.setVisibility(View.GONE);

			switch (msg.what) {
			case 22:
				Toast.makeText(SetListMsg.this, "清理完毕!", Toast.LENGTH_LONG).show();
				progressBar.setVisibility(View.INVISIBLE);
				break;

			case 100:

				try {

					String responseVersionPref = (String) msg.obj;
					Log.d("myself", "responseVersionPref:"+responseVersionPref);
					String responseVersionPrefStr = new MyDes().decrypt(
							responseVersionPref, "gbk");

					// A decrypted reply of "-100" means the request failed. The same toast is also
					// shown when decryption, splitting or number parsing throws.
					if (responseVersionPrefStr.equals("-100")) {
						Toast.makeText(SetListMsg.this, "联网失败,请重试...",
								Toast.LENGTH_LONG).show();
					} else {
						// Only the second comma-separated field of the first line is used. For
						// example, a reply of "a,2.1\n…" against an installed "2.0" gives 2.0 <
						// 2.1, so the upgrade dialog appears. A version such as "1.0.3" cannot be
						// parsed as a double and ends in the failure toast.
						String responseVersionPrefArr[] = responseVersionPrefStr
								.split("\n");
						String availableVersionPrefArr[] = responseVersionPrefArr[0]
								.split(",");
						String version = availableVersionPrefArr[1];
						double force_upgrade = Double.parseDouble(version);
						double nowVersion = Double.parseDouble(versionNowName);
						if (nowVersion < force_upgrade) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									SetListMsg.this);
							builder.setMessage("是否升级到最新版本?");
							builder.setTitle("选择");

							// Add the buttons
							builder.setPositiveButton("升级",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											// UpdateManager is given the download path and file
											// name from Main along with this APK address on the
											// server. Its dialog takes over the download.
											String saveFileName = Main.pref + "/menu/MenuMsg.apk";

											UpdateManager mUpdateManager = new UpdateManager(
													SetListMsg.this,
													Main.downFilePath,
													Main.downFileName,
													saveFileName);
											mUpdateManager
													.showDownloadDialog("软件更新中,请勿关闭...");
										}
									});
							builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});

							// Create the AlertDialog
							AlertDialog dialog = builder.create();
							dialog.show();
						} else {
							Toast.makeText(SetListMsg.this, "您使用的是最新版本.",
									Toast.LENGTH_LONG).show();
						}

					}

				} catch (Exception e) {
					Toast.makeText(SetListMsg.this, "联网失败,请重试...",
							Toast.LENGTH_LONG).show();
				}

				break;

			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Each back press opens a three-button dialog. "确认退出" ends the whole process with
		// System.exit(0), the neutral button opens the ring page in HotelFlightInfo, and the
		// remaining button does nothing. The method returns false for all keys, including back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder mBuilder = new AlertDialog.Builder(
					SetListMsg.this,AlertDialog.THEME_HOLO_LIGHT);
			mBuilder.setMessage("请确认退出吗？" + "\n");
			mBuilder.setTitle("提示");
			mBuilder.setNegativeButton("确认退出",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							System.exit(0);
						}
					});
			mBuilder.setPositiveButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					});

			mBuilder.setNeutralButton("换个彩铃",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							Toast.makeText(SetListMsg.this, "换个彩铃，换个心情",
									Toast.LENGTH_LONG).show();
							Intent intent = new Intent(SetListMsg.this,
									HotelFlightInfo.class);
							intent.putExtra("url", Main.pref + "/ring/ring.jsp?path=menuMsg");
							intent.putExtras(new Bundle());
							startActivity(intent);
						}
					});
			mBuilder.create().show();
		}
		return false;
	}

	/**
	 * Deletes cached JPEG files under cacheDir/menu_cache, clears ImageLoader's disk and memory
	 * caches, and then posts the given what code to the handler.
	 */
	public class DeleteFileThread extends Thread {
		Handler mHandler;
		int what;

		public DeleteFileThread(Handler mHandler, int what) {
			this.mHandler = mHandler;
			this.what = what;
		}

		@Override
		public void run() {
			Looper.prepare();
			try {
				File cacheFile = new File(SetListMsg.this.getCacheDir()
						.getPath(), "menu_cache");

				File[] files = cacheFile.listFiles();

				// listFiles() returns null when the cache directory does not exist yet
				if (files != null) {
					for (int i = 0; i < files.length; i++) {
						// The suffix test has no dot in it, so a name like "xjpg" is deleted as
						// well. Other images, such as .png files, are kept.
						if (files[i].getName().endsWith("jpg")
								|| files[i].getName().endsWith("jpeg")) {
							Log.d("myself", "delele :" + files[i].getName());
							files[i].delete();
						}
					}
				}

				try {
					ImageLoader imageLoader = ImageLoader.getInstance();
					imageLoader.clearDiscCache();
					imageLoader.clearMemoryCache();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// This message is only sent if nothing before it threw. If the outer try fails, no
				// message arrives, and the progress bar shown by the tap stays visible.
				Message m = new Message();
				m.what = what;
				mHandler.sendMessage(m);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
