/*
 * Shows search results: reads the "result" string from the intent extras and parses it into
 * InfoBean records. The records are stored in the static map infoOrg under the keys "0", "1", … in
 * order, and that map is handed to DisplaySearchMsgAdapter. The map is cleared on each onCreate,
 * so only the latest search is kept.
 */
package com.jallezo;

import android.app.ListActivity;
import android.os.Bundle;

import java.util.HashMap;

public class DisplaySearchMsg extends ListActivity 
{

	DisplaySearchMsgAdapter displaySearchMsgAdapter;

	int type=1;
	
	public static HashMap<String,InfoBean> infoOrg=new HashMap<String,InfoBean>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.display_search_msg);
		
		Bundle bundle=this.getIntent().getExtras();
		String result="";
		if(bundle!=null)
		{
			 result=bundle.getString("result");
		}
		
		Util.debug(result);

		// records by "<br/>", fields by "~`": dish path, name, main ingredients, features, method
		infoOrg.clear();
		String[] records=result.split("<br/>");
		for(int i=0;i<records.length;i++)
		{
			// Blank records are skipped without using a key, so the keys stay consecutive. Missing
			// trailing fields become ""; for example, "p~`n" gives id p, menuName n and empty
			// other fields.
			if(records[i].trim().length()==0)
				continue;
			String[] fields=records[i].trim().split("~`");
			InfoBean bean=new InfoBean();
			bean.id=fields[0];
			bean.menuName=fields.length>1?fields[1]:"";
			bean.material=fields.length>2?fields[2]:"";
			bean.features=fields.length>3?fields[3]:"";
			bean.msg=fields.length>4?fields[4]:"";
			infoOrg.put(""+infoOrg.size(),bean);
		}
		displaySearchMsgAdapter=new DisplaySearchMsgAdapter(this,infoOrg);
		setListAdapter(displaySearchMsgAdapter);

	}

}
