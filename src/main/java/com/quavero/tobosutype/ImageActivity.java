/*
 * Shows a paged, filterable list of image posts, each with company details and three pictures, and
 * lets a logged-in user add or remove favourites. onCreate asks JpyProtocol for layout options;
 * each option reply in OnNewDataArrived asks for the next list (style, then area), and the area
 * reply loads page 1. Filter popups, pull-to-refresh, load-more and the static getHuxing/getFengge
 * all write the shared page and params fields, then call requestImagePost when logged out or
 * requestFavImagePost when logged in. Both calls parse the reply into dataList, which
 * ImageListAdapter shows. The token read from preferences decides which request, which parser and
 * which row controls apply.
 */
package com.quavero.tobosutype;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quavero.tobosutype.adapter.FengggeAdapter;
import com.quavero.tobosutype.adapter.HuxingAdapter;
import com.quavero.tobosutype.global.MyApplication;
import com.quavero.tobosutype.protocol.JpyProtocol;
import com.quavero.tobosutype.utils.HttpServer;
import com.quavero.tobosutype.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the XListView callbacks for pull-to-refresh and load-more, and the click handler for
 * the four filter bars above the list.
 */
public class ImageActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener {

	private final static String TAG = "ImageActivity";
	
	/**
	 * These are static so the static getHuxing and getFengge can relabel the bars. They point at
	 * the views of the instance whose onCreate ran last.
	 */
	private static TextView textView_huxing,textView_fengge;
	private TextView textView_square, textView_new;
	private ImageView imageView_huxing, imageView_fengge, imageView_square, imageView_new;
	private LinearLayout  linearlayout_huxing,linearlayout_fengge, linearlayout_new, linearlayout_square, page_loading;
	private ListView listView_huxing,listView_fengge,listView_area, listView_new;
	/**
	 * These adapters are static so that static code can reach them. getHuxing and getFengge find
	 * the activity through adapter.context, so that adapter must be the one built in the latest
	 * onCreate.
	 */
	private static HuxingAdapter huxingAdapter;
	private HuxingAdapter areaAdapter,newAdapter;
	private static FengggeAdapter fenggeAdapter;
	private XListView	xlistview;	
	private static ImageListAdapter adapter;
	/**
	 * The page number is 1-based and is sent as "page". It goes back to 1 for any request whose
	 * reply replaces the rows, onLoadMore adds one, and onPageFailed takes one back.
	 */
	private int 		page = 1;
	
	/**
	 * These filter ids go with every list request, and "0" is the value written when the reset
	 * entry at popup position 0 is chosen. layout_id and style_id are static, so all instances
	 * share them and they outlive a single activity.
	 */
	private static String layout_id = "0";
	private static String style_id = "0";
	private String		area_id = "0";
	/**
	 * sort holds "0" or "1", the ids that onCreate gives to the two entries of sorts.
	 */
	private String		sort = "0";
	/**
	 * The order of this array defines the sort ids: entry i is sent as sort id i.
	 */
	private String[] 	sorts = {"最新", "最热"};
	public	static	String	COMPANY_LIST_PER_NUM = "5";
	
	 /**
	  * Each *Popupwindow call replaces this popup, so it always refers to the popup of the bar
	  * tapped last. The item and touch listeners dismiss whatever popup it holds when they run.
	  */
	 private PopupWindow   mPopupWindow;
	 private View          popup_view = null;
	 /**
	  * This is the adapter's backing list, shared by reference. Request handlers clear it and
	  * append to this same object, so reassigning the field would cut the adapter off from new
	  * rows.
	  */
	 private List<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
	 /**
	  * Each map holds "id" and "class_name". OnNewDataArrived replaces these lists wholesale. A
	  * popup takes its labels from them when it opens and its ids by position when an entry is
	  * tapped.
	  */
	 private	List<HashMap<String, Object>> option_huxing = new ArrayList<HashMap<String, Object>>();
	 private	List<HashMap<String, Object>> option_fengge = new ArrayList<HashMap<String, Object>>();
	 private	List<HashMap<String, Object>> option_area = new ArrayList<HashMap<String, Object>>();
	 private	List<HashMap<String, Object>> option_new = new ArrayList<HashMap<String, Object>>();
	 private	static	ArrayList<String> 		  huxingList = null;	 
	 private	ArrayList<String> 		  fenggeList = null;	 
	 private	ArrayList<String> 		  areaList = null;	 
	 private	ArrayList<String> 		  newList = null;	 
	 private SharedPreferences settings,shareCity;
	 /**
	  * One RequestParams object serves all list requests. A put on an existing key replaces its
	  * value, which is why every path rewrites the filters and page before it sends.
	  */
	 private RequestParams params;
	 private String token,urlString,cityName,cityid,oper_type;
	    
