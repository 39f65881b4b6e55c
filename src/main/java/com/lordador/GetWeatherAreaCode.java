/*
 * Fetches a weather forecast for one area code on a background thread and posts the parsed result
 * to a Handler. run() retries the fetch. Then, chosen by getInfoFromPath, it either scrapes an
 * HTML page read over a raw socket (getData, getWeatherContent, getWeatherIndex) or splits a
 * delimited reply from a POST to the Main.pref server (getDataFromServer, getWeatherContent1,
 * getWeatherIndex1). Seven day entries go into the shared weatherMap under keys "1" to "7", and
 * the index values go into weatherIndex; one WeatherAll carries both. The HTML scrapers chain
 * getMiddleContent calls, each starting where the previous match ended.
 */
package com.lordador;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jallezo.Main;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.TreeMap;

public class GetWeatherAreaCode extends Thread{
	/**
	 * Last parsed index set; run() assigns it and copies it into the WeatherAll that is sent, and
	 * it is null after an HTML index parse that throws.
	 */
	public WeatherIndex weatherIndex;
	/**
	 * Day slots keyed "1" to "7"; string keys still sort in day order because each key is a single
	 * digit.
	 */
	public TreeMap weatherMap = new TreeMap();
	/**
	 * Copied into Message.what so the receiving Handler can tell this request's result from
	 * others.
	 */
	int what=0;
	String TAG="myself22";
	/**
	 * 0 selects the socket fetch and HTML scraping; any other value selects the server POST and
	 * delimited parsing. It starts at 1.
	 */
	int getInfoFromPath=1;
	/**
	 * Holds the area code, not a full URL: it is appended to the page path or sent as the addrGet
	 * parameter.
	 */
	String resultUrl="";
	Context context;
	Handler mHandler;
	
