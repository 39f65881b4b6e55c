/*
 * Plays a remote video on a SurfaceView. A background HTTP request fetches text of the form
 * "url~`description", and the main-thread handler stores both parts. PlayThread then waits for the
 * surface and reloads the player with the new url. When preparation finishes, onPrepared sizes the
 * surface to the screen width, starts playback and launches WatchProgress, which moves the seek
 * bar and pauses near the end. Taps on the surface toggle pause through the shared isPause flag,
 * the next-video button repeats the request, and onPause and onDestroy pause and release the
 * player.
 */
package com.norrevan;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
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

import com.jallezo.Main;
import com.jallezo.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ShowImgActivity extends Activity implements SurfaceHolder.Callback {

	Button btBack = null , share_btn;
	ImageView imgView = null;
	ProgressBar progressBar;
	private SeekBar seekbar;
	/**
	 * These are filled in by onPrepared, and mDuration (in ms) becomes the seek bar maximum and
	 * the end point that WatchProgress checks against.
	 */
	private int mVideoWidth, mVideoHeight, mDuration = 0;
	private View mRecordPlay;
	
	SurfaceView surfaceView;
	SurfaceHolder surfaceHolder ;
	MediaPlayer mediaPlayer ;
	
	EditText descView;
	
	Bitmap bmp;
	/**
	 * This starts as true, and start_pause reads it to choose between pausing and resuming, so
	 * every path that starts or pauses the player also updates it.
	 */
	boolean isPause = true;
	String filePath = "";
	String text = "精彩视频:";
	
	/**
	 * Only surfaceCreated sets this, and PlayThread polls it; nothing here sets it back to false.
	 */
	boolean isSurfaceCreated = false;
	/**
	 * When true, WatchProgress shows progress 1200 ms ahead and pauses before the end; onCreate
	 * sets it to true.
	 */
	private boolean isFromMeiPai = false;
	WatchProgress watchProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_img_act);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setVisibility(View.VISIBLE);
		seekbar = (SeekBar) findViewById(R.id.seekbar) ;
		try {
			isFromMeiPai = true;
			filePath="http://mvvideo2.meitudata.com/5576b6c9598926007.mp4";
			descView = (EditText) findViewById(R.id.descView);
			
			mRecordPlay = findViewById(R.id.record_play);
			surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
			surfaceHolder = surfaceView.getHolder();
			surfaceHolder.addCallback(this);
			// The player exists before the request starts so the listeners below can be attached;
			// the reply reaches mHandler, which starts PlayThread.
			mediaPlayer = new MediaPlayer();
			new SendDataThread(Main.pref+"/camera/getOne.jsp?from=menu", "").start();
		} catch (Exception e) {

			e.printStackTrace();
		}

		btBack = (Button) findViewById(R.id.back_btn);
		btBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button replay_btn = (Button) findViewById(R.id.replay_btn);
		replay_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				replay();
			}
		});
		
		Button next_video_btn = (Button) findViewById(R.id.next_video_btn);
		next_video_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fetches another random entry, and the reply goes through mHandler and PlayThread
				// like the first one, reloading the same player.
				new SendDataThread(Main.pref+"/camera/getOne.jsp?from=weather&random=1", "").start();
				progressBar.setVisibility(View.VISIBLE);
			}
		});
		
		((Button) findViewById(R.id.share_btn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// Tapping the video toggles between pause and play.
		surfaceView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				start_pause();
			}
		});
		
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				Log.i("myself", "mediaPlayer onCompletion");
			}
		});
		mediaPlayer
				.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						mRecordPlay.setVisibility(View.INVISIBLE);
						progressBar.setVisibility(View.GONE);
						mVideoWidth = mediaPlayer.getVideoWidth();
						mVideoHeight = mediaPlayer.getVideoHeight();
						mDuration = mediaPlayer.getDuration();
						seekbar.setMax(mDuration);
						// The buffer takes the video's own size, while the view is scaled
						// separately through its layout params below.
						surfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
						// Example: a 640x360 video on a screen 1080 px wide gives a ratio of
						// 0.5625 and a view of 1080x607, which keeps the aspect ratio.
						double ratio = (double)
		                        mVideoHeight / (double)mVideoWidth;
						

						ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
				        DisplayMetrics metric = new DisplayMetrics(); 
						getWindowManager().getDefaultDisplay().getMetrics(metric); 
		                lp.width = metric.widthPixels; 
		                lp.height = (int) (lp.width * ratio);
		                Log.i("myself", "mVideoWidth："+mVideoWidth+" mVideoHeight:"+mVideoHeight);
		                Log.i("myself", "lp.width："+lp.width+" lp.height :"+lp.height);
		
		                surfaceView.setLayoutParams(lp);
						mediaPlayer.start();
						// A watcher starts only if none is running, so repeated prepares do not
						// stack progress threads.
						if (watchProgress == null || !watchProgress.isAlive())
							(watchProgress = new WatchProgress()).start();
					}
				});
	}
	
	private void replay(){
		try {
			// Restarts from 10 ms; if the player is unusable, falls back to a full reload through
			// PlayThread, as prepare() blocks.
			mediaPlayer.seekTo(10);
			mediaPlayer.start();
			isPause = false;
			mRecordPlay.setVisibility(View.INVISIBLE);
			if (watchProgress == null || !watchProgress.isAlive())
				(watchProgress = new WatchProgress()).start();
		} catch (Exception e) {
			e.printStackTrace();
			new PlayThread().start();
		}
	}
	
	/**
	 * Each teardown call sits in its own try, so a call that is invalid in the player's current
	 * state does not skip reset(); only after reset() does the player accept a new data source.
	 */
	private void play() {
		try {
			mediaPlayer.seekTo(10);
		} catch (Exception e1) {
		}
		try {
			mediaPlayer.pause();
		} catch (Exception e) {
		}
		try {
			mediaPlayer.stop();
		} catch (Exception e1) {
		}
		try {
			mediaPlayer.reset();
		} catch (Exception e) {
		}
		try {
				Log.i("myself", "filePath:"+filePath);
			    mediaPlayer.setDataSource(filePath);
			    Log.i("myself", "after setDataSource");
			    mediaPlayer.setDisplay(surfaceHolder);
			    Log.i("myself", "after setDisplay");
			    // prepare() blocks until the stream is ready, which is why this runs on
			    // PlayThread; once it finishes, onPrepared starts playback.
			    mediaPlayer.prepare();
			    Log.i("myself", "after prepare");
		} catch (Exception e) {
			Log.i("myself", "播放过程中出现了错误哦" + e);
		}
	}

	/**
	 * When playing, it pauses and shows the play overlay; when paused, it resumes and hides the
	 * overlay.
	 */
	private void start_pause() {
		Log.i("myself", "now 点击了 start_pause:"+filePath);
		try {
			if (!isPause) {
				Log.i("myself", "mRecordPlay.setVisibility(View.VISIBLE)");
				mediaPlayer.pause();
				mRecordPlay.setVisibility(View.VISIBLE);
				isPause = true;
			} else {
				Log.i("myself", "mRecordPlay.setVisibility(View.INVISIBLE)");
				isPause = false;
				mediaPlayer.start();
				
				mRecordPlay.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called from onPause; unlike start_pause, it leaves the overlay as it is.
	 */
	private void pause() {
		Log.i("myself", "点击了暂停按钮");
		try {
			mediaPlayer.pause();
			isPause = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	protected void onPause() {
		super.onPause();
		pause();
	}

	protected void onDestroy() {
		super.onDestroy();
		try {
			// The player is not reused after this; onCreate is the only place a new one is made.
			mediaPlayer.release();
		} catch (Exception e) {
		}
	}

	protected void onStart() {
		super.onStart();
	}

	public class PlayThread extends Thread {
		@Override
		public void run() {
			// Polls every 10 ms until surfaceCreated has run, because setDisplay needs a live
			// holder, then waits a further 30 ms.
			try {
				//保证surface重新加载完
				while(!isSurfaceCreated){
					Thread.sleep(10);
				}
				Thread.sleep(30);
				// start_pause flips the flag and the player first, and isPause is then forced to
				// false before play() reloads the source, whatever its value was before.
				start_pause();
				isPause = false;
				play();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public class WatchProgress extends Thread {
		@Override
		public void run() {
			try {
				// Only an exception ends this loop, for example once the player is released. replay()
				// and onPrepared start a new one only when the last has ended.
				while (true) {
					Thread.sleep(10);
					if (mediaPlayer.isPlaying()) {
						if(isFromMeiPai){
							// progress shown 1200 ms ahead; playback stops 1200 ms before the end
							seekbar.setProgress(mediaPlayer.getCurrentPosition()+1200);
							// Example: with mDuration at 30000, the player pauses once the
							// position passes 28800 ms.
							if( mediaPlayer.getCurrentPosition() > mDuration-1200){
								mediaPlayer.pause();
								isPause = true;
							}
						} else {
							seekbar.setProgress(mediaPlayer.getCurrentPosition());
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i("myself", "surfaceHolder被销毁了");
		try {
			if (mediaPlayer != null) {
				// Detaching keeps the player from drawing to a surface that no longer exists;
				// surfaceCreated attaches the new one.
				mediaPlayer.setDisplay(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.i("myself", "surfaceHolder被create了");
		isSurfaceCreated = true;
		mediaPlayer.setDisplay(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.i("myself", "surfaceHolder被改变了");
	}
	class SendDataThread extends Thread {
		String url = "";
		String postStr = "";

		HttpURLConnection con = null;

		public SendDataThread(String url, String postStr) {
			this.url = url;
			this.postStr = postStr;
		}

		public void run() {
			// Reply bytes gather here; reading stops once more than 9240 bytes are held, and one
			// read adds at most 300 bytes, so at most 9540 of the 10240 bytes are used.
			byte[] temp_byte = new byte[10240];
			Message msg = new Message();
			msg.what = 1;

			boolean isFinish = false;
			// There are at most two attempts, and a success ends the loop; if both fail, msg.obj
			// holds the error text of the last attempt.
			for (int attemptsLeft = 2; attemptsLeft > 0 && !isFinish; attemptsLeft--) {
				try {
					// 1 设置该服务器请求的URL地址
					URL url_con = new URL(url);
					// 2创建请求连接对象
					con = (HttpURLConnection) url_con.openConnection();
					// 3 请求的一些属性的属性的设置
					con.setDoOutput(true);
					con.setRequestMethod("GET");
					con.setRequestProperty("Connection", "Close");
					con.setRequestProperty("Cache-Control", "no-cache");
					con.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded");
					con.setUseCaches(false);
					// 4 建立到该服务器指定的 URL的连接，建立连接

					con.connect();
					// 5 获取输入流
					InputStream in = con.getInputStream();
					int count_all = 0;
					// 6 循环读取服务器返回的数据
					byte[] temp_by = new byte[300];
					int count = 0;
					while ((count = in.read(temp_by)) > 0) {
						System.arraycopy(temp_by, 0, temp_byte, count_all,
								count);
						count_all = count_all + count;
						if (count_all > 9240) {
							break;
						}
					}
					// The reply is decoded as GBK, using only the bytes that were actually read.
					msg.obj = new String(temp_byte, 0, count_all, "GBK");
					isFinish = true;
				} catch (Exception e) {
					msg.obj = "请求数据失败，错误信息:" + e;
				} finally {
					// 关闭连接
					try {
						con.disconnect();
					} catch (Exception e) {
					}
				}
			}

			// Each thread sends exactly one message, after its attempts end, whether they
			// succeeded or not.
			mHandler.sendMessage(msg);
		}
		
	}
	/**
	 * This is created while the activity is built on the main thread, so handleMessage runs there
	 * and may touch views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.what == 1) {
					// Expects "url~`description"; with fewer parts (or a failed request) the spinner
					// stops and a toast says so.
					String[] ret_array = ((String) msg.obj).split("~`");
					String filePath = ret_array[0];
					String desp = ret_array[1];
					// Trimmed so that whitespace or a newline around the reply does not become
					// part of the data source path.
					ShowImgActivity.this.filePath = filePath.trim();
					descView.setText(desp+"");
					
					//播放
					new PlayThread().start();
				} 
			} catch (Exception e) {
				progressBar.setVisibility(View.GONE);
				android.widget.Toast.makeText(ShowImgActivity.this, "请求数据失败", android.widget.Toast.LENGTH_SHORT).show();
			}
		}
	};

}
