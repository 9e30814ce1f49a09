/*
 * Header that inflates a layout containing a ColumnCharView3 and feeds it a year, month and pill
 * list parsed from a year-month string and a record list.
 */
package com.dalvizo.copd.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalvizo.copd.R;
import com.dalvizo.copd.data.SldRecordListData;
import com.logging.log.Logger;

import java.util.ArrayList;

/**
 * 吸药时间记录表头部视图
 */

@SuppressWarnings("all")
public class DrugTimeHeaderView extends RelativeLayout{
    private ColumnCharView3 chart;

    public DrugTimeHeaderView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.activity_drug_time_header_view,null);
        chart = (ColumnCharView3) view.findViewById(R.id.drug_time_column_view);
        this.addView(view);
    }

    /**
     * A recordMonth of "2018-03" splits into year 2018 and month 3; an empty string or one without
     * "-" keeps the defaults 2017 and 1, and non-numeric parts make Integer.valueOf throw
     * NumberFormatException.
     */
    public void setChartData(String recordMonth, SldRecordListData data) {
        int year = 2017;
        int month = 1;
        if (TextUtils.isEmpty(recordMonth)==false) {
            String[] times = recordMonth.split("-");
            if (times.length > 1) {
                year = Integer.valueOf(times[0]);
                month = Integer.valueOf(times[1]);
            }
        }
        // Stays null when data is null, so the chart then gets a null list.
        ArrayList pills = null;
        if(data != null) {
            pills = data.pillsList;
        }
        Logger.log("month is --------  "+month);
        chart.setPillData(year,month,pills);
    }
}
