/*
 * Wraps a one-thread scheduled executor to run one Runnable repeatedly. It can run at a fixed rate
 * or with a fixed delay, both using the constructor's start delay and period in milliseconds, or
 * once a day at 20:00 local time. Each execute call adds another schedule on the same executor.
 * close stops all schedules with shutdownNow, after which new schedules are rejected.
 */
package com.talletia.handservice.develop.ui.detect.audio;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

// 定时器触发
public class TimerScheduler {

	private Runnable taskRunnable;
	private ScheduledExecutorService executor;
	private long initDelay;
	private long period;

	public TimerScheduler(Runnable taskRunnable, long startTime,
			long period) {
		this.taskRunnable = taskRunnable;
		initDelay = startTime;
		this.period = period;
		// With a single thread, runs from several schedules never execute at the same time.
		executor = Executors.newScheduledThreadPool(1);
	}

	public void close() {
		if (executor != null) {
			executor.shutdownNow();
		}
	}

	public void executeFixedRate() {
		// A period of zero or less makes the executor throw IllegalArgumentException.
		executor.scheduleAtFixedRate(taskRunnable, initDelay, period,
				TimeUnit.MILLISECONDS);// 单位：毫秒
	}

	public void executeFixedDelay() {
		Log.d("test", "executeFixedDelay");
		executor.scheduleWithFixedDelay(taskRunnable, initDelay, period,
				TimeUnit.MILLISECONDS);
	}

	public void executeEightAtNightPerDay() {
		long timePeriod = 24 * 3600 * 1000;
		// Example: at 21:30 today's 20:00 is 1.5 h past, so the delay becomes 24 h − 1.5 h = 22.5
		// h, and the task then repeats every 24 h.
		long timeDelay = getTimeMillis("20:00:00")
				- System.currentTimeMillis();
		if (timeDelay <= 0) {// 今天的20点已过，则顺延一天
			timeDelay += timePeriod;
		}
		executor
				.scheduleAtFixedRate(taskRunnable, timeDelay, timePeriod, TimeUnit.MILLISECONDS);
	}

	/**
	 * 获取今天指定时间对应的毫秒数
	 * 
	 * @param time
	 *            "8:00:00"
	 * @return 毫秒数，解析失败时为0
	 */
	private static long getTimeMillis(String time) {
		try {
			// Formats today's date, appends the given time and parses the result, giving today's
			// instant at that local time.
			DateFormat dateFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
			DateFormat dayFormat = new SimpleDateFormat("yy-MM-dd");
			Date curDate = dateFormat.parse(dayFormat
					.format(new Date())
					+ " " + time);
			return curDate.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 0;
	}
}
