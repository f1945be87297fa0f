/*
 * Shows the splash layout, records a start action for this device, starts the flight-dynamic pull
 * service, and starts a background refresh when the local data has expired. After a 2-second delay
 * it opens the main screen and closes itself. The package-scan and icon helpers below are not
 * called from this class's lifecycle path.
 */
package com.calnezo.poa;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.calnezo.service.Pull_FlightDynamic_Service;
import com.comm.POA_UserInfo;
import com.comm.SoapDataHandler_Update_Expire;
import com.calnetra.GetDataBySoap;
import com.util.dal.DataBase_Info_WhichInfo_Update;

import java.util.List;

public class SplashScreen extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poa_splash);
		init();
	}
	
	private void init(){
		GetDataBySoap.traceAppAction("start", POA_UserInfo.getDeviceId(this));
		Intent pull_dynamic = new Intent(this, Pull_FlightDynamic_Service.class);
		startService(pull_dynamic);
		DataBase_Info_WhichInfo_Update db = new DataBase_Info_WhichInfo_Update(this);
		boolean isExpire = db.isExpire();
		// The database is closed right after the expiry check, so it is not held open while the
		// refresh or the delayed navigation runs.
		db.close();
		if(isExpire)
			new SoapDataHandler_Update_Expire(getApplicationContext()).process(false);	//后台更新
		
		// The handler is created on the UI thread in onCreate, so the runnable posted 2000 ms
		// later also runs there.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Intent intent = new Intent(SplashScreen.this, POA_Main.class);
				startActivity(intent);
				// Finishing the splash removes it from the back stack, so pressing back on the
				// main screen does not return here.
				finish();
			}
		}, 2000);

	}
	
	/**
	 * Shows a toast on the first installed package named "com.calnezo.NexusTwo", then stops
	 * scanning.
	 */
	private void checkFulaiOnline(){
		final PackageManager pm = getPackageManager();
		//得到已安装的程序的包信息包括（JAVA包）
		List<PackageInfo> pakeInfos = pm.getInstalledPackages(0);
		for(int i = 0;i< pakeInfos.size();i++){
		 PackageInfo info = pakeInfos.get(i);
		 if(info.applicationInfo.packageName.equals("com.calnezo.NexusTwo")){
		     Toast.makeText(this, "detected", Toast.LENGTH_LONG).show();
		     break;
		 }
		}
	}
	
	/**
	 * Returns null for a null ResolveInfo. Otherwise it returns a new ApplicationInfo that only
	 * carries the resolved activity's icon, with every other field left at its default.
	 */
	private ApplicationInfo getApplicationInfo(PackageManager pm, ResolveInfo info) {
		  ApplicationInfo bi;
		  if (info == null) {
		   bi = null;
		  } else {
		   bi = new ApplicationInfo();
		   final ActivityInfo activityInfo = info.activityInfo;
		   bi.icon = activityInfo.icon;
		  }
		  return bi;
		 }

}