	/**
	 * Only stores its arguments; nothing is fetched until the thread is started.
	 */
	public GetWeatherAreaCode(Context mContext, Handler mHandler , String resultUrl , int what){
		this.context=mContext;
		this.mHandler=mHandler;
		this.what=what;
		this.resultUrl=resultUrl;
		
	}
	public void run(){
		try{
			// Created before any fetch so that a WeatherAll is posted even when nothing could be
			// parsed.
			WeatherAll weatherAll=new WeatherAll();
			Log.d(TAG,"run1");
	    	String area_code = resultUrl;
	  
	        HashMap mapData = new HashMap();
	    	try{
	    	mapData.put(area_code, "");
	        mapData.put("addrGet", area_code);
	        }catch(Exception e){
	        	e.printStackTrace();
	        }
	    	
	    	// A null area code falls back to a fixed default page name.
	    	if(area_code == null){
	    		Log.d(TAG,"url is  null");
	            area_code = "101010100.shtml"; 
	        }
	    	Log.d(TAG,"run2");
	    	// An empty area code skips the fetch and posts no message at all, so the Handler gets
	    	// no reply.
	    	if(area_code.length()>0){
	          try{
				long runNum =1;
				String data="";
	            // Makes at most 20 attempts: runNum is k during attempt k, and after a failed 20th
	            // it becomes 21 and the loop ends before sleeping, so at most 19 sleeps of 10 s
	            // (190 s) are spent waiting.
	            do {
	            	// A thrown fetch leaves data as it was before the attempt, so a first attempt
	            	// that throws keeps the empty string.
	            	try{
	            		if(getInfoFromPath==0)
	                    	data = getData("www.weather.com.cn", 80, "/weather/"+area_code);
	                    else
	            			data = this.getDataFromServer(Main.pref+"/weather/getWeather.jsp?channel=menu&addrGet="+area_code,area_code);
	                    	
	                }catch(Exception e){
	                	e.printStackTrace();
	                }
	            	
	    			// From the second attempt on, a short reply triggers a connectivity check
	    			// whose outcome is only logged; it does not change the retry.
	    			if(data.length()<20&&runNum>1){
	    				ConnectivityManager connectivityManager=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    				boolean netAvailable=false;

	    				// getActiveNetworkInfo can return null when no network is active, hence
	    				// the check before calling isAvailable.
	    				if(connectivityManager.getActiveNetworkInfo()!=null)
	    					netAvailable=(connectivityManager.getActiveNetworkInfo().isAvailable());
	    				Log.d("myself","GetWeatherAreaCode,netAvailable:"+netAvailable);
	    				
	    				if(netAvailable)
	    					Log.d(TAG,"old MainMyQuery.pref:"+Main.pref+" ");
	    					
	    			}
	            	// More than 10 characters counts as a reply; anything shorter is retried.
	            	if(data.length()>10)
	            		break;
	            	runNum++;
	            	if(runNum>20)
	            		break;
					// An interrupt here throws out of the loop to the catch below, which skips
					// posting the message.
					Thread.sleep(10000);
					Log.d(TAG,"retry:"+runNum);
					
				} while (true);
	            Log.d(TAG,"data:"+data);
	            
	            // Any non-empty reply is parsed, even after the retries ran out. An empty one, or a
	            // page with a day missing, leaves weatherAll's days empty, but it is still sent.
	            if(data.length()>0){

	            	if(getInfoFromPath==0){
	            		// HTML path: getWeatherContent returns null when its day marker is missing
	            		// or parsing throws.
	            		Weather weatherdata=this.getWeatherContent(data,1);
	            		// if day 1 is missing or not today, day 2 becomes the first entry
		            	Date d = new Date();
		            	// Pattern "d" gives the day of month without padding, e.g. "8" on the 8th;
		            	// indexOf is a substring test, so "8" also matches a date of "18日", and
		            	// day 1 is then kept.
		            	SimpleDateFormat sdf = new SimpleDateFormat("d");
		            	String str = sdf.format(d);
		            	if(weatherdata==null||weatherdata.date.indexOf(str)==-1)
	            			weatherdata=this.getWeatherContent(data,2);
					    // When the fallback was taken, slots "1" and "2" both hold day 2.
					    weatherMap.put("1", weatherdata);
					    weatherMap.put("2", this.getWeatherContent(data,2));
					    weatherMap.put("3", this.getWeatherContent(data,3));
					    weatherMap.put("4", this.getWeatherContent(data,4));
					    weatherMap.put("5", this.getWeatherContent(data,5));
					    weatherMap.put("6", this.getWeatherContent(data,6));
					    weatherMap.put("7", this.getWeatherContent(data,7));
					    // Null if the index scrape throws; weatherAll then carries null.
					    weatherIndex =  this.getWeatherIndex(data);
					    
					    // A single null day drops the whole map: weatherAll keeps the map it was
					    // built with, while the index is still set.
					    if(!weatherMap.containsValue(null))
					    	weatherAll.weatherMap=weatherMap;
					    weatherAll.weatherIndex=weatherIndex;
	            	}else{
						    // Server path: slots "1" to "7" take day records 0 to 6.
						    // getWeatherContent1 never returns null, so a bad record yields a
						    // Weather with unset fields instead of dropping the map.
						    weatherMap.put("1", this.getWeatherContent1(data,0));
						    weatherMap.put("2", this.getWeatherContent1(data,1));
						    weatherMap.put("3", this.getWeatherContent1(data,2));
						    weatherMap.put("4", this.getWeatherContent1(data,3));
						    weatherMap.put("5", this.getWeatherContent1(data,4));
						    weatherMap.put("6", this.getWeatherContent1(data,5));
						    weatherMap.put("7", this.getWeatherContent1(data,6));
						    weatherIndex =  this.getWeatherIndex1(data);
						    
						    weatherAll.weatherMap=weatherMap;
						    weatherAll.weatherIndex=weatherIndex;
	            		
	            	}
	            	
	            }
			    
	     	    // Reached after every loop that ran, whether or not anything parsed.
	     	    Message message=new Message();
	     	    message.what=what;

			    message.obj=weatherAll;
			    mHandler.sendMessage(message);
			    Log.d(TAG,"sendMessage");
				
			}catch(Exception e){
			 	e.printStackTrace();
			 }
	    	}
	    	
		}catch(Exception e){
			e.printStackTrace();
		}
	   
    	
	}
	/**
	 * Splits the reply on "!\r\n" and reads the second part as 20 "~~"-separated values, assigned
	 * by position in the order below. With fewer values, the index error is caught: fields already
	 * assigned stay set and the rest stay unset. A WeatherIndex is returned in every case.
	 */
	private WeatherIndex getWeatherIndex1(String data) {
		WeatherIndex weatherIndex=new WeatherIndex();
        String [] weatherIndexs;
        
        try{
	        // A reply without a second part returns an empty WeatherIndex.
	        String[] replyParts = data.split("!\r\n");
	        if(replyParts!=null)
	        	if(replyParts.length>=2)
	        if(replyParts[1]!=null){
	        	weatherIndexs = replyParts[1].split("~~");
	        		if(weatherIndexs!=null)
	        		{
	        		int indexNum=0;
	        		weatherIndex.astemizolIndex=weatherIndexs[indexNum++];
	        		weatherIndex.airDiffusionIndex=weatherIndexs[indexNum++];	
	        		weatherIndex.coldIndex=weatherIndexs[indexNum++];	
	        		weatherIndex.ultravioletIndex=weatherIndexs[indexNum++];
	        		weatherIndex.clothesIndex=weatherIndexs[indexNum++];
	        		weatherIndex.comfortIndex=weatherIndexs[indexNum++];
	        		weatherIndex.makeupIndex=weatherIndexs[indexNum++];
	        		weatherIndex.hairIndex=weatherIndexs[indexNum++];
	        		weatherIndex.washCarIndex=weatherIndexs[indexNum++];
	        		weatherIndex.roadIndex=weatherIndexs[indexNum++];
	        		weatherIndex.trafficIndex=weatherIndexs[indexNum++];
	        		weatherIndex.tourIndex=weatherIndexs[indexNum++];
	        		weatherIndex.sportIndex=weatherIndexs[indexNum++];
	        		weatherIndex.morningExerciseIndex=weatherIndexs[indexNum++];
	        		weatherIndex.fishingIndex=weatherIndexs[indexNum++];
	        		weatherIndex.boatIndex=weatherIndexs[indexNum++];
	        		weatherIndex.appointmentIndex=weatherIndexs[indexNum++];
	        		weatherIndex.shoppingIndex=weatherIndexs[indexNum++];
	        		weatherIndex.shineIndex=weatherIndexs[indexNum++];
	        		weatherIndex.umbrellaIndex=weatherIndexs[indexNum++];
	        		}
	        		
	        	}
        }catch(Exception e){
        	e.printStackTrace();
        }
        return weatherIndex;
	}

