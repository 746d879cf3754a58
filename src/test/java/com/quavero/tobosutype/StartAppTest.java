/*
 * Launches the app through the inherited launch helper, waits for the home tab's banner title, and
 * prints the city, the banner and the grid's style values. It then clicks the tabs from last to
 * first, checking the current Activity and the tab index after each click.
 */
package com.quavero.tobosutype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;

/** Starts the app as Android would and prints the home screen; then visits each tab. */
public class StartAppTest extends AppTestCase {

	@Test
	public void launcherShowsHomeTabWithBannerAndSwitchesTabs() throws Exception {
		MainActivity main = launch();
		FirstActivity home = (FirstActivity) main.getCurrentActivity();
		TextView title = (TextView) home.findViewById(R.id.first_textview_title);
		// The title is filled in asynchronously, so the test waits for it before reading.
		waitFor(() -> title.getText().length() > 0);

		StringBuilder shown = new StringBuilder("Home screen\n  city: ")
				.append(((TextView) home.findViewById(R.id.first_city)).getText())
				.append("\n  banner: ").append(title.getText()).append("\n  types:");
		GridView grid = (GridView) home.findViewById(R.id.first_gridView);
		for (int i = 0; i < grid.getCount(); i++) {
			// Each grid item is a map, and its style value is appended to the printout.
			shown.append(' ').append(((java.util.Map<?, ?>) grid.getItemAtPosition(i)).get("style"));
		}
		System.out.println(shown);
		assertEquals("小户型也能住出大空间", title.getText().toString());

		int[] tabs = { R.id.main_tab_first, R.id.main_tab_image, R.id.main_tab_decorate };
		Class<?>[] screens = { FirstActivity.class, ImageActivity.class, DecorateActivity.class };
		// Starting from the home tab, going last to first makes every click a tab change and ends
		// back on the home tab at index 0.
		for (int i = tabs.length - 1; i >= 0; i--) {
			((RadioButton) main.findViewById(tabs[i])).performClick();
			assertTrue(screens[i].isInstance(main.getCurrentActivity()));
			assertEquals(i, main.getTabHost().getCurrentTab());
		}
	}
}
