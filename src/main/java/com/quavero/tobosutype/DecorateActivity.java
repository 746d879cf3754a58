/*
 * Shows a list of decoration companies for the city saved in preferences, and opens a detail
 * screen for a tapped company. Each onResume asks the protocol singleton for the list with this
 * activity as the listener. The result arrives in OnNewDataArrived, which replaces dataList and
 * refreshes the adapter. The adapter's rows read the comsimpname and logosmall keys, and the click
 * handler passes the row's comid to DecorateDetailActivity.
 */
package com.quavero.tobosutype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavero.tobosutype.global.MyApplication;
import com.quavero.tobosutype.protocol.JpyProtocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 装修公司
 */
public class DecorateActivity extends BaseActivity {
	private ListView decorate_listView_company;
	/**
	 * Holds one map of company fields per row. The adapter and the click handler both read it, and
	 * it is emptied and refilled in place on each list result, so the adapter always sees the same
	 * list object.
	 */
	private List<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
	private DecorateAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_decorate);
		decorate_listView_company = (ListView) findViewById(R.id.decorate_listView_company);
		adapter = new DecorateAdapter();
		decorate_listView_company.setAdapter(adapter);
		decorate_listView_company.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(DecorateActivity.this, DecorateDetailActivity.class);
				Bundle bundle = new Bundle();
				// The row's comid is sent as a string extra under the key that
				// DecorateDetailActivity reads back.
				bundle.putString("comid", dataList.get(position).get("comid").toString());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The city name is empty when none has been saved. The request is issued on every resume,
		// so coming back to this screen fetches the list again.
		String cityName = getSharedPreferences("cityInfo", Context.MODE_PRIVATE).getString("cityName", "");
		JpyProtocol.GetInstance().GetDecorateList(true, this, 1, "10", cityName, "0", "0", "0", "0", "0");
	}

	@Override
	public boolean OnNewDataArrived(int aRequestType, int aErrCode, Object aData) {
		// The base class returns false, so this branch runs for every callback.
		if (!super.OnNewDataArrived(aRequestType, aErrCode, aData)) {
			// Results for other request ids, and data that is not a List, are ignored. The method
			// returns true in every case.
			if (aRequestType == JpyProtocol.KRequestIdGetDecorateList && aData instanceof List) {
				dataList.clear();
				dataList.addAll((List<HashMap<String, Object>>) aData);
				adapter.notifyDataSetChanged();
			}
		}
		return true;
	}

	class DecorateAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows come in through convertView. The name and logo are set again below, so
			// a reused row does not keep the previous company.
			if (convertView == null) {
				convertView = LayoutInflater.from(DecorateActivity.this).inflate(R.layout.item_decorate_list, parent, false);
			}
			ImageView logo = (ImageView) convertView.findViewById(R.id.item_decorate_logo);
			TextView name = (TextView) convertView.findViewById(R.id.item_decorate_name);
			HashMap<String, Object> map = dataList.get(position);
			name.setText(map.get("comsimpname").toString());
			MyApplication.imageLoader.displayImage(map.get("logosmall").toString(), logo, MyApplication.options, null);
			return convertView;
		}
	}
}
