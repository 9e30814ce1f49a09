/*
 * Runs a camera barcode scan and returns the decoded text to the caller. The camera opens only
 * once a preview surface exists. onResume opens it at once if hasSurface is set; otherwise it
 * waits for surfaceCreated. initCamera then builds a CaptureHandler from the activity, formats and
 * character set. handleDecode beeps and vibrates, returns the text under "qr_code" with RESULT_OK
 * and finishes, while Back returns result code 1. onPause quits the handler and closes the camera
 * driver, so the next onResume starts over.
 */
package com.dalvizo.copd.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.dalvizo.copd.R;
import com.dalvizo.copd.camera.CameraManager;
import com.dalvizo.copd.decoding.CaptureHandler;
import com.dalvizo.copd.decoding.InactivityTimer;
import com.dalvizo.copd.widget.ViewfinderView;

import java.io.IOException;
import java.util.Vector;

public class CaptureActivity extends Activity implements SurfaceHolder.Callback {

	private CaptureHandler handler;
	private ViewfinderView viewfinderView;
	/**
	 * Set in surfaceCreated and cleared in surfaceDestroyed. onResume reads it to choose between
	 * opening the camera now and waiting for a surface.
	 */
	private boolean hasSurface;
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	private boolean vibrate;
	private SharedPreferences prefs;//存储本地
	private final String nameValue = "user";  

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.scan_qr_layout);
		// Must run before any CameraManager.get() call in initCamera or onPause.
		CameraManager.init(getApplication());
		prefs = PreferenceManager.getDefaultSharedPreferences(this);//关于本地存储的
		
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);		
		hasSurface = false;	
		inactivityTimer = new InactivityTimer(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		// Formats and character set are passed to CaptureHandler as null.
		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// The beep is skipped in silent or vibrate ringer mode; vibration stays on either way.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Nulling the handler lets the next initCamera build a fresh one, because it creates one
		// only when handler is null.
		if (handler != null) {
			handler.quit();
			handler = null;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	/**
	 * If opening the driver throws, the method returns before creating a handler, so the screen
	 * shows no scanning.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		if (handler == null) {
			handler = new CaptureHandler(CaptureActivity.this, decodeFormats,
					characterSet);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard keeps a repeated surfaceCreated call from opening the camera a second time.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	public void handleDecode(Result rawResult, Bitmap barcode) {
		inactivityTimer.onActivity();
		playBeepAndVibrate();
		Intent intent = new Intent();
		intent.putExtra("qr_code", rawResult.getText());
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Back returns result code 1 with an empty "zxing" extra. The caller can tell this
			// apart from a decode, which returns RESULT_OK.
			Bundle bundle = new Bundle();
			bundle.putString("zxing", "");
			Intent intent = new Intent();
			intent.putExtras(bundle);
			this.setResult(1, intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Prepared at most once per instance, and only while playBeep is true. If the raw resource
	 * fails to prepare, mediaPlayer stays null and playBeepAndVibrate skips the sound.
	 */
	private void initBeepSound() {
		if (playBeep && mediaPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);
			try {
				mediaPlayer.setDataSource(this, Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.beep));
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	private void playBeepAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			Log.e("1", "1");
			mediaPlayer.start();
			Log.e("1", "2");
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			// Vibrates for 200 ms.
			vibrator.vibrate(200L);
		}
	}

	/**
	 * Rewinds after each playback so the same prepared player can beep again.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};
}
