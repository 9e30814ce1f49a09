/*
 * Reads and writes typed values in one private SharedPreferences file named share_data. putValue
 * picks the setter from the value's runtime class, and getValue picks the getter from the
 * default's class, so a value reads back only with a default of the same type. Every write goes
 * through EditorApplier.
 */
package com.dalvizo.copd.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PrefsUtil {

	public static String getString(Context context, String key, String defValue) {
		String value = null;
		SharedPreferences s = getPreferences(context, "share_data");
		try {
			value = s.getString(key, defValue);
		} catch (ClassCastException e) {
			e.printStackTrace();
			// A key holding a non-String value gives an empty string here, not defValue.
			value = "";
		}
		return value;
	}

	private static SharedPreferences getPreferences(Context context, String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static void putValue(Context context, String key, Object value) {
		SharedPreferences.Editor editor = context.getSharedPreferences("share_data", Context.MODE_PRIVATE).edit();

		if (value instanceof String) {
			editor.putString(key, (String) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else {
			// Any other type, such as a Double, is stored as its toString text, so it must be read
			// back with a String default.
			editor.putString(key, value.toString());
		}
		EditorApplier.apply(editor);
	}

	/**
	 * 取值
	 * 
	 * @param key
	 * @param defValue
	 * @return
	 */
	public static Object getValue(Context context, String key, Object defValue) {
		SharedPreferences preferences = context.getSharedPreferences("share_data", Context.MODE_PRIVATE);
		if (defValue instanceof String) {
			return preferences.getString(key, (String) defValue);
		} else if (defValue instanceof Integer) {
			return preferences.getInt(key, (Integer) defValue);
		} else if (defValue instanceof Boolean) {
			return preferences.getBoolean(key, (Boolean) defValue);
		} else if (defValue instanceof Float) {
			return preferences.getFloat(key, (Float) defValue);
		} else if (defValue instanceof Long) {
			return preferences.getLong(key, (Long) defValue);
		}

		// A null default, or a default of any other type, returns null without reading.
		return null;
	}

	/**
	 * 清空所有key
	 */
	public static void clearAll(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences("share_data", Context.MODE_PRIVATE).edit();
		editor.clear();
		EditorApplier.apply(editor);
	}

	private static class EditorApplier {

		/**
		 * Looked up once when the class loads; null means the editor has no apply method.
		 */
		private static final Method applyMethod = findApplyMethod();

		private static Method findApplyMethod() {
			try {
				return SharedPreferences.Editor.class.getMethod("apply");
			} catch (NoSuchMethodException unused) {
				return null;
			}
		}

		/**
		 * Prefers apply, which queues the write asynchronously. If apply is missing or its
		 * reflective call fails, it falls back to commit, which writes synchronously.
		 */
		public static void apply(SharedPreferences.Editor editor) {
			try {
				if (applyMethod != null) {
					applyMethod.invoke(editor);
					return;
				}
			} catch (IllegalArgumentException unused) {
			} catch (IllegalAccessException unused) {
			} catch (InvocationTargetException unused) {
			}
			editor.commit();
		}
	}

}
