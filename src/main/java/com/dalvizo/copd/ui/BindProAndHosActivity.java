/*
 * Lets the user pick a province, then a city, on two linked picker wheels, and passes the chosen
 * city id to BindCityActivity. setupWheels first fills the wheels from the province list cached in
 * PrefStore. requestProvinces then fetches a fresh list, caches it as JSON and refills the wheels
 * through populateCities. The province index, city id and city name are shared state: the province
 * wheel's listener rewrites them and reloads the city wheel, the city wheel's listener updates id
 * and name, and onClick reads cityId. The page also finishes on a PauseEvent.
 */
package com.dalvizo.copd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.squareup.otto.Subscribe;
import com.google.gson.Gson;
import com.dalvizo.copd.R;
import com.dalvizo.copd.api.PauseEvent;
import com.dalvizo.copd.api2.ApiClient;
import com.dalvizo.copd.data.BindHospitalList;
import com.dalvizo.copd.data.BindProvinceFromData;
import com.dalvizo.copd.data.BindProvinceList;
import com.dalvizo.copd.helper.NavigatorHolder;
import com.dalvizo.copd.util.CacheKeys;
import com.dalvizo.copd.util.ErrorUtils;
import com.dalvizo.copd.util.ParseUtils;
import com.dalvizo.copd.util.PrefStore;
import com.dalvizo.copd.widget.PickerWheelView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

