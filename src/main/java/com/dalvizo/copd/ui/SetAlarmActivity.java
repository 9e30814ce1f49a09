/*
 * Lets the user pick an hour and a minute on two wheel pickers, then posts the chosen time with an
 * alarm type through an EventPoster. The launching Intent supplies the starting hour, minute and
 * alarm type. initData builds zero-padded label lists in which each index equals its numeric
 * value, so those values also serve as picker indexes. Save reads each picker's selected index,
 * parses that label back to an int, posts the time and closes the screen; back closes without
 * posting.
 */
package com.dalvizo.copd.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvizo.copd.R;
import com.dalvizo.copd.api.EventPoster;
import com.dalvizo.copd.util.ParseUtils;
import com.dalvizo.copd.widget.PickerWheelView;

import java.util.ArrayList;

public class SetAlarmActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout titleLayout;
    private TextView backButton;
    private TextView titleText;
    private Button saveButton;
    private PickerWheelView hourPicker;
    private PickerWheelView minutePicker;
    /**
     * Hold the starting time from the Intent and, after save, the parsed chosen time.
     */
    private int hour = 0;
    private int minute = 0;
    private ArrayList<String> hours = new ArrayList<>();
    private ArrayList<String> minutes = new ArrayList<>();
    private EventPoster eventPoster;
    /**
     * Sent unchanged with the posted time; 100 when the Intent has no "alarmType" extra.
     */
    private int alarmType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_alarm_layout);
        initData();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register(this) call made in initData.
        eventPoster.unregister(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.set_alarm_save:
                // The selected index is mapped to its label and parsed back, e.g. index 7 gives
                // "07" and then 7.
                hour = ParseUtils.parseInt(hours.get(hourPicker.getSelected()));
                minute = ParseUtils.parseInt(minutes.get(minutePicker.getSelected()));
                eventPoster.postAlarmTime(hour, minute, alarmType);
                finish();
                break;
        }
    }

    private void initData() {
        // Created and registered here and unregistered in onDestroy, so initData has to run before
        // the screen can be destroyed.
        eventPoster = new EventPoster();
        eventPoster.register(this);
        hour = getIntent().getIntExtra("hour", 0);
        minute = getIntent().getIntExtra("minute", 0);
        alarmType = getIntent().getIntExtra("alarmType", 100);
        // Labels 00 to 23, where single digits get a leading zero. The local hour shadows the
        // field, so the field keeps the Intent value.
        for (int i = 0; i < 24; i++) {
            String hour;
            if (i < 10) {
                hour = "0" + i;
            } else {
                hour = "" + i;
            }
            hours.add(hour);
        }
        // Labels 00 to 59, built the same way.
        for (int i = 0; i < 60; i++) {
            String minute;
            if (i < 10) {
                minute = "0" + i;
            } else {
                minute = "" + i;
            }
            minutes.add(minute);
        }
    }

    private void initViews() {
        titleLayout = (RelativeLayout) findViewById(R.id.set_alarm_title);
        titleText = (TextView) titleLayout.findViewById(R.id.title_textView);
        titleText.setText("时间选择");
        backButton = (TextView) titleLayout.findViewById(R.id.title_back);
        backButton.setOnClickListener(this);
        hourPicker = findView(R.id.set_alarm_hour);
        minutePicker = findView(R.id.set_alarm_minute);
        hourPicker.setData(hours);
        // The Intent values are used directly as indexes, which works because index i holds the
        // label for i. Values outside 0-23 or 0-59 have no matching label.
        hourPicker.setDefault(hour);
        minutePicker.setData(minutes);
        minutePicker.setDefault(minute);
        // Both select listeners do nothing; the chosen values are read only when save is pressed.
        hourPicker.setOnSelectListener(new PickerWheelView.OnSelectListener() {
            @Override
            public void onSelect(int index, String text) {

            }

            @Override
            public void onSelecting(int index, String text) {

            }
        });
        minutePicker.setOnSelectListener(new PickerWheelView.OnSelectListener() {
            @Override
            public void onSelect(int index, String text) {

            }

            @Override
            public void onSelecting(int index, String text) {

            }
        });
        saveButton = (Button) findViewById(R.id.set_alarm_save);
        saveButton.setOnClickListener(this);
    }
}
