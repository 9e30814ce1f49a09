package com.dalvizo.mywidgetlib.timepicker;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvizo.mywidgetlib.adapter.ListWheelAdapter;
import com.dalvizo.mywidgetlib.lib.WheelView;
import com.dalvizo.mywidgetlib.picker.BasePickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Stand-in for the maker's widget library (com.dalvizo.mywidgetlib, not served): a year / month /
 * day picker of three wheels with cancel and OK buttons; OK hands the chosen date to the listener.
 */
public class TimePickerView extends BasePickerView {
    public enum Type { YEAR_MONTH_DAY }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private final Context context;
    private final TextView cancelButton;
    private final TextView okButton;
    private final LinearLayout panel;
    private final WheelView yearWheel;
    private final WheelView monthWheel;
    private final WheelView dayWheel;
    private int startYear = 1900;
    private int endYear = 2100;
    private boolean animated;
    private OnTimeSelectListener listener;

    public TimePickerView(Context context, Type type) {
        super(context);
        this.context = context;
        panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(0xffffffff);
        LinearLayout bar = new LinearLayout(context);
        cancelButton = button("取消");
        okButton = button("确定");
        View gap = new View(context);
        bar.addView(cancelButton);
        bar.addView(gap, new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(okButton);
        panel.addView(bar);
        LinearLayout wheels = new LinearLayout(context);
        yearWheel = wheel(wheels);
        monthWheel = wheel(wheels);
        dayWheel = wheel(wheels);
        panel.addView(wheels);
        contentContainer.addView(panel);
        WheelView.OnItemSelectedListener daysFollow = new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                fillDays();
            }
        };
        yearWheel.setOnItemSelectedListener(daysFollow);
        monthWheel.setOnItemSelectedListener(daysFollow);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    Calendar c = Calendar.getInstance();
                    c.clear();
                    c.set(startYear + yearWheel.getCurrentItem(), monthWheel.getCurrentItem(),
                            dayWheel.getCurrentItem() + 1);
                    listener.onTimeSelect(c.getTime());
                }
                dismiss();
            }
        });
        ArrayList<String> months = new ArrayList<>();
        for (int m = 1; m <= 12; m++) months.add(m + "月");
        monthWheel.setAdapter(new ListWheelAdapter<>(months));
        setRange(startYear, endYear);
        setTime(new Date());
    }

    private TextView button(String text) {
        TextView b = new TextView(context);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        b.setPadding(pad, pad, pad, pad);
        b.setText(text);
        return b;
    }

    private WheelView wheel(LinearLayout row) {
        WheelView w = new WheelView(context);
        row.addView(w, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return w;
    }

    private void fillDays() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(startYear + yearWheel.getCurrentItem(), monthWheel.getCurrentItem(), 1);
        ArrayList<String> days = new ArrayList<>();
        for (int d = 1; d <= c.getActualMaximum(Calendar.DAY_OF_MONTH); d++) days.add(d + "日");
        dayWheel.setAdapter(new ListWheelAdapter<>(days));
    }

    public void setButtonColors(int cancelColorRes, int okColorRes) {
        cancelButton.setTextColor(ContextCompat.getColor(context, cancelColorRes));
        okButton.setTextColor(ContextCompat.getColor(context, okColorRes));
    }

    public void setWheelColors(int centerTextRes, int outTextRes, int backgroundRes) {
        for (WheelView w : new WheelView[]{yearWheel, monthWheel, dayWheel}) {
            w.setTextColorCenter(ContextCompat.getColor(context, centerTextRes));
            w.setTextColorOut(ContextCompat.getColor(context, outTextRes));
        }
        panel.setBackgroundColor(ContextCompat.getColor(context, backgroundRes));
    }

    public void setCyclic(boolean cyclic) {
        yearWheel.setCyclic(cyclic);
        monthWheel.setCyclic(cyclic);
        dayWheel.setCyclic(cyclic);
    }

    public void setAnimationEnabled(boolean animated) {
        this.animated = animated;
    }

    public void setRange(int startYear, int endYear) {
        int year = this.startYear + yearWheel.getCurrentItem();
        this.startYear = startYear;
        this.endYear = endYear;
        ArrayList<String> years = new ArrayList<>();
        for (int y = startYear; y <= endYear; y++) years.add(y + "年");
        yearWheel.setAdapter(new ListWheelAdapter<>(years));
        yearWheel.setCurrentItem(Math.max(0, Math.min(year, endYear) - startYear));
        fillDays();
    }

    public void setTime(Date date) {
        Calendar c = Calendar.getInstance();
        if (date != null) c.setTime(date);
        yearWheel.setCurrentItem(Math.max(0, Math.min(c.get(Calendar.YEAR), endYear) - startYear));
        monthWheel.setCurrentItem(c.get(Calendar.MONTH));
        fillDays();
        dayWheel.setCurrentItem(c.get(Calendar.DAY_OF_MONTH) - 1);
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        boolean wasShowing = isShowing();
        super.show();
        if (animated && !wasShowing) {
            TranslateAnimation slideIn = new TranslateAnimation(0, 0, 500, 0);
            slideIn.setDuration(250);
            panel.startAnimation(slideIn);
        }
    }
}
