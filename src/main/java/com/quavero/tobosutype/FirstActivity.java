/*
 * Runs the home screen. It shows a four-page swipeable banner with dot indicators, a grid of style
 * labels, three shortcut panels, a city label, and a featured image fetched over HTTP. onCreate
 * wires everything in a fixed order: pages are inflated before the pager adapter and dots are
 * built, and location options are set before the client starts. The featured-image response goes
 * through parseJSON; the first entry's title is shown and its image is downloaded and decoded.
 * Tapping that image opens a detail screen with the entry's id and title. The city label's text is
 * saved to the "cityInfo" shared preferences in onResume and after a city is picked.
 */
package com.quavero.tobosutype;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.quavero.tobosutype.customview.FirstGridView;
import com.quavero.tobosutype.global.MyApplication;
import com.quavero.tobosutype.utils.AsyncTaskHelper;
import com.quavero.tobosutype.utils.AsyncTaskHelper.OnDataDownloadListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener only for the three shortcut panels; every other view gets
 * an anonymous listener.
 */
public class FirstActivity extends BaseActivity implements OnClickListener{
	private static final String TAG = "FirstActivity";
	/**
	 * A new helper is created for each successful featured-image response; the field keeps only
	 * the most recent one.
	 */
	private AsyncTaskHelper asyncTaskHelper = null;
	private ProgressBar first_progressBar;
	private ImageView first_imageview_firstcheckness;
	private FirstGridView first_gridView;
	private TextView first_city;
	private String cityName = "深圳";
	private SharedPreferences shared;
	private Editor editor;
	private boolean flag = false;
	private ViewPager first_viewPager;
	private List<View> viewList = null;
	private TextView first_textview_title;
	private LinearLayout layout_image;
	private LinearLayout layout_price;
	private LinearLayout layout_company;
	private LinearLayout layout_first=null;
	/**
	 * Holds four indicator views whose array index equals the pager page index; initDots fills it
	 * and onPageSelected indexes it directly.
	 */
	private ImageView[] dots;

	private LocationClient mLocationClient;
	private RequestQueue queue;

	/**
	 * A tapped grid cell's position is the index into this array, so with 17 labels, positions run
	 * from 0 to 16.
	 */
	private String[] grids = { "小户型", "套房", "别墅", "公寓", "小面积", "小平米", "复式",
			"楼房", "大户型", "跃层", "庭院", "错层", "四合院", "一居室", "二居室", "三居室",
			"四居室" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_first);
		
		first_city = (TextView) this.findViewById(R.id.first_city);
		
		first_imageview_firstcheckness = (ImageView) this
				.findViewById(R.id.first_imageview_firstcheckness);

		first_progressBar = (ProgressBar) this
				.findViewById(R.id.first_progressBar);
		// inflateView must run before the pager adapter and initDots below are set up.
		// Both read viewList, which stays null until inflateView fills it.
		inflateView(); 
		first_viewPager = (ViewPager) this.findViewById(R.id.first_viewPager);
		
		layout_first=(LinearLayout) findViewById(R.id.layout_first);
		
		first_textview_title = (TextView) this
				.findViewById(R.id.first_textview_title);

		first_gridView = (FirstGridView) this.findViewById(R.id.first_gridView);
		
		layout_image = (LinearLayout) findViewById(R.id.layout_image);
		layout_price = (LinearLayout) findViewById(R.id.layout_price);
		layout_company = (LinearLayout) findViewById(R.id.layout_company);
		
		layout_price.setOnClickListener(this);
		layout_image.setOnClickListener(this);
		layout_company.setOnClickListener(this);

		// The application object keeps a reference to first_city as its location result view
		// until onDestroy, which also stops the location client.
		// initLocation must run before start() so the options are in place for the first request.
		mLocationClient = MyApplication.getInstance().mLocationClient;
		MyApplication.getInstance().mLocationResult = first_city;
		initLocation();
		
		mLocationClient.start();
		mLocationClient.requestLocation();

