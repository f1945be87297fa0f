/*
 * Checks whether a newer build of the app exists and, if so, builds the matching update dialog for
 * the caller. getSoapData reads the installed version code and requests upgrade data over SOAP.
 * getParser_Result turns the SOAP reply into a ClientApkEntity map kept in parserResult. The
 * handler made in getUpgradeInfo compares the two when a success message arrives. The result goes
 * back as an AlertDialog.Builder in a message to the handler given to the constructor, and showing
 * it is left to that handler.
 */
package com.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.calnezo.poa.POA_Main;
import com.calnezo.poa.R;
import com.calnezo.service.App_DownloadService;
import com.comm.Get_Handle_SoapData;
import com.comm.Handle_SoapData;
import com.comm.POCommon;
import com.calnetra.GetDataBySoap;
import com.xml.entity.ClientApkEntity;
import com.xml.parser.ClientApkEntity_Parser;

import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class UpgradeInfo implements Get_Handle_SoapData {
	private final String TAG = "UpgradeInfo";
	private Context context;
	/**
	 * Receives message what=1 carrying the built AlertDialog.Builder; no message is sent when no
	 * update is needed.
	 */
	private Handler handler;
	private Map<String, Object> parserResult;
	/**
	 * Installed version code, written by getSoapData (1 if the package lookup fails) and read by
	 * the result handler.
	 */
	private int versionCode;

	public UpgradeInfo(Context context, Handler handler) {
		super();
		this.context = context;
		this.handler = handler;
	}

	public void getUpgradeInfo() {
		// The no-argument Handler binds to the calling thread's Looper, so getUpgradeInfo must run
		// on a thread that has one. It reads parserResult and versionCode, which only
		// getParser_Result and getSoapData set, so both must have run before SOAP_DATA_SUCCESS is
		// delivered.
		Handler handlerData = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case POCommon.SOAP_DATA_SUCCESS:
					ClientApkEntity productEntity = (ClientApkEntity) parserResult
							.get("result");
					if (productEntity != null) {
						// Example: installed 5, server 7 and lowest 6 give a forced update; lowest
						// 4 gives an optional prompt; server 5 sends nothing.
						if (versionCode < productEntity.getnVersionCode()) {
							int lowerestVersion = productEntity
									.getnLowestVersion();
							AlertDialog.Builder builder = null;
							if (versionCode < lowerestVersion) {
								builder = requestForceUpdate(productEntity);
							} else {
								builder = updatePromote(productEntity);
							}
							Message message = handler.obtainMessage();
							message.what = 1;
							message.obj = builder;
							handler.sendMessage(message);
						}
					}
					break;
				}
			}
		};
		Handle_SoapData.handle_data(handlerData, this);
	}

	/**
	 * 强制更新
	 * 
	 * @param entity
	 */
	private AlertDialog.Builder requestForceUpdate(
			final ClientApkEntity entity) {
		// Not cancelable, so the dialog cannot be dismissed without a choice; both buttons finish
		// POA_Main.instance when it is set, so the user either downloads or leaves.
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setIcon(R.drawable.icon)
				.setTitle(R.string.update_avaliable)
				.setMessage(
						context.getResources().getString(
								R.string.force_update_prompt))
				.setCancelable(false)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Bundle bundle = new Bundle();
								// App_DownloadService receives the entity as a Serializable extra
								// under key_data_object, so ClientApkEntity must stay
								// Serializable.
								bundle.putSerializable("key_data_object", entity);
								Intent downloadService = new Intent(context,
										App_DownloadService.class);
								downloadService.putExtras(bundle);
								context.startService(downloadService);

								if (POA_Main.instance != null) {
									POA_Main.instance.finish();
								}
							}
						})
				.setNegativeButton(R.string.app_exit,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								if (POA_Main.instance != null) {
									POA_Main.instance.finish();
								}
							}
						});
		return builder;
	}

	/**
	 * 提示更新
	 * 
	 * @param entity
	 */
	private AlertDialog.Builder updatePromote(final ClientApkEntity entity) {
		// Optional variant: left cancelable, with the server description appended after the prompt
		// text; the negative button does nothing beyond closing the dialog, and the app keeps
		// running.
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setIcon(R.drawable.icon)
				.setTitle(R.string.update_avaliable)
				.setMessage(
						context.getResources().getString(R.string.update_prompt)
								+ "\n" + entity.getszDescription())
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Bundle bundle = new Bundle();
								bundle.putSerializable("key_data_object", entity);
								Intent downloadService = new Intent(context,
										App_DownloadService.class);
								downloadService.putExtras(bundle);
								context.startService(downloadService);
							}
						})
				.setNegativeButton(R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						});
		return builder;
	}

	@Override
	public Map<String, Object> getSoapData() {
		// 获取当前版本号
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			versionCode = 1;
			e.printStackTrace();
		}
		return GetDataBySoap.getUpgradeInfo(versionCode);
	}

	@Override
	public Map<String, Object> getParser_Result(Object parserContent) {
		parserResult = new ClientApkEntity_Parser()
				.parse((SoapObject) parserContent);
		return parserResult;
	}

}
