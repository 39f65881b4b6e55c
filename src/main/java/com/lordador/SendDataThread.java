/*
 * Fetches one path from host:port with a raw HTTP/1.0 GET on a background thread and posts the
 * reply text to a Handler as message 1. run() tries up to four times with no pause, and posts a
 * fixed failure string when no reply is longer than 50 characters.
 */
package com.lordador;

import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;

class SendDataThread extends Thread {
	String host;
	int port;
	String addrGet;
	Handler mHandler;

	public SendDataThread(String host,int port,String addrGet,Handler h){
		this.host=host;
		this.port = port;
		this.addrGet = addrGet;
		this.mHandler = h;
	}
	
	/**
	 * Returns the full response, headers included, decoded as UTF-8, or "" on any failure.
	 */
	public String getData(){
		String request="GET "+addrGet+" HTTP/1.0\r\n";
		request+="Host: www.weather.com.cn\r\n";
		request+="User-Agent: Wget/1.11.4.Red.Hat.modified\r\n";
		request+="Content-Type: text/xml; charset=utf-8\r\n";
		request+="Accept: */*\r\n"; 
		request+="Connection:   Close\r\n\r\n";
		
		
		Socket s=null;
	    try {

	    	int startPos=0;
		    String ret="";
		    
		    
		    s = new Socket(host,port);
		    InputStream in = s.getInputStream();
		    BufferedInputStream bin = new BufferedInputStream(in);
		    OutputStream os = s.getOutputStream();
		    BufferedOutputStream bos = new BufferedOutputStream(os);
		    bos.write(request.getBytes());
		    bos.flush();
		    byte[] buf1 = new byte[512];
		    // Starts at 350 KB and doubles whenever the next 512-byte chunk would not fit.
		    byte[] buf = new byte[50*7*1024];
		    
		 	int size = 0;
		   	 	startPos=0;
			while ((size = bin.read(buf1)) != -1) {  
			  	if(startPos+size>buf.length)
			  		buf=Arrays.copyOf(buf, buf.length*2);
			  	System.arraycopy(buf1, 0, buf, startPos, size);
			  	startPos+=size;
			}
	   	 ret = "";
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
	    		s.close();
	    	}catch(Exception ee){
	    	}
	    	return "";
	    }
	}
	@Override
	public void run(){
		
		String data="";
    	// Four attempts, each opening a new connection.
    	int i=4;
    	while(i>0){
    		data = getData();
    		if(data.length()>50)
    			break;
    		i--;
    		
    	}
    	
    	Message m = new Message();
    	m.what=1;
    	
    	// The same 50-character threshold decides between the reply and the failure string.
    	if(data.length()>50)
    	m.obj=data;
    	else
    		m.obj="请求数据失败，错误信息";
    	
    	mHandler.sendMessage(m);
	}
}
