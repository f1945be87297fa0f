/*
 * Launches the app as a phone does and prints the main screen's buttons. The package manager's
 * launch intent names the splash class, two seconds of main-looper time let the splash start its
 * next screen, and that intent is built into the main activity, whose view tree is walked and
 * printed.
 */
package com.calnezo.poa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/**
 * The README's start command (mvn -q test -Dtest=StartApp): starts the backend stand-in, opens the
 * launcher activity as a phone does, lets the splash pass and prints the main screen's buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Backend.start();
		Context app = RuntimeEnvironment.getApplication();
		// ACTION_MAIN / CATEGORY_LAUNCHER from the manifest
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		// idleFor moves the main looper's clock two seconds forward, so delayed posts of the
		// splash run before its started intent is read.
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		Activity main = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get();
		System.out.println("Opened " + splash.getClass().getSimpleName() + ", then "
				+ main.getClass().getSimpleName() + ":");
		print(main.findViewById(android.R.id.content));
	}

	/**
	 * Depth-first walk printing only Buttons; a Button is a TextView, not a ViewGroup, so the walk
	 * stops there.
	 */
	private void print(View v) {
		if (v instanceof Button)
			System.out.println("  [" + ((Button) v).getText() + "]");
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
