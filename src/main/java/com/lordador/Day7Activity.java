/*
 * Shows a week of weather passed in by the launching screen: the intent's "data" extra is a
 * HashMap whose keys run "1", "2", … and whose values are Weather objects. The same map is handed
 * to Day7Adapter, which draws one row per entry. Tapping a row marks it selected in the adapter,
 * builds a text summary of that day and posts it to the static fromHandle with what set to
 * CLIPBOARD_MENU. The menu button just closes the screen.
 */
package com.lordador;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jallezo.R;

import java.util.HashMap;

/**
 * 周天气
 */
public class Day7Activity extends Activity {
    /**
     * Message codes for fromHandle; in this class only CLIPBOARD_MENU is sent.
     */
    private static final int CLIPBOARD_MENU = 2;
    private static final int FILTER_MENU = 1;
    private static final int SHARE_MENU = 0;
    static String TAG = "myself";
    /**
     * Static and assigned from outside this class; if it is still null when a row is tapped, the
     * summary is only logged and dropped.
     */
    public static Handler fromHandle;
    Day7Adapter dayListAdapter;
    ListView dayListView;
    public HashMap dayWeatherMap = new HashMap();
    TextView shift_info_text_view;
    public String shiftInfo;

    ProgressBar progressBar;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置主界面布局
        setContentView(R.layout.weather_week);

        // 获取上一个Activity的intent中传递的天气数据
        Bundle bundle = getIntent().getExtras();
        // The adapter and the click handler both read this map with key position + 1, so its keys
        // must be the strings "1" to "n".
        dayWeatherMap = (HashMap) bundle.get("data");
        Log.d(TAG, "dayWeatherMap.size():" + dayWeatherMap.size());

        dayListView = (ListView) findViewById(R.id.stationList);

        //返回主菜单按钮
        Button menu_button = (Button) findViewById(R.id.main_menu);
        menu_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The adapter gets this same map instance, so a row's position and the click lookup point
        // to the same day.
        dayListAdapter = new Day7Adapter(Day7Activity.this, dayWeatherMap);
        dayListView.setAdapter(dayListAdapter);

        // 为Listview 添加单击事件
        android.widget.AdapterView.OnItemClickListener itemClickListener = new android.widget.AdapterView.OnItemClickListener() {
            public void onItemClick(android.widget.AdapterView<?> parent, View v, int position, long id) {
                // Stores the tapped position in the adapter, then invalidates the list so the rows
                // are drawn again.
                dayListAdapter.setSelectItem(position);
                dayListAdapter.notifyDataSetInvalidated();
                // Position 0 maps to key "1"; if there is no entry for the tapped row, the click
                // does nothing.
                Weather weatherBean = (Weather) dayWeatherMap.get("" + (position + 1));
                if (weatherBean ==  null) {
                    return;
                }
                String message = weatherBean.date + "," + weatherBean.chinaDate + ",";
                // The day part is added only when dayWeather is 1 to 29 characters long; an empty
                // text or one of 30 or more skips the whole day section, and the night section
                // below follows the same rule.
                if (weatherBean.dayWeather.length() > 0 && weatherBean.dayWeather.length() < 30) {
                    message = message + " 白天：" + weatherBean.dayWeather;
                    message = message + "，温度：" + weatherBean.dayTemperature;
                    message = message + "，风向：" + weatherBean.dayWindOrient;
                    message = message + "，风力：" + weatherBean.dayWindStrong;
                }
                if (weatherBean.nightWeather.length() > 0 && weatherBean.nightWeather.length() < 30) {
                    message = message + "，夜间：" + weatherBean.nightWeather;
                    message = message + "，温度：" + weatherBean.nightTemperature;
                    message = message + "，风向：" + weatherBean.nightWindOrient;
                    message = message + "，风力：" + weatherBean.nightWindStrong;
                }
                // 将当天天气描述发送给 fromHandle
                Message msg = new Message();
                // The summary goes out as msg.obj, as a plain string such as "date,chinaDate,
                // 白天：…，温度：…".
                msg.what = CLIPBOARD_MENU;
                msg.obj = message;
                if (fromHandle != null) {
                    fromHandle.sendMessage(msg);
                } else {
                    Log.d(TAG, "fromHandle is  null");
                }
            }
        };

        dayListView = (ListView) findViewById(R.id.stationList);
        dayListView.setOnItemClickListener(itemClickListener);
    }
}
