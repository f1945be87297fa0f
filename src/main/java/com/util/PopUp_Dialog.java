/*
 * Builds a bottom-docked list-choice dialog in code. It stacks an optional title, a ListView of
 * the caller's strings, and a cancel row inflated from the same item layout as the list rows.
 * enter() docks the window at the bottom with the popup window animation and shows it. By default
 * the cancel row dismisses the dialog, and item clicks reach the caller only through
 * setItemClickListener.
 */
package com.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calnezo.poa.R;

import java.util.List;

public class PopUp_Dialog extends Dialog{

	private LayoutInflater mInflater;
	private Animation showAnimation;
	private Animation goneAnimation;
	
	ListView listView;
	private List<String> listData;
	
	private TextView btn_cancel;
	
	public PopUp_Dialog(Context context, String title, List<String> listData, String cancel){
		super(context, R.style.PopUp_Dialog);
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundResource(R.drawable.main_animation_bg);
		
		mInflater = LayoutInflater.from(context);
		
		this.listData = listData;
		// A null title adds no header view.
		if (title != null) {
			TextView tv_title = new TextView(context);
			tv_title.setText(title);
			layout.addView(tv_title);
		}
		
		listView = new ListView(context);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setDividerHeight(0);
		PopUpAdapter adapter = new PopUpAdapter();
		listView.setAdapter(adapter);
		
		layout.addView(listView, layoutParams);
		showAnimation = AnimationUtils.loadAnimation(context, R.anim.raise_up);
		goneAnimation = AnimationUtils.loadAnimation(context, R.anim.fall_down);
		
		View list_item = mInflater.inflate(R.layout.list_item_pop_up, null); 
		// The cancel row gets a different background from the list rows, which use the layout's
		// own.
		list_item.findViewById(R.id.btn_item).setBackgroundResource(R.drawable.button_yellow_fill_disable);
		btn_cancel = (TextView)list_item.findViewById(R.id.btn_item);
		// A null cancel label falls back to the built-in default text.
		btn_cancel.setText(cancel == null ? "取消" : cancel);
		
		layout.addView(list_item, layoutParams);
		
		// Default cancel behaviour; setCancelListener replaces it.
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gone();
			}
		});

		setContentView(layout);
	}

	public void enter() {
        Window window = getWindow();  
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.PopUp_Window);
        // A touch outside the dialog also dismisses it.
        setCanceledOnTouchOutside(true);
        show();
	}
	
	public void gone() {
		dismiss();
	}
	
	public void setItemClickListener(AdapterView.OnItemClickListener itemClickListner) {
		listView.setOnItemClickListener(itemClickListner);
	}
	
	/**
	 * Replaces the default dismiss listener, so the caller must call gone() itself if the dialog
	 * should close.
	 */
	public void setCancelListener(View.OnClickListener clickListener) {
		btn_cancel.setOnClickListener(clickListener);
	}
	
	/**
	 * Reads the caller's list directly, so listData must be non-null because getCount calls
	 * size().
	 */
	private class PopUpAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public String getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Reused rows only get their text reset.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item_pop_up, null);
			}
			TextView item = (TextView)convertView.findViewById(R.id.btn_item);
			item.setText(listData.get(position));
			
			return convertView;
		}
	}
}
