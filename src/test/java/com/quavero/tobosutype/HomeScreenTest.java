/*
 * Tests the home tab of MainActivity as a user reaches it from launch: the banner, the city from
 * location and from the picker, location shutdown when the app closes, the type grid, the style
 * pager and the shortcuts. Tests launch through the manifest and then work with FirstActivity as
 * MainActivity's current tab activity. Helpers open the city picker and return its result through
 * MainActivity's dispatchActivityResult, check which tab is current, and read list rows and pager
 * dots as short strings. Tests that expect a located city first set the location.city system
 * property, which clearLocation removes afterwards.
 */
package com.quavero.tobosutype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.ComponentCaller;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quavero.tobosutype.global.MyApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The home screen's features, as a user reaches them from the launcher. */
public class HomeScreenTest extends AppTestCase {

	@After
	public void clearLocation() {
		// System properties live for the whole JVM, so an unremoved city would carry over into
		// later tests.
		System.clearProperty("location.city");
	}

	/** Tapped while the backend still holds its reply, the banner says so; then it shows the newest special and opens it. */
	@Test
	public void bannerShowsNewestSpecialAndOpensIt() throws Exception {
		FirstActivity home;
		// The launch and the tap both run while this test holds the monitor of the BackendServer
		// class, as loaded by the system class loader. Inside this block the tap is expected to
		// find no data yet and to start no activity.
		synchronized (Class.forName("stubs.backend.BackendServer", false, ClassLoader.getSystemClassLoader())) {
			home = (FirstActivity) launch().getCurrentActivity();
			home.findViewById(R.id.first_imageview_firstcheckness).performClick();
			assertEquals("数据还没有加载完!", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(home).getNextStartedActivity());
		}
		ImageView banner = (ImageView) home.findViewById(R.id.first_imageview_firstcheckness);
		waitFor(() -> banner.getDrawable() instanceof BitmapDrawable);
		assertEquals("小户型也能住出大空间", text(home, R.id.first_textview_title));
		Bitmap picture = ((BitmapDrawable) banner.getDrawable()).getBitmap();
		assertEquals(40, picture.getWidth());
		// The expected pixel is opaque black OR the low 24 bits of the hash of "sp3a.png"; because
		// & binds tighter than |, the hash is masked before it is combined with the alpha.
		assertEquals(0xff000000 | "sp3a.png".hashCode() & 0xffffff, picture.getPixel(20, 15));

		banner.performClick();
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(DetailFirstImageChecknessActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("3", detail.getStringExtra("id"));
		assertEquals("小户型也能住出大空间", detail.getStringExtra("title"));
	}

	/** The located city shows and is kept; the picker lists the backend's cities; back changes nothing. */
	@Test
	public void cityComesFromLocationAndThePicker() throws Exception {
		System.setProperty("location.city", "北京");
		MainActivity main = launch();
		FirstActivity home = (FirstActivity) main.getCurrentActivity();
		waitFor(() -> "北京".equals(text(home, R.id.first_city)));

		// The first visit leaves by the back button and must keep 北京; the second picks a row.
		SelectCtiyActivity picker = openPicker(main, home);
		picker.findViewById(R.id.city_title_back).performClick();
		returnFromPicker(main, home, picker);
		assertEquals("北京", text(home, R.id.first_city));
		assertEquals("北京", savedCity());

		picker = openPicker(main, home);
		ListView cities = (ListView) picker.findViewById(R.id.citys_list);
		// Position 2 is 上海 in the picker's order 深圳, 北京, 上海, 广州.
		cities.performItemClick(cities.getChildAt(2), 2, cities.getItemIdAtPosition(2));
		returnFromPicker(main, home, picker);
		assertEquals("上海", text(home, R.id.first_city));
		assertEquals("上海", savedCity());
	}

	/** Closing the app stops the location client, so a later fix reaches no screen. */
	@Test
	public void closingStopsLocation() throws Exception {
		System.setProperty("location.city", "北京");
		// The controller is kept, unlike in launch(), so the test can drive pause, stop and
		// destroy itself.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		FirstActivity home = (FirstActivity) main.get().getCurrentActivity();
		waitFor(() -> "北京".equals(text(home, R.id.first_city)));
		main.pause().stop().destroy();
		System.setProperty("location.city", "上海");
		// A fix is requested after destroy and the looper is idled so any delivery would run; the
		// city must still read 北京.
		MyApplication.getInstance().mLocationClient.requestLocation();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("北京", text(home, R.id.first_city));
	}

	/** A type cell opens the images tab with that type marked and only its images listed. */
	@Test
	public void typeCellOpensImagesOfThatType() throws Exception {
		MainActivity main = launch();
		GridView grid = (GridView) main.getCurrentActivity().findViewById(R.id.first_gridView);
		// 17 cells; the first cell's map carries the style 小户型.
		assertEquals(17, grid.getCount());
		assertEquals("小户型", ((Map<?, ?>) grid.getItemAtPosition(0)).get("style"));

		grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
		ImageActivity images = imagesTab(main);
		assertMarked(images, R.id.textView_huxing, "小户型");
		// The filtered rows arrive asynchronously, so the test waits for the exact id list.
		waitFor(() -> rows(images).equals(Arrays.asList("1001", "1002", "1003")));
	}

	/** Dots (a real tap) and swipes turn the style pages and light their dot; a picture opens its style's images. */
	@Test
	public void stylePagerTurnsAndOpensImagesOfAStyle() throws Exception {
		MainActivity main = launch();
		FirstActivity home = (FirstActivity) main.getCurrentActivity();
		ViewPager pager = (ViewPager) home.findViewById(R.id.first_viewPager);
		LinearLayout dots = (LinearLayout) home.findViewById(R.id.layout_first);
		List<View> pages = ((FirstActivity.MyPagerAdapter) pager.getAdapter()).list;
		assertEquals(4, pages.size());
		for (View page : pages) {
			for (int id : new int[] { R.id.imageView1, R.id.imageView2, R.id.imageView3 }) {
				assertTrue(page.findViewById(id) instanceof ImageView);
			}
		}
		assertEquals("*...", lit(dots));

		View dot = dots.getChildAt(2);
		// A real DOWN and UP sent through dispatchTouchEvent, not performClick, so the dot's own
		// touch handling is what turns the pager.
		dot.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		dot.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, pager.getCurrentItem());
		assertEquals("..*.", lit(dots));
		// A page change made directly on the pager must also move the lit dot.
		pager.setCurrentItem(1);
		assertEquals(".*..", lit(dots));

		// Page 1's first picture is expected to filter by the style 简欧.
		pages.get(pager.getCurrentItem()).findViewById(R.id.imageView1).performClick();
		ImageActivity images = imagesTab(main);
		assertMarked(images, R.id.textView_fengge, "简欧");
		waitFor(() -> rows(images).equals(Arrays.asList("1003")));
	}

