/*
 * Lists shows fetched from a server by category and opens the content of a tapped show. onCreate
 * and the segmented buttons call getShowInfo, which posts an encrypted marker to the list endpoint
 * on a background thread. The reply arrives at mHandler as message 1. It is split into "<br/>"
 * records of "~`" fields, decoded from Base64 into the static showMap, and a new adapter is set
 * over that map. Tapping a row stores its path in pathNow and posts it, encrypted, as message 2.
 * The handler then starts DisplayMsg with the reply and pathNow. The des field is shared: the list
 * parser uses the instance made by the most recent request to encrypt image names.
 */
package com.syvovan.show;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;

import com.jallezo.DisplayDomob;
import com.jallezo.DisplayMsg;
import com.jallezo.GetMainMenuThread;
import com.jallezo.Main;
import com.jallezo.MyDes;
import com.jallezo.R;
import com.jallezo.SegmentedGroup;
import com.jallezo.Util;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;

public class ShowMain extends ListActivity implements RadioGroup.OnCheckedChangeListener {
	ProgressBar progressBar; //进度条显示
	String[] titleType;

	private int type=1;
	public static int isLast=1;
	/**
	 * Static, so it outlives the activity and is shared by every instance; keys run "0" to "n-1"
	 * and the adapter holds this same map.
	 */
	public static HashMap<String,ShowInfo> showMap=new HashMap<String, ShowInfo>();
	ShowListAdapter adapter2;
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        setContentView(R.layout.show_main);
        progressBar=(ProgressBar)findViewById(R.id.progressBar);
        getListView().setDividerHeight(0);//设置分割线高度为0，这样就隐藏了分割线

        // The first category is loaded before the buttons and the category listener are set up.
        getShowInfo(1);
		progressBar.setVisibility(View.VISIBLE);
	
        new DisplayDomob(ShowMain.this, 1);
        
