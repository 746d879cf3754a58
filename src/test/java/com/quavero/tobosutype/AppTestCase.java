/*
 * Base class for Robolectric tests. Before each test it starts the local BackendServer on the host
 * of JpyProtocol.KBaseUrl, resets that server and sets ImageActivity's static layout_id and
 * style_id to "0"; after each test it calls JpyProtocol.Destroy. Subclasses call login to seed the
 * userInfo preferences before launch, launch to start the manifest's launcher activity, and
 * waitFor to pump the main looper until asynchronous replies have arrived.
 */
package com.quavero.tobosutype;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.quavero.tobosutype.protocol.JpyProtocol;

import java.net.URI;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubs.backend.BackendServer;

/** Starts the backend stand-in and gives each test a fresh app state. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	@Before
	public void startBackend() {
		BackendServer.start(URI.create(JpyProtocol.KBaseUrl).getHost());
		BackendServer.reset();
		// Static fields keep their values between tests in the same class loader, so they are set
		// back here before each test.
		ReflectionHelpers.setStaticField(ImageActivity.class, "layout_id", "0");
		ReflectionHelpers.setStaticField(ImageActivity.class, "style_id", "0");
	}

	@After
	public void stopProtocol() {
		JpyProtocol.Destroy();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	protected static void waitFor(BooleanSupplier condition) {
		// Each pass idles the main looper before it tests the condition, so a condition that is
		// already true returns after one pass. A false one is retried every 10 ms.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// The interrupt flag is restored and polling goes on until the deadline, so an
				// interrupt cannot make the wait end early with success.
				Thread.currentThread().interrupt();
			}
		}
		fail("condition not reached in 10 s");
	}

	/** Starts the Activity that the manifest names as launcher, as Android would. */
	protected static MainActivity launch() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		// The cast in the next line fails with ClassCastException if the manifest's launcher is
		// not a MainActivity.
		Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		return (MainActivity) Robolectric.buildActivity(launcher, intent).setup().get();
	}

	protected static void login(String userid, String token, String mark) {
		// commit writes the values synchronously, so they are already there when a later launch
		// reads them.
		RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
				.putString("userid", userid).putString("token", token).putString("nickname", "张先生")
				.putString("mark", mark).commit();
	}
}
