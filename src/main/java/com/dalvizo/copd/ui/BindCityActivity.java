/*
 * Lists the organisations of the city named by the "cityid" intent extra and opens the
 * doctor-binding screen for the one tapped. onCreate registers with the shared event bus, shows
 * loading and requests the list. The callback keeps the enabled entries and binds them to a
 * ListView through an inner adapter, or reveals the empty layout. A PauseEvent posted on the bus
 * closes the screen, so registering in onCreate must stay paired with unregistering in onDestroy.
 */
package com.dalvizo.copd.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.dalvizo.copd.R;
import com.dalvizo.copd.api.PauseEvent;
import com.dalvizo.copd.api2.ApiClient;
import com.dalvizo.copd.data.HosData;
import com.dalvizo.copd.data.HosListData;
import com.dalvizo.copd.helper.NavigatorHolder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

public class BindCityActivity extends BaseActivity {

    /**
     * The bus calls this for every PauseEvent posted while the activity is registered, and it
     * finishes the page whatever the event holds.
     */
    @Subscribe
    public void finishBindPage(PauseEvent pauseEvent) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.city);
        // Registration comes before the request, so a PauseEvent that arrives while the list is
        // still loading also closes the page.
        NavigatorHolder.getBus().register(this);
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The extra is read once and handed to loadOrgList unchanged; if it is absent the value is
        // null.
        final String cityid = getIntent().getStringExtra("cityid");
        final LinearLayout noHospitalLayout = findViewById(R.id.ll);

        // Both onResponse paths and onFailure call hideLoading, so the indicator ends however the
        // request completes.
        showLoading();
        ApiClient.getInstance(this).loadOrgList(cityid, new Callback<HosData>() {
            @Override
            public void onResponse(Call<HosData> call, Response<HosData> response) {

                if(response.isSuccessful()) {
                    HosData result = response.body();

                    // errorCode arrives as text; only a value parsing to 0 counts as success, and
                    // any other shows the empty layout noHospitalLayout.
                    if (Integer.valueOf(result.errorCode) == 0) {
                        ArrayList<HosListData> list = result.orgList;
                        if (list != null && list.size() > 0) {

                            // keep only organisations marked as enabled
                            ArrayList<HosListData> enabledOrgs = new ArrayList<>();
                            for (int i = 0;  i < list.size(); i++) {
                                String enable = list.get(i).enable;
                                // Only the exact string "1" keeps an entry; null, "", "0" or
                                // "true" drop it. If every entry is dropped the list shows no rows
                                // and noHospitalLayout stays hidden.
                                if(!TextUtils.isEmpty(enable) && "1".equals(enable)) {
                                    enabledOrgs.add(list.get(i));
                                }
                            }

                            ListView lv = findViewById(R.id.lv);
                            lv.setAdapter(new CityAdapter(enabledOrgs));

                            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // The item comes from the adapter, so the position indexes the
                                    // filtered enabledOrgs and not the full orgList.
                                    HosListData org = (HosListData) parent.getAdapter().getItem(position);
                                    BindDoctorActivity.start(BindCityActivity.this, org.orgId,org.orgName);
                                }
                            });
                        } else {
                            noHospitalLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        noHospitalLayout.setVisibility(View.VISIBLE);
                    }

                    hideLoading();
                } else {
                    noHospitalLayout.setVisibility(View.VISIBLE);
                    hideLoading();
                }
            }

            @Override
            public void onFailure(Call<HosData> call, Throwable t) {
                // A transport failure only hides loading; noHospitalLayout stays hidden here,
                // unlike the HTTP-error branch.
                hideLoading();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the bus from holding this activity and calling finishBindPage after
        // it is destroyed.
        NavigatorHolder.getBus().unregister(this);
    }

    private class CityAdapter extends BaseAdapter {

        private ArrayList<HosListData> hospitals;

        private CityAdapter(ArrayList<HosListData> list) {
            hospitals = list;
        }

        @Override
        public int getCount() {
            return hospitals.size();
        }

        @Override
        public Object getItem(int position) {
            return hospitals.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id, so ids match rows only while the adapter's list
            // stays unchanged.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            // A new row is inflated only when the ListView has none to recycle; a recycled row
            // already carries its holder in its tag.
            if(convertView == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(BindCityActivity.this).inflate(R.layout.city_list_item, null);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            // The TextView is looked up again on every call, for new and recycled rows alike,
            // before the organisation name is set.
            holder.itemText = view.findViewById(R.id.item_tv);
            holder.itemText.setText(hospitals.get(position).orgName);

            return view;
        }

        private class ViewHolder{
            TextView itemText;
        }
    }
}