	/** The shortcuts open the free-quote page, the images tab and the companies of the city. */
	@Test
	public void shortcutsOpenFreeQuoteImagesAndCompanies() throws Exception {
		MainActivity main = launch();
		FirstActivity home = (FirstActivity) main.getCurrentActivity();
		assertEquals(0, main.getTabHost().getCurrentTab());
		assertTrue(((RadioButton) main.findViewById(R.id.main_tab_first)).isChecked());

		home.findViewById(R.id.layout_image).performClick();
		imagesTab(main);

		((RadioButton) main.findViewById(R.id.main_tab_first)).performClick();
		// The company shortcut switches to tab 2 and checks its radio button.
		home.findViewById(R.id.layout_company).performClick();
		assertEquals(2, main.getTabHost().getCurrentTab());
		assertTrue(((RadioButton) main.findViewById(R.id.main_tab_decorate)).isChecked());
		ListView companies = (ListView) main.getCurrentActivity().findViewById(R.id.decorate_listView_company);
		waitFor(() -> companies.getCount() == 4);
		List<Object> names = new ArrayList<Object>();
		for (int i = 0; i < 4; i++) {
			names.add(((Map<?, ?>) companies.getItemAtPosition(i)).get("comsimpname"));
		}
		assertEquals(Arrays.asList("名匠装饰", "安居装饰", "美家设计", "鹏城家装"), names);

		((RadioButton) main.findViewById(R.id.main_tab_first)).performClick();
		home.findViewById(R.id.layout_price).performClick();
		Intent free = shadowOf(home).getNextStartedActivity();
		assertEquals(FreeH5Activity.class.getName(), free.getComponent().getClassName());
		// The free-quote page is built from the started intent; the WebView shadow reports the
		// last URL it loaded.
		Activity page = Robolectric.buildActivity(FreeH5Activity.class, free).setup().get();
		assertEquals("http://m.decorhub.example/?channel=product&subchannel=android&chcode=android",
				shadowOf((WebView) page.findViewById(R.id.wv_free_h5)).getLastLoadedUrl());
	}