	/**
	 * Splits the reply on "!\r\n", takes the first part, splits it on "p\r\n" into day records and
	 * splits record dataNum on "~~". Fields 1 to 10 are date, chinaDate, four daytime values and
	 * four night values. The reply must still have a second part, or nothing is read.
	 */
	private Weather getWeatherContent1(String data, int dataNum){
		Log.d(TAG,"getWeatherContent1:"+dataNum);
    	
    	Weather weather = new Weather();
        try{
        	int indexNum=0;
	        String[] weekWeather = data.split("!\r\n");
	        if(weekWeather!=null)
	        	if(weekWeather.length>=2)
	        if(weekWeather[0]!=null){
	        	String[] weather_data = weekWeather[0].split("p\r\n");
	        	if(weather_data!=null){
	        		// A dataNum past the last record throws, and the catch below returns a Weather
	        		// with no fields set.
	        		String[] weatherData = weather_data[dataNum].split("~~");
	        		if(weatherData!=null){

	    	        	// Starting at 1 skips the first field of each record; e.g. record
	    	        	// "a~~b~~c..." gives date "b" and chinaDate "c".
	    	        	indexNum=1;
	        			weather.date=weatherData[indexNum++];
	        			weather.chinaDate=weatherData[indexNum++];

	        			weather.dayWeather=weatherData[indexNum++];
	        			weather.dayTemperature=weatherData[indexNum++];
	        			weather.dayWindOrient=weatherData[indexNum++];
	        			weather.dayWindStrong=weatherData[indexNum++];
	        			
	        			weather.nightWeather=weatherData[indexNum++];
	        			weather.nightTemperature=weatherData[indexNum++];
	        			weather.nightWindOrient=weatherData[indexNum++];
	        			weather.nightWindStrong=weatherData[indexNum++];      			
	        		}
	        		
	        	}
	        }
	        
        }catch(Exception e){
        	e.printStackTrace();
        }
        return weather;
    }
	/**
	 * POSTs an empty body to url and decodes up to about 10 KB of the reply as gb2312. Any failure
	 * during the request or read gives "", and the finally block disconnects on every exit.
	 */
	private String getDataFromServer(String url , String address){
        //和服务器交互
        HttpURLConnection huc=null;
        InputStream in;
        String ret="";
        try {
        	// Chunks of up to 100 bytes are copied into buf. The loop stops once more than 10140
        	// bytes are in, so at most 10140 + 100 = 10240 bytes are stored, exactly buf's length;
        	// longer replies are cut off.
        	byte[] buf = new byte[10240];
        	byte[] buf1 = new byte[100];
        	int startPos=0;

        	huc=(HttpURLConnection) (new URL(url)).openConnection();
        	{
        	try{

        		huc.setConnectTimeout(40000);

           		huc.setDoOutput(true);
        		huc.setRequestMethod("POST");
        		Log.d(TAG, "1");
        		{
        			// Close asks the server to drop the connection after the reply, which ends the
        			// read at end of stream.
        			huc.setRequestProperty("Connection", "Close"); 
        			huc.setRequestProperty("Cache-Control", "no-cache"); 
        			huc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded"); 

        			Log.d(TAG, "2");
        			huc.setRequestProperty("User-Agent","Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1; Trident/4.0; QQDownload 687; .NET CLR 2.0.50727; .NET CLR 1.1.4322; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)"); 
        			huc.setUseCaches(false);   

            		// Writing and flushing the zero-length body sends the request before the
            		// response is read.
            		huc.getOutputStream().write("".getBytes());
        			huc.getOutputStream().flush();
        		
        			Log.d(TAG, "22");
        			in = huc.getInputStream();

               	int available=0;

              		 	// read returns -1 at end of stream, which ends the loop.
              		 	while((available = (in.read(buf1)))>0){
						  	System.arraycopy(buf1, 0, buf, startPos, available);
						  	
						  		startPos+=available;

						  	if(startPos>10140){
						  		break;
						  	}
						  
               		}
              		 	try{
               		// Only the startPos bytes actually received are decoded.
               		ret = new String(buf, 0, startPos, "gb2312");
              		 	}catch(Exception e){
              		 		e.printStackTrace();
              		 		ret="";
              		 	}
        		}
    		
        	}catch(Exception e){
        		// a failed request yields an empty result
        	}
        	}
        	return ret;
        	

        } catch(Exception e) {
        	try{
        		// huc is null when the URL could not be opened; the resulting exception is
        		// swallowed.
        		huc.disconnect();
        	}catch(Exception ee){
        	}
        	
        	return "";
        }finally{
        	try{
        	huc.disconnect();
        	}catch(Exception ee){
        	}
        }
	}

