/*
 * Lists the recipes saved in the local fav table and opens one when tapped. onResume reads every
 * row into the static favMap, keyed by msg with type as the value, and builds parallel title and
 * path arrays for AppsListAdapter. A tap encrypts the chosen path with MyDes and posts it to the
 * menu server on a GetMainMenuThread, whose reply reaches mHandler. Message 2 starts DisplayMsg
 * with the returned data and path, and -100 shows a network-error toast. The database opened in
 * onCreate stays open until onDestroy.
 */
package com.jallezo;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DisplayFavListMsg extends ListActivity{
	/**
	 * Keyed by msg, so rows that share a msg collapse into one entry, with the last type read
	 * winning; the HashMap's order, not the query's id order, sets the list order.
	 */
	public static HashMap<String, String> favMap =new HashMap <String, String>();
	AppsListAdapter adapter2;
	String[] main2Type,main2TypePath;
	String type="";
	ProgressBar  progressBar ;
	MyDes des=null;
	String url="",urlMenu="";
	String nowTypeUrlEncode="";
	String typeUrlEncode;
	SQLiteDatabase db =null; 
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main2);
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		TextView menu_names = (TextView) findViewById(R.id.menu_title);
		menu_names.setText(" 如需取消收藏,点菜名后,点右上角按钮");
		try{
			db =new DatabaseHelper(this).getWritableDatabase();
		}catch(Exception e){
			e.printStackTrace();
		}
		Button back_to_last =(Button)findViewById(R.id.back_to_last);
		 back_to_last.setOnClickListener(new View.OnClickListener(){
	         @Override
	         public void onClick(View view) { finish(); }
	       });
	}
	
	@Override 
	 protected void onListItemClick(ListView l, View v, int position, long id) {
		// position indexes main2TypePath, which onResume filled in the same order as main2Type.
		adapter2.setSelectItem(position);
        adapter2.notifyDataSetInvalidated();
		 try{
			 nowTypeUrlEncode=main2TypePath[position];
			// Encoded slashes are restored before the path is encrypted.
			nowTypeUrlEncode=nowTypeUrlEncode.replace("%2F","/");
		 }catch(Exception e){
			 e.printStackTrace();
		 }
	      
		 String param="";
	       urlMenu = Main.pref+"/menu/menu_source/getMenu2020.jsp?enc=0";
	       try {
	       	des=new MyDes();
	       	// If encryption throws, param stays empty and the request is still sent.
	       	param="url=" + des.encrypt(nowTypeUrlEncode);
	         } catch (Exception e) {
	       	e.printStackTrace();
	         }
	      Util.debug(urlMenu+"?"+param);
	      new GetMainMenuThread(urlMenu,"POST",param,mHandler,2).start();
	      progressBar.setVisibility(View.VISIBLE);
		 
	 }
	  @Override
	  protected void onResume() {
		  super.onResume();
		  try{
		  // Selects every row with an id above 0, newest first; the loop below walks the cursor
		  // count times.
		  Cursor c = db.rawQuery("select * from fav where id > ? order by id desc", new String[] { "0" });
		  int count=c.getCount();
		  // With no favourites, the list is cleared and a what -1 message is sent, which only
		  // hides the progress bar because no case matches it.
		  if(count==0 || !c.moveToFirst()){
			  c.close();
			  getListView().setAdapter(null);
			  Message msg1 = new Message();
			  msg1.what=-1;
			  msg1.obj="";
			  mHandler.sendMessage(msg1);
			  return;
		  }
		  // Cleared on each resume so that removed favourites disappear from the list.
		  favMap.clear();
		  for(int i=0;i<count;i++){
			  String msg = c.getString(c.getColumnIndex("msg"));
			  String type = c.getString(c.getColumnIndex("type"));
			  favMap.put(msg, type);
			  c.moveToNext();
		  }
		  c.close();
		  Iterator<Map.Entry<String, String>> iter = favMap.entrySet().iterator();
		  main2Type = new String[favMap.size()];
		  main2TypePath = new String[favMap.size()];
		  File cacheDir=null;
		  try{
			  // Cache directory for AppsListAdapter, created if absent; if this step throws,
			  // cacheDir stays null and is passed to the adapter anyway.
			  cacheDir = new File(this.getCacheDir().getPath(), "menu_cache");
			  if (!cacheDir.exists()) {
				  cacheDir.mkdirs();
			  } 
			  Util.debug(cacheDir.getAbsolutePath());
			  }catch (Exception e) {
				  e.printStackTrace();
			  }
		    int k=0;
			while (iter.hasNext()){ 
				Map.Entry<String, String> entry = iter.next(); 
			    main2Type[k]=entry.getValue();
			    main2TypePath[k]=entry.getKey();
			    Util.debug(entry.getKey()+"");
			    k++;
		    }
			adapter2 = new AppsListAdapter(this,main2Type,main2TypePath,"100",cacheDir,getListView());
			setListAdapter(adapter2);
	  }catch(Exception e){
		  e.printStackTrace();
	  }
	}
	  @Override
	  protected void onDestroy() {
		  super.onDestroy();
		  if (db != null)
			  db.close();
	  }
	  private  Handler mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
		         // Every message hides the progress bar first, whatever its code.
		         progressBar.setVisibility(View.GONE);
		         switch (msg.what) {
		         case -100:
		          Toast.makeText(DisplayFavListMsg.this, "提取数据失败,请检查网络...", Toast.LENGTH_LONG).show();
		          break;
		         case 1:
		           break;
		         case 2:
		        	 try{
			         Intent intent = new Intent(DisplayFavListMsg.this, DisplayMsg.class); 
			         String msgS=(String)msg.obj;
			         Util.debug(msgS+"\n");
			         Util.debug(msgS+"\n");
			         intent.putExtra("data", msgS);
			         intent.putExtra("path", nowTypeUrlEncode);
			         intent.putExtras(new Bundle());
					 DisplayFavListMsg.this.startActivity(intent);
		        	 }catch(Exception e){
		        		 e.printStackTrace(); 
			         }
			           break;
		          }
		         } 
		      };
}