	private static SelectCtiyActivity openPicker(MainActivity main, FirstActivity home) {
		home.findViewById(R.id.first_city).performClick();
		// peek leaves the request queued, because returnFromPicker later takes it with
		// getNextStartedActivityForResult.
		IntentForResult request = shadowOf((Activity) main).peekNextStartedActivityForResult();
		assertEquals(SelectCtiyActivity.class.getName(), request.intent.getComponent().getClassName());
		// main is paused because the picker now covers it; returnFromPicker resumes it.
		instrumentation().callActivityOnPause(main);
		SelectCtiyActivity picker = Robolectric.buildActivity(SelectCtiyActivity.class, request.intent).setup().get();
		ListView cities = (ListView) picker.findViewById(R.id.citys_list);
		waitFor(() -> cities.getCount() == 4);
		List<Object> names = new ArrayList<Object>();
		for (int i = 0; i < 4; i++) {
			names.add(cities.getItemAtPosition(i));
		}
		assertEquals(Arrays.asList("深圳", "北京", "上海", "广州"), names);
		return picker;
	}

	/** Hands the picker's result to the tab that asked for it, as Android does, then resumes the app. */
	private static void returnFromPicker(MainActivity main, FirstActivity home, SelectCtiyActivity picker) {
		assertTrue(picker.isFinishing());
		IntentForResult request = shadowOf((Activity) main).getNextStartedActivityForResult();
		// The result goes to the home tab by passing its mEmbeddedID as the target. The arguments
		// must match the method's parameter types exactly, because ReflectionHelpers finds the
		// method by them.
		ReflectionHelpers.callInstanceMethod(main, "dispatchActivityResult",
				ClassParameter.from(String.class, ReflectionHelpers.getField(home, "mEmbeddedID")),
				ClassParameter.from(int.class, request.requestCode), ClassParameter.from(int.class, shadowOf(picker).getResultCode()),
				ClassParameter.from(Intent.class, shadowOf(picker).getResultIntent()),
				ClassParameter.from(ComponentCaller.class, null), ClassParameter.from(String.class, "ACTIVITY_RESULT"));
		// main is resumed only after the result has been delivered, in the same order as the real
		// return path.
		instrumentation().callActivityOnResume(main);
	}

	private static Instrumentation instrumentation() {
		return ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
	}

	private static ImageActivity imagesTab(MainActivity main) {
		// The images tab is index 1, and its radio button must be checked too.
		assertEquals(1, main.getTabHost().getCurrentTab());
		assertTrue(((RadioButton) main.findViewById(R.id.main_tab_image)).isChecked());
		return (ImageActivity) main.getCurrentActivity();
	}

	private static void assertMarked(ImageActivity images, int header, String name) {
		assertEquals(name, text(images, header));
		// A filter header counts as marked when it shows the picked name in red, 0xffff0000.
		assertEquals(0xffff0000, ((TextView) images.findViewById(header)).getCurrentTextColor());
	}

	private static List<String> rows(ImageActivity images) {
		ListView list = (ListView) images.findViewById(R.id.image_listView_company);
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// Header and footer positions of the list hold no map, so only data rows add an id.
			if (list.getItemAtPosition(i) instanceof Map) {
				ids.add(((Map<?, ?>) list.getItemAtPosition(i)).get("id").toString());
			}
		}
		return ids;
	}

	/**
	 * One character per dot, '*' when selected: "..*." means the third page.
	 */
	private static String lit(LinearLayout dots) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			s.append(dots.getChildAt(i).isSelected() ? '*' : '.');
		}
		return s.toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String savedCity() {
		// Returns null when no city has been saved.
		return RuntimeEnvironment.getApplication().getSharedPreferences("cityInfo", Context.MODE_PRIVATE).getString("cityName", null);
	}
}