	/**
	 * Sends a hand-built HTTP/1.0 GET over a plain socket and returns the whole response decoded
	 * as UTF-8, status line and headers included. The Host header is fixed whatever server is
	 * passed. On failure it closes the socket and rethrows, so run() counts the attempt as failed.
	 */
	private String getData(String server,int port , String file)throws Exception
	{
	    String request="GET "+file+" HTTP/1.0\r\n";
		      request+="Host: www.weather.com.cn\r\n";
		      request+="User-Agent: Wget/1.11.4.Red.Hat.modified\r\n";
		      request+="Content-Type: text/xml; charset=utf-8\r\n";
		      request+="Accept: */*\r\n"; 
		      // The blank line ends the header block; with HTTP/1.0 and Close the server ends the
		      // stream after the body, which lets the read loop reach -1.
		      request+="Connection:   Close\r\n\r\n"; 
	    //和服务器交互
	    InputStream in;
	    Socket s=null;
	    try {

	    	int startPos=0;
		    String ret="";
		    s = new Socket(server,port);
		    // Each read may block at most 30 s before throwing.
		    s.setSoTimeout(30000);

		        in = s.getInputStream();

		        BufferedInputStream bin = new BufferedInputStream(in);
		        OutputStream os = s.getOutputStream();
		        BufferedOutputStream bos = new BufferedOutputStream(os);
		        

		        bos.write(request.getBytes());
		        bos.flush();
		        byte[] buf1 = new byte[512];
		        // Starts at 200 KB; a chunk is at most 512 bytes, so one doubling always makes
		        // room.
		        byte[] buf = new byte[200*1024];
		    	
		    	int size = 0;
				while ((size = bin.read(buf1)) != -1) {//循环读  
				  	if(startPos+size>buf.length)
				  		buf=Arrays.copyOf(buf, buf.length*2);
				  	System.arraycopy(buf1, 0, buf, startPos, size);
				  	startPos+=size;
				}
		   	 ret = "";
		   	 // An empty response returns "".
		   	 if(startPos>0){
		     byte[]buf_r=new byte[startPos];
		     System.arraycopy(buf, 0, buf_r, 0, startPos);
		     ret = new String(buf_r,"utf8");
		   	 }
		     bin.close();
		     in.close();
		     s.close();
			return ret;

	    } catch(Exception e) {
	    	try{
	    		// s is null if the Socket constructor failed; that NullPointerException is
	    		// swallowed.
	    		s.close();
	    	}catch(Exception ee){
	    	}
	    	throw e;
	    }


	}
	
	
	/**
	 * Scrapes each index by its page label through the helper below, giving "value,description"
	 * strings. A missing label yields "" for that field, not an error.
	 */
	private WeatherIndex getWeatherIndex(String data) {
		WeatherIndex weatherIndex=new WeatherIndex();
		try {
			int startPos=0;
			// The helper always searches from the start of data, so each label is found at its
			// first occurrence; the position passed along is only echoed back when a label is
			// missing.
			String[] weatherBeanStrings =this.getWeatherIndex(data, 0, "息斯敏过敏气象指数： <b class=\"red\">");
			startPos = Integer.parseInt(weatherBeanStrings[1]);
			weatherIndex.astemizolIndex=weatherBeanStrings[0];
			
			
			weatherBeanStrings =this.getWeatherIndex(data, Integer.parseInt(weatherBeanStrings[1]), "空气污染扩散条件指数： <b class=\"green\">");
			startPos = Integer.parseInt(weatherBeanStrings[1]);
			weatherIndex.airDiffusionIndex=weatherBeanStrings[0];
						
			weatherBeanStrings =this.getWeatherIndex(data, Integer.parseInt(weatherBeanStrings[1]), "中暑指数： <b class=\"green\">");
			startPos = Integer.parseInt(weatherBeanStrings[1]);
			weatherIndex.coldIndex=weatherBeanStrings[0];
			
			// If the text read for the first cold label contains "GMT" after position 0, it is
			// replaced by the text for the second cold label.
			if(weatherIndex.coldIndex.indexOf("GMT")>0){
				
				weatherBeanStrings =this.getWeatherIndex(data, Integer.parseInt(weatherBeanStrings[1]), "感冒指数： <b class=\"green\">");
				startPos = Integer.parseInt(weatherBeanStrings[1]);
				weatherIndex.coldIndex=weatherBeanStrings[0];
			
			}
							
			weatherBeanStrings =this.getWeatherIndex(data, Integer.parseInt(weatherBeanStrings[1]), "紫外线指数： <b class=\"red\">");
			startPos = Integer.parseInt(weatherBeanStrings[1]);
			weatherIndex.ultravioletIndex=weatherBeanStrings[0];
			
			weatherBeanStrings =this.getWeatherIndex(data, Integer.parseInt(weatherBeanStrings[1]), "穿衣指数： <b class=\"red\">");
			startPos = Integer.parseInt(weatherBeanStrings[1]);
			weatherIndex.clothesIndex=weatherBeanStrings[0];
			
			weatherBeanStrings =this.getWeatherIndex(data, Integer.parseInt(weatherBeanStrings[1]), "舒适度指数： <b class=\"green\">");
			startPos = Integer.parseInt(weatherBeanStrings[1]);
			weatherIndex.comfortIndex=weatherBeanStrings[0];
			
			weatherBeanStrings =this.getWeatherIndex(data, Integer.parseInt(weatherBeanStrings[1]), "化妆指数： <b class=\"green\">");
			startPos = Integer.parseInt(weatherBeanStrings[1]);
			weatherIndex.makeupIndex=weatherBeanStrings[0];
			
			weatherBeanStrings =this.getWeatherIndex(data, Integer.parseInt(weatherBeanStrings[1]), "美发指数： <b class=\"red\">");
			startPos = Integer.parseInt(weatherBeanStrings[1]);
			weatherIndex.hairIndex=weatherBeanStrings[0];
			
			weatherBeanStrings =this.getWeatherIndex(data, Integer.parseInt(weatherBeanStrings[1]), "洗车指数： <b class=\"red\">");
			startPos = Integer.parseInt(weatherBeanStrings[1]);
			weatherIndex.washCarIndex=weatherBeanStrings[0];
			
			weatherBeanStrings =this.getWeatherIndex(data, Integer.parseInt(weatherBeanStrings[1]), "路况指数： <b class=\"green\">");
			startPos = Integer.parseInt(weatherBeanStrings[1]);
			weatherIndex.roadIndex=weatherBeanStrings[0];
			
			weatherBeanStrings =this.getWeatherIndex(data, Integer.parseInt(weatherBeanStrings[1]), "交通指数： <b class=\"green\">");
			startPos = Integer.parseInt(weatherBeanStrings[1]);
			weatherIndex.trafficIndex=weatherBeanStrings[0];
			
			weatherBeanStrings =this.getWeatherIndex(data, Integer.parseInt(weatherBeanStrings[1]), "旅游指数： <b class=\"red\">");
			startPos = Integer.parseInt(weatherBeanStrings[1]);
			weatherIndex.tourIndex=weatherBeanStrings[0];
			
			weatherBeanStrings =this.getWeatherIndex(data, Integer.parseInt(weatherBeanStrings[1]), "运动指数： <b class=\"red\">");
			startPos = Integer.parseInt(weatherBeanStrings[1]);
			weatherIndex.sportIndex=weatherBeanStrings[0];
			
			weatherBeanStrings =this.getWeatherIndex(data, Integer.parseInt(weatherBeanStrings[1]), "晨练指数： <b class=\"green\">");
			startPos = Integer.parseInt(weatherBeanStrings[1]);
			weatherIndex.morningExerciseIndex=weatherBeanStrings[0];
			
			weatherBeanStrings =this.getWeatherIndex(data, Integer.parseInt(weatherBeanStrings[1]), "钓鱼指数： <b class=\"green\">");
			startPos = Integer.parseInt(weatherBeanStrings[1]);
			weatherIndex.fishingIndex=weatherBeanStrings[0];
			
			weatherBeanStrings =this.getWeatherIndex(data, Integer.parseInt(weatherBeanStrings[1]), "划船指数： <b class=\"red\">");
			startPos = Integer.parseInt(weatherBeanStrings[1]);
			weatherIndex.boatIndex=weatherBeanStrings[0];
			
			weatherBeanStrings =this.getWeatherIndex(data, Integer.parseInt(weatherBeanStrings[1]), "约会指数： <b class=\"red\">");
			startPos = Integer.parseInt(weatherBeanStrings[1]);
			weatherIndex.appointmentIndex=weatherBeanStrings[0];
			
			weatherBeanStrings =this.getWeatherIndex(data, Integer.parseInt(weatherBeanStrings[1]), "逛街指数： <b class=\"green\">");
			startPos = Integer.parseInt(weatherBeanStrings[1]);
			weatherIndex.shoppingIndex=weatherBeanStrings[0];
			
			weatherBeanStrings =this.getWeatherIndex(data, Integer.parseInt(weatherBeanStrings[1]), "晾晒指数： <b class=\"green\">");
			startPos = Integer.parseInt(weatherBeanStrings[1]);
			weatherIndex.shineIndex=weatherBeanStrings[0];
			
			weatherBeanStrings =this.getWeatherIndex(data, Integer.parseInt(weatherBeanStrings[1]), "雨伞指数： <b class=\"red\">");
			startPos = Integer.parseInt(weatherBeanStrings[1]);
			weatherIndex.umbrellaIndex=weatherBeanStrings[0];
		} catch (Exception e) {
			// Any exception here discards every index already read and returns null.
			weatherIndex=null;
		}
		return weatherIndex;
	}

