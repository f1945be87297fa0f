/*
 * Compound view of a title TextView above a content TextView. Text, colour and hint for both come
 * from the CustomEditText styled attributes, and the setters can change them later. The
 * two-argument constructor reads those attributes into fields before calling init, which inflates
 * the layout and applies them. init must come after the attribute reads, or the field defaults
 * would be shown.
 */
package com.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnezo.poa.R;

public class Custom_EditText extends LinearLayout  {

	private LayoutInflater mInflater;
	private TextView tv_name;
	private TextView tv_content;
	private String title="";
	private int title_color=0xFF999999;
	private String content="";
	private int content_color=Color.BLACK;
	private String title_hit="";
	private String content_hit="";

	public Custom_EditText(Context context) {
		// Passes a null AttributeSet, so any attribute not supplied leaves strings null and
		// colours at the defaults given below.
		this(context, null);
	}

	public Custom_EditText(Context context, AttributeSet attr ){
		super(context, attr);
		
		// A failure while reading attributes is only printed; fields not yet assigned keep their
		// initial values and init still runs.
		try{
			TypedArray _array =context.obtainStyledAttributes(attr, R.styleable.CustomEditText);
			title=_array.getString(R.styleable.CustomEditText_title);
			title_color=_array.getColor(R.styleable.CustomEditText_title_color, 0xFF999999);
			content=_array.getString(R.styleable.CustomEditText_content); 
			content_color=_array.getColor(R.styleable.CustomEditText_content_color, Color.BLACK);
			title_hit=_array.getString(R.styleable.CustomEditText_title_hint);
			content_hit=_array.getString(R.styleable.CustomEditText_content_hint);
			// After recycle the TypedArray goes back to its pool and must not be read again.
			_array.recycle();
		}catch(Exception ex){
		    ex.printStackTrace();	
		}
		init(context);
	}


	private void init(Context context) {
		mInflater= LayoutInflater.from(context);
		// Inflating into this makes the layout's views descendants of this view, so findViewById
		// on this finds them.
		mInflater.inflate(R.layout.custom_edittext, this);
		this.setGravity(Gravity.CENTER);
		tv_name=(TextView)findViewById(R.id.name);
		tv_content=(TextView)findViewById(R.id.content);
		tv_name.setText(title);
		tv_name.setTextColor(title_color);
		tv_name.setHint(title_hit);
		tv_content.setText(content);
		tv_content.setTextColor(content_color);
		tv_content.setHint(content_hit);
	}
	public void setTitle(String title){
		this.tv_name.setText(title);
	}
	public void setTitleColor(int color){
		this.tv_name.setTextColor(color);
	}
	public void setContent(String content){
		tv_content.setText(content);
	}
	public void setContentColor(int color){
		tv_content.setTextColor(color);
	}
	public String getContent(){
		return tv_content.getText().toString();
	}
	

}
