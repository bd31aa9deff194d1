package com.elnotra.app;

import android.app.Application;
import android.content.Context;

public class IControlApplication extends Application {

	private static IControlApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static Context getAppContext() {
		return instance.getApplicationContext();
	}

	public static IControlApplication getInstance() {
		return instance;
	}
}