		first_city.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent cityIntent = new Intent(FirstActivity.this,
						SelectCtiyActivity.class);
				// Request code 1000 is not checked in onActivityResult, so any result that carries
				// data is treated as a city choice.
				startActivityForResult(cityIntent, 1000);
			}
		});

		// Each row map has a single "style" key, which the adapter binds to item_first_tv in the
		// item layout.
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < grids.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("style", grids[i]);
			list.add(map);
		}
		SimpleAdapter adapter = new SimpleAdapter(this, list,
				R.layout.item_first_gridview, new String[] { "style" },
				new int[] { R.id.item_first_tv });
		first_gridView.setAdapter(adapter);
		first_gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Log.i(TAG, "--->position= " + position + " id= " + id);
				// The tapped position goes to ImageActivity.getHuxing between setTab(1) and
				// setChecked(1), the same pattern the banner images use with getFengge.
				MainActivity.setTab(1);
				ImageActivity.getHuxing(position);
				MainActivity.setChecked(1);
			}
		});

		// The default drawable acts as a placeholder until the featured image decodes; the error
		// listener does nothing, so a failed request leaves the placeholder in place.
		first_progressBar.setVisibility(View.GONE);
		first_imageview_firstcheckness
				.setScaleType(ScaleType.FIT_XY);
		first_imageview_firstcheckness
				.setBackgroundResource(R.drawable.decorate_default);
		first_imageview_firstcheckness.setClickable(false);
		
		queue = Volley.newRequestQueue(this);
        // getAppVersionName returns "" when the version is unavailable, so the query then reads
        // "version=&device=android".
        String url = "http://www.homedecor.example/tapp/util/get_special?version=" + 
                		getAppVersionName(this) +
                		"&device=android";
        JsonObjectRequest jr = new JsonObjectRequest(Request.Method.GET, url, null, 
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {                       
                        // imgList is replaced wholesale: it becomes null when parsing fails and an
                        // empty list when "data" is an empty array, and both cases stop here.
                        imgList = parseJSON(response);
                        if (imgList == null || imgList.isEmpty()) {
                            return;
                        }
                        // Only the first entry is used; its title goes to the title view and its
                        // url is downloaded.
                        firstTitle=imgList.get(0).get("title");
                        first_textview_title.setText(firstTitle);
                        Log.i(TAG, "------>" + firstTitle);
                        Log.i(TAG, "------>" + imgList.get(0).get("url"));
                        asyncTaskHelper = new AsyncTaskHelper();
            			asyncTaskHelper.dataDownload(imgList.get(0).get("url"), new OnDataDownloadListener() {
            				@Override
            				public void onDataDownload(byte[] result) {
            					// If result is null, reading result.length throws inside the try
            					// and is caught; undecodable bytes make decodeByteArray return
            					// null. Either way bm stays null and the placeholder remains.
            					Bitmap bm=null;
            					try {
            						bm = BitmapFactory.decodeByteArray(result, 0, result.length);
            					} catch (Exception e) {
            						e.printStackTrace();
            					}
            					if (bm != null) {
            						first_imageview_firstcheckness.setClickable(true);
            						first_progressBar.setVisibility(View.GONE);
            						first_imageview_firstcheckness.setScaleType(ScaleType.FIT_XY);
            						first_imageview_firstcheckness.setImageBitmap(bm);
            					}
            				}
            			});
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        queue.add(jr);
		
		first_imageview_firstcheckness.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This check covers both the empty list before any response arrives and the null
				// left by a failed parse, showing a toast instead of opening the detail screen.
				if(imgList!=null&&imgList.size()>0){
					String id = imgList.get(0).get("id");
					Log.i(TAG, "======>" + id);
					Log.i(TAG, "======>" + firstTitle);
					Intent intent = new Intent(FirstActivity.this,DetailFirstImageChecknessActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("id", id);
					bundle.putString("title", firstTitle);
					intent.putExtra(id, bundle);
					intent.putExtras(bundle);
					startActivity(intent);
				}else{
					Toast.makeText(getApplicationContext(), "数据还没有加载完!", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// The adapter shares the list that inflateView built, so the page count equals its size,
		// which is 4.
		first_viewPager.setAdapter(new MyPagerAdapter(viewList));
		first_viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				// Every dot is cleared before the selected one is lit, so only one dot is ever
				// lit. index runs from 0 to 3, matching the four pages.
				for(int i=0;i<4;i++){
					dots[i].setSelected(false);
				}
				dots[index].setSelected(true);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
        
        initDots();
	}

	/**
	 * imgList starts as an empty list rather than null, so a tap before the response arrives
	 * reaches the toast branch.
	 */
	private List<HashMap<String, String>> imgList = new ArrayList<HashMap<String, String>>();
	private String firstTitle;

	/**
	 * The first four children of layout_first must be ImageViews. Each dot's tag holds its page
	 * index, which the click handler reads back. Dot 0 starts lit because the pager opens on
	 * page 0.
	 */
	private void initDots(){
		// The fixed size of 4 has to match both the number of pages and the first four children of
		// layout_first; any child that is not an ImageView fails the cast.
		dots= new ImageView[4];		
		Log.i("TAG", "=="+viewList.size());
		for(int i=0;i<dots.length;i++){
			dots[i]=(ImageView)layout_first.getChildAt(i);
			dots[i].setSelected(false);
			dots[i].setTag(i);
			// A dot tap only changes the current page; the pager then fires onPageSelected, which
			// moves the lit dot.
			dots[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int i=(Integer)v.getTag();
					first_viewPager.setCurrentItem(i);
				}
			});
		}
		dots[0].setSelected(true);
	}
	
	/**
	 * Builds the four banner pages, each with three images. The image in slot s (0 to 2) of page p
	 * (0 to 3) calls getFengge with 3*p+s. For example, view3 (p=2) imageView2 (s=1) gives 7, so
	 * indices run from 0 to 11.
	 */
	public void inflateView() {
		View view1 = LayoutInflater.from(this).inflate(
				R.layout.item_pager_image_first, null);
		View view2 = LayoutInflater.from(this).inflate(
				R.layout.item_pager_image_first_two, null);
		View view3 = LayoutInflater.from(this).inflate(
				R.layout.item_pager_image_first_three, null);
		View view4 = LayoutInflater.from(this).inflate(
				R.layout.item_pager_image_first_four, null);

		ImageView imageView1= (ImageView) view1.findViewById(R.id.imageView1);
		imageView1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.setTab(1);
				ImageActivity.getFengge(0);
				MainActivity.setChecked(1);
			}
		});
		
		ImageView imageView2= (ImageView) view1.findViewById(R.id.imageView2);
		imageView2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.setTab(1);
				ImageActivity.getFengge(1);
				MainActivity.setChecked(1);
			}
		});
		
		ImageView imageView3= (ImageView) view1.findViewById(R.id.imageView3);
		imageView3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.setTab(1);
				ImageActivity.getFengge(2);
				MainActivity.setChecked(1);
			}
		});

		ImageView imageViewTwo1= (ImageView) view2.findViewById(R.id.imageView1);
		imageViewTwo1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.setTab(1);
				ImageActivity.getFengge(3);
				MainActivity.setChecked(1);
			}
		});
		
		ImageView imageViewTwo2= (ImageView) view2.findViewById(R.id.imageView2);
		imageViewTwo2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.setTab(1);
				ImageActivity.getFengge(4);
				MainActivity.setChecked(1);
			}
		});
		
		ImageView imageViewTwo3= (ImageView) view2.findViewById(R.id.imageView3);
		imageViewTwo3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.setTab(1);
				ImageActivity.getFengge(5);
				MainActivity.setChecked(1);
			}
		});

		ImageView imageViewThree1= (ImageView) view3.findViewById(R.id.imageView1);
		imageViewThree1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.setTab(1);
				ImageActivity.getFengge(6);
				MainActivity.setChecked(1);
			}
		});
		ImageView imageViewThree2= (ImageView) view3.findViewById(R.id.imageView2);
		imageViewThree2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.setTab(1);
				ImageActivity.getFengge(7);
				MainActivity.setChecked(1);
			}
		});
		
		ImageView imageViewThree3= (ImageView) view3.findViewById(R.id.imageView3);
		imageViewThree3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.setTab(1);
				ImageActivity.getFengge(8);
				MainActivity.setChecked(1);
			}
		});

		ImageView imageViewFour1= (ImageView) view4.findViewById(R.id.imageView1);
		imageViewFour1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.setTab(1);
				ImageActivity.getFengge(9);
				MainActivity.setChecked(1);
			}
		});
		
		ImageView imageViewFour2= (ImageView) view4.findViewById(R.id.imageView2);
		imageViewFour2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.setTab(1);
				ImageActivity.getFengge(10);
				MainActivity.setChecked(1);
			}
		});
		
		ImageView imageViewFour3= (ImageView) view4.findViewById(R.id.imageView3);
		imageViewFour3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.setTab(1);
				ImageActivity.getFengge(11);
				MainActivity.setChecked(1);
			}
		});
		
		// The list is filled only after every listener is attached; calling this again replaces
		// the list with freshly inflated pages.
		viewList = new ArrayList<View>();
		viewList.add(view1);
		viewList.add(view2);
		viewList.add(view3);
		viewList.add(view4);
	}
	
	/**
	 * Serves pre-built pages. instantiateItem attaches the page view at the given position and
	 * returns that same view as its key, so isViewFromObject is a plain identity check.
	 * destroyItem only detaches the view, so it is reused with its listeners intact.
	 */
	class MyPagerAdapter extends PagerAdapter {
		List<View> list = null;
		public MyPagerAdapter(List<View> list) {
			this.list = list;
		}
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(list.get(position));
			return list.get(position);
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(list.get(position));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Saves whatever the city label shows now, which may be a location result or a picked
		// city; commit writes synchronously.
		shared = getSharedPreferences("cityInfo", Context.MODE_PRIVATE);
		editor = shared.edit();
		editor.putString("cityName", first_city.getText().toString());
		editor.commit();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the location client and clears the application's reference to first_city so no
		// later location result reaches this destroyed view. It also stops the request queue from
		// dispatching any requests still waiting.
		mLocationClient.stop();
		MyApplication.getInstance().mLocationResult = null;
		queue.stop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request and result codes are ignored. Android delivers this callback before
		// onResume, so the picked city is written here and then written again by onResume from the
		// label.
		if (data != null) {
			cityName = data.getStringExtra("city");
			first_city.setText(cityName);
			flag = true;
			shared = getSharedPreferences("cityInfo", Context.MODE_PRIVATE);
			editor = shared.edit();
			editor.putString("cityName", cityName);
			editor.commit();
		}
	}
	
	/**
	 * Turns the response's "data" array into a list of maps with keys "id", "title" and "url". It
	 * returns an empty list for an empty array and null when any JSONException occurs.
	 */
	private List<HashMap<String, String>> parseJSON(JSONObject jsonObject) {

		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

		try {
			// get throws JSONException when "data" is absent, which sends control to the catch and
			// the null return.
			JSONArray jsonArray = (JSONArray) jsonObject.get("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				HashMap<String, String> hashMap = new HashMap<String,String>();
				
				JSONObject jsonObject2 = jsonArray.getJSONObject(i);
				// Each element must have all three keys; one missing key in any element discards
				// the whole list, and null is returned instead of a partial result.
				String id = (String) jsonObject2.get("id");
				String title = (String) jsonObject2.get("banner_title");
				String url = (String) jsonObject2.get("thumb_img_url");
				
				hashMap.put("id", id);
				hashMap.put("title", title);
				hashMap.put("url", url);
				
				list.add(hashMap);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * tempMode and tempcoor are read only by initLocation, which applies them once before the
	 * client starts.
	 */
	private LocationMode tempMode = LocationMode.Device_Sensors;
	
	private String tempcoor = "gcj02";
	
	private void initLocation(){
		LocationClientOption option = new LocationClientOption();
        option.setLocationMode(tempMode);//设置定位模式
        option.setCoorType(tempcoor);//设置返回的定位结果坐标系
        // With a 1000 ms span the client keeps producing results about once a second from start()
        // until onDestroy stops it.
        option.setScanSpan(1000);//设置发起定位请求的间隔(ms)
        option.setIsNeedAddress(true);//设置需要地址信息
        option.setOpenGps(true);//设置使用gps
        option.setLocationNotify(true);//设置当gps有效时输出GPS结果
        option.setIgnoreKillProcess(true);//设置是否在stop的时候杀死定位进程
        
        mLocationClient.setLocOption(option);
	}

	@Override
	public void onClick(View v) {
		// Only the three panel ids registered in onCreate reach this switch; any other id matches
		// no case and does nothing.
		switch(v.getId()){
		case R.id.layout_price:
			Intent freeIntent = new Intent(this,FreeH5Activity.class);
			startActivity(freeIntent);
			break;
		case R.id.layout_image:
			// The image and company panels switch MainActivity to tab 1 or 2, calling setTab
			// before setChecked with the same index.
			MainActivity.setTab(1);
			MainActivity.setChecked(1);
			break;
		case R.id.layout_company:
			MainActivity.setTab(2);
			MainActivity.setChecked(2);
			break;
		}
	}
	
	/**
     * [获取应用程序版本名称信息]
     * 
     * @param context
     * @return 当前应用的版本名称
     */
	public static String getAppVersionName(Context context) {
	    // The method never returns null: it returns "" when the package lookup throws or when
	    // versionName is null or empty.
	    String versionName = "";
	    try {
	         // ---get the package info---
	        PackageManager pm = context.getPackageManager();
	        PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
	      
	        versionName = pi.versionName;
	        
	        if (versionName == null || versionName.length() <= 0) {
	            return "";
	        }
	    }catch (Exception e) {
	        Log.e("VersionInfo", "Exception", e);
	    }
	    return versionName;
	}

}
