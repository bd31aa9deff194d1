/*
 * Lets the user pick a city within a province, then opens the next setup screen. The province
 * comes from a JSON intent extra or, failing that, from a database lookup by id. Its cities are
 * listed with an extra "other" entry (id -1). Tapping a real city stores the province/city pair
 * and opens StbProviderSelectActivity with the city id. The "other" entry, or a missing province
 * or city list, opens NewExactMatchRemoteActivity instead. launchNextPage copies the incoming
 * brand, scene, match-way, launch-type and room extras onto either intent.
 */
package com.ixtetro.icontrol;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.elnotra.app.IControlApplication;
import com.elnotra.BaseClickListener;
import com.elnotra.db.DbHelper;
import com.elnotra.BaseItemClickListener;
import com.elnotra.util.ObjectFormatter;
import com.elnotra.util.SelectionStore;
import com.elnotra.widget.statusbar.StatusBarHelper;
import com.ixtetro.icontrol.util.Logger;
import com.ixtetro.icontrol.util.DeviceInfo;
import com.ixtetro.tv.entity.City;
import com.ixtetro.tv.entity.Province;

import java.util.List;

public class StbCitySelectActivity extends IControlBaseActivity {
	public static final String TAG = "StbCitySelectActivity";
	/**
	 * Set once in initContentView. launchNextPage reads it when saving the chosen city, so it must
	 * be loaded before any list click.
	 */
	Province province;
	private TextView titleView;
	Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stb_city_select);
		StatusBarHelper.apply(this);
		Logger.debug(TAG, "onCreate........########..................Thread = " + Thread.currentThread());
		initContentView();
	}

	@Override
	protected void initContentView() {
		findViewById(R.id.rlayout_left_btn).setOnClickListener(new BaseClickListener() {
			@Override
			public void handleClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		titleView = (TextView) findViewById(R.id.txtview_title);
		titleView.setText(R.string.txt_provider_city);
		final ListView listView = (ListView) findViewById(R.id.listview_provider_select);

		listView.setDivider(new ColorDrawable(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.list_divider)));
		listView.setDividerHeight(1);
		// The custom list selector is applied only on SDK level 11 or higher; older devices keep
		// the default highlight.
		if (DeviceInfo.getSdkVersion() >= 11) {
			listView.setSelector(R.drawable.selector_list_item);
		}

		// The JSON extra takes priority. The database lookup runs only when it is null or empty.
		String province_json = getIntent().getStringExtra("intent_params_province_json");
		if (!TextUtils.isEmpty(province_json))
			province = JSON.parseObject(province_json, Province.class);
		else {
			// With no id extra this looks up province 0.
			int province_id = getIntent().getIntExtra("intent_params_province_id", 0);
			province = DbHelper.getInstance().getProvince(province_id);
		}

		// With nothing to list, the user is sent straight to the exact-match screen. Returning
		// here skips building the adapter.
		if (province == null || province.getCities() == null) {
			launchNextPage(null);
			return;
		}
		Logger.info(TAG, "initViews...####....city = " + ObjectFormatter.format(province));

		final List<City> cities = province.getCities();
		// Append an "other" entry (id -1) unless the list already ends with one
		if (cities.isEmpty() || !cities.get(cities.size() - 1).getCity_name().equals("其他")) {
			City other = new City();
			other.setCity_id(-1);
			other.setCity_name("其他");
			cities.add(other);
		}

		final CityAdapter adapter = new CityAdapter(cities);
		listView.setAdapter(adapter);
		// A null item from the adapter is ignored. Any non-null city, including the "other" entry,
		// goes to launchNextPage.
		listView.setOnItemClickListener(new BaseItemClickListener() {
			@Override
			public void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
				City city = adapter.getItem(position);
				if (city != null) {
					launchNextPage(city);
				}
			}
		});


	}

	/**
	 * Displays each city's name. It holds the same list that initContentView built, including the
	 * appended "other" entry.
	 */
	class CityAdapter extends BaseAdapter {
		List<City> cities;

		public CityAdapter(List<City> cities) {
			super();
			this.cities = cities;
		}

		@Override
		public City getItem(int location) {
			if (cities != null)
				return cities.get(location);
			else
				return null;
		}

		@Override
		public int getCount() {
			if (cities != null)
				return cities.size();
			else
				return 0;
		}

		/**
		 * Every row reports id 0, so item clicks rely on position, not id.
		 */
		@Override
		public long getItemId(int id) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView txtView;

			// Reuses recycled rows by keeping their TextView in the view tag, so findViewById runs
			// only when a row is first inflated.
			if (convertView == null) {
				LayoutInflater li = StbCitySelectActivity.this.getLayoutInflater();
				convertView = li.inflate(R.layout.list_item_provider_select, null);
				txtView = (TextView) convertView.findViewById(R.id.txtview_provider);
				convertView.setTag(txtView);
			} else {
				txtView = (TextView) convertView.getTag();
			}
			txtView.setText(cities.get(position).getCity_name());
			txtView.setTextColor(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.text_head_black));
			return convertView;
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	void launchNextPage(City city) {
		Intent intent = null;
		// Id -1 marks the appended "other" entry. It takes the same path as a null city, so no
		// selection is saved for it.
		if (city != null && city.getCity_id() != -1) {
			SelectionStore.saveProvinceCity(province, city);
			intent = new Intent(StbCitySelectActivity.this, StbProviderSelectActivity.class);
			intent.putExtra("intent_params_city_id", city.getCity_id());

		} else {
			intent = new Intent(StbCitySelectActivity.this, NewExactMatchRemoteActivity.class);
		}
		intent.putExtra("intent_params_machine_type", 5);
		// When the caller's intent lacks these extras, the defaults apply: scene and room -1,
		// match way 2, launch type 0. The brand JSON is copied as-is.
		intent.putExtra("intent_params_brand_json", getIntent().getStringExtra("intent_params_brand_json"));
		intent.putExtra("intent_params_scene_id", getIntent().getIntExtra("intent_params_scene_id", -1));
		intent.putExtra("intent_params_match_way", getIntent().getIntExtra("intent_params_match_way", 2));
		intent.putExtra("intent_bundle_key_lounch_type", getIntent().getIntExtra("intent_bundle_key_lounch_type", 0));
		intent.putExtra("com.ixtetro.icontrol.bundle_data_room_number", getIntent().getIntExtra("com.ixtetro.icontrol.bundle_data_room_number", -1));

		startActivity(intent);

	}
}
