/*
 * Shows one location image full screen. The drawable arrives through a static field that the
 * caller sets with setmInternetLocationDrawable before starting this activity; onCreate displays
 * whatever is stored at that moment, and a null leaves the image empty.
 */
package com.beldania;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.calnezo.poa.R;

public class FreeInternetLocationDetail extends Activity 
{
	private static Drawable mLocationDrawable;
	
	public static Drawable getmInternetLocationDrawable() 
	{
		return mLocationDrawable;
	}

	public static void setmInternetLocationDrawable(Drawable mDrawable) 
	{
		mLocationDrawable = mDrawable;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.free_internet_location_detail);

    	ImageView image = (ImageView)findViewById(R.id.imageInternetLocation);
    	image.setVisibility(View.VISIBLE);
    	
    	image.setImageDrawable(mLocationDrawable);
    }
	
	@Override
	public void onStart() 
	{
		super.onStart();
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
	}
}
