/*
 * Starts every Activity declared in the app manifest through Robolectric and checks that each one
 * holds the views its code looks up. The expected view ids are kept in a map keyed by simple class
 * name. The map must have exactly as many entries as the manifest declares, so adding or removing
 * an Activity means updating it. All screens get the same set of Intent extras, so those that read
 * id, title or comid at creation find a value.
 */
package com.quavero.tobosutype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Every Activity in the manifest opens and holds the views that its code looks up. */
public class ScreensTest extends AppTestCase {

	@Test
	public void everyManifestActivityOpensWithItsViews() throws Exception {
		// The map is keyed by simple class name, as the loop looks entries up, so two Activities
		// with the same simple name would share one entry.
		Map<String, int[]> views = new HashMap<String, int[]>();
		views.put("MainActivity", new int[] { R.id.main_tab_group, R.id.main_tab_first, R.id.main_tab_image, R.id.main_tab_decorate });
		views.put("FirstActivity", new int[] { R.id.first_city, R.id.first_viewPager, R.id.layout_first, R.id.first_gridView,
				R.id.first_textview_title, R.id.first_imageview_firstcheckness, R.id.layout_price, R.id.layout_image, R.id.layout_company });
		views.put("ImageActivity", new int[] { R.id.linearlayout_huxing, R.id.linearlayout_fengge, R.id.linearlayout_square,
				R.id.linearlayout_new, R.id.page_loading, R.id.image_listView_company });
		views.put("DecorateActivity", new int[] { R.id.decorate_listView_company });
		views.put("SelectCtiyActivity", new int[] { R.id.citys_list, R.id.city_title_back });
		views.put("FreeH5Activity", new int[] { R.id.wv_free_h5 });
		views.put("LoginActivity", new int[] { R.id.login_username_edittext, R.id.login_pwd_edittext, R.id.login_dologin, R.id.login_back });
		views.put("NotLoginActivity", new int[] { R.id.notlogin_logo });
		views.put("DecorateDetailActivity", new int[] { R.id.decorate_detail_back, R.id.decorate_detail_company,
				R.id.decorate_detail_address, R.id.decorate_detail_introduce });
		views.put("ImageDetailActivity", new int[] { R.id.image_detail_back, R.id.image_detail_title, R.id.image_detail_layout });
		views.put("FreeActivity", new int[] { R.id.free_sampleView, R.id.free_back, R.id.free_editname, R.id.free_editphone, R.id.free_obtain });
		views.put("DetailFirstImageChecknessActivity", new int[] { R.id.detailLayout, R.id.first_imagecheckness_detail_back,
				R.id.first_imagecheckness_detail_sub, R.id.first_imagecheckness_detail_desc,
				R.id.first_imagecheckness_detail_imglayout, R.id.applyfor_submit });
		views.put("ApplyforSuccessActivity", new int[] { R.id.applyfor_back, R.id.applyfor_input_phone, R.id.applyfor_verif,
				R.id.applyfor_verif_obtain, R.id.applyfor_submit });
		views.put("BundleSuccessActivity", new int[] { R.id.bundlesuccess_back, R.id.bundlesuccess_desc });
		views.put("ChangeNickNameActivity", new int[] { R.id.changenickname_cancel, R.id.changenickname_save, R.id.editTextDeleteView,
				R.id.ed_username, R.id.img_del });

		// Reads the declared Activities from the package manager, which Robolectric fills from the
		// app manifest.
		ActivityInfo[] declared = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		// A count mismatch in either direction fails here; if the counts match but a name is
		// wrong, the null check below catches it.
		assertEquals(views.size(), declared.length);
		for (ActivityInfo info : declared) {
			// A fresh Intent for each Activity carries id, title and comid, so detail screens that
			// read these extras at creation get values.
			Intent intent = new Intent().putExtra("id", "3").putExtra("title", "t").putExtra("comid", "11");
			Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup().get();
			int[] ids = views.get(activity.getClass().getSimpleName());
			// The failure message names the Activity whose simple name has no entry in the map.
			assertNotNull(info.name, ids);
			for (int id : ids) {
				// getResourceEntryName turns the id back into its resource name, so a failure says
				// which view is missing.
				assertNotNull(info.name + " lacks " + activity.getResources().getResourceEntryName(id), activity.findViewById(id));
			}
		}
	}
}
