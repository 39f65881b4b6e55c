/*
 * Shows one level of a category menu fetched from a server, with native express ads placed into
 * the list. onCreate encrypts the incoming path with MyDes and starts a GetMainMenuThread. Its
 * reply reaches mHandler as message 1, which fills the static mDataAll map, keeping keys 0, 20, 40
 * and so on null, and attaches AppsListAdapter3Express. GetAdThread requests three ads and stores
 * each rendered one at key 0, 20 or 40 in render order. Tapping a row requests that entry as
 * message 2 and opens DisplayMsg; each onResume sends a version check answered as message 100.
 */
package com.jallezo;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;


public class Main3Express extends ListActivity {
	String	typeUrlEncode;
	String	layer="2";
	String	type="";
	String	type_parent1="";
	
	String TAG="myself";

	ViewGroup adContainter;
	private TTAdNative mTTAdNative;
	/**
	 * Number of ads rendered so far; each render success writes to key loadAdCount*20 and then
	 * increments it.
	 */
	private int loadAdCount=0;
	
	ProgressBar 	progressBar;
	AppsListAdapter3Express adapter3;

	MyDes	des=null;
	String	url="";
	String	urlMenu="";
	/**
	 * Path of the last tapped row, passed to DisplayMsg as the "path" extra.
	 */
	String	nowTypeUrlEncode="";
	
	
	/**
	 * Maps decimal string keys "0", "1", ... to a row label String, a TTNativeExpressAd or null;
	 * list positions equal keys, and being static it is shared beyond this instance.
	 */
	public static HashMap<String,Object> mDataAll=null;
	
	
	protected AQuery $;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main2);
		
		// Because the map is static, clearing it also empties what any earlier instance still
		// refers to, before a fresh map replaces it.
		if(mDataAll!=null)
			mDataAll.clear();
		mDataAll=new HashMap<String,Object>();
		progressBar=(ProgressBar)findViewById(R.id.progressBar);
		
		Bundle bundle = this.getIntent().getExtras();
		if(bundle!=null) {
			typeUrlEncode=bundle.getString("typeUrlEncode");
			
			layer=bundle.getString("layer");
			// Missing extras fall back: layer to "2", type and type_parent1 to empty; the title is
			// set only when type is present.
			if(layer==null)
				layer="2";
			type=bundle.getString("type");
			type_parent1=bundle.getString("type_parent1");
			if(type_parent1==null)
				type_parent1="";
			if(type==null)
				type="";
			else {
				TextView menu_title = (TextView) findViewById(R.id.menu_title);
				menu_title.setText("类别:"+type_parent1+" → "+type);
			}
			
		}
		adContainter = (ViewGroup) this.findViewById(R.id.nativeADContainer);
		
		if(	Main.cityByIp.indexOf("深圳")>=0||
			Main.cityByIp.indexOf("东莞")>=0||
			Main.cityByIp.indexOf("北京")>=0||
			Main.cityByIp.indexOf("福州")>=0||
			Main.cityByIp.indexOf("广州")>=0||
			Main.cityByIp.indexOf("上海")>=0) {
			
		}
			url=Main.pref+"/menu/menu_source/getMainMenu2020.jsp";
			urlMenu=Main.pref+"/menu/menu_source/getMenu2020.jsp";

			String postData="";
			try {
				des=new MyDes();
				// If encryption fails the exception is printed and postData stays empty, but the
				// request is still sent.
				postData="url="+des.encrypt(typeUrlEncode);
			}catch(Exception e) {
				e.printStackTrace();
			}
			
			Util.debug(url+" postData:"+postData);

			// The encrypted path goes both in the query string as url2 and in the POST body; the
			// reply arrives at mHandler with what 1.
			new GetMainMenuThread(url+"?url2="+postData,"POST",postData,mHandler,1).start();
			progressBar.setVisibility(View.VISIBLE);

		Button back_to_last = (Button)findViewById(R.id.back_to_last);
		back_to_last.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				Main3Express.this.finish();
			}
		});
		
		
		
	}
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	int what=msg.what;
        	// The progress bar is hidden for every message, whatever its code.
        	progressBar.setVisibility(View.GONE);
        	
        	if(what==-100) {
       			Toast.makeText(Main3Express.this, "提取数据失败,请检查网络...", Toast.LENGTH_LONG).show();
       			Main.pic_pref=Main.pref;
       			
        	}
        	else if(what==100) {
        		try {
        			String data_100=(String)msg.obj;
        			// The string "-100" marks a failed fetch and is skipped; otherwise the reply
        			// is hex DES text decrypted as GBK and split into lines.
        			if(!data_100.equals("-100")) {
        				MyDes des=new MyDes();
        				data_100=des.decrypt(data_100,"gbk");
        				String datas_100[]=data_100.split("\n");

						// The third line, when it starts with "http", replaces the server prefix
						// and is saved under "menu_pref"; a reply with fewer than three lines
						// throws here and is caught below, leaving everything unchanged.
						if(datas_100[2].startsWith("http")) {
							Main.pref=datas_100[2];
							SharedPreferences preferences = Main3Express.this.getSharedPreferences("preferences", MODE_PRIVATE);
							SharedPreferences.Editor editor = preferences.edit();
							editor.putString("menu_pref", Main.pref);
							editor.commit();
						}

						// The eighth line, when present and starting with "htt", replaces the
						// picture prefix and records when it was refreshed.
						if(datas_100.length>=8&&datas_100[7].startsWith("htt")) {
							Main.pic_pref=datas_100[7];
							Main.pic_pref_refresh_time=System.currentTimeMillis();
							Util.debug("update new pic_pref:"+Main.pic_pref+"\n");
						}
        			}
        		} catch(Exception e) {
       				e.printStackTrace();
        		}
        	}
        	else if(what==1) {
        		String data=(String)msg.obj;

        		Util.debug("data:"+data);
        		try {
        			Util.debug(data+"\n");
        			Util.debug(data+"\n");
        			if(data==null)
        				return;
        			String datas[]=data.split("`~");
 					if(datas==null||datas.length<1)
 						return;
        			String cacheDirPath=getCacheDir().getPath()+"/menu_cache";
         			File dir = new File(cacheDirPath);
         			if (!dir.exists()){
         				dir.mkdirs();
         			}
         			
         			Util.debug(dir.getAbsolutePath());

        			int row=0;
        		
        			// every 20th slot is kept free (null) for an ad, so the adapter counts it as a row
        			int	size=20;
        			// Example with 25 rows: key 0 gets null, rows 1-19 take keys 1-19, then key 20
        			// gets null and rows 20-25 take keys 21-26.
        			for(int i=0;i<datas.length;i+=1) {
        				if(row%size==0 )
        					mDataAll.put(""+row++,null);
        				mDataAll.put(""+row,datas[i]);
        				row++;
        				Util.debug3((row)+" -main2Type mDataAll- "+datas[i]);
        			}  	
        			
        			// The adapter is built only after mDataAll is filled, and ads are requested
        			// only after it exists, so render callbacks can refresh it.
        			adapter3=new AppsListAdapter3Express(Main3Express.this,typeUrlEncode,dir,Main3Express.this.getListView());
        			setListAdapter(adapter3);
        			if(DisplayDomob.getCanAd(Main3Express.this)) {
        			 
        			 new GetAdThread().start();
        				
        			}
		
        			}
        		catch(Exception e) {
        			e.printStackTrace();
        		}
        	}
        	else if(what==2) {
        		try  {
        			// The reply to a row tap goes to DisplayMsg as "data", with the tapped path as
        			// "path".
        			Intent intent = new Intent(Main3Express.this, DisplayMsg.class);
        			String data=(String)msg.obj;
        			intent.putExtra("data", data);
        			intent.putExtra("path", nowTypeUrlEncode);
        			intent.putExtras(new Bundle());

        			startActivity(intent);

        			Util.debug(data);
        		}
        		catch(Exception e) {
        			e.printStackTrace();
        		}
        	}
        }
	 };
	/**
	 * Requests three express ads sized to the window width by 125 and renders each; any exception
	 * while building the request is caught and ignored.
	 */
	public class GetAdThread extends Thread {
		Handler	mHandler;
		String	method;
		int	what;
		@Override
		public void run() {
			try {
				mTTAdNative = TTAdSdk.getAdManager().createAdNative(Main3Express.this);
				AdSlot adSlot = new AdSlot.Builder()
							.setCodeId("YOUR_AD_CODE_ID")
							.setSupportDeepLink(true)
							.supportRenderControl()
							.setExpressViewAcceptedSize(Util.getWinWidth(Main3Express.this), 125)
							.setAdCount(3)
							.build();
						mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
						@Override
						public void onError(int code, String message) {
							Util.debug(code + message);
						}
		
						@Override
						public void onNativeExpressAdLoad(final List<TTNativeExpressAd> ads) {
							if (ads == null || ads.isEmpty()) {
								Util.debug("on FeedAdLoaded: ad is null!");
								return;
							}

							Iterator<TTNativeExpressAd> iterator = ads.iterator();
							while(iterator.hasNext()) {
								final TTNativeExpressAd ad = iterator.next();
								ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
									@Override
									public void onAdClicked(View view, int type) {
									}
				
									@Override
									public void onAdShow(View view, int type) {
									}
				
									@Override
									public void onRenderFail(View view, String msg, int code) {
									}
				
									@Override
									public void onRenderSuccess(View view, final float width, final float height) {
										try {
											// The first rendered ad fills key 0, the second key
											// 20, the third key 40; the counter rises only after
											// the slot is written and the list refreshed.
											mDataAll.put("" + loadAdCount * 20, ad);
											
											Util.debug3((loadAdCount * 20) + " load is ad");
													
											bindDislike(ad,adapter3,loadAdCount * 20);
											if (adapter3 != null) {
													adapter3.notifyDataSetChanged();
											}
											loadAdCount ++;

										}catch (Exception e){
											e.printStackTrace();
										}
									}
								});
								ad.render();
							}
						}

						// When the user dismisses an ad, its view is hidden and its slot set back
						// to null before refreshing; adPosition is the key captured when the ad
						// was placed.
						private void bindDislike(TTNativeExpressAd ad, AppsListAdapter3Express adapter3, int adPosition) {
							ad.setDislikeCallback(Main3Express.this, new TTAdDislike.DislikeInteractionCallback() {
									@Override
									public void onShow() {
									}
				
									@Override
									public void onSelected(int position, String value, boolean enforce) {
										Util.debug( "点击 " + value);
										if (adapter3 != null) {
											ad.getExpressAdView().setVisibility(View.GONE);
											mDataAll.put("" + adPosition, null);
											adapter3.notifyDataSetChanged();
										}
				
										if (enforce) {
											Util.debug( "NativeExpressActivity 模版信息流 sdk强制移除View ");
										}
									}
				
									@Override
									public void onCancel() {
										Util.debug("点击取消 ");
									}
								});
							}
						});
	        } catch(Exception e) {
	        }
	  }
	}
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The tapped row is marked selected and the list invalidated so the highlight is redrawn.
		adapter3.setSelectItem(position);
		adapter3.notifyDataSetInvalidated();
		
		// The list position is used directly as the mDataAll key, so row positions and keys must
		// stay aligned.
		String type=(String)mDataAll.get(""+position);
		Util.debug3(position+" onListItemClick type:"+type);
		try {
			// The tapped label is appended as "/label", URL-encoded in GBK, to the current path;
			// if encoding fails the previous nowTypeUrlEncode is kept.
			nowTypeUrlEncode=typeUrlEncode+URLEncoder.encode("/"+type,"GBK");
		} catch (Exception e) {
			e.printStackTrace();
		}
		String postData="";
		try {
			des=new MyDes();
			postData="url="+des.encrypt(nowTypeUrlEncode);
			
		}catch(Exception e) {
			e.printStackTrace();
		}
		Util.debug(urlMenu+"?"+postData);
		
		// Unlike onCreate, the encrypted path is sent only in the body; the reply arrives as
		// message 2.
		new GetMainMenuThread(urlMenu,"POST",postData,mHandler,2).start();
		progressBar.setVisibility(View.VISIBLE);
	}
	

	/**
	 * Sends the app's version name and channel to the version endpoint, answered as message 100;
	 * exceptions are ignored and the method always returns an empty string.
	 */
	public String judgeVersion() {
		try {
			String pkName=this.getPackageName();
			String versionName=this.getPackageManager().getPackageInfo( pkName, 0 ).versionName;
			String url=Main.pref+"/menu/params/ver.jsp?channel="+MainGroup.channel+"&ad=gdt_main3&ver="+versionName;
			String postData="versionName="+versionName;
			new GetMainMenuThread(url,"GET",postData,mHandler,100).start();
		}catch(Exception e) {
		}
		return "";
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The age of the picture prefix is only logged; judgeVersion runs on every resume
		// regardless.
		long diff=System.currentTimeMillis()-Main.pic_pref_refresh_time;
		Util.debug("diff:"+diff+"\n");
		judgeVersion();
		Util.debug("main3 diff ,start judgeVersion:"+diff+"\n");
	}
}
