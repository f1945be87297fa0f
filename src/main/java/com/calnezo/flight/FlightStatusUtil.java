/*
 * Turns a flight record's status text and its planned and actual times into status codes, Chinese
 * display labels, delay descriptions, text colors, progress fractions and minute counts for flight
 * screens. It also formats a date with its weekday and opens the phone dialer. Most entity-based
 * methods first call getFlyStatusByFlightEntity and then switch on the resulting STATUS_* code, so
 * that one mapping drives their labels, colors and durations. Times come from the entity's planned
 * getters (getDeptime, getDestime) and their R-suffixed counterparts, compared in milliseconds.
 * Nothing is cached: each call reads the entity, and several also read the clock.
 */
package com.calnezo.flight;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.widget.Toast;

import com.xml.entity.FlightEntity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 航班状态工具类
 */
public class FlightStatusUtil {
	//计划，起飞，到达，取消，延误，备降，返航
	public static final int STATUS_PLAN = 1;
	public static final int STATUS_FLYING = 2;
	public static final int STATUS_ARRIVAL = 3;
	public static final int STATUS_CANCEL = 4;
	public static final int STATUS_DELAY = 5;
	public static final int STATUS_ALTERNATE = 6;
	public static final int STATUS_RETURN = 7;
	/**
	 * Indexed by Date.getDay(), which returns 0 for Sunday through 6 for Saturday, so index 0 must
	 * stay Sunday.
	 */
	private static String[] weekDays = new String[]{"星期日","星期一","星期二",
		"星期三","星期四","星期五","星期六"};
	