public class BindProAndHosActivity extends BaseActivity implements
		View.OnClickListener{

	private PickerWheelView provinceWheel;
	private PickerWheelView cityWheel;
	private ArrayList<BindProvinceList> provinces;// 省级状态
	private int provinceIndex;// 所选省级状态
	private String cityId;// 所选市级状态ID
	private String cityName;// 所选市级状态Name
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NavigatorHolder.getBus().register(this);
		setContentView(R.layout.bind_pro_and_hos_layout);
		initViews();
		setupWheels();
		requestProvinces();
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.bind_next:
			Intent intent = new Intent(this, BindCityActivity.class);
			// Passes whichever cityId the wheels last set; it stays null if no city list has been
			// loaded.
			intent.putExtra("cityid", cityId);
			startActivity(intent);
			break;
		}
	}
	
	@Subscribe
    public void finishBindPage(PauseEvent event) {
		finish();
    }
	
	private void initViews() {
		provinceWheel = (PickerWheelView)findViewById(R.id.pick_hos_wv);
		cityWheel = (PickerWheelView) findViewById(R.id.pick_hos_wv2);
		findViewById(R.id.bind_next).setOnClickListener(this);
		findViewById(R.id.title_back).setOnClickListener(this);
	}

	/**
	 * Loads the cached province list into the wheels.
	 */
	private void setupWheels() {
		showLoading();
		// Both wheels stay disabled until populateCities fills them. The loading indicator shown
		// above is hidden only in requestProvinces' callbacks.
		provinceWheel.setEnable(false);
		cityWheel.setEnable(false);
		String proJson = PrefStore.getInstance(this, CacheKeys.CACHE_FILE).getString(CacheKeys.CacheKey.PROVINCE_LIST);
		if (!TextUtils.isEmpty(proJson)) {
			// The cache holds the same BindProvinceFromData JSON that requestProvinces writes.
			BindProvinceFromData provinceData = new Gson().fromJson(proJson, BindProvinceFromData.class);
			provinces = provinceData.provinceList;
			if (provinces != null && provinces.size() > 0) {
				populateCities();
			}
		}
	}
	
	private void populateCities() {
		final ArrayList<String> provinceName = new ArrayList<String>();
		// Null or empty names become "" so wheel positions stay aligned with province indexes.
		for (int i = 0; i < provinces.size(); i++) {
			String pname = provinces.get(i).name;
			if (!TextUtils.isEmpty(pname)) {
				provinceName.add(pname);
			} else {
				provinceName.add("");
			}
		}
		// The wheel starts on the middle entry; e.g. 5 provinces gives index 2.
		provinceIndex = provinceName.size() / 2;
		provinceWheel.setData(provinceName);
		provinceWheel.setDefault(provinceIndex);
		provinceWheel.setEnable(provinceName.size() > 0);
		provinceWheel.setOnSelectListener(new PickerWheelView.OnSelectListener() {
			@Override
			public void onSelect(int p, String text) {
				// An out-of-range position is clamped to the last province, or to 0 when there is
				// only one.
				if (p >= provinces.size()) {
					p = provinces.size() - 1 > 0 ? provinces.size() - 1 : 0;
				}
				provinceIndex = p;
				ArrayList<BindHospitalList> city = provinces.get(p).cityList;
				final ArrayList<String> cName = new ArrayList<String>();
				if (city != null && city.size() > 0) {
					for (int i = 0; i < city.size() ; i++) {
						cName.add(city.get(i).cityName);
					}
					// Picking a province resets the city to its middle entry; e.g. 4 cities picks
					// index 2. With no cities, cityId and cityName keep their previous values.
					cityId = city.get(cName.size() / 2).cityId;
					cityName = city.get(cName.size() / 2).cityName;
				}
				// The city wheel refresh is posted to the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						cityWheel.updateData(cName);
						cityWheel.setDefault(cName.size() / 2);
						cityWheel.setEnable(cName.size() > 0);
					}
				});
			}
			@Override
			public void onSelecting(int p, String text) {
			}
		});
		
		final ArrayList<String> cityNames = new ArrayList<String>();
		// The initial city wheel shows the cities of the middle province chosen above.
		final ArrayList<BindHospitalList> cities = provinces.get(provinceIndex).cityList;
		if (cities != null && cities.size() > 0) {
			for (int i = 0; i < cities.size() ; i++) {
				cityNames.add(cities.get(i).cityName);
			}
			cityId = cities.get(cityNames.size() / 2).cityId;
			cityName = cities.get(cityNames.size() / 2).cityName;
		}
		cityWheel.setData(cityNames);
		cityWheel.setDefault(cityNames.size() / 2);
		cityWheel.setEnable(cityNames.size() > 0);
		cityWheel.setOnSelectListener(new PickerWheelView.OnSelectListener() {
			@Override
			public void onSelect(int p, String text) {
				// Positions are looked up in the province stored in provinceIndex, so the province
				// listener must already have updated it.
				ArrayList<BindHospitalList> citys = provinces.get(provinceIndex).cityList;
				if (citys == null || citys.size() < 0) {
					return;
				}
				cityId = citys.get(p).cityId;
				cityName = citys.get(p).cityName;
			}
			@Override
			public void onSelecting(int p, String text) {
			}
		});
	}
	
	private void requestProvinces() {
		ApiClient.getInstance(this).loadProvinceCities(new Callback<BindProvinceFromData>() {
				@Override
				public void onResponse(Call<BindProvinceFromData> call, Response<BindProvinceFromData> response) {
					if(response.isSuccessful()){
						BindProvinceFromData provinceData = response.body();
						// Only a zero error code with a non-empty list is cached and shown,
						// replacing whatever setupWheels loaded from the cache.
						if (ParseUtils.parseInt(provinceData.errorCode) == 0) {
							provinces = provinceData.provinceList;
							if (provinces != null && provinces.size() > 0) {
								PrefStore.getInstance(BindProAndHosActivity.this, CacheKeys.CACHE_FILE)
								.putString(CacheKeys.CacheKey.PROVINCE_LIST, new Gson().toJson(provinceData));
								populateCities();
							}
						} else {
							showToast(ErrorUtils.getResponseError(provinceData));
						}
					}
					// Reached for every delivered response; an unsuccessful HTTP status shows no
					// toast.
					hideLoading();
				}
				
				@Override
				public void onFailure(Call<BindProvinceFromData> call, Throwable t) {
					showToast(ErrorUtils.getErrorText(ErrorUtils.REQUEST_FAILED));
					hideLoading();
				}
			}
		);
	}
}
