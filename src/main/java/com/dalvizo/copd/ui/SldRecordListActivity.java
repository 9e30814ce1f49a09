/*
 * Loads one month of inhaler records from the server on create and feeds the same response to two
 * places: the chart header gets the whole body, and the list adapter gets its dataList of days.
 * Nothing is fetched again afterwards, and only a successful response with errorCode 0 updates
 * either part.
 */
package com.dalvizo.copd.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvizo.copd.R;
import com.dalvizo.copd.api2.ApiClient;
import com.dalvizo.copd.data.SldRecordListData;
import com.dalvizo.copd.data.SldRecordListItemChildData;
import com.dalvizo.copd.data.SldRecordListItemData;
import com.dalvizo.copd.util.AppUtils;
import com.dalvizo.copd.util.ParseUtils;
import com.dalvizo.copd.view.DrugTimeHeaderView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 吸药记录: the current month's doses by day in the chart header, then each day's records with
 * their times and the not-held-level mark.
 */
public class SldRecordListActivity extends BaseActivity {
    private DrugTimeHeaderView headerView;
    /**
     * Null until the first good response; the adapter treats null as zero rows.
     */
    private List<SldRecordListItemData> days;
    private RecordAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sld_record_list_layout);
        TextView title = findView(R.id.title_textView);
        title.setText(R.string.record_title);
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ListView listView = findView(R.id.sld_record_list);
        headerView = new DrugTimeHeaderView(this);
        // The header is added before setAdapter, which older ListView versions require. The
        // ListView then offsets positions, so the adapter's position 0 is the first day.
        listView.addHeaderView(headerView);
        adapter = new RecordAdapter();
        listView.setAdapter(adapter);
        loadRecords(AppUtils.formatCurrentDate("yyyy-MM"));
    }

    /** month is yyyy-MM, as the chart reads it; the server takes yyyyMM. */
    private void loadRecords(final String month) {
        // month is final and captured by the callback, so the chart is labelled with the month
        // that was requested.
        ApiClient.getInstance(this).loadSldRecords(month.replace("-", ""), new Callback<SldRecordListData>() {
            @Override
            public void onResponse(Call<SldRecordListData> call, Response<SldRecordListData> response) {
                // A failed status or a non-zero errorCode is dropped silently, with no toast, and
                // the header and list keep what they had; only onFailure shows a toast.
                if (response.isSuccessful() && ParseUtils.parseInt(response.body().errorCode) == 0) {
                    headerView.setChartData(month, response.body());
                    days = response.body().dataList;
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<SldRecordListData> call, Throwable throwable) {
                showToast(R.string.network_error_text);
            }
        });
    }

    private class RecordAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return days == null ? 0 : days.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the day object itself; getItemId below simply uses the position.
            return days.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are recycled, so everything set below is reset on each call rather than
                // only when the row is inflated.
                convertView = LayoutInflater.from(SldRecordListActivity.this).inflate(R.layout.sld_record_list_item, parent, false);
            }
            SldRecordListItemData day = days.get(position);
            ((TextView) convertView.findViewById(R.id.sld_record_date)).setText(day.recordDate);
            LinearLayout times = (LinearLayout) convertView.findViewById(R.id.sld_record_times);
            // A recycled row still holds the previous day's times, so they are cleared before this
            // day's are added.
            times.removeAllViews();
            // A day without recordList shows only its date.
            if (day.recordList != null) {
                for (SldRecordListItemChildData record : day.recordList) {
                    TextView time = new TextView(SldRecordListActivity.this);
                    time.setText(record.recordTime);
                    // Not held level (isSmooth 0) carries the same mark as the record tab's card.
                    if (ParseUtils.parseInt(record.isSmooth) == 0) {
                        // The mark sits at the right end of the time, and records with any other
                        // isSmooth value get no drawable. Because each record gets a new TextView,
                        // no time carries over an old mark.
                        time.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.balance_mark, 0);
                    }
                    times.addView(time);
                }
            }
            return convertView;
        }
    }
}
