/*
 * Loads one company's details using the comid extra and fills the logo, name, address and
 * introduction views. A Volley GET carries comid, the app version from FirstActivity and the
 * device. A nonzero error_code shows the server message as a toast; otherwise the data object
 * fills the views. JSON errors are only printed and network errors are ignored, so on failure the
 * views keep their layout defaults.
 */
package com.quavero.tobosutype;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.quavero.tobosutype.global.MyApplication;
import com.quavero.tobosutype.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 装修公司详情
 */
public class DecorateDetailActivity extends Activity {
	private ImageView decorate_detail_logo;
	private TextView decorate_detail_company, decorate_detail_address, decorate_detail_introduce;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_decorate_detail);
		decorate_detail_logo = (ImageView) findViewById(R.id.decorate_detail_logo);
		decorate_detail_company = (TextView) findViewById(R.id.decorate_detail_company);
		decorate_detail_address = (TextView) findViewById(R.id.decorate_detail_address);
		decorate_detail_introduce = (TextView) findViewById(R.id.decorate_detail_introduce);
		findViewById(R.id.decorate_detail_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The extras must be present. DecorateActivity supplies comid under this key.
		String comid = getIntent().getExtras().getString("comid");
		String url = "http://www.decor-app.example/tapp/company/detail?comid=" + comid + "&version="
				+ FirstActivity.getAppVersionName(this) + "&device=android";
		JsonObjectRequest jr = new JsonObjectRequest(Method.GET, url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// getInt throws JSONException when error_code is absent, and that lands in the
					// catch below without touching the views.
					if (response.getInt("error_code") != 0) {
						ToastUtil.showShort(DecorateDetailActivity.this, response.optString("msg"));
						return;
					}
					JSONObject data = response.getJSONObject("data");
					// All four fields are read with getString. If one is missing, the views before
					// it are already filled and the rest stay unchanged.
					decorate_detail_company.setText(data.getString("comsimpname"));
					decorate_detail_address.setText(data.getString("address"));
					decorate_detail_introduce.setText(data.getString("introduce"));
					MyApplication.imageLoader.displayImage(data.getString("logosmall"), decorate_detail_logo,
							MyApplication.options, null);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		// A new request queue is created for this single request each time the screen opens.
		Volley.newRequestQueue(this).add(jr);
	}
}
