package com.jallezo;

import android.app.ListActivity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

/**
 * Shows one dish: the header fields and the steps of the recipe in extra "data", with the
 * pictures under extra "path". The top-right button adds the dish to the "fav" table or removes it.
 */
public class DisplayMsg extends ListActivity {
	Menu menu;
	DisplayMsgAdapter2 adapter2;
	String path = "";
	// the path as DisplayFavListMsg reads it back: "/" between parts
	String favPath = "";
	String caiming = "";
	Button fav_btn;
	SQLiteDatabase db = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.display_msg);

		String data = "";
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			data = bundle.getString("data");
			path = bundle.getString("path");
			if (path == null)
				path = "";
			// The recommended dish comes already decrypted. Other callers hand over the
			// getMenu2020.jsp reply: DES hex, or plain text when they asked with enc=0.
			if (data != null && !"oneMenu".equals(bundle.getString("from"))
					&& data.trim().matches("[0-9a-fA-F]+")) {
				try {
					data = new MyDes().decrypt(data.trim(), "GBK");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		favPath = path.replace("%2F", "/");
		menu = new Menu(data);
		caiming = menu.caiming.split("_")[0].replace("\r", "");

		TextView menu_title = (TextView) findViewById(R.id.menu_title);
		menu_title.setText(caiming);

		File cacheDir = new File(getCacheDir().getPath(), "menu_cache");
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		adapter2 = new DisplayMsgAdapter2(this, menu, favPath, getListView(), cacheDir);
		setListAdapter(adapter2);

		try {
			db = new DatabaseHelper(this).getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}

		Button back_to_last = (Button) findViewById(R.id.back_to_last);
		back_to_last.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		fav_btn = (Button) findViewById(R.id.fav_btn);
		fav_btn.setText(isFav() ? "取消收藏" : "收藏");
		fav_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (isFav()) {
						db.delete("fav", "msg = ?", new String[] { favPath });
						fav_btn.setText("收藏");
						Toast.makeText(DisplayMsg.this, "已取消收藏:" + caiming, Toast.LENGTH_SHORT).show();
					} else {
						ContentValues values = new ContentValues();
						values.put("msg", favPath);
						values.put("type", caiming);
						db.insert("fav", null, values);
						fav_btn.setText("取消收藏");
						Toast.makeText(DisplayMsg.this, "已收藏:" + caiming, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private boolean isFav() {
		try {
			Cursor c = db.rawQuery("select id from fav where msg = ?", new String[] { favPath });
			int count = c.getCount();
			c.close();
			return count > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
