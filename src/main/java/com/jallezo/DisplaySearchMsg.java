package com.jallezo;

import android.app.ListActivity;
import android.os.Bundle;

import java.util.HashMap;

public class DisplaySearchMsg extends ListActivity 
{

	DisplaySearchMsgAdapter displaySearchvMsgAdapter;

	int type=1;
	
	/**
	 * Shared by the whole process; the adapter reads it by the keys "0", "1", ... matching list
	 * positions.
	 */
	public static HashMap<String,InfoBean> infoOrg=new HashMap<String,InfoBean>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.display_search_msg);
		
		Bundle bundle=this.getIntent().getExtras();
		String str="";
		if(bundle!=null)
		{
			 str=bundle.getString("result");
		}
		
		Util.debug(str);

	}

}
