/*
 * Level-filtered logger. A message whose level constant is at or above Level is formatted with a
 * timestamp, level name and class name, then handed to echo, which sends it to the Android log.
 * getInstance fixes Level and the echo type on its first call only. configure creates one log file
 * per enabled level under the external storage root.
 */
package com.talletia.handservice.develop.ui.online.common;

import android.util.Log;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtils {
	/**
	 * The level constants are ordered numerically and also index FILES. With Level set to ERROR
	 * (2), info (0) and debug (1) are dropped, while error and fatal are kept.
	 */
	public final static int INFO=0,DEBUG=1,ERROR=2,FATAL=3;
	static String LOG_TAG="LogUtils";
	private static final String[] FILES={"info.log","debug.log","error.log","fatal.log"};
	/**
	 * Timestamps include milliseconds after a comma, such as ",042".
	 */
	private static SimpleDateFormat timeFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");
	private static LogUtils logUtils=null;
	public static int Level=INFO;
	public final static int ECHO_ALL=0,ECHO_FILE=1,ECHO_CONSOLE=2;
	private static int echoType=ECHO_ALL;
	private LogUtils(){
		
	}


	/**
	 * Only the first call's arguments take effect; later calls return the same instance and ignore
	 * their level and echoType. Level is public, so it can still be changed directly.
	 */
	public static LogUtils getInstance(int level,int echoType){
		if(logUtils==null){
			logUtils=new LogUtils();
			LogUtils.echoType=echoType;
			Level=level;
		}
		return logUtils;
	}
	/**
	 * Creates only the files whose index is at or above Level: with Level set to DEBUG, it creates
	 * debug.log, error.log and fatal.log under SDPATH plus "ztefaq/log/".
	 */
	public void configure()throws IOException{
		for(int i=0;i<FILES.length;i++){
			if(i>=Level){
				FileUtils.createFile(FileUtils.SDPATH.concat("ztefaq/log/"), FILES[i]);
			}
		}
	}

	
	public static void info(String msg,String className){
		if(INFO>=Level){
			echo(FileUtils.SDPATH.concat("ztefaq/log/").concat(FILES[INFO]),formatMsg(msg,className,INFO));
		}
	}
	/**
	 * The exception variants append a newline and the stack trace, then pass through the same
	 * level check as the plain form.
	 */
	public static void info(String msg,Exception ex,String className){
		info(msg + "\n" + getStackMsg(ex), className);
	}
	public static void debug(String msg,String className){
		if(DEBUG>=Level){
			echo(FileUtils.SDPATH.concat("ztefaq/log/").concat(FILES[DEBUG]),formatMsg(msg,className,DEBUG));
		}
	}
	public static void debug(String msg,Exception ex,String className){
		debug(msg + "\n" + getStackMsg(ex), className);
	}
	public static void error(String msg,String className){
		if(ERROR>=Level){
			echo(FileUtils.SDPATH.concat("ztefaq/log/").concat(FILES[ERROR]),formatMsg(msg,className,ERROR));
		}
	}
	public static void error(String msg,Exception ex,String className){
		error(msg + "\n" + getStackMsg(ex), className);
	}
	public static void fatal(String msg,String className){
		if(FATAL>=Level){
			echo(FileUtils.SDPATH.concat("ztefaq/log/").concat(FILES[FATAL]),formatMsg(msg,className,FATAL));
		}
	}
	public static void fatal(String msg,Exception ex,String className){
		fatal(msg + "\n" + getStackMsg(ex), className);
	}
	/**
	 * The content goes to Log.d under LOG_TAG whatever its level; an exception thrown while
	 * logging is caught and reported through Log.e.
	 */
	private static void echo(String filePath,String content){
			try {
				Log.d(LOG_TAG,content);
	        } catch (Exception ex) {
	        	Log.e(LOG_TAG,ex.getMessage()+"\n"+ex);
			}
		}

	/**
	 * Produces "<time> LEVEL [className][ECHO:msg]" followed by a newline; a level outside the
	 * four constants returns null.
	 */
	private static String formatMsg(String msg,String className,int level){
		String date=timeFormat.format(new Date());
		String echo=null;
		switch (level) {
		case INFO:
			echo=date + " INFO [" + className +
			"][ECHO:" + msg + "]\n";
			break;
		case DEBUG:
			echo=date + " DEBUG [" + className +
			"][ECHO:" + msg + "]\n";
			break;
		case ERROR:
			echo=date + " ERROR [" + className +
			"][ECHO:" + msg + "]\n";
			break;
		case FATAL:
			echo=date + " FATAL [" + className +
			"][ECHO:" + msg + "]\n";
			break;
		default:
			break;
		}
		return echo;
	}

	/**
	 * For each stack frame, appends the class name and then the full frame text, each followed by
	 * CRLF. A null exception yields an empty string, and the exception's own message is not
	 * included.
	 */
	public static String getStackMsg(Exception ex){
		String stackMsg="";
		if(ex!=null){
			StringBuffer errorDetail=new StringBuffer(50);
			for(StackTraceElement el:ex.getStackTrace()){
				errorDetail.append(el.getClassName()).append("\r\n").append(el.toString()).append("\r\n");
			}
			stackMsg=errorDetail.toString();
		}

		return stackMsg;
	}
	
}
