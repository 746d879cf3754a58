/*
 * GridView that measures itself to the full height of all its rows instead of being limited to the
 * height its parent offers.
 */
package com.quavero.tobosutype.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class FirstGridView extends GridView {

	public FirstGridView(Context context) {
		super(context);
	}

	public FirstGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FirstGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A MeasureSpec stores its mode in the top two bits, so MAX_VALUE >> 2 is the largest size
		// that fits. With AT_MOST, the grid can grow to the full height of its content.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
