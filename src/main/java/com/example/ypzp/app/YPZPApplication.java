/*
 * Keeps a static reference to the application, set in onCreate, and a list of the activities that
 * registered through addActivity. exit() finishes them all at once.
 */
package com.example.ypzp.app;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;
import java.util.List;

public class YPZPApplication extends Application {
	private static YPZPApplication instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static YPZPApplication getInstance() {
		if (instance == null) {
			instance = new YPZPApplication();
		}
		return instance;
	}

	// 记录打开的界面
	public void addActivity(Activity activity) {
		// The contains check keeps an activity from being listed twice; entries leave the list
		// only through exit.
		if (!activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	// 关闭所有记录的界面
	public void exit() {
		for (Activity activity : activityList) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// Cleared after the loop, so a second exit call finds nothing to finish.
		activityList.clear();
	}
}
