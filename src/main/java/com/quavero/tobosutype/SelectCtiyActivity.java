/*
 * Lets the user pick a city from a list fetched from the server and returns the choice to the
 * caller. A Volley GET fills cityList with each data element's simpname. The ArrayAdapter wraps
 * that same list object, so notifyDataSetChanged is enough to show new contents. Tapping a row
 * finishes with RESULT_OK and the name in the city extra. The back button finishes without setting
 * a result, which the caller receives as RESULT_CANCELED.
 */
package com.quavero.tobosutype;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择城市
 */
public class SelectCtiyActivity extends Activity {
	private ListView citys_list;
	/**
	 * The adapter wraps this exact object, so the list is changed in place and never reassigned.
	 */
	private List<String> cityList = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectcity);
		citys_list = (ListView) findViewById(R.id.citys_list);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, cityList);
		citys_list.setAdapter(adapter);
		citys_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("city", cityList.get(position));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		findViewById(R.id.city_title_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		String url = "http://www.decor-app.example/tapp/util/sheng_shi?version="
				+ FirstActivity.getAppVersionName(this) + "&device=android";
		JsonObjectRequest jr = new JsonObjectRequest(Method.GET, url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// Only the data array is read. If it is absent, getJSONArray throws before the
					// clear, and the list keeps its earlier contents.
					JSONArray data = response.getJSONArray("data");
					// Clearing first means a repeated response replaces the cities instead of
					// appending duplicates.
					cityList.clear();
					for (int i = 0; i < data.length(); i++) {
						cityList.add(data.getJSONObject(i).getString("simpname"));
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		Volley.newRequestQueue(this).add(jr);
	}
}