	/**
	 * Finds startStr, takes the text up to the next "</b>", then the text of the next blockquote
	 * after that point. It returns both joined with a comma, plus the blockquote's end index; e.g.
	 * value " 3 " and blockquote " low " give "3,low".
	 */
	private String[] getWeatherIndex(String data, int startPos,
			String startStr) {
		String[]weatherBeanStrings = new String[2];
		try {
			String[] indexStrings = getMiddleContent(data, 0, startStr, "</b>");
			
			int endPos =  Integer.parseInt(indexStrings[1]);
			// getMiddleContent already returns "" for a missing label; this check sends that case
			// to the catch below, which echoes startPos.
			if(data.indexOf(startStr)<0)
				throw new NumberFormatException(startStr);
			String indexValue = indexStrings[0].trim();
			
			// Without a blockquote the result is just the value followed by a comma.
			indexStrings = getMiddleContent(data, endPos, "<blockquote>", "</blockquote>");
			
			endPos =  Integer.parseInt(indexStrings[1]);
			weatherBeanStrings[0] = indexValue.trim() + "," + indexStrings[0].trim();
			weatherBeanStrings[1] = endPos+"";
		} catch (NumberFormatException e) {
			weatherBeanStrings[0] = "";
			weatherBeanStrings[1] = startPos+"";
		}
		return weatherBeanStrings;
	}
	
	
	/**
	 * Returns null when none of four day-marker spellings is present, or if parsing throws.
	 * Otherwise it reads the text from the marker to the next "</table>" piece by piece, each
	 * lookup starting at the previous end index. A missing piece gives an empty field, and later
	 * lookups restart from the same place.
	 */
	private Weather getWeatherContent(String data, int dataNum){
		String start="<!--day "+dataNum+"-->";
		Weather weather=null;
		// Spellings are tried from most to least specific; the last two have no closing "-->".
		int startPos=data.indexOf(start);
		
		if(startPos<0){
			start="<!---day "+dataNum+"-->";
			startPos=data.indexOf(start);
		}
		
		if(startPos<0){
			
			start="<!--day "+dataNum;
			startPos=data.indexOf(start);
		}
		
		if(startPos<0){
			
			start="<!--day"+dataNum;
			startPos=data.indexOf(start);
		}
		
		if(startPos>=0){
			weather=new Weather();
		}else
			return null;
		try {
			// If there is no "</table>" after the marker, dataContent is empty and every field
			// ends up "".
			String dataContent = getMiddleContent(data, 0,start, "</table>")[0];
			
			String[] contentStrings = getMiddleContent(dataContent, 0 , " title=\"", "\">");
			startPos = Integer.parseInt(contentStrings[1]);
			
			weather.chinaDate=contentStrings[0];
			
			// This start string equals the previous end, and the previous end index points at it,
			// so the lookup picks up that same "\">" and reads the link text after the title.
			contentStrings = getMiddleContent(dataContent, startPos , "\">", "</a>");
			startPos = Integer.parseInt(contentStrings[1]);
			
			weather.date=contentStrings[0];
			//18日 (白天)
			int endPos=dataContent.indexOf("白天",startPos);	
			
			// For day 1 the daytime fields are read only when "白天" follows the date; for other
			// days they are always read.
			if(dataNum!=1||endPos!=-1){
			contentStrings = getMiddleContent(dataContent, startPos , "p\" target=\"_blank\">", "</a>");
			startPos = Integer.parseInt(contentStrings[1]);
			
			weather.dayWeather=contentStrings[0];
			
			contentStrings = getMiddleContent(dataContent, startPos , "<b>", "</b>");
			startPos = Integer.parseInt(contentStrings[1]);
			// Strong tags are stripped so only the temperature text remains.
			weather.dayTemperature=contentStrings[0].replace("<strong>", "").replace("</strong>", "");
			
			contentStrings = getMiddleContent(dataContent, startPos , "_blank\">", "</a>");
			startPos = Integer.parseInt(contentStrings[1]);
			
			weather.dayWindOrient=contentStrings[0].trim();
		
			contentStrings = getMiddleContent(dataContent, startPos , "_blank\">", "</a>");
			startPos = Integer.parseInt(contentStrings[1]);
			weather.dayWindStrong=contentStrings[0].trim();
			}
			
			// Day 7's night fields are not read.
			if(dataNum!=7){
				// If the icon path is absent, endPos is -1; indexOf treats a negative start as 0,
				// so the night lookup searches from the beginning of dataContent.
				endPos=dataContent.indexOf("img src=\"/m2/i/icon_weather/29x20/",startPos);	
			
			contentStrings = getMiddleContent(dataContent, endPos , " target=\"_blank\">", "</a></td>");
			startPos = Integer.parseInt(contentStrings[1]);
			weather.nightWeather=contentStrings[0];
			
			contentStrings = getMiddleContent(dataContent, startPos , "<span>", "</span>");
			startPos = Integer.parseInt(contentStrings[1]);
			weather.nightTemperature=contentStrings[0].replace("<strong>", "").replace("</strong>", "");
			
			contentStrings = getMiddleContent(dataContent, startPos , "_blank\">", "</a>");
			startPos = Integer.parseInt(contentStrings[1]);
			
			weather.nightWindOrient=contentStrings[0].trim();
		
			contentStrings = getMiddleContent(dataContent, startPos , "_blank\">", "</a>");
			startPos = Integer.parseInt(contentStrings[1]);
			weather.nightWindStrong=contentStrings[0].trim();
			}
			
		} catch (Exception e) {
			weather=null;
		}
		
		return weather;
	}

	/**
	 * Returns the text between the first start at or after startPos and the next end, plus end's
	 * index as a string. That index points at end itself, not past it. When start is absent, or on
	 * any exception, it returns "" and echoes startPos, so chained lookups continue from the same place.
	 */
	public static String[] getMiddleContent(String data,int startPos,String start,
			String end){
		String[]weatherBeanStrings = new String[2];
		try{
			
			int sPos=data.indexOf(start, startPos);	
			if(sPos<0)
				throw new IllegalArgumentException(start);
			// end is searched from sPos, where start begins, not from after start.
			int ePos=data.indexOf(end, sPos);	
			
			weatherBeanStrings[0] = data.substring(sPos+start.length(), ePos);
			weatherBeanStrings[1] = ePos+"";
		}catch(Exception e){
			weatherBeanStrings[0] = "";
			weatherBeanStrings[1] = startPos+"";
		}
		return weatherBeanStrings;
	}

}
