/*
 * Shows pictures of one city's free Wi-Fi coverage areas as swipeable pages. The city comes from
 * the device's network location, from the saved current city, or from the user's pick in
 * Index_Retrieve_Activity. init wires the views, starts a network location request and calls
 * getData, which refreshes the stored coverage data through SoapDataHandler_FocusList when the
 * local copy has expired. Every path ends in updateByCity, which saves the city, reads its areas
 * from DataBase_WifiCoverArea and rebuilds the pages, loading missing pictures in the background
 * and writing them back to the database. lastKnownLocation is shared by the location listener and
 * getNearestCity.
 */
package com.calnezo.airport.net;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnezo.poa.Head_Title_Activity;
import com.calnezo.poa.R;
import com.comm.POA_UserInfo;
import com.comm.SoapDataHandler_FocusList;
import com.beldania.Index_Retrieve_Activity;
import com.util.AsyncImageLoader;
import com.util.dal.DataBase_WifiCoverArea;
import com.xml.entity.ThreeNodeEntity;
import com.xml.entity.WifiCoverAreaEntity;

import java.util.ArrayList;

import uk.co.jasonfry.android.tools.ui.PageControl;
import uk.co.jasonfry.android.tools.ui.SwipeView;

/**
 * 机场免费Wifi覆盖区域(较好使用的公共场所)
 */
public class Airport_Wifi_CoverArea extends Head_Title_Activity {
	public static final String WIFI_ACCOUNT_FOR_OTHER_DEVICE_NAME            = "wifi_account_name_for_other_device";
	public static final String WIFI_ACCOUNT_FOR_OTHER_DEVICE_PASSWORD        = "wifi_account_password_for_other_device";
	
	/**
	 * Request code that onActivityResult checks to pick out the city picker's answer.
	 */
	private final int REQUEST_CODE_LOCATION_SELECT = 2;	// 选择城市返回请求值
	private PageControl mPageControl;	// 底部切换的小圆点
	private SwipeView mSwipeView;	// 滑动页面
	private Button changeAirport;	// 切换机场
	private Button buttonSelectWifiNetwork; // 选择wifi网络
	private LocationManager locationManager;	// 用来获取当前城市Location
	private Location lastKnownLocation;
	private LocationListener locationListener;
	/**
	 * The what value the location listener posts to handlerLocationUpdate so the city refresh runs
	 * on the handler's thread.
	 */
	private static final int MSG_LOCATION_CHANGED = 1;
	private Handler handlerLocationUpdate;
	/**
	 * Passed to requestLocationUpdates as the minimum time in milliseconds and the minimum
	 * distance in metres between updates.
	 */
	private long LOCATION_UPDATE_TIME_INTERVAL = 1000;
	private float LOCATION_UPDATE_DISTANCE_INTERVAL = 2000;

