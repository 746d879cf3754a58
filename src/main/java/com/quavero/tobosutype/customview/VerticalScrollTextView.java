/*
 * Cycles the view's text through a list of sentences, showing the next one every three seconds on
 * the main looper. setList restarts from the first sentence. Attaching to a window restarts the
 * timer and detaching stops it, and every path cancels pending steps before posting a new one.
 */
package com.quavero.tobosutype.customview;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

import com.quavero.tobosutype.model.Sentence;

public class VerticalScrollTextView extends TextView {
	private static final long INTERVAL = 3000;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private List<Sentence> mList = new ArrayList<Sentence>();
	private int mIndex = 0;

	private final Runnable mNext = new Runnable() {
		@Override
		public void run() {
			if (mList.isEmpty()) {
				return;
			}
			// Wraps around: with 3 sentences the index goes 0, 1, 2, 0.
			mIndex = (mIndex + 1) % mList.size();
			setText(mList.get(mIndex).getText());
			mHandler.postDelayed(this, INTERVAL);
		}
	};

	public VerticalScrollTextView(Context context) {
		super(context);
	}

	public VerticalScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalScrollTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setList(List<Sentence> list) {
		mList = list == null ? new ArrayList<Sentence>() : list;
		mIndex = 0;
		// Cancels any pending step before posting, so repeated calls leave only one timer running.
		mHandler.removeCallbacks(mNext);
		if (mList.isEmpty()) {
			setText("");
			return;
		}
		setText(mList.get(0).getText());
		mHandler.postDelayed(mNext, INTERVAL);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mHandler.removeCallbacks(mNext);
		if (!mList.isEmpty()) {
			mHandler.postDelayed(mNext, INTERVAL);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		mHandler.removeCallbacks(mNext);
		super.onDetachedFromWindow();
	}
}
