/*
 * Address picker that walks province, then city, then district, loading each level asynchronously
 * through AreaClient. A single ListView and adapter serve every level: the adapter switches on
 * level, and each successful load stores its list, sets level, refreshes and replaces the
 * item-click listener for the next step. Provinces of type 0 go through a city list; other
 * provinces load their districts directly. Picking a district finishes with RESULT_OK and the
 * names in the extras. A loading dialog is shown before each request and dismissed in its
 * callback, and a failed load shows a toast and leaves the current level in place.
 */
package com.ixtetro.icontrol;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elnotra.entity.CommonDialog;
import com.elnotra.util.ToastUtil;
import com.elnotra.view.LoadingDialog;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.client.bean.Area;
import com.ixtetro.client.bean.City;
import com.ixtetro.client.bean.Province;
import com.ixtetro.client.impl.AreaClient;

import app.callback.DeviceListener;

import java.util.List;

public class SelectAreaActivity extends BaseActivity {
	public static final int REQUEST_CODE_SELECT_AREA = 401;
	public static final String EXTRA_PROVINCE = "province";
	public static final String EXTRA_CITY = "city";
	public static final String EXTRA_DISTRICT = "district";

	private static final int LEVEL_PROVINCE = 0;
	private static final int LEVEL_RESERVED = 1;
	private static final int LEVEL_CITY = 2;
	private static final int LEVEL_AREA = 3;

	// 台湾省
	private static final int TAIWAN_PROVINCE_ID = 710000;
	// 新疆
	private static final int XINJIANG_PROVINCE_ID = 650000;
	// 澳门
	private static final int MACAU_PROVINCE_ID = 820000;

	private AreaClient areaClient;

	List<Province> provinceList;
	List<City> cityList;
	List<Area> areaList;

	Province selectedProvince;
	City selectedCity;
	Area selectedArea;

	@BindView(R.id.listview_address)
	ListView listviewAddress;

	LoadingDialog loadingDialog;

	/**
	 * Chooses which list the adapter reads; it starts at the province level and only advances
	 * after a load succeeds.
	 */
	private int level = LEVEL_PROVINCE;

	@BindView(R.id.rlayout_left_btn)
	RelativeLayout rlayoutLeftBtn;

