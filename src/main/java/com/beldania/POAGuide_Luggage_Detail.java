/*
 * Shows the luggage page for the entity passed as "key_data_object": its name is the title, and
 * its extra value is loaded as a URL into a zoomable, transparent WebView. A progress dialog stays
 * open until a page finishes loading.
 */
package com.beldania;

import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.calnezo.poa.Head_Title_Activity;
import com.calnezo.poa.R;
import com.util.ProgressDialog_Flight;
import com.xml.entity.ThreeNodeEntity;

/**
 * 行李托运信息页面
 *
 */
public class POAGuide_Luggage_Detail extends Head_Title_Activity{

	private TextView title;
	private WebView webView;
	private ThreeNodeEntity entity;
	private ProgressDialog_Flight dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_guide_luggage_detial);
		init();
	}
	
	private void init(){
		// The intent has to carry the entity; its getExtra value is used as the page URL.
		entity=(ThreeNodeEntity)getIntent().getSerializableExtra("key_data_object");
		title=(TextView)findViewById(R.id.title);
		webView=(WebView)findViewById(R.id.webview);
		dialog=new ProgressDialog_Flight(this);
		dialog.show();
		webView.getSettings().setBuiltInZoomControls(true);
		title.setText(entity.getName());
		// Set before loadUrl so that this load's finish reaches WebViewC and closes the dialog.
		webView.setWebViewClient(new WebViewC());
		webView.loadUrl(entity.getExtra());
		webView.setBackgroundColor(Color.TRANSPARENT); //透明色
		setListener();
	}
	@Override
	protected void setListener() {
		super.setListener();
	}
	
	class WebViewC extends WebViewClient{

		@Override
		public void onPageFinished(WebView view, String url) {
			// The isShowing check means only the first finished page cancels the dialog; later
			// calls do nothing.
			if(dialog.isShowing()){
				dialog.cancel();
			}
			super.onPageFinished(view, url);
		}
		
	}
	
}
