/*
 * Runs a two-ring loading spinner. One ImageView turns counter-clockwise and the other clockwise,
 * each about its own centre, at a constant speed of one turn per 700 ms. Each view is started and
 * stopped in its own try block with empty catches, so a null or failing first view does not stop
 * the second.
 */
package com.talletia.handservice.develop.ui.online;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class OnlineAnimationUtil {
	
	public static void startLoadingAnimation(ImageView roundView1, ImageView roundView2) {
		try {
		//启动转圈动画    
		Animation loadAnimation1 = setLoadAnimation1();
		roundView1.startAnimation(loadAnimation1);
		}catch(Exception e) {
		}
		try {
		Animation loadAnimation2 = setLoadAnimation2();
		roundView2.startAnimation(loadAnimation2);
		}catch(Exception e) {
		}
	}
	
	public static void stopLoadingAnimation(ImageView roundView1, ImageView roundView2) {
		try {
		roundView1.clearAnimation();
		}catch(Exception e) {
		}
		try {
		roundView2.clearAnimation();
		}catch(Exception e) {
		}
	}
	
	public static Animation setLoadAnimation1(){
		//逆时针
		RotateAnimation rotate = new RotateAnimation(0, -360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f); 
		// One turn per 700 ms; with a repeat count of 1000 the animation plays 1001 turns, about
		// 700.7 seconds, before it stops by itself.
		rotate.setDuration(700); 
		

		LinearInterpolator lin = new LinearInterpolator();
		
		rotate.setInterpolator(lin);
		
		//设置循环
        rotate.setRepeatCount(1000);  
        //设置重复模式   
        rotate.setRepeatMode(Animation.RESTART); 
		return rotate;
	}
	
	public static Animation setLoadAnimation2(){
		//顺时针
		RotateAnimation rotate = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f); 
		// Same timing, interpolation and repeat settings as setLoadAnimation1; only the direction
		// differs, rotating from 0 to +360 degrees.
		rotate.setDuration(700); 
		
		LinearInterpolator lin = new LinearInterpolator();
		
		rotate.setInterpolator(lin);
		
		//设置循环
        rotate.setRepeatCount(1000);  
        //设置重复模式   
        rotate.setRepeatMode(Animation.RESTART);
		return rotate;
	}
}
