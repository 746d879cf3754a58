/*
 * Tests the images tab, ImageActivity, against the local BackendServer on a 1000 dp tall screen. A
 * reply is counted by the log lines the activity writes under two tags, so until(action, more)
 * runs an action and waits for that many further replies; open launches the app, switches to the
 * tab and waits for two replies and a drawn row. ids reads the row ids and skips XListView's
 * header and footer, row turns a data index into an on-screen child, and pick opens a filter popup
 * and clicks a label. touch and pull send raw MotionEvents to drive the list's pull-to-refresh.
 */
package com.quavero.tobosutype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quavero.tobosutype.widget.xlistview.XListView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.backend.BackendServer;

/** The images tab: list, filters, paging, favourites and the screens its rows open. */
@Config(qualifiers = "h1000dp")
public class ImageBrowserTest extends AppTestCase {
	/**
	 * A 200 body with error_code 0 and a data entry holding only an id; the tests expect it to end
	 * in the failure toast, like a 500.
	 */
	private static final String BROKEN_PAGE = "{\"error_code\":0,\"data\":[{\"id\":\"1\"}]}";
	private ImageActivity act;
	private XListView list;

	private static int replies() {
		// ShadowLog keeps entries for the whole test, so this count only grows, and callers
		// compare it with an earlier value.
		return ShadowLog.getLogsForTag("test_result ---->  ").size() + ShadowLog.getLogsForTag("test_favresult ---->  ").size();
	}

	private void open() throws Exception {
		new Instrumentation().setInTouchMode(true);
		MainActivity main = launch();
		((RadioButton) main.findViewById(R.id.main_tab_image)).performClick();
		act = (ImageActivity) main.getCurrentActivity();
		list = (XListView) act.findViewById(R.id.image_listView_company);
		waitFor(() -> replies() == 2 && list.getChildCount() > 1);
	}

	private String ids() {
		StringBuilder b = new StringBuilder();
		// Position 0 is the pull header and the last position is the footer, so data rows run from
		// 1 to getCount() - 2.
		for (int i = 1; i < list.getCount() - 1; i++) {
			b.append(i > 1 ? "," : "").append(((Map<?, ?>) list.getItemAtPosition(i)).get("id"));
		}
		return b.toString();
	}

	private View row(int i) {
		// Child index = data index + 1 for the header - first visible position; with position 0
		// visible, row(0) is child 1.
		return list.getChildAt(i + 1 - list.getFirstVisiblePosition());
	}

