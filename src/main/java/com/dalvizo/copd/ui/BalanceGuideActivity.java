/*
 * Guide step that lets the user choose a mode with a switch, which starts on. A button tap posts
 * the choice through an EventPoster, opens AlarmGuideActivity and closes this screen. The poster
 * is registered in onCreate and unregistered in onDestroy.
 */
package com.dalvizo.copd.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.dalvizo.copd.R;
import com.dalvizo.copd.api.EventPoster;
import com.dalvizo.copd.view.DeviceSetAlarmSwitchView;

public class BalanceGuideActivity extends BaseActivity
		implements View.OnClickListener {

	private DeviceSetAlarmSwitchView switchView;
	private Button button;

	/**
	 * 1 when the switch is on and 0 when it is off; it starts at 1 to match the switch's initial
	 * on state.
	 */
	private int selectedMode;
	private EventPoster eventPoster;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.balance_guide_layout);
		initController();
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		eventPoster.unregister(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press returns false without reaching the base handler, so it does not go
		// through the default back handling. The button is the way to leave this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initController() {
		eventPoster = new EventPoster();
		eventPoster.register(this);
		selectedMode = 1;
	}

	private void initViews() {
		switchView = findView(R.id.balance_guide_toggle);
		switchView.setSwitchOn(true);
		switchView.setOnSwitchViewClickListener(new DeviceSetAlarmSwitchView.SwitchListener() {
			@Override
			public void onSwitchChanged(boolean checked) {
				selectedMode = checked ? 1 : 0;
			}
		});

		button = findView(R.id.balance_guide_btn);
		button.setOnClickListener(this);
	}
	//点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.balance_guide_btn:
				// The mode is posted before finish, while the poster is still registered; it is
				// unregistered later in onDestroy.
				eventPoster.postMode(selectedMode);
				openActivity(AlarmGuideActivity.class);
				finish();
				break;
		}
	}
}
