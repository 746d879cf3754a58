/*
 * Hosts three tab activities in a TabHost and switches between them from a RadioGroup. The TABS
 * array maps each radio button id to a tab index in the order the tabs are added, so the two
 * orders must match. The host and group sit in static fields, which the static setTab and
 * setChecked methods use; these work only after onCreate has set the fields.
 */
package com.quavero.tobosutype;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TabHost;

public class MainActivity extends TabActivity {
	private static final int[] TABS = { R.id.main_tab_first, R.id.main_tab_image, R.id.main_tab_decorate };
	private static TabHost tabHost;
	private static RadioGroup radioGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("first").setIndicator("first")
				.setContent(new Intent(this, FirstActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("image").setIndicator("image")
				.setContent(new Intent(this, ImageActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("decorate").setIndicator("decorate")
				.setContent(new Intent(this, DecorateActivity.class)));
		tabHost.setCurrentTab(0);

		radioGroup = (RadioGroup) findViewById(R.id.main_tab_group);
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < TABS.length; i++) {
					// Only an id found in TABS whose button is currently checked switches the tab.
					// A cleared selection of -1 matches nothing.
					if (TABS[i] == checkedId && ((RadioButton) group.findViewById(checkedId)).isChecked()) {
						tabHost.setCurrentTab(i);
					}
				}
			}
		});
	}

	public static void setTab(int i) {
		tabHost.setCurrentTab(i);
	}

	/**
	 * check() fires the listener above, which also switches the tab. setTab alone leaves the radio
	 * buttons as they were.
	 */
	public static void setChecked(int i) {
		radioGroup.check(TABS[i]);
	}
}
