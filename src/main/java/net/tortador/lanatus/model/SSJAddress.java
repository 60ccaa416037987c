/*
 * Holds one postal address plus a region tree that all instances share. The tree is parsed once
 * from a bundled raw JSON resource, and its nodes carry "code", "name" and, above district level,
 * "children". The static entry points and getArea each load the tree first. getPickerDataSource
 * flattens it into three aligned name lists for a picker. getPickerIndexBy turns code strings into
 * picker positions, and getArea turns an instance's integer codes into the name text that
 * fullAddress puts before the street.
 */
package net.tortador.lanatus.model;

import android.content.res.Resources;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import net.tortador.lanatus.R;
import net.tortador.lanatus.SSJApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLogger;
import unnamed.RequestParams;

public class SSJAddress extends SSJBaseModel {

	private static ArrayList<HashMap<String, String>> provinceArray;
	/**
	 * Set only by parseAddressFileIfNot. It stays null if the read or parse throws, and the next
	 * call tries again.
	 */
	private static JSONArray addressData;
	/**
	 * Built on the first getPickerDataSource call. Element 0 holds the province names, 1 the city
	 * names per province, and 2 the district names per city per province.
	 */
	private static ArrayList<Object> pickerData;

	public long id = 0;

	public int is_default = 0;

	public int province;

	public int city;

	public int district;

	public String address;

	public String recipient;

	public String mobile;

	public String postcode;

	private String area;

	public boolean selected = false;
	public boolean uploading = false;

	public static JSONArray getAddressData() {
		parseAddressFileIfNot();
		return addressData;
	}

	// 省、市、区三级名称列表，供选择器使用
	public static ArrayList<Object> getPickerDataSource() {
		// A node's name and its empty sub list are added before its children are read. A node
		// without a name is therefore skipped at every level together, while a node whose children
		// fail keeps an empty slot, so the three lists stay index-aligned.
		if (pickerData == null) {
			parseAddressFileIfNot();

			final int len = addressData.length();
			final ArrayList<String> proTitle = new ArrayList<String>();
			final ArrayList<ArrayList<String>> cityTitle = new ArrayList<ArrayList<String>>();
			final ArrayList<ArrayList<ArrayList<String>>> disTitle = new ArrayList<ArrayList<ArrayList<String>>>();
			pickerData = new ArrayList<Object>();
			pickerData.add(proTitle);
			pickerData.add(cityTitle);
			pickerData.add(disTitle);

			for (int i = 0; i < len; i++) {
				try {
					final JSONObject jo = addressData.getJSONObject(i);
					if (jo == null)
						continue;

					proTitle.add(jo.getString("name"));

					final ArrayList<String> cityInPro = new ArrayList<String>();
					cityTitle.add(cityInPro);

					final ArrayList<ArrayList<String>> disInPro = new ArrayList<ArrayList<String>>();
					disTitle.add(disInPro);

					final JSONArray cityData = jo.getJSONArray("children");
					final int cityLen = cityData.length();
					for (int j = 0; j < cityLen; j++) {
						try {
							final JSONObject city = cityData.getJSONObject(j);
							cityInPro.add(city.getString("name"));

							final ArrayList<String> disInCity = new ArrayList<String>();
							disInPro.add(disInCity);

							final JSONArray disData = city.getJSONArray("children");
							final int disLen = disData.length();
							for (int k = 0; k < disLen; k++) {
								try {
									final JSONObject dis = disData.getJSONObject(k);
									disInCity.add(dis.getString("name"));
								} catch (JSONException e) {
									AppLogger.error(e.toString());
								}
							}
						} catch (JSONException e) {
							AppLogger.error(e.toString());
						}
					}

				} catch (JSONException e) {
					AppLogger.error(e.toString());
				}
			}
		}
		return pickerData;
	}

	// 返回的数组null表示没有搜索到
	public static ArrayList<Integer> getPickerIndexBy(final String pCode, final String cCode, final String dCode) {
		parseAddressFileIfNot();
		final ArrayList<String> array = new ArrayList<String>(3);
		array.add(pCode);
		array.add(cCode);
		array.add(dCode);
		return searchIndexByAreaCode(array, addressData);
	}

