/*
 * Runs the app's main screen as an ActivityGroup that embeds module activities in a container and
 * launches others full screen. onCreate detects the device brand and channel, counts launches in
 * SharedPreferences, embeds Main, wires the bottom buttons and creates the push notification
 * channel. Ads load at once if a city and menu prefix are already stored; otherwise WaitCityThread
 * polls until they are and posts message 88 to mHandler. WaitVerInfo waits for server version info
 * and on some launches posts message 0 to request permissions. The back key opens an exit dialog
 * that can show the rendered ad view.
 */
package com.jallezo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.syvovan.show.ShowMain;
import com.norrevan.PlayVideoActivity;

import java.io.File;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class MainGroup extends ActivityGroup {
	public static boolean notDisplay=false;
	/**
	 * Stays 0 when no brand substring matches; onCreate uses any nonzero value to choose the
	 * shorter permission text.
	 */
	public static int  type=0;//device brand: 4-xiaomi/redmi,5-oppo,6-samsung,7-meizu,8-huawei,9-vivo,10-honor,11-sony,12-lg
	/**
	 * Launch count including the current launch, copied here by onCreate so WaitVerInfo can decide
	 * when to ask for permissions.
	 */
	public static int runCountInt = 0;
	/**
	 * onCreate maps channel_int to a name; values outside 1 to 10 keep the preset name.
	 */
	public static int channel_int=4;public static String channel="gdt";
	public static long dateFlag =20250425213456L;
	public static int sign = 2;
	private LinearLayout container = null;
	public static boolean isInitAD=false;
	/**
	 * Counts successful onRegister calls on this instance; the token URL is sent when the count is
	 * 0, 5, 10 and so on.
	 */
	long openCountInt=0;
	boolean isSupportOppoPush=false;
	private TTAdNative mNativeTempletAd;
	RelativeLayout mAdContainer;
	public static boolean android26=true;
	/**
	 * ID of the notification channel that onCreate creates on API 26 and later when no channel
	 * with this ID exists.
	 */
	String push_channel_id="shylmenu";private String token;
	/**
	 * Static, so onCreate reads the package version only once per process.
	 */
	public static String versionNowName="";private ViewGroup mNativeAdContainer;
	/**
	 * Replaced in onCreate by a shorter text when a known brand is detected.
	 */
	String msg="应用缺少必要的权限！\n马上为您打开设置界面,请滑动到底部\"权限管理\"，允许所申请的所有权限。\n";
	/**
	 * Returns false at the first of the three permissions that is not granted, and true only when
	 * all three are granted.
	 */
	private boolean checkGDTPermission(){

		if (checkSelfPermission( Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			return false;
		}
		if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			return false;
		}
		if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			return false;
		}

		return true;
	}
	/**
	 * Adds the permission to the list when it is not granted; ask_permissions uses only this list
	 * and not the returned value.
	 */
	private boolean addPermission(List<String> permissionsList, String permission) {
		if (checkSelfPermission( permission) != PackageManager.PERMISSION_GRANTED) {
			permissionsList.add( permission);
			if (!shouldShowRequestPermissionRationale(permission))
				return false;
		}
		return true;
	}
	/**
	 * Runs only on API 23 and later with android26 set, and requests nothing when all three
	 * permissions are already granted. Missing permissions are requested with request code 1,
	 * which onRequestPermissionsResult handles. In the branch where checkGDTPermission fails, an
	 * explanation is also posted for display in the showToast view.
	 */
	public void ask_permissions() {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M&&android26) {
				List<String> permissionsList = new ArrayList<String>();
				addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE);
				addPermission(permissionsList, Manifest.permission.READ_EXTERNAL_STORAGE);
				addPermission(permissionsList, Manifest.permission.READ_PHONE_STATE);
				int permissionsNeeded=permissionsList.size();
				Util.debug3("ask_permissions permissionsNeeded.size()"+permissionsNeeded);
				if (permissionsList.size() > 0) {

					if (!checkGDTPermission()) {

						String [] permissionsStr=new String[permissionsList.size()];
						permissionsList.toArray(permissionsStr);
						// Request code 1 must match the check at the top of
						// onRequestPermissionsResult.
						requestPermissions(permissionsStr, 1);
						// explain why the permissions are requested
						Message message = new Message();
						// mHandler case 6868 shows this text; onRequestPermissionsResult hides it
						// again one second after the user answers.
						message.what = 6868;
						message.obj = " 为了更好的使用本app的功能，请允许所有申请的权限:\n1. 允许应用读取、写您的设备上的文件:用于缓存数据,减少网络流量\n 2.允许应用访问设备的电话功能(设备状态信息):提高推送成功率\n";
						mHandler.sendMessage(message);
					} else {
						String [] permissionsStr=new String[permissionsList.size()];
						permissionsList.toArray(permissionsStr);
						requestPermissions(permissionsStr, 1);
					}
				}
			}
		}catch (Exception e)
		{e.printStackTrace();}
	}
	/**
	 * For request code 1, marks ads as initialised, schedules the explanation hint to hide, and
	 * reacts to each granted permission. Granted storage creates dated directories, and granted
	 * phone state logs the network operator name. Any other request code goes to the superclass.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode==1){
			if(!isInitAD) {
				isInitAD = true;
			}
			Runnable hideHint = new Runnable() {
				public void run() {

					TextView hintView = (TextView) findViewById(R.id.showToast);
					hintView.setVisibility(View.GONE);
				}
			};
			mHandler.postDelayed(hideHint, 1000);

			//获取权限结果
			if(permissions.length>0){
				for (int i=0;i<permissions.length;i++){
					// grantResults is index-aligned with permissions.
					// An interrupted request delivers empty arrays and skips the loop.
					if (grantResults[i]==PackageManager.PERMISSION_GRANTED&&permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)){

						Util.debug3( "requestCode:" + requestCode+ " grantResults[i]:" + grantResults[i]+permissions[i]);

						try {

							// The directory name comes from Util.GetCurDatetime(); each directory
							// is created only when missing, and its existence is logged before and
							// after. Failures in either directory are caught together.
							File cache = new File(getCacheDir().getPath(), Util.GetCurDatetime());
							Util.debug3( "cache.exists():" + cache.exists());
							if (!cache.exists()) {
								cache.mkdirs();
							}
							Util.debug3( "cache.exists():" + cache.exists());
							File cache2 = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), Util.GetCurDatetime());
							Util.debug3( "cache2.exists():" + cache2.exists());
							if (!cache2.exists()) {
								cache2.mkdirs();
							}
							Util.debug3( "cache2.exists():" + cache2.exists());
						} catch (Exception e) {
							Util.debug3( "getExternalFilesDir:" + e);
							e.printStackTrace();
						}
					}
					if (grantResults[i]==PackageManager.PERMISSION_GRANTED&&permissions[i].equals(Manifest.permission.READ_PHONE_STATE)){
						Util.debug3( "requestCode:" + requestCode+ " grantResults[i]:" + grantResults[i]+permissions[i]);

						try {
							// The operator name is only logged; a failure here is caught and does
							// not affect the loop.
							TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
							Util.debug3( "networkOperatorName:" + tm.getNetworkOperatorName());						}
						catch (Exception e) {
							e.printStackTrace();

							Util.debug3( "getDeviceId:" + e);
						}
					}

				}
			}
		}else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature is requested before setContentView because Android rejects it once
		// content is set.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_group);

		try {
			// The length check skips the lookup when the static field is already filled by an
			// earlier instance.
			if (versionNowName.length()==0) {
				PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				versionNowName=packageInfo.versionName;
			}
		}catch(Exception e) {e.printStackTrace();}
		try {
			// The lowercase brand is tested for substrings in a fixed order and the first match
			// wins. For example, "Redmi" gives 4 and "HONOR" gives 10. A brand containing "lg" is
			// matched only when no earlier name matches.
			String brand = Build.BRAND;
			if (brand.toLowerCase().indexOf("redmi")>=0||brand.toLowerCase().indexOf("xiaomi")>=0) {
				type=4;
			} else if (brand.toLowerCase().indexOf("huawei")>=0) {
				type=8;
			}else if (brand.toLowerCase().indexOf("honor")>=0) {
				type=10;
			}else if (brand.toLowerCase().indexOf("vivo")>=0) {
				type=9;

			}else if (brand.toLowerCase().indexOf("meizu")>=0) {
				type=7;

			}else if (brand.toLowerCase().indexOf("samsung")>=0) {
				type=6;
			}else if (brand.toLowerCase().indexOf("oppo")>=0) {
				type=5;
			}else if (brand.toLowerCase().indexOf("sony")>=0) {
				type=11;

			}else if (brand.toLowerCase().indexOf("lg")>=0) {
				type=12;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}if(type!=0) msg="应用缺少必要的权限！\n马上为您打开设置界面,请允许所申请的所有权限。\n";
		// The default case leaves channel unchanged.
		switch(channel_int) {
			case 1:channel="gdt";break;
			case 2:channel="360";break;
			case 3:channel="baidu";break;
			case 4:channel="xiaomi";break;
			case 5:channel="oppo";break;
			case 6:channel="samsung";break;
			case 7:channel="meizu";break;
			case 8:channel="huawei";break;
			case 9:channel="vivo";break;
			case 10:channel="honor";break;
			default:break;
		}

		try {

			// Keeps the soft keyboard hidden when the screen opens; failures are only printed.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		} catch (Exception e) {

			e.printStackTrace();
		}
		// Util.GetCurDatetime() must be all digits for this parse. The value mod 5 picks one of
		// five backgrounds: a value ending in 7 gives 2, so shucai3 is used.
		long bgDate=Long.parseLong(Util.GetCurDatetime());
		ViewGroup layout = (ViewGroup)findViewById(R.id.ad_area);


		int bgIndex=(int)(bgDate%5);
		switch(bgIndex){
			case 0: layout.setBackgroundResource(R.drawable.shucai);break;
			case 1:layout.setBackgroundResource(R.drawable.shucai2);break;
			case 2:layout.setBackgroundResource(R.drawable.shucai3);break;
			case 3:layout.setBackgroundResource(R.drawable.shucai4);break;
			case 4:layout.setBackgroundResource(R.drawable.shucai5);break;
		}
		// The count is stored as a string; a missing value reads as "0", so the first launch
		// stores 1. commit writes synchronously before the UI is built.
		SharedPreferences sp = getSharedPreferences("preferences", MODE_PRIVATE);
		String runCountStr = sp.getString("runCount", "0");
		runCountStr = runCountStr == null ? "0" : runCountStr;
		int runCountInt = Integer.parseInt(runCountStr);
		runCountInt++;
		// The local variable shadows the static field, so the static copy is set explicitly for
		// WaitVerInfo.
		MainGroup.runCountInt=runCountInt;
		SharedPreferences.Editor et = sp.edit();
		et.putString("runCount", runCountInt+"");
		et.commit();

		container = (LinearLayout) findViewById(R.id.containerBody);
		// The container is cleared first so only one module's window is shown. Main runs under the
		// id "Module1", which btnModule1 reuses.
		container.removeAllViews();
		container.addView(getLocalActivityManager().startActivity("Module1",
				new Intent(MainGroup.this, Main.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.getDecorView());

		Button btnModule1 = (Button) findViewById(R.id.btnModule1);
		btnModule1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				container.removeAllViews();
				container.addView(getLocalActivityManager().startActivity(
						"Module1",
						new Intent(MainGroup.this, Main.class)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
						.getDecorView());
			}
		});
		Button btnMenu = (Button) findViewById(R.id.btnNenu);
		btnMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainGroup.this,

						Main1.class);
				startActivity(intent);
			}
		});
		Button btnModule2_shihua = (Button) findViewById(R.id.btnModule_shihua);
		btnModule2_shihua.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(MainGroup.this,

						HotelFlightInfo.class);
				intent.putExtra("url",
						Main.get_pic_pref() + "/cms3/?path=menuMsg");
				intent.putExtras(new Bundle());
				startActivity(intent);
			}
		});
		// This button is wired but hidden.
		btnModule2_shihua.setVisibility(View.GONE);
		Button btnModule2_1= (Button) findViewById(R.id.btnModule2_1);
		btnModule2_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(MainGroup.this,

						HotelFlightInfo.class);
				intent.putExtra("url",
						Main.pref + "/ring/youzan.jsp?path=menuMsg");
				intent.putExtras(new Bundle());
				startActivity(intent);
			}
		});
		// Swaps SetListMsg into the same container under the id "Module4" instead of opening a
		// separate screen.
		Button btnSettings = (Button) findViewById(R.id.btnModule4);
		btnSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				container.removeAllViews();
				container.addView(getLocalActivityManager().startActivity(
						"Module4" ,
						new Intent(MainGroup.this, SetListMsg.class)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
						.getDecorView());

			}
		});
		Button btnTrain = (Button) findViewById(R.id.btnModule5);
		btnTrain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainGroup.this,

						HotelFlightInfo.class);
				intent.putExtra("url",
						Main.pref + "/menu/train.jsp?path=menuMsg&token="+ getUserToken(MainGroup.this));
				intent.putExtras(new Bundle());
				startActivity(intent);
			}
		});
		Button btnRing = (Button) findViewById(R.id.btnModule71);
		btnRing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainGroup.this,

						HotelFlightInfo.class);
				intent.putExtra("url",
						Main.pref + "/ring/ring.jsp?path=menuMsg");
				intent.putExtras(new Bundle());
				startActivity(intent);
			}
		});
		Button btnSearch = (Button) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainGroup.this,
						ShowMain.class);
				startActivity(intent);
			}
		});


		Button btnVideo = (Button) findViewById(R.id.btnModule6);
		btnVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = Main.pref + "/menu/video/l23.jsp";
				Intent intent = new Intent(MainGroup.this,
						VideoMain.class);
				intent.putExtra("url", url);
				// VideoMain receives the list URL, the flag "1" and the path for preview images as
				// extras.
				intent.putExtra("isDes", "1");
				intent.putExtra("previewImgsPath",  "/menu/video/capture/");
				intent.putExtras(new Bundle());
				startActivity(intent);
			}
		});

		// The train button is hidden on the first launch, when runCountInt is 1.
		if (runCountInt<2) 	btnTrain.setVisibility(View.GONE);

		// If city and prefix are already stored, ads are set up now. Otherwise WaitCityThread does
		// the same later through message 88 on the main thread.
		if(getCityAndPref(MainGroup.this)) {
			Util.debug("getCityAndPref OK");
			new  DisplayDomob(MainGroup.this);
			loadExpressAd();
		}
		else
			new WaitCityThread().start();
		// Passing null makes doFromPush read the launching intent.
		doFromPush(null);

		// Android lets an app change a channel's sound and importance only at creation, so an
		// existing channel with this ID is kept unchanged. Errors in the optional settings are
		// caught separately so the channel is still created.
		try {
			boolean existChannel=false;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				List<NotificationChannel> existChannels = manager.getNotificationChannels();
				String id;
				for( int i=0;i<existChannels .size();i++) {
					id=existChannels.get(i).getId();
					if (id.equals(push_channel_id)) {
						existChannel=true;
						break;
					}
				}
				if(!existChannel) {

					id=push_channel_id;
					String name = "精彩视频发给您,请打开";
					NotificationChannel notificationChannel =
							//重要性等级
							new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
					try {
						notificationChannel.setShowBadge(true);
						notificationChannel.enableLights(true);//是否显示通知指示灯
						notificationChannel.setLightColor(Color.RED);//通知指示灯颜色
						Uri soundUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.pushhuih);
						notificationChannel.setSound(soundUri, Notification.AUDIO_ATTRIBUTES_DEFAULT);
					}catch (Exception exception){exception.printStackTrace();}
					manager.createNotificationChannel(notificationChannel);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Util.debug("PushManager.getInstance().register");
			toast("existChannel" + e);
		}
		Util.checkDebugSign(this);
		// Started last so the launch count is already stored when it checks.
		new WaitVerInfo().start();
	}
	/**
	 * Every 1.5 seconds, checks for server version info and a city name longer than one character,
	 * then stops. Message 0 is posted when (runCountInt-3)%4 is 0 and the city matches none of the
	 * listed names. That gives launches 3, 7, 11 and so on; launch 1 gives -2 and posts nothing.
	 */
	public class WaitVerInfo extends Thread {
		public void run() {

			try {
				while (true) {
					Thread.sleep(1500);
					if (Main.getVerFromServer) {
						if (Main.cityByIp.length()> 1){
							boolean ask=true;
							if(Main.cityByIp.indexOf("南京")>=0||Main.cityByIp.indexOf("北京")>=0||Main.cityByIp.indexOf("成都")>=0||Main.cityByIp.indexOf("广州")>=0||Main.cityByIp.indexOf("深圳")>=0||Main.cityByIp.indexOf("东莞")>=0){
								Util.debug("  cityByIp ask = false");
								ask=false;
							}
							Util.debug3(ask+"----"+runCountInt);
							if((runCountInt-3)%4==0&&ask){
								Message message = new Message();
								message.what = 0;
								mHandler.sendMessage(message);
							}
							break;
						}
					}
				}
			}catch (Exception e) {}
		}
	}
	/**
	 * The Handler is created on the main thread with the activity, so work posted by background
	 * threads runs on the UI thread. Message 60 comes from GetMainMenuThread in onRegister.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					ask_permissions();
					break;

				case 60:

					Util.debug("token sended OK:"+token);
					break;

				case 6868:
					String showMsg=(String) msg.obj;

					TextView hintView = (TextView) findViewById(R.id.showToast);
					hintView.setText(showMsg);
					hintView.setVisibility(View.VISIBLE);
					break;
				case 88:
					// Same setup as the direct path in onCreate, reached once WaitCityThread sees
					// the stored city and prefix.
					new  DisplayDomob(MainGroup.this);
					Util.debug("loadExpressAd OK");
					loadExpressAd();
					break;
			}
		}
	};
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		doFromPush(intent);
	}

	/**
	 * Starts PlayVideoActivity with the title and URL when the intent's extras carry a non-empty
	 * "videourl". Any exception, including one from a missing "videourl" extra, is caught and
	 * printed.
	 */
	private void doFromPush(Intent intent) {

		try {
			Intent i=intent;
			if (i==null) {
				i=getIntent();
			}
			Bundle bundle=i.getExtras();

			if(bundle != null) {
				String title=bundle.getString("title");
				String videoUrl=bundle.getString("videourl");
				Util.debug(videoUrl);

				if (videoUrl.length() > 0) {
					Intent intentPlay=new Intent(this, PlayVideoActivity.class);


					intentPlay.putExtra("title", title);
					intentPlay.putExtra("videoUrl", videoUrl);
					intentPlay.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intentPlay.putExtras(new Bundle());
					startActivity(intentPlay);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK ) {
			if (event.getAction() != KeyEvent.ACTION_UP) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
				builder.setMessage("请确认退出吗？\n");
				builder.setTitle("提示");

				builder.setCancelable(false);
				// When ads are allowed, a custom layout replaces the message and receives the
				// rendered ad view, if one exists.
				if (DisplayDomob.getCanAd(MainGroup.this)) {
					Util.debug("DisplayDomob.getCanAd");

					// Clears the message set above so only the inflated view is shown.
					builder.setMessage( null);
					View v = getLayoutInflater().inflate(R.layout.alert_view, null, false);
					mNativeAdContainer=(ViewGroup) v.findViewById(R.id.nativa_ad );
					builder.setView(v);
					if (expressADView!=null) {
						try {	mNativeAdContainer.addView(expressADView);
							Util.debug("expressADView is addEdView");
						}catch (Exception exception){exception.printStackTrace();}
					}else{								Util.debug("expressADView is null");
					}
				} else
					builder.setMessage( "确认要退出吗?");
				builder.setNegativeButton("确认退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Ends the whole process rather than just finishing this activity.
						System.exit(0);
					}
				});
				builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// A View can have only one parent, so the ad view is detached here so
							// the next dialog can add it again.
							mNativeAdContainer.removeAllViews();
						}catch (Exception e){e.printStackTrace();}

						dialog.dismiss();
					}
				});
				// The neutral button appears only when Main.btnModule8_is_huawei is false.
				if (!Main.btnModule8_is_huawei) {
					builder.setNeutralButton("换个彩铃", new DialogInterface.OnClickListener() {

						@Override
						public void onClick( DialogInterface dialog,  int which) {
							Toast.makeText(MainGroup.this, "换个彩铃，换个心情", Toast.LENGTH_LONG).show();
							Intent intent1 = new Intent(MainGroup.this,
									HotelFlightInfo.class);
							intent1.putExtra("url",    Main.pref+ "/ring/ring.jsp?path=menuMsg");
							intent1.putExtras(new Bundle());
							startActivity(intent1);
							try {
								mNativeAdContainer.removeAllViews();
							}catch (Exception e){e.printStackTrace();}

							dialog.dismiss();
						}
					});
				}
				builder.create().show();
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	public void onPause() {
		super.onPause();
	}
	/**
	 * Does nothing, so callers' toast text is never shown.
	 */
	private void toast(String s) {}

	/**
	 * Builds a deep-link URI from the URL-encoded title and video URL and logs it; the intent is
	 * never started.
	 */
	private void testIntentStr(String title,String videoUrl) {
		try{

			Intent intentPlay = new Intent("android.intent.action.VIEW");
			String ss2= MessageFormat.format("sylscheme://shylmenu/deeplink?title={0}&&videourl={1}", URLEncoder.encode(title,"UTF-8"),URLEncoder.encode(videoUrl,"UTF-8"));
			Uri uri = Uri.parse(ss2);
			intentPlay.setData(uri);
			intentPlay.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Log.e("myself",intentPlay.toUri(Intent.URI_INTENT_SCHEME));

		}catch (Exception e) {e.printStackTrace();}
	}
	private void showResult(String title, String content) {
		Util.debug(title+":" +content);

	}
	/**
	 * Returns true only when the stored cityByIp has at least 2 characters and menu_pref at least
	 * 10. Missing values count as empty strings.
	 */
	public static boolean getCityAndPref(Context context) {
		boolean hasPref=false;
		String cityByIp=Util.getPreferences(context, "cityByIp");
		cityByIp=cityByIp==null?"":cityByIp;
		SharedPreferences sp = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		String pref = sp.getString("menu_pref", null);
		pref=pref==null?"":pref;

		if (cityByIp.length()>=2&&pref.length()>=10) hasPref=true;
		return hasPref;
	}
	/**
	 * On code 0, reads the package version and, on every fifth success starting with the first,
	 * sends the version and registerId to the token URL on a GetMainMenuThread that reports back
	 * with message 60. Other codes are only logged.
	 */
	public void onRegister(int code, String registerId) {
		String responseString = "register code=" + code + ",msg=" + registerId;
		if (code==0) {showResult("注册成功", "code=" + code + " registerId:" + registerId) ;

			String versionName="";
			try{
				PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				versionName = packageInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (openCountInt%5==0) {
				Util.debug("token sending:"+token);
				String getTokenUrl=Main.getTokenUrl+"/?ver="+versionName+"&oppo="+registerId;

				new GetMainMenuThread(getTokenUrl, "GET", "", mHandler,60).start();
			}
			else {
				Util.debug("token sended:"+token);
			}
			openCountInt++;
		} else {
			toast(responseString);
			showResult("注册失败", responseString);
		}


	}

	public void onGetUserAccounts(int i, List list) {

	}

	public void onSetUserAccounts(int i, List list) {

	}
	/**
	 * Reads the stored "token" and, if absent, generates and stores an 18-character one, so later
	 * calls return the same value.
	 */
	public static String  getUserToken(Context context) {        // 生成唯一的用户ID：
		String  token=Util.getPreferences(context,"token");


		if (token==null){
			token=getRandomSeq(18);
			Util.setPreferences(context,"token",token) ;
		}

		return token;
	}	public static String   getRandomSeq(int length) {        // 生成随机数字和字母,
		String val = "";
		SecureRandom random = new SecureRandom();
		for (int i = 0; i < length; i++)
		{
			// Each character comes from a SecureRandom index from 0 to 60 in the string below; for
			// example, index 10 selects "A".
			int j=random.nextInt(61);
			String charOrNum = ("1234567890ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"+"1111").substring((j),(j+1));    // 输出字母还是数字

			val += charOrNum;
		}
		return val;
	}

	/**
	 * Does nothing when DisplayDomob.getCanAd is false. Otherwise it asks the ad SDK for one
	 * express ad 300 dp wide, takes the first ad returned and renders it. A successful render
	 * stores its view for the exit dialog.
	 */
	private void loadExpressAd() {
		Util.debug("loadExpressAd OK");

		if (!DisplayDomob.getCanAd(MainGroup.this)){
			return;
		}

		TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(MainGroup.this);
		AdSlot adSlot = new AdSlot.Builder()
				.setCodeId( "YOUR_AD_CODE_ID")
				.setSupportDeepLink(true)
				.setAdCount(1)
				//设置期望模板广告view的size,单位dp
				.setExpressViewAcceptedSize(300, 0)
				.build();
		mTTAdNative.loadNativeExpressAd(adSlot , new TTAdNative.NativeExpressAdListener() {
			@Override
			public void onError(int code, String message) {
				Util.debug(   code+ ":" +message) ;
			}

			@Override
			public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
				if (ads == null) {
					return;
				}
				if (ads.size() == 0) {
					return;
				}
				TTNativeExpressAd ad = ads .get(0);
				Util.debug("onNativeExpressAdLoad OK") ;
				ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
					@Override
					public void onAdClicked(View view, int type) {
						Util.debug( "广告被点击");

					}

					@Override
					public void onAdShow(View view, int type) {
						Util.debug( "广告展示");
					}

					@Override
					public void onRenderFail(View view, String msg, int code) {
						Util.debug(msg+" code:"+code);
					}

					@Override
					public void onRenderSuccess(View view, float width, float height) {
						//返回view的宽高 单位 dp
						Util.debug("渲染成功");
						// From here on, dispatchKeyEvent places this view in the exit dialog.
						expressADView=view;
					}
				});
				ad.setDislikeCallback( MainGroup.this,new TTAdDislike.DislikeInteractionCallback() {
					@Override
					public void onSelected(int position, String value,boolean enforce) {
						//用户选择不喜欢原因后，移除广告展示
						try {
							// When the user dismisses the ad, it is removed from the dialog's
							// container; failures, such as no dialog having been built yet, are
							// caught.
							mNativeAdContainer.removeAllViews();
						}catch (Exception e){e.printStackTrace();}

					}

					@Override
					public void onCancel() {
					}

					@Override
					public void onShow() {
					}
				});
				ad.render();
			}
		});
	}
	/**
	 * Null until an ad renders successfully.
	 */
	View expressADView=null;

	/**
	 * Re-reads the preferences in a tight loop until getCityAndPref returns true, then posts
	 * message 88 so DisplayDomob and ad loading run on the main thread.
	 */
	public class WaitCityThread extends Thread {

		public void run() {
			try {
				// wait until the city and the menu prefix have been saved
				while(!getCityAndPref(MainGroup.this)) {
				}
				Message message = new Message();
				message.what = 88;

				mHandler.sendMessage(message);
				Thread.sleep(200);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
