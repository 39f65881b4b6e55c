/*
 * Lists search results from a map keyed "0" to "n-1". Each row shows the name, ingredients,
 * optional features and method, with three buttons: send the text by SMS, save the dish to the fav
 * table, or close the activity. Each row gets its own listeners holding that row's data.
 */
package com.jallezo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

public class DisplaySearchMsgAdapter extends BaseAdapter
{

	
	private Context mContext;

	public HashMap<String,InfoBean> infoOrg;
	
	private int selectItem = -1;
	
	int type=1;
	
	public DisplaySearchMsgAdapter(Context context,HashMap<String,InfoBean> infoOrg)
	{
		// 保存上下文对象
		mContext = context;
		
		this.infoOrg=infoOrg;
	
	}
	
	public void setSelectItem(int selectItem) 
	{
		
		this.selectItem = selectItem;
	}



	public int getCount() 
	{
		// getView reads the key "" + position, so the map's keys must run consecutively from "0".
		return infoOrg.size();
	}

	public Object getItem(int position) 
	{
		return position;
	}

	public long getItemId(int position) 
	{
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v;
		
		// mContext must be an Activity for this cast, and a new row is inflated on every call.
		LayoutInflater vi = ((Activity) mContext).getLayoutInflater();
		v = vi.inflate(R.layout.search_row, null);
	
		TextView textName=(TextView)v.findViewById(R.id.textName);
		TextView textMaterial=(TextView)v.findViewById(R.id.textMaterial);
		TextView textFeatures=(TextView)v.findViewById(R.id.textFeatures);
		TextView textMsg=(TextView)v.findViewById(R.id.textMsg);
		
		
		InfoBean bean=infoOrg.get(""+position);
		
		textName.setText(bean.menuName+"\n");
		textMaterial.setText("原料:"+bean.material);
		// With no features, the features view keeps its layout text and the features part is also
		// left out of the SMS text.
		if(bean.features.length()>0)
			textFeatures.setText("特色:"+bean.features);
		textMsg.setText("做法:"+bean.msg);
		
		
		{
			Button send_btn=(Button)v.findViewById(R.id.btn_send);
			Button fav_btn=(Button)v.findViewById(R.id.btn_fav);
			Button return_btn=(Button)v.findViewById(R.id.btn_return);
			
			// Only the row equal to selectItem, set through setSelectItem, is painted blue; -1
			// marks no row.
			if (position == this.selectItem)
			{
				
				v.setBackgroundColor(Color.BLUE);
			}
		
			
			// For example, name "A", material "B", no features and method "C" give "A,原料:B做法:C".
			String content_org=bean.menuName+",原料:"+bean.material;
			if(bean.features.length()>0)
			{
				content_org+="特色:"+bean.features;
			}
			String content=content_org+"做法:"+bean.msg;
			send_btn.setOnClickListener(new SendOnClickListener(this.mContext,content));
			
			fav_btn.setOnClickListener(new FavOnClickListener(this.mContext,""+bean.id,bean.menuName));

			return_btn.setOnClickListener(new ReturnOnClickListener(this.mContext));
			
			
		}
		
		return v;
	}

	class FavOnClickListener implements OnClickListener
	{

		
		String id;
		
		String name;
		
		Context mContext;
		
		public FavOnClickListener(Context mContext,String id,String name)
		{
			this.id=id;
			this.name=name;
			this.mContext=mContext;
		}
				
		/**
		 * Stores the dish as DisplayMsg does: msg = the dish path with "/" between parts, type = the
		 * dish name.
		 */
		@Override
		public void onClick(View v) 
		{
			try{
				SQLiteDatabase db=new DatabaseHelper(mContext).getWritableDatabase();
				// Any "%2F" in the id is stored as "/". If the insert fails, only the stack trace
				// is printed and no toast appears.
				db.execSQL("insert into fav(msg,type) values(?,?)", new Object[] { id.replace("%2F", "/"), name });
				db.close();
				Toast.makeText(mContext, "已加入收藏!", Toast.LENGTH_LONG).show();
			}catch(Exception e){
				e.printStackTrace();
			}
		}

	}
	
	class SendOnClickListener implements OnClickListener
	{

		
		String content;
		
		Context mContext;
		
		public SendOnClickListener(Context mContext,String content)
		{
			this.content=content;
			this.mContext=mContext;
		}
				
		@Override
		public void onClick(View v) 
		{
			
			// "smsto:" has no number, so the messaging app opens a draft holding sms_body and the
			// user chooses the recipient.
			Uri smsToUri = Uri.parse("smsto:");
			Intent mIntent = new Intent(

			Intent.ACTION_SENDTO, smsToUri);

			// A stored signature is appended after "->", to this message only.
			String sign=Util.getPreferences(mContext, "sign");
			String body=content;
			if(sign!=null)
			{
				body=content+"->"+sign;
			}
			
			mIntent.putExtra("sms_body", body);
			
			mContext.startActivity(mIntent);
		}

	}
	
	class ReturnOnClickListener implements OnClickListener
	{
		
		String id;
		
		Context mContext;
		
		public ReturnOnClickListener(Context mContext)
		{
			this.mContext=mContext;
		}
				
		@Override
		public void onClick(View v) 
		{
			((DisplaySearchMsg)mContext).finish();
		}

	}		

	
}
