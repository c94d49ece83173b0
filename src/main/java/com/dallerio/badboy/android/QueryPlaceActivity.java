/*
 * Lets the user pick a place on four linked wheels (province, city, county, village) backed by
 * LocationDatabase, and returns the chosen names. Loading cascades: each loadX reads the children
 * of the entry selected one level up and fills an array. Its setupX then binds that array to a
 * wheel, selects a default and calls the next loadX, so refreshing one level refreshes everything
 * below it. The adapters and okParam read the shared arrays directly.
 */
package com.dallerio.badboy.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;

import app.weather.support.LocationDatabase;
import app.weather.support.LocationDatabase.LocationEntry;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class QueryPlaceActivity extends Activity {
	
	WheelView countryWheel;
	WheelView cityWheel;
	WheelView countyWheel;
	WheelView villageWheel;
	
	LocationDatabase placeDatabase;
	
	private Map<Long, LocationEntry> provinces = null;
	private Map<Long, LocationEntry> cityMap = null;
	private Map<Long, LocationEntry> countyMap = null;
	private Map<Long, LocationEntry> villageMap = null;
	
	boolean initialized = false;
	
	private LocationEntry[] countries;
	private LocationEntry[] cities;
	private LocationEntry[] counties;
	private LocationEntry[] villages;
	
	/**
	 * This is a linear scan by exact name. With duplicate names, the first one the map yields
	 * wins. The -1 for no match is passed on as a parent id.
	 */
	private long findIdByName (String name, Map<Long, LocationEntry> data) {
		for (long id : data.keySet()) {
			if (name.equals(data.get(id).name)) {
				return id;
			}
		}
		return -1;
	}
	
	/**
	 * Copies entries in map iteration order and preselects the last entry whose name contains 衡阳,
	 * or index 0. The returned first key (-1 for an empty map) is ignored by loadProvinces.
	 */
	private long fillCountries(Map<Long, LocationEntry> data) {
		int idx = 0;
		long retId = -1;
		int rIdx = 0;
		countries = new LocationEntry[data.size()];
		for (Long id : data.keySet()) {
			if (-1 == retId) {
				retId = id;
			}
			LocationEntry entry = data.get(id);
			countries[idx++] = entry;
			if (entry.name.contains("衡阳")) {
				rIdx = idx - 1;
			}
		}
		setupCountryWheel(rIdx);
		return retId;
	}
	
	private void loadProvinces () {
		// Only the first child of root id 0 is used: its children become the province list. If the
		// root has no children, no wheel is filled.
		for (long id : placeDatabase.getChildLocations(0L).keySet()) {
			provinces = placeDatabase.getChildLocations(id);
			fillCountries(provinces);
			break;
		}
	}
	
	
	private void setupCountryWheel(int rIdx) {
		countryWheel.setVisibleItems(3);
		countryWheel.setViewAdapter(new CountryAdapter(QueryPlaceActivity.this));
		cityWheel.setVisibleItems(5);
		
		countryWheel.addScrollingListener(new ProvinceWheelListener(this));
		countryWheel.setCurrentItem(rIdx);
		loadCities(cityWheel, 1);
	}
	/**
	 * The idx argument is overwritten before use. The default city is the last one whose name
	 * contains 耒阳, else index 0.
	 */
	final void loadCities(WheelView cityWheelView, int idx) {
		cityWheelView.setVisibleItems(5);
		long id = findIdByName(countries[countryWheel.getCurrentItem()].name, provinces);
		cityMap = placeDatabase.getChildLocations(id);
		// If the province has no cities this array is empty, and so are the wheels below it.
		cities = new LocationEntry[cityMap.size()];
		int rIdx = 0;
		idx = 0;
		for (long cid : cityMap.keySet()) {
			if (cityMap.get(cid).name.contains("耒阳")) {
				rIdx = idx;
			}
			cities[idx++] = cityMap.get(cid);
		}
		setupCityWheel(rIdx);
	}
	private void setupCityWheel(int rIdx) {
		AbstractWheelTextAdapter adapter = new ArrayWheelAdapter<LocationEntry>(
				QueryPlaceActivity.this, cities);
		adapter.setTextSize(16);
		cityWheel.setViewAdapter(adapter);
		countyWheel.setVisibleItems(1);
		
		cityWheel.addScrollingListener(new CityWheelListener(this));
		cityWheel.setCurrentItem(rIdx);
		loadCounties(countyWheel, 1);
		
	}
	
	
	final void loadCounties(WheelView countyWheelView, int idx) {
		countyWheelView.setVisibleItems(1);
		// With no cities, -1 is used as the parent id rather than indexing an empty array.
		long id = cities.length == 0 ? -1 : findIdByName(cities[cityWheel.getCurrentItem()].name, cityMap);
		countyMap = placeDatabase.getChildLocations(id);
		counties = new LocationEntry[countyMap.size()];
		idx = 0;
		for (long cid : countyMap.keySet()) {
			LocationEntry e = countyMap.get(cid);
			counties[idx++] = e;
		}
		// The default is the middle entry: 5 or 4 counties select index 2, and none selects 0.
		setupCountyWheel(counties.length/2);
	}

	private void setupCountyWheel(int rIdx) {
		AbstractWheelTextAdapter adapter = new ArrayWheelAdapter<LocationEntry>(
				QueryPlaceActivity.this, counties);
		adapter.setTextSize(16);
		countyWheel.setViewAdapter(adapter);
		villageWheel.setVisibleItems(1);
		
		countyWheel.addScrollingListener(new DistrictWheelListener(this));
		
		countyWheel.setCurrentItem(rIdx);
		loadVillages(villageWheel, 1);
	}
	
	final void loadVillages(WheelView villageWheelView, int idx) {
		villageWheelView.setVisibleItems(1);
		long id = counties.length == 0 ? -1 : findIdByName(counties[countyWheel.getCurrentItem()].name, countyMap);
		villageMap = placeDatabase.getChildLocations(id);
		villages = new LocationEntry[villageMap.size()];
		idx = 0;
		for (long cid : villageMap.keySet()) {
			LocationEntry e = villageMap.get(cid);
			villages[idx++] = e;
		}

		setupVillageWheel(villages.length/2);
	}

	private void setupVillageWheel(int rIdx) {
		Log.d("DBG", "InitCun");
		AbstractWheelTextAdapter adapter = new ArrayWheelAdapter<LocationEntry>(
			QueryPlaceActivity.this, villages);
		adapter.setTextSize(16);
		villageWheel.setViewAdapter(adapter);
		
		villageWheel.setCurrentItem(rIdx);
	}
	
	
	
	
	/**
	 * Reads the countries field on every call, so it reflects the array fillCountries built last.
	 */
	private class CountryAdapter extends AbstractWheelTextAdapter {
		protected CountryAdapter(Context context) {
			super(context, R.layout.country_layout, 0);
			setItemTextResource(R.id.country_name);
		}
		
		@Override
		public int getItemsCount() {
			return countries.length;
		}
		
		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}

		@Override
		protected CharSequence getItemText(int index) {
			return countries[index].name;
		}
	}
	
	public void CancelParam(View v) {
		finish();
	}

	public void okParam(View v) {
		// With no village to return, the picker stays open for another choice.
		if (villages.length == 0) {
			return;
		}
		// Keys csm, sxm, xzm and cmc carry the four selected names; rbd and rbl carry the village
		// entry's township and county.
		Intent intent = new Intent(this, BaseLocationActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("csm", countries[countryWheel.getCurrentItem()].name);
		bundle.putString("sxm", cities[cityWheel.getCurrentItem()].name);
		bundle.putString("xzm", counties[countyWheel.getCurrentItem()].name);
		bundle.putString("cmc", villages[villageWheel.getCurrentItem()].name);
		bundle.putString("rbd", villages[villageWheel.getCurrentItem()].township);
		bundle.putString("rbl", villages[villageWheel.getCurrentItem()].county);
		intent.putExtras(bundle);
		// A caller comparing against RESULT_OK (-1) will not match this 200 code.
		this.setResult(200, intent);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_query_place);
			// getInstance is called with null here, whereas Appstart passes the Application.
			placeDatabase = LocationDatabase.getInstance(null);

			countryWheel = findViewById(R.id.country);
			cityWheel = findViewById(R.id.city);
			countyWheel = findViewById(R.id.xian);
			villageWheel = findViewById(R.id.cun);

			loadProvinces();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	
}
