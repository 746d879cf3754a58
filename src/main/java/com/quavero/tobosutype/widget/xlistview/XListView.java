/*
 * A ListView that adds a pull-down header for refreshing and a footer for loading more, and
 * reports both to an IXListViewListener. onTouchEvent follows the finger: pulling down at the top
 * grows the header by the drag divided by OFFSET_RADIO, and a release past the refresh height
 * calls startRefresh. An upward drag at the last row, or a tap on the footer, calls startLoadMore,
 * which does nothing unless load-more is enabled. The view is its own scroll listener so it can
 * record the item count, and it forwards scroll events to any listener given through
 * setOnScrollListener. Callers end each cycle with stopRefresh or stopLoadMore, which clear the
 * busy flags so another pull or tap can start.
 */
package com.quavero.tobosutype.widget.xlistview;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavero.tobosutype.R;

public class XListView extends ListView implements OnScrollListener {

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	/**
	 * Finger travel is divided by this before it changes the header height, so a 90 px drag grows
	 * the header by 50 px.
	 */
	private final static float OFFSET_RADIO = 1.8f;

	private IXListViewListener mListViewListener;
	private OnScrollListener mScrollListener;

	private View mHeaderView;
	private View mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private ProgressBar mHeaderProgress;
	private ImageView mHeaderArrow;

	private View mFooterContent;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;

	/**
	 * -1 means no gesture is being tracked; ACTION_MOVE seeds it from the event when it finds -1,
	 * so a move without a preceding DOWN gives a zero delta.
	 */
	private float mLastY = -1;
	/**
	 * Busy flag: while set, a release does not start another refresh and resetHeaderHeight keeps
	 * the header open at the refresh height.
	 */
	private boolean mPullRefreshing = false;
	private boolean mPullLoadEnable = false;
	/**
	 * Busy flag checked by startLoadMore, so repeated footer taps or pulls during a load start
	 * nothing until stopLoadMore clears it.
	 */
	private boolean mPullLoading = false;
	/**
	 * Set by an upward drag at the last row and read only at the end of that same gesture, which
	 * always clears it.
	 */
	private boolean mPulledUp = false;
	/**
	 * Count as reported by onScroll, which includes the header and footer views, so
	 * mTotalItemCount - 1 is the footer's position.
	 */
	private int mTotalItemCount;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		// The call goes to super because the override below only stores the caller's listener;
		// without it onScroll would never run and mTotalItemCount would stay 0.
		super.setOnScrollListener(this);
		LayoutInflater inflater = LayoutInflater.from(context);

		mHeaderView = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.xlistview_header_arrow);
		// The header cannot be selected, and its height starts at 0 so it stays hidden until a
		// pull.
		addHeaderView(mHeaderView, null, false);
		setHeaderHeight(0);

		View footerView = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = footerView.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = (ProgressBar) footerView.findViewById(R.id.xlistview_footer_progressbar);
		// Only the footer's content is hidden; the footer view stays in the list and still takes
		// clicks, which startLoadMore ignores while load-more is disabled.
		mFooterContent.setVisibility(View.GONE);
		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footerView);
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/**
	 * Does nothing unless a refresh is running; the flag is cleared before resetHeaderHeight so
	 * the header closes to 0 rather than staying at the refresh height.
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderProgress.setVisibility(View.INVISIBLE);
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderHint.setText("下拉刷新");
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setText("查看更多");
		}
	}

	public void setRefreshTime() {
		mHeaderTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		mTotalItemCount = totalItemCount;
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Each case only updates the header state; every event is still passed to super at the
		// end, so normal list scrolling keeps working.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header takes the move when it is already open or the finger goes down; an upward
			// move then shrinks it, and setHeaderHeight stops it at 0.
			if (getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (getLastVisiblePosition() == mTotalItemCount - 1 && deltaY < 0) {
				mPulledUp = true;
			}
			break;
		// UP, CANCEL and all other actions end the gesture. Only an UP with the header taller than
		// the refresh height and no refresh running starts one; anything else springs the header
		// back. At a density of 2 the threshold is 120 px, so a 150 px header refreshes on
		// release.
		default:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0 && getHeaderHeight() > 0) {
				if (ev.getAction() == MotionEvent.ACTION_UP && !mPullRefreshing
						&& getHeaderHeight() > getRefreshHeight()) {
					startRefresh();
				} else {
					resetHeaderHeight();
				}
			}
			if (mPulledUp && ev.getAction() == MotionEvent.ACTION_UP) {
				startLoadMore();
			}
			mPulledUp = false;
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Reads the layout-param height that setHeaderHeight stored, not the measured height, so it is
	 * correct even before the next layout pass.
	 */
	private int getHeaderHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		lp.height = Math.max(height, 0);
		mHeaderContent.setLayoutParams(lp);
	}

	private int getRefreshHeight() {
		// 60 dp in pixels, truncated: 90 at a density of 1.5.
		return (int) (60 * getResources().getDisplayMetrics().density);
	}

	/**
	 * The hint is left alone during a refresh so it keeps the loading text; setSelection(0) keeps
	 * the list pinned to the top while the header changes size.
	 */
	private void updateHeaderHeight(float delta) {
		setHeaderHeight(getHeaderHeight() + (int) delta);
		if (!mPullRefreshing) {
			mHeaderHint.setText(getHeaderHeight() > getRefreshHeight() ? "松开刷新数据" : "下拉刷新");
		}
		setSelection(0);
	}

	/**
	 * While refreshing, the header stays open at the refresh height so the progress bar remains
	 * visible; otherwise it closes to 0.
	 */
	private void resetHeaderHeight() {
		setHeaderHeight(mPullRefreshing ? getRefreshHeight() : 0);
	}

	/**
	 * The flag is set before resetHeaderHeight so the header settles at the refresh height, not at
	 * 0.
	 */
	private void startRefresh() {
		mPullRefreshing = true;
		mHeaderArrow.setVisibility(View.INVISIBLE);
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderHint.setText("正在加载...");
		resetHeaderHeight();
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	/**
	 * Returns early when load-more is disabled or a load is already running, so each load gets at
	 * most one onLoadMore until stopLoadMore.
	 */
	private void startLoadMore() {
		if (!mPullLoadEnable || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterHint.setText("正在加载...");
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}
}
