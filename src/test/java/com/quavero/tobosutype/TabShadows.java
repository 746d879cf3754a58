/*
 * Robolectric shadow classes, listed in robolectric.properties, that each replace the default
 * shadow for one framework type. Only methods marked @Implementation are intercepted; everything
 * else runs the real framework code.
 */
package com.quavero.tobosutype;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test configuration (robolectric.properties): lets the real TabActivity, TabHost and
 * LocalActivityManager code run, so that MainActivity's tabs create their Activities.
 */
public class TabShadows {
	@Implements(Activity.class)
	public static class RealParentActivity extends ShadowActivity {
		@Implementation
		protected Activity getParent() {
			// Returns the real mParent field, so Activities hosted by the tab host report their
			// parent Activity as set by the framework.
			return ReflectionHelpers.getField(realActivity, "mParent");
		}
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends RealParentActivity {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealParentActivity {
	}

	/**
	 * An empty shadow leaves every TabHost method, and likewise every TabSpec method below, to the
	 * framework.
	 */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/**
	 * isInAndroidSdk false lets the shadow target a hidden class by name; returning false makes
	 * every Intent count as an ordinary Activity launch.
	 */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