	/**
	 * 获取期望日期的字符时间表示，如2013-08-11 星期日
	 * @param date	
	 * @return 
	 */
	public static String getDateString(Date date){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		
		// A new SimpleDateFormat is built on each call; both the date part and the weekday suffix
		// use the default time zone.
		return sdf.format(date) + " " + weekDays[date.getDay()];
	}
	/**
	 * 拨打电话号码
	 * @param title		号码选择框的标题
	 * @param context
	 * @param phoneNumbs	电话号码（如果只有一个直接拨打，否则让用户先选择）
	 */
	public static void dialPhone(String title, final Context context, final String[] phoneNumbs){
		
		// One number skips the chooser and dials at once; any other length, including zero, goes
		// to the dialog branch.
		if(phoneNumbs.length == 1)
			callDialActivity(context, phoneNumbs[0]);
		else{
			AlertDialog.Builder builder = new AlertDialog.Builder(context); 
			
			builder.setTitle(title).setItems(phoneNumbs, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which is the index of the tapped item in phoneNumbs, so the array order is
					// also the display order.
					callDialActivity(context, phoneNumbs[which]);
				}
			}).create().show();
		}
	}
	
	private static void callDialActivity(Context context, String phoneNum){
		try {
			// The dial action only opens the dialer with the number filled in; the user still
			// presses call, so no call permission is needed.
			Intent dial = new Intent("android.intent.action.DIAL", Uri.parse("tel:"+phoneNum));
			context.startActivity(dial);
		} catch (ActivityNotFoundException e) {
			// A device with no dialer shows a short toast instead of failing with the exception.
			Toast.makeText(context, "无拨号程序", Toast.LENGTH_SHORT).show();
		}
	}
	
	public static String getFlightCompanyNameShort(String companyName){
		// replaceAll treats its arguments as regular expressions; these two words have no special
		// characters, so every occurrence is removed, not just a prefix or suffix.
		return companyName.replaceAll("中国", "").replaceAll("公司", "");
	}
	public static String getAirportNameShort(String airportName){
		return airportName.replace("机场", "");
	}
	
	/**
	 * 获取航班状态（由航班状态字符串得来）
	 * @param flightEntity
	 * @return
	 */
	public static int getFlyStatusByFlightEntity(FlightEntity flightEntity){
		// status must be non-null. An empty string counts as planned, and any text outside the
		// seven known words leaves 0, which matches no STATUS_* constant.
		String status = flightEntity.getStatus();
		
		int flystate = 0;
		if(status.equals("") || status.equals("计划"))
			flystate = STATUS_PLAN;
		else if(status.equals("起飞"))
			flystate = STATUS_FLYING;
		else if(status.equals("到达"))
			flystate = STATUS_ARRIVAL;
		else if(status.equals("取消"))
			flystate = STATUS_CANCEL;
		else if(status.equals("延误"))
			flystate = STATUS_DELAY;
		else if(status.equals("备降"))
			flystate = STATUS_ALTERNATE;
		else if(status.equals("返航"))
			flystate = STATUS_RETURN;
		
		return flystate;
	}
	
	/**
	 * 根据计划起飞时间和计划到达时间获取航班预计状态（计划、到达、起飞中）
	 * @param dep	计划起飞时间
	 * @param arrival	计划到达时间
	 * @return
	 */
	private static int getFlyState(Date dep, Date arrival){
		Date current = new Date();
		// Before planned departure gives PLAN, after planned arrival gives ARRIVAL, and anything
		// in between, including the exact boundaries, gives FLYING.
		return current.compareTo(dep)<0?STATUS_PLAN:
			current.compareTo(arrival)>0?STATUS_ARRIVAL:STATUS_FLYING;
	}
	/**
	 * 获取航班状态的显示性字符串
	 * @param status
	 * @return
	 */
	public static String getTextByStatus(int status){
		String str;
		switch (status) {
		case STATUS_PLAN:
			str = "等待";
			break;
		case STATUS_FLYING:
			str = "飞行中";
			break;
		case STATUS_ARRIVAL:
			str = "已到达";
			break;
		case STATUS_CANCEL:
			str = "取消";
			break;
		case STATUS_DELAY:
			str = "延误";
			break;
		case STATUS_ALTERNATE:
			str = "备降";
			break;
		case STATUS_RETURN:
			str = "返航";
			break;
		// Reached for 0, which getFlyStatusByFlightEntity returns for an unrecognized status
		// string.
		default:
			str = "未知状态";
			break;
		}
		return str;
	}
	/**
	 * 根据航班状态获取出发时间提示性字符串（计划起飞、实际起飞、预计起飞，到达、取消、延误、备降、返航没有）
	 * @param flyStatus
	 * @return
	 */
	public static String getDepFlightTimeStatusByStatus(int flyStatus){
		String timeStatus = "";
		
		switch (flyStatus) {
		case FlightStatusUtil.STATUS_PLAN:
			timeStatus = "计划起飞";
			break;
		case FlightStatusUtil.STATUS_FLYING:
		// Flying and arrived both label the departure as actual; cancel, alternate and return go
		// to default and leave the empty string.
		case FlightStatusUtil.STATUS_ARRIVAL:
			timeStatus = "实际起飞";
			break;
		// Delay falls through into default, which only breaks, so the result stays "预计起飞".
		case FlightStatusUtil.STATUS_DELAY:
			timeStatus = "预计起飞";
		default:
			break;
		}
		return timeStatus;
	}
	/**
	 * 根据航班状态获取到达时间提示性字符串（计划、实际、预计到达，取消、备降、返航没有）	
	 * @param flightEntity
	 * @return
	 */
	public static String getDesFlightTimeStatusByStatus(FlightEntity flightEntity){
		String timeStatus = "";
		int flyStatus = FlightStatusUtil.getFlyStatusByFlightEntity(flightEntity);
		
		switch (flyStatus) {
		case FlightStatusUtil.STATUS_PLAN:
			timeStatus = "计划到达";
			break;
		case FlightStatusUtil.STATUS_FLYING:
			// While flying, an empty arrival delay text means actual and planned arrival are equal
			// to the second, so the planned label is kept; any difference switches to the
			// estimated label.
			if(FlightStatusUtil.getDesFlightTimeDelay(flightEntity).equals("")){
				timeStatus = "计划到达";
			}
			else{
				timeStatus = "预计到达";
			}
			break;
		case FlightStatusUtil.STATUS_ARRIVAL:
			timeStatus = "实际到达";
			break;
		case FlightStatusUtil.STATUS_DELAY:
			timeStatus = "预计到达";
		default:
			break;
		}
		return timeStatus;
	}
	
	/**
	 * 根据航班状态，获取起飞延误程度
	 * @param flightEntity
	 * @return
	 */
	public static String getDepFlightTimeDelay(FlightEntity flightEntity){
		// Actual minus planned departure in whole seconds, truncated toward zero; a positive value
		// means later than planned.
		long second = (flightEntity.getDeptimeR().getTime() - flightEntity.getDeptime().getTime())/1000;
		boolean isDelay;
		String delay;
		// A zero difference reads as "no delay notice yet" only for a planned flight; for any
		// other status it returns "".
		if(second == 0){
			if(FlightStatusUtil.getFlyStatusByFlightEntity(flightEntity) == FlightStatusUtil.STATUS_PLAN)
				delay = "暂未收到延误通知";
			else
				delay = "";
		}
		else {
			isDelay = second>0?true:false;
			second = Math.abs(second);
			long hour, minuate;
			hour = second/3600;
			// Example: 5400 s gives hour 1 and minute 30, so the text is "比计划晚1小时30分钟"; -600 s
			// gives "比计划早10分钟". A nonzero difference under 60 s fills neither part and yields just
			// "比计划晚" or "比计划早".
			minuate = (second%3600)/60;
			delay = "比计划" + (isDelay?"晚":"早") + 
				(hour>0?(hour + "小时"):"") + (minuate>0?(minuate + "分钟"):"");
		}
			
		return delay;
	}
	/**
	 * 根据航班状态，获取到达延误程度
	 * @param flightEntity
	 * @return
	 */
	public static String getDesFlightTimeDelay(FlightEntity flightEntity){
		// Same arithmetic as getDepFlightTimeDelay on arrival times, but a zero difference returns
		// "" for every status.
		long second = (flightEntity.getDestimeR().getTime() - flightEntity.getDestime().getTime())/1000;
		boolean isDelay;
		String delay;
		if(second == 0)
			delay = "";
		else {
			isDelay = second>0?true:false;
			second = Math.abs(second);
			long hour, minuate;
			hour = second/3600;
			minuate = (second%3600)/60;
			delay = "比计划" + (isDelay?"晚":"早") + 
				(hour>0?(hour + "小时"):"") + (minuate>0?(minuate + "分钟"):"");
		}
			
		return delay;
	}
	/**
	 * 根据航班状态获取字体颜色
	 * @param flightEntity
	 * @param isDep	是否是出发时间（否则为到达时间）
	 * @return
	 */
	public static int getTextColorByFlightEntity(FlightEntity flightEntity, boolean isDep){
		int textColor = 0;
		int flyStatus = FlightStatusUtil.getFlyStatusByFlightEntity(flightEntity);
		
		switch (flyStatus) {
		case FlightStatusUtil.STATUS_FLYING:
		case FlightStatusUtil.STATUS_ARRIVAL:
			// For flying or arrived flights, matching planned and actual times give black and
			// break. Otherwise control falls through into the delay case and takes the red color.
			if((isDep?flightEntity.getDeptime().compareTo(flightEntity.getDeptimeR())
					:flightEntity.getDestime().compareTo(flightEntity.getDestimeR())) == 0){
				textColor = Color.BLACK;
				break;}
		case FlightStatusUtil.STATUS_DELAY:
			// Colors are ARGB ints with full alpha.
			textColor = 0xffdb2805;
			break;
		case FlightStatusUtil.STATUS_CANCEL:
			textColor = 0xff7d7d7d;
			break;
		case FlightStatusUtil.STATUS_PLAN:
		case FlightStatusUtil.STATUS_RETURN:
		case FlightStatusUtil.STATUS_ALTERNATE:
		default:
			textColor = Color.BLACK;
			break;
		}
		return textColor;
	}

	public static int getTextColorInSubscribedFlightList(FlightEntity flightEntity){
		int textColor = Color.BLACK;
		int flyStatus = FlightStatusUtil.getFlyStatusByFlightEntity(flightEntity);
		
		// Unlike getTextColorByFlightEntity, this list color ignores the times: cancelled and
		// delayed share red, flying is green, and everything else is black.
		switch (flyStatus) {
		case FlightStatusUtil.STATUS_CANCEL:
		case FlightStatusUtil.STATUS_DELAY:
			textColor = 0xffdb2805;
			break;
		case FlightStatusUtil.STATUS_FLYING:
			textColor = 0xff169e00;
			break;
		case FlightStatusUtil.STATUS_PLAN:
		case FlightStatusUtil.STATUS_RETURN:
		case FlightStatusUtil.STATUS_ALTERNATE:
		case FlightStatusUtil.STATUS_ARRIVAL:
		default:
			textColor = Color.BLACK;
			break;
		}
		return textColor;
	}
	/*	根据飞行状态和航班起飞时间，航班到达时间，获取飞行度（一开始为0）	*/
	public static float getFlyProcess(int flyState, Date dep, Date arrival){
		float flyProcess = 0.0f;
		
		// The result runs from 0 to 1. Planned, cancelled, delayed, alternate and returned flights
		// stay at 0, and arrived flights get 1.
		switch (flyState) {
		case STATUS_PLAN:
		case STATUS_CANCEL:
		case STATUS_DELAY:
		case STATUS_ALTERNATE:
		case STATUS_RETURN:
			break;
		case STATUS_ARRIVAL:
			flyProcess = 1;
			break;
		case STATUS_FLYING:
		// Status codes with no case of their own are treated like flying and get a fraction based
		// on the clock.
		default:
			{
				Date current = new Date();
				/*
				 * 计划时间尚未发生
				 */
				if(current.compareTo(dep)<0)
					break;
				/*
				 * 计划时间已经完成
				 */
				if(current.compareTo(arrival)>0){
					flyProcess = 1;
					break;
				}
				
				/*
				 * 根据当前时间计算飞行度
				 */
				long past = current.getTime() - dep.getTime();
				long total = arrival.getTime() - dep.getTime();
				
				// Example: dep 10:00, arrival 12:00 and now 10:30 give 1800000/7200000 = 0.25.
				// Casting to float before dividing keeps the fraction rather than integer 0.
				flyProcess = (float)past/total;
				
				break;
			}
		}
		return flyProcess;
	}
	/**
	 * 经过的飞行时间
	 * @param entity
	 * @return (分钟)
	 */
	public static int getFlyingTimeElapsed(FlightEntity entity){
		long minute = 0;
		
		int flyState = getFlyStatusByFlightEntity(entity);
		
		switch (flyState) {
		case STATUS_PLAN:
		case STATUS_CANCEL:
		case STATUS_DELAY:
		case STATUS_ALTERNATE:
		case STATUS_RETURN:
			break;
		case STATUS_ARRIVAL:
			// Arrived flights use actual arrival minus actual departure, so the result stays fixed
			// after landing.
			long past = (entity.getDestimeR().getTime() - entity.getDeptimeR().getTime())/1000;
			minute = past/60;
			break;
		case STATUS_FLYING:
		default:
			{
				Date current = new Date();
				
				// Flying time runs from actual departure to now; Math.max clamps an actual
				// departure still in the future to 0.
				long cha = (current.getTime() - entity.getDeptimeR().getTime())/1000/60;
				minute = Math.max(0, cha);
				
				break;
			}
		}
		return (int)minute;
	}
	/**
	 * 剩余的飞行时间
	 * @param entity
	 * @return (分钟)
	 */
	public static int getFlyingTimeRemian(FlightEntity entity){
		long minute = 0;

		int flyState = getFlyStatusByFlightEntity(entity);
		
		switch (flyState) {
		case STATUS_PLAN:
		case STATUS_CANCEL:
		case STATUS_DELAY:
		case STATUS_ALTERNATE:
		case STATUS_RETURN:
		// Arrived flights have no remaining time, so they return 0 along with the non-flying
		// states.
		case STATUS_ARRIVAL:
			break;
		case STATUS_FLYING:
		default:
			{
				Date current = new Date();
				
				// Counts the minutes from now to actual arrival, clamped at 0 once that time has
				// passed.
				long cha = (entity.getDestimeR().getTime() - current.getTime())/1000/60;
				minute = Math.max(0, cha);
				break;
			}
		}
		return (int)minute;
	}
}
