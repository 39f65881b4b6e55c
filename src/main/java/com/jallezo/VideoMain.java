/*
 * Fetches the video list on a GetMainMenuThread (what 1) as soon as the screen is created,
 * optionally decrypts it, and parses each record into a VideoInfo in the static videoMap. The list
 * adapter and the click handler both look entries up in that map by list position, and a tap opens
 * PlayVideoActivity with the title, video URL and position. The map is cleared on each reply, so
 * it holds only the list loaded last. A picture address is Main.pref, then previewImgsPath, then
 * the record's picture name.
 */
package com.jallezo;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norrevan.PlayVideoActivity;

import java.util.HashMap;

/**
 * Lists the videos of an l23.jsp reply (extra "url", DES when "isDes" is "1"): records by
 * "<br/>", fields by "~`": picture name, video URL, title. PlayVideoActivity steps through
 * videoMap, keyed "0", "1", ... in list order.
 */
public class VideoMain extends ListActivity {
	/**
	 * Static, so it outlives this activity and is shared with any code that reads
	 * VideoMain.videoMap.
	 */
	public static HashMap<String, VideoInfo> videoMap = new HashMap<String, VideoInfo>();

	String url = "";
	String isDes = "";
	String previewImgsPath = "";
	ProgressBar progressBar;
	VideoAdapter adapter;
	AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

	public static class VideoInfo {
		public String imgUrl = "";
		public String videoUrl = "";
		public String title = "";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_main);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			url = bundle.getString("url");
			isDes = bundle.getString("isDes");
			// A key missing from an existing bundle leaves the field null; string concatenation
			// then writes "null" into picture addresses.
			previewImgsPath = bundle.getString("previewImgsPath");
		}
		new GetMainMenuThread(url, "GET", "", mHandler, 1).start();
		progressBar.setVisibility(View.VISIBLE);

		Button back_to_last = (Button) findViewById(R.id.back_to_last);
		back_to_last.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Hidden for every reply, success or failure.
			progressBar.setVisibility(View.GONE);
			if (msg.what == -100) {
				Toast.makeText(VideoMain.this, "联网失败,请检查手机网络", Toast.LENGTH_LONG).show();
			} else if (msg.what == 1) {
				try {
					String data = (String) msg.obj;
					if ("1".equals(isDes)) {
						// Only the exact string "1" decrypts; if decryption throws, the catch
						// skips the clear, so the map and list stay as they were.
						data = new MyDes().decrypt(data, "GBK");
					}
					videoMap.clear();
					String[] videos = data.split("<br/>");
					for (int i = 0; i < videos.length; i++) {
						String[] info = videos[i].trim().split("~`");
						// Records with fewer than three fields, such as an empty piece after a
						// trailing "<br/>", are skipped; fields after the third are ignored.
						if (info.length < 3)
							continue;
						VideoInfo v = new VideoInfo();
						v.imgUrl = Main.pref + previewImgsPath + info[0];
						v.videoUrl = info[1];
						v.title = info[2];
						// The key is the map's size before insertion, so skipped records leave no
						// gaps: records A, bad, B give keys "0" and "1", matching list positions.
						videoMap.put("" + videoMap.size(), v);
					}
					adapter = new VideoAdapter();
					setListAdapter(adapter);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Guards against a position that has no entry in the map.
		VideoInfo info = videoMap.get("" + position);
		if (info == null)
			return;
		Intent intent = new Intent(VideoMain.this, PlayVideoActivity.class);
		intent.putExtra("title", info.title);
		intent.putExtra("videoUrl", info.videoUrl);
		intent.putExtra("position", position);
		intent.putExtras(new Bundle());
		startActivity(intent);
	}

	class VideoAdapter extends BaseAdapter {
		public int getCount() {
			return videoMap.size();
		}

		public Object getItem(int position) {
			// Returns the position, not the VideoInfo; the entry itself is looked up in videoMap.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.video_main_row, null);
			}
			VideoInfo info = videoMap.get("" + position);
			((TextView) convertView.findViewById(R.id.video_title)).setText(info.title);
			ImageView video_img = (ImageView) convertView.findViewById(R.id.video_img);
			// The callback finds the picture by this tag, so a row reused meanwhile is left alone.
			video_img.setTag(info.imgUrl);
			// Whatever loadDrawable returns is shown at once; a picture that arrives later is set
			// through the callback.
			video_img.setImageDrawable(asyncImageLoader.loadDrawable(info.imgUrl,
					new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable, String imageUrl) {
							ImageView iv = (ImageView) getListView().findViewWithTag(imageUrl);
							if (iv != null)
								iv.setImageDrawable(imageDrawable);
						}
					}));
			return convertView;
		}
	}
}
