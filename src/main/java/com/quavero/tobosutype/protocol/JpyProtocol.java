/*
 * Builds request URLs for listing and filter endpoints under KBaseUrl, sends them asynchronously
 * through SingleHttpClient, and turns the JSON replies into lists of string-keyed maps. Each
 * public Get method stores the caller's MDataUpdateNotify in iObserverMap under a fixed request id
 * and passes this object as the callback. When the reply arrives, onComplete takes that observer
 * out and puts it in iObserver. It then either reports a non-200 status or calls the matching
 * Parse method, which reads iObserver and delivers the list with code 1. If a Parse method fails,
 * onComplete reports its -1001 instead. The class is used as a lazily created singleton that
 * Destroy tears down.
 */
package com.quavero.tobosutype.protocol;

import android.util.Log;

import com.quavero.tobosutype.http.CustomHttpRequest;
import com.quavero.tobosutype.http.IHttpCallback;
import com.quavero.tobosutype.http.SingleHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JpyProtocol implements IHttpCallback{
	public static final String KBaseUrl="https://www.tobosu.com/";
	/**
	 * Request ids are both the keys of iObserverMap and the switch labels in onComplete; 1008,
	 * 1009 and 1010 have no case there.
	 */
	public final static int KRequestIdGetImageList = 1001;
	public final static int KRequestIdGetHuxing = 1002;
	public final static int KRequestIdGetFengge = 1003;
	public final static int KRequestIdGetArea = 1004;
	public final static int KRequestIdGetColor = 1005;
	public final static int KRequestIdGetDecorateList = 1006;
	public final static int KRequestIdGetDistrict = 1007;
	public final static int KRequestIdGetCategory = 1008;
	public final static int KRequestIdGetDetailImageList = 1009;
	public final static int KRequestIdGetDecorateLogoList = 1010;
	public static int sInnerTodayDiscountIndex = 1;
	public static int sOuterTodayDiscountIndex = 1;
	/**
	 * The only counter the methods here change, and all request types share it: a Get with aReset
	 * true sets it to 1, and each successful Parse adds iPageSize - 1, so 1 becomes 21, then 41.
	 */
	public static int sTimeDiscountIndex = 1;
	public static int sProductCommentIndex = 1;
	public static int sSearchProductIndex = 1;
	private static JpyProtocol iInstance = null;
    /**
     * Creates the instance on the first call and returns that same one until Destroy clears it;
     * the null check has no locking.
     */
    public static JpyProtocol GetInstance() {
		if (iInstance == null) {
			iInstance = new JpyProtocol();
		}
		return iInstance;
	}
	/**
	 * Receives the request id, an error code (1 on success, otherwise the HTTP status or -1001)
	 * and a list of maps or null; its boolean result is never read by this class.
	 */
	public interface MDataUpdateNotify {
		public boolean OnNewDataArrived(int aRequestId, int aErrCode, Object aResultObj);
	}
	/**
	 * Stops the shared request thread and clears the map before releasing the instance, so a reply
	 * that still reaches this instance's onComplete finds no observer and is dropped.
	 */
	public static void Destroy() {
		if (iInstance != null) {
			SingleHttpClient.Instance().StopRequestThread();
			iInstance.iObserverMap.clear();
			iInstance = null;
		}
	}
	/**
	 * Observer of the reply being handled; onComplete sets it before calling any Parse method, and
	 * the Parse methods read it instead of taking it as an argument.
	 */
	private MDataUpdateNotify iObserver;
	/**
	 * Id of the most recent Get call; it is only used while that call builds its request.
	 */
	private int iRequestId;
	/**
	 * Holds one observer per request id. If the same Get is called twice before a reply, the newer
	 * observer replaces the older one; the first reply goes to the newer observer, and a later
	 * reply finds none.
	 */
	private HashMap<Integer, MDataUpdateNotify> iObserverMap = new HashMap<Integer, MDataUpdateNotify>();
	/**
	 * Only serves as the step for sTimeDiscountIndex; the page size sent to the server comes from
	 * the caller's pageNum argument.
	 */
	private int iPageSize = 21;
	/**
	 * A filter equal to "0" is left out of the query; every string argument must be non-null
	 * because equals is called on it.
	 */
	public void GetImageList(boolean aReset, MDataUpdateNotify aObserver,int count,String pageNum,String token,String layout_id,String style_id,String area_id,String sort) {
		if (aReset){
			sTimeDiscountIndex = 1;
		}
		iRequestId = KRequestIdGetImageList;
		iObserverMap.remove(iRequestId);
		iObserverMap.put(iRequestId, aObserver);
		StringBuilder vGetUrl = new StringBuilder(KBaseUrl);
		vGetUrl.append("tapp/impression/get_list?");
		// token is appended without a leading "&", so when token is "0" the query starts with "&",
		// e.g. get_list?&layout_id=3&page=2&per_num=21.
		if(!token.equals("0")){
			vGetUrl.append("token="+token);
		}
		if(!layout_id.equals("0")){
			vGetUrl.append("&layout_id="+layout_id);
		}
		if(!style_id.equals("0")){
			vGetUrl.append("&style_id="+style_id);
		}
		if(!area_id.equals("0")){
			vGetUrl.append("&area="+area_id);
		}
		if(!sort.equals("0")){
			vGetUrl.append("&sort="+sort);
		}
		// page and per_num are always sent, even when every filter is "0".
		vGetUrl.append("&page="+count);
		vGetUrl.append("&per_num="+pageNum);
		Log.d("url_GetImageList",vGetUrl.toString());


		// Returns at once; the reply comes back through onComplete under KRequestIdGetImageList.
		SingleHttpClient.Instance().doAsyncRequest(new CustomHttpRequest(iRequestId, vGetUrl.toString(), this), true);
	}
	/**
	 * Expects an object with a "data" array whose items hold id, index_image_url, check_time,
	 * title and a com_info object; a missing key or wrong type throws, is caught, and leaves the
	 * -1001 that onComplete forwards.
	 */
	private int ParseImageList(String aData) {
		int vRet = -1001;
		if ((aData != null) && (aData.length() > 0)) {
			try {

				List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				JSONArray jArray = new JSONObject(aData).getJSONArray("data");
				for(int i = 0;i<jArray.length();i++){
					HashMap<String, Object> dataMap = new HashMap<String, Object>();
					JSONObject dataObject = jArray.getJSONObject(i);
					dataMap.put("id", dataObject.getString("id"));
					dataMap.put("index_image_url", dataObject.getString("index_image_url"));
					dataMap.put("check_time", dataObject.getString("check_time"));
					dataMap.put("title", dataObject.getString("title"));
					JSONObject comObject = dataObject.getJSONObject("com_info");
					dataMap.put("comsimpname", comObject.getString("comsimpname"));
					dataMap.put("logosmall", comObject.getString("logosmall"));
					dataMap.put("certification", comObject.getString("certification"));
					dataMap.put("jjb_logo", comObject.getString("jjb_logo"));
					list.add(dataMap);
				}
				Log.d("test_ParseImageList", list.toString());
				sTimeDiscountIndex += (iPageSize - 1);
				// The observer is called inside the try, so an exception it throws is caught here
				// too, and onComplete then sends it -1001 after the list.
				if (iObserver != null) {
					iObserver.OnNewDataArrived(KRequestIdGetImageList, 1, list);
				}
				vRet = 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return vRet;
	}
	
	/**
	 * Fetches one option list by classid (9 here, 7 in GetFengge, 12 in GetArea); the reply is
	 * handled by ParseHuxing.
	 */
	public void GetHuxing(boolean aReset, MDataUpdateNotify aObserver) {
		if (aReset){
			sTimeDiscountIndex = 1;
		}
		iRequestId = KRequestIdGetHuxing;
		iObserverMap.remove(iRequestId);
		iObserverMap.put(iRequestId, aObserver);
		StringBuilder vGetUrl = new StringBuilder(KBaseUrl);
		vGetUrl.append("tapp/impression/style?version=1.0&device=android&classid=9");

		Log.d("url_GetHuxing",vGetUrl.toString());

		SingleHttpClient.Instance().doAsyncRequest(new CustomHttpRequest(iRequestId, vGetUrl.toString(), this), true);
	}
	/**
	 * Puts an entry with id "0" first, the value the list Get methods treat as no filter, then one
	 * map per item of the "data" array; an empty array still yields that single entry and success.
	 */
	private int ParseHuxing(String aData) {
		int vRet = -1001;
		if ((aData != null) && (aData.length() > 0)) {
			try {

				HashMap<String, Object>addMap = new HashMap<String, Object>();
				addMap.put("id", "0");
				addMap.put("class_name", "不限");

				JSONArray jArray = new JSONObject(aData).getJSONArray("data");
				List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list.add(addMap);
				if (jArray.length() != 0){

					for(int i = 0;i<jArray.length();i++){
						JSONObject dataObject = jArray.getJSONObject(i);
						HashMap<String, Object> dataMap = new HashMap<String, Object>();
						// get keeps each JSON value's own type, so server ids may be numbers while
						// the first entry's id is the string "0".
						dataMap.put("id", dataObject.get("id"));
						dataMap.put("class_name", dataObject.get("class_name"));
						list.add(dataMap);
					}
					Log.d("test_ParseHuxing", list.toString());
				}
				sTimeDiscountIndex += (iPageSize - 1);
				if (iObserver != null) {
					iObserver.OnNewDataArrived(KRequestIdGetHuxing, 1, list);
				}
				vRet = 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return vRet;
	}
	
	/**
	 * Same flow as GetHuxing with classid 7; the reply is handled by ParseFengge.
	 */
	public void GetFengge(boolean aReset, MDataUpdateNotify aObserver) {
		if (aReset){
			sTimeDiscountIndex = 1;
		}
		iRequestId = KRequestIdGetFengge;
		iObserverMap.remove(iRequestId);
		iObserverMap.put(iRequestId, aObserver);
		StringBuilder vGetUrl = new StringBuilder(KBaseUrl);
		vGetUrl.append("tapp/impression/style?classid=7&version=1.0&device=android");
		Log.d("url_GetFengge",vGetUrl.toString());

		SingleHttpClient.Instance().doAsyncRequest(new CustomHttpRequest(iRequestId, vGetUrl.toString(), this), true);
	}
	
	/**
	 * Same steps as ParseHuxing, except that the observer receives KRequestIdGetFengge.
	 */
	private int ParseFengge(String aData) {

		int vRet = -1001;

		if ((aData != null) && (aData.length() > 0)) {
			try {
				HashMap<String, Object>addMap = new HashMap<String, Object>();
				addMap.put("id", "0");
				addMap.put("class_name", "不限");

				JSONArray jArray = new JSONObject(aData).getJSONArray("data");
				List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list.add(addMap);
				if (jArray.length() != 0){

					for(int i = 0;i<jArray.length();i++){
						JSONObject dataObject = jArray.getJSONObject(i);

						HashMap<String, Object> dataMap = new HashMap<String, Object>();
						dataMap.put("id", dataObject.get("id"));
						dataMap.put("class_name", dataObject.get("class_name"));
						list.add(dataMap);
					}
					Log.d("test_ParseFengge", list.toString());
				}
				sTimeDiscountIndex += (iPageSize - 1);
				if (iObserver != null) {
					iObserver.OnNewDataArrived(KRequestIdGetFengge, 1, list);
				}
				vRet = 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return vRet;
	}
	
	/**
	 * Same flow with classid 12; the reply is handled by ParseArea.
	 */
	public void GetArea(boolean aReset, MDataUpdateNotify aObserver) {
		if (aReset){
			sTimeDiscountIndex = 1;
		}
		iRequestId = KRequestIdGetArea;
		iObserverMap.remove(iRequestId);
		iObserverMap.put(iRequestId, aObserver);
		StringBuilder vGetUrl = new StringBuilder(KBaseUrl);
		vGetUrl.append("tapp/impression/style?classid=12&version=1.0&device=android");
		Log.d("url_GetArea",vGetUrl.toString());
		SingleHttpClient.Instance().doAsyncRequest(new CustomHttpRequest(iRequestId, vGetUrl.toString(), this), true);
	}
	/**
	 * Same shape as ParseHuxing, delivered under KRequestIdGetArea.
	 */
	private int ParseArea(String aData) {

		int vRet = -1001;
		if ((aData != null) && (aData.length() > 0)) {
			try {
				HashMap<String, Object>addMap = new HashMap<String, Object>();
				addMap.put("id", "0");
				addMap.put("class_name", "不限");

				JSONArray jArray = new JSONObject(aData).getJSONArray("data");
				List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list.add(addMap);
				if (jArray.length() != 0){

					for(int i = 0;i<jArray.length();i++){
						JSONObject dataObject = jArray.getJSONObject(i);

						HashMap<String, Object> dataMap = new HashMap<String, Object>();
						dataMap.put("id", dataObject.get("id"));
						dataMap.put("class_name", dataObject.get("class_name"));
						list.add(dataMap);
					}
					Log.d("test_ParseArea", list.toString());
				}
				sTimeDiscountIndex += (iPageSize - 1);
				if (iObserver != null) {
					iObserver.OnNewDataArrived(KRequestIdGetArea, 1, list);
				}
				vRet = 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return vRet;
	}
	
	/**
	 * Uses the tapi path instead of tapp and sends no query parameters.
	 */
	public void GetColor(boolean aReset, MDataUpdateNotify aObserver) {
		if (aReset){
			sTimeDiscountIndex = 1;
		}
		iRequestId = KRequestIdGetColor;
		iObserverMap.remove(iRequestId);
		iObserverMap.put(iRequestId, aObserver);
		StringBuilder vGetUrl = new StringBuilder(KBaseUrl);
	    vGetUrl.append("tapi/impression/options_tc_color?");
		Log.d("url",vGetUrl.toString());
		SingleHttpClient.Instance().doAsyncRequest(new CustomHttpRequest(iRequestId, vGetUrl.toString(), this), true);
	}
	
	/**
	 * Unlike the other option parsers, expects the body itself to be a JSON array rather than an
	 * object with a "data" key; an object body throws and yields -1001.
	 */
	private int ParseColor(String aData) {

		int vRet = -1001;

		if ((aData != null) && (aData.length() > 0)) {
			try {
				HashMap<String, Object>addMap = new HashMap<String, Object>();
				addMap.put("id", "0");
				addMap.put("class_name", "不限");

				JSONArray jArray = new JSONArray(aData);
				final List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list.add(addMap);
				if (jArray.length() != 0) {
					for(int i = 0;i<jArray.length();i++){
						JSONObject dataObject = jArray.getJSONObject(i);
						final HashMap<String, Object> dataMap = new HashMap<String, Object>();
						dataMap.put("id", dataObject.get("id"));
						dataMap.put("class_name", dataObject.get("class_name"));
						list.add(dataMap);

					}
					Log.d("test_ParseColor", list.toString());
				}
				sTimeDiscountIndex += (iPageSize - 1);
				if (iObserver != null) {
					iObserver.OnNewDataArrived(KRequestIdGetColor, 1, list);
				}
				vRet = 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return vRet;
	}

	/**
	 * Calls the same company_list endpoint as GetDecorateList, but with no parameters, and
	 * ParseDistrict keeps only the district array from the reply.
	 */
	public void GetDistrict(boolean aReset, MDataUpdateNotify aObserver) {
		if (aReset){
			sTimeDiscountIndex = 1;
		}
		iRequestId = KRequestIdGetDistrict;
		iObserverMap.remove(iRequestId);
		iObserverMap.put(iRequestId, aObserver);
		StringBuilder vGetUrl = new StringBuilder(KBaseUrl);
		vGetUrl.append("tapp/company/company_list?");
		Log.d("url",vGetUrl.toString());
		SingleHttpClient.Instance().doAsyncRequest(new CustomHttpRequest(iRequestId, vGetUrl.toString(), this), true);
	}

	/**
	 * Reads data.district and puts districtid "0" first, the value GetDecorateList treats as no
	 * district filter.
	 */
	private int ParseDistrict(String aData) {
		int ret = -1001;
		if ((aData != null) && (aData.length() > 0)) {
			try {
				HashMap<String, Object>addMap = new HashMap<String, Object>();
				addMap.put("districtid", "0");
				addMap.put("districtname", "全部区域");
				List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				JSONArray jArray = new JSONObject(aData).getJSONObject("data").getJSONArray("district");
				list.add(addMap);
				if (jArray.length() != 0){

					for(int i = 0;i<jArray.length();i++){
						JSONObject dataObject = jArray.getJSONObject(i);
						HashMap<String, Object> dataMap = new HashMap<String, Object>();
						dataMap.put("districtid", dataObject.get("districtid"));
						dataMap.put("districtname", dataObject.get("districtname"));
						list.add(dataMap);
					}
					Log.d("test_ParseDistrict", list.toString());
				}
				sTimeDiscountIndex += (iPageSize - 1);
				if (iObserver != null) {
					iObserver.OnNewDataArrived(KRequestIdGetDistrict, 1, list);
				}
				ret = 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

		/**
		 * Uses the same "0" skip rule as GetImageList, and city carries no "&". With city, lat,
		 * lng, category_id and sort_id all "0", district_id "5", count 1 and pageNum "10", the URL
		 * ends company_list?&district_id=5&page=1&pageSize=10.
		 */
		public void GetDecorateList(boolean aReset, MDataUpdateNotify aObserver,int count,String pageNum,String city,String lat,String lng,String district_id,String category_id,String sort_id) {
		if (aReset){
			sTimeDiscountIndex = 1;
		}
		iRequestId = KRequestIdGetDecorateList;
		iObserverMap.remove(iRequestId);
		iObserverMap.put(iRequestId, aObserver);
		StringBuilder vGetUrl = new StringBuilder(KBaseUrl);
		vGetUrl.append("tapp/company/company_list?");
		if(!city.equals("0")){
			vGetUrl.append("city="+city);
		}
		if(!lat.equals("0")){
			vGetUrl.append("&lat="+lat);
		}
		if(!lng.equals("0")){
			vGetUrl.append("&lng="+lng);
		}
		if(!district_id.equals("0")){
			vGetUrl.append("&district_id="+district_id);
		}
		if(!category_id.equals("0")){
			vGetUrl.append("&category_id="+category_id);
		}
		if(!sort_id.equals("0")){
			vGetUrl.append("&sort_id="+sort_id);
		}
		vGetUrl.append("&page="+count);
		vGetUrl.append("&pageSize="+pageNum);
		Log.d("url_GetDecorateList",vGetUrl.toString());

		SingleHttpClient.Instance().doAsyncRequest(new CustomHttpRequest(iRequestId, vGetUrl.toString(), this), true);
	}

	/**
	 * Expects data.com, an array of company objects; every listed key must be present because
	 * getString throws otherwise, and any exception leaves -1001.
	 */
	private int ParseDecorateList(String aData) {
		Log.d("url_GetDecorateList=====",aData);
		int ret = -1001;
		if ((aData != null) && (aData.length() > 0)) {
			try {

				List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				JSONArray jArray = new JSONObject(aData).getJSONObject("data").getJSONArray("com");
				for(int i = 0;i<jArray.length();i++){
					HashMap<String, Object> dataMap = new HashMap<String, Object>();
					JSONObject dataObject = jArray.getJSONObject(i);
					dataMap.put("comid", dataObject.getString("comid"));
					dataMap.put("comsimpname", dataObject.getString("comsimpname"));
					dataMap.put("logosmall", dataObject.getString("logosmall"));
					dataMap.put("districtid", dataObject.getString("districtid"));
					dataMap.put("certification", dataObject.getString("certification"));
					dataMap.put("jjb_logo", dataObject.getString("jjb_logo"));
					dataMap.put("dis", dataObject.getString("dis"));
					list.add(dataMap);
				}
				Log.d("test_ParseDecorateList", list.toString());
				sTimeDiscountIndex += (iPageSize - 1);
				if (iObserver != null) {
					iObserver.OnNewDataArrived(KRequestIdGetDecorateList, 1, list);
				}
				ret = 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	
	/**
	 * Progress reports are ignored.
	 */
	public void onUpdate(int aRequestId, int aTotalSize, int aCompleteSize) {
	}

	/**
	 * Called by SingleHttpClient when a request ends; removing the observer means a second reply
	 * for the same id finds none and is dropped.
	 */
	public void onComplete(int aRequestId, int aErrCode, Object aResult) {
		// Sets the shared field that the Parse methods read, so it must happen before the switch.
		iObserver = iObserverMap.remove(aRequestId);
		if (iObserver != null) {
			// anything other than HTTP 200 is reported to the observer as an error code
			if (aErrCode != 200) {
				Log.d("test onComplete", "errcode-1: = " + aErrCode + " request id = " + aRequestId);
				iObserver.OnNewDataArrived(aRequestId, aErrCode, null);
			}
			else {
				// Starts at 1, so an id without a case (1008, 1009, 1010) counts as handled: its
				// observer is removed but never called.
				int vRet = 1;
				switch (aRequestId) {
					case KRequestIdGetImageList:
						// On status 200 aResult must be a String body; the cast runs outside the
						// parsers' try block.
						vRet = ParseImageList((String)aResult);
						break;
					case KRequestIdGetFengge:
						vRet = ParseFengge((String)aResult);
						break;
					case KRequestIdGetHuxing:
						vRet = ParseHuxing((String)aResult);
						break;
					case KRequestIdGetColor:
						vRet = ParseColor((String)aResult);
						break;
					case KRequestIdGetArea:
						vRet = ParseArea((String)aResult);
						break;
					case KRequestIdGetDecorateList:
						vRet = ParseDecorateList((String)aResult);
						break;
					case KRequestIdGetDistrict:
						vRet = ParseDistrict((String)aResult);
						break;


				}
				// Parsers report success themselves, so only a failure code is sent here, with a
				// null result.
				if ((vRet != 1) && (iObserver != null)) {
					iObserver.OnNewDataArrived(aRequestId, vRet, null);
				}
			}
		}
	}

}
