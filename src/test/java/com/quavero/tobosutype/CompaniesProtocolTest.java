/*
 * Tests the companies tab and JpyProtocol's request methods against the local BackendServer.
 * Recorder keeps each OnNewDataArrived call as a request id, error code and result, so a test can
 * check both how many callbacks an observer received and what they held.
 * listCallsHandTheParsedList drives a table in which each row's lambda issues one request; waitFor
 * then pumps the looper until the callback lands, and join flattens the returned list of maps by
 * the row's colon-separated keys. The other tests cover error codes and the Destroy then
 * GetInstance lifecycle.
 */
package com.quavero.tobosutype;

import static com.quavero.tobosutype.protocol.JpyProtocol.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quavero.tobosutype.protocol.JpyProtocol;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class CompaniesProtocolTest extends AppTestCase {

	static class Recorder implements JpyProtocol.MDataUpdateNotify {
		final List<Object[]> calls = new ArrayList<Object[]>();

		/**
		 * Records every call, including repeats, so a test can assert an exact count such as one
		 * callback per request.
		 */
		public boolean OnNewDataArrived(int aRequestId, int aErrCode, Object aResultObj) {
			calls.add(new Object[] { aRequestId, aErrCode, aResultObj });
			return true;
		}
	}

	/** The companies tab lists the saved city's companies with name and logo; a row opens that company. */
	@Test
	public void companiesTabListsSavedCityAndOpensCompany() throws Exception {
		MainActivity main = launch();
		((RadioButton) main.findViewById(R.id.main_tab_decorate)).performClick();
		DecorateActivity tab = (DecorateActivity) main.getCurrentActivity();
		// The tab is expected to fall back to the saved city 深圳 when no other city has been set.
		assertEquals("深圳", tab.getSharedPreferences("cityInfo", Context.MODE_PRIVATE).getString("cityName", null));
		ListView list = (ListView) tab.findViewById(R.id.decorate_listView_company);
		// The wait covers the fourth row's logo as well as the row count, because logos can arrive
		// after the rows are drawn.
		waitFor(() -> list.getChildCount() == 4 && logoLoaded(list.getChildAt(3)));
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			names.append(((TextView) list.getChildAt(i).findViewById(R.id.item_decorate_name)).getText()).append(' ');
			assertTrue("logo of row " + i, logoLoaded(list.getChildAt(i)));
		}
		assertEquals("名匠装饰 安居装饰 美家设计 鹏城家装 ", names.toString());

		// Position 1 is the second company, 安居装饰, whose comid in the table below is 12.
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DecorateDetailActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("12", started.getStringExtra("comid"));
		DecorateDetailActivity detail = Robolectric.buildActivity(DecorateDetailActivity.class, started).setup().get();
		TextView company = (TextView) detail.findViewById(R.id.decorate_detail_company);
		waitFor(() -> company.getText().length() > 0);
		assertEquals("安居装饰", company.getText().toString());

		((RadioButton) main.findViewById(R.id.main_tab_first)).performClick();
		main.getCurrentActivity().findViewById(R.id.layout_company).performClick();
		assertTrue(main.getCurrentActivity() instanceof DecorateActivity);
		assertTrue(((RadioButton) main.findViewById(R.id.main_tab_decorate)).isChecked());
	}

	private static boolean logoLoaded(View row) {
		Drawable d = ((ImageView) row.findViewById(R.id.item_decorate_logo)).getDrawable();
		// A logo counts as loaded only once the ImageView holds a bitmap 40 px wide.
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 40;
	}

	/** Each list call hands its observer the list parsed from the stand-in's reply, with code 1. */
	@Test
	public void listCallsHandTheParsedList() {
		JpyProtocol p = JpyProtocol.GetInstance();
		// Columns: expected request id, the call, the keys for join, and the expected joined
		// string.
		Object[][] table = {
				{ KRequestIdGetImageList, call(o -> p.GetImageList(true, o, 2, "4", "0", "0", "0", "0", "0")), "id",
						"1004 1005 1006 1007" },
				{ KRequestIdGetImageList, call(o -> p.GetImageList(true, o, 1, "5", "tok-10001", "59", "0", "0", "0")), "id",
						"1001 2001 1002 1003" },
				{ KRequestIdGetImageList, call(o -> p.GetImageList(true, o, 1, "5", "0", "0", "48", "0", "0")),
						"id:title:comsimpname:certification:jjb_logo", "1002:地中海风情小户型:安居装饰:0:1 1004:地中海风格别墅:名匠装饰:1:1" },
				{ KRequestIdGetImageList, call(o -> p.GetImageList(true, o, 1, "5", "0", "0", "0", "81", "0")), "id",
						"1001 1003 1010 1014" },
				{ KRequestIdGetImageList, call(o -> p.GetImageList(true, o, 1, "3", "0", "0", "0", "0", "1")), "id",
						"1006 1013 1003" },
				{ KRequestIdGetHuxing, call(o -> p.GetHuxing(false, o)), "id:class_name",
						"0:不限 59:小户型 60:套房 61:别墅 62:公寓 63:小面积 64:小平米 65:复式 66:楼房 67:大户型 68:跃层 69:庭院 70:错层 71:四合院"
								+ " 931:一居室 932:二居室 933:三居室 934:四居室" },
				{ KRequestIdGetFengge, call(o -> p.GetFengge(false, o)), "id:class_name",
						"0:不限 33:简欧 34:欧式 35:田园 36:简约 37:中式 38:现代简约 39:美式 40:新中式 41:日式 42:现代 43:新古典 44:东南亚"
								+ " 45:北欧 46:古典 47:混搭 48:地中海 49:工业风 50:宜家 51:后现代 52:现代欧式" },
				{ KRequestIdGetArea, call(o -> p.GetArea(false, o)), "id:class_name",
						"0:不限 81:60㎡以下 82:60-90㎡ 83:90-120㎡ 84:120-150㎡ 85:150㎡以上" },
				{ KRequestIdGetColor, call(o -> p.GetColor(false, o)), "id:class_name", "0:不限 1:白色 2:米色 3:灰色 4:原木色 5:蓝色" },
				{ KRequestIdGetDistrict, call(o -> p.GetDistrict(false, o)), "districtid:districtname",
						"0:全部区域 101:南山区 102:福田区 103:罗湖区 104:宝安区 201:朝阳区 202:海淀区 301:浦东新区 401:天河区" },
				{ KRequestIdGetDecorateList, call(o -> p.GetDecorateList(true, o, 1, "10", "深圳", "0", "0", "0", "0", "0")),
						"comid:comsimpname:logosmall", "11:名匠装饰:http://www.decor-app.example/img/logo11.png"
								+ " 12:安居装饰:http://www.decor-app.example/img/logo12.png 13:美家设计:http://www.decor-app.example/img/logo13.png"
								+ " 14:鹏城家装:http://www.decor-app.example/img/logo14.png" },
				{ KRequestIdGetDecorateList, call(o -> p.GetDecorateList(true, o, 1, "10", "深圳", "0", "0", "101", "0", "0")),
						"comid:districtid:certification:jjb_logo:dis", "11:101:1:1:2.5 13:101:1:0:5.1" },
				{ KRequestIdGetDecorateList, call(o -> p.GetDecorateList(true, o, 1, "10", "深圳", "22.5", "113.9", "0", "0", "1")),
						"comid", "12 11 13 14" },
				{ KRequestIdGetDecorateList, call(o -> p.GetDecorateList(true, o, 2, "3", "深圳", "0", "0", "0", "0", "0")),
						"comid", "14" },
		};
		for (Object[] row : table) {
			Recorder o = new Recorder();
			@SuppressWarnings("unchecked")
			Consumer<Recorder> c = (Consumer<Recorder>) row[1];
			c.accept(o);
			waitFor(() -> !o.calls.isEmpty());
			assertEquals(1, o.calls.size());
			assertEquals(row[0], o.calls.get(0)[0]);
			// The expected string is the failure message, so a failing assertion names its table
			// row.
			assertEquals(row[3].toString(), 1, o.calls.get(0)[1]);
			// Checks the parsed list's content, in order, against the expected string.
			assertEquals(row[3], join((List<?>) o.calls.get(0)[2], ((String) row[2]).split(":")));
		}
	}

	/**
	 * Identity method whose only purpose is to give each lambda a Consumer<Recorder> target type;
	 * a bare lambda inside an Object[] initializer would not compile.
	 */
	private static Consumer<Recorder> call(Consumer<Recorder> c) {
		return c;
	}

	/**
	 * Values are joined with ":" inside an item and with a space between items. With keys id:title
	 * and two maps {id=1,title=a} and {id=2,title=b} the result is "1:a 2:b"; a missing key adds
	 * "null".
	 */
	private static String join(List<?> list, String[] keys) {
		StringBuilder b = new StringBuilder();
		for (Object item : list) {
			for (int k = 0; k < keys.length; k++) {
				b.append(k == 0 ? (b.length() == 0 ? "" : " ") : ":").append(((Map<?, ?>) item).get(keys[k]));
			}
		}
		return b.toString();
	}

	/** A non-200 reply reaches the observer as that code, a body that does not parse as -1001; both with null data. The stale token goes over https, where the backend reads it. */
	@Test
	public void failedRepliesReachObserverAsErrorCodes() {
		JpyProtocol p = JpyProtocol.GetInstance();
		Recorder refused = new Recorder();
		// The token "expired" is one the backend refuses; the observer is expected to get -1001
		// and null data.
		p.GetImageList(true, refused, 1, "5", "expired", "0", "0", "0", "0");
		waitFor(() -> !refused.calls.isEmpty());
		assertEquals(1, refused.calls.size());
		assertEquals(KRequestIdGetImageList, refused.calls.get(0)[0]);
		assertEquals(-1001, refused.calls.get(0)[1]);
		assertNull(refused.calls.get(0)[2]);

		Recorder failed = new Recorder();
		p.GetHuxing(false, failed);
		// The failed reply with status 500 is handed to onComplete directly. Waiting for the later
		// GetArea reply gives any reply still due to failed time to arrive, so the size check
		// shows that only the forced 500 reached it.
		p.onComplete(KRequestIdGetHuxing, 500, null);
		Recorder later = new Recorder();
		p.GetArea(false, later);
		waitFor(() -> !later.calls.isEmpty());
		assertEquals(1, failed.calls.size());
		assertEquals(KRequestIdGetHuxing, failed.calls.get(0)[0]);
		assertEquals(500, failed.calls.get(0)[1]);
		assertNull(failed.calls.get(0)[2]);
	}

	/** Destroy stops the request thread and drops the observers; GetInstance then makes a new one that works. */
	@Test
	public void destroyStopsRequestsAndGetInstanceStartsAfresh() throws Exception {
		JpyProtocol old = JpyProtocol.GetInstance();
		Recorder dropped = new Recorder();
		old.GetHuxing(false, dropped);
		List<Thread> threads = new ArrayList<Thread>();
		// The request threads are found by their name, SingleHttpClient. Destroy must end each of
		// them within the 5 s join.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("SingleHttpClient") && t.isAlive()) {
				threads.add(t);
			}
		}
		assertFalse(threads.isEmpty());
		JpyProtocol.Destroy();
		for (Thread t : threads) {
			t.join(5000);
			assertFalse(t.isAlive());
		}
		// The main looper is drained first, so any queued delivery from before Destroy has already
		// run when dropped is checked.
		shadowOf(Looper.getMainLooper()).idle();
		// After Destroy the old instance must pass this reply to no observer.
		old.onComplete(KRequestIdGetHuxing, 500, null);
		assertTrue(dropped.calls.isEmpty());

		JpyProtocol fresh = JpyProtocol.GetInstance();
		assertNotSame(old, fresh);
		Recorder works = new Recorder();
		fresh.GetHuxing(false, works);
		waitFor(() -> !works.calls.isEmpty());
		assertEquals(1, works.calls.get(0)[1]);
		// 18 entries, the same count as the type list in listCallsHandTheParsedList.
		assertEquals(18, ((List<?>) works.calls.get(0)[2]).size());
	}
}
