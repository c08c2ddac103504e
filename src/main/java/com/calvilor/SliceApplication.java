/*
 * Sets up the app's shared object and model managers once at process start and records whether
 * this is the first launch. The flag is read from private preferences, and isFirstRun hands it out
 * once, then clears it.
 */
package com.calvilor;

import android.app.Application;
import android.content.SharedPreferences;

import com.calvilor.objects.ModelManager;
import com.calvilor.objects.ObjectManager;

public class SliceApplication extends Application {
	private static boolean sFirstRun = true;
	@Override
	public void onCreate() {
		super.onCreate();
		ObjectManager.getInstance().buildAllObjects(this);
		ObjectManager.getInstance().setCurrentObject(ObjectManager.CUBE);
		ModelManager.getInstance().buildAllModels(this);
		checkFirstRun();
	}
	private void checkFirstRun() {
		SharedPreferences settings = getSharedPreferences("PREFS", MODE_PRIVATE);
		sFirstRun = settings.getBoolean("first", true);
		// Stores false so later launches read false; commit writes synchronously before onCreate
		// returns.
		if(sFirstRun) settings.edit().putBoolean("first", false).commit();
		
	}
	/**
	 * Returns the flag, then clears it, so only the first caller in a process can get true.
	 */
	public static boolean isFirstRun() {
		boolean temp = sFirstRun;
		sFirstRun = false;
		return temp;
	}
}
