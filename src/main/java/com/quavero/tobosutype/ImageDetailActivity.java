/*
 * Loads one image set using the id extra, then shows its title and one ImageView per image URL
 * added to a LinearLayout. The GET carries the id, the app version from FirstActivity and the
 * device. A nonzero error_code shows the server message as a toast. JSON errors are printed, and
 * network errors leave the screen empty apart from its layout.
 */
package com.quavero.tobosutype;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.quavero.tobosutype.global.MyApplication;
import com.quavero.tobosutype.utils.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 效果图详情
 */
public class ImageDetailActivity extends Activity {
	private TextView image_detail_title;
	private LinearLayout image_detail_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_detail);
		image_detail_title = (TextView) findViewById(R.id.image_detail_title);
		image_detail_layout = (LinearLayout) findViewById(R.id.image_detail_layout);
		findViewById(R.id.image_detail_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The extras must hold id; without them getExtras returns null and this line throws.
		String id = getIntent().getExtras().getString("id");
		String url = "http://www.decor-app.example/tapp/impression/detail?id=" + id + "&version="
				+ FirstActivity.getAppVersionName(this) + "&device=android";
		JsonObjectRequest jr = new JsonObjectRequest(Method.GET, url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					if (response.getInt("error_code") != 0) {
						ToastUtil.showShort(ImageDetailActivity.this, response.optString("msg"));
						return;
					}
					JSONObject data = response.getJSONObject("data");
					image_detail_title.setText(data.getString("title"));
					// The img array holds image URLs in display order. A response with an empty
					// array shows only the title.
					JSONArray img = data.getJSONArray("img");
					for (int i = 0; i < img.length(); i++) {
						// Each image gets full parent width and a fixed height of 500 pixels, with
						// 5-pixel left, right and bottom margins.
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 500);
						params.setMargins(5, 0, 5, 5);
						ImageView imageView = new ImageView(ImageDetailActivity.this);
						imageView.setLayoutParams(params);
						// FIT_XY stretches each picture to fill that box exactly, ignoring its
						// aspect ratio.
						imageView.setScaleType(ScaleType.FIT_XY);
						MyApplication.imageLoader.displayImage(img.getString(i), imageView, MyApplication.options, null);
						// Views are only ever appended. One request per onCreate means the layout
						// is filled once.
						image_detail_layout.addView(imageView);
					}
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
