/*
 * Static helpers used across the app: click throttling, regex checks, a user-agent suffix, PNG
 * encoding, foreground and installed-package checks, a lung-function reference value, date and
 * number string formatting, and a dial dialog. The methods are independent of each other. Only
 * isFastClick keeps state, a static timestamp shared by all callers. Several methods catch
 * failures and return a sentinel such as -1, an empty string or false instead of throwing.
 */
package com.dalvizo.copd.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.logging.log.Logger;
import com.dalvizo.copd.R;
import com.dalvizo.copd.view.BaseDialog;

import java.io.ByteArrayOutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

public class AppUtils {
	private static long lastClickTime;

	/**
	 * Returns true when called within 1000 ms of the last accepted call. Only accepted calls move
	 * lastClickTime, so blocked taps do not extend the window. For example, after an accepted tap
	 * at 0 ms, a tap at 600 ms is blocked and one at 1100 ms is accepted. The method is
	 * synchronized, so concurrent callers share one timestamp.
	 */
	public synchronized static boolean isFastClick() {
		long time = System.currentTimeMillis();
		if (time - lastClickTime < 1000) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/**
	 * 判断是否格式相匹配 Not
	 * 
	 * @param host
	 * @param regex
	 * @return 如果匹配返回false；不匹配返回true
	 */
	public static boolean notMatches(String host, String regex) {
		// matches() needs the whole string to fit the regex, not just part of it, and the regex is
		// compiled again on every call.
		return !Pattern.compile(regex).matcher(host).matches();
	}

	/**
	 * 判断是否格式相匹配
	 * 
	 * @param host
	 * @param regex
	 * @return 如果匹配返回true；不匹配返回false
	 */
	public static boolean matches(String host, String regex) {
		return Pattern.compile(regex).matcher(host).matches();
	}

	/**
	 * 设置跟原来的userAgent不同的自定义userAgent，用来区信信息
	 *
	 * @param oldUserAgent
	 *            原来的userAgent
	 * @return
	 */
	public static String buildUserAgent(String oldUserAgent, Context context) {
		try {
			String appVersion = AppInfoUtil.getAppVersion(context);
			// Version 1.2.3 becomes 123, so the result reads old;copdManger123;1.2.3. If anything
			// in the block throws, the caller gets an empty string instead of the old agent.
			String bundleIndentifier = appVersion.replace(".", "");
			StringBuffer myUserAgent = new StringBuffer();
			myUserAgent.append(oldUserAgent);
			myUserAgent.append(";");
			myUserAgent.append("copdManger");
			myUserAgent.append(bundleIndentifier);
			myUserAgent.append(";");
			myUserAgent.append(appVersion);
			Logger.debug("myUserAgent is " + myUserAgent.toString());
			return myUserAgent.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 生成随机的uuid
	 * 
	 * @return
	 */
	public static String generateUuid() {
		return UUID.randomUUID().toString();
	}

	/**
	 * bitmap转byte[]
	 */
	public static byte[] bitmapToBytes(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 is ignored.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * 判断APP是否在前台
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isAppInForeground(Context context) {
		try {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// Only the single top task is checked, against the package com.dalvizo.copd, and any
			// exception gives false.
			List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
			if (!list.isEmpty()) {
				if ("com.dalvizo.copd".equals(list.get(0).topActivity.getPackageName())) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 获得肺功能的参考值
	 */
	public static float computeReferenceValue(String gender, String age, String height) {
		if (!TextUtils.isEmpty(gender) && !TextUtils.isEmpty(height) && !TextUtils.isEmpty(age)) {
			boolean isMan = gender.equals("M");
			float value;
			int ageInt = ParseUtils.parseInt(age);
			int heightInt = ParseUtils.parseInt(height);
			// Empty input, an age below 1 or a height of 30 or less all return -1, which callers
			// must treat as no result.
			if (ageInt < 1 || heightInt <= 30) {
				return -1;
			} else if (ageInt > 17) {
				if (isMan) {
					value = 75.6F + 20.4F * ageInt - 0.41F * ageInt * ageInt
							+ 0.002F * ageInt * ageInt * ageInt + 1.19F * heightInt;
				} else {
					value = 282.0F + 1.79F * ageInt - 0.046F * ageInt * ageInt
							+ 0.68F * heightInt;
				}
			} else {
				// A boy of height 140 gives 5.29 × 140 - 427.1 = 313.5. Heights above 30 can still
				// give a negative value, e.g. 50 gives -162.6.
				if (isMan) {
					value = 5.29F * heightInt - 427.1F;
				} else {
					value = 4.94F * heightInt - 399.8F;
				}
			}
			return value;
		}
		return -1;
	}

	/**
	 * 获取当前时间
	 * 
	 * @param format
	 * @return
	 */
	public static String formatCurrentDate(String format) {
		SimpleDateFormat sDateFormat = new SimpleDateFormat(format);
		return sDateFormat.format(new Date(System.currentTimeMillis()));
	}

	/**
	 * 格式化选择日期
	 * 
	 * @param year
	 *            年
	 * @param month
	 *            月
	 * @return
	 */
	public static String formatYearMonth(int year, int month) {
		StringBuffer sb = new StringBuffer();
		// Single-digit months get a leading zero, so (2024, 3) gives 2024-03. The month is not
		// range-checked, so 0 gives 2024-00.
		sb.append(String.valueOf(year)).append("-").append(month > 9 ? month : (("0") + month));
		return sb.toString();
	}

	/**
	 * 从日期字符串中解析小时
	 * 
	 * @param pattern
	 * @param dateStr
	 * @return
	 */
	public static int parseHour(String pattern, String dateStr) {
		// Pattern HH:mm with 08:45 gives 8, read in the default time zone. An unparsable string
		// gives -1, the same as in parseMinute.
		DateFormat formatter = new SimpleDateFormat(pattern);
		int hour = -1;
		try {
			Date date = formatter.parse(dateStr);
			hour = date.getHours();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return hour;
	}

	/**
	 * 从日期字符串中解析分钟
	 * 
	 * @param pattern
	 * @param dateStr
	 * @return
	 */
	public static int parseMinute(String pattern, String dateStr) {
		DateFormat formatter = new SimpleDateFormat(pattern);
		int minute = -1;
		try {
			Date date = formatter.parse(dateStr);
			minute = date.getMinutes();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return minute;
	}

	/**
	 * 12345 becomes 123, and two or fewer characters give 0. Together with formatDecimalPart this
	 * splits a value in hundredths, turning 12345 into 123 and .45.
	 */
	public static String trimTwoDigits(String src) {
		if (TextUtils.isEmpty(src)) {
			return "";
		}
		return src.length() <= 2 ? "0" : src.substring(0, src.length() - 2);
	}

	/**
	 * Keeps at most the last two characters behind a dot and pads a single character with a zero:
	 * 5 gives .05, 45 gives .45 and 12345 gives .45.
	 */
	public static String formatDecimalPart(String decimal) {
		if (TextUtils.isEmpty(decimal)) {
			return "";
		}
		String fspStr;
		if (decimal.length() <= 1) {
			fspStr = ".0" + decimal;
		} else if (decimal.length() <= 2) {
			fspStr = "." + decimal;
		} else {
			int fspLen = decimal.length();
			fspStr = "." + decimal.substring(fspLen - 2, fspLen);
		}
		return fspStr;
	}

	public static boolean isWeChatInstalled(Context context) {
		PackageManager pm = context.getPackageManager();

		List<PackageInfo> pinfo = pm.getInstalledPackages(0);
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String packName = pinfo.get(i).packageName;
				if (packName.equals("com.tencent.mm")) {
					return true;
				}
			}
		}
		return false;
	}
	
	public static void showCallDialog(final Context context) {
		final BaseDialog dialog = new BaseDialog(context, R.style.commonDialogStyleNoBg);
		View view = LayoutInflater.from(context).inflate(R.layout.call_phone_layout, null);
		dialog.setContentView(view);
		TextView phoneTv = (TextView) view.findViewById(R.id.call_phone_ok_tv);
		/**打电话**/
		phoneTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL only opens the dialer with the number filled in, and the user still
				// places the call.
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + "4000000000"));
				context.startActivity(intent);
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				
			}
		});
		dialog.show();
	}

}
