/*
 * Lists the doctors of one organization and opens a bind-status screen for the tapped doctor.
 * start packs orgId and orgName into the intent, and onCreate reads them back and wires the views.
 * loadData then shows a loading indicator and requests the list for orgId through ApiClient. The
 * callback either installs a DoctorAdapter built from the returned list, shows the no-data layout,
 * or toasts an error, then hides loading. The adapter reads orgName and shows it as every row's
 * hospital, and the activity finishes on any PauseEvent from the shared bus.
 */
package com.dalvizo.copd.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.google.gson.Gson;
import com.dalvizo.copd.R;
import com.dalvizo.copd.api.PauseEvent;
import com.dalvizo.copd.api2.ApiClient;
import com.dalvizo.copd.data.BindDoctorFromData;
import com.dalvizo.copd.data.BindDoctorList;
import com.dalvizo.copd.helper.NavigatorHolder;
import com.dalvizo.copd.util.ErrorUtils;
import com.dalvizo.copd.util.ParseUtils;
import com.dalvizo.copd.widget.CircleImageView;

import com.logging.log.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

public class BindDoctorActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView titleBackView;
	private ListView doctorListView;
	private DoctorAdapter doctorAdapter;
	private LinearLayout noDataLayout;
	
	private String orgId;
	private String orgName;

	
	/**
	 * The extra keys must match the ones readIntent reads back.
	 */
	public static void start(Context context, String orgId, String orgName) {
	    Intent intent = new Intent(context, BindDoctorActivity.class);
	    intent.putExtra("orgId", orgId);
	    intent.putExtra("orgName", orgName);
	    context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with unregister in onDestroy; this registration is what lets finishBindPage
		// receive PauseEvent.
		NavigatorHolder.getBus().register(this);
		setContentView(R.layout.bind_doctor_layout);
		readIntent();
		initViews();
		loadData();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		NavigatorHolder.getBus().unregister(this);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press (repeat count 0) finishes the page, returning false. Held or
		// repeated back keys fall through to default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
		    finish();
		    return false;
		} else {
		    return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		}
	}
	
	@Subscribe
    public void finishBindPage(PauseEvent event) {
		finish();
    }

	private void readIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			orgId = intent.getStringExtra("orgId");
			orgName = intent.getStringExtra("orgName");
	    }
	}
	
	private void initViews() {
		titleBackView = (TextView) findViewById(R.id.title_back);
		titleBackView.setOnClickListener(this);
		noDataLayout = (LinearLayout)findViewById(R.id.bind_doctor_nodata_rl);
		doctorListView = (ListView)findViewById(R.id.bind_doctor_lv);
		doctorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each adapter item is a BindDoctorList; its doctorId is passed to
				// BindStatusActivity together with true.
				Object item = parent.getAdapter().getItem(position);
				String doctorId = ((BindDoctorList)item).doctorId;
				BindStatusActivity.start(BindDoctorActivity.this, doctorId, true);
			}
		});
	}
	private void loadData() {
		// The loading indicator shown here is hidden in both the response and the failure
		// callbacks.
		showLoading();
		requestDoctorList();
	}
	
	private void requestDoctorList() {
		ApiClient.getInstance(this).loadDoctorList(orgId, new Callback<BindDoctorFromData>() {
				@Override
				public void onResponse(Call<BindDoctorFromData> call, Response<BindDoctorFromData> response) {
					if(response.isSuccessful()){
						BindDoctorFromData doctorData = response.body();
						Logger.debug("copd", "bindDocterData:"+new Gson().toJson(doctorData));
						// errorCode and doctorSize are parsed from strings. A zero error code with
						// doctorSize 0, or with a null or empty list (e.g. doctorSize "3" but no
						// list), shows the no-data layout.
						if (ParseUtils.parseInt(doctorData.errorCode) == 0) {
							if (ParseUtils.parseInt(doctorData.doctorSize) > 0) {
								ArrayList<BindDoctorList> doctorList = doctorData.doctorList;
								if (doctorList != null && doctorList.size() > 0) {
									
									doctorAdapter = new DoctorAdapter(BindDoctorActivity.this, doctorList);
									doctorListView.setAdapter(doctorAdapter);
								} else {
									noDataLayout.setVisibility(View.VISIBLE);
								}
							} else {
								noDataLayout.setVisibility(View.VISIBLE);
							}
						} else {
							// A non-zero error code is turned into toast text by ErrorUtils from
							// the response body.
							showToast(ErrorUtils.getResponseError(doctorData));
						}
					} else {
						// An unsuccessful HTTP response shows the same toast as a network failure
						// in onFailure.
						showToast(getResources().getString(R.string.bi_do_no));
					}
					// Reached after every branch of a delivered response, so loading is cleared
					// whatever the outcome.
					hideLoading();
				}
				
				@Override
				public void onFailure(Call<BindDoctorFromData> call, Throwable t) {
					showToast(getResources().getString(R.string.bi_do_no));
					hideLoading();
				}
			}
		);
	}
	
	/**
	 * Keeps the list reference it is given; getItemId simply returns the row position.
	 */
	private class DoctorAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		private ArrayList<BindDoctorList> doctors;
		private Context context;
		

		private DoctorAdapter(Context context, ArrayList<BindDoctorList> doctors) {
			inflater = LayoutInflater.from(context);
			this.doctors = doctors;
			this.context = context;
		}

		@Override
		public int getCount() {
			return doctors.size();
		}

		@Override
		public Object getItem(int position) {
			return doctors.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BindDoctorActivity.ViewHolder vh = null;
			// A row is inflated only when no recycled view is offered. Its child views are cached
			// in a ViewHolder tag so recycled rows skip findViewById.
			if (convertView == null) {
				vh = new BindDoctorActivity.ViewHolder();
				convertView = inflater.inflate(R.layout.bind_doctor_layout_list_item, null);
				vh.headView = (CircleImageView)convertView.findViewById(R.id.doctor_list_item_head_IV);
				vh.nameView = (TextView)convertView.findViewById(R.id.doctor_list_item_name_tv);
				vh.titleView = (TextView)convertView.findViewById(R.id.doctor_list_item_title_tv);
				vh.hospitalView = (TextView)convertView.findViewById(R.id.doctor_list_item_hospital_tv);
				vh.departmentView = (TextView)convertView.findViewById(R.id.doctor_list_item_title);
				convertView.setTag(vh);
			} else {
				vh = (BindDoctorActivity.ViewHolder)convertView.getTag();
			}

			String doctorPic = doctors.get(position).doctorPic;
			String department = doctors.get(position).department;
			// Fields are written only when non-empty, so an empty value leaves whatever the view
			// already shows.
			if (!TextUtils.isEmpty(doctorPic)) {
				// The picture is loaded by Picasso, resized to 100x100, with a colour placeholder
				// while loading.
				Picasso.with(context).load(doctorPic).placeholder(R.color.act_new_bg_color).resize(100, 100).into(vh.headView);
			}
			String doctorName = doctors.get(position).doctorName;
			if (!TextUtils.isEmpty(doctorName)) {
				vh.nameView.setText(doctorName);
			}
			String doctorTitle = doctors.get(position).doctorTitle;
			if (!TextUtils.isEmpty(doctorTitle)) {
				vh.titleView.setText(doctorTitle);
			}
			// orgName comes from the intent, so every row shows the same hospital text.
			if (!TextUtils.isEmpty(orgName)) {
				vh.hospitalView.setText(orgName);
			}
			if (!TextUtils.isEmpty(department)) {
				vh.departmentView.setText(department);
			}
			return convertView;
		}
	}
	
	/**
	 * Holds one row's child views; it is stored as the row view's tag and fetched back on reuse.
	 */
	class ViewHolder {
		public CircleImageView headView;
		public TextView nameView;
		public TextView titleView;
		public TextView hospitalView;
		public TextView departmentView;
	}
}
