/*
 * Reuses HuxingAdapter's row drawing but highlights its own static selected position, so the two
 * adapters keep separate selections.
 */
package com.quavero.tobosutype.adapter;

import java.util.ArrayList;

import android.content.Context;

public class FengggeAdapter extends HuxingAdapter {
	private static int sSelectedPosition = 0;

	public FengggeAdapter(Context context, ArrayList<String> list) {
		super(context, list);
	}

	public static void setSelectedPosition(int position) {
		sSelectedPosition = position;
	}

	@Override
	protected int getSelectedPosition() {
		return sSelectedPosition;
	}
}
