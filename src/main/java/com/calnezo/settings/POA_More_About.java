/*
 * Shows the about screen with the installed version name and a three-row list of the website, the
 * weibo page and the service phone. Tapping either of the first two rows opens its address in a
 * browser through a VIEW intent, with a toast when no app handles it. The phone row dials the
 * service numbers and returns before the browser step. Everything is set up once in onCreate, with
 * titleResources built before init reads it.
 */
package com.calnezo.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.NameList_Adapter;
import com.calnezo.flight.FlightStatusUtil;
import com.calnezo.poa.Head_Title_Activity;
import com.calnezo.poa.R;

import java.util.ArrayList;

import ly.count.android.api.Countly;

public class POA_More_About extends Head_Title_Activity {
	private String[] titleResources;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_poa_more_about);
		// Row order must match the positions in the click switch below: 0 website, 1 weibo, 2
		// phone.
		titleResources = new String[] {
				"公司网址：www.company.example",
				"新浪微博：weibo.com/exampleapp", 
				"客服电话：" + getString(R.string.custom_service)};
		init();
		setListener(true);
		Countly.sharedInstance().recordEvent("about",1);
	}

	private void init() {
		((TextView) findViewById(R.id.title)).setText("关于");
		TextView application_version = (TextView) findViewById(R.id.version);
		PackageManager pm = this.getPackageManager();
		try {
			// Looks up this app's own package with flags 0, since only versionName is needed.
			PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
			String versionName = pi.versionName;
			// builds pointing at a non-production server get a test marker
			if ("http://company.example:8084/".contains("company.example")) {
				application_version.setText(versionName);
			}else{
				application_version.setText(versionName + "(测试)");
			}

		} catch (PackageManager.NameNotFoundException e) {
			// If the lookup fails, the version field is left blank and the list is still built.
			application_version.setText("");
			e.printStackTrace();
		}

		ArrayList<String> listData = new ArrayList<String>();
		// The array is copied into an ArrayList because that is what this adapter takes.
		for (int i = 0; i < titleResources.length; i++) {
			listData.add(titleResources[i]);
		}
		ListView listView = (ListView) findViewById(R.id.list_about);
		NameList_Adapter adapter = new NameList_Adapter(this, listData);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String url = "";
				Uri uri = null; 
				switch (position) {
				case 0:
					url = "http://" + "www.company.example";
					break;
				case 1:
					url = "http://" + "weibo.com/exampleapp";
					break;
				case 2: {
					String[] phoneNumbs = getString(R.string.custom_service).split(";");
					FlightStatusUtil.dialPhone("",POA_More_About.this,phoneNumbs);
				}
					// Returns early, so the phone row never reaches the browser intent below.
					return;
				default:
					break;
				}

				// A position outside 0–2 leaves url empty and still reaches this parse.
				try {
					uri = Uri.parse(url);
					Intent it = new Intent("android.intent.action.VIEW", uri);
					startActivity(it);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
					Toast.makeText(POA_More_About.this, "没有浏览器程序", Toast.LENGTH_LONG)
							.show();
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
