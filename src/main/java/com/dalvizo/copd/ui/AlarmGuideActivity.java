/*
 * Lets the user pick a morning and an evening reminder time, each with an on/off switch, and then
 * confirm both together. initData sets defaults of 07:00 and 18:00 with both slots enabled, and
 * initViews then shows them. Tapping a slot row opens SetAlarmActivity with that slot's current
 * time and a slot code. onAlarmTimeEvent receives MeasureEvents from the poster and routes each
 * one by that code into the slot's fields, label and switch. The confirm button passes all six
 * values to setAlarmTimes and closes the screen.
 */
package com.dalvizo.copd.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.dalvizo.copd.R;
import com.dalvizo.copd.api.EventPoster;
import com.dalvizo.copd.api.MeasureEvent;
import com.dalvizo.copd.view.DeviceSetAlarmSwitchView;

/**
 * 设置提醒时间的引导页面
 */
public class AlarmGuideActivity extends BaseActivity implements View.OnClickListener {

    private EventPoster eventPoster;
    private DeviceSetAlarmSwitchView amToggle , pmToggle;
    private Button confirmButton;
    private TextView amTimeText , pmTimeText;
    /**
     * amEnabled and pmEnabled hold 1 for on and 0 for off. The switches write them, and
     * setAlarmTimes receives them unchanged.
     */
    private int amHour , amMinute,amEnabled , pmHour , pmMinute , pmEnabled;
    /**
     * Loaded from assets once in initData and applied to both time labels in initViews.
     */
    private Typeface timeFont;
    /**
     * Tappable rows around each time. Both are handled in onClick, which opens the picker for that
     * slot.
     */
    private RelativeLayout amLayout , pmLayout;

    /**
     * 初始化布局
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarm_guide_activity);
        // initData must run before initViews, because initViews reads the default hours, minutes
        // and timeFont to fill the labels.
        initData();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register call in initData so that the poster no longer delivers events to
        // this destroyed activity.
        eventPoster.unregister(this);
    }
    /**
     * 监听返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back press (repeat count 0) returns false without reaching the superclass, so
        // the default back handling is skipped for that press. Repeats and all other keys go to
        // the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * MeasureEvent回调
     */
    @Subscribe
    public void onAlarmTimeEvent(MeasureEvent measureEvent) {
        // The alarmType field carries the slot code sent in onClick: 100 for morning, 101
        // for evening, with the hour and the minute. Any other code is
        // ignored.
        int measureType = measureEvent.getAlarmType();
        if (measureType == 100) {//100是am时间设置回调
            amHour = measureEvent.getHour();
            amMinute = measureEvent.getMinute();
            // Picking a time re-enables the slot even if its switch was turned off, and the switch
            // below is set on to match.
            amEnabled = 1;
            // Pads to two digits: hour 7 gives "07" and 12 stays "12", so 7 and 5 display as
            // 07:05.
            String showHour = amHour > 9 ? String.valueOf(amHour) : "0" + amHour;
            String showMinute = amMinute > 9 ? String.valueOf(amMinute) : "0" + amMinute;
            amTimeText.setText(showHour + ":" + showMinute);
            amToggle.setSwitchOn(true);
        } else if (measureType == 101) {//101是pm时间设置回调
            pmHour = measureEvent.getHour();
            pmMinute = measureEvent.getMinute();
            String showHour = pmHour > 9 ? String.valueOf(pmHour) : "0" + pmHour;
            String showMinute = pmMinute > 9 ? String.valueOf(pmMinute) : "0" + pmMinute;
            pmTimeText.setText(showHour + ":" + showMinute);
            pmEnabled = 1;
            pmToggle.setSwitchOn(true);
        }
    }

    /**
     * 初始化参数
     */
    private void initData() {
        eventPoster = new EventPoster();
        eventPoster.register(this);
        timeFont = Typeface.createFromAsset(getAssets(), "fonts/text_otf.otf");
        // These are the values setAlarmTimes receives if the user confirms without changing
        // anything.
        amHour = 7;
        amMinute = 0;
        amEnabled = 1;
        pmHour = 18;
        pmMinute = 0;
        pmEnabled = 1;
    }

    private void initViews() {
        amToggle = findView(R.id.alarm_guide_am_toggle);
        // The switch starts on to match amEnabled = 1 from initData. Its listener only writes the
        // flag and leaves the shown time unchanged.
        amToggle.setSwitchOn(true);
        amToggle.setOnSwitchViewClickListener(new DeviceSetAlarmSwitchView.SwitchListener() {
            @Override
            public void onSwitchChanged(boolean checked) {
                amEnabled = checked ? 1 : 0;
            }
        });
        pmToggle = findView(R.id.alarm_guide_pm_toggle);
        pmToggle.setSwitchOn(true);
        pmToggle.setOnSwitchViewClickListener(new DeviceSetAlarmSwitchView.SwitchListener() {
            @Override
            public void onSwitchChanged(boolean checked) {
                pmEnabled = checked ? 1 : 0;
            }
        });
        amTimeText = findView(R.id.alarm_guide_am);
        // The same two-digit padding as in onAlarmTimeEvent, written with < 10: 18 stays "18" and
        // 0 becomes "00".
        String showHour = amHour < 10 ? "0" + amHour : String.valueOf(amHour);
        String showMinute = amMinute < 10 ? "0" + amMinute : String.valueOf(amMinute);
        amTimeText.setText(showHour + ":" + showMinute);
        amTimeText.setTypeface(timeFont);
        pmTimeText = findView(R.id.alarm_guide_pm);
        String showPmHour = pmHour < 10 ? "0" + pmHour : String.valueOf(pmHour);
        String showPmMinute = pmMinute < 10 ? "0" + pmMinute : String.valueOf(pmMinute);
        pmTimeText.setText(showPmHour + ":" + showPmMinute);
        pmTimeText.setTypeface(timeFont);
        confirmButton = findView(R.id.alarm_guide_btn);
        confirmButton.setOnClickListener(this);
        amLayout = findView(R.id.alarm_guide_am_rl);
        amLayout.setOnClickListener(this);
        pmLayout = findView(R.id.alarm_guide_pm_rl);
        pmLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.alarm_guide_btn:
                // Submits whatever the fields hold at this moment. A slot switched off is sent
                // with flag 0 and its last chosen time.
                eventPoster.setAlarmTimes(amHour,amMinute,amEnabled,pmHour,pmMinute,pmEnabled);
                finish();
                break;
            case R.id.alarm_guide_am_rl:
                // Opens the picker at the current morning time. The alarmType 100 comes back as
                // the event's alarmType and routes the result to the morning slot.
                Intent amSetIntent = new Intent(this,SetAlarmActivity.class);
                // The current slot time seeds the picker.
                amSetIntent.putExtra("hour", amHour);
                amSetIntent.putExtra("minute", amMinute);
                amSetIntent.putExtra("alarmType", 100);
                startActivity(amSetIntent);
                break;
            case R.id.alarm_guide_pm_rl:
                Intent intent = new Intent(this,SetAlarmActivity.class);
                intent.putExtra("hour", pmHour);
                intent.putExtra("minute", pmMinute);
                // 101 routes the picked time back to the evening slot in onAlarmTimeEvent.
                intent.putExtra("alarmType", 101);
                startActivity(intent);
                break;
        }
    }



}