	private String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private String hearts() {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < 5; i++) {
			ImageView love = (ImageView) row(i).findViewById(R.id.image_item_love);
			// '+' when the heart was inflated from image_love_sel, '-' for any other drawable;
			// this covers the first five rows.
			b.append(shadowOf(love.getDrawable()).getCreatedFromResId() == R.drawable.image_love_sel ? '+' : '-');
		}
		return b.toString();
	}

	private void until(Runnable action, int more) {
		int n = replies();
		action.run();
		// The wait uses >= so that an extra reply cannot make it time out.
		waitFor(() -> replies() >= n + more);
	}

	private ListView pick(int header, String label) {
		// The sort header, linearlayout_new, is expected to send no request; every other header
		// waits for one reply.
		until(() -> act.findViewById(header).performClick(), header == R.id.linearlayout_new ? 0 : 1);
		PopupWindow w = ReflectionHelpers.getField(act, "mPopupWindow");
		assertTrue(w.isShowing());
		ListView pop = (ListView) w.getContentView().findViewById(R.id.listView_huxing);
		int pos = 0;
		// The label must be present: an absent one walks past the adapter's end and throws.
		while (!label.equals(pop.getItemAtPosition(pos))) {
			pos++;
		}
		final int p = pos;
		// The item is scrolled into view and laid out before getChildAt, because off-screen items
		// have no child view.
		pop.setSelection(p);
		waitFor(() -> pop.getLastVisiblePosition() >= p && pop.getFirstVisiblePosition() <= p);
		View item = pop.getChildAt(p - pop.getFirstVisiblePosition());
		assertEquals(label, text(item, R.id.item_huxing));
		until(() -> pop.performItemClick(item, p, p), 1);
		return pop;
	}

	private View footer() {
		// The footer's click listener sits on the content's parent, the footer view itself.
		return (View) list.findViewById(R.id.xlistview_footer_content).getParent();
	}

	/** Taps the footer with the backend set to fail that page, and waits for the failure toast. */
	private void failedFooterTap(int status, String body) {
		// Arms one failed reply for the image-list path, so only the next page request fails.
		BackendServer.failNext("tapp/impression/get_list", status, body);
		ShadowToast.reset();
		footer().performClick();
		waitFor(() -> "加载失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
	}

	private void touch(int action, float y) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 160, y, 0));
	}

	/**
	 * DOWN at y 100, then ten moves of dy/10 each. With OFFSET_RADIO 1.8 and truncation per step,
	 * pull(300) grows the header 16 px a step, 160 px in all, and pull(80) grows it 4 px a step,
	 * 40 px.
	 */
	private void pull(int dy) {
		touch(MotionEvent.ACTION_DOWN, 100);
		for (int i = 1; i <= 10; i++) {
			touch(MotionEvent.ACTION_MOVE, 100 + dy * i / 10f);
		}
		waitFor(() -> list.getChildAt(0).getHeight() > 0);
	}

	private static Intent started(Class<?> screen) {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	private static boolean loaded(ImageView v) {
		// -1 means the drawable was not created from a resource, so a decoded image has replaced
		// the placeholder.
		return v.getDrawable() instanceof BitmapDrawable && shadowOf(v.getDrawable()).getCreatedFromResId() == -1;
	}

	@Test
	public void openingTabShowsFirstPageOfSavedCity() throws Exception {
		open();
		assertEquals("1001,1002,1003,1004,1005", ids());
		String[] want = { "名匠装饰 2015-06-18 南山小户型简约两居 ++", "安居装饰 2015-06-15 地中海风情小户型 -+",
				"美家设计 2015-06-12 简欧小户型的精致生活 +-", "名匠装饰 2015-06-10 地中海风格别墅 ++", "鹏城家装 2015-06-08 现代简约公寓 --" };
		int[] pics = { R.id.image_item_pics_1, R.id.image_item_pics_2, R.id.image_item_pics_3 };
		for (int i = 0; i < want.length; i++) {
			View r = row(i);
			assertEquals(want[i], text(r, R.id.image_item_company_name) + " " + text(r, R.id.image_item_tv_time) + " "
					+ text(r, R.id.image_item_title) + " " + (r.findViewById(R.id.image_item_business_license).isShown() ? "+" : "-")
					+ (r.findViewById(R.id.image_item_bao).isShown() ? "+" : "-"));
			for (int id : pics) {
				waitFor(() -> loaded((ImageView) r.findViewById(id)));
			}
		}
	}

	/** Type popup: backend's options after 不限; a pick filters, 不限 resets. */
	@Test
	public void typeFilterNarrowsListAndNoLimitResets() throws Exception {
		open();
		ListView pop = pick(R.id.linearlayout_huxing, "小户型");
		assertEquals("18 不限 四居室", pop.getCount() + " " + pop.getItemAtPosition(0) + " " + pop.getItemAtPosition(17));
		View top = act.getWindow().getDecorView();
		assertEquals("小户型 1001,1002,1003", text(top, R.id.textView_huxing) + " " + ids());
		pick(R.id.linearlayout_huxing, "不限");
		assertEquals("户型 1001,1002,1003,1004,1005", text(top, R.id.textView_huxing) + " " + ids());
	}

	/** Style and area popups combine; 不限 resets each; the sort popup orders by 最新 or 最热. */
	@Test
	public void styleAreaAndSortPopups() throws Exception {
		open();
		View top = act.getWindow().getDecorView();
		assertEquals(21, pick(R.id.linearlayout_fengge, "地中海").getCount());
		assertEquals("地中海 1002,1004", text(top, R.id.textView_fengge) + " " + ids());
		assertEquals(6, pick(R.id.linearlayout_square, "60-90㎡").getCount());
		assertEquals("60-90㎡ 1002", text(top, R.id.textView_square) + " " + ids());
		pick(R.id.linearlayout_fengge, "不限");
		assertEquals("风格 1002,1005,1008", text(top, R.id.textView_fengge) + " " + ids());
		pick(R.id.linearlayout_square, "不限");
		assertEquals("面积 1001,1002,1003,1004,1005", text(top, R.id.textView_square) + " " + ids());
		ListView sorts = pick(R.id.linearlayout_new, "最热");
		assertEquals("2 最新 最热", sorts.getCount() + " " + sorts.getItemAtPosition(0) + " " + sorts.getItemAtPosition(1));
		assertEquals("最热 1006,1013,1003,1011,1001", text(top, R.id.textView_new) + " " + ids());
		pick(R.id.linearlayout_new, "最新");
		assertEquals("最新 1001,1002,1003,1004,1005", text(top, R.id.textView_new) + " " + ids());
	}

	/** Footer appends the next page, past the last one a toast; a pull at the top reloads page 1. */
	@Test
	public void footerPagesAndPullDownReloads() throws Exception {
		open();
		View footer = footer();
		// Page 2 brings ids 1006 to 1010, the third page takes the total to 14 rows, and a further
		// tap adds nothing and shows the toast.
		until(footer::performClick, 1);
		assertEquals("1001,1002,1003,1004,1005,1006,1007,1008,1009,1010", ids());
		until(footer::performClick, 1);
		assertEquals(14, list.getCount() - 2);
		until(footer::performClick, 1);
		assertEquals("没有更多效果图了", ShadowToast.getTextOfLatestToast());
		assertEquals(14, list.getCount() - 2);
		// The header height is 0 before the pull, so no refresh is under way.
		assertEquals(0, list.getChildAt(0).getHeight());
		pull(300);
		assertEquals("松开刷新数据", text(list, R.id.xlistview_header_hint_textview));
		// The release, past the refresh height, starts the refresh at once, so the hint changes
		// before any reply.
		touch(MotionEvent.ACTION_UP, 400);
		assertEquals("正在加载...", text(list, R.id.xlistview_header_hint_textview));
		waitFor(() -> ids().equals("1001,1002,1003,1004,1005"));
		// The header closes only after the refreshed page has arrived and the refresh has been
		// stopped.
		waitFor(() -> list.getChildAt(0).getHeight() == 0);
		assertEquals("下拉刷新", text(list, R.id.xlistview_header_hint_textview));
	}

	/** After paging, a picked type shows its own first page, and a type without images empties the list. */
	@Test
	public void filterAfterPagingShowsItsFirstPage() throws Exception {
		open();
		until(footer()::performClick, 1);
		pick(R.id.linearlayout_huxing, "小户型");
		assertEquals("1001,1002,1003", ids());
		pick(R.id.linearlayout_huxing, "小平米");
		// 小平米 has no images, so the list is empty and the no-more toast shows.
		assertEquals("", ids());
		assertEquals("没有更多效果图了", ShadowToast.getTextOfLatestToast());
	}

	/** A failed or unreadable page keeps the rows, stops the footer and says so; the next tap asks for it again. */
	@Test
	public void failedPageKeepsRowsAndIsAskedAgain() throws Exception {
		open();
		View footer = footer();
		failedFooterTap(500, "");
		assertEquals("1001,1002,1003,1004,1005", ids());
		assertEquals("查看更多", text(list, R.id.xlistview_footer_hint_textview));
		failedFooterTap(200, BROKEN_PAGE);
		assertEquals("1001,1002,1003,1004,1005", ids());
		assertEquals("查看更多", text(list, R.id.xlistview_footer_hint_textview));
		// After two failures the same second page is asked for again and appended once.
		until(footer::performClick, 1);
		assertEquals("1001,1002,1003,1004,1005,1006,1007,1008,1009,1010", ids());
	}

	/** Returning to the tab, opening a popup or toggling a heart after paging reloads page 1 without repeating rows. */
	@Test
	public void reloadsAfterPagingDoNotRepeatRows() throws Exception {
		login("10001", "tok-10001", "1");
		open();
		View footer = footer();
		until(footer::performClick, 1);
		new Instrumentation().callActivityOnPause(act);
		// Resuming the tab sends one request, which brings back page 1 alone.
		until(() -> new Instrumentation().callActivityOnResume(act), 1);
		assertEquals("1001,1002,1003,1004,1005", ids());
		until(footer::performClick, 1);
		until(() -> act.findViewById(R.id.linearlayout_square).performClick(), 1);
		assertEquals("1001,1002,1003,1004,1005", ids());
		((PopupWindow) ReflectionHelpers.getField(act, "mPopupWindow")).dismiss();
		until(footer::performClick, 1);
		row(0).findViewById(R.id.image_item_love).performClick();
		// Favouriting also reloads, so the list is back to page 1's five rows.
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()) && list.getCount() - 2 == 5);
		assertEquals("1001,1002,1003,1004,1005", ids());
		// After those reloads a failed page must still leave page 1 untouched.
		failedFooterTap(200, BROKEN_PAGE);
		assertEquals("1001,1002,1003,1004,1005", ids());
	}

	/** A pull shorter than the header springs back without reloading. */
	@Test
	public void shortPullSpringsBack() throws Exception {
		open();
		until(footer()::performClick, 1);
		pull(80);
		assertEquals("下拉刷新", text(list, R.id.xlistview_header_hint_textview));
		// A 40 px header is short of the 60 dp threshold, so the release springs back and the two
		// loaded pages stay.
		touch(MotionEvent.ACTION_UP, 180);
		waitFor(() -> list.getChildAt(0).getHeight() == 0);
		assertEquals(10, list.getCount() - 2);
	}

	/** Hearts follow hav_fav; a tap removes a filled one (unlike the row bound last) and adds an empty one. */
	@Test
	public void heartsFollowFavouritesAndToggle() throws Exception {
		login("10001", "tok-10001", "1");
		open();
		// Of the first five rows only row 2 starts with a filled heart for user 10001.
		waitFor(() -> hearts().equals("--+--"));
		row(2).findViewById(R.id.image_item_love).performClick();
		waitFor(() -> hearts().equals("-----"));
		assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
		row(0).findViewById(R.id.image_item_love).performClick();
		waitFor(() -> hearts().equals("+----"));
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
	}

	/** Without login a heart tap says so and opens NotLoginActivity, whose logo opens LoginActivity. */
	@Test
	public void heartWithoutLoginLeadsToLogin() throws Exception {
		open();
		row(0).findViewById(R.id.image_item_love).performClick();
		assertEquals("没有登录不能收藏", ShadowToast.getTextOfLatestToast());
		// The tab finishes itself when it sends the user to NotLoginActivity.
		assertTrue(act.isFinishing());
		Activity notLogin = Robolectric.buildActivity(NotLoginActivity.class, started(NotLoginActivity.class)).setup().get();
		notLogin.findViewById(R.id.notlogin_logo).performClick();
		started(LoginActivity.class);
	}

	/** A token the backend no longer knows gets no rows, only the toast. */
	@Test
	public void expiredTokenShowsNoRows() throws Exception {
		// A token the backend does not know, so the list request gets no rows.
		login("10001", "tok-stale", "1");
		open();
		assertEquals("没有更多效果图了", ShadowToast.getTextOfLatestToast());
		assertEquals("", ids());
	}

	/** The company logo opens the company's detail, the row the image set's; back closes each. */
	@Test
	public void logoAndRowOpenDetailScreens() throws Exception {
		open();
		row(1).findViewById(R.id.image_item_company).performClick();
		Activity company = Robolectric.buildActivity(DecorateDetailActivity.class, started(DecorateDetailActivity.class)).setup().get();
		View c = company.getWindow().getDecorView();
		waitFor(() -> text(c, R.id.decorate_detail_company).length() > 0);
		assertEquals("安居装饰 深圳市福田区深南大道2008号 福田老牌家装公司，擅长欧式与地中海风格。", text(c, R.id.decorate_detail_company) + " "
				+ text(c, R.id.decorate_detail_address) + " " + text(c, R.id.decorate_detail_introduce));
		company.findViewById(R.id.decorate_detail_back).performClick();
		assertTrue(company.isFinishing());

		row(1).findViewById(R.id.relativeLayout2).performClick();
		Activity image = Robolectric.buildActivity(ImageDetailActivity.class, started(ImageDetailActivity.class)).setup().get();
		ViewGroup pics = (ViewGroup) image.findViewById(R.id.image_detail_layout);
		waitFor(() -> pics.getChildCount() == 3 && loaded((ImageView) pics.getChildAt(0)) && loaded((ImageView) pics.getChildAt(2)));
		assertEquals("地中海风情小户型", text(image.getWindow().getDecorView(), R.id.image_detail_title));
		image.findViewById(R.id.image_detail_back).performClick();
		assertTrue(image.isFinishing());
	}

	/** Detail screens report an unknown company or image set with the backend's message. */
	@Test
	public void detailScreensReportUnknownIds() throws Exception {
		// No company has comid 99, so the detail screen gets the backend's error message.
		Robolectric.buildActivity(DecorateDetailActivity.class, new Intent().putExtra("comid", "99")).setup();
		waitFor(() -> "公司不存在".equals(ShadowToast.getTextOfLatestToast()));
		Activity image = Robolectric.buildActivity(ImageDetailActivity.class, new Intent().putExtra("id", "9")).setup().get();
		waitFor(() -> "效果图不存在".equals(ShadowToast.getTextOfLatestToast()));
		// An unknown image set adds no picture views.
		assertEquals(0, ((ViewGroup) image.findViewById(R.id.image_detail_layout)).getChildCount());
	}
}