	/**
	 * Reads the raw resource in a single read into a buffer sized by available(), decodes it with
	 * the default charset and parses a JSON array. Any exception is only logged.
	 */
	private static void parseAddressFileIfNot() {
		if (addressData == null) {
			try {
				final Resources resources = SSJApplication.getAppContext().getResources();
				final InputStream in = resources.openRawResource(R.raw.address);
				final byte[] buff = new byte[in.available()];
				in.read(buff);
				in.close();
				final String addressDataStr = new String(buff);

				addressData = new JSONArray(addressDataStr);
			} catch (final Exception e) {
				AppLogger.error(e.toString());
			}
		}
	}

	// 返回的数组null表示没有搜索到
	public static ArrayList<Integer> searchIndexByAreaCode(final ArrayList<String> code, final JSONArray data) {
		// After a district match this is reached with data null, and returning here keeps that
		// call from touching it.
		if (code.size() == 0) {
			return null;
		}
		final String c = code.get(0);
		final int len = data.length();
		for (int i = 0; i < len; i++) {
			try {
				final JSONObject jo = data.getJSONObject(i);

				if (jo.getString("code").contains(c)) {
					// A district has no children; it matches as the last level.
					final JSONArray child = jo.optJSONArray("children");
					if (child != null || code.size() == 1) {
						code.remove(0);
						final ArrayList<Integer> ids = new ArrayList<Integer>();
						ids.add(new Integer(i));
						final ArrayList<Integer> childIds = searchIndexByAreaCode(code, child);
						if (childIds == null) {
							return ids;
						}
						ids.addAll(childIds);
						return ids;
					}
				}

			} catch (final JSONException e) {
				AppLogger.error(e.toString());
			}
		}
		return null;
	}

	/**
	 * getArea ends each name with a space, so three matched regions give "P C D " followed
	 * directly by address.
	 */
	public String fullAddress() {
		return getArea() + address;
	}

	public String fullPerson() {
		return recipient + "    " + mobile;
	}

	/**
	 * An empty result is cached too, so a failed lookup is not retried until updateArea runs.
	 */
	public String getArea() {
		if (area == null) {
			parseAddressFileIfNot();

			final ArrayList<Integer> array = new ArrayList<Integer>(3);
			array.add(new Integer(province));
			array.add(new Integer(city));
			array.add(new Integer(district));

			area = searchByAreaCode(array, addressData);
		}

		return area;
	}

	/**
	 * Compares integer codes exactly and appends each matched name plus a space; a level with no
	 * match adds "" and ends the walk. code.remove(c) resolves to remove(Object), which drops the
	 * head element because its value is c.
	 */
	public String searchByAreaCode(final ArrayList<Integer> code, final JSONArray data) {
		if (code.size() == 0) {
			return "";
		}
		final Integer c = code.get(0);
		final int len = data.length();
		for (int i = 0; i < len; i++) {
			try {
				final JSONObject jo = data.getJSONObject(i);

				if (jo.getInt("code") == c.intValue()) {
					final JSONArray child = jo.optJSONArray("children");
					if (child != null || code.size() == 1) {
						code.remove(c);
						return jo.getString("name") + " " + searchByAreaCode(code, child);
					}
				}

			} catch (final JSONException e) {
				AppLogger.error(e.toString());
			}
		}
		return "";
	}

	/**
	 * Adds each stored field under its own name; area, selected and uploading are not sent.
	 */
	public RequestParams toHttpParameter() {
		final RequestParams parameter = new RequestParams();

		parameter.addParam("id", id);
		parameter.addParam("is_default", is_default);
		parameter.addParam("province", province);
		parameter.addParam("city", city);
		parameter.addParam("district", district);
		parameter.addParam("address", address);
		parameter.addParam("recipient", recipient);
		parameter.addParam("mobile", mobile);
		parameter.addParam("postcode", postcode);

		return parameter;
	}

	/**
	 * Call after changing a region code so that the area text is rebuilt.
	 */
	public void updateArea() {
		area = null;
		getArea();
	}

}
