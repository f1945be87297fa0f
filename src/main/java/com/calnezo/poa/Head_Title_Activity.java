/*
 * Base activity that gives screens a shared title-bar home button and options menu. setListener
 * must be called after the layout is set, since it looks up head_right. Its boolean decides
 * whether goHome only broadcasts or also finishes and restarts the main screen, and the
 * two-argument form asks for confirmation first. The menu offers home, help, a customer service
 * dialer and an exit that relaunches the main screen with a quit marker.
 */
package com.calnezo.poa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.calnezo.flight.FlightStatusUtil;
import com.calnezo.settings.More_Help;

public class Head_Title_Activity extends Activity{
	
	// 菜单ID
	protected final int MENU_ITEM_HOME = 2;			//回首页
	protected final int MENU_ITEM_HELP = 3;				//帮助页
	protected final int MENU_ITEM_CUSTOM_SERVICE = 4; 	//客户服务
	protected final int MENU_ITEM_QUIT = 5;				//退出程序
	protected static final int MENU_ITEM_DELETE = 0;
	protected static final int MENU_ITEM_REFRESH = 1;
	
	/**
	 * Set by setListener. When true, goHome leaves this activity open and sends only the
	 * broadcast.
	 */
	private boolean isSecondPage = false;
	
	protected void setListener(){
		setListener(false);
	}
	
	//各功能选项，单击反馈监听器设置
	protected void setListener(boolean isSecondPage){
		
		this.isSecondPage = isSecondPage;
		
		View backHome =  findViewById(R.id.head_right);
		backHome.setVisibility(View.VISIBLE);
		backHome.setBackgroundResource(R.drawable.head_home);
		backHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goHome();
			}
		});
	}
	
	/**
	 * Same as the one-argument form, except that the home button first shows a confirmation dialog
	 * before going home.
	 */
	protected void setListener(boolean isSecondPage, boolean isBookingTicketPage){
		
		this.isSecondPage = isSecondPage;
		
		View backHome =  findViewById(R.id.head_right);
		backHome.setVisibility(View.VISIBLE);
		backHome.setBackgroundResource(R.drawable.head_home);
		backHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showUnDoneTicketAlert();				
			}
		});
	}
	
	protected void showUnDoneTicketAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.notice_info);
		builder.setMessage(R.string.notice_info_text);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				goHome();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}
	
	// 转到主页
	protected void goHome(){
		// The broadcast with action main_activity is sent in every case, before any finish.
		Intent intent = new Intent("main_activity");
		sendBroadcast(intent);
		
		// Example: with isSecondPage false the activity finishes and POA_Main starts; with true
		// only the broadcast happens.
		if(!isSecondPage){		
			finish();
			Intent main = new Intent(getApplicationContext(), POA_Main.class);
			startActivity(main);
		}
	}
	
	// 菜单
	@Override
	public boolean onPrepareOptionsMenu(Menu menu){
		// Clearing first matters because onPrepareOptionsMenu runs before each showing of the
		// menu, and without it the items would pile up. The order arguments, not the add sequence,
		// place Quit last.
		menu.clear();
		menu.add(Menu.NONE, MENU_ITEM_HOME, 2, "首页").setIcon(R.drawable.menu_icon_home);
		menu.add(Menu.NONE, MENU_ITEM_QUIT, 5, "退出").setIcon(R.drawable.menu_icon_quit);
		menu.add(Menu.NONE, MENU_ITEM_HELP, 3, "帮助").setIcon(R.drawable.menu_icon_help);
		menu.add(Menu.NONE, MENU_ITEM_CUSTOM_SERVICE, 4, "客服").setIcon(R.drawable.menu_icon_custom);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		int itemSelect = item.getItemId();
		switch(itemSelect){
		case MENU_ITEM_HOME:
			goHome();
			break;
		case MENU_ITEM_HELP:
			Intent intent =new Intent(this,More_Help.class);
			startActivity(intent);
			break;
		case MENU_ITEM_CUSTOM_SERVICE:
			// The custom_service string holds one or more numbers separated by semicolons, and all
			// of them are handed to dialPhone.
			String[] phoneNumbs = getString(R.string.custom_service).split(";");
			FlightStatusUtil.dialPhone("", this, phoneNumbs);
			break;
		case MENU_ITEM_QUIT:
			showExit();
			break;
		}
		return true;
	}
	
	private void showExit(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.icon);
		builder.setTitle(R.string.app_exit);
		builder.setMessage(R.string.exit_confirmation);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// CLEAR_TOP brings an existing POA_Main forward and removes activities above it.
				// The extra marks this start as a request to quit.
				Intent toMain = new Intent(Head_Title_Activity.this, POA_Main.class);  
				toMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
				toMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				toMain.putExtra("key_data_object", "quit_programe");
				startActivity(toMain);
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}

}
