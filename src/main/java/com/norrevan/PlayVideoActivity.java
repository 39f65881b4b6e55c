/*
 * Plays one video from a URL in a SurfaceView through MediaPlayer, and can step through a list in
 * VideoMain.videoMap whose keys are indexes written as strings. onCreate reads the URL, title and
 * index from the launch Intent, wires the buttons, seek bar and fling detector, and installs the
 * prepare and completion listeners. Loading starts when the surface is created, through play(1),
 * and playback begins in onPrepared. While a video plays, a WatchProgress thread posts message 0
 * to mHandler every 10 ms; with auto play on, a DelayDoNextThread later posts message 99 to load
 * the next index. The static position is shared by the handler, the next button and the fling
 * gestures.
 */
package com.norrevan;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Toast;

import com.jallezo.DisplayDomob;
import com.jallezo.MD5;
import com.jallezo.Main;
import com.jallezo.MainGroup;
import com.jallezo.R;
import com.jallezo.Util;
import com.jallezo.VideoMain;

public class PlayVideoActivity extends Activity implements SurfaceHolder.Callback ,SeekBar.OnSeekBarChangeListener{

	/**
	 * Minimum vertical travel in pixels between a fling's first and last events for it to count as
	 * a swipe up or down.
	 */
	protected static final float FLIP_DISTANCE = 50;

	/**
	 * Static, so the value stays across activity instances. -1 marks a single video outside the
	 * list; any other value is the videoMap key of the current entry.
	 */
	public static int position = -1;

	private int mVideoWidth;

	private int mVideoHeight;

	MediaPlayer mediaPlayer;

	SurfaceHolder surfaceHolder;

	ProgressBar progressBar;

	private SeekBar seekbar;

	private View mRecordPlay;

	private View mFullBack;

	Bitmap bmp;

	Button auto_video_btn;

	Button share_btn;

	/**
	 * Assigned here and not read anywhere in this class.
	 */
	int orient_flag=0;//none
	
	boolean autoPlay=true;
	
	ViewGroup adcontainer;
	ViewGroup info_wx;
	ViewGroup info_web_area;
	ViewGroup head2View;
	EditText descView;
	SurfaceView surfaceView;
	
	/**
	 * Layout heights captured in onCreate, before any landscape change, so that portrait can put
	 * them back after doLand zeroes them.
	 */
	int info_wx_h;
	int info_web_area_h;
	int head2View_h;
	int adcontainer_h;
	int surfaceView_h;

	GestureDetector mDetector;

	WatchProgress watchProgress;

	/**
	 * Clip length in ms, set in onPrepared and used as the seek bar maximum; 0 until the first
	 * video is prepared.
	 */
	private int mDuration = 0;

	Button btBack = null;
	ImageView imgView = null;
	
	DisplayDomob ad=null;

	/**
	 * Starts true; play sets it false as soon as loading begins, before onPrepared has started
	 * playback.
	 */
	boolean isPause = true;

	String videoUrl="";

	String text="精彩视频:";

	boolean isSurfaceCreated=false;

	/**
	 * Last position seen by the polling thread; completion resets it to 0 and onPrepared sets it
	 * to 1.
	 */
	int nowPosition=0;

	/**
	 * Keeps the swipe hint from being shown more than once per video; cleared whenever a new list
	 * entry is loaded.
	 */
	boolean showComplete=false;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, the main
	 * thread, so view updates for messages 0 and 99 run there and not on the worker threads.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try{
					// The bar is drawn 2500 ms ahead of the real position, so it reaches its
					// maximum just as the early stop below fires: at 57500 ms of a 60000 ms clip
					// the bar reads 60000.
					seekbar.setProgress(mediaPlayer.getCurrentPosition()+2500);
					
					// Playback is halted 2500 ms before the reported end rather than left to
					// finish. For example, with a 60000 ms clip this fires once the position
					// passes 57500. After the pause, isPause is true, so messages still queued
					// from the polling threads start no further DelayDoNextThread.
					if(!isPause&&mediaPlayer.getCurrentPosition()>mDuration-2500)
					{
						mediaPlayer.pause();
				        isPause=true;
				        if(position!=-1&&!showComplete)
				        {android.widget.Toast.makeText(PlayVideoActivity.this,"上下滑动查看更多视频", Toast.LENGTH_LONG).show();
				        showComplete=true;}
				        if(autoPlay&&position!=-1)
				            new DelayDoNextThread().start();
					}
				}catch(Exception e){e.printStackTrace();}
				break;
			case 99:
				// No bounds check here; if the new index has no entry, playNext changes nothing,
				// but position stays advanced.
				position++;//next video 
				playNext(position);
				
