/*
 * Drives the app's ordering and account screens under Robolectric against the stubbed
 * BackendServer. Each test checks toasts, started Intents, the userInfo preferences and the orders
 * the stub recorded. The private helpers build Activities, type into fields and use the inherited
 * waitFor to poll until asynchronous replies land. waitForStarted consumes the next started
 * Intent, so successive calls check launches in order. Several tests read Activity fields by name
 * through ReflectionHelpers (cityid, designPopupWindow), so renaming those fields breaks them.
 * Login state lives in userInfo and the city name in cityInfo, which tests write or clear before
 * starting the screens.
 */
package com.quavero.tobosutype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.backend.BackendServer;

public class OrderingAccountTest extends AppTestCase {

	/**
	 * Toast text expected once an order succeeds; both order tests check it together with the
	 * start of ApplyforSuccessActivity.
	 */
	private static final String ORDER_OK = "预约成功，稍后会有客服与您联系";

	/**
	 * Shadow of the application that records Activities started through it; getNextStartedActivity
	 * removes the entry it returns, while peekNextStartedActivity leaves it queued.
	 */
	private static ShadowApplication app() {
		return shadowOf(RuntimeEnvironment.getApplication());
	}

	/**
	 * Mode 0 is Context.MODE_PRIVATE, and the same name gives the same store the app reads, so
	 * edits here are seen by Activities started afterwards.
	 */
	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
	}

	/**
	 * setup() takes the Activity through create, start and resume, so the returned screen already
	 * has its layout inflated.
	 */
	private static <T extends Activity> T start(Class<T> c) {
		return Robolectric.buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c)).setup().get();
	}

	/**
	 * The id and title extras name the same special that the home banner opens in
	 * specialDetailFromBannerTakesOrder, so screens started directly see that record.
	 */
	private static Intent detailIntent() {
		return new Intent(RuntimeEnvironment.getApplication(), DetailFirstImageChecknessActivity.class)
				.putExtra("id", "3").putExtra("title", "小户型也能住出大空间");
	}

	private static Activity detail() {
		return Robolectric.buildActivity(DetailFirstImageChecknessActivity.class, detailIntent()).setup().get();
	}

	/**
	 * Looks the field up from a given root rather than an Activity, so it also works on a
	 * PopupWindow's content view.
	 */
	private static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Toasts follow asynchronous replies, so this polls instead of asserting at once. Only the
	 * latest toast is compared, so a matching toast left from an earlier step would also satisfy
	 * it.
	 */
	private static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Peeks first so the entry stays queued while waiting, then takes it with get. Because the
	 * class names are compared, a different Activity started first fails the test rather than
	 * being skipped.
	 */
	private static Intent waitForStarted(Class<?> c) {
		waitFor(() -> app().peekNextStartedActivity() != null);
		Intent started = app().getNextStartedActivity();
		assertEquals(c.getName(), started.getComponent().getClassName());
		return started;
	}

	/**
	 * Commits the city name before the screen starts so it finds it, then waits for the cityid
	 * field, whose value the order later posts as city.
	 */
	private static FreeActivity freeInShenzhen() {
		prefs("cityInfo").edit().putString("cityName", "深圳").commit();
		FreeActivity free = start(FreeActivity.class);
		waitFor(() -> ReflectionHelpers.getField(free, "cityid") != null);
		return free;
	}

	/** The free-quote screen scrolls sample sentences and posts a logged-in user's order with the city's id. */
	@Test
	public void freeQuotePostsOrder() {
		login("10001", "tok-10001", "1");
		FreeActivity free = freeInShenzhen();
		assertTrue(text(free, R.id.free_sampleView).startsWith("刘先生"));
		// Idling the main looper three seconds moves the sample scroller on one entry; the
		// startsWith checks before and after tell the two entries apart.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(text(free, R.id.free_sampleView).startsWith("胡先生"));

		// The name is padded with spaces, and the order below stores it without them, so the
		// screen trims the name before posting.
		type(free.getWindow().getDecorView(), R.id.free_editname, " 王女士 ");
		type(free.getWindow().getDecorView(), R.id.free_editphone, "13900000000");
		free.findViewById(R.id.free_obtain).performClick();
		waitForStarted(ApplyforSuccessActivity.class);
		assertEquals(ORDER_OK, ShadowToast.getTextOfLatestToast());
		// Each recorded order is a map of the fields the screen sent; get(0) is the first one
		// recorded.
		Map<String, String> order = BackendServer.orders().get(0);
		assertEquals("王女士", order.get("ownername"));
		assertEquals("13900000000", order.get("cellphone"));
		// city carries the id waited for in freeInShenzhen, not the name stored in cityInfo.
		assertEquals("1", order.get("city"));
		// userid comes from the login, not from any field on the screen.
		assertEquals("10001", order.get("userid"));
	}

	/** A refused order shows only the message; empty fields are caught; no login opens LoginActivity; back closes. */
	@Test
	public void freeQuoteRefusalsAndLogin() {
		login("10001", "tok-10001", "1");
		FreeActivity free = freeInShenzhen();
		View root = free.getWindow().getDecorView();
		type(root, R.id.free_editname, "王女士");
		// A five-digit phone fails the number check, so nothing is started and no order reaches
		// the stub.
		type(root, R.id.free_editphone, "12345");
		free.findViewById(R.id.free_obtain).performClick();
		waitForToast("请输入正确的手机号码");
		assertNull(app().getNextStartedActivity());
		assertTrue(BackendServer.orders().isEmpty());

		// A blank phone and then a blank name each give the same prompt on their own; the prompt
		// appears at once, so no waitFor is needed.
		type(root, R.id.free_editphone, "");
		free.findViewById(R.id.free_obtain).performClick();
		assertEquals("请填写您的称呼和联系电话", ShadowToast.getTextOfLatestToast());
		type(root, R.id.free_editname, "");
		type(root, R.id.free_editphone, "13900000000");
		free.findViewById(R.id.free_obtain).performClick();
		assertEquals("请填写您的称呼和联系电话", ShadowToast.getTextOfLatestToast());
		assertNull(app().getNextStartedActivity());
		free.findViewById(R.id.free_back).performClick();
		assertTrue(free.isFinishing());

		// Clearing userInfo logs the user out; with valid fields, obtain then opens LoginActivity
		// instead of posting.
		prefs("userInfo").edit().clear().commit();
		FreeActivity guest = start(FreeActivity.class);
		type(guest.getWindow().getDecorView(), R.id.free_editname, "王女士");
		type(guest.getWindow().getDecorView(), R.id.free_editphone, "13900000000");
		guest.findViewById(R.id.free_obtain).performClick();
		waitForStarted(LoginActivity.class);
	}

	/** The home banner opens the special's detail; an owner's phone in the popup posts an order. */
	@Test
	public void specialDetailFromBannerTakesOrder() throws Exception {
		FirstActivity home = (FirstActivity) launch().getCurrentActivity();
		// Waiting for the banner title makes sure the home data has loaded before its image is
		// clicked.
		waitFor(() -> text(home, R.id.first_textview_title).length() > 0);
		home.findViewById(R.id.first_imageview_firstcheckness).performClick();
		// The Intent the banner started is kept so the detail is built with exactly the extras the
		// home screen sent.
		Intent intent = waitForStarted(DetailFirstImageChecknessActivity.class);
		// The user is logged in before the detail is built from that Intent, because apply later
		// requires a logged-in owner.
		login("10001", "tok-10001", "1");
		Activity d = Robolectric.buildActivity(DetailFirstImageChecknessActivity.class, intent).setup().get();
		// The subtitle from the detail reply and the cityid lookup are separate asynchronous
		// replies that can finish in either order, so both are awaited.
		waitFor(() -> text(d, R.id.first_imagecheckness_detail_sub).length() > 0
				&& ReflectionHelpers.getField(d, "cityid") != null);
		assertEquals("小户型也能住出大空间", text(d, R.id.first_imagecheckness_detail_title));
		assertEquals("小户型也能住出大空间", text(d, R.id.first_imagecheckness_detail_sub));
		assertTrue(text(d, R.id.first_imagecheckness_detail_desc).startsWith("收纳、隔断与浅色调"));
		// Three child views show that the detail built its image list from the reply.
		assertEquals(3, ((LinearLayout) d.findViewById(R.id.first_imagecheckness_detail_imglayout)).getChildCount());

		d.findViewById(R.id.applyfor_submit).performClick();
		// The popup exists only after an apply click that passes the checks;
		// specialDetailApplyRules shows it stays null when apply is refused.
		PopupWindow popup = ReflectionHelpers.getField(d, "designPopupWindow");
		assertTrue(popup.isShowing());
		type(popup.getContentView(), R.id.dialog_freedesign_phone, "13900000000");
		popup.getContentView().findViewById(R.id.dialog_freedesign_submit).performClick();
		// Submitting dismisses the popup right away, before the order reply arrives.
		assertFalse(popup.isShowing());
		waitForStarted(ApplyforSuccessActivity.class);
		waitForToast(ORDER_OK);
		Map<String, String> order = BackendServer.orders().get(0);
		// No owner name is typed here; the posted name matches the nickname loginStoresUser reads
		// back for user 10001.
		assertEquals("张先生", order.get("ownername"));
		assertEquals("13900000000", order.get("cellphone"));
		assertEquals("1", order.get("city"));
		assertEquals("10001", order.get("userid"));
	}

	/** Replies that do not parse leave the city unset and the detail saying so; closing the detail stops its request threads. */
	@Test
	public void brokenRepliesAndClosedDetail() throws Exception {
		// The body carries error_code 0 but none of the data the screens read, so parsing fails
		// even though the request itself succeeds.
		String broken = "{\"error_code\":0}";
		prefs("cityInfo").edit().putString("cityName", "深圳").commit();
		// sheng_shi is the city lookup the screen makes; a broken reply there leaves cityid null.
		BackendServer.failNext("tapp/util/sheng_shi", 200, broken);
		FreeActivity free = start(FreeActivity.class);
		// settle gives the broken reply time to be handled; without it the null check could pass
		// only because the reply had not arrived yet.
		settle();
		assertNull(ReflectionHelpers.getField(free, "cityid"));

		// The count is taken before the detail starts, so the final check compares against this
		// baseline rather than zero, since threads from earlier screens may still be alive.
		int before = volleyThreads();
		BackendServer.failNext("tapp/util/sheng_shi", 200, broken);
		BackendServer.failNext("tapp/util/spcial_detail", 200, broken);
		ActivityController<DetailFirstImageChecknessActivity> c = Robolectric.buildActivity(DetailFirstImageChecknessActivity.class, detailIntent()).setup();
		// The failure toast comes from the broken detail reply, and settle then lets the broken
		// city reply finish too.
		waitForToast("加载失败，请稍后再试");
		settle();
		assertNull(ReflectionHelpers.getField(c.get(), "cityid"));
		assertEquals(0, ((LinearLayout) c.get().findViewById(R.id.first_imagecheckness_detail_imglayout)).getChildCount());
		// Walking the controller through pause, stop and destroy runs the detail's teardown; the
		// wait passes once the Volley threads it added have exited.
		c.pause().stop().destroy();
		waitFor(() -> volleyThreads() == before);
	}

	/**
	 * Alternates idling the main looper with 10 ms sleeps 50 times, about half a second, so
	 * replies that background threads post to the main thread get run.
	 */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/**
	 * Counts live threads whose class is in the com.android.volley package, which includes
	 * Volley's cache and network dispatchers.
	 */
	private static int volleyThreads() {
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			n += t.isAlive() && t.getClass().getName().startsWith("com.android.volley.") ? 1 : 0;
		}
		return n;
	}

	/** Apply needs a phone, an owner, and a logged-in owner. */
	@Test
	public void specialDetailApplyRules() {
		login("10001", "tok-10001", "1");
		Activity owner = detail();
		owner.findViewById(R.id.applyfor_submit).performClick();
		PopupWindow popup = ReflectionHelpers.getField(owner, "designPopupWindow");
		// The popup opens for a logged-in owner, but submitting with an empty phone is refused
		// with a toast.
		popup.getContentView().findViewById(R.id.dialog_freedesign_submit).performClick();
		assertEquals("联系电话不能为空", ShadowToast.getTextOfLatestToast());

		// Logging in with 2 as the last argument makes the user a non-owner, so apply is refused
		// before any popup is built.
		login("10002", "tok-10002", "2");
		Activity designer = detail();
		designer.findViewById(R.id.applyfor_submit).performClick();
		assertEquals("只能是业主发单", ShadowToast.getTextOfLatestToast());
		assertNull(ReflectionHelpers.getField(designer, "designPopupWindow"));

		// Writing only mark 1 after the clear leaves an owner mark but no logged-in user, so apply
		// opens LoginActivity and no popup is made.
		prefs("userInfo").edit().clear().putString("mark", "1").commit();
		Activity guest = detail();
		guest.findViewById(R.id.applyfor_submit).performClick();
		waitForStarted(LoginActivity.class);
		assertNull(ReflectionHelpers.getField(guest, "designPopupWindow"));
	}

	/** A right login stores the user and closes; the screens then see the user as logged in. */
	@Test
	public void loginStoresUser() {
		// These credentials are the ones the stub accepts for user 10001; the stored token only
		// has to start with tok-10001, so anything appended is allowed.
		LoginActivity login = start(LoginActivity.class);
		type(login.getWindow().getDecorView(), R.id.login_username_edittext, "13800000001");
		type(login.getWindow().getDecorView(), R.id.login_pwd_edittext, "123456");
		login.findViewById(R.id.login_dologin).performClick();
		waitFor(login::isFinishing);
		SharedPreferences user = prefs("userInfo");
		assertEquals("10001", user.getString("userid", ""));
		assertTrue(user.getString("token", "").startsWith("tok-10001"));
		assertEquals("张先生", user.getString("nickname", ""));
		assertEquals("1", user.getString("mark", ""));

		// The detail and free screens started afterwards read the stored user: the popup opens and
		// the posted order carries userid 10001.
		Activity d = detail();
		d.findViewById(R.id.applyfor_submit).performClick();
		assertTrue(((PopupWindow) ReflectionHelpers.getField(d, "designPopupWindow")).isShowing());
		FreeActivity free = freeInShenzhen();
		type(free.getWindow().getDecorView(), R.id.free_editname, "张先生");
		type(free.getWindow().getDecorView(), R.id.free_editphone, "13800000001");
		free.findViewById(R.id.free_obtain).performClick();
		waitForStarted(ApplyforSuccessActivity.class);
		assertEquals("10001", BackendServer.orders().get(0).get("userid"));
	}

	/** A wrong password shows the backend's message and stores nothing; an empty field shows a toast. */
	@Test
	public void loginRefusals() {
		LoginActivity login = start(LoginActivity.class);
		View root = login.getWindow().getDecorView();
		type(root, R.id.login_username_edittext, "13800000001");
		// The stub refuses this password with a message the screen shows as it is, and nothing is
		// written to userInfo.
		type(root, R.id.login_pwd_edittext, "654321");
		login.findViewById(R.id.login_dologin).performClick();
		waitForToast("用户名或密码错误");
		assertFalse(login.isFinishing());
		assertTrue(prefs("userInfo").getAll().isEmpty());

		// An empty password is caught on the device before any request, so the toast can be
		// checked at once.
		type(root, R.id.login_pwd_edittext, "");
		login.findViewById(R.id.login_dologin).performClick();
		assertEquals("请输入手机号和密码", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
	}

	/** Back closes the success screens. */
	@Test
	public void successScreensClose() {
		Activity applied = start(ApplyforSuccessActivity.class);
		applied.findViewById(R.id.applyfor_back).performClick();
		assertTrue(applied.isFinishing());
		Activity bundled = start(BundleSuccessActivity.class);
		bundled.findViewById(R.id.bundlesuccess_back).performClick();
		assertTrue(bundled.isFinishing());
	}

	/** Save returns the trimmed name with result 15; the delete icon clears; cancel returns nothing. */
	@Test
	public void changeNickName() {
		ChangeNickNameActivity a = start(ChangeNickNameActivity.class);
		EditText field = (EditText) a.findViewById(R.id.ed_username);
		field.setText("旧名字");
		a.findViewById(R.id.img_del).performClick();
		assertEquals("", field.getText().toString());
		field.setText("  小王  ");
		// Save trims the text and returns it under the name extra with result code 15; cancel
		// below finishes with RESULT_CANCELED and no result Intent.
		a.findViewById(R.id.changenickname_save).performClick();
		assertTrue(a.isFinishing());
		assertEquals(15, shadowOf(a).getResultCode());
		assertEquals("小王", shadowOf(a).getResultIntent().getStringExtra("name"));

		ChangeNickNameActivity c = start(ChangeNickNameActivity.class);
		((EditText) c.findViewById(R.id.ed_username)).setText("小李");
		c.findViewById(R.id.changenickname_cancel).performClick();
		assertTrue(c.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(c).getResultCode());
		assertNull(shadowOf(c).getResultIntent());
	}
}
