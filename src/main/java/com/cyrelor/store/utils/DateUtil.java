/*
 * Converts between millisecond timestamps, text dates and the current time using SimpleDateFormat
 * patterns. Each method builds its own formatter in the default time zone, so no formatter is
 * shared between calls. Methods that take a String timestamp read it with Long.valueOf, so null or
 * non-numeric text throws NumberFormatException instead of returning a value.
 */
package com.cyrelor.store.utils;

import android.annotation.SuppressLint;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

//实现日期与字符串之间的转换
// 如果需要实现日期与字符串之间的转换，需要用到类SimpleDateFormat
//"yyyy-MM-dd"表示转换后字符串显示样式
@SuppressLint("SimpleDateFormat")
public class DateUtil {
	// 获得当前时间
	public static String getStringDate(String style){
		// Formats the present moment with the caller's pattern. For example, "HH:mm" gives only
		// hours and minutes.
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat(style);
		return formatter.format(currentTime);
	}
	
	public static String getDate(String style,String time){
		SimpleDateFormat formatter = new SimpleDateFormat(style);
		// time must hold epoch milliseconds. SimpleDateFormat formats a Long as a millisecond
		// instant.
		return formatter.format(Long.valueOf(time));
	}
	/**
	 * 获取时间串：yyyy-MM-dd
	 */
	public static String getSimpleDate(String time){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		return formatter.format(Long.valueOf(time));
	}
	/**
	 * yyyy-MM-dd
	 * @param time
	 * @return
	 */
	public static String getYMD(String time){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		return formatter.format(Long.valueOf(time));
	}
	/**
	 * yyyy年MM月dd日
	 * @param time
	 * @return
	 */
	public static String getNYR(String time){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
		return formatter.format(Long.valueOf(time));
	}
	/**
	 * yyyy-MM-dd
	 * @param date
	 * @return
	 */
	public static String getYMD(Date date){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		return formatter.format(date);
	}
	/**
	 * yyyy-MM
	 * @param time
	 * @return
	 */
	public static String getYM(String time){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");
		return formatter.format(Long.valueOf(time));
	}
	/**
	 * yyyy年MM月
	 * @param time
	 * @return
	 */
	public static String getNY(String time){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月");
		return formatter.format(Long.valueOf(time));
	}
	/**
	 * yyyy
	 * @param time
	 * @return
	 */
	public static String getY(String time){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
		return formatter.format(Long.valueOf(time));
	}
	/**
	 * yyyy年
	 * @param time
	 * @return
	 */
	public static String getN(String time){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年");
		return formatter.format(Long.valueOf(time));
	}
	
	/**
	 * 截取时分秒
	 * @param time
	 * @return
	 */
	public static String getHMS(String time){
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		return formatter.format(Long.valueOf(time));
	}
	/**
	 * yyyy-MM-dd HH:mm:ss
	 * @param time
	 * @return
	 */
	public static String getSimpleTime(String time){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formatter.format(Long.valueOf(time));
	}
	
	/**
	 * 获取日期的时间戳
	 * @param dateStr
	 * @return
	 */
	public static String getTimestampFromDate(String dateStr){
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d = null;
		try {
			// Input must match yyyy-MM-dd HH:mm:ss. On a mismatch the stack trace is printed and
			// null is returned instead of a timestamp string.
			d = format.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
		return d.getTime()+"";
	}
	/**
	 * 获取时间戳
	 * @param dateStr
	 * @return
	 */
	public static long getTimeMillisFromDate(String dateStr){
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d = null;
		try {
			d = format.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
			// Zero is also the failure value, so a caller cannot tell a bad string from the epoch
			// itself.
			return 0;
		}
		return d.getTime();
	}
	/**
	 * 将日期时间格式化 (以分钟为界限单位)
	 * @param date
	 * @return
	 */
	public static String matchTime(String date){
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
		String dateNow = df.format(new Date());// new Date()为获取当前系统时间
		Log.i("time", dateNow);
		Date now;
		Date dateReq;
		String temp = null;
		try {
			// Formatting and then reparsing the current time drops its milliseconds, so both
			// instants are compared to the whole second.
			now = df.parse(dateNow);
			dateReq = df.parse(date);
			long l = now.getTime()-dateReq.getTime();
		    // The gap is split into days and the hours, minutes and seconds left over. For
		    // example, 7,530,000 ms gives day 0, hour 2, min 5, s 30.
		    long day = l / (24 * 60 * 60 * 1000);
		    long hour = (l / (60 * 60 * 1000) - day * 24);
		    long min = ((l / (60 * 1000)) - day * 24 * 60 - hour * 60);
		    long s = (l / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
		    Log.i("time", ""+day+"天"+hour+"小时"+min+"分"+s+"秒");
		    // A gap of a day or more returns the input unchanged, and the example above returns
		    // "2小时以前". A gap under one minute, a date in the future, or a parse failure leaves
		    // temp null.
		    if(day>0){
		    	temp = date;
		    }else if(hour>0){
		    	temp = hour+"小时以前";
		    }else if(min>0){
		    	temp = min+"分钟以前";
		    }
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return temp;
	}
}
