/*
 * Gives subclass activities a province, city and district table read from the province_data.json
 * asset, plus fields for the current choice. initProvinceDatas must run before the maps are read.
 * It fills the province array, maps each province to its city names and each city to its district
 * names, and puts every zipcode into one shared map. It also sets the current fields to the first
 * district of the first city of the first province.
 */
package com.example.ypzp;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseActivity extends Activity {
	/** 所有省 */
	protected String[] mProvinceDatas;
	/** key - 省 value - 市 */
	protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	/** key - 市 values - 区 */
	protected Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
	/** key - 省、区、市+区 values - 邮编 */
	protected Map<String, String> mZipcodeDatasMap = new HashMap<String, String>();

	/** 当前省的名称 */
	protected String mCurrentProviceName;
	/** 当前市的名称 */
	protected String mCurrentCityName;
	/** 当前区的名称 */
	protected String mCurrentDistrictName = "";
	/** 当前区的邮政编码 */
	protected String mCurrentZipCode = "";
	/** 当前省的邮政编码 */
	protected String mCurrentZipCode1 = "";
	/** 当前区的邮政编码（按区名） */
	protected String mCurrentZipCode2 = "";

	/**
	 * 解析 assets/province_data.json 中的省市区数据
	 */
	protected void initProvinceDatas() {
		try {
			InputStream input = getAssets().open("province_data.json");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = input.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			input.close();
			// The whole asset is held in memory and decoded as UTF-8 before parsing; a missing
			// name, zipcode, city or district key throws JSONException.
			JSONArray provinceList = new JSONArray(out.toString("UTF-8"));
			mProvinceDatas = new String[provinceList.length()];
			for (int i = 0; i < provinceList.length(); i++) {
				JSONObject province = provinceList.getJSONObject(i);
				String provinceName = province.getString("name");
				mProvinceDatas[i] = provinceName;
				mZipcodeDatasMap.put(provinceName, province.getString("zipcode"));
				JSONArray cityList = province.getJSONArray("city");
				String[] cityNames = new String[cityList.length()];
				for (int j = 0; j < cityList.length(); j++) {
					JSONObject city = cityList.getJSONObject(j);
					String cityName = city.getString("name");
					cityNames[j] = cityName;
					JSONArray districtList = city.getJSONArray("district");
					String[] districtNames = new String[districtList.length()];
					for (int k = 0; k < districtList.length(); k++) {
						JSONObject district = districtList.getJSONObject(k);
						String districtName = district.getString("name");
						String zipcode = district.getString("zipcode");
						districtNames[k] = districtName;
						// A district name repeated in two cities is overwritten by the one parsed
						// later under this key, while the city+district key below keeps both
						// apart.
						mZipcodeDatasMap.put(districtName, zipcode);
						mZipcodeDatasMap.put(cityName + districtName, zipcode);
						// 默认第一个省、第一个市、第一个区
						if (i == 0 && j == 0 && k == 0) {
							mCurrentDistrictName = districtName;
							mCurrentZipCode = zipcode;
							mCurrentZipCode2 = zipcode;
						}
					}
					mDistrictDatasMap.put(cityName, districtNames);
					// Set after that city's districts are stored, so the current city always has
					// an entry in mDistrictDatasMap.
					if (i == 0 && j == 0) {
						mCurrentCityName = cityName;
					}
				}
				mCitisDatasMap.put(provinceName, cityNames);
				if (i == 0) {
					mCurrentProviceName = provinceName;
					mCurrentZipCode1 = province.getString("zipcode");
				}
			}
		} catch (Exception e) {
			// Errors are only printed: the maps keep what was added before the failure, and the
			// slots left in mProvinceDatas stay null.
			e.printStackTrace();
		}
	}
}
