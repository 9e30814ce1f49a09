/*
 * A lazily created singleton that converts dp to pixels and reports screen size from the
 * application context's display metrics. The first context passed is the one kept.
 */
package com.dalvizo.copd.util;

import android.content.Context;

/**
 * 屏幕密度工具类
 * 
 *
 */
public class DisplayUtil {
	private Context context;
	private static DisplayUtil instance;

	public static DisplayUtil getInstance(Context context) {
		if (instance == null)
			instance = new DisplayUtil(context);
		return instance;
	}

	private DisplayUtil(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * Adds 0.5 before truncating, which rounds to the nearest pixel: 10 dp at density 2.75 gives
	 * 28.
	 */
	public int dpToPx(float dp) {
		return (int) (dp * getDensity(context) + 0.5);
	}

	public int dpToPx(int dp) {
		return (int) (dp * getDensity(context) + 0.5);
	}

	/**
	 * 获取屏幕密度
	 */
	public float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	public int getScreenHeight() {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * 获取当前分辨率下的屏幕宽度
	 */
	public int getScreenWidth() {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

}