        Button backButton = (Button) this.findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        Button upload_menu = (Button) this.findViewById(R.id.upload_menu);
        upload_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(ShowMain.this, UploadShowActivity.class);
				startActivity(mIntent);
			}
		});
		SegmentedGroup segmented4 = (SegmentedGroup) findViewById(R.id.segmented4);
		segmented4.setOnCheckedChangeListener(this);
    }
    private void getShowInfo(int type){
    	String xmlUrl=Main.pref+"/menu/ListShow3.jsp?enc=0&type="+type;
		String postData="url=";
		try {
			// If encryption throws, postData stays "url=" and the request is still sent.
			des = new MyDes();
			postData = "url=" + des.encrypt("menu_source");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Util.debug(xmlUrl+" "+postData);
		// Message code 1 routes the reply to list parsing in mHandler.
		new GetMainMenuThread(xmlUrl, "POST", postData, mHandler, 1).start();
		progressBar.setVisibility(View.VISIBLE);
    }
    MyDes des =null;
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Unmatched ids trigger no request.
		switch (checkedId){
			case R.id.type_shouyi:
				getShowInfo(1);
				break;
			case R.id.type_zaocan:
				getShowInfo(2);
				break;
			case R.id.type_wucan:
				getShowInfo(3);
				break;
			case R.id.type_wancan:
				getShowInfo(4);
				break;
		}
	}

    private Handler mHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
            // The progress bar is hidden for every message code.
            progressBar.setVisibility(View.GONE);

            switch (msg.what) {
            case 1:{
            	String menuList=(String)msg.obj;
            	Util.debug("data:"+menuList);
            	try{
            	Util.debug(menuList+"\n");
            	if(menuList!=null){
            		String[] videoStr=menuList.split("<br/>");
            		// One try wraps the whole loop, so undecodable Base64 stops parsing and no adapter
            		// is set; a record with under three fields (an empty reply) is skipped.
            		showMap.clear();
            		for(int i=0;i<videoStr.length;i++){
            			ShowInfo show=new ShowInfo();
            			// Field order: 0 title, 1 description, 2 image file name, 3 author or
            			// "NO", 4 path or "NO"; missing optional fields keep their "" defaults.
            			String[]info=videoStr[i].split("~`");
            			if(info.length<3)
            				continue;
            			show.title=getFromBase64(info[0]);
            			show.desc=getFromBase64(info[1]);
            			if(info.length>=4){
            				if(info[3].equals("NO")){
            					show.author="";
            				}else
            					show.author=getFromBase64(info[3]);
            			}
            			if(info.length>=5){
	            			if(info[4].equals("NO")){
	            				show.path="";
	            			}else{
	            				show.path=getFromBase64(info[4]);
	            				// Strips line breaks from the decoded path before it is used as a
	            				// request value.
	            				show.path=show.path.replace("\n","");
	            				show.path=show.path.replace("\r","");
	            			}
            			
            				Util.debug(show.title+" ShowInfo.path:"+info[4]+"---"+show.path);
        				}
            			// The file name is encrypted with the des made by the latest getShowInfo
            			// or click.
            			show.previewImg=	Main.pref+"/menu/ShowImage.jsp?type=Android&filename="+des.encrypt(info[2]);
            			// Only descriptions longer than 10 characters are kept, stored under the
            			// count of kept entries, so row N reads key N.
            			if(show.desc.length()>10)
            				showMap.put(showMap.size()+"", show);

            		}
            		// split always returns at least one element, so any non-null reply passes; an
            		// empty reply yields one short record, which is skipped, and an empty list.
            		if(videoStr!=null&&videoStr.length>=1){
        				File cacheDir=null;
	        			try{
	        			// Image cache under the app's cache directory, created if absent.
	        			cacheDir=new File(ShowMain.this.getCacheDir().getPath(),"menu_cache");
	        			if(!cacheDir.exists()){
	        				cacheDir.mkdirs();
			        	}
	        			Util.debug(cacheDir.getAbsolutePath());
	        			}catch(Exception e){
	        				e.printStackTrace();
	        			}
        				// Each list reply builds a new adapter, replacing the previous one.
        				adapter2=new ShowListAdapter(ShowMain.this,showMap,cacheDir,getListView());
        				setListAdapter(adapter2);
        			
            		}
            		
            	}
            	}catch(Exception e){e.printStackTrace();}
            	}
                break;
            case 2:{
            	try{
            	Intent intent = new Intent(ShowMain.this, DisplayMsg.class);
                intent.putExtra("data", (String)msg.obj);
                // pathNow was set by the click that sent this request; a second click before the
                // reply overwrites it.
                intent.putExtra("path",URLEncoder.encode(pathNow,"GBK"));
                Bundle b = new Bundle();
                intent.putExtras(b);
                startActivity(intent);
            	}catch(Exception e){
            		e.printStackTrace();
            	}
            	}
            }              
    	}
    };
    /**
     * Path of the last tapped row, read when its content reply arrives.
     */
    String pathNow="";
    @Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
    	String postData="";
    	try{
    	// Positions match map keys; a missing entry throws, and the outer catch ends the click.
    	pathNow=showMap.get(position+"").path;
    	// Entries whose path was "NO" do nothing when tapped.
    	if(pathNow.equals(""))
    		return;
    	String url=pathNow;
    	try {
    		// Percent-encodes in GBK; on failure the encrypted value is that of an empty string.
    		url=URLEncoder.encode(pathNow,"GBK");
		} catch (Exception e) {
			e.printStackTrace();
			url ="";
		}
		try {
			//加密启用
			des = new MyDes();
			String enUrl=des.encrypt(url);
			postData = "url=" + enUrl;
		} catch (Exception e) {
			e.printStackTrace();
		}
    	Util.debug(pathNow+"?"+postData);
    	String xmlUrl=Main.pref+"/menu/menu_source/getMenu2020.jsp?enc=0";
    	// Message code 2 routes the reply to opening DisplayMsg.
    	new GetMainMenuThread(xmlUrl, "POST", postData, mHandler, 2).start();
		progressBar.setVisibility(View.VISIBLE);
		
	    	// Records the selected row and forces the list to rebind every row.
	    	adapter2.setSelectItem(position);
	    	adapter2.notifyDataSetInvalidated();
    	}catch(Exception e){e.printStackTrace();}
    }
    /**
     * Decodes with default Base64 flags and reads the bytes as UTF-8; returns null for null input
     * or for input that fails to decode.
     */
    public static String getFromBase64(String s) {
		byte[] b = null;
		String result = null;
		if (s != null) {
			try {
				b = Base64.decode(s.getBytes("UTF-8"),Base64.DEFAULT);
				result = new String(b, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
		/**
		 * This inner type shadows the package-level ShowInfo inside ShowMain, so new ShowInfo()
		 * here builds this one; being non-static, each instance holds a reference to the activity.
		 */
		class ShowInfo{
				public String previewImg="";
				public String desc="";
				public String title="";
				public String type="";
				public String author="";
				public String path="";
			}
}
