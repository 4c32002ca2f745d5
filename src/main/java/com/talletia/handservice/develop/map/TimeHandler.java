/*
 * One-shot timer on an Android Handler. start posts an internal Runnable after the given delay and
 * stop removes it. When the Runnable fires, it clears timerStart and then calls the OnTimerTask
 * callback on the handler's thread. timerStart is true only while a post is pending.
 */
package com.talletia.handservice.develop.map;

import android.os.Handler;
import android.util.Log;

public class TimeHandler {
	private Handler handler;
	private OnTimerTask callback;
	private TimerTask timerTask = null;
	private boolean timerStart = false;
	
	public TimeHandler(Handler handler, OnTimerTask callback) {
		this.handler = handler;
		this.callback = callback;
	}
	
	public void setCallback(OnTimerTask callback) {
		this.callback = callback;
	}
	
	public void start(long millisecond) {
		// Stops first, so restarting never leaves two posts pending. The single timerTask instance
		// is reused.
		stop();
		if(timerTask == null) {
			timerTask = new TimerTask();
		}
		handler.postDelayed(timerTask, millisecond);
		Log.i("Test", "time start in (name: " + Thread.currentThread().getName() + ", ID: " + Thread.currentThread().getId() + ")");
		timerStart = true;
	}
	
	public void stop() {
		// Does nothing when no post is pending, so calling it twice, or after the timer fired, is
		// harmless.
		if(timerTask != null && timerStart == true) {
			timerStart = false;
			handler.removeCallbacks(timerTask);
			Log.i("Test", "time stop in (name: " + Thread.currentThread().getName() + ", ID: " + Thread.currentThread().getId() + ")");
		}
	}
	
	public boolean getTimerState() {
		return timerStart;
	}
	
	public interface OnTimerTask {
		public void run();
	}
	
	class TimerTask implements Runnable {
		@Override
		public void run() {
			// The flag is cleared before the callback runs, so the callback can call stop, which
			// is then a no-op, or start the timer again.
			timerStart = false;
			if(callback != null) {
				callback.run();
			}
		}
	}
	
}
