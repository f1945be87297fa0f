/*
 * Compound view that shows a date as a month label, a two-digit day and a weekday name, with a
 * caption title beneath. Both constructors run the same init, which inflates the layout, adds it
 * inside this LinearLayout and keeps its four TextViews. setDate fills three of them from one
 * Date. The setTitle_view-style setters only replace which TextView later calls write to; the view
 * shown in the layout stays the same.
 */
package com.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnezo.poa.R;

import java.util.Calendar;
import java.util.Date;

public class Custom_Date_View  extends LinearLayout {
	private Context context;
	private TextView title_view; //显示日期下面的文字
	private TextView day_view;  //显示日期
	private TextView week_view;
	private TextView month_view;
	
	private LayoutInflater inflater;
	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday (1) maps to index 0 and Saturday (7) to
	 * index 6.
	 */
	private String[] weekData= 
		{
			"周日","周一","周二","周三","周四","周五","周六"
	    };
	//构造函数
	public Custom_Date_View(Context context) {
		super(context);
		this.context=context;
		initCuston_date_view();
	}
	
	public Custom_Date_View(Context context, AttributeSet attr){
		super(context,attr);
		this.context=context;
		initCuston_date_view();
	}
	
	//初始化控件
	private void initCuston_date_view(){
		inflater = LayoutInflater.from(context);
		// Inflated without a parent and then added explicitly below, with wrap-content params both
		// on the child and in addView.
		LinearLayout linear= (LinearLayout) inflater.inflate(R.layout.cutom_date_view, null);
		linear.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		title_view=(TextView) linear.findViewById(R.id.title_date_view);
		week_view=(TextView) linear.findViewById(R.id._date_week_text);
		month_view=(TextView) linear.findViewById(R.id._date_month_text);
		day_view=(TextView) linear.findViewById(R.id._date_day_text);
		// Index -1 appends the inflated layout after any existing children.
		super.addView(linear,-1,new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
	}
	
	//设置日期
	@SuppressWarnings("deprecation")
	public void setDate(java.util.Date display_date){
		// Date.getMonth is 0-based, so +1 gives the calendar month; March gives 3.
		int month=display_date.getMonth()+1;
		int day=display_date.getDate();

		Calendar cd = Calendar.getInstance();
        cd.setTime( display_date);
        int _week= cd.get(Calendar.DAY_OF_WEEK);//获取星期 
		month_view.setText(month+"月");
		// Zero-pads single digits, so the 7th shows as "07" and the 12th as "12".
		if(day<10)
		    day_view.setText("0"+day);
		else
		   day_view.setText(""+day);
		week_view.setText(weekData[_week-1]);
	}

	//设置title显示文字的颜色
	public void setTitleColor(int title_color){
         title_view.setTextColor(title_color);
	}
	//设置title显示的文字
	public void setTitle(String title_string) {
		title_view.setText(title_string);
	}
	//获得LayoutInflater
	public LayoutInflater getInflater() {
		return inflater;
	}

	public void setInflater(LayoutInflater inflater) {
		this.inflater = inflater;
	}
	//获得标题控件
	public TextView getTitle_view() {
		return title_view;
	}
	//设置标题控件
	public void setTitle_view(TextView title_view) {
		this.title_view = title_view;
	}
	//星期
	public TextView getweek_view() {
		return week_view;
	}
	//设置星期控件
	public void setweek_view(TextView week_view) {
		this.week_view = week_view;
	}
	//月
	public TextView getMonth_view() {
		return month_view;
	}
	//设置月份控件
	public void setMonth_view(TextView month_view) {
		this.month_view = month_view;
	}
		
	//天
	public TextView getDay_view() {
		return day_view;
	}
	//设置日期控件
	public void setDay_view(TextView day_view) {
		this.day_view = day_view;
	}
	

}
