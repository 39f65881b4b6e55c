/*
 * Shows the top level of a category menu as a list and opens the next level when a row is tapped.
 * onCreate first builds the list from the cached "mainTypeStr" preference, then starts an
 * asynchronous fetch whose reply reaches mHandler as message 1, and rebuilds the list only if the
 * reply differs from the cache. Each onResume sends a version request whose reply comes back as
 * message 100 and may set Main.pic_pref. A -100 message is reported as a network failure. Tapping
 * a row passes a GBK URL-encoded path "menu_source/<type>" and layer "2" to Main2.
 */
package com.jallezo;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;

public class Main1 extends ListActivity{
	
	/**
	 * Replaced with a new adapter whenever a new category array is shown. Rows can only be tapped
	 * after setListAdapter has been called with it.
	 */
	AppsListAdapter adapter2;
	/**
	 * Category names in list order. onListItemClick indexes this array by row position, so it must
	 * stay built from the same array as adapter2.
	 */
	String[] mainType;
	ProgressBar progressBar;
	/**
	 * Created in getDataFromServer and reused by mHandler to decrypt the menu reply, so the fetch
	 * must be started before any message 1 can be decoded.
	 */
	MyDes des = null ;

	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.main1);
	        progressBar=(ProgressBar) findViewById(R.id.progressBar);

	       // Cached categories are shown at once, before the server answers. Entries are separated
	       // by "`~".
	       String mainTypeStrLocal = Util.getPreferences(this, "mainTypeStr");
	       if (mainTypeStrLocal!=null ){
		       mainType = mainTypeStrLocal.split("`~");
		       // split never returns null, and an empty cached string still yields one element, so
		       // an empty cache gives a single blank row.
		       if (  mainType!=null && mainType.length>=1){
		        	String cacheDirPath = this.getCacheDir ().getPath();
		 			File fileDir = new File (cacheDirPath,"menu_cache");
		 			if (!fileDir.exists()){
		 				fileDir.mkdirs();
		 			}
		 			adapter2 = new AppsListAdapter(this ,mainType,
		 					"/menu_source/",	fileDir,getListView());
		 			setListAdapter(adapter2);
		        }
	       }
	       
	       try{
	    	   // Entries have the form "id,value" joined by "`~". Because of the limit of 2,
	    	   // "7,a,b" gives key "7" and value "a,b". An entry with no comma throws on ss[1];
	    	   // the outer catch then stops all remaining entries.
	    	   String filesV = Util.getPreferences(this, "favIds");
	    	   if (filesV!=null && filesV.length()>0){
	    	   	String[] filesVs = filesV.split("`~");
	    	   	for (int i=0 ;i<filesVs.length ;i++){
	    	   		String[] ss = filesVs[i].split(",",2);
	    	   		favMap.put(ss[0], ss[1]);
	    	   	}
	    	   }
	       } catch(Exception e){
	    	   e.printStackTrace();
	       }
	       
	       // The menu reply comes back to mHandler as message 1; until then the list comes from
	       // the cache.
	       getDataFromServer(); 
	       
	        Button btn = (Button) findViewById(R.id.back_to_last);
	        btn.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
					
				}
			});
	}

	 
	 /**
	  * Reads the package versionName only once and keeps it in MainGroup.versionNowName. Builds a
	  * ver.jsp query from channel, version and the per-install token, then sends a GET whose reply
	  * arrives as message 100. Any exception is swallowed, and "" is always returned.
	  */
	 public String judgeVersion(){
		    try{

		    if (MainGroup.versionNowName.length()==0 ){
		    	String packName = this.getPackageName();
		    	PackageInfo pinfo =  getPackageManager().getPackageInfo(packName, 0);
		    	MainGroup.versionNowName = pinfo.versionName;
		     }
		     String versionCodeUrl=Main.pref +
		    		 "/menu/params/ver.jsp?channel="+MainGroup.channel + "&ad=gdt&ver="+ MainGroup.versionNowName
		    		 + "&id="+getUserId_2();
		        String paramsStr = "versionName="+ MainGroup.versionNowName;
				new GetMainMenuThread(versionCodeUrl,
						"GET",paramsStr,mHandler,100 ).start();
		   

		    } catch(Exception e){
		    	
		    }
		 	return "";
		 }

	 /**
	  * nextInt(9) yields 0..8, which selects one of '1'..'9' from seq, so the result never
	  * contains '0'. For example, num 18 gives an 18-digit string.
	  */
	 public static String getRandomSeq(int num) {
			String result = "";
			String seq = "12345678909";
			SecureRandom random = new SecureRandom();
			for (int i = 0; i < num; i++) {
				int index = random.nextInt(9);
				if (index > 8) {
					index = 1;
				}
				result = result + seq.substring(index, index + 1);
			}
			return result;
		}
	 
	 /**
	  * The token is generated once and saved under "token", so every later version check sends the
	  * same id.
	  */
	 private String getUserId_2(){
		 String token = Util.getPreferences(this, "token");
		 if (token == null){
			 token = getRandomSeq(18);
			 Util.setPreferences(this, "token", token);
		 }
		 return token;
	 }
	 
	    /**
	     * Reads "menu_pref" from the private "preferences" file, which Main3 writes. If reading
	     * throws, the fixed default is returned.
	     */
	    private String getPref(){
	  	  String pr = "http://203.0.113.10:8080/"; 
	  	  try{
	  		SharedPreferences sharedPreferences = getSharedPreferences("preferences", MODE_PRIVATE); 
	  		pr = sharedPreferences.getString("menu_pref", "http://203.0.113.10:8080/");
	  	  } catch(Exception e){
	  		  e.printStackTrace();
	  	  }
	  	  return pr;	
	    }

	/**
	 * Sends a POST to getMainMenu.jsp with the body "url=" plus the encrypted "menu_source". If
	 * encryption throws, the body stays "url=" and the request is still sent.
	 */
	public void getDataFromServer(){
		
		String param = "url=";
	    String url = Main.pref+"/menu/menu_source/getMainMenu.jsp";
	    try{
	    	des = new MyDes();
	    	param  = "url="+des.encrypt("menu_source");
	    } catch(Exception e){
	    	e.printStackTrace();
	    }
	    
	    new GetMainMenuThread(url,"POST",param,mHandler,1 ).start();
	    // The bar stays visible until mHandler receives any message other than 100.
	    progressBar.setVisibility(View.VISIBLE);
	}
	//异步刷新
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			int msgWhat = msg.what ;
			if (msgWhat != 100) // the version reply is not the one the bar waits for
				progressBar.setVisibility(View.GONE);
			
			if (msgWhat==-100){
				Toast.makeText(Main1.this, "联网失败,请检查手机网络", Toast.LENGTH_LONG).show();
				net_error =true;
			} else if (msgWhat==1){
				// The reply is decrypted as GBK and compared with the cache. The list and
				// preference are rewritten only when they differ. A missing cache is replaced by "
				// " so that equals can run and a first reply counts as changed.
				String data = (String) msg.obj;
				net_error =false;
				try{
					String dataData = des.decrypt(data, "GBK");
					
					String mainTypeStrLocal = Util.getPreferences(Main1.this, "mainTypeStr");
					if (mainTypeStrLocal==null){
						mainTypeStrLocal = " ";
					}
				       if (!mainTypeStrLocal.equals(dataData)){
					       String cacheDirPath = Main1.this.getCacheDir ().getPath();
				       	Util.setPreferences(Main1.this, "mainTypeStr", dataData);
				    	   if (dataData!=null ){
					        mainType = dataData.split("`~");
					        if (  mainType!=null && mainType.length>=1){
					         	String xmlDir2 = cacheDirPath + "/menu_cache/";
					         	File fileDir2 = new File (xmlDir2);
					  			if (!fileDir2.exists()){
					  				fileDir2.mkdirs();
					  			}
					               adapter2 = new AppsListAdapter(Main1.this,mainType, 
					               		"/menu_source/",	fileDir2,getListView());
					              setListAdapter(adapter2);
					         }
				    	   }
				       }	
				       
						// The hint is shown once. Storing "1" suppresses it afterwards, even when
						// the list did not change.
						String showTypeFlag = Util.getPreferences(Main1.this, "showTypeFlag");
						if (showTypeFlag==null){
					 		Toast.makeText(Main1.this,"向上滑动可以查看更多分类",Toast.LENGTH_LONG).show();
					 		
							Util.setPreferences(Main1.this,
									"showTypeFlag", "1");	
						}
				} catch(Exception e){
					e.printStackTrace();
				}
			} else if (msgWhat==100){
				// version check response
				try{
					String data = (String) msg.obj;
					if (!data.equals("-100")){
						String[] vers = (new MyDes()).decrypt(data, "gbk").split("\n");
						if (vers.length >= 8 && vers[7].startsWith("htt")){
							Main.pic_pref = vers[7];
							Main.pic_pref_refresh_time = System.currentTimeMillis();
						}
					}
				} catch(Exception e){
					e.printStackTrace();
				}
			}

		}
	};
	boolean net_error = false;

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		adapter2.setSelectItem(position); // 当ListView数据发生变化时,调用此方法来更新界面
		// Invalidating redraws every row, so the new selection highlight appears.
		adapter2.notifyDataSetInvalidated() ;
		
		
		Intent intent =new Intent(Main1.this,Main2.class);

		String type = mainType [position];
		String typeUrlEncode ="";
		try{
			// URLEncoder also encodes the slash, so "menu_source/A" becomes "menu_source%2FA".
			// Main2 appends further encoded segments to this value.
			typeUrlEncode= URLEncoder.encode("menu_source/"+type,"GBK");
		} catch(Exception e){
			e.printStackTrace();
		}
			

		
		intent.putExtra("typeUrlEncode",typeUrlEncode);
		// Layer "2" is the only layer on which Main2 opens another screen on click.
		intent.putExtra("layer","2");
		intent.putExtra("type",type);
		intent.putExtras(new Bundle()); 

		startActivity(intent); 
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}

	/**
	 * Static, so it is shared by all instances. Entries are added in onCreate and never cleared
	 * here, and a repeated id overwrites the earlier value.
	 */
	public static HashMap<String,String> favMap = new HashMap<String,String>();

	@Override
	 protected void onResume (){
		super.onResume();
		try{
			// Every resume sends a version check. Its reply (message 100) leaves the progress bar
			// unchanged.
			this.judgeVersion();
		} catch (Exception e){
			
		}

	 }	


	
}
