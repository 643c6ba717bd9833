/*
 * Application subclass that, when the process starts, passes the application context to
 * LoadHandler's singleton Load method.
 */
package com.belvarel.NanshaYinXiang;

import android.app.Application;

import com.belvarel.NanshaYinXiang.handler.LoadHandler;

public class CrashApplication extends Application{
	
	@Override
	public void onCreate(){
		super.onCreate();
		start();
	}
	private void start(){
		LoadHandler.getInstance().Load(getApplicationContext());
	}
}
