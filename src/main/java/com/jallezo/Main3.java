/*
 * Shows the third level of the menu and opens the content of a tapped row in DisplayMsg. onCreate
 * reads the path, type and parent type from the extras, titles the screen with both names, and
 * posts the encrypted path to getMainMenu2020.jsp. That reply (code 1) is used without decryption.
 * A row tap posts the extended path to getMenu2020.jsp (code 2), and its raw reply is handed to
 * DisplayMsg together with that path. Each onResume sends a version check (code 100) whose reply
 * can replace Main.pref and Main.pic_pref.
 */
package com.jallezo;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;

import java.io.File;
import java.net.URLEncoder;

public class Main3 extends ListActivity {

	String[] main2Type;
	AppsListAdapter3 adapter2;

	String typeUrlEncode;
	String layer = "2";
	String type = "";
	String type_parent1 = "";

	ProgressBar progressBar;
	String TAG = "myself";
	MyDes des = null;
	String url = "";
	String urlMenu = "";
	/**
	 * Set when a row is tapped and read when reply 2 arrives. A second tap before the reply
	 * overwrites it, so DisplayMsg receives the path of the last tap.
	 */
	String nowTypeUrlEncode = "";

	ViewGroup adContainter;

	protected AQuery $;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main2);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		if (b != null) {
			typeUrlEncode = b.getString("typeUrlEncode");
			layer = b.getString("layer");

			if (layer == null) {
				layer = "2";
			}
			type = b.getString("type");
			type_parent1 = b.getString("type_parent1");

			if (type_parent1 == null) {
				type_parent1 = "";
			}

			if (type == null) {
				type = "";
			} else {
				TextView tx = (TextView) findViewById(R.id.menu_title);
				// The title joins the parent and the current type; a missing parent shows as
				// empty.
				tx.setText("类别:" + type_parent1 + " → " + type);
			}

		}

		adContainter = (ViewGroup) findViewById(R.id.nativeADContainer);

		String cityByIp = Main.cityByIp;
		if (cityByIp.indexOf("深圳") < 0 && cityByIp.indexOf("东莞") < 0
				&& cityByIp.indexOf("北京") < 0 && cityByIp.indexOf("福州") < 0
				&& cityByIp.indexOf("广州") < 0) {
			cityByIp.indexOf("上海");
		}
		if (cityByIp.indexOf("南京") >= 0) {
			int channel_int = MainGroup.channel_int;
		}

		// Util.GetCurDatetime must return digits only, because Long.parseLong throws otherwise and
		// onCreate does not catch it here. The value is only logged.
		long dateLong = Long.parseLong(Util.GetCurDatetime());
		Log.d("myself", "dateLong:" + dateLong + " " + MainGroup.dateFlag);

		// url lists this level's rows; urlMenu fetches the content of a single row.
		url = Main.pref + "/menu/menu_source/getMainMenu2020.jsp";
		urlMenu = Main.pref + "/menu/menu_source/getMenu2020.jsp";
		String param = "";
		try {
			des = new MyDes();
			param = "url=" + des.encrypt(typeUrlEncode);
		} catch (Exception e) {
			e.printStackTrace();
		}

		new GetMainMenuThread(url + "?url2=" + param, "POST", param, mHandler,
				1).start();

		progressBar.setVisibility(View.VISIBLE); // 响应后关闭进度条

		Button btn = (Button) findViewById(R.id.back_to_last);
		btn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		Util.debug(urlMenu + "? onListItemClick1");
		adapter2.setSelectItem(position);

		Util.debug(urlMenu + "? onListItemClick2");
		adapter2.notifyDataSetInvalidated();

		Util.debug(urlMenu + "? onListItemClick3");

		// The row position indexes main2Type, which is the same array the adapter was built from.
		String type = main2Type[position];
		try {
			nowTypeUrlEncode = typeUrlEncode
					+ URLEncoder.encode("/" + type, "GBK");
		} catch (Exception e) {
			e.printStackTrace();
		}

		String param = "";
		try {
			des = new MyDes();
			param = "url=" + des.encrypt(nowTypeUrlEncode);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Util.debug(urlMenu + "?" + param);
		// The reply comes back as message 2 and opens DisplayMsg.
		new GetMainMenuThread(urlMenu, "POST", param, mHandler, 2).start();

		progressBar.setVisibility(View.VISIBLE); // 响应后关闭进度条

	}

	// 异步刷新
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			int msgWhat = msg.what;
			progressBar.setVisibility(View.GONE);

			if (msgWhat == -100) {
				Toast.makeText(Main3.this, "提取数据失败,请检查网络...", Toast.LENGTH_LONG)
						.show();
				Main.pic_pref = Main.pref;
			} else if (msgWhat == 1) {
				String data = (String) msg.obj;

				// The reply is split as-is, with no decryption. A null reply ends handling, with
				// the bar already hidden.
				if (data == null) {
					return;
				}
				try {

					main2Type = data.split("`~");
					if (main2Type != null && main2Type.length >= 1) {

						String cacheDirPath = Main3.this.getCacheDir().getPath();
						File fileDir = new File(cacheDirPath, "menu_cache");
						if (!fileDir.exists()) {
							fileDir.mkdirs();
						}

						adapter2 = new AppsListAdapter3(Main3.this,
								main2Type, typeUrlEncode, fileDir,
								getListView());
						setListAdapter(adapter2);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (msgWhat == 2) {
				try {
					String data = (String) msg.obj;
					// DisplayMsg receives the raw reply and the path of the tapped row.
					Intent intent = new Intent(Main3.this, DisplayMsg.class);
					intent.putExtra("data", data);
					intent.putExtra("path", nowTypeUrlEncode);
					intent.putExtras(new Bundle());
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (msgWhat == 100) {
				try {
					String data = (String) msg.obj;
					if (!data.equals("-100")) {

						String[] vers = (new MyDes()).decrypt(data, "gbk")
								.split("\n");
						
						
						if (vers[2].startsWith("http")) {
							Main.pref = vers[2];
							SharedPreferences sharedPreferences = getSharedPreferences(
									"preferences", MODE_PRIVATE);
							SharedPreferences.Editor editor = sharedPreferences.edit();
							editor.putString("menu_pref", Main.pref);
							editor.commit();

						}
						
						if (vers.length >= 8 && vers[7].startsWith("htt")) {
							Main.pic_pref = vers[7];
							Main.pic_pref_refresh_time = System
									.currentTimeMillis();
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	};

	/**
	 * Unlike Main1, this reads versionName on every call, sends no user token, and tags the
	 * request "gdt_main3". Errors are swallowed and "" is returned.
	 */
	public String judgeVersion() {
		try {

			String packName = this.getPackageName();
			PackageManager pm = this.getPackageManager();
			PackageInfo pinfo = pm.getPackageInfo(packName, 0);
			String versionName = pinfo.versionName;

			String versionCodeUrl = Main.pref
					+ "/menu/params/ver.jsp?channel=" + MainGroup.channel
					+ "&ad=gdt_main3" + "&ver=" + versionName;
			String paramsStr = "versionName=" + versionName;
			new GetMainMenuThread(versionCodeUrl, "GET", paramsStr, mHandler,
					100).start();

		} catch (Exception e) {

		}
		return "";
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Every resume sends a version check; the bar is hidden when its reply arrives.
		judgeVersion();

	}

}
