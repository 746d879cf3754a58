/*
 * Shows one detail entry fetched by the id in the launching intent: a title, subtitle, description
 * and one ImageView per image URL, plus a button that lets an owner request a free appointment.
 * onCreate reads the user's id, nickname and mark and the chosen city name from shared
 * preferences, then starts two Volley GET requests on separate queues: one maps the city name to a
 * cityid and the other loads the detail. For a logged-in owner the button opens
 * DesignFreePopupWindow, whose submit click builds a form map that SendMessageThread posts off the
 * main thread. designHandler turns the JSON reply into a success screen or a toast, and onDestroy
 * stops both queues.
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
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.quavero.tobosutype.customview.DesignFreePopupWindow;
import com.quavero.tobosutype.http.HttpPost;
import com.quavero.tobosutype.utils.ToastUtil;
import com.zhy.utils.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 博主看图说真相的详情
 * */
public class DetailFirstImageChecknessActivity extends Activity {
	
	private static final String TAG = "DetailFirstImageChecknessActivity";
	private Button applyfor_submit;
	private TextView first_imagecheckness_detail_sub,first_imagecheckness_detail_desc,first_imagecheckness_detail_title;
	private ImageView first_imagecheckness_detail_back,imgs;
	private LinearLayout first_imagecheckness_detail_imglayout;
	
	/**
	 * Taken from the intent extra "id" and appended to the detail URL as it is.
	 */
	private String id;
	private String title;
	private String detailUrl;
	
	private String phoneString;
	private String nickname;
	private String userid;
	/**
	 * Set by the city-list callback when an entry's simpname equals cityName, then sent as the
	 * "city" form field; it stays null until a match arrives.
	 */
	private String cityid;
	private String cityName;
	/**
	 * Only the value "1" lets the submit button open the appointment popup.
	 */
	private String mark;
	private String fengxiang;
	
	/**
	 * Filled by parseJSON with the keys banner_title, banner_description, fengxiang and img, where
	 * img holds a List of URL strings.
	 */
	private HashMap<String,Object> data = new HashMap<String,Object>();
	private List<String> imgList = new ArrayList<String>();
	
	private ImageLoader mImageLoader;
	private Handler handler = new Handler();
	
	private List<HashMap<String, String>> jsonCityList = new ArrayList<HashMap<String,String>>();
	
