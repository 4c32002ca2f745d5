/*
 * Runs a background countdown: once per second it sends the given handler a VASConstant.COUNT_DOWN
 * message carrying a value that starts at 59 and drops by one. The loop runs until the static flag
 * is cleared or a newer instance starts running.
 */
package com.talletia.handservice.develop.ui.screenservice;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.talletia.handservice.develop.ui.vas.VASConstant;

public class MinitueDown extends Thread{
	private Handler handler;
	private final String TAG="MinitueDown";
	private int minitue;
	private static boolean runFlag=false;
	private static volatile MinitueDown current;
    public MinitueDown(Handler handler) {
        this.handler=handler;
    }
    
    public static void stopMinitueDown(){
    	runFlag=false;
    }
    
    @Override
    public void run() 
    {
    	runFlag=true;
    	// Registering itself as current makes any older instance leave its loop after its next
    	// sleep.
    	current=this;
    	minitue=59;
    	while (runFlag && current == this) 
    	{   			
    		try{
        		Message m = new Message();
        		m.what = VASConstant.COUNT_DOWN;
        		m.obj = minitue--;
        		handler.sendMessage(m);
        		Log.e(TAG,"run:"+minitue);
        		Thread.sleep(1000);
        	}catch (Exception e){
        		e.printStackTrace();
        	}
    	}
 }

}
