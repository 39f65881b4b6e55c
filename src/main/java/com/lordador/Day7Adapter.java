/*
 * Turns the map of day keys to Weather objects into list rows. Each row has a date line, a line
 * with weather, temperatures and wind, and an icon chosen from the weather text. The row count is
 * the map size, and position p reads key p + 1, so the keys must run "1" to "n" with no gaps. Rows
 * are reused through a ViewHolder kept in each view's tag.
 */
package com.lordador;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallezo.R;

import java.util.HashMap;

/**
 * 七天天气列表采用 Listview 进行展示
 */
public class Day7Adapter extends BaseAdapter {
    HashMap dayWeatherMap;
    Context mContext;
    String TAG = "myself";
    /**
     * -1 means no row is selected; Day7Activity sets it through setSelectItem.
     */
    private int selectItem = -1;

    public Day7Adapter(Context c, HashMap dayWeatherMap) {
        this.dayWeatherMap = dayWeatherMap;
        mContext = c;
    }

    @Override
    public int getCount() {
        int cnt = 0;
        // A null map gives zero rows, so the list shows nothing.
        if(dayWeatherMap != null) {
            cnt = dayWeatherMap.size();
        }
        Log.d(TAG, "dayWeatherMap.size:" + cnt);
        return cnt;
    }

    @Override
    public Object getItem(int position) {
        // 键从 "1" 开始
        return dayWeatherMap.get("" + (position + 1));
    }

    @Override
    public long getItemId(int position) {
        // The row id is just its position.
        return position;
    }

    public void setSelectItem(int position) {
        selectItem = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Day7Adapter.ViewHolder holder;
        // A reused row already carries its ViewHolder in its tag. A new row is inflated and gets a
        // holder attached, so later reuse skips findViewById.
        if (convertView != null) {
            holder = (Day7Adapter.ViewHolder) convertView.getTag();
        } else {
            // The context is cast to Activity to reach its inflater; Day7Activity passes itself.
            convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.weather_listitem, null);
            holder = new Day7Adapter.ViewHolder();

            holder.textviewStationId = (TextView) convertView.findViewById(R.id.textviewStationId);
            holder.textviewStationName = (TextView) convertView.findViewById(R.id.textviewStationName);
            holder.logoImage = (ImageView) convertView.findViewById(R.id.weather_type_logo);
            convertView.setTag(holder);
        }
        Weather weatherBean = (Weather) dayWeatherMap.get("" + (position + 1));
        String message = weatherBean.date + "," + weatherBean.chinaDate;
        holder.textviewStationId.setText(message + "  ");
        message = "";
        // The detail line is built only when dayWeather is under 30 characters; otherwise the
        // second text is set to an empty string.
        if (weatherBean.dayWeather.length() < 30) {
            message = "天气:" + weatherBean.dayWeather;
            // When the day temperature is empty, only the night value is shown, labelled as the
            // low.
            if (weatherBean.dayTemperature.length() > 0) {
                message = message + "  最高温度:" + weatherBean.dayTemperature + " 最低温度:" + weatherBean.nightTemperature;
            } else {
                message = message + " 最低温度:" + weatherBean.nightTemperature;
            }
            message = message + "  \n风向:";
            // When day and night winds match, the wind is shown once. Otherwise it reads
            // "day转night", e.g. "北风转南风". If the winds differ and the night wind is empty, nothing
            // follows "风向:".
            if (weatherBean.nightWindOrient.equals(weatherBean.dayWindOrient)) {
                message = message + weatherBean.dayWindOrient;
            } else {
                if (weatherBean.nightWindOrient.length() > 0) {
                    message = message + weatherBean.dayWindOrient + "转" + weatherBean.nightWindOrient;
                }
            }
            message = message + "  风力:" + weatherBean.dayWindStrong;
        }
        // 按天气类型选择图标
        if (weatherBean.dayWeather.indexOf("雨") >= 0 || weatherBean.nightWeather.indexOf("雨") >= 0) {
            holder.logoImage.setImageResource(R.drawable.xiaoyu);
        } else if (weatherBean.dayWeather.indexOf("雪") >= 0 || weatherBean.nightWeather.indexOf("雪") >= 0) {
            holder.logoImage.setImageResource(R.drawable.xue);
        } else if (weatherBean.dayWeather.indexOf("雾") >= 0 || weatherBean.nightWeather.indexOf("雾") >= 0) {
            holder.logoImage.setImageResource(R.drawable.wu);
        } else if (weatherBean.dayWeather.indexOf("多云") >= 0 || weatherBean.nightWeather.indexOf("多云") >= 0) {
            holder.logoImage.setImageResource(R.drawable.cloudy);
        } else if (weatherBean.dayWeather.indexOf("晴") >= 0 || weatherBean.nightWeather.indexOf("晴") >= 0) {
            holder.logoImage.setImageResource(R.drawable.qing);
        } else {
            holder.logoImage.setImageResource(R.drawable.cloudy);
        }

        holder.textviewStationName.setText(message);

        return convertView;

    }

    /**
     * Caches the three child views of one row.
     */
    public final class ViewHolder {
        public TextView textviewStationName;
        public TextView textviewStationId;
        public ImageView logoImage;
    }

}
