/*
 * Shows a centered custom toast with text from a string resource, reusing one static Toast across
 * calls. Gravity is set only when the toast is first created, and later calls just replace its
 * view.
 */
package com.dalvizo.copd.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvizo.copd.R;

public class ToastUtil {
	public static Toast toast;

	public static void showToast(final Context context, final int resId) {
		View layout = LayoutInflater.from(context).inflate(R.layout.my_toast_layout, null);
		TextView toast_text = (TextView) layout.findViewById(R.id.my_toast_text);
		toast_text.setText(resId);
		if (toast == null) {
			toast = new Toast(context);
			toast.setView(layout);
			toast.setGravity(Gravity.CENTER, 0, 0);
		} else {
			toast.setView(layout);
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		toast.show();
	}

}
