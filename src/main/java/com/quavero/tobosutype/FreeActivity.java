/*
 * Shows a form for requesting a free quote. On creation it reads the stored user id, token and
 * city name, fetches a city list with Volley to turn that name into a city id, and fills the
 * scrolling banner with thirty alternating sample lines. Tapping submit opens login when no token
 * is stored; otherwise it builds a form map and posts it on a worker thread. The reply is handed
 * to a main-thread Handler, which toasts the server message and opens the success screen when
 * error_code is 0. cityid is shared between the Volley callback and the click handler, so a submit
 * made before the list arrives sends whatever cityid holds then.
 */
package com.quavero.tobosutype;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.quavero.tobosutype.customview.VerticalScrollTextView;
import com.quavero.tobosutype.http.HttpPost;
import com.quavero.tobosutype.model.Sentence;
import com.quavero.tobosutype.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 免费获取报价
 *
 */
public class FreeActivity extends Activity {
	/**
	 * Log tag for the city name and city id traces.
	 */
	private static final String TAG = "FreeActivity";

	private ImageView free_back;
	private Button free_obtain;
	private EditText free_editname, free_editphone;
	private VerticalScrollTextView mSampleView; // 滚动发送请求条数
	private String cityName;
	/**
	 * Set only by the city-list callback and read when the form is submitted.
	 */
	private String cityid;
	private String userid;
	private String token;
	/**
	 * Created in onCreate and stopped in onDestroy.
	 */
	private RequestQueue queueCity;
	// 城市列表
	private List<HashMap<String, String>> jsonCityList = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_free);
		
		// Missing keys default to empty strings, and an empty token later sends the submit button
		// to login instead of posting.
		SharedPreferences settings = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// 获取用户id和用户token
		userid = settings.getString("userid", "");
		token = settings.getString("token", "");

		// 获取用户当前的城市cityname
		SharedPreferences settings2 = getSharedPreferences("cityInfo", Context.MODE_PRIVATE);
		cityName = settings2.getString("cityName", "");
		Log.i(TAG, "------> " + cityName);

		queueCity = Volley.newRequestQueue(FreeActivity.this);
		// The version comes from getAppVersionName, which yields an empty string when it cannot be
		// read.
		String urlCity = "https://www.decorhub.example/tapp/util/sheng_shi?version=" + getAppVersionName(FreeActivity.this) + "&device=android";

		// A GET with no body; Volley delivers both listeners on the main thread.
		JsonObjectRequest jrCity = new JsonObjectRequest(Method.GET, urlCity, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// The city list loads asynchronously, so cityid stays null until this arrives. If
				// several entries share the stored simpname, the last one wins. If none match,
				// cityid stays null. So it does when the reply does not parse.
				jsonCityList = parseJSONCity(response);
				if (jsonCityList == null) {
					return;
				}
				for (int i = 0; i < jsonCityList.size(); i++) {
					if (cityName.equals(jsonCityList.get(i).get("simpname"))) {
						cityid = jsonCityList.get(i).get("cityid");
						Log.i(TAG, "------> " + cityid);
					}
				}

			}
		}, new Response.ErrorListener() {

			// A failed request leaves cityid as it was.
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});

		// Adding the request starts it; the views are set up below without waiting for the reply.
		queueCity.add(jrCity);

		// 初始化控件
		init();
		
		// 设置控件点击事件监听
		setlistener();
		
		// 模拟数据
		List lst = new ArrayList();
		// Even indices get the first line and odd ones the second, so the thirty entries
		// alternate; add(i, sen) appends because i always equals the list size.
		for (int i = 0; i < 30; i++) {
			if (i % 2 == 0) {
				Sentence sen = new Sentence(i, "刘先生         1860222**** 已获得3份设计与报价 ");
				lst.add(i, sen);
			} else {
				Sentence sen = new Sentence(i, "胡先生         1880222**** 已获得3份设计与报价 ");
				lst.add(i, sen);
			}
		}
		// Relies on init() having bound mSampleView above.
		mSampleView.setList(lst);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		queueCity.stop();
	}

	/**
	 * Carries the form map so the blocking post runs off the main thread.
	 */
	class SendMessageThread extends Thread {
		HashMap<String, String> map;

		public SendMessageThread(HashMap<String, String> map) {
			this.map = map;
		}

		@Override
		public void run() {
			sendMessage(map);
		}
	}

	/**
	 * Runs on the worker thread. A null result or a reply that is not JSON ends here with no user
	 * feedback; only a parsed object reaches the handler, tagged what = 0.
	 */
	private void sendMessage(HashMap<String, String> map) {
		String url = "https://www.decorhub.example/tapi/order/pub_order?";
		String result = HttpPost.doPost(url, map, "utf-8");
		Log.d("test_doPost_FreeActivity", String.valueOf(result));
		if (result != null) {
			try {
				JSONObject o = new JSONObject(result);
				Message msg = new Message();
				msg.what = 0;
				msg.obj = o;
				handler.sendMessage(msg);

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there and may show
	 * toasts and start activities.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				try {
					JSONObject object = (JSONObject) msg.obj;
					// A missing msg or error_code key throws JSONException, which is caught below,
					// and nothing is shown.
					String info = object.getString("msg");
					int result = object.getInt("error_code");
					// Any error_code other than 0 only toasts the server message and keeps the
					// user on this screen.
					if (0 == result) {
						Toast.makeText(FreeActivity.this, info, Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(FreeActivity.this, ApplyforSuccessActivity.class);
						startActivity(intent);
					} else {
						Toast.makeText(FreeActivity.this, info, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	};

	// 初始化
	private void init() {
		// Each id must exist in activity_free or the cast receives null.
		mSampleView = (VerticalScrollTextView) findViewById(R.id.free_sampleView);
		free_back = (ImageView) findViewById(R.id.free_back);
		free_editname = (EditText) findViewById(R.id.free_editname);
		free_editphone = (EditText) findViewById(R.id.free_editphone);
		free_obtain = (Button) findViewById(R.id.free_obtain);
	}

	// 设置控件点击事件监听
	private void setlistener() {
		free_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		free_obtain.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(token)) {
					String ownername = free_editname.getText().toString().trim();
					// The name is trimmed, but the phone is sent exactly as typed.
					String cellphone = free_editphone.getText().toString();
					if (!TextUtils.isEmpty(ownername) && !TextUtils.isEmpty(cellphone)) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("ownername", ownername);
						map.put("cellphone", cellphone);
						map.put("city", cityid);
						map.put("comeurl", "http://m.decorhub.example/?channel=product&subchannel=android&chcode=android");

						// 用户userid
						map.put("userid", userid);
						// This branch decides the final userid, using "0" when no id is stored.
						if (!TextUtils.isEmpty(userid)) {
							map.put("userid", userid);
						} else {
							map.put("userid", "0");
						}

						map.put("source", "898");

						/**
						 * 调用另一个线程请求网络
						 */
						new SendMessageThread(map).start();

					} else {
						ToastUtil.showLong(FreeActivity.this, "请填写您的称呼和联系电话");
					}

				} else {
					Intent intent = new Intent(FreeActivity.this, LoginActivity.class);
					startActivity(intent);
				}

			}
		});
	}

	/*
	 * 解析json获取城市列表信息 Parse JSON城市列表json
	 */
	private List<HashMap<String, String>> parseJSONCity(JSONObject jsonObject) {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		try {

			// Expects a "data" array whose items each hold string cityid and simpname; a missing
			// key throws JSONException and makes this return null, which the callback treats as no
			// list.
			JSONArray jsonMainArr = (JSONArray) jsonObject.get("data");
			for (int i = 0; i < jsonMainArr.length(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				JSONObject jsonObj2 = jsonMainArr.getJSONObject(i);
				String cityid = (String) jsonObj2.get("cityid");
				String simpname = (String) jsonObj2.get("simpname");
				map.put("cityid", cityid);
				map.put("simpname", simpname);
				list.add(map);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/*
	 * 获取当前应用程序的版本号
	 */
	public static String getAppVersionName(Context context) {
		// Stays empty if getPackageInfo throws, so the method returns an empty string on both
		// failure and a blank version name.
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return versionName;
	}
}
