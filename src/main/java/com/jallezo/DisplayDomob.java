/*
 * Shows a banner ad inside the activity's R.id.adcontainer view, first through a TTAdSdk express
 * banner and, if that load fails, through a GDT UnifiedBannerView. The constructor calls the
 * static getCanAd gate, which checks a stored run count and Main.cityByIp, and only when it passes
 * does initBanner run. initBanner initialises TTAdSdk once per process through the static
 * initCSJAD flag. When the TTAdSdk load reports an error, its callback hands over to initBannerGDT
 * if csj2gdt is set and no ad has shown yet. The static adOK flag is reset on each construction,
 * set true by the show, render-success and receive callbacks, and set false on render failure or a
 * GDT no-ad.
 */
package com.jallezo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class DisplayDomob {
	
	/**
	 * Shared by every instance and callback: it stays false until an ad from either SDK shows or
	 * renders, and the TTAdSdk error path reads it to decide whether to fall back to GDT.
	 */
	public static boolean adOK = false;
	/**
	 * When true, a TTAdSdk load error switches to the GDT banner.
	 */
	public static boolean csj2gdt = true;
	/**
	 * Set once the user picks a dislike reason on the TTAdSdk banner.
	 */
	public static boolean dislike = false;
	public static String adId = "YOUR_GDT_APP_ID";
	private int type = 1;
	TTAdNative mTTAdNative;
	String TAG="myself";
	UnifiedBannerView bv2;
	/**
	 * When true, a GDT no-ad callback clears adOK.
	 */
	public boolean banner2Native=true;
	
	Context context=null; 
	private Context now_context = null;
	/**
	 * context must be an Activity whose layout holds R.id.adcontainer, because it is cast and
	 * searched before loading; if getCanAd refuses, bannerContainer stays null and nothing loads.
	 */
	public DisplayDomob(Context context){
		Util.debug("initBanner DisplayDomob1");
		this.context=context;
		DisplayDomob.adOK=false;
		// Normalising to an empty string keeps the indexOf checks from failing on null.
		if(Main.cityByIp==null)
			Main.cityByIp="";
		if (!getCanAd(context)){
			Util.debug("initBanner not getCanAd 300");
			return ;
		}
		Activity mainActivity=(Activity)context;
		bannerContainer = (ViewGroup) mainActivity.findViewById(R.id.adcontainer);
		Util.debug("initBanner DisplayDomob 322");
		initBanner(mainActivity);
	}
	
	/**
	 * adType is not read; the banner work happens in a new DisplayDomob built from context alone.
	 */
	public DisplayDomob(Context context,int adType ){
		Util.debug("initBanner DisplayDomob0");
		new DisplayDomob(context);
	}
	
	/**
	 * Returns false in two cases: Main.cityByIp contains one of the first three city names while
	 * MainGroup.type is 4 or 10, or it contains one of the five listed names while the stored run
	 * count is below 10. Otherwise it returns true. Any exception, such as a non-numeric run
	 * count, is logged and the method still returns true. Example: a run count of 3 with a listed
	 * city gives false, while a count of 10 passes that check.
	 */
	public static boolean getCanAd(Context context){
		DisplayDomob.adOK=false;
		try{
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// MainGroup counts the runs under this key.
			String RUNCOUNTKEY="runCount";
	        SharedPreferences sp = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
	        // The count is stored as a string, defaulting to "0", and parsed with Long.parseLong
	        // below.
	        String sRunCount = sp.getString(RUNCOUNTKEY, "0");
	       if (sRunCount==null)
	    	   sRunCount="0";
	       long runCount=Long.parseLong(sRunCount);
	       long curDate=Long.parseLong(Util.GetCurDatetime());
		   if(curDate<MainGroup.dateFlag){
			   Util.debug("  initBanner DisplayDomob 0 "+MainGroup.dateFlag);
			}
		   if(Main.cityByIp==null)
			   Main.cityByIp="";
		   Util.debug("initBanner DisplayDomob cityByIp "+Main.cityByIp+Util.getAppName(context));
		   if(Main.cityByIp.indexOf("南京")>=0&&MainGroup.type==8 ){
			    Util.debug("nj initBanner DisplayDomob 21");
		   }
		   if( (Main.cityByIp.indexOf("南京")>=0||Main.cityByIp.indexOf("西安")>=0
				   ||Main.cityByIp.indexOf("深圳")>=0)
				   &&(MainGroup.type==4 ||MainGroup.type==10)){
			   Util.debug("nj initBanner DisplayDomob 21");
			   return false;
		   }
			Util.debug("initBanner DisplayDomob21");
		   if( (Main.cityByIp.indexOf("深圳")>=0||
				   Main.cityByIp.indexOf("东莞")>=0||
				   Main.cityByIp.indexOf("北京")>=0||
				   Main.cityByIp.indexOf("广州")>=0||
				   Main.cityByIp.indexOf("上海")>=0)&&runCount<10){
			   Util.debug("initBanner  DisplayDomob31");
			   return false;
		   }
		}catch(Exception e){
			e.printStackTrace();
			Util.debug("initBanner DisplayDomob"+e);
		}
		return true;
	}
	
	/**
	 * Divides pixels by display density and rounds half up; for example, 1080 px at density 3.0
	 * gives 360.5, which truncates to 360.
	 */
	public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
	
	/**
	 * Filled from preferences only while empty, so later banners in the same process reuse the
	 * first list read even if the preference changes.
	 */
	public static List<String>mAdUnitIds=new ArrayList<>();
    public static long retry=0;
	/**
	 * Set as soon as TTAdSdk.init returns without an exception, before start reports success or
	 * failure, so initialisation is attempted once per process.
	 */
	public static boolean initCSJAD=false;
	private void initCSJ(Context context) {
		try {
			// Location access and alist are disabled through the custom controller.
			TTAdConfig config = new TTAdConfig.Builder()
					.appId("YOUR_CSJ_APP_ID")
					.appName("家常菜谱大全")
					.titleBarTheme(1)
					.allowShowNotify(true)
					.debug(false)
					.directDownloadNetworkType(4, 3)
					.supportMultiProcess(false)
					.customController(new TTCustomController() {

						@Override
						public boolean isCanUseLocation() {
							return false;
						}

						@Override
						public boolean alist() {
							return false;
						}
					})
					.build();
			TTAdSdk.init(context, config);
			TTAdSdk.start(new TTAdSdk.Callback() {
	            @Override
	            public void success() {
	            	Util.debug("初始化穿山甲  success: " + TTAdSdk.isInitSuccess());
	            }

	            @Override
	            public void fail(int code, String msg) {
	            	Util.debug("初始化穿山甲 fail:  code = " + code + " msg = " + msg);
	            }
	        });
			initCSJAD=true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Looked up in the constructor; both SDKs add their ad views here, and the container is
	 * cleared before each add.
	 */
	ViewGroup bannerContainer;
	/**
	 * Loads an express banner from a code id picked at random from the comma-separated
	 * csj_bannerID20 preference, or a default id when it is missing. The banner is sized to the
	 * screen width in dp and 75 dp high. Results arrive asynchronously in the listener below.
	 */
	private void initBanner(final Activity context){
		if(!initCSJAD)
			initCSJ(context);
		try{
			mTTAdNative = TTAdSdk.getAdManager().createAdNative(context.getApplicationContext());
			DisplayMetrics dm = new DisplayMetrics();
			context.getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenWidthDp = px2dip(context,dm.widthPixels);
			String csjBannerIds = Util.getPreferences(context, "csj_bannerID20");
			if(csjBannerIds == null) {
				csjBannerIds = "YOUR_CSJ_BANNER_ID";
			}
			String[] split = csjBannerIds.split(",");
			if (mAdUnitIds.size() == 0) {
                for (int i = 0; i < split.length; i++) {
                    mAdUnitIds.add(split[i]);
                }
            }
			// Picks a uniformly random index in [0, size); with the ids "a,b", each is chosen
			// about half the time.
			String mAdUnitId=mAdUnitIds.get(new Random().nextInt(mAdUnitIds.size()));
			AdSlot adSlot = new AdSlot.Builder()
					.setCodeId(mAdUnitId)
					.setSupportDeepLink(true)
					.setAdCount(2)
					.setExpressViewAcceptedSize(screenWidthDp, 75)
					.build();
			Util.debug("adSlot Builder mAdUnitId : "+mAdUnitId);
			mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
				@Override
				public void onError(int code, String s) {
					Util.debug("onError code : "+code+" message:"+s);
					try {
						Util.debug("穿山甲 loadBannerExpressAd error : " + code + ", " + s);
						HashMap<String, String> map = new HashMap<>();
						map.put("onError", code+s);
						if(csj2gdt){
							if(!DisplayDomob.adOK)
								initBannerGDT(context);
							mTTAdNative=null;
						}
					} catch (Exception e) {
						e.printStackTrace();
						Util.debug("  loadBannerExpressAd error : " + e);
					}
				}

				@Override
				public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
					Util.debug("onNativeExpressAdLoad : "+ads);
					if (ads == null || ads.size() == 0) {
						return;
					}
					mTTAd = ads.get(0);
	                mTTAd.setSlideIntervalTime(20*1000);
	                bindAdListener(mTTAd,context);
	                try {
						bannerContainer.removeAllViews();
					} catch (Exception e) {
					}
	                // render leads to onRenderSuccess or onRenderFail in bindAdListener, and
	                // onRenderSuccess is where the view is actually added.
	                mTTAd.render();
	                mTTAd.setDislikeCallback( context, new TTAdDislike.DislikeInteractionCallback() {
	                    @Override
	                    public void onSelected(int position, String value,boolean enforce) {
	                    	Util.debug("setDislikeCallback"+value);
	                    	mTTAd.render();
	                    	dislike=true;
	                    	try {
	                    		bannerContainer.setVisibility(View.INVISIBLE);
			                	bannerContainer.removeAllViews();
			                	mTTAd.destroy();
	                    	} catch (Exception e) {
	                    	}
	                    }
	                    @Override
	                    public void onCancel() {
	                    }
	                    public void onRefuse() {
	                    }
	                    @Override
	                    public void onShow() {

	                    }
	                });
				}
			});
		}catch(Exception e){
			e.printStackTrace();
			Util.debug(""+e);
		}
	}
	private TTNativeExpressAd mTTAd;
	/**
	 * onAdShow and onRenderSuccess set adOK true and onRenderFail sets it false. onRenderSuccess
	 * replaces the container's content with the rendered view.
	 */
	private void bindAdListener(TTNativeExpressAd mTTAd,Context context) {
		mTTAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
			@Override
			public void onAdClicked(View view, int type) {
				try {
					HashMap map = new HashMap();
					map.put("onAdClicked：", Util.GetCurDatetime() );
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onAdShow(View view, int type) {
				Util.debug("onAdShow");
				DisplayDomob.adOK=true;
				try {
					HashMap map = new HashMap();
					map.put("onShow：", Util.GetCurDatetime() );
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onRenderFail(View view, String msg, int code) {
				DisplayDomob.adOK=false;
				Util.debug("onRenderFail");
				try {
					HashMap map = new HashMap();
					map.put("onError", code+msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onRenderSuccess(View view, float width, float height) {
				Util.debug("onRenderSuccess");
				try {
					bannerContainer.removeAllViews();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					DisplayDomob.adOK=true;
					try {
						bannerContainer.addView(view);
					} catch (Exception e) {
						e.printStackTrace();
					}
					Util.debug("onRenderSuccess");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Only download-type ads get a download listener
		if (mTTAd.getInteractionType() != 4) {
            return;
        }
		mTTAd.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {

            }

            @Override
            public void onInstalled(String fileName, String appName) {
            }
        });
	}
	
	/**
	 * Becomes true only when GDTAdSdk.start reports success; until then, each call runs the SDK
	 * setup again.
	 */
	public static boolean initGDT=false;
	/**
	 * Sets up the GDT SDK with conversion and install-status collection turned off. It then
	 * destroys any previous UnifiedBannerView and builds a new one for a position id picked at
	 * random from the bannerID20 preference. The view is added to bannerContainer right after
	 * loadAD, before onADReceive fires, using getUnifiedBannerLayoutParams for its size.
	 */
	private void initBannerGDT(Context context){
		if(!initGDT)
		try {
			Map<String, Boolean> map = new HashMap<>();
			map.put("mac_address", false);
			map.put("hieib", false);
			//取消转化优化推荐信息收集
			GlobalSetting.setConvOptimizeInfo(map);
			//取消App安装状态上报
			GlobalSetting.setEnableCollectAppInstallStatus(false);
			GDTAdSdk.initWithoutStart(context, adId);
			GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
				@Override
				public void onStartSuccess() {
					initGDT=true;
				}

				@Override
				public void onStartFailed(Exception e) {
					Log.e("gdt onStartFailed:", e.toString());
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// The previous banner is destroyed before the new one replaces it in bv2.
			if(bv2!=null){
	    		try{
	    			bv2.destroy();
	    		}catch(Exception e){
	    			e.printStackTrace();
	    		}
			}
		    Log.d(TAG,  " adId "+adId);
			bannerID20_all=Util.getPreferences(context, "bannerID20");
	   			if(bannerID20_all==null)
	   				bannerID20_all="YOUR_GDT_BANNER_ID";
	   		String[] posIds = bannerID20_all.split(",");
	    	Random r = new Random();
			int index=r.nextInt(posIds.length);
			String posId=posIds[index];
			Util.debug("GDT bannerID20 "+posId);
		    
			bv2 = new UnifiedBannerView((Activity)context, posId, new UnifiedBannerADListener() {
		      @Override
		      public void onADReceive() {
		        Util.debug("GDT onADReceive ");
		        bannerContainer.setBackgroundColor(Color.WHITE);
		        DisplayDomob.adOK=true;
		      }
		      @Override
		      public void onNoAD(AdError adError) {
		    	  // adId and the full id list are logged together to show which ids returned no
		    	  // ad.
		    	  String errMsg = "onNoAD AdError:" + adError.getErrorCode() + " " + adError.getErrorMsg()
		    			  + " adId:" + adId + "--" + bannerID20_all;
		    	  Util.debug(errMsg);
		    	  if(banner2Native)
		    		  DisplayDomob.adOK=false;
		      }
		      @Override
		      public void onADClosed() {
		      }
		      @Override
		      public void onADLeftApplication() {
		      }
		      @Override
		      public void onADExposure() {
		      }
		      @Override
		      public void onADClicked() {
		      }
			public void onADOpenOverlay() {
				
			}
			public void onADCloseOverlay() {
				
			}
		    });
		    bv2.loadAD();
		    FrameLayout.LayoutParams unifiedBannerLayoutParams = getUnifiedBannerLayoutParams((Activity)context);
		    try {
		    	bannerContainer.removeAllViews();
			} catch (Exception e) {
				e.printStackTrace();
			}
		    bannerContainer.addView(bv2, unifiedBannerLayoutParams);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses the full screen width and a height of width/6.4, a 640:100 ratio; for example, 1080 px
	 * wide gives round(168.75) = 169 px.
	 */
	private FrameLayout.LayoutParams getUnifiedBannerLayoutParams(Activity mainActivity) {
	    Point screenSize = new Point();
	    mainActivity.getWindowManager().getDefaultDisplay().getSize(screenSize);
	    return new FrameLayout.LayoutParams(screenSize.x,Math.round(screenSize.x/6.4F));
	}
	/**
	 * Holds the raw id list last read so that onNoAD can log it.
	 */
	String bannerID20_all="";
	
}
