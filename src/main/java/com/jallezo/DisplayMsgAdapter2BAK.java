/*
 * Shows one recipe as a list: position 0 is a header row with the dish title, ingredient and
 * attribute rows and a preview picture, and each later position shows one entry of menu.stepMaps
 * with up to three pictures. Picture URLs are built from Main.get_pic_pref(), "/menu/", transPath
 * and a file name, then set as the tag of their ImageView. They are passed to an
 * AsyncImageLoader2: a non-null returned path is drawn at once, otherwise the callback finds the
 * view by tag in listView and draws it then. Drawing decodes the file and scales it to the screen
 * width (preview, with cropping) or two thirds of it (steps). DownImageThread separately downloads
 * one URL into an MD5-named cache file and posts the file path to a Handler.
 */
package com.jallezo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DisplayMsgAdapter2BAK extends BaseAdapter
{
	/**
	 * Holds the header row views; each *_area group wraps one label and value and is hidden as a
	 * whole when its field is too short.
	 */
	class ViewHolder1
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
	 * Holds the step row views; step_img_bg carries the shadow for step_img, and the three bg_view
	 * groups are hidden according to which step pictures are present.
	 */
	class ViewHolder2
	{		
		TextView step_id;
		TextView step_content;

		ImageView line_img;
		ImageView step_img;
		ImageView step_img_bg;
		ImageView step_img2;
		ImageView step_img3;		
		
		View bg_view;
		View bg_view2;
		View bg_view3;
		
	}
	
	
	/**
	 * Created with the no-argument constructor, so it is bound to the Looper of the thread that
	 * builds the adapter. Message code 1 carries a cached file path; any other code, including the
	 * -100 failure code from DownImageThread, matches no case and is ignored.
	 */
	private Handler mHandler = new Handler()
	{
	
		@Override
		public void handleMessage(Message msg)
		{
			// 通知主线程去更新界面
			switch (msg.what)
			{
			case 1:
				String filePath = (String)msg.obj;
				
				Util.debug(filePath+"\n");
				
			
				Bitmap bmp = BitmapFactory.decodeFile(filePath, null); 
				BitmapDrawable bd = new BitmapDrawable(mContext.getResources(),bmp); 
							
		      	float scaleWidth=(float)bd.getMinimumWidth()/(float)bd.getMinimumWidth(); 
		      	
					
				int img_w= (int)(scaleWidth*mContext.getResources().getDisplayMetrics().widthPixels);
				
				if(img_w>dp2px(mContext,300))
				{
				}
		
			}
		}
	};
	

	/**
	 * The owning activity, used for the layout inflater, display metrics, the app cache directory
	 * and the image loaders.
	 */
	private DisplayMsg mContext;

	/**
	 * Source of every header field and step; getView writes back into it (pengrenjiqiao and each
	 * step's stepContent), so those edits persist across later calls.
	 */
	Menu menu;
	/**
	 * Path segment placed between "/menu/" and the file name in every picture URL of this recipe.
	 */
	String transPath;
	
	/**
	 * Searched by tag in the loader callbacks; if the row holding a tag is no longer attached, the
	 * lookup returns null and nothing is drawn.
	 */
	ListView listView;
	
	/**
	 * Cache directory shared by all three loaders.
	 */
	File cache;
	
	
	private int selectItem = -1;
	
	/**
	 * The preview and the second step picture share asyncImageLoader2; the first and third step
	 * pictures each have their own loader.
	 */
	private AsyncImageLoader2 asyncImageLoader; 
	private AsyncImageLoader2 asyncImageLoader2; 
	private AsyncImageLoader2 asyncImageLoader3; 
	
	public DisplayMsgAdapter2BAK(DisplayMsg context,Menu menu,String transPath,ListView listView,File cache)
	{
		// 保存上下文对象
		mContext = context;
		this.menu=menu;
		this.transPath=transPath;
		this.listView=listView;
		this.cache=cache;
	
		asyncImageLoader = new AsyncImageLoader2(cache,mContext);
		asyncImageLoader2 = new AsyncImageLoader2(cache,mContext);
		asyncImageLoader3 = new AsyncImageLoader2(cache,mContext);
	}
	
	public void setSelectItem(int selectItem) 
	{
		
		this.selectItem = selectItem;
	}



	/**
	 * One header row plus one row per step; for example, 4 steps give 5 rows, and positions 1 to 4
	 * read stepMaps indexes 0 to 3.
	 */
	public int getCount() 
	{
		return menu.stepMaps.size()+1;
	}

	/**
	 * Returns the position itself rather than a data object; getItemId does the same.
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
	 * A new row is inflated on every call and convertView is not used, so each row gets its own
	 * holder and tags always belong to the row being built.
	 */
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v;
	
		ViewHolder1 holder1=null;
		ViewHolder2 holder2=null;
		// Position 0 takes the header layout and every other position takes the step layout. The
		// holder for the other branch stays null, and the second test below repeats the same
		// condition so that only the filled holder is read.
		if(position==0)
		{
			holder1 = new ViewHolder1();
			
			LayoutInflater vi = mContext.getLayoutInflater();
			v = vi.inflate(R.layout.menu_content_row, null);
			
			holder1.preview_image=(ImageView)v.findViewById(R.id.preview_image);
			
			holder1.menu_title2=(TextView)v.findViewById(R.id.menu_title2);
			
			holder1.zhuliao_3=(TextView)v.findViewById(R.id.zhuliao_3);
			holder1.fuliao_3=(TextView)v.findViewById(R.id.fuliao_3);
			holder1.gongyi_3=(TextView)v.findViewById(R.id.gongyi_3);
			holder1.nandu_3=(TextView)v.findViewById(R.id.nandu_3);
			holder1.renshu_3=(TextView)v.findViewById(R.id.renshu_3);
			holder1.kouwei_3=(TextView)v.findViewById(R.id.kouwei_3);
			holder1.pengrenshjian_3=(TextView)v.findViewById(R.id.pengrenshjian_3);
			holder1.jiqiao_3=(TextView)v.findViewById(R.id.jiqiao_3);
			
			holder1.zhuliao_area=(ViewGroup)v.findViewById(R.id.zhuliao_area);
			holder1.fuliao_area=(ViewGroup)v.findViewById(R.id.fuliao_area);
			holder1.gongyi_area=(ViewGroup)v.findViewById(R.id.gongyi_area);
			holder1.nandu_area=(ViewGroup)v.findViewById(R.id.nandu_area);
			holder1.renshu_area=(ViewGroup)v.findViewById(R.id.renshu_area);
			holder1.kouwei_area=(ViewGroup)v.findViewById(R.id.kouwei_area);
			holder1.pengrenshjian_area=(ViewGroup)v.findViewById(R.id.pengrenshjian_area);
			holder1.jiqiao_area=(ViewGroup)v.findViewById(R.id.jiqiao_area);
			
			
			v.setTag(holder1);
		}
		else
		{
			holder2 = new ViewHolder2();
			LayoutInflater vi = mContext.getLayoutInflater();
			v = vi.inflate(R.layout.menu_step_row, null);
			
			holder2.step_id=(TextView)v.findViewById(R.id.step_id);
			holder2.step_content=(TextView)v.findViewById(R.id.step_content);
			
			holder2.line_img=(ImageView)v.findViewById(R.id.line_img);
			holder2.step_img=(ImageView)v.findViewById(R.id.step_img);		
			holder2.step_img_bg=(ImageView)v.findViewById(R.id.step_img_bg);		
			holder2.step_img2=(ImageView)v.findViewById(R.id.step_img2);		
			holder2.step_img3=(ImageView)v.findViewById(R.id.step_img3);
			
			holder2.bg_view=v.findViewById(R.id.bg_view);
			holder2.bg_view2=v.findViewById(R.id.bg_view2);
			holder2.bg_view3=v.findViewById(R.id.bg_view3);
			
			v.setTag(holder2);
		}
		
		if(position==0)
		{
			String caiming=menu.caiming;
			try
			{
			// Keeps the text before the first "_"; for example, "A_B" becomes "A", and a title
			// with no "_" stays whole.
			caiming=caiming.split("_")[0];
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
				
			holder1.menu_title2.setText(caiming);
			
			// A field of length 0 or 1 counts as empty here and below; this one inserts a space
			// after each listed ingredient name.
			// the blanks go into copies, so a row shown again gets no second blank
			String zhuliao=this.menu.zhuliao, fuliao=this.menu.fuliao;
			if(this.menu.zhuliao.length()>1)
			{
				zhuliao=zhuliao.replace("面条", "面条 ");
				zhuliao=zhuliao.replace("五花肉", "五花肉 ");
				zhuliao=zhuliao.replace("豆角", "豆角 ");
				zhuliao=zhuliao.replace("芹菜", "芹菜 ");
				zhuliao=zhuliao.replace("豆芽", "豆芽 ");
				zhuliao=zhuliao.replace("孜然粉", "孜然粉 ");
				zhuliao=zhuliao.replace("生姜粉", "生姜粉 ");
			}
			
			holder1.zhuliao_3.setText(zhuliao);
			
			
			// Unlike the main ingredients, which are shown even when empty, this field and the
			// ones below hide their whole area row when the text is one character or shorter.
			if(this.menu.fuliao.length()>1)
			{
				fuliao=fuliao.replace("勺", "勺 ");
			
				holder1.fuliao_3.setText(fuliao);
			}
			else
			{
				holder1.fuliao_area.setVisibility(View.GONE);
			}
			
			
			if(this.menu.gongyi.length()>1)
			{
			holder1.gongyi_3.setText(menu.gongyi);
			}
			else
			{
				holder1.gongyi_area.setVisibility(View.GONE);
			}
			
			if(this.menu.nandu.length()>1)
			{
			holder1.nandu_3.setText(menu.nandu);
			}
			else
			{
				holder1.nandu_area.setVisibility(View.GONE);
			}
			
			if(this.menu.renshu.length()>1)
			{
			holder1.renshu_3.setText(menu.renshu);
			}
			else
			{
				holder1.renshu_area.setVisibility(View.GONE);
			}
			
			if(this.menu.kouwei.length()>1)
			{
			holder1.kouwei_3.setText(menu.kouwei);
			}
			else
			{
				holder1.kouwei_area.setVisibility(View.GONE);
			}
			
			if(this.menu.kouwei.length()>1)
			{
			holder1.kouwei_3.setText(menu.kouwei);
			}
			else
			{
				holder1.kouwei_area.setVisibility(View.GONE);
			}
			
			if(this.menu.pengrenshijian.length()>1)
			{
			holder1.pengrenshjian_3.setText(menu.pengrenshijian);
			}
			else
			{
				holder1.pengrenshjian_area.setVisibility(View.GONE);
			}
			
			// A tip beginning with "暂无" is overwritten in the menu object with two spaces, so the
			// test below, which needs more than 5 characters, hides the tip area on this call and
			// on later ones. A real tip of 5 characters or fewer is hidden the same way.
			if(this.menu.pengrenjiqiao.startsWith("暂无"))
			{
				this.menu.pengrenjiqiao="  ";
			}

			if(this.menu.pengrenjiqiao.length()>5)
			{
				
			holder1.jiqiao_3.setText(menu.pengrenjiqiao);
			}
			else
			{
				holder1.jiqiao_area.setVisibility(View.GONE);
			}
			
			holder1.jiqiao_3.setText(menu.pengrenjiqiao);
			

			
			// Set as the view's tag before loading, because the callback finds the view by this
			// exact URL.
			final String preview_image_url=Main.get_pic_pref()+"/menu/"+transPath+"/preview.jpg";
			
			Util.debug(preview_image_url+"\n");
			holder1.preview_image.setTag(preview_image_url);
			
	    	String cachedImage = asyncImageLoader2.loadDrawable(preview_image_url, new AsyncImageLoader2.ImageCallback() 
	    	{
				public void imageLoaded(String imagePath, String tag) 
				{
					// Searches by the captured preview URL rather than by the tag argument.
					ImageView imageViewByTag = (ImageView) listView.findViewWithTag(preview_image_url);
					
					if (imageViewByTag != null) 
					{
						Util.debug(preview_image_url+"-----------"+tag+"\n");
						
						loadImageFromFilePath(imagePath,imageViewByTag);

					}
					
				}
			});
			
			if (cachedImage != null) 
			{
				loadImageFromFilePath(cachedImage,holder1.preview_image);
			}
			
			
		}
		else
		{
			// Subtracts 1 because the header row takes position 0; a null step keeps the label but
			// skips the content and hides all pictures.
			Menu.Step step=menu.stepMaps.get(position-1);
			// The label number is the row position, so position 1 shows step 1.
			holder2.step_id.setText("步骤"+position+":");
			
			if(step!=null)
			{
				// Removes every space from the step text inside the menu object itself.
				step.stepContent=step.stepContent.replace(" ", ""); 
				holder2.step_content.setText(step.stepContent);
			}
			
			// A picture name counts as present only if it is longer than 5 characters; the file
			// fetched is that name followed by "_ok.jpg".
			if(step!=null && step.stepImg.length()>5)
			{
				final String url=Main.get_pic_pref()+"/menu/"+transPath+"/"+step.stepImg+"_ok.jpg";
				
				holder2.step_img.setTag(url);
				
				// The shadow view's tag is the picture URL plus "_bg", so the callback can reach
				// both views from the one tag it receives.
				holder2.step_img_bg.setTag(url+"_bg");
				
		    	String cachedImage = asyncImageLoader.loadDrawable(url, new AsyncImageLoader2.ImageCallback() 
		    	{
					public void imageLoaded(String imagePath, String tag) 
					{
						ImageView imageViewByTag = (ImageView) listView.findViewWithTag(tag);
						if (imageViewByTag != null) 
						{
							loadImageFromFilePathFit(imagePath,imageViewByTag);
							
						}
						
						ImageView imageViewByTag2 = (ImageView) listView.findViewWithTag(tag+"_bg");
						
						if (imageViewByTag2 != null) 
						{
							DisplayMsgAdapter2.fitShadow(imageViewByTag, imageViewByTag2);
						}
					}
				});
				if (cachedImage != null) 
				{
					loadImageFromFilePathFit(cachedImage,holder2.step_img);
					
					DisplayMsgAdapter2.fitShadow(holder2.step_img, holder2.step_img_bg);
					
					
				}

				
				
			}
			else
			{
				// A missing first picture also hides the divider line and all three background
				// views. In general, bg_view, bg_view2 and bg_view3 stay visible only when
				// pictures 1 to n are all present; for example, with pictures 1 and 3 but not 2,
				// only bg_view remains.
				holder2.step_img.setVisibility(View.GONE);
				holder2.step_img_bg.setVisibility(View.GONE);
				holder2.line_img.setVisibility(View.GONE);
				
				holder2.bg_view.setVisibility(View.GONE);
				holder2.bg_view2.setVisibility(View.GONE);
				holder2.bg_view3.setVisibility(View.GONE);
			}
			
			
			if(step!=null && step.stepImg2.length()>5)
			{
				final String url=Main.get_pic_pref()+"/menu/"+transPath+"/"+step.stepImg2+"_ok.jpg";
				
				holder2.step_img2.setTag(url);
				
		    	String cachedImage = asyncImageLoader2.loadDrawable(url, new AsyncImageLoader2.ImageCallback() 
		    	{
					public void imageLoaded(String imagePath, String tag) 
					{
						ImageView imageViewByTag = (ImageView) listView.findViewWithTag(tag);
						if (imageViewByTag != null) 
						{
							loadImageFromFilePathFit(imagePath,imageViewByTag);
							
						}
					}
				});
				if (cachedImage != null) 
				{
					loadImageFromFilePathFit(cachedImage,holder2.step_img2);
				}

				
				
			}
			else
			{
				holder2.step_img2.setVisibility(View.GONE);
				
				holder2.bg_view2.setVisibility(View.GONE);
				holder2.bg_view3.setVisibility(View.GONE);
			}
			
			if(step!=null && step.stepImg3.length()>5)
			{
				final String url=Main.get_pic_pref()+"/menu/"+transPath+"/"+step.stepImg3+"_ok.jpg";
				
				holder2.step_img3.setTag(url);
				
		    	String cachedImage = asyncImageLoader3.loadDrawable(url, new AsyncImageLoader2.ImageCallback() 
		    	{
					public void imageLoaded(String imagePath, String tag) 
					{
						ImageView imageViewByTag = (ImageView) listView.findViewWithTag(tag);
						if (imageViewByTag != null) 
						{
							loadImageFromFilePathFit(imagePath,imageViewByTag);
						}
					}
				});
				if (cachedImage != null) 
				{
					loadImageFromFilePathFit(cachedImage,holder2.step_img3);					
				}

				
				
			}
			else
			{
				holder2.step_img3.setVisibility(View.GONE);
				
				holder2.bg_view3.setVisibility(View.GONE);
			}
			

		}
		
		return v;
	}


	   /**
	    * Decodes the file as RGB_565 and scales it uniformly so its width matches the screen.
	    * Pictures at least 300 px tall are cropped. For example, a 540×400 picture on a 1080-px
	    * screen is scaled by 2, cropped from y=90 to a height of 220, and drawn at 1080×440. Any
	    * exception is printed and leaves the view unchanged.
	    */
	   private void loadImageFromFilePath(String filePath, ImageView imageView)
		{
		   	
		      
			try (FileInputStream is = new FileInputStream(filePath))
			{


				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inTempStorage = new byte[327680];
				opt.inPreferredConfig = Bitmap.Config.RGB_565; 
				opt.inPurgeable = true;
				opt.inSampleSize = 1; 
				opt.inInputShareable = true;
				
				Bitmap mBmp = BitmapFactory.decodeStream(is, null, opt);

				// scale

				int w = mContext.getResources().getDisplayMetrics().widthPixels;
				
				// A null result means the file could not be decoded; the view keeps its previous
				// image.
				if(mBmp==null)
					return;
				
				try{
					mBmp.getWidth();
				}catch(Exception e)
				{
					return;
				}

				
				float scaleWidth = ((float) w) / mBmp.getWidth();
				

				int x = 0, y = 0, mW = 0, mH = 0;
				
				{
					float scaleHeight = scaleWidth;

					mW = mBmp.getWidth();
					mH = mBmp.getHeight();
					
					// images of 300 px or more lose 90 px at the top and at the bottom
					if (mBmp.getHeight() >= 300)
					{
						y = 90;
						mH = mH - 180;
					}

					Matrix m = new Matrix();
					m.postScale(scaleWidth, scaleHeight);

					mBmp = Bitmap.createBitmap(mBmp, x, y, mW, mH, m, true);
					imageView.setImageBitmap(mBmp);
					
				}	
				
				
			}
			catch(Exception ee)
			{
				ee.printStackTrace();
				
				return;
				
			}

		}

		

		   /**
		    * Decodes the file the same way, but scales to two thirds of the screen width with no
		    * cropping. For example, a 720-px-wide picture on a 1080-px screen gets 1080/720 = 1.5
		    * × 2/3 = 1.0 and is drawn at its own size.
		    */
		   public void loadImageFromFilePathFit(String filePath, ImageView imageView)
			{
				try (FileInputStream is = new FileInputStream(filePath))
				{


					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inTempStorage = new byte[327680];
					opt.inPreferredConfig = Bitmap.Config.RGB_565;
					opt.inPurgeable = true;
					opt.inSampleSize = 1; 
					opt.inInputShareable = false;

					Bitmap mBmp = BitmapFactory.decodeStream(is, null, opt);

					// scale
					int w = mContext.getResources().getDisplayMetrics().widthPixels;
					
					if(mBmp==null)
						return;
					
					try{
						mBmp.getWidth();
					}catch(Exception e)
					{
						return;
					}
					
					float scaleWidth = ((float) w) / mBmp.getWidth();
					
					scaleWidth=scaleWidth*2/3f;
					
					{
						float scaleHeight = scaleWidth;

						int x = 0, y = 0, mW = 0, mH = 0;

						mW = mBmp.getWidth();
						mH = mBmp.getHeight();
						
						Matrix m = new Matrix();
						 m.postScale(scaleWidth, scaleHeight);

						// An OutOfMemoryError while scaling is swallowed, so the view keeps its
						// old image. The garbage collector is then requested on every path through
						// this block.
						try{
			                Bitmap mBmpScaled = Bitmap.createBitmap(mBmp, x, y, mW, mH, m, true);
							if(mBmpScaled!=null){
							imageView.setImageBitmap(mBmpScaled);
							}
			           
			            }catch(OutOfMemoryError er)
			            {
			            	
			            }
						System.gc();
					}
				}
				catch(Exception ee)
				{
					ee.printStackTrace();
					
				}

			}
		
		
	/**
	 * Makes sure "menu_cache" exists under the app's cache directory and starts one download
	 * thread into it. That directory is separate from the cache field, and the result reaches the
	 * given handler under the given what code.
	 */
	private void load_preview_image(String url,Handler handler,int what)
	{
			
		/* file cache*/
		File cacheDir=new File(mContext.getCacheDir().getPath(),"menu_cache");
		
		if(!cacheDir.exists())
		{
			cacheDir.mkdirs();
		}
		
		new DownImageThread(url,cacheDir,handler,what).start();

	}
	
	
	/**
	 * Each instance downloads one URL once, on its own thread.
	 */
	class DownImageThread extends Thread
	{

		Handler mHandler;
		
		File cache;
		
		int what;
		String url;
		
		public DownImageThread(String url,File cache,Handler handler, int what)
		{
			mHandler = handler;
			this.what=what;
			
			this.cache=cache;
			this.url=url;
		}

		public void run() 
		{
			getImageURI(url,cache);

		}

		public void getImageURI(String path,File cache) 
		{
			
			try 
			{
				// The cache file name is the MD5 of the URL plus the text from the URL's last ".";
				// for example, ".../preview.jpg" becomes the MD5 followed by ".jpg". A URL with no
				// "." makes substring(-1) throw, which ends in the -100 failure message.
				String fn=MD5.getMD5(path);
				
				int pos=path.lastIndexOf(".");
				String ext=path.substring(pos);
				
				
				fn=fn+ext;
				
				File img_cache=new File(cache,fn);
				
				// A file that already exists is reported without any network access, under the
				// same what code as a fresh download.
				if(!img_cache.exists())
				{
					InputStream is = null;
					
					URL url = new URL(path);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					// Waits up to 35 seconds to connect.
					conn.setConnectTimeout(35000);
					conn.setRequestMethod("GET");
					conn.setRequestProperty("Connection", "close");
					conn.setDoInput(true);
					is=conn.getInputStream();
				
					FileOutputStream out=new FileOutputStream(img_cache);
					
					int len=-1;
					byte buffer[]=new byte[1024];
					try
					{
						while((len=is.read(buffer))!=-1)
						{
							out.write(buffer, 0, len);
						}
					}
					catch(Exception e)
					{
						// a partial file would later be reported as existing
						out.close();
						is.close();
						conn.disconnect();
						img_cache.delete();
						throw e;
					}
					is.close();
					out.close();
					
					File file=new File(cache, fn);
					
					// Sent only after the file is fully written and closed, so the receiver can
					// decode it at once.
					Message msg = new Message();
					msg.what = what;
					msg.obj = file.getAbsolutePath();
					mHandler.sendMessage(msg);
					
					conn.disconnect();
					
					Util.debug("file2:"+file.getAbsolutePath());
				}
				else
				{
					Message msg = new Message();
					msg.what = what;
					msg.obj = img_cache.getAbsolutePath();
					Util.debug("file exists:"+img_cache.getAbsolutePath());
					mHandler.sendMessage(msg);
					
				}
			} 
				
			catch (Exception e) 
			{
				e.printStackTrace();
				// Any failure in URL parsing, networking or writing is reported with what -100 and
				// obj "-100" instead of the caller's code, so the receiver must tell failures
				// apart by what.
				Message msg = new Message();
				msg.what = -100;
				msg.obj = "-100";
				mHandler.sendMessage(msg);
				
				e.printStackTrace();
			}
	
		}


	}	
	
	/**
	 * Rounds dp × density to the nearest whole pixel; for example, 300 dp at density 1.5 gives 450
	 * + 0.5, which truncates to 450.
	 */
	public static int dp2px(Context context, int dp)
	{
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
	
}