				break;
			}
		}
	};

	public String getCaimingMd5(String url) {
		return MD5.getMD5(url);
	}
	
	public void setViewHeight0(View v)
	{
		// Writes height 0 into the view's existing LayoutParams object; the saved *_h fields are
		// what restore it.
		final android.view.ViewGroup.LayoutParams p = v.getLayoutParams();
        p.height = 0;
	}

	public void setViewHeightNormal(ViewGroup v)
	{
	}

	/**
	 * Runs both on rotation and from onPrepared when already in landscape, so each newly loaded
	 * video is sized with its own dimensions.
	 */
	private void doLand() {
		
		setViewHeight0(info_wx);
		setViewHeight0(info_web_area);
		setViewHeight0(head2View);
		setViewHeight0(adcontainer);
		// Fits the video to the screen width and keeps its aspect ratio. If that is too tall, it
		// fits to the screen height instead. Example: 640x480 on a 1920x1080 screen gives 1420
		// tall, so it becomes 1440x1060. An unknown size (0) is taken as 4:3, as in onPrepared.
		double H_div_W=this.mVideoHeight>0?((double)this.mVideoHeight)/((double)this.mVideoWidth):0.75;
		ViewGroup.LayoutParams lp=surfaceView.getLayoutParams();
		DisplayMetrics dm = new DisplayMetrics();   
		this.getWindowManager().getDefaultDisplay().getMetrics(dm); 
		lp.width=dm.widthPixels;
		lp.height=(int)(lp.width*H_div_W)-20;
		int hh=dm.heightPixels;
		if(lp.height>hh)//限制最大高度
		{
		lp.width=(int)(hh/H_div_W);
		lp.height=hh-20;
		}
		
		Log.d("myself", "mVideoWidth："+this.mVideoWidth+" mVideoHeight:"+this.mVideoHeight);
		Log.d("myself", "lp.width："+lp.width+" lp.height :"+lp.height);
		
		surfaceView.setLayoutParams(lp);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		View sv = findViewById(R.id.surfaceView);
		if(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE)
		{
			doLand();
		}else
		{
			// 恢复竖屏时各区域的原始高度
			info_wx.getLayoutParams().height=info_wx_h;
			info_web_area.getLayoutParams().height=info_web_area_h;
			head2View.getLayoutParams().height=head2View_h;
			adcontainer.getLayoutParams().height=adcontainer_h;
			ViewGroup.LayoutParams lp=sv.getLayoutParams();
			DisplayMetrics dm = new DisplayMetrics();   
			this.getWindowManager().getDefaultDisplay().getMetrics(dm); 
			lp.width=dm.widthPixels;
			// Same ratio rule as doLand, but with no 20 px reduction and no cap at the screen
			// height.
			double H_div_W=this.mVideoHeight>0?((double)this.mVideoHeight)/((double)this.mVideoWidth):0.75;
			lp.height=(int)(lp.width*H_div_W);
			// setFlags keeps only the bits inside the mask, and FLAG_FORCE_NOT_FULLSCREEN lies
			// outside FLAG_FULLSCREEN, so this call clears the full-screen bit.
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			mFullBack.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.show_img_act);
		Util.debug(	"onCreate(Bundle savedInstanceState)");
		
		// Keeps the display awake for as long as this window is shown.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		progressBar=(ProgressBar)findViewById(R.id.progressBar);
		this.progressBar.setVisibility(View.VISIBLE);
		descView=(EditText)findViewById(R.id.descView);
		seekbar=(SeekBar)findViewById(R.id.seekbar);
		info_wx=(ViewGroup)findViewById(R.id.info_wx);
		info_web_area=(ViewGroup)findViewById(R.id.info_web_area);
		head2View=(ViewGroup)findViewById(R.id.head2View);
		adcontainer=(ViewGroup)findViewById(R.id.adcontainer);
		
		// Read straight after setContentView, so these are the heights from the layout file.
		info_wx_h=info_wx.getLayoutParams().height;
		info_web_area_h=info_web_area.getLayoutParams().height;
		head2View_h=head2View.getLayoutParams().height;
		adcontainer_h=adcontainer.getLayoutParams().height;
		
		seekbar.setOnSeekBarChangeListener(this);
		try{
		Intent intent=this.getIntent();
		Uri thisUri = intent.getData();//得到callUri
		// A URI launch takes precedence over extras; "videourl" is tried first, then "videoUrl".
		if(thisUri!=null)//如果以地址方式调用
		{
			String videoUrl2=thisUri.getQueryParameter("videourl");
			if(videoUrl2==null)
			{
				videoUrl2=thisUri.getQueryParameter("videoUrl");
			}
			videoUrl=videoUrl2;
			position=-1;//a single video, outside any list
			// If the URI has no title, replace throws and the catch below skips setting the text,
			// while the URL and position are already assigned.
			text=thisUri.getQueryParameter("title");
			text=text.replace("\n", " ");
			text=text.replace("\r", " ");
			descView.setText(text);
		}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		// Turns a missing query parameter into "" so the length test below cannot fail on null.
		if(videoUrl==null)
		{
			videoUrl="";
		}
		try{
		// Any URL shorter than 5 characters, including "", counts as none, and the extras are read
		// instead.
		if(videoUrl.length()<5)
		{
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				try {
					// A missing title reads as empty, so the URL and position below are still read.
					text = bundle.getString("title", "");
					text=text.replace("\n", " ");
					text=text.replace("\r", " ");
					descView.setText(text);
					videoUrl = bundle.getString("videoUrl");
					if(videoUrl==null)
					{
						videoUrl = bundle.getString("videourl");
					}
					try{
					// Extras without a position (a push) are a single video, as from the banner.
					position=bundle.getInt("position", -1);
					}catch(Exception e)
					{
						e.printStackTrace();
						position=-1;
					}
									
				} catch (Exception e) {
					e.printStackTrace();
				}
				Util.debug(videoUrl);
			}
		}

		mRecordPlay = findViewById(R.id.record_play);
		mFullBack = findViewById(R.id.full_screen_back);
		
		surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		
		// The player is created once and reused for every video; play resets it before each new
		// source.
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			Util.debug(	"mediaPlayer = new MediaPlayer();");
		}	
		}catch(Exception e){
			e.printStackTrace();
		}
		
		try{
		Button bt_comment=(Button) this.findViewById(R.id.btn_comment);
		bt_comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		// Collapses the comment area to zero height unless Main.isComment is "1" and the channel
		// is not the one named.
		if(!Main.isComment.equals("1")||MainGroup.channel.equals("xiaomi"))
		{
			ViewGroup cyview = (ViewGroup) this.findViewById(R.id.cyView);
			ViewGroup.LayoutParams lp=cyview.getLayoutParams();
			lp.height=0;
			cyview.setLayoutParams(lp);
		}
		}catch(Exception e){e.printStackTrace();}

		btBack = (Button) findViewById(R.id.back_btn);
		btBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PlayVideoActivity.this.finish();

			}
		});
		
		mFullBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try{
				mediaPlayer.stop();
				}catch(Exception e){}
				PlayVideoActivity.this.finish();

			}
		});
		auto_video_btn = (Button) findViewById(R.id.auto_video_btn);
		 auto_video_btn.setOnClickListener(new View.OnClickListener() { 

			@Override
			public void onClick(View v) {
				autoPlay=!autoPlay;
				if(autoPlay)
				{
					auto_video_btn.setText("关闭连续播放");
					android.widget.Toast.makeText(PlayVideoActivity.this,"播放完本视频后"+"\n"+"会自动播放下一个视频", Toast.LENGTH_SHORT).show();
				}else
				{
					auto_video_btn.setText("打开连续播放");
					android.widget.Toast.makeText(PlayVideoActivity.this,"播放完本视频后"+"\n"+"不会自动播放下一个视频", Toast.LENGTH_SHORT).show();
				}
					
				
			} 
		});
		// Single videos have no next entry, so the continuous-play toggle is removed from the
		// layout.
		if(position==-1)
		{
			auto_video_btn.setVisibility(View.GONE);
		}

		//replay
		 Button replay_btn = (Button) findViewById(R.id.replay_btn);
		 replay_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				replay();

			}
		});
		 
		//next_video_btn
		 Button next_video_btn = (Button) findViewById(R.id.next_video_btn);
		 Log.i("TAG", "create...position:" + position + " "
					+ VideoMain.videoMap.size());
		 if(position==-1)
		 {
			 next_video_btn.setVisibility(View.INVISIBLE);
		 }else//可以连续播放
		 {
		 next_video_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Steps forward and clamps at the last index: with 5 entries, position 4
					// becomes 5, is reset to 4, shows the end toast and reloads the same entry.
					position++;
					Log.i("TAG", "向上滑...position:" + position + " "
							+ VideoMain.videoMap.size());
					if (position >= VideoMain.videoMap.size()) {
						position = VideoMain.videoMap.size() - 1;
						android.widget.Toast.makeText(PlayVideoActivity.this,
								"到底了", Toast.LENGTH_SHORT).show();
					}

					if (position >= 0
							&& VideoMain.videoMap.size() > 0) {
						try {
							VideoMain.VideoInfo v_next = VideoMain.videoMap
									.get(position+"");
							
							videoUrl = v_next.videoUrl;
							v_next.title=v_next.title.replace("\n", " ");
							v_next.title=v_next.title.replace("\r", " ");
							text=v_next.title;
							descView.setText(text);
							showComplete=false;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Runs even when the lookup failed, so the player then reloads whatever
					// videoUrl already holds.
					play(1);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		});
		 }

		((Button)findViewById(R.id.share_btn)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		surfaceView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				start_pause();
				
			}
		});
		
		// Resets the recorded position, and for list videos shows the swipe hint.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				nowPosition=0;
				if(position!=-1)//可以连续播放
				{	
				android.widget.Toast.makeText(PlayVideoActivity.this,"上下滑动查看更多视频", Toast.LENGTH_SHORT).show();
				}
			
			}
		});
		
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Puts back the playing-state thumb that start_pause swaps in on pause.
				Drawable drawable = getResources().getDrawable(R.drawable.seek_thumb0);
		        seekbar.setThumb(drawable);				
				Log.d("myself", "onPrepared!!!!!!!!");
				try{
				mRecordPlay.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.GONE);
				mFullBack.setVisibility(View.GONE);
				}catch(Exception e)
				{
					e.printStackTrace();
				}
				try{
				// 得到视频尺寸
					mVideoWidth = mediaPlayer.getVideoWidth();
					mVideoHeight = mediaPlayer.getVideoHeight();
					mDuration = mediaPlayer.getDuration();// 取出视频的长度（时间）
					
					// The bar counts milliseconds, which lets onProgressChanged pass its value
					// straight to seekTo.
					seekbar.setMax(mDuration);
					
					if (mVideoHeight > 0) {
						// 设置视频影像尺寸
					surfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
					
					double H_div_W=((double)mVideoHeight)/((double)mVideoWidth);
					ViewGroup.LayoutParams lp=surfaceView.getLayoutParams();
					DisplayMetrics dm = new DisplayMetrics();   
					getWindowManager().getDefaultDisplay().getMetrics(dm); 
					lp.width=dm.widthPixels;
					lp.height=(int)(lp.width*H_div_W);
					int hh=dm.heightPixels;
					if(lp.height>hh)//限制最大高度
					{
					// Fits to the screen height when the width fit is too tall: a 480x1280 video
					// on a 1080x1920 screen first gives 2880, so it becomes 720x1920.
					lp.width=(int)(hh*(((double)mVideoWidth)/(double)mVideoHeight));
					lp.height=hh;
					}
					
					Log.d("myself", "mVideoWidth："+mVideoWidth+" mVideoHeight:"+mVideoHeight);
					Log.d("myself", "lp.width："+lp.width+" lp.height :"+lp.height);
					
					surfaceView.setLayoutParams(lp);
					surfaceView_h=lp.height;
					} else {
						// 未知视频尺寸时按4:3显示
						ViewGroup.LayoutParams lp=surfaceView.getLayoutParams();
						DisplayMetrics dm = new DisplayMetrics();   
						getWindowManager().getDefaultDisplay().getMetrics(dm); 
						lp.width=dm.widthPixels;
						lp.height=(int)(lp.width*0.75f);
						surfaceHolder.setFixedSize(lp.width, lp.height);
						surfaceView.setLayoutParams(lp);
						surfaceView_h=lp.height;
					}

					mediaPlayer.start();
					// One polling thread serves every video; a new one starts only if the last has ended.
					if(watchProgress==null||!watchProgress.isAlive())
						(watchProgress=new WatchProgress()).start();
					// Seeks to 1 ms so playback starts from the beginning of the clip.
					nowPosition=1;
					try{
						mediaPlayer.seekTo(nowPosition);
					}catch(Exception e){}
					// Applies the landscape layout now that the real video size is known.
					if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
					{
						doLand();
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		 mDetector=new GestureDetector(PlayVideoActivity.this, new GestureDetector.OnGestureListener() {

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				
				return false;
			}
			
			@Override
			public void onShowPress(MotionEvent e) {
				
			}
			
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				
				return false;
			}
			
			@Override
			public void onLongPress(MotionEvent e) {
				
			}
			
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
					float velocityY) {
				Log.d("TAG", e2.getX() + " " + e2.getY()); 
				
				// Swipes only act within a list; for a single video (position -1) the fling is
				// consumed and ignored.
				if(position>=0
						&& VideoMain.videoMap.size() > 0)//在可以连续播放的视频中有效
				{
				
					// An upward swipe advances, clamping at the last index in the same way as the
					// next button.
					if (e1.getY() - e2.getY() > FLIP_DISTANCE) 
					{
				
					position++;
					Log.i("TAG", "向上滑...position:" + position + " "
							+ VideoMain.videoMap.size());
					if (position >= VideoMain.videoMap.size()) {
						position = VideoMain.videoMap.size() - 1;
						android.widget.Toast.makeText(PlayVideoActivity.this,
								"到底了", Toast.LENGTH_SHORT).show();
					}
					
					}

				// A downward swipe goes back; index 0 and below show the top toast and settle on
				// 0, so moving from 1 to 0 also shows it.
				if (e2.getY() - e1.getY() > FLIP_DISTANCE) 
				{ 
					Log.i("TAG", "向下滑...");
					position--;
					if (position <= 0) {
						android.widget.Toast.makeText(PlayVideoActivity.this,
								"到顶了", Toast.LENGTH_SHORT).show();
						position=0;
					}

				}
				
				// Called for every fling in a list, so a fling with less than 50 px of vertical
				// travel reloads the current index.
				playNext(position);
				} 
					return true;	
			}
			
			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}
		});
		 
		 if(ad==null)
			{
				ad=new DisplayDomob(PlayVideoActivity.this,2);
			}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Touches that no child view consumes reach the activity here and are passed to the swipe
		// detector.
		return mDetector.onTouchEvent(event);
	}
	
	/**
	 * Loads the entry for the given index, or does nothing when the lookup yields null; the index
	 * itself is not stored here.
	 */
	public void playNext(int position)
	{
		try {
			VideoMain.VideoInfo v_next = VideoMain.videoMap
					.get(position+"");

			if(v_next!=null)
			{
					
			videoUrl = v_next.videoUrl;
			text=v_next.title;
			// Unlike the other title paths, this removes only "\n", not "\r", and drops it instead
			// of replacing it with a space.
			text=text.replace("\n", "");
			android.widget.Toast.makeText(PlayVideoActivity.this,text, Toast.LENGTH_SHORT).show();
			descView.setText(text);
			showComplete=false;
			play(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void replay() {
		try {
			// Restarts from 10 ms on the already loaded source; if the player cannot do this, the
			// catch reloads the source through play(1).
			mediaPlayer.seekTo(10);
			mediaPlayer.start();
			isPause = false;
			
			mRecordPlay.setVisibility(View.INVISIBLE);//消失
			mFullBack.setVisibility(View.INVISIBLE);//消失

			Drawable drawable = getResources().getDrawable(R.drawable.seek_thumb0);
	        seekbar.setThumb(drawable);
		} catch (Exception e) {
			e.printStackTrace();
			play(1);
		}
	}

	
	/**
	 * Mode 2 only resumes the current source; every other value tears the player down and prepares
	 * videoUrl again, and onPrepared starts it.
	 */
	private void play(int _mode) {
		if (_mode == 2) {
			try {
				mediaPlayer.start();
			} catch (Exception e) {
			}
		} else {
			// Each teardown step has its own try so that a call the player refuses in its current
			// state does not stop the later steps.
			try {
				mediaPlayer.pause();
			} catch (Exception e) {
			}
			try {
				mediaPlayer.stop();
			} catch (Exception e) {
			}
			try {
				mediaPlayer.reset();
			} catch (Exception e) {
			}
			try {
				mediaPlayer.setDataSource(videoUrl);
				mediaPlayer.setDisplay(surfaceHolder);
				mediaPlayer.prepareAsync();
				// Marked as playing while preparation is still in progress, so the handler and
				// start_pause treat the video as running.
				isPause = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 切换暂停与播放
	private void start_pause() {
		Log.d("myself", "now 点击了 start_pause:"+videoUrl);
		try {
			
			// Toggles on isPause: pausing shows the replay overlay and back control and swaps the
			// thumb; resuming hides them and restores the thumb.
			if (!isPause) {
				Log.d("myself", "mRecordPlay.setVisibility(View.VISIBLE)");
				mediaPlayer.pause();
				isPause = true;
				
				mRecordPlay.setVisibility(View.VISIBLE);
				mFullBack.setVisibility(View.VISIBLE);
				
				Drawable drawable = getResources().getDrawable(R.drawable.seek_thumb);
	        	seekbar.setThumb(drawable);
				} else {
					Log.d("myself", "mRecordPlay.setVisibility(View.INVISIBLE)");
					isPause = false;
					mediaPlayer.start();
					
					mRecordPlay.setVisibility(View.INVISIBLE);
					mFullBack.setVisibility(View.GONE);
					
					Drawable drawable = getResources().getDrawable(R.drawable.seek_thumb0);
		        	seekbar.setThumb(drawable);
				}
				
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Used by onPause; it leaves the overlay and thumb unchanged.
	 */
	private void pause() {
		Log.d("myself", "点击了暂停按钮");
		try {
				mediaPlayer.pause();
				isPause = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		Log.d("myself", "onPause..............");
		// Pauses; surfaceCreated reloads and starts the video on return.
		pause();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		Log.d("myself", "onDestroy..............");
		try {
			// After release, isPlaying throws in the polling thread, its catch ends the loop, and
			// that thread exits.
			mediaPlayer.release();
		} catch (Exception e) {
		}
		
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onResume()
	{
		Log.d("myself", "onResume..............");
		super.onResume();
		
		try{

		// Registers this activity as the surface callback again on each resume.
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		
		}catch(Exception e){e.printStackTrace();}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d("myself", "surfaceHolder被销毁了");
		isSurfaceCreated=false;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d("myself", "surfaceHolder被create了");
		// start_pause only toggles the overlay and thumb; isPause is then forced false, and
		// play(1) reloads the video from the start.
		isSurfaceCreated=true;
		start_pause();
		isPause=false;
		play(1);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.d("myself", "surfaceHolder被改变了");
	}

	@Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
    	// Seeks only for user drags while paused; while playing, the handler sets progress with
    	// fromUser false, which this skips.
    	if(isPause&&fromUser)
    	{
    		try{
				mediaPlayer.seekTo(progress);
			}catch(Exception e){}
    	}
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
    
	/**
	 * Polls every 10 ms: it posts message 0 and records the position only while the player is
	 * playing, and idles otherwise.
	 */
	public class WatchProgress extends Thread {
		@Override
		public void run() {
			
			try {
				while (true) {

					Thread.sleep(10);
					if (mediaPlayer == null||!mediaPlayer.isPlaying()) {
						continue;
					} else {
						Message msg = new Message();
						msg.what = 0;
						msg.obj = "";
						mHandler.sendMessage(msg);
						nowPosition=mediaPlayer.getCurrentPosition();
					}
				}

			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Waits 3 s and then posts message 99, which makes the handler advance position and load that
	 * entry.
	 */
	public class DelayDoNextThread extends Thread {
		@Override
		public void run() {
			super.run();
			
			try {
				sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Message msg = new Message();
			msg.what = 99;
			msg.obj = "";
			mHandler.sendMessage(msg);
		}
		}
}
