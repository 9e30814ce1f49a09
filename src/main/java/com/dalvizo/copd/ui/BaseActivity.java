/*
 * Common base for the app's screens. onCreate pins the font scale to 1, loads the first stored
 * user row, and creates a DbHelper and a loading dialog before the subclass builds its views.
 * Subclasses must call super.onCreate first, because showLoading uses that dialog. onResume and
 * onPause report to the JPush and Baidu statistics SDKs, and each pause also resets the audio
 * mode. The other methods are helpers shared by subclasses: the loading dialog, toasts, soft
 * keyboard, view lookup, clearing stored user data, and dialogs that send the user to app or
 * location settings.
 */
package com.dalvizo.copd.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mobstat.StatService;
import com.dalvizo.copd.R;
import com.dalvizo.copd.api2.AppIdentity;
import com.dalvizo.copd.db.CircleCommentCache;
import com.dalvizo.copd.db.ConsultCommentCache;
import com.dalvizo.copd.db.DbHelper;
import com.dalvizo.copd.db.UserInfoDbModel;
import com.dalvizo.copd.util.LocationUtils;
import com.dalvizo.copd.util.PrefStore;
import com.dalvizo.copd.util.PrefsUtil;
import com.dalvizo.copd.view.BaseDialog;
import com.dalvizo.copd.view.LoadingDialog;

import org.litepal.crud.DataSupport;

public class BaseActivity extends AppCompatActivity {

	private LoadingDialog loadingDialog;

	// user database & cache database
	protected UserInfoDbModel userInfo;
	protected DbHelper dbHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the subclass calls setContentView, so its layouts are inflated with the
		// pinned scale.
		fixFontScale();

		// userInfo is read only once here, so later changes to the stored user are not seen by
		// this screen.
		userInfo = org.litepal.crud.DataSupport.findFirst(UserInfoDbModel.class);
		dbHelper = new DbHelper(this);

		loadingDialog = new LoadingDialog(this, R.style.fullScreenTranslucentDialogStyle);
	}

	@Override
	protected void onResume() {
		super.onResume();

		JPushInterface.onResume(this);
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		JPushInterface.onPause(this);
		StatService.onPause(this);

		resetAudioMode();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		hideKeyboards();
	}
//显示加载界面
	public void showLoading() {
		// When the dialog is already showing, it is dismissed and shown again rather than left as
		// it is.
		if (!loadingDialog.isShowing()) {
			loadingDialog.showLoading();
		}else{
			loadingDialog.dismiss();
			loadingDialog.showLoading();
		}
	}
//隐藏加载界面
	public void hideLoading() {
		// Does nothing when the dialog is not showing.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
//字符串toast
	public void showToast(CharSequence text) {
		// The plain overloads use the short duration; the int overloads take a string resource id.
		showToast(text, Toast.LENGTH_SHORT);
	}

	public void showToast(CharSequence text, int duration) {
		Toast.makeText(this, text, duration).show();
	}
//资源文件toast
	public void showToast(int resId) {
		showToast(resId, Toast.LENGTH_SHORT);
	}

	public void showToast(int resId, int duration) {
		Toast.makeText(this, resId, duration).show();
	}

	public void toggleKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Each keyboard helper acts only when the input method manager reports it is active.
		if (imm.isActive()) {
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
//显示键盘
	public void showKeyboard(EditText et) {
		// Focus is requested first so the soft input attaches to this field.
		et.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.showSoftInput(et, 0);
		}
	}
//隐藏键盘
	public void hideKeyboard(EditText et) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
		}
	}
//隐藏键盘
	public void hideKeyboards(EditText... ets) {
		for (EditText et : ets) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
			}
		}
	}
//打开activity
	public void openActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}
//ID简化
	protected <T extends View> T findView(int id) {
		// The cast is unchecked: T is inferred from the assignment target, and a view of a
		// different type fails with ClassCastException at that assignment.
		return (T) super.findViewById(id);
	}
//清除用户数据
	public void clearUserData() {
		//清除USERINFODBModel数据
		org.litepal.crud.DataSupport.deleteAll(UserInfoDbModel.class);
		//清除CircleCommentCache数据
		org.litepal.crud.DataSupport.deleteAll(CircleCommentCache.class);
		//清除ConsultCommentCache数据
		org.litepal.crud.DataSupport.deleteAll(ConsultCommentCache.class);
		// Runs after the three LitePal tables are emptied. It clears preferences, blanks the
		// stored app id and clears PrefStore files; userInfo in screens already open still holds
		// the old row.
		PrefsUtil.clearAll(this);
		AppIdentity.getInstance(this).setAppId("");
		PrefStore.clear(this);
	}
//设置音频模式
	public void resetAudioMode() {
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Sets normal mode on every pause, whatever mode the screen had set.
		audioManager.setMode(AudioManager.MODE_NORMAL);
	}

	/**
	 * 是否有权限
	 */
	public boolean hasPermission(String permission) {
		// True only when the permission is granted.
		return ContextCompat.checkSelfPermission(this,
				permission)
				== PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * 缺少权限时的Dialog
	 */
	public void showPermissionDialog(int contentId) {
		final BaseDialog dialog = new BaseDialog(this, R.style.fullLoadingStyle);
		View view = LayoutInflater.from(this).inflate(R.layout.permission_dialog, null);
		dialog.setContentView(view);
		// The no-op listener makes the root view clickable. A disabled clickable view still
		// consumes touches, so taps on the dialog body do nothing.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		view.setEnabled(false);
		TextView contentTv = (TextView) view.findViewById(R.id.mission_finish_content);
		contentTv.setText(contentId);
		TextView okbtn = (TextView) view.findViewById(R.id.mission_finish_btn);
		okbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转到app管理界面
				Uri packageURI = Uri.parse("package:" + getPackageName());
				// Opens this app's details page in system settings, where permissions can be
				// granted. The dialog is dismissed after the page is started.
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
				startActivity(intent);
				dialog.dismiss();

			}
		});

		dialog.show();
	}

	/**
	 * 开启定位服务的Dialog
	 */
	public void showLocationDialog(int contentId) {
		final BaseDialog dialog = new BaseDialog(this, R.style.fullLoadingStyle);
		View view = LayoutInflater.from(this).inflate(R.layout.open_location_dialog, null);
		dialog.setContentView(view);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		view.setEnabled(false);
		TextView contentTv = (TextView) view.findViewById(R.id.open_location_content_tips);
		contentTv.setText(contentId);

		TextView okBtn = (TextView) view.findViewById(R.id.open_location_ok_btn);
		TextView cancelBtn = (TextView) view.findViewById(R.id.open_location_cancel_btn);

		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// OK opens location settings and closes the dialog; cancel only closes it.
				LocationUtils.openLocationSettings(BaseActivity.this);
				dialog.dismiss();
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}
//固定字体缩放比例
	public void fixFontScale() {
		Configuration config = getResources().getConfiguration();
		// Nothing to do when the scale is already 1.
		if (config.fontScale == 1) return;
		config.fontScale = 1;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// With fontScale 1, scaledDensity equals density; for example, a density of 3.0 gives a
		// scaledDensity of 3.0, so sp sizes render the same as dp.
		dm.scaledDensity = config.fontScale * dm.density;
		// Applies the changed configuration to the base context's resources, which later inflation
		// reads.
		getBaseContext().getResources().updateConfiguration(config, dm);
	}
}
