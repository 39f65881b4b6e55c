/*
 * Search screen: the button checks the typed key's length, URL-encodes it as GBK, DES-encrypts it
 * into a searchMenu.jsp query and fetches that on a GetMainMenuThread with what 9. The handler
 * toasts on -100 or on a reply too short to hold results; otherwise it opens DisplaySearchMsg with
 * the raw reply and the key. searchKey is a field so the handler, which runs later, can still pass
 * it on.
 */
package com.jallezo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.net.URLEncoder;

/**
 * Takes a key and runs the same search as Main's search box; the results open in
 * DisplaySearchMsg.
 */
public class SearchPage extends Activity
{

	EditText search_edit_text;

	String searchKey="";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.search_page);

		search_edit_text=(EditText)findViewById(R.id.search_edit_text);
		Button search_btn=(Button)findViewById(R.id.search_btn);
		search_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				do_search();
			}
		});
	}

	// the same rule and request as Main.do_search
	private void do_search() {
		searchKey = search_edit_text.getText().toString();
		// Keys of 2 to 15 characters pass: "ab" is sent, while "a" or a 16-character key stops
		// here.
		if (searchKey.length() <= 1 || searchKey.length() >= 16) {
			Toast.makeText(this, "请输入2-7个长度查询关键字!", Toast.LENGTH_LONG).show();
			return;
		}
		String blurry = "";
		// If encoding or encryption throws, blurry stays empty and the request still goes out with
		// an empty key.
		try {
			blurry = new MyDes().encrypt(URLEncoder.encode(searchKey, "GBK"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = Main.pref
				+ "/menu/menu_source/searchMenu.jsp?enc=0&key="
				+ blurry;
		new GetMainMenuThread(url, "GET", "", mHandler, 9).start();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == -100) {
				Toast.makeText(SearchPage.this, "联网失败,请检查手机网络", Toast.LENGTH_LONG).show();
				return;
			}
			String data = (String) msg.obj;
			// A reply under 15 characters counts as an empty result and is not passed on.
			if (data.length() < 15) {
				Toast.makeText(SearchPage.this, "没有搜索到结果!", Toast.LENGTH_LONG).show();
				return;
			}
			Intent intent = new Intent(SearchPage.this, DisplaySearchMsg.class);
			intent.putExtra("result", data);
			intent.putExtra("searchKey", searchKey);
			startActivity(intent);
		}
	};

}