	@BindView(R.id.txtview_title)
	TextView txtviewTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_area);
		StatusBarUtil.setStatusBar(this);
		ButterKnife.bind(this);

		rlayoutLeftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		txtviewTitle.setText(R.string.my_address);
		areaClient = new AreaClient(getApplicationContext());
		showLoadingDialog();
		// The list gets its adapter only after provinces load, so it stays empty while the request
		// runs or if it fails. Callbacks move to the UI thread through runOnUiThread before
		// touching views or the dialog.
		areaClient.loadProvinces(new DeviceListener.ClientBeanListener() {
			@Override
			public void onProvincesLoaded(int resultCode, List<Province> provinceList3) {
				if (resultCode == 0) {
					provinceList = provinceList3;
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							dismissLoadingDialog();
							listviewAddress.setAdapter(addressAdapter);
							listviewAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									// Choosing one of these province IDs shows a notice dialog and
									// returns, so selectedProvince and the level stay unchanged.
									int provinceId = provinceList.get(position).getProvinceID();
									// these regions are not served
									if (provinceId == TAIWAN_PROVINCE_ID || provinceId == XINJIANG_PROVINCE_ID
											|| provinceId == MACAU_PROVINCE_ID) {
										CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(
												SelectAreaActivity.this);
										builder.setTitle(R.string.public_dialog_tittle_notice);
										builder.setMessage(R.string.area_can_not_arrive);
										builder.setPositiveButton(R.string.public_ok,
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														dialog.dismiss();
													}
												});
										builder.create().show();
										return;
									}
									selectedProvince = provinceList.get(position);
									loadCitiesOrAreas(selectedProvince);
								}
							});

						}
					});
				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							dismissLoadingDialog();
							ToastUtil.show(SelectAreaActivity.this, getString(R.string.get_area_failed));
						}
					});
				}
			}
		});
	}

	/**
	 * Example: at LEVEL_CITY getCount returns cityList.size(); any level other than province or
	 * city falls through to areaList. getItemId always returns 0.
	 */
	BaseAdapter addressAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			if (level == LEVEL_PROVINCE) {
				if (provinceList == null) {
					return 0;
				}
				return provinceList.size();
			} else if (level == LEVEL_CITY) {
				if (cityList == null) {
					return 0;
				}
				return cityList.size();
			} else {
				if (areaList == null) {
					return 0;
				}
				return areaList.size();
			}
		}

		@Override
		public Object getItem(int position) {
			if (level == LEVEL_PROVINCE) {
				if (provinceList == null) {
					return null;
				}
				return provinceList.get(position);
			} else if (level == LEVEL_CITY) {
				if (cityList == null) {
					return null;
				}
				return cityList.get(position);
			} else {
				if (areaList == null) {
					return null;
				}
				return areaList.get(position);
			}
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows reuse convertView and keep their TextView in a tag holder to avoid a lookup for
			// every row.
			AreaViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(SelectAreaActivity.this).inflate(R.layout.item_area, null);
				holder = new AreaViewHolder();
				holder.areaNameView = (TextView) convertView.findViewById(R.id.txtview_area);
				convertView.setTag(holder);
			} else {
				holder = (AreaViewHolder) convertView.getTag();
			}
			if (level == LEVEL_PROVINCE) {
				holder.areaNameView.setText(provinceList.get(position).getPname());
			} else if (level == LEVEL_CITY) {
				holder.areaNameView.setText(cityList.get(position).getCity());
			} else {
				holder.areaNameView.setText(areaList.get(position).getArea());
			}
			return convertView;
		}
	};

	/**
	 * Type 0 loads the province's cities; any other type loads its districts directly, skipping
	 * the city level, and selectedCity is left untouched.
	 */
	private void loadCitiesOrAreas(Province province) {
		showLoadingDialog();
		if (province.getType() == 0) {
			areaClient.loadCities(province.getProvinceID(), new DeviceListener.DeviceListListener() {

				@Override
				public void onCitiesLoaded(int resultCode, List<City> cityList3) {
					if (resultCode == 0) {
						cityList = cityList3;
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								dismissLoadingDialog();
								// The level changes and the listener is swapped only on success,
								// so the next tap is read as a city choice.
								level = LEVEL_CITY;
								addressAdapter.notifyDataSetChanged();
								listviewAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
										selectedCity = cityList.get(position);
										loadAreasForCity(selectedCity);
									}
								});
							}
						});
					} else {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								dismissLoadingDialog();
								ToastUtil.show(SelectAreaActivity.this, getString(R.string.get_area_failed));
							}
						});
					}
				}
			});
		} else {
			areaClient.loadProvinceAreas(province.getProvinceID(), new DeviceListener.BeanListListener() {

				@Override
				public void onAreasLoaded(int resultCode, List<Area> areaList3) {
					if (resultCode == 0) {
						areaList = areaList3;
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								dismissLoadingDialog();
								level = LEVEL_AREA;
								addressAdapter.notifyDataSetChanged();
								// Taps now select a district and close the picker with province,
								// city and district names in the result.
								listviewAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
										selectedArea = areaList.get(position);
										Intent intent = new Intent();
										intent.putExtra(EXTRA_PROVINCE, selectedProvince.getPname());
										intent.putExtra(EXTRA_CITY, selectedProvince.getPname());
										intent.putExtra(EXTRA_DISTRICT, selectedArea.getArea());
										setResult(RESULT_OK, intent);
										finish();
									}
								});
							}
						});
					} else {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								dismissLoadingDialog();
								ToastUtil.show(SelectAreaActivity.this, getString(R.string.get_area_failed));
							}
						});
					}
				}
			});
		}
	}

	private void loadAreasForCity(City city) {
		showLoadingDialog();
		// Loads the districts of the tapped city; on success, a tap returns that city's name with
		// the chosen province and district.
		areaClient.loadCityAreas(city.getCityID(), new DeviceListener.BeanListListener() {

			@Override
			public void onAreasLoaded(int resultCode, List<Area> areaList3) {
				if (resultCode == 0) {
					areaList = areaList3;
					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							dismissLoadingDialog();
							level = LEVEL_AREA;
							addressAdapter.notifyDataSetChanged();
							listviewAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									selectedArea = areaList.get(position);
									Intent intent = new Intent();
									intent.putExtra(EXTRA_PROVINCE, selectedProvince.getPname());
									// Reads the city from the method parameter captured by this
									// listener.
									intent.putExtra(EXTRA_CITY, city.getCity());
									intent.putExtra(EXTRA_DISTRICT, selectedArea.getArea());
									setResult(RESULT_OK, intent);
									finish();
								}
							});

						}
					});
				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							dismissLoadingDialog();
							ToastUtil.show(SelectAreaActivity.this, getString(R.string.get_area_failed));
						}
					});
				}
			}
		});
	}

	private class AreaViewHolder {
		TextView areaNameView;
	}

	/**
	 * The dialog is created lazily on first use; the isShowing check stops a second show when a
	 * new request starts while it is still visible.
	 */
	private void showLoadingDialog() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this, R.style.CustomProgressDialog);
		}
		if (loadingDialog.isShowing()) {
			return;
		}
		loadingDialog.show();
	}

	/**
	 * Does nothing when the dialog was never created or is already hidden.
	 */
	private void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
}
