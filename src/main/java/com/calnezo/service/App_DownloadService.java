/*
 * Downloads this app's own package in the background and shows its progress in a status-bar
 * notification. A start intent carries a serialized entity under "key_data_object". startDownload
 * starts an App_DownloadThread for the application's package name, records a notification ID and
 * the thread in static maps keyed by that name, and posts the first notification. The thread
 * reports back through downloadHandler, and each report goes to updateNotification. A progress
 * report redraws the notification. Completion, failure or timeout clears the map entries, and the
 * service stops itself once no threads remain.
 */
package com.calnezo.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.calnezo.poa.POA_Main;
import com.calnezo.poa.R;
import com.util.App_DownloadThread;
import com.util.AppsOperation;
import com.xml.entity.ClientApkEntity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class App_DownloadService extends Service{
	
	
private static final String TAG = "Starandroid_DownloadService";
	
	//用于计算当前下载通知消息的个数
	private static int download_count  = 0;
	
	//下载列表,成员变量为,正在下载中的App的包名，以及该下载的任务在Notification中的ID
	public static  Map<String,Integer> downloadingApkMap = new HashMap<String,Integer>();
	//map<packageName,App_DownloadThread>
	public static HashMap<String, App_DownloadThread> downloadingThreadMap=new HashMap<String, App_DownloadThread>();
	//map<packageName,Notification>
	private static HashMap<String, Notification> downloadingNotificationMap=new HashMap<String, Notification>();
	/**
	 * Maps a package name to the finished file's path, built from the download folder, the package
	 * name and the file type.
	 */
	public static HashMap<String, String> downloadCompleteMap=new HashMap<String, String>();
	
	private NotificationManager mNotificationManager;
	
	@Override
	public void onCreate() {
		super.onCreate();
		mNotificationManager=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		// The service may be handed a null intent or an intent without extras; both are ignored.
		if(intent!=null && intent.getExtras()!=null){
			startDownload(intent.getExtras());
		}
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		// The shared maps are cleared only when no download thread is still registered.
		if(downloadingThreadMap.size()==0){
			downloadingApkMap.clear();
			downloadingThreadMap.clear();
			downloadCompleteMap.clear();
			super.onDestroy();
		}
	}
	
	/**          
	 * 删除文件夹里面的所有文件 
	 * @param folderPath String 文件夹路径      如 /sdcard/data/   
	 */         
	public void deleteAllFile(String folderPath) {
		// Deletes files directly and empties each subfolder by a recursive call before deleting
		// it; the given folder itself is kept. A missing path or a plain file is left untouched.
		File file = new File(folderPath);
		if (file.exists()) {
			if (file.isDirectory()) {
				String[] filenameList = file.list();
				for (int i = 0; i < filenameList.length; i++) {
					File tempFile;
					// Avoids a doubled separator: "/sdcard/data/" plus "a.apk" gives
					// "/sdcard/data/a.apk", and without the trailing slash one is inserted.
					if (folderPath.endsWith(File.separator)) {
						tempFile = new File(folderPath + filenameList[i]);
					} else {
						tempFile = new File(folderPath + File.separator
								+ filenameList[i]);
					}
					if (tempFile.isFile()) {
						tempFile.delete();
					}
					if (tempFile.isDirectory()) {
						// 删除文件夹下的所有文件
						deleteAllFile(folderPath + "/" + filenameList[i]);
						// The recursive call above must run first, because File.delete does not
						// remove a non-empty directory.
						tempFile.delete();// 删除完里面所有内容
					}
				}
			}
		}
	}
	
	
	

	/**
	 * 获取下载通知消息的ID，递增
	 * @return int  下载通知消息的ID
	 */
	private int getNotificationID(){
		// Pre-increment: with the counter at 0 the first call returns 1 and the next returns 2, so
		// each download gets a distinct ID.
		return ++download_count;
	}
	
	/**
	 * 启动下载
	 * @param bundle 下载参数集合
	 */
	private void startDownload(Bundle bundle){
		ClientApkEntity item = (ClientApkEntity)bundle.getSerializable("key_data_object");
		String productName = getApplicationContext().getString(R.string.app_name);
		// The key is always this application's own package name and is never taken from the
		// entity, so at most one download runs at a time.
		String pkgName = getApplicationContext().getPackageName();
		String downloadurl = item.getszDownloadURL();
		if (!downloadingApkMap.containsKey(pkgName)){
			App_DownloadThread downloadThread = new App_DownloadThread(downloadHandler,
					getApplicationContext(), productName,pkgName,downloadurl);
			downloadThread.start();
			// Recorded before showNotification, which reads this ID back from the map.
			downloadingApkMap.put(pkgName, getNotificationID());
			downloadingThreadMap.put(pkgName, downloadThread);
			showNotification(bundle);
		}
	}
	
	
	/**
	 * 通过状态栏通知条显示当前APP下载
	 * @param bundle 下载参数集合
	 */
	private void showNotification(Bundle bundle){
		ClientApkEntity item = (ClientApkEntity) bundle.getSerializable("key_data_object");
		
		
		String application_Name = getApplicationContext().getString(R.string.app_name);
		String pkgName = getApplicationContext().getPackageName();
		Notification notification= new Notification(
						android.R.drawable.stat_sys_download,application_Name, System.currentTimeMillis());
		// Stored so that updateNotification can re-post the same Notification object when progress
		// arrives.
		downloadingNotificationMap.put(pkgName, notification);
		
		RemoteViews mContentView = new RemoteViews(getPackageName(), R.layout.download_notification);
		notification.contentView = mContentView;
		mContentView.setTextViewText(R.id.download_notification_applictionname, application_Name);
		// Shows an indeterminate bar at 0 of 100 until the first progress report arrives.
		mContentView.setProgressBar(R.id.download_notification_ProgressBar, 100, 0, true);
		
		// 设置通知时转向的页面,且该页面不重新启动
		Intent detailPage = new Intent(getApplicationContext(), POA_Main.class);
		detailPage.putExtras(bundle);
		// Using the notification ID as the request code keeps each download's PendingIntent
		// distinct, and FLAG_UPDATE_CURRENT replaces the extras of an existing one.
		notification.contentIntent = PendingIntent.getActivity(App_DownloadService.this, 
				downloadingApkMap.get(pkgName), detailPage, PendingIntent.FLAG_UPDATE_CURRENT); 
		mNotificationManager.notify(downloadingApkMap.get(pkgName), notification);
	}
	
	/**
	 * Created on the service's thread, so messages from the download thread are handled there;
	 * each msg.obj must be a Bundle.
	 */
	private  Handler downloadHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Bundle result = (Bundle)msg.obj;
			updateNotification(result);
		}
	};
	/**
	 * 更新通知栏消息
	 * @param result 下载情况的实时信息，由Handler传递过来
	 */
	private  void updateNotification(Bundle result){
		
		String apkSize = result.getString("package_size");
		int complete_percent = result.getInt("completed_percent");
		int state = result.getInt("download_state");
		String application_Name = result.getString("bundle_key_product_name");
		String pkgName = result.getString("bundle_key_packagename");
		String fileType = result.getString(".apk");
		
		Notification notification = downloadingNotificationMap.get(pkgName);
		RemoteViews mContentView = new RemoteViews(getPackageName(), R.layout.download_notification);
		mContentView.setTextViewText(R.id.download_notification_applictionname, application_Name);
		// 下载状态：1 下载中，2 下载完成，3 下载失败，4 连接超时
		switch(state){
			case 2:
				mContentView.setProgressBar(R.id.download_notification_ProgressBar, 100, complete_percent, false);
				mContentView.setTextViewText(R.id.download_notification_size, "立即安装");
				
				Toast.makeText(App_DownloadService.this,"下载完毕", 1000).show();
				// The path is recorded before the entry is removed, so other code can still find
				// the finished file.
				downloadCompleteMap.put(pkgName, App_DownloadThread.DOWNLOAD_FOLDER_PATH+pkgName+fileType);
				
				removeDownloadingInfo(pkgName);
				AppsOperation.installAPK(getApplicationContext(),App_DownloadThread.DOWNLOAD_FOLDER_PATH+pkgName+fileType);
				break;
			case 3:
				removeDownloadingInfo(pkgName);
				Toast.makeText(App_DownloadService.this, R.string.cancel,Toast.LENGTH_LONG).show();
				break;
			case 4:
				removeDownloadingInfo(pkgName);
				Toast.makeText(App_DownloadService.this, R.string.network_connect_timeout, 
						Toast.LENGTH_LONG).show();
				break;
			case 1:
				mContentView.setProgressBar(R.id.download_notification_ProgressBar, 100, complete_percent, false);
				mContentView.setTextViewText(R.id.download_notification_size, complete_percent + "%  (" + apkSize + ")");
				notification.contentView = null;
				notification.contentView = mContentView ;
				mNotificationManager.notify(downloadingApkMap.get(pkgName), notification);
				return;
		}
		
		if(downloadingThreadMap.size()==0){
			stopSelf();
		}
	}
	
	/**
	 * The notification ID is read before the entry is removed, so this must run while the package
	 * is still in downloadingApkMap.
	 */
	private void removeDownloadingInfo(String pkgName){
		mNotificationManager.cancel(downloadingApkMap.get(pkgName));
		downloadingApkMap.remove(pkgName);
		downloadingNotificationMap.remove(pkgName);
		downloadingThreadMap.remove(pkgName);
	}

}