	 private	List<HashMap<String, String>> 	jsonCityList = new ArrayList<HashMap<String, String>>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);

        // Logged-out and logged-in list requests share this endpoint. They differ only in the
        // token parameter and in the parser used on the reply.
        urlString = "https://www.decor-app.example/tapp/impression/get_list";
   	 	oper_type = "1"; //是否收藏  0是删除收藏，1是收藏
   	 	
  	 	settings = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// A missing token reads as an empty string, and the code treats that as logged out
		// throughout: plain list request, no hav_fav, and the love button sends the user to the
		// login screen.
		token = settings.getString("token", "");
		
		shareCity = getSharedPreferences("cityInfo", Context.MODE_PRIVATE);
		cityName = shareCity.getString("cityName","");

	 	// This step only builds params; nothing is sent here. The first list load comes from
	 	// onResume and from the end of the option chain.
	 	if (TextUtils.isEmpty(token)) {
	 		params = new RequestParams();
			params.put("city",cityName);
			params.put("layout_id",layout_id);
			params.put("style_id",style_id);
			params.put("area_id",area_id);
			params.put("sort",sort);
			params.put("page",page);
			params.put("version", getAppVersionName(ImageActivity.this));
			params.put("device", "android");
		} else {
			params = new RequestParams();
			params.put("city",cityName);
			params.put("token",token);
			params.put("layout_id",layout_id);
			params.put("style_id",style_id);
			params.put("area_id",area_id);
			params.put("sort",sort);
			params.put("page",page);
			params.put("version", getAppVersionName(ImageActivity.this));
			params.put("device", "android");
		}
	 	// Starts the option chain. The layout reply arrives in OnNewDataArrived, which requests
	 	// styles, then areas, and the area reply loads page 1 of the list.
	 	JpyProtocol.GetInstance().GetHuxing(false, this);

		textView_huxing = (TextView)findViewById(R.id.textView_huxing);
		textView_fengge = (TextView)findViewById(R.id.textView_fengge);
		textView_square = (TextView)findViewById(R.id.textView_square);
		textView_new = (TextView)findViewById(R.id.textView_new);
		imageView_huxing = (ImageView)findViewById(R.id.imageView_huxing);
		imageView_fengge = (ImageView)findViewById(R.id.imageView_fengge);
		imageView_square = (ImageView)findViewById(R.id.imageView_square);
		imageView_new = (ImageView)findViewById(R.id.imageView_new);
		xlistview = (XListView)findViewById(R.id.image_listView_company);
		linearlayout_huxing = (LinearLayout)findViewById(R.id.linearlayout_huxing);
		linearlayout_fengge = (LinearLayout)findViewById(R.id.linearlayout_fengge);
		linearlayout_square = (LinearLayout)findViewById(R.id.linearlayout_square);
		linearlayout_new = (LinearLayout)findViewById(R.id.linearlayout_new);
		page_loading = (LinearLayout)findViewById(R.id.page_loading);
		
		linearlayout_huxing.setOnClickListener(this);
		linearlayout_fengge.setOnClickListener(this);
		linearlayout_square.setOnClickListener(this);
		linearlayout_new.setOnClickListener(this);

		// The adapter is given dataList itself, so later changes to that list show after
		// notifyDataSetChanged.
		adapter = new ImageListAdapter(ImageActivity.this, dataList);
		xlistview.setAdapter(adapter);
		// Enabling pull-load makes XListView call onLoadMore at the bottom; together with the
		// listener set next it also drives onRefresh.
		xlistview.setPullLoadEnable(true);
		xlistview.setXListViewListener(this);
		xlistview.setSelector(new ColorDrawable(Color.TRANSPARENT));   //无点击效果
		
		Log.i(TAG, "-------->>>>>>>>");
		
		// Sort options are built locally, not fetched. With two entries, i = 0 gives {"id": "0",
		// "class_name": sorts[0]} and i = 1 gives {"id": "1", "class_name": sorts[1]}.
		for (int i = 0; i < sorts.length; i++) {
			HashMap<String, Object> newMap = new HashMap<String, Object>();
			newMap.put("id", i + "");
			newMap.put("class_name", sorts[i]);
			option_new.add(newMap);
		}
    }

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG,"onResume()执行 ============");
		// The preferences are read again because login state or city may have changed while
		// another screen was in front.
		settings = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		token = settings.getString("token", "");
		
		shareCity = getSharedPreferences("cityInfo", Context.MODE_PRIVATE);
		cityName = shareCity.getString("cityName","");
		
		Log.i(TAG, "-----> " + cityName);
		// params is rebuilt from scratch rather than updated. This way a token from an earlier
		// login does not stay in the request after logout. Filters and sort keep their field
		// values across pauses; page goes back to 1, because this reply replaces the rows. This
		// request is sent on every resume, in addition to the one at the end of the option chain.
		page = 1;
		if (TextUtils.isEmpty(token)) {
			params = new RequestParams();
			params.put("city",cityName);
			params.put("layout_id",layout_id);
			params.put("style_id",style_id);
			params.put("area_id",area_id);
			params.put("sort",sort);
			params.put("page",page);
			params.put("version", getAppVersionName(ImageActivity.this));
			params.put("device", "android");
			requestImagePost();
		} else {
			params = new RequestParams();
			params.put("city",cityName);
			params.put("token",token);
			params.put("layout_id",layout_id);
			params.put("style_id",style_id);
			params.put("area_id",area_id);
			params.put("sort",sort);
			params.put("page",page);
			params.put("version", getAppVersionName(ImageActivity.this));
			params.put("device", "android");
			requestFavImagePost();
		}
	}

	/**
	 * Selects a layout filter from outside the popup. For example, id 0 sets layout_id "59" and
	 * highlights adapter position 1; the position is always id + 1 because position 0 is the reset
	 * entry. Ids outside 0..16 change no filter. The list of the activity shown is then reloaded
	 * from page 1 with the new layout_id.
	 */
	public static void getHuxing(int id){
		
		Log.i(TAG, "============");
		
		switch (id) {
		case 0:
			layout_id = "59";
			textView_huxing.setText("小户型");
			textView_huxing.setTextColor(Color.RED);
			HuxingAdapter.setSelectedPosition(1);
			break;
		case 1:
			layout_id = "60";
			textView_huxing.setText("套房");
			textView_huxing.setTextColor(Color.RED);
			HuxingAdapter.setSelectedPosition(2);
			break;
		case 2:
			layout_id = "61";
			textView_huxing.setText("别墅");
			textView_huxing.setTextColor(Color.RED);
			HuxingAdapter.setSelectedPosition(3);
			break;
		case 3:
			layout_id = "62";
			textView_huxing.setText("公寓");
			textView_huxing.setTextColor(Color.RED);
			HuxingAdapter.setSelectedPosition(4);
			break;
		case 4:
			layout_id = "63";
			textView_huxing.setText("小面积");
			textView_huxing.setTextColor(Color.RED);
			HuxingAdapter.setSelectedPosition(5);
			break;
		case 5:
			layout_id = "64";
			textView_huxing.setText("小平米");
			textView_huxing.setTextColor(Color.RED);
			HuxingAdapter.setSelectedPosition(6);
			break;
		case 6:
			layout_id = "65";
			textView_huxing.setText("复式");
			textView_huxing.setTextColor(Color.RED);
			HuxingAdapter.setSelectedPosition(7);
			break;
		case 7:
			layout_id = "66";
			textView_huxing.setText("楼房");
			textView_huxing.setTextColor(Color.RED);
			HuxingAdapter.setSelectedPosition(8);
			break;
		case 8:
			layout_id = "67";
			textView_huxing.setText("大户型");
			textView_huxing.setTextColor(Color.RED);
			HuxingAdapter.setSelectedPosition(9);
			break;
		case 9:
			layout_id = "68";
			textView_huxing.setText("跃层");
			textView_huxing.setTextColor(Color.RED);
			HuxingAdapter.setSelectedPosition(10);
			break;
		case 10:
			layout_id = "69";
			textView_huxing.setText("庭院");
			textView_huxing.setTextColor(Color.RED);
			HuxingAdapter.setSelectedPosition(11);
			break;
		case 11:
			layout_id = "70";
			textView_huxing.setText("错层");
			textView_huxing.setTextColor(Color.RED);
			HuxingAdapter.setSelectedPosition(12);
			break;
		case 12:
			layout_id = "71";
			textView_huxing.setText("四合院");
			textView_huxing.setTextColor(Color.RED);
			HuxingAdapter.setSelectedPosition(13);
			break;
		case 13:
			layout_id = "931";
			textView_huxing.setText("一居室");
			textView_huxing.setTextColor(Color.RED);
			HuxingAdapter.setSelectedPosition(14);
			break;
		case 14:
			layout_id = "932";
			textView_huxing.setText("二居室");
			textView_huxing.setTextColor(Color.RED);
			HuxingAdapter.setSelectedPosition(15);
			break;
		case 15:
			layout_id = "933";
			textView_huxing.setText("三居室");
			textView_huxing.setTextColor(Color.RED);
			HuxingAdapter.setSelectedPosition(16);
			break;
		case 16:
			layout_id = "934";
			textView_huxing.setText("四居室");
			textView_huxing.setTextColor(Color.RED);
			HuxingAdapter.setSelectedPosition(17);
			break;

		default:
			break;
		}
		((ImageActivity) adapter.context).onRefresh();
	}
	
	/**
	 * Same as getHuxing, for styles, but the adapter position does not follow the id order. For
	 * example, id 0 sets style_id "48" at position 16, while id 3 sets "33" at position 1. Ids
	 * outside 0..11 change no filter.
	 */
	public static void getFengge(int id){
		Log.i(TAG, "============");
		
		switch (id) {
		case 0:
			style_id = "48";
			textView_fengge.setText("地中海");
			textView_fengge.setTextColor(Color.RED);
			FengggeAdapter.setSelectedPosition(16);
			break;
		case 1:
			style_id = "34";
			textView_fengge.setText("欧式");
			textView_fengge.setTextColor(Color.RED);
			FengggeAdapter.setSelectedPosition(2);
			break;
		case 2:
			style_id = "36";
			textView_fengge.setText("简约");
			textView_fengge.setTextColor(Color.RED);
			FengggeAdapter.setSelectedPosition(4);
			break;
		case 3:
			style_id = "33";
			textView_fengge.setText("简欧");
			textView_fengge.setTextColor(Color.RED);
			FengggeAdapter.setSelectedPosition(1);
			break;
		case 4:
			style_id = "38";
			textView_fengge.setText("现代简约");
			textView_fengge.setTextColor(Color.RED);
			FengggeAdapter.setSelectedPosition(6);
			break;
		case 5:
			style_id = "42";
			textView_fengge.setText("现代");
			textView_fengge.setTextColor(Color.RED);
			FengggeAdapter.setSelectedPosition(10);
			break;
		case 6:
			style_id = "35";
			textView_fengge.setText("田园");
			textView_fengge.setTextColor(Color.RED);
			FengggeAdapter.setSelectedPosition(3);
			break;
		case 7:
			style_id = "40";
			textView_fengge.setText("新中式");
			textView_fengge.setTextColor(Color.RED);
			FengggeAdapter.setSelectedPosition(8);
			break;
		case 8:
			style_id = "43";
			textView_fengge.setText("新古典");
			textView_fengge.setTextColor(Color.RED);
			FengggeAdapter.setSelectedPosition(11);
			break;
		case 9:
			style_id = "39";
			textView_fengge.setText("美式");
			textView_fengge.setTextColor(Color.RED);
			FengggeAdapter.setSelectedPosition(7);
			break;
		case 10:
			style_id = "47";
			textView_fengge.setText("混搭");
			textView_fengge.setTextColor(Color.RED);
			FengggeAdapter.setSelectedPosition(15);
			break;
		case 11:
			style_id = "52";
			textView_fengge.setText("现代欧式");
			textView_fengge.setTextColor(Color.RED);
			FengggeAdapter.setSelectedPosition(20);
			break;

		default:
			break;
		}
		((ImageActivity) adapter.context).onRefresh();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linearlayout_huxing:
            huxingPopupwindow();
            
            huxingList = new ArrayList<String>();
            for(int i=0;i<option_huxing.size();i++){
            	huxingList.add(option_huxing.get(i).get("class_name").toString().trim());
            }
            // Stored in the static field as well, so this adapter replaces any earlier one.
            huxingAdapter = new HuxingAdapter(this, huxingList);
            huxingAdapter.notifyDataSetChanged();
            listView_huxing.setAdapter(huxingAdapter);

            if (mPopupWindow.isShowing()) {
            	imageView_huxing.setImageResource(R.drawable.image_down);
				mPopupWindow.dismiss();
			} else {
				mPopupWindow.showAsDropDown(v);
				imageView_huxing.setImageResource(R.drawable.image_up);
			}
			break;
		case R.id.linearlayout_fengge:
            fenggePopupwindow();
            
            fenggeList = new ArrayList<String>();
            for(int i=0;i<option_fengge.size();i++){
            	fenggeList.add(option_fengge.get(i).get("class_name").toString().trim());
            }
            fenggeAdapter = new FengggeAdapter(this, fenggeList);
            fenggeAdapter.notifyDataSetChanged();
            listView_fengge.setAdapter(fenggeAdapter);
            
			if (mPopupWindow.isShowing()) {
				imageView_fengge.setImageResource(R.drawable.image_down);
				mPopupWindow.dismiss();
			} else {
				mPopupWindow.showAsDropDown(v);
				imageView_fengge.setImageResource(R.drawable.image_up);
			}
			break;
		case R.id.linearlayout_square:
            areaPopupwindow(); 
            areaList = new ArrayList<String>();
            for(int i=0;i<option_area.size();i++){
            	areaList.add(option_area.get(i).get("class_name").toString().trim());
            }
            // The area list reuses the HuxingAdapter class. Its selected position is set through a
            // static call, so the area list shares that value with the layout and sort lists.
            areaAdapter = new HuxingAdapter(this, areaList);
            areaAdapter.notifyDataSetChanged();
            listView_area.setAdapter(areaAdapter);
            
            if (mPopupWindow.isShowing()) {
            	imageView_square.setImageResource(R.drawable.image_down);
            	mPopupWindow.dismiss();
			} else {
				mPopupWindow.showAsDropDown(v);
				imageView_square.setImageResource(R.drawable.image_up);
			}
			break;
		case R.id.linearlayout_new:
			newPopupwindow();
			newList = new ArrayList<String>();
			for(int i=0;i<option_new.size();i++){
				newList.add(option_new.get(i).get("class_name").toString().trim());
			}
			newAdapter = new HuxingAdapter(this, newList);
			newAdapter.notifyDataSetChanged();
			listView_new.setAdapter(newAdapter);
			
			if (mPopupWindow.isShowing()) {
            	imageView_new.setImageResource(R.drawable.image_down);
            	mPopupWindow.dismiss();
			} else {
				mPopupWindow.showAsDropDown(v);
				imageView_new.setImageResource(R.drawable.image_up);
			}
			break;
		default:
			break;
		}
	}
	
	public void huxingPopupwindow() {
		// All four popups inflate the same layout and find their list under the same view id.
		popup_view = getLayoutInflater().inflate(R.layout.popupwindow_huxing, null);
		listView_huxing = (ListView)popup_view.findViewById(R.id.listView_huxing);
		listView_huxing.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The id and name come from the option field at tap time, indexed by position. For
				// position 0 the id is overwritten with "0" below, so the reset entry's own id is
				// never sent.
				layout_id = (String) option_huxing.get(position).get("id");
				String huxingName = (String) option_huxing.get(position).get("class_name");
				// Position 0 is the reset entry. It restores the bar's default label and colour
				// and clears the selection to 0.
				if (position == 0) {
					textView_huxing.setText("户型");
					textView_huxing.setTextColor(getResources().getColor(R.color.mycolor));
					imageView_huxing.setImageResource(R.drawable.image_down);
					HuxingAdapter.setSelectedPosition(0);
					layout_id = "0";
				} else {
					textView_huxing.setText(huxingName);
					textView_huxing.setTextColor(getResources().getColor(R.color.layout_color));
					imageView_huxing.setImageResource(R.drawable.image_down);
					HuxingAdapter.setSelectedPosition(position);
					Log.d(TAG, "    position  " + position);
				}
				mPopupWindow.dismiss();
				// A new filter starts again from its first page.
				page = 1;
				
				// In the logged-out branch city is not put again. The value put at the last
				// rebuild in onCreate, onResume or onRefresh is sent instead.
				if (TextUtils.isEmpty(token)) {
					params.put("layout_id",layout_id);
					params.put("style_id",style_id);
					params.put("area_id",area_id);
					params.put("sort",sort);
					params.put("page",page);
					params.put("version", getAppVersionName(ImageActivity.this));
					params.put("device", "android");
					requestImagePost();
				} else {
					params.put("city",cityName);
					params.put("token",token);
					params.put("layout_id",layout_id);
					params.put("style_id",style_id);
					params.put("area_id",area_id);
					params.put("sort",sort);
					params.put("page",page);
					params.put("version", getAppVersionName(ImageActivity.this));
					params.put("device", "android");
					requestFavImagePost();
				}
			}
		});
		// The popup spans the full width and takes the height of its content.
		mPopupWindow = new PopupWindow(popup_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        // A touch that reaches the popup's root view dismisses it and puts the arrow back down.
        // Returning false lets the event go on to other handlers.
        popup_view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mPopupWindow.isShowing()) {
					imageView_huxing.setImageResource(R.drawable.image_down);
					mPopupWindow.dismiss();
				}
				return false;
			}
		});
        // Asks for layout options again. The popup's list was already filled from the old
        // option_huxing. If the reply comes back through OnNewDataArrived as layout data, it also
        // requests styles and areas again, and the area reply reloads page 1.
        JpyProtocol.GetInstance().GetHuxing(false, this);
	}
	
	public void fenggePopupwindow() {
		popup_view = getLayoutInflater().inflate(R.layout.popupwindow_huxing, null);
		listView_fengge = (ListView)popup_view.findViewById(R.id.listView_huxing);
		listView_fengge.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				style_id = (String) option_fengge.get(position).get("id");
				String fenggeName = (String) option_fengge.get(position).get("class_name");
				if (position == 0) {
					textView_fengge.setText("风格");
					textView_fengge.setTextColor(getResources().getColor(R.color.mycolor));
					imageView_fengge.setImageResource(R.drawable.image_down);
					FengggeAdapter.setSelectedPosition(0);
					style_id = "0";
				} else {
					textView_fengge.setText(fenggeName);
					textView_fengge.setTextColor(getResources().getColor(R.color.layout_color));
					imageView_fengge.setImageResource(R.drawable.image_down);
					FengggeAdapter.setSelectedPosition(position);
					Log.d(TAG, "    position  " + position);
				}
				mPopupWindow.dismiss();
				page = 1;
				
				if (TextUtils.isEmpty(token)) {
					params.put("layout_id",layout_id);
					params.put("style_id",style_id);
					params.put("area_id",area_id);
					params.put("sort",sort);
					params.put("page",page);
					params.put("version", getAppVersionName(ImageActivity.this));
					params.put("device", "android");
					requestImagePost();
				} else {
					params.put("city",cityName);
					params.put("token",token);
					params.put("layout_id",layout_id);
					params.put("style_id",style_id);
					params.put("area_id",area_id);
					params.put("sort",sort);
					params.put("page",page);
					params.put("version", getAppVersionName(ImageActivity.this));
					params.put("device", "android");
					requestFavImagePost();
				}
			}
		});
		mPopupWindow = new PopupWindow(popup_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        popup_view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mPopupWindow.isShowing()) {
					imageView_fengge.setImageResource(R.drawable.image_down);
					mPopupWindow.dismiss();
				}
				return false;
			}
		});
        // If the style reply arrives in OnNewDataArrived, it replaces option_fengge and continues
        // the chain with the area request and a reload.
        JpyProtocol.GetInstance().GetFengge(false, this);
	}
	
	public void areaPopupwindow() {
		popup_view = getLayoutInflater().inflate(R.layout.popupwindow_huxing, null);
		listView_area = (ListView)popup_view.findViewById(R.id.listView_huxing);
		listView_area.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				area_id = (String) option_area.get(position).get("id");
				String areaName = (String) option_area.get(position).get("class_name");
				if (position == 0) {
					textView_square.setText("面积");
					textView_square.setTextColor(getResources().getColor(R.color.mycolor));
					imageView_square.setImageResource(R.drawable.image_down);
					// Uses the static selection on HuxingAdapter, the class the area list is shown
					// with.
					HuxingAdapter.setSelectedPosition(0);
					area_id = "0";
				} else {
					textView_square.setText(areaName);
					textView_square.setTextColor(getResources().getColor(R.color.layout_color));
					imageView_square.setImageResource(R.drawable.image_down);
					HuxingAdapter.setSelectedPosition(position);
					Log.d(TAG, "    position  " + position);
				}
				mPopupWindow.dismiss();
				page = 1;
				
				if (TextUtils.isEmpty(token)) {
					params.put("layout_id",layout_id);
					params.put("style_id",style_id);
					params.put("area_id",area_id);
					params.put("sort",sort);
					params.put("page",page);
					params.put("version", getAppVersionName(ImageActivity.this));
					params.put("device", "android");
					requestImagePost();
				} else {
					params.put("city",cityName);
					params.put("token",token);
					params.put("layout_id",layout_id);
					params.put("style_id",style_id);
					params.put("area_id",area_id);
					params.put("sort",sort);
					params.put("page",page);
					params.put("version", getAppVersionName(ImageActivity.this));
					params.put("device", "android");
					requestFavImagePost();
				}
			}
		});
		mPopupWindow = new PopupWindow(popup_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        popup_view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mPopupWindow.isShowing()) {
					imageView_square.setImageResource(R.drawable.image_down);
					mPopupWindow.dismiss();
				}
				return false;
			}
		});
        // If the area reply arrives in OnNewDataArrived, it replaces option_area and reloads page
        // 1.
        JpyProtocol.GetInstance().GetArea(false, this);
	}
	
	/**
	 * No protocol request is made here, because option_new is fixed when onCreate runs.
	 */
	public void newPopupwindow() {
		popup_view = getLayoutInflater().inflate(R.layout.popupwindow_huxing, null);
		listView_new = (ListView)popup_view.findViewById(R.id.listView_huxing);
		listView_new.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Sort ids are "0" or "1"; position 0 also writes "0" explicitly below.
				sort = (String) option_new.get(position).get("id");
				String newName = (String) option_new.get(position).get("class_name");
				if (position == 0) {
					textView_new.setText("最新");
					textView_new.setTextColor(getResources().getColor(R.color.mycolor));
					imageView_new.setImageResource(R.drawable.image_down);
					HuxingAdapter.setSelectedPosition(0);
					sort = "0";
				} else {
					textView_new.setText(newName);
					textView_new.setTextColor(getResources().getColor(R.color.layout_color));
					imageView_new.setImageResource(R.drawable.image_down);
					HuxingAdapter.setSelectedPosition(position);
					Log.d(TAG, "    position  " + position);
				}
				mPopupWindow.dismiss();
				page = 1;
				
				if (TextUtils.isEmpty(token)) {
					params.put("layout_id",layout_id);
					params.put("style_id",style_id);
					params.put("area_id",area_id);
					params.put("sort",sort);
					params.put("page",page);
					params.put("version", getAppVersionName(ImageActivity.this));
					params.put("device", "android");
					requestImagePost();
				} else {
					params.put("city",cityName);
					params.put("token",token);
					params.put("layout_id",layout_id);
					params.put("style_id",style_id);
					params.put("area_id",area_id);
					params.put("sort",sort);
					params.put("page",page);
					params.put("version", getAppVersionName(ImageActivity.this));
					params.put("device", "android");
					requestFavImagePost();
				}
			}
		});
		mPopupWindow = new PopupWindow(popup_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        popup_view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mPopupWindow.isShowing()) {
					imageView_new.setImageResource(R.drawable.image_down);
					mPopupWindow.dismiss();
				}
				return false;
			}
		});

	}
	@Override
	public boolean OnNewDataArrived(int aRequestType, int aErrCode, Object aData) {
		
		Log.d("test_OnNewDataArrived", "OnNewDataArrived");
		if(!super.OnNewDataArrived(aRequestType, aErrCode, aData)){
			if (aRequestType == JpyProtocol.KRequestIdGetHuxing && aData != null) {
				// This is an unchecked cast; it relies on the protocol delivering a list of maps
				// for this request id.
				option_huxing = (List<HashMap<String, Object>>) aData;
				Log.d("test_option_huxing", option_huxing.toString());
				JpyProtocol.GetInstance().GetFengge(false, this);
			}else if (aRequestType == JpyProtocol.KRequestIdGetFengge && aData != null) {
				option_fengge = (List<HashMap<String, Object>>) aData;
				Log.d("test_option_fengge", option_fengge.toString());
				JpyProtocol.GetInstance().GetArea(false, this);
			}else if (aRequestType == JpyProtocol.KRequestIdGetArea && aData != null) {
				option_area = (List<HashMap<String, Object>>) aData;
				// The area step ends the chain. Only "page" is rewritten, so the filters, city and
				// token sent are whatever params already holds. For example, with layout_id "59"
				// put earlier, page 1 of that layout is loaded.
				page = 1;
				params.put("page", page);
				if (TextUtils.isEmpty(token)) {
					requestImagePost();
				} else {
					requestFavImagePost();
				}
			}
		}
		return true;
	}
	
	@Override
	public	void	onRefresh(){
		page = 1;
		if (TextUtils.isEmpty(token)) {
			params.put("city",cityName);
			params.put("layout_id",layout_id);
			params.put("style_id",style_id);
			params.put("area_id",area_id);
			params.put("sort",sort);
			params.put("page",page);
			params.put("version", getAppVersionName(ImageActivity.this));
			params.put("device", "android");
			requestImagePost();
		} else {
			params.put("city",cityName);
			params.put("token",token);
			params.put("layout_id",layout_id);
			params.put("style_id",style_id);
			params.put("area_id",area_id);
			params.put("sort",sort);
			params.put("page",page);
			params.put("version", getAppVersionName(ImageActivity.this));
			params.put("device", "android");
			requestFavImagePost();
		}
	}
	
	@Override
	public	void	onLoadMore(){
		// The page is raised before sending. For example, after page 2, load-more asks for page 3;
		// if that request fails, onPageFailed steps back to 2.
		page++;
		if (TextUtils.isEmpty(token)) {
			params.put("city",cityName);
			params.put("layout_id",layout_id);
			params.put("style_id",style_id);
			params.put("area_id",area_id);
			params.put("sort",sort);
			params.put("page",page);
			params.put("version", getAppVersionName(ImageActivity.this));
			params.put("device", "android");
			requestImagePost();
		} else {
			params.put("city",cityName);
			params.put("token",token);
			params.put("layout_id",layout_id);
			params.put("style_id",style_id);
			params.put("area_id",area_id);
			params.put("sort",sort);
			params.put("page",page);
			params.put("version", getAppVersionName(ImageActivity.this));
			params.put("device", "android");
			requestFavImagePost();
		}
	}

	/**
	 * Both the refresh and load-more indicators are stopped whichever one started the request, and
	 * the refresh time is stamped. This runs after every finished list request, good or bad.
	 */
	private	void	onLoad(){
		Log.d("test", "onLoad");
		adapter.notifyDataSetChanged();
		xlistview.stopRefresh();
		xlistview.stopLoadMore();
		xlistview.setRefreshTime();
	}

	/**
	 * Ends a list request that failed or whose reply did not parse. The page is not counted, so the
	 * next load-more asks for it again.
	 */
	private void onPageFailed() {
		// The guard keeps the page at 1 or above. A failed first page stays at 1, and a failed
		// page 3 goes back to 2.
		if (page > 1) {
			page--;
		}
		page_loading.setVisibility(View.GONE);
		onLoad();
		Toast.makeText(ImageActivity.this, "加载失败，请稍后再试", Toast.LENGTH_SHORT).show();
	}
	
	

	//**************************加载效果图列表***************************
	private	List<HashMap<String, Object>>	parseImageListJSON(String result){
		try {
			List<HashMap<String, Object>> result_datas = new ArrayList<HashMap<String, Object>>();
			
			JSONObject  jsonresult = new JSONObject(result);
			int err_code = jsonresult.getInt("error_code");
			
			if(err_code == 0)
			{
				JSONArray	stores 	= jsonresult.getJSONArray("data");
				
				for (int i = 0; i < stores.length(); i++) {
					HashMap<String, Object> dataMap	= new HashMap<String, Object>();
					JSONObject store = stores.getJSONObject(i);   
					// org.json's getString also returns numbers as text, so getView can call
					// toString on every value.
					dataMap.put("id", store.getString("id"));
					dataMap.put("index_image_url", store.getString("index_image_url"));
					dataMap.put("check_time", store.getString("check_time"));
					dataMap.put("title", store.getString("title"));
					dataMap.put("img1", store.getString("img1"));
					dataMap.put("img2", store.getString("img2"));
					
					JSONObject com_info = store.getJSONObject("com_info");
					dataMap.put("comid", com_info.getString("comid"));
					dataMap.put("comsimpname", com_info.getString("comsimpname"));
					dataMap.put("logosmall", com_info.getString("logosmall"));
					dataMap.put("certification", com_info.getString("certification"));
					dataMap.put("jjb_logo", com_info.getString("jjb_logo"));
					
					
					result_datas.add(dataMap);
				}
				return result_datas;
			}
			return result_datas;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * This is the logged-in parser. Rows match parseImageListJSON's, plus hav_fav, which picks the
	 * heart icon and chooses between adding and removing a favourite.
	 */
	private	List<HashMap<String, Object>>	parseFavImageListJSON(String result){
		try {
			List<HashMap<String, Object>> result_datas = new ArrayList<HashMap<String, Object>>();
			
			JSONObject  jsonresult = new JSONObject(result);
			int err_code = jsonresult.getInt("error_code");
			
			if(err_code == 0)
			{
				JSONArray	stores 	= jsonresult.getJSONArray("data");
				
				for (int i = 0; i < stores.length(); i++) {
					HashMap<String, Object> dataMap	= new HashMap<String, Object>();
					JSONObject store = stores.getJSONObject(i);   
					dataMap.put("id", store.getString("id"));
					dataMap.put("index_image_url", store.getString("index_image_url"));
					dataMap.put("check_time", store.getString("check_time"));
					dataMap.put("hav_fav", store.getString("hav_fav"));
					
					dataMap.put("title", store.getString("title"));
					dataMap.put("img1", store.getString("img1"));
					dataMap.put("img2", store.getString("img2"));
					
					JSONObject com_info = store.getJSONObject("com_info");
					dataMap.put("comid", com_info.getString("comid"));
					dataMap.put("comsimpname", com_info.getString("comsimpname"));
					dataMap.put("logosmall", com_info.getString("logosmall"));
					dataMap.put("certification", com_info.getString("certification"));
					dataMap.put("jjb_logo", com_info.getString("jjb_logo"));
					
					
					result_datas.add(dataMap);
				}
				return result_datas;
			}
			return result_datas;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * It is an inner class, so it can read token and xlistview and start activities from this
	 * activity. Its list is dataList by reference.
	 */
	class ImageListAdapter extends BaseAdapter {

		private List<HashMap<String, Object>> list = null;
		
		/**
		 * Besides inflating rows, this context is what the static getHuxing and getFengge cast
		 * back to the activity.
		 */
		private Context context;
	
		public ImageListAdapter(Context context, List<HashMap<String, Object>> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the item id, because rows have no numeric key of their own.
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			// If the field is null, the view is taken from the parent, which is the list hosting
			// these rows. The love click needs it to look up views by tag.
			if (xlistview == null) {
				xlistview = (XListView) parent;
			}
			ViewHolder mHolder = null;
			// New views get a holder stored as their tag; recycled views reuse it, which avoids
			// looking up views again.
			if (convertView == null) {
				mHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_image_listview, null);
				
				mHolder.image_item_company = (ImageView)convertView.findViewById(R.id.image_item_company);
				mHolder.image_item_company_name = (TextView)convertView.findViewById(R.id.image_item_company_name); 
				mHolder.image_item_business_license = (ImageView)convertView.findViewById(R.id.image_item_business_license);
				mHolder.image_item_bao = (ImageView)convertView.findViewById(R.id.image_item_bao);
				mHolder.image_item_tv_time = (TextView)convertView.findViewById(R.id.image_item_tv_time);
				mHolder.image_item_love = (ImageView)convertView.findViewById(R.id.image_item_love);
				mHolder.image_item_pics_1 = (ImageView)convertView.findViewById(R.id.image_item_pics_1);
				mHolder.image_item_pics_2 = (ImageView)convertView.findViewById(R.id.image_item_pics_2);
				mHolder.image_item_pics_3 = (ImageView)convertView.findViewById(R.id.image_item_pics_3);
				mHolder.image_item_store = (ImageView)convertView.findViewById(R.id.image_item_store);
				mHolder.image_item_title = (TextView)convertView.findViewById(R.id.image_item_title);
				mHolder.relativeLayout2 = (RelativeLayout)convertView.findViewById(R.id.relativeLayout2);
				
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
				
			}
			// Both parsers put every key read here, so each toString has a value to work on.
			mHolder.image_item_company_name.setText((list.get(position).get("comsimpname")).toString());
			mHolder.image_item_tv_time.setText((list.get(position).get("check_time")).toString());
			mHolder.image_item_title.setText((list.get(position).get("title")).toString());
			
			// 以位置作为标记，收藏时据此找到对应的动画图片
			mHolder.image_item_store.setTag(Integer.valueOf(position));
			
			String  logoUrl = (list.get(position).get("logosmall")).toString();
			String  certificationUrl = (list.get(position).get("certification")).toString();
			String  zxbUrl = (list.get(position).get("jjb_logo")).toString();
			// The favourite icon is set only when logged in, because only logged-in rows carry
			// hav_fav.
			if (!TextUtils.isEmpty(token)) {
				String hav_fav = (list.get(position).get("hav_fav")).toString();  //0表示未收藏
				if ("0".equals(hav_fav)) {
					mHolder.image_item_love.setImageResource(R.drawable.image_love_nor);
					// oper_type is a single field for the whole activity. It holds the state of
					// the row bound most recently; the love click below chooses between adding
					// and removing from the tapped row's own hav_fav.
					oper_type = "1";
				} else {
					mHolder.image_item_love.setImageResource(R.drawable.image_love_sel);
					oper_type = "0";
				}
			}
			// A value of "0" hides the badge. INVISIBLE rather than GONE keeps its space, so rows
			// with and without badges line up.
			if ("0".equals(certificationUrl)) {
				mHolder.image_item_business_license.setVisibility(View.INVISIBLE);
			} else {
				mHolder.image_item_business_license.setVisibility(View.VISIBLE);
			}
			if ("0".equals(zxbUrl)) {
				mHolder.image_item_bao.setVisibility(View.INVISIBLE);
			} else {
				mHolder.image_item_bao.setVisibility(View.VISIBLE);
			}
			// An empty logo URL shows the default drawable. Otherwise the shared image loader
			// fetches the logo with the app's shared options.
			if(TextUtils.isEmpty(logoUrl)){
				mHolder.image_item_company.setImageResource(R.drawable.decorate_default);
			}else{
				MyApplication.imageLoader.displayImage(logoUrl, mHolder.image_item_company, MyApplication.options,
					null);
			}
				MyApplication.imageLoader.displayImage((list.get(position).get("index_image_url")).toString(), mHolder.image_item_pics_1,  MyApplication.options,null);
				MyApplication.imageLoader.displayImage((list.get(position).get("img1")).toString(), mHolder.image_item_pics_2,  MyApplication.options,null);
				MyApplication.imageLoader.displayImage((list.get(position).get("img2")).toString(), mHolder.image_item_pics_3,  MyApplication.options,null);

			//点击装修公司图片跳到公司主页，带参数comid
			mHolder.image_item_company.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					String comid = list.get(position).get("comid").toString();
										
				    Log.d("comid", "comid==" + comid);
					Intent detailIntent = new Intent(ImageActivity.this, DecorateDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("comid", comid);
					detailIntent.putExtras(bundle);
					startActivity(detailIntent);

				}
			});
			
		
			mHolder.image_item_love.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// When logged out, the user is sent to the login screen and this activity
					// finishes, so onCreate runs again on return.
					if (TextUtils.isEmpty(token)) {
						Toast.makeText(ImageActivity.this, "没有登录不能收藏", Toast.LENGTH_SHORT).show();
						Intent logIntent = new Intent(ImageActivity.this, NotLoginActivity.class);
						startActivity(logIntent);
						ImageActivity.this.finish();
					} else {
						//点击收藏按钮，播放收藏动画
						ImageView image = (ImageView)xlistview.findViewWithTag(position);
						// With true, the three animations share one interpolator. They all start
						// together: a 100 ms fade-in, a 1000 ms slide down by half the image's
						// height, and a 1000 ms fade-out whose end state is kept by fillAfter.
						AnimationSet animationSet = new AnimationSet(true);
						//淡入淡出,渐变动画
						AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1.0f);
						alphaAnimation.setDuration(100);
						image.setVisibility(View.VISIBLE);
						animationSet.addAnimation(alphaAnimation);
						//下移
						TranslateAnimation readyAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, 
								TranslateAnimation.RELATIVE_TO_SELF, 0,TranslateAnimation.RELATIVE_TO_SELF, 0,TranslateAnimation.RELATIVE_TO_SELF, 0.5f);
						readyAnim.setDuration(1000);
						animationSet.addAnimation(readyAnim);
						//淡化消失
						AlphaAnimation alphaAnimation2 = new AlphaAnimation(1.0f, 0);
						alphaAnimation2.setDuration(1000);
						alphaAnimation2.setFillAfter(true);
						image.setVisibility(View.GONE);
						animationSet.addAnimation(alphaAnimation2);
						image.startAnimation(animationSet);
						String id = (list.get(position).get("id")).toString();
						Log.d("test_id---->", id);
						// Adding sends fav_type and fav_conid, while removing sends the row id as
						// "id". Both go to the same endpoint and are told apart by the oper_type
						// parameter.
						if ("0".equals(list.get(position).get("hav_fav"))) {
							String urlFav = "https://www.decor-app.example/tapp/user/fav";
							RequestParams paramFav = new RequestParams();
							paramFav.put("token", token);
							paramFav.put("oper_type","1");
							paramFav.put("fav_type", "showpic");
							paramFav.put("fav_conid", id);
							paramFav.put("version", getAppVersionName(ImageActivity.this));
							paramFav.put("device", "android");
							
							 HttpServer.getInstance().requestPOST(urlFav, paramFav, new AsyncHttpResponseHandler(){
				        		  @Override
				        		  public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				        			  String favData = new String(responseBody);
				        			  Log.d("test_result ---->  ", favData);
				        			  try {
										JSONObject favObject = new JSONObject(favData);
										String msg = (String)favObject.get("msg");
										// error_code is read as an Integer and msg as a String.
										// msg is shown whether the call succeeded or not, and a
										// reply that does not parse is only printed.
										int code = (Integer)favObject.get("error_code");
										if (code == 0) {
											// After a successful add, the list is reloaded from
											// page 1 to refresh hav_fav.
											// oper_type becomes "0" until the next getView call
											// sets it from a row.
											onRefresh();
											oper_type  = "0";
											Toast.makeText(ImageActivity.this, msg, Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(ImageActivity.this, msg, Toast.LENGTH_SHORT).show();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
				        		  }
				        		  @Override
				        		  public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				        			  Toast.makeText(ImageActivity.this, "操作失败，请稍后再试", Toast.LENGTH_SHORT).show();
				        		  }
				        	  });
						} else {
							String urlFav = "https://www.decor-app.example/tapp/user/fav";
							RequestParams paramFav = new RequestParams();
							paramFav.put("token", token);
							paramFav.put("oper_type","0");
							paramFav.put("id", id);
							paramFav.put("version", getAppVersionName(ImageActivity.this));
							paramFav.put("device", "android");
							HttpServer.getInstance().requestPOST(urlFav, paramFav, new AsyncHttpResponseHandler(){
				        		  @Override
				        		  public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				        			  String favData = new String(responseBody);
				        			  try {
										JSONObject favObject = new JSONObject(favData);
										String msg = (String)favObject.get("msg");
										int code = (Integer)favObject.get("error_code");
										if (code == 0) {
											// After a removal the list is reloaded from page 1, so
											// the row's hav_fav and icon reflect the change.
											onRefresh();
											Toast.makeText(ImageActivity.this, msg, Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(ImageActivity.this, msg, Toast.LENGTH_SHORT).show();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
				        		  }
				        		  @Override
				        		  public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				        			  Toast.makeText(ImageActivity.this, "操作失败，请稍后再试", Toast.LENGTH_SHORT).show();
				        		  }
				        	  });
						}
					}
				}
			});
			// Tapping the row's main area opens the detail screen with the row id under "id".
			mHolder.relativeLayout2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String id = (list.get(position).get("id")).toString();
					Bundle bundle = new Bundle();
					bundle.putString("id", id);
					Intent intent = new Intent(ImageActivity.this, ImageDetailActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
					
				}
			});
				

			return convertView;
		}

		/**
		 * Holds the views looked up once per inflated row; it is stored as the row view's tag.
		 */
		class ViewHolder{
			private			ImageView		image_item_company,image_item_business_license,image_item_bao,image_item_love,image_item_pics_1,
											image_item_pics_2,image_item_pics_3,image_item_store;
			private	 		TextView 		image_item_company_name,image_item_tv_time,image_item_title;
			private RelativeLayout relativeLayout2;

		}
	}
	/**
	 * Sends the current params to the list endpoint and logs them. Whether the reply replaces or
	 * extends the rows depends on page as it is when the reply arrives.
	 */
	private void requestImagePost() {
		Log.d("test_params ---->", params.toString());
		HttpServer.getInstance().requestPOST(urlString, params, new AsyncHttpResponseHandler(){
  		  @Override
  		  public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
  			  String result = new String(responseBody);
  			  Log.d("test_result ---->  ", result);
  			  // The full-screen loading view is hidden on the first reply of any kind and stays
  			  // hidden afterwards.
  			  page_loading.setVisibility(View.GONE);
  			  List<HashMap<String,Object>> temDataList = parseImageListJSON(result);
  			  // A reply that does not parse is reported like a failed request.
  			  if (temDataList == null) {
  				  onPageFailed();
  				  return;
  			  }
  			  Log.d("test_temDataList=====", temDataList.toString());
  			  // Page 1 (first load, refresh or new filter) replaces the rows, even with none; later
  			  // pages append to them. An empty page shows a toast. A non-zero error_code parses to
  			  // an empty list, so it is reported the same way.
  			  if (page == 1) {
  				  dataList.clear();
  			  }
  			  if (temDataList.size() != 0) {
  				  for(int i = 0; i < temDataList.size(); i++){
  					  dataList.add(temDataList.get(i));
  				  }
  				  adapter.notifyDataSetChanged();
  			  } else {
  				  Toast.makeText(ImageActivity.this, "没有更多效果图了", Toast.LENGTH_SHORT).show();
  			  }
  			  onLoad();
  		
  		  }
  		  @Override
  		  public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
  			  onPageFailed();
  		  }
  	  });
	}
	
	/**
	 * This is the logged-in counterpart of requestImagePost. It uses the same endpoint and params
	 * but parses with parseFavImageListJSON, so rows carry hav_fav. Replies are handled the same
	 * way.
	 */
	private void requestFavImagePost() {
		 HttpServer.getInstance().requestPOST(urlString, params, new AsyncHttpResponseHandler(){
  		  @Override
  		  public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
  			  String result = new String(responseBody);
  			  Log.d("test_favresult ---->  ", result);
  			  page_loading.setVisibility(View.GONE);
  			  List<HashMap<String,Object>> temDataList = parseFavImageListJSON(result);
  			  if (temDataList == null) {
  				  onPageFailed();
  				  return;
  			  }
  			  Log.d("test_favtemDataList=====>>>>>", temDataList.toString());
  			  if (page == 1) {
  				  dataList.clear();
  			  }
  			  if (temDataList.size() != 0) {
  				  for(int i = 0; i < temDataList.size(); i++){
  					  dataList.add(temDataList.get(i));
  				  }
  				  adapter.notifyDataSetChanged();
  			  } else {
  				  Toast.makeText(ImageActivity.this, "没有更多效果图了", Toast.LENGTH_SHORT).show();
  			  }
  			  onLoad();
  		  }
  		  @Override
  		  public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
  			  onPageFailed();
  		  }
  	  });
	}
	
	//*********************加载城市信息*****************************
	private	List<HashMap<String, String>>   parseJSONCity(JSONObject result){
		
		List<HashMap<String, String>> jsonCityList = new ArrayList<HashMap<String, String>>();
		
			JSONArray  jsonCityResult;
			
			try {
				jsonCityResult = (JSONArray) result.get("data");
				
				 for(int i = 0; i < jsonCityResult.length(); i++) {

					    JSONObject item = jsonCityResult.getJSONObject(i);
					    
					    HashMap<String, String> citymap = new HashMap<String, String>();
		                
					    String cityid	= (String) item.get("cityid");
					    String cityName = (String) item.get("simpname");
					    citymap.put("cityid", cityid);
					    citymap.put("simpname", cityName);
					    
					    jsonCityList.add(citymap);    //把每次循环放进去map集合
					    
				  }
				 return jsonCityList;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		return null;
	}
	
	/**
	 * Reads versionName from the package manager for this context's package. Returns "" when the
	 * name is null or empty, or when the lookup throws (the exception is logged). The result is
	 * sent as "version" with every request.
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