	private Context mContext;
	private final String TAG = Airport_Wifi_CoverArea.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.airport_wifi_coverarea);
		init();
	}
	
	private void init() {
		mContext = this;
		TextView title = (TextView) this.findViewById(R.id.title);
		title.setText("覆盖区域");
		changeAirport = (Button) findViewById(R.id.head_right);
		changeAirport.setText("其他城市");
		changeAirport.setVisibility(View.VISIBLE);
		
		buttonSelectWifiNetwork = (Button) findViewById(R.id.button_select_wifi_network);
		
		mPageControl = (PageControl) findViewById(R.id.page_control);
		mSwipeView = (SwipeView) findViewById(R.id.swipe_view);
		
		// Created in init on the main thread, so it is tied to that thread's Looper and
		// updateByLocation runs where it may change views.
		handlerLocationUpdate = new Handler() {
			@Override
			public void handleMessage(Message message) {
				switch (message.what) {
				case MSG_LOCATION_CHANGED:
					updateByLocation();
					break;
				}
				
			}
		};
    	
        locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        //用基站定位
        lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        locationListener = new LocationListener() {      	
			@Override
			public void onLocationChanged(Location location) {
				// 然后更新位置
				lastKnownLocation = location;
				
				// 成功获取location
				if(location != null) {
					// The first non-null fix stops further updates, so the request acts once. A
					// null location keeps listening but still triggers a refresh using the saved
					// city.
					locationManager.removeUpdates(locationListener);
				}
				// 由location更新城市
				Message msg = handlerLocationUpdate.obtainMessage(MSG_LOCATION_CHANGED);
				handlerLocationUpdate.sendMessage(msg);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
        };
        
        // requestLocationUpdates throws IllegalArgumentException when the network provider does
        // not exist. The screen then stays on the cached fix or the saved city.
        try {
        	locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, LOCATION_UPDATE_TIME_INTERVAL, LOCATION_UPDATE_DISTANCE_INTERVAL,	locationListener);
        } catch (IllegalArgumentException e) {
        	// 没有可用的位置提供器
        	e.printStackTrace();
        }

		setListener();
		// Runs last, after the listeners are set, because it may call updateByLocation at once,
		// which reads lastKnownLocation and mSwipeView.
		getData();
	}
	
	//数据过期时从网络获取数据
	private void getData(){
		DataBase_WifiCoverArea dbCoverArea = new DataBase_WifiCoverArea(mContext);
		boolean isExpire = dbCoverArea.isExpire();
		dbCoverArea.close();
		// When the stored data has expired, both result callbacks of the SOAP handler rebuild the
		// pages from the database after the update. Otherwise the pages are built straight from
		// the stored rows. Either way, a later location fix rebuilds them again.
		if(isExpire) {
			SoapDataHandler_FocusList soapDataHandler = new SoapDataHandler_FocusList(Airport_Wifi_CoverArea.this, SoapDataHandler_FocusList.TYPE_FREE_WEB, SoapDataHandler_FocusList.OPERATE_UPDATE, false) {
				@Override
				protected void handleDataWithoutGroup(
						ArrayList<ThreeNodeEntity> listData) {
					updateByLocation();
				}

				@Override
				protected void handleDataWithGroup(
						ArrayList<ThreeNodeEntity> listData) {
					updateByLocation();
				}
			};
			soapDataHandler.process(true);
		} else {
			updateByLocation();
		}
	}
	
	@Override
	protected void setListener() {
		changeAirport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent indexIntent = new Intent(Airport_Wifi_CoverArea.this, Index_Retrieve_Activity.class);
				indexIntent.putExtra("bundle_key_type", SoapDataHandler_FocusList.TYPE_FREE_WEB);	// 按类型查询
				
				// The picked city comes back in onActivityResult under this request code.
				Airport_Wifi_CoverArea.this.startActivityForResult(indexIntent, REQUEST_CODE_LOCATION_SELECT);	// 根据返回的机场城市的名字来更新列表
			}
		});
		
		buttonSelectWifiNetwork.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent detailIntent = new Intent(Airport_Wifi_CoverArea.this.mContext, WifiNetworkInstruction.class);
				Airport_Wifi_CoverArea.this.startActivity(detailIntent);
			}
		});
	}
	
	//根据地理位置更新城市
	private void updateByLocation() {
		String city = getNearestCity(lastKnownLocation);
		updateByCity(city);
	}
	
	//通过计算两点间距离循环比较来计算距离当前位置最近的城市
	private String getNearestCity(Location location) {
		Log.d(TAG, "*************getNearestCity");
		// With no fix, the city last saved by updateByCity (or the stored default) is used
		// instead.
		if(location == null) {
			Log.d(TAG, "******location is null");
			// 防治空指针
			return POA_UserInfo.getCurrentCity(mContext);
		} else {
			Log.d(TAG, "******location is not null");
		}
		// Reads the field, which is the same object its only caller passes in.
		Double latitude = lastKnownLocation.getLatitude();
		Double longitude = lastKnownLocation.getLongitude();
		Log.d(TAG, "**********latitude:" + latitude + "  longitude:" + longitude);
		// Each pair is {longitude, latitude}: index 1 is compared with the latitude and index 0
		// with the longitude. Row i belongs to cityList[i], so both arrays must keep the same
		// order and length.
		Double[][] cityCoord = {{116.28,39.54},{113.18,23.10},{120.10,30.15},{106.33,29.33},
								{118.46,32.03},{106.13,38.28},{121.34,29.53},{120.19,36.04},
								{121.38,38.54}};	// 北京、广州、杭州、重庆、南京、银川、宁波、青岛、大连的经度和纬度
		String [] cityList = {"北京","广州","杭州", "重庆", "南京", "银川", "宁波", "青岛", "大连"};
		int index = 0;
		// Any real distance in degrees is below this start value, so the first city always becomes
		// the first candidate.
		Double minDistance = 99999.00;	// 设初值

		if(location != null) {
			for(int i=0; i<cityCoord.length; i++) {
				// Plain Euclidean distance in degrees, not a great-circle distance. For example, a
				// fix equal to row 2's coordinates gives 0, which no other row can beat, so index
				// 2 and the third name are returned. Ties keep the earlier row because the test is
				// strict.
				Double distance = Math.sqrt(Math.pow((location.getLatitude()-cityCoord[i][1]),2)+Math.pow((location.getLongitude()-cityCoord[i][0]), 2));	//两点间距离计算公式开方下（x1-x2)的平方加(y1-y2)的平方
				if(distance<minDistance){
					minDistance = distance;
					index = i;
				}
			}
		}
		// index starts at 0, so the first city is returned when no distance falls below the start
		// value.
		return cityList[index];
	}
	
	//根据城市更新
	private void updateByCity(String cityName){
		// Saved first, so a later call without a fix falls back to this city in getNearestCity.
		POA_UserInfo.saveCurrentCity(mContext, cityName);
		DataBase_WifiCoverArea db = new DataBase_WifiCoverArea(mContext);// 获取信息
		ArrayList<WifiCoverAreaEntity> wifiCoverAreaList = db
				.getCoverAreasByName(cityName);
		db.close();
		
		LayoutInflater inflater = LayoutInflater.from(mContext);
		
		if(mSwipeView != null){
			// Old pages are removed before new ones are added. Repeated calls from getData, the
			// location handler and the picker therefore replace the pages instead of stacking
			// them.
			mSwipeView.getChildContainer().removeAllViews();

			for (WifiCoverAreaEntity wifiEntity : wifiCoverAreaList) {
				
				View view = inflater.inflate(R.layout.wifi_coverarea_picture,null);
				TextView textView = (TextView) view.findViewById(R.id.title);
				textView.setText(wifiEntity.getareaname());

				final ImageView imageView = (ImageView) view.findViewById(R.id.view);
				// The URL tag lets the callback find this ImageView later. If the pages were
				// rebuilt and no view carries the URL, the picture is only stored.
				imageView.setTag(wifiEntity.getURL());
				if (wifiEntity.getAirportImage() == null) {
					AsyncImageLoader.loadDrawable(wifiEntity.getURL(),
							new AsyncImageLoader.ImageCallback() {

								@Override
								public void imageloaded(Drawable imageDrawable,
										String imageUrl) {
									ImageView img = (ImageView) mSwipeView
											.findViewWithTag(imageUrl);
									if (img != null) {
										Bitmap bit = ((BitmapDrawable) imageDrawable)
												.getBitmap();
										img.setImageBitmap(bit);
									}
									
									// Stores the downloaded bitmap by its URL, so the next build
									// finds it through getAirportImage and skips the download.
									DataBase_WifiCoverArea db = new DataBase_WifiCoverArea(mContext);
									BitmapDrawable bd = ((BitmapDrawable) imageDrawable);
									db.updateAirportImage(imageUrl,bd.getBitmap());
									db.close();
								}
							});
				} else {
					imageView.setImageBitmap(wifiEntity.getAirportImage());
				}

				mSwipeView.addView(view);
			}
			// Reattached on each rebuild, after the new pages are in place.
			mSwipeView.setPageControl(mPageControl);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Stops the location request in case no fix ended it earlier.
		locationManager.removeUpdates(locationListener);
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == REQUEST_CODE_LOCATION_SELECT) {
			if(resultCode == RESULT_OK) {
				// Only a RESULT_OK answer to the city picker request is used. The chosen entry
				// arrives as a ThreeNodeEntity under "key_data_object", and its name becomes the
				// city.
				ThreeNodeEntity cityInfoEntity = (ThreeNodeEntity)data.getSerializableExtra("key_data_object");
				updateByCity(cityInfoEntity.getName());
			}
		}
	}
}
