/*
 * Shows the text passed in the "logmessage" intent extra in a single TextView, reading the extra
 * on every resume and leaving the view unchanged when the extra is absent.
 */
package com.calnezo.airport.net;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.calnezo.poa.R;

public class LogMsgDisplayActivity extends Activity {
	public final static String LOG = "logmessage";
	TextView tv;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.log);
		tv = (TextView) findViewById(R.id.text);
	}

	protected void onResume() {
		super.onResume();
		String logMsg = this.getIntent().getStringExtra(LOG);
		if (logMsg != null) {
			tv.setText(logMsg);
		}
	}
}
