/*
 * Shows the second level of the menu from the path that the caller passes in the intent extras.
 * onCreate hides the ad container, sends the encrypted path to getMainMenu.jsp, and shows a
 * progress bar until mHandler receives a reply. A reply with code 1 is decrypted as GBK, split on
 * "`~" and shown as rows. When layer is "2", a tapped row opens Main3Express with the path
 * extended by the encoded "/type", layer "3", and this level's type as the parent.
 */
package com.jallezo;

import android.app.ListActivity;
import android.content.Intent;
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

import java.io.File;
import java.net.URLEncoder;

public class Main2 extends ListActivity{
	
	String[] main2Type;
	AppsListAdapter adapter2;
	
	/**
	 * A GBK URL-encoded path received from the caller. It is used as the request key, as the
	 * adapter's source path, and as the prefix of the child path.
	 */
	String typeUrlEncode ;
	/**
	 * Stays "2" when the extra is missing or null.
	 */
	String layer = "2";
	String type = "";
	/**
	 * This level's type, passed to the next screen so it can show both names in its title.
	 */
	String type_parent1 = "";
	ProgressBar progressBar;
	MyDes des = null ;
	String url = "";
	String urlMenu = "";
	String nowTypeUrlEncode = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main2);
		
		progressBar=(ProgressBar) findViewById(R.id.progressBar);
		
        Intent intent =getIntent();
        Bundle b = intent.getExtras();
        // Without extras, every field keeps its initial value.
        if (b!=null){
    	  typeUrlEncode = b.getString("typeUrlEncode");
    	  layer = b.getString("layer");
    	  if (layer==null){
    		  layer = "2";
    	  }
    	  type = b.getString("type");
    	  if (type==null){
    		  type = "";
    	  } else{
    		  TextView tx = (TextView) findViewById(R.id.menu_title);
    		  tx.setText(type);
    	  }
    	  type_parent1 = type ;

   			try{
   				 ViewGroup adContainer = (ViewGroup) findViewById(R.id.nativeADContainer);
   				 // The ad container is always hidden on this screen; a failure is only logged.
   				 adContainer.setVisibility(View.GONE);
   			 } catch(Exception e){
   				  e.printStackTrace();
   			 }
    	  
        }

		url = Main.pref+"/menu/menu_source/getMainMenu.jsp";
		String param = "";
	    try{
	    	des = new MyDes();
	    	// The same encrypted parameter is sent both in the query as "url2" and as the POST
	    	// body.
	    	param  = "url="+des.encrypt(typeUrlEncode);
	    } catch(Exception e){
	    	e.printStackTrace();
	    }
	 
		new GetMainMenuThread(url+"?url2="+param,
				"POST",param,mHandler,1 ).start();
		
		progressBar.setVisibility(View.VISIBLE); // 响应后关闭进度条

		
        Button btn = (Button) findViewById(R.id.back_to_last);
        btn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	


	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Util.debug(url+"onListItemClick 0 ");
		adapter2.setSelectItem(position); // 当ListView数据发生变化时,调用此方法来更新界面
		adapter2.notifyDataSetInvalidated() ;
		Util.debug(url+"onListItemClick 2 ");
		
		// On any other layer, a click only moves the selection highlight.
		if (layer.equals("2")){
			Intent intent =new Intent(Main2.this,Main3Express.class);

			String type = main2Type  [position];
			String typeUrlEncode2= "";
			try{
				// Appends to a path that is already encoded. For example, "menu_source%2FA" plus
				// "/B" gives "menu_source%2FA%2FB".
				typeUrlEncode2 = typeUrlEncode + URLEncoder.encode("/"+type,"GBK");
			} catch(Exception e){
				e.printStackTrace();
			}	
			
			
			intent.putExtra("typeUrlEncode",typeUrlEncode2);
			intent.putExtra("layer","3");
			intent.putExtra("type",type);
			intent.putExtra("type_parent1",type_parent1);
			intent.putExtras(new Bundle()); 

			startActivity(intent); 

		}
	}
	
	//异步刷新
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			int msgWhat = msg.what ;
			// Every reply hides the bar, including failures.
			progressBar.setVisibility(View.GONE);
			
			if (msgWhat==-100){
				Toast.makeText(Main2.this, "提取数据失败,请检查网络...", Toast.LENGTH_LONG).show();
				// After a failure, picture URLs fall back to the main server prefix.
				Main.pic_pref = Main.pref;
			} else if (msgWhat==1){
				String data = (String) msg.obj;
				try{
				// Decrypted with the des that was created in onCreate. The rows are built with
				// typeUrlEncode as the source path for their cached files.
				data = des.decrypt(data, "GBK");
		        if (data!=null ){
			        main2Type = data.split("`~");
			        if (  main2Type!=null && main2Type.length>=1){
		         	String cacheDirPath = Main2.this.getCacheDir ().getPath();
		         	File fileDir = new File (cacheDirPath,"menu_cache");
		  			if (!fileDir.exists()){
		  				fileDir.mkdirs();
		  			}
		  			adapter2 = new AppsListAdapter(Main2.this,
		  					main2Type,typeUrlEncode,	fileDir,getListView());
		  			setListAdapter(adapter2);
			        }
		        }
				} catch(Exception e){
					e.printStackTrace();
				}

			}
		}
	};
	
}
