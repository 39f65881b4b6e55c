/*
 * Area picker: the resource entries are split into parallel name and code arrays, the names fill a
 * list, and a tap starts GetWeatherAreaCode for that code plus ".shtml" while a progress bar
 * shows. mHandler takes the WeatherAll; on failure it toasts and stays, otherwise it stores
 * clipHandler in Day7Activity.fromHandle, opens Day7Activity with the days, reports RESULT_OK and
 * finishes. clipHandler stays reachable through that static field after this screen has closed.
 */
package com.lordador;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.jallezo.R;

import java.util.HashMap;

/**
 * 选择地区: lists the areas of R.array.areas ("name,code"), fetches the tapped area's seven days
 * with GetWeatherAreaCode and shows them in Day7Activity.
 */
public class SetupArea extends Activity {
	static String TAG = "myself";
	String[] areaNames;
	String[] areaCodes;
	ProgressBar progressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup_area);
		progressBar = (ProgressBar) findViewById(R.id.area_progress);

		String[] areas = getResources().getStringArray(R.array.areas);
		areaNames = new String[areas.length];
		areaCodes = new String[areas.length];
		for (int i = 0; i < areas.length; i++) {
			// Every entry needs a comma: "X,123" gives name "X" and code "123", while an entry
			// with no comma makes ss[1] throw and onCreate fail.
			String[] ss = areas[i].split(",");
			areaNames[i] = ss[0];
			areaCodes[i] = ss[1];
		}

		ListView areaList = (ListView) findViewById(R.id.area_list);
		areaList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, areaNames));
		areaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				progressBar.setVisibility(View.VISIBLE);
				// Taps are not blocked while a request is pending; each tap starts its own
				// request, and each reply runs the handler.
				new GetWeatherAreaCode(SetupArea.this, mHandler, areaCodes[position] + ".shtml", 1).start();
			}
		});
	}

	// what 1: GetWeatherAreaCode's WeatherAll
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what != 1)
				return;
			progressBar.setVisibility(View.GONE);
			WeatherAll weatherAll = (WeatherAll) msg.obj;
			if (weatherAll.weatherMap == null) {
				Toast.makeText(SetupArea.this, "获取天气失败,请稍后再试", Toast.LENGTH_SHORT).show();
				return;
			}
			Day7Activity.fromHandle = clipHandler;
			Intent intent = new Intent(SetupArea.this, Day7Activity.class);
			// The days are copied into a HashMap and sent as a Serializable extra; the keys and
			// Weather values arrive, but the TreeMap's ordering does not.
			intent.putExtra("data", new HashMap(weatherAll.weatherMap));
			startActivity(intent);
			// The result reaches the caller only if it started this screen for a result.
			setResult(RESULT_OK);
			finish();
		}
	};

	// what 2 from Day7Activity: the tapped day's text goes to the clipboard
	private Handler clipHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what != 2)
				return;
			// The application context stays valid after SetupArea has finished, which this handler
			// outlives.
			Context context = getApplicationContext();
			ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setPrimaryClip(ClipData.newPlainText("weather", (String) msg.obj));
			Log.d(TAG, "clipboard:" + msg.obj);
			Toast.makeText(context, "天气已复制到剪贴板", Toast.LENGTH_SHORT).show();
		}
	};
}
