/*
 * Shows the device-management screen, switching between a "no device" panel and a "has device"
 * panel based on the bind-type string in the first stored user-info record. refreshBindState does
 * that read and the layout switch. It runs once from onCreate after initViews has looked up the
 * panels, and again whenever a PlayEvent or RecordEvent is posted on the event bus this activity
 * registers with. The BLE helper and device status it refreshes are later read by onClick. onClick
 * blocks adding a device or opening alarm settings while BLE is unsupported, connecting or
 * syncing.
 */
package com.dalvizo.copd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.dalvizo.copd.R;
import com.dalvizo.copd.api.DeviceSyncEvent;
import com.dalvizo.copd.api.EventPoster;
import com.dalvizo.copd.api.PlayEvent;
import com.dalvizo.copd.api.RecordEvent;
import com.dalvizo.copd.ble.BleDeviceStatus;
import com.dalvizo.copd.ble.BleDeviceStatus.ConnectionState;
import com.dalvizo.copd.ble.BleDeviceStatus.SyncState;
import com.dalvizo.copd.ble.BleHelper;
import com.dalvizo.copd.db.UserInfoDbModel;
import com.dalvizo.copd.util.ToastUtil;

import org.litepal.crud.DataSupport;

public class BindDevManageActivity extends BaseActivity implements
		View.OnClickListener {
	private RelativeLayout noDevLayout;
	private LinearLayout hasDevLayout;
	private RelativeLayout sldLayout;
	private TextView sldStatusView;
	private EventPoster eventRegistry;
	private BleHelper bleHelper;
	private BleDeviceStatus deviceStatus;
	private String bindDeviceTypes;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_dev_manage_layout);
		
		// Registration is paired with unregister in onDestroy, so the bus stops delivering events
		// to this activity once it is destroyed.
		eventRegistry = new EventPoster();
		eventRegistry.register(this);
		initViews();
		// initViews must run first, because refreshBindState sets visibility on the layouts that
		// initViews looks up.
		refreshBindState();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (eventRegistry != null) {
			eventRegistry.unregister(this);
		}
	}
	
	// 刷新绑定设备状态
	@Subscribe
	public void refreshData(PlayEvent event) {
		refreshBindState();
	}
	
	// 刷新绑定设备状态
	@Subscribe
	public void deleteDev(RecordEvent event) {
		refreshBindState();
	}
	
	@Subscribe
	public void bleSyncUpdateEvent(DeviceSyncEvent event) {
	}

	/**
	 * A PlayEvent reaches this handler as well as refreshData. This one only reloads the user
	 * record and shows the device panel, without checking bind types.
	 */
	@Subscribe
	public void bleBindDeviceEvent(PlayEvent event) {
		userInfo = DataSupport.findFirst(UserInfoDbModel.class);
		noDevLayout.setVisibility(View.GONE);
		hasDevLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.bind_dev_manage_add_new_dev_btn2:
			// 添加设备
			if (!bleHelper.isBleSupported()) {
				showToast("该设备暂不支持该功能");
				return;
			}
			if (deviceStatus.getConnectionState() == ConnectionState.CONNECTING
					|| deviceStatus.getSyncState() == SyncState.SYNCING) {
				// 正在同步，提示，不给绑定和解绑操作
				ToastUtil.showToast(this, R.string.syncing_dialog_content_text);
				return;
			}
			Intent intent = new Intent(this, BindDevActivity.class);
			// Opens the binding screen with enterType 0 and devType 10. That is the same type code
			// refreshBindState looks for to show the sld row.
			intent.putExtra("enterType", 0);
			intent.putExtra("devType", 10);
			startActivity(intent);
			break;
		case R.id.bind_manage_item_sld_status:
			if (!bleHelper.isBleSupported()) {
				showToast("该设备暂不支持该功能");
				return;
			}
			if (deviceStatus.getConnectionState() == ConnectionState.CONNECTING
					|| deviceStatus.getSyncState() == SyncState.SYNCING) {
				// 正在同步，提示，不给绑定和解绑操作
				ToastUtil.showToast(this, R.string.syncing_dialog_content_text);
				return;
			}
			// 被绑定，跳转设置闹钟，直接跳转，不请求
			if (!TextUtils.isEmpty(bindDeviceTypes) && bindDeviceTypes.contains("10")) {
				Intent intent1 = new Intent(this,DeviceSetAlarmActivity.class);
				intent1.putExtra("enterType", 1);
				startActivity(intent1);
			}
			break;
		}
	}

	private void initViews() {
		findViewById(R.id.title_back).setOnClickListener(this);
		noDevLayout = (RelativeLayout) findViewById(R.id.bind_dev_manage_has_no_dev_rl);
		hasDevLayout = (LinearLayout) findViewById(R.id.dev_manage_has_dev_ll);
		sldLayout = (RelativeLayout) findViewById(R.id.bind_dev_manage_sld);
		sldStatusView = (TextView) findViewById(R.id.bind_manage_item_sld_status);
		findViewById(R.id.bind_dev_manage_add_new_dev_btn2)
				.setOnClickListener(this);
		sldStatusView.setOnClickListener(this);
	}

	private void refreshBindState() {
		// A new BleHelper and a fresh BleDeviceStatus are taken on each refresh, so onClick always
		// reads the values from the latest refresh.
		bleHelper = new BleHelper(this);
		deviceStatus = BleDeviceStatus.getInstance(this);
		// Expects a user-info row to exist; the result is used without a null check.
		userInfo = DataSupport.findFirst(UserInfoDbModel.class);
		bindDeviceTypes = userInfo.getBindDeviceTypes();
		// Bind types are tested as substrings. For example, "30" shows the device panel but hides
		// the sld row, while "10,30" shows both. A null or empty value shows the no-device panel.
		if (!TextUtils.isEmpty(bindDeviceTypes) && (bindDeviceTypes.contains("10") || bindDeviceTypes.contains("30") || bindDeviceTypes.contains("40"))) {
			noDevLayout.setVisibility(View.GONE);
			hasDevLayout.setVisibility(View.VISIBLE);
			if (bindDeviceTypes.contains("10")) {
				sldLayout.setVisibility(View.VISIBLE);
			}else {
				sldLayout.setVisibility(View.GONE);
			}
		} else {
			noDevLayout.setVisibility(View.VISIBLE);
			hasDevLayout.setVisibility(View.GONE);
		}
	}
}
