/*
 * Backs a ListView with one header row plus one row per entry of menu.stepMaps. Position 0 is
 * filled from the Menu's text fields and a preview image, and each later position shows one step's
 * text and optional image. Images load through AsyncImageLoader, keyed by URL. Each ImageView is
 * tagged with its URL so the load callback can look up, via the ListView, the view still carrying
 * that tag. A separate download thread caches image files under an MD5-based name and reports the
 * file path, or a -100 failure code, to a Handler.
 */
package com.jallezo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

 /**
  * Row views are inflated fresh on every getView call, so each row gets a new holder that is
  * stored as the view's tag.
  */
 public class DisplayMsgAdapter extends BaseAdapter {
 		  /**
 		   * One loader per adapter, created in the constructor, shared by the header and all step
 		   * rows.
 		   */
 		  private AsyncImageLoader asyncImageLoader;
 		  private int selectItem = -1;
 		 
 		  /**
 		   * The no-argument Handler binds to the looper of the thread that constructs the adapter,
 		   * so DownImageThread's messages are handled there rather than on the download thread.
 		   */
 		  private Handler mHandler = new Handler()
 		    {
 		      public void handleMessage(Message msg)
 		      {
 		        // Only what == 1 is acted on, with msg.obj holding a cached file path; the -100
 		        // failure message falls through with no effect.
 		        if (msg.what == 1)
 		        {	 
 		          Bitmap bp = BitmapFactory.decodeFile((String)msg.obj, null);
 		          BitmapDrawable dw =  new BitmapDrawable(mContext.getResources(), bp);
 		          float sx = ((float) dw.getMinimumWidth())/dw.getMinimumWidth();
 		          double photo_width=sx * mContext.getResources().getDisplayMetrics().widthPixels;
 		         if((int)photo_width>dp2px(mContext,300)){
 		         }
 		        }
 		        
 		      }
 		    };
 		   
 		  /**
 		   * Supplies the resources, layout inflater and cache directory used throughout the
 		   * adapter.
 		   */
 		  private DisplayMsg mContext;
 		  Menu menu;
 		  String transPath;
 			ListView listView;

 		  /**
 		   * The Menu supplies both the header text and the step list, transPath is inserted into
 		   * every image URL, and listView is searched by tag when an image arrives.
 		   */
 		  public DisplayMsgAdapter(DisplayMsg context,Menu menu,String transPath, ListView listView)
 		  {
 			mContext = context;
 		  	this.menu = menu;
 		  	this.transPath=transPath;
 		  	this.listView=listView;
 		  	asyncImageLoader = new AsyncImageLoader();
 		  }
 		  public void setSelectItem(int selectItem)
 		  {
 		    this.selectItem = selectItem;
 		  }
 		 
 		  /**
 		   * One extra row for the header; for example, 3 steps give a count of 4, with positions 1
 		   * to 3 mapped to steps 0 to 2.
 		   */
 		  public int getCount()
 		  {
 		    return menu.stepMaps.size()+1;
 		  }
 		 
 		  /**
 		   * Returns the boxed position, so callers get an Integer rather than a Menu or Step.
 		   */
 		  public Object getItem(int position)
 		  {
 		    return position;
 		  }
 		 
 		  public long getItemId(int position)
 		  {
 		    return position;
 		  }
 		 

 		  /**
 		   * Creates the menu_cache folder under the app cache directory if needed, then downloads
 		   * on a new thread; the result reaches the given handler under the given what code.
 		   */
 		  private void load_preview_image(String image_url,Handler handler, int what){
 			    File cacheDir = new File(mContext.getCacheDir().getPath(), "menu_cache");
 			    if (!cacheDir.exists())
 			      cacheDir.mkdirs();
 			    new DownImageThread(image_url, cacheDir, handler, what).start();
 		  }
 		  /**
 		   * Carries everything getImageURI needs, so the work in run() touches no adapter state.
 		   */
 		  class DownImageThread extends Thread
 		  {
 		    Handler mHandler;
 		    int what;
 		    String url;
 		    File cache;
 		    public DownImageThread(String url, File cache, Handler aHandler, int what)
 		    {
 		      mHandler = aHandler;
 		      this.what = what;
 		      this.cache = cache;
 		      this.url = url;
 		    }
 		 

 		    public void run()
 		    {
 		      getImageURI(url, cache);
 		    }
 		 

 		    /**
 		     * Either reuses a cached file or downloads it, and in both success cases sends its
 		     * absolute path with the caller's what code; any exception ends in a single what =
 		     * -100 message.
 		     */
 		    public void getImageURI(String image_url, File cache)
 		    {
 		      try
 		      {
 		      	// The cache name is the URL's MD5 plus everything from the last dot onward, so
 		      	// ".../preview.jpg" becomes the hash followed by ".jpg". A URL with no dot makes
 		      	// substring(-1) throw, which lands in the outer catch.
 		      	String MD5Name = MD5.getMD5(image_url) + image_url.substring(image_url.lastIndexOf("."));
 		        File cacheFile = new File(cache, MD5Name);
 		        // A file that already exists is trusted as complete, which is why the copy loop
 		        // deletes the file on failure.
 		        if (!cacheFile.exists())
 		        {
 		          URL mUrl = new URL(image_url);
 		          HttpURLConnection conn = (HttpURLConnection)mUrl.openConnection();
 		          // Only the connect phase is bounded, at 35 seconds; reads have no timeout set
 		          // here.
 		          conn.setConnectTimeout(35000);
 		          conn.setRequestMethod("GET");
 		          conn.setRequestProperty("Connection", "close");
 		          conn.setDoInput(true);
 		          InputStream inputStream = conn.getInputStream();
 		          FileOutputStream outStream = new FileOutputStream(cacheFile);
 		          byte[] buffer = new byte[1024];
 		          int len;
 		          try
 		          {
 		            while ((len = inputStream.read(buffer)) != -1)
 		            {
 		              outStream.write(buffer, 0, len);
 		            }
 		          }
 		          catch (Exception e)
 		          {
 		            // a partial file would later be reported as cached
 		            outStream.close();
 		            inputStream.close();
 		            conn.disconnect();
 		            cacheFile.delete();
 		            throw e;
 		          }
 		          inputStream.close();
 		          outStream.close();
 		          // Sent only after both streams are closed, so the receiver decodes a fully
 		          // written file.
 		          Message msg = new Message();
 		          msg.what = what;
 		          msg.obj = cacheFile.getAbsolutePath();
 		          mHandler.sendMessage(msg);
 		          conn.disconnect();
 		          return;
 		        }
 		        // Cache hit: no network, same message shape as a fresh download.
 		        Message msg = new Message();
 		        msg.what = what;
 		        msg.obj = cacheFile.getAbsolutePath();
 		        mHandler.sendMessage(msg);
 		      } catch (Exception e) {
 		    	  e.printStackTrace();
 		    	  // The failure is reported under -100 regardless of the caller's what code, with
 		    	  // the string "-100" in place of a path.
 		    	  Message msg = new Message();
		          msg.what = -100;
		          msg.obj = "-100";
		          mHandler.sendMessage(msg);
 		        e.printStackTrace();
 		      }
 		    }
 		  }
 		 
 		  /**
 		   * Position decides the layout: 0 inflates menu_content_row with a TitleViewHolder, and
 		   * every other position inflates menu_step_row with a StepViewHolder.
 		   */
 		  public View getView(int position, View convertView, ViewGroup parent)
 		  {	
 			StepViewHolder viewHolder = null;
 			TitleViewHolder holder = null;
 		    if (position == 0)
 		    {
 		      holder = new TitleViewHolder();
 		      convertView = mContext.getLayoutInflater().inflate(R.layout.menu_content_row, null);
 		      holder.preview_image = (ImageView)convertView.findViewById(R.id.preview_image);
 		      holder.menu_title2 = (TextView)convertView.findViewById(R.id.menu_title2);
 		      holder.zhuliao_3 = (TextView)convertView.findViewById(R.id.zhuliao_3);
 		      holder.fuliao_3 = (TextView)convertView.findViewById(R.id.fuliao_3);
 		      holder.gongyi_3 = (TextView)convertView.findViewById(R.id.gongyi_3);
 		      holder.nandu_3 = (TextView)convertView.findViewById(R.id.nandu_3);
 		      holder.renshu_3 = (TextView)convertView.findViewById(R.id.renshu_3);
 		      holder.kouwei_3 = (TextView)convertView.findViewById(R.id.kouwei_3);
 		      holder.pengrenshjian_3 = (TextView)convertView.findViewById(R.id.pengrenshjian_3);
 		      holder.jiqiao_3 = (TextView)convertView.findViewById(R.id.jiqiao_3);
 		      
 		      holder.zhuliao_area=(ViewGroup)convertView.findViewById(R.id.zhuliao_area);
 		      holder.fuliao_area=(ViewGroup)convertView.findViewById(R.id.fuliao_area);
 		      holder.gongyi_area=(ViewGroup)convertView.findViewById(R.id.gongyi_area);
 		      holder.nandu_area=(ViewGroup)convertView.findViewById(R.id.nandu_area);
 		      holder.renshu_area=(ViewGroup)convertView.findViewById(R.id.renshu_area);
 		      holder.kouwei_area=(ViewGroup)convertView.findViewById(R.id.kouwei_area);
 		      holder.pengrenshjian_area=(ViewGroup)convertView.findViewById(R.id.pengrenshjian_area);
 		      holder.jiqiao_area=(ViewGroup)convertView.findViewById(R.id.jiqiao_area);
 		     
 		      convertView.setTag(holder);
 		    } else {
 		      viewHolder = new StepViewHolder();
 		      convertView = mContext.getLayoutInflater().inflate(R.layout.menu_step_row, null);
 		      viewHolder.step_id = (TextView)convertView.findViewById(R.id.step_id);
 		      viewHolder.step_content = (TextView)convertView.findViewById(R.id.step_content);
 		      viewHolder.step_img = (ImageView)convertView.findViewById(R.id.step_img);
 		      viewHolder.step_img_bg = (ImageView)convertView.findViewById(R.id.step_img_bg);
 		      convertView.setTag(viewHolder);
 		    }
 		    // Only the holder created in the matching branch above is non-null here.
 		    if (position == 0)
 		    {
 		      holder.menu_title2.setText(menu.caiming);
 		      holder.zhuliao_3.setText(menu.zhuliao);
 		      // Each optional field shows only when longer than one character; an empty or
 		      // single-character value hides its whole area.
 		      if(menu.fuliao.length()>1){
 		    	  holder.fuliao_3.setText(menu.fuliao);
 		      }else{
 		    	  holder.fuliao_area.setVisibility(View.GONE);
 		      }
 		      if(menu.gongyi.length()>1){
 		    	  holder.gongyi_3.setText(menu.gongyi);
 		      }else{
 		    	  holder.gongyi_area.setVisibility(View.GONE);
 		      }
 		      if(menu.nandu.length()>1){
 		    	  holder.nandu_3.setText(menu.nandu);
 		      }else{
 		    	  holder.nandu_area.setVisibility(View.GONE);
 		      }
 		      if(menu.renshu.length()>1){
 		    	  holder.renshu_3.setText(menu.renshu);
 		      }else{
 		    	  holder.renshu_area.setVisibility(View.GONE);
 		      }
 		      if(menu.kouwei.length()>1){
 		    	  holder.kouwei_3.setText(menu.kouwei);
 		      }else{
 		    	  holder.kouwei_area.setVisibility(View.GONE);
 		      }
 		      if(menu.pengrenshijian.length()>1){
 		    	  holder.pengrenshjian_3.setText(menu.pengrenshijian);
 		      }else{
 		    	  holder.pengrenshjian_area.setVisibility(View.GONE);
 		      }
 		      // Values starting with this prefix are replaced by two spaces, so the length test
 		      // below hides the tips area.
 		      if(menu.pengrenjiqiao.startsWith("暂无")){
 		    	 menu.pengrenjiqiao="  ";
 		      }
 		      // This field needs more than five characters to show, unlike the one-character
 		      // threshold of the other fields.
 		      if(menu.pengrenjiqiao.length()>5){
 		    	  holder.jiqiao_3.setText(menu.pengrenjiqiao);
 		      }else{
 		    	  holder.jiqiao_area.setVisibility(View.GONE);
 		      }
 		      holder.jiqiao_3.setText(menu.pengrenjiqiao);
 		    	// Built from the shared picture prefix, the transPath folder and a fixed file
 		    	// name.
 		    	String preview_url=Main.get_pic_pref()+"/menu/"+transPath+"/preview.jpg";
 		    	// Tagged before loading so the callback can find this view by URL.
 		    	holder.preview_image.setTag(preview_url);
 		       Drawable drawable = asyncImageLoader.loadDrawable(preview_url, 
		                    new AsyncImageLoader.ImageCallback() {  
		                        @Override  
		                        public void imageLoaded(Drawable imageDrawable,  
		                                String imageUrl) {  
		                        	// Returns null once no view in the list carries that URL tag,
		                        	// and the image is then dropped.
		                        	ImageView imageViewByTag=(ImageView) listView.findViewWithTag(imageUrl);
		                            if (imageViewByTag != null) {
		                                float sx=((float) imageDrawable.getMinimumWidth())/imageDrawable.getMinimumWidth();
		                                double photo_width=sx * mContext.getResources().getDisplayMetrics().widthPixels;
		                                
		                                if((int)photo_width>dp2px(mContext,500)){
		                                }
		                                imageViewByTag.setImageDrawable(imageDrawable);
		                            }
		                             
		                        }  
		             
		          }); 
		          // A null return shows the icon placeholder until the callback sets the real
		          // image.
		          if (drawable == null) {  
		        	  holder.preview_image.setImageResource(R.drawable.icon);  
		          } else {  
		        	  holder.preview_image.setImageDrawable(drawable);  
		          }  
		     
 		    }
 		    else
 		    {
 		      // Shifted by one because position 0 is the header.
 		      Menu.Step step = menu.stepMaps.get(position - 1);
 		      
 		       
 		      if (step != null)
 		      {
 		    	  viewHolder.step_content.setText(step.stepContent);
 		      }
 		      // A step image is shown only when its name has more than five characters; otherwise
 		      // both image views are hidden.
 		      if(step.stepImg.length()>5){
 		    		  String step_url=Main.get_pic_pref()+"/menu/"+
 		    					transPath+"/"+step.stepImg+"_ok.jpg";
 		    		  viewHolder.step_img.setTag(step_url);
 		    		  
 		    	  Drawable drawable = asyncImageLoader.loadDrawable(step_url, 
 		                    new AsyncImageLoader.ImageCallback() {  
 		                        @Override  
 		                        public void imageLoaded(Drawable imageDrawable,  
 		                                String imageUrl) {  
 		                        	ImageView imageViewByTag=(ImageView) listView.findViewWithTag(imageUrl);
 		                            if (imageViewByTag != null) {
 		                                // Height is scaled to the screen width by the image's
 		                                // aspect ratio. A 400x300 image on a 1080-pixel screen
 		                                // gives 0.75 × 1080 = 810; at density 2 the limit is 600,
 		                                // so it becomes 600.
 		                                float sx=((float) imageDrawable.getMinimumHeight())/imageDrawable.getMinimumWidth();
 		                                int photoHeight=(int)(sx * mContext.getResources().getDisplayMetrics().widthPixels);
 		                                int maxHeight=dp2px(mContext,300);
 		                                
 		                                // image height is capped at 300dp and falls back to it when too small
 		                                if(photoHeight>maxHeight){
 		                                	photoHeight=maxHeight;

 		                                }
 		                                // A result under 50 pixels, such as from a very wide
 		                                // image, also uses the 300dp height.
 		                                if(photoHeight<50){
 		                                	photoHeight=maxHeight;

 		                                }
 		                                // Width fills the parent and only the height is fixed, so
 		                                // the ImageView must sit in a RelativeLayout.
 		                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, photoHeight);  
 		                                imageViewByTag.setLayoutParams(layoutParams);
 		                            	imageViewByTag.setImageDrawable(imageDrawable);
 		                            }
 		                             
 		                        }  
 		             
 		          }); 
 		          // A null return leaves the inflated image in place until the callback fills it.
 		          if (drawable != null) {  
 		        	  viewHolder.step_img.setImageDrawable(drawable);  
 		          }  

 		      }
 		      else{
 		    	  viewHolder.step_img.setVisibility(View.GONE);
		    	  viewHolder.step_img_bg.setVisibility(View.GONE);
 		      }
 		    }
 		    
 		    return convertView;
 		  }
 		 
 		  /**
 		   * Holds the header's text views, plus the area containers that are hidden when a field
 		   * is empty.
 		   */
 		  class TitleViewHolder
 		  {
 		    ImageView preview_image;
 		    TextView menu_title2;
 		    TextView zhuliao_3;
 		    TextView fuliao_3;
 		    TextView gongyi_3;
 		    TextView nandu_3;
 		    TextView renshu_3;
 		    TextView kouwei_3;
 		    TextView pengrenshjian_3;
 		    TextView jiqiao_3;
 		    ViewGroup zhuliao_area;
 		    ViewGroup fuliao_area;
 		    ViewGroup gongyi_area;
 		    ViewGroup nandu_area;
 		    ViewGroup renshu_area;
 		    ViewGroup kouwei_area;
 		    ViewGroup pengrenshjian_area;
 		    ViewGroup jiqiao_area;
 		  }
 		 
 		  /**
 		   * Holds the views of one step row.
 		   */
 		  class StepViewHolder
 		  {
 		    TextView step_id;
 		    TextView step_content;
 		    ImageView step_img;
 		    ImageView step_img_bg;
 		  }
 		  
 		  
 		 /**
 		  * Rounds to the nearest pixel by adding 0.5 before truncating; 300dp at density 1.5 gives
 		  * 450.5, which becomes 450.
 		  */
 		 public static int dp2px(Context context, int dp) {
 				return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
 			}
 		 
 	}