	private PopupWindow designPopupWindow;// 免费预约Popupwindow
	/**
	 * Both queues are created in onCreate and stopped in onDestroy.
	 */
	private RequestQueue queueCity, queue;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_first_imagecheckness_detail);
		//获取用户信息
		SharedPreferences settings = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// A missing user id reads as empty, and the submit listener then sends the user to
		// LoginActivity.
		userid = settings.getString("userid",""); 
		nickname = settings.getString("nickname", "");
		mark = settings.getString("mark","");
		
		//获取城市信息
		SharedPreferences spCity = getSharedPreferences("cityInfo", Context.MODE_PRIVATE);
		cityName = spCity.getString("cityName","");
		queueCity = Volley.newRequestQueue(this);
		// The query carries the version name from getAppVersionName, which is empty when the
		// lookup fails.
		String urlCity = "http://www.decor-app.example/tapp/util/sheng_shi?"+"version="+getAppVersionName(this)+"&device="+"android";
		JsonObjectRequest jrCity = new JsonObjectRequest(Method.GET,urlCity,null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						jsonCityList = parseJSONCity(response);
						// A reply that does not parse leaves cityid null, as a failed request does.
						if (jsonCityList == null) {
							return;
						}
						// The loop does not break, so if two entries share the same simpname the
						// later entry's cityid wins.
						for (int i=0;i<jsonCityList.size();i++) {
							if (cityName.equals(jsonCityList.get(i).get("simpname"))) {
								cityid = jsonCityList.get(i).get("cityid");
								Log.i(TAG,"------> "+cityid);
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		// Nothing waits for this reply; cityid is filled in whenever it arrives, independently of
		// the detail request below.
		queueCity.add(jrCity);
		// 图片缓存
		mImageLoader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
		
		Intent intent = getIntent();
		// The launching intent must carry extras; getExtras() returns null otherwise and this line
		// throws.
		id = intent.getExtras().getString("id");
		title = intent.getExtras().getString("title");
		detailUrl = "http://www.decor-app.example/tapp/util/spcial_detail?id="+id+"&version="+getAppVersionName(this)+"&device="+"android";
		
		Log.i(TAG,"======>"+id);
		Log.i(TAG,"======>"+title);
		
		first_imagecheckness_detail_back = (ImageView) findViewById(R.id.first_imagecheckness_detail_back);
		first_imagecheckness_detail_title = (TextView) findViewById(R.id.first_imagecheckness_detail_title);
		first_imagecheckness_detail_sub = (TextView) findViewById(R.id.first_imagecheckness_detail_sub);
		first_imagecheckness_detail_desc = (TextView) findViewById(R.id.first_imagecheckness_detail_desc);
		first_imagecheckness_detail_imglayout = (LinearLayout) findViewById(R.id.first_imagecheckness_detail_imglayout);
		applyfor_submit = (Button) findViewById(R.id.applyfor_submit);
		
		first_imagecheckness_detail_title.setText(title);
		
		queue = Volley.newRequestQueue(this);
		JsonObjectRequest jr = new JsonObjectRequest(Method.GET,detailUrl,null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						//解析json
						data = parseJSON(response);
						// parseJSON returns null on any JSONException, such as a missing data
						// object or key, and the user gets the same toast as for a network error.
						if (data == null) {
							Toast.makeText(DetailFirstImageChecknessActivity.this, "加载失败，请稍后再试", Toast.LENGTH_SHORT).show();
							return;
						}
						String banner_title = (String) data.get("banner_title");
						String banner_description = (String) data.get("banner_description");
						fengxiang = (String) data.get("fengxiang");
						imgList = (List<String>) data.get("img");
						
						// Each URL gets its own full-width ImageView, 500 px tall with 5 px
						// margins on the left, right and bottom, and FIT_XY stretches the picture
						// to that box; three URLs give three stacked views. The imgs field is
						// overwritten on each pass, so afterwards it refers only to the last view.
						for(int i=0;i<imgList.size();i++){
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 500);
							params.setMargins(5,0,5,5);
							imgs = new ImageView(DetailFirstImageChecknessActivity.this);
							imgs.setLayoutParams(params);
							imgs.setAdjustViewBounds(true);
							imgs.setScaleType(ScaleType.FIT_XY);
							mImageLoader.loadImage(imgList.get(i), imgs,true);
							first_imagecheckness_detail_imglayout.addView(imgs);
						}
						
						Log.i(TAG,"imgList======>"+imgList.toString());
						
						first_imagecheckness_detail_sub.setText(banner_title);
						first_imagecheckness_detail_desc.setText(banner_description);
					}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(DetailFirstImageChecknessActivity.this, "加载失败，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		});
		queue.add(jr);
		
		//返回
		first_imagecheckness_detail_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//申请
		applyfor_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点击免费预约，出现选择框
				if ("1".equals(mark)) {// 是业主
					if(!TextUtils.isEmpty(userid)){
						// itemsClick receives the popup's button clicks.
						designPopupWindow = new DesignFreePopupWindow(DetailFirstImageChecknessActivity.this, itemsClick);
						// 显示窗口
						designPopupWindow.showAtLocation((View) findViewById(R.id.detailLayout), Gravity.BOTTOM| Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
					}else{
						Intent intent = new Intent(DetailFirstImageChecknessActivity.this,LoginActivity.class);
						startActivity(intent);
					}
				} else {
					ToastUtil.showShort(DetailFirstImageChecknessActivity.this,"只能是业主发单");
				}
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the dispatchers of both queues created in onCreate.
		queueCity.stop();
		queue.stop();
	}

	/**
	 *	解析json，获取数据
	 * */
	private HashMap<String,Object> parseJSON(String s){
		HashMap<String,Object> dataJson = new HashMap<String,Object>();
		try {
			JSONObject jsonObject = new JSONObject(s);
			JSONObject objData = (JSONObject) jsonObject.get("data");
			String banner_title = objData.getString("banner_title");
			String banner_description = objData.getString("banner_description");
			String fengxiang = objData.getString("fengxiang");
			List<String> img = new ArrayList<String>();
			
			JSONArray objImg = (JSONArray) objData.get("img");
			for (int i = 0; i < objImg.length(); i++) {
				//在List中添加元素
				img.add(objImg.getString(i));
			}
			
			//在Map中添加元素
			dataJson.put("banner_title",banner_title);
			dataJson.put("banner_description",banner_description);
			dataJson.put("fengxiang",fengxiang);
			dataJson.put("img",img);
			
			return dataJson;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 *	解析json，获取数据
	 * */
	private HashMap<String,Object> parseJSON(JSONObject s){
		HashMap<String,Object> dataJson = new HashMap<String,Object>();
		try {
			JSONObject objData = (JSONObject) s.get("data");
			String banner_title = objData.getString("banner_title");
			String banner_description = objData.getString("banner_description");
			String fengxiang = objData.getString("fengxiang");
			List<String> img = new ArrayList<String>();
			
			// Each array element is read with getString; an empty array gives an empty list, and
			// the layout then gets no images.
			JSONArray objImg = (JSONArray) objData.get("img");
			for (int i = 0; i < objImg.length(); i++) {
				//在List中添加元素
				img.add(objImg.getString(i));
			}
			
			//在Map中添加元素
			dataJson.put("banner_title",banner_title);
			dataJson.put("banner_description",banner_description);
			dataJson.put("fengxiang",fengxiang);
			dataJson.put("img",img);
			
			return dataJson;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 子线程接收预约信息
	 */
	class SendMessageThread extends Thread {

		HashMap<String, String> map;

		public SendMessageThread(HashMap<String, String> map) {
			this.map = map;
		}

		public void run() {
			sendMessage(map);// 发送POST请求
		}
	}

	/**
	 * Runs on the worker thread. A null result or a reply that is not JSON sends no message, so
	 * the user sees no response.
	 */
	private void sendMessage(HashMap<String, String> map) {

		String result = HttpPost.doPost("https://www.decor-app.example/tapi/order/pub_order?", map, "utf-8");
		Log.d("test_doPost_ImageDetailActivity", String.valueOf(result));
		if (result != null) {
			try {
				JSONObject obj = new JSONObject(result);
				Message msg = new Message();
				// what is 0 because that is the only code designHandler acts on.
				msg.what = 0;
				msg.obj = obj;
				designHandler.sendMessage(msg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	
	/**
	 * 在子线程不能更新UI，需要设置Handler来实现UI更新
	 */
	private Handler designHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				try {
					JSONObject jsonObj = (JSONObject) msg.obj;
					String info = jsonObj.getString("msg");
					int error_code = jsonObj.getInt("error_code");
					// error_code 0 opens ApplyforSuccessActivity and shows the server's msg; any
					// other code only shows msg. A missing key is caught and shows nothing.
					if (error_code == 0) {
						Intent intent = new Intent(DetailFirstImageChecknessActivity.this,ApplyforSuccessActivity.class);
						startActivity(intent);
						Toast.makeText(DetailFirstImageChecknessActivity.this, info, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(DetailFirstImageChecknessActivity.this, info, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * 为弹出窗口items设计的监听器
	 */
	private View.OnClickListener itemsClick = new View.OnClickListener() {

		public void onClick(View v) {
			// The popup closes on every click, and only the submit button's id does further work.
			designPopupWindow.dismiss(); // 关闭窗口
			switch (v.getId()) {
			case R.id.dialog_freedesign_submit:

				phoneString = ((DesignFreePopupWindow) designPopupWindow).getPhone();
				// An empty phone number gets a toast and no request is made.
				if (!TextUtils.isEmpty(phoneString)) {
					// 预约业务
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("ownername", nickname);
					map.put("cellphone", phoneString);
					// cityid is null here if the city lookup has not matched yet.
					map.put("city", cityid);
					map.put("comeurl", "http://m.decor-app.example/?channel=product&subchannel=android&chcode=android");
					if (!TextUtils.isEmpty(userid)) {
						map.put("userid", userid);
					} else {
						map.put("userid", "0");
					}
					map.put("source", "898");

					Log.d("test_doPost_ImageDetailActivity", "map====" + map.toString());
					// 新建子线程发送信息
					new SendMessageThread(map).start();
				}else{
					ToastUtil.showShort(DetailFirstImageChecknessActivity.this, "联系电话不能为空");
				}
				break;
			}
		}
	};
	
	/**
	 *	解析json，获取城市信息
	 * */
	private List<HashMap<String, String>> parseJSONCity(JSONObject s){
		List<HashMap<String,String>> list = new ArrayList<HashMap<String,String>>();
		try {
			JSONArray arr = (JSONArray) s.get("data");
			
			for (int i = 0; i < arr.length(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				JSONObject obj = arr.getJSONObject(i);
				String cityid = (String) obj.get("cityid");
				String simpname = (String) obj.get("simpname");
				map.put("cityid", cityid);
				map.put("simpname", simpname);
				list.add(map);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 获取当前应用程序的版本名
	 */
	public static String getAppVersionName(Context context) {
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
