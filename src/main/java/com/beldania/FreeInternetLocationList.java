/*
 * Lists location names and, on a tap, gets that location's image through AsyncImageLoader and
 * opens FreeInternetLocationDetail to show it. The image reaches the detail screen through that
 * screen's static setter, and onInternetLocationDrawableFetched stores it before starting the
 * screen.
 */
package com.beldania;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calnezo.poa.R;
import com.util.AsyncImageLoader;
import com.xml.entity.InternetLocationEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists location names from a static list that must be set through setmInternetLocationList before
 * this activity starts. When it is null, as after the system restarts the process and recreates this
 * screen, there is nothing to list and the screen closes.
 */
public class FreeInternetLocationList extends Activity 
{
	private ListView list;
	private TextView tv_title;
	private static List<InternetLocationEntity> mInternetLocationList = null;

	public static List<InternetLocationEntity> getmFreeInternetList() 
	{
		return mInternetLocationList;
	}

	public static void setmInternetLocationList(
			List<InternetLocationEntity> mLocationList) 
	{
		FreeInternetLocationList.mInternetLocationList = mLocationList;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.free_internet_location_list);

		init();
	}

	private void init()
	{
		tv_title = (TextView) findViewById(R.id.title);
		list = (ListView) findViewById(R.id.free_internet_location_list);

		this.getIntent().getExtras();

		if (mInternetLocationList == null) {
			finish();
			return;
		}

		ArrayList<String> internetLocationTextList = new ArrayList<String>();

		// Names are added in list order, so a tapped position indexes straight back into
		// mInternetLocationList in the click handler.
		for (InternetLocationEntity e : mInternetLocationList)
		{
			internetLocationTextList.add(new String(e.getmName()));
		}

		// simple_list_item_1 shows each name as a single plain text row.
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
				FreeInternetLocationList.this,
				android.R.layout.simple_list_item_1, internetLocationTextList);
		list.setAdapter(arrayAdapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				InternetLocationEntity e = mInternetLocationList.get(position);

				// The detail screen opens either from a non-null return value or later from the
				// callback, and both paths go through onInternetLocationDrawableFetched.
				Drawable drawable = AsyncImageLoader.loadDrawable(e.getmImageURL(), new AsyncImageLoader.ImageCallback() 
				{
					public void imageloaded(Drawable imageDrawable,
							String imageUrl)
					{
						onInternetLocationDrawableFetched(imageDrawable);

					}

				});

				if (drawable != null)
				{
					onInternetLocationDrawableFetched(drawable);
				}
			}
		});
	}

	/**
	 * The drawable must be stored before startActivity, because FreeInternetLocationDetail reads
	 * the static field in its onCreate; a null drawable still opens the screen, with no image
	 * shown.
	 */
	private void onInternetLocationDrawableFetched(Drawable imageDrawable) 
	{		
		FreeInternetLocationDetail.setmInternetLocationDrawable(imageDrawable);

		Intent locationDetail = new Intent(this, FreeInternetLocationDetail.class);
		startActivity(locationDetail);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
}
