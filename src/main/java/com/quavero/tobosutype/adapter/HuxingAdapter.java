/*
 * Shows a list of strings and paints the row at the selected position red. The selection is a
 * static field, so every HuxingAdapter instance shares it and it survives when an adapter is
 * recreated. Subclasses override getSelectedPosition to supply their own. After
 * setSelectedPosition, callers need notifyDataSetChanged before the highlight moves.
 */
package com.quavero.tobosutype.adapter;

import java.util.ArrayList;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavero.tobosutype.R;

public class HuxingAdapter extends BaseAdapter {
	/**
	 * Starts at 0, so the first row is highlighted until a caller sets another position.
	 */
	private static int sSelectedPosition = 0;

	private Context mContext;
	private ArrayList<String> mList;
	private ColorStateList mNormalColors;

	public HuxingAdapter(Context context, ArrayList<String> list) {
		mContext = context;
		mList = list;
	}

	public static void setSelectedPosition(int position) {
		sSelectedPosition = position;
	}

	protected int getSelectedPosition() {
		return sSelectedPosition;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_image_huxing, parent, false);
		}
		TextView item_huxing = (TextView) convertView.findViewById(R.id.item_huxing);
		// The text colors of the first row inflated are kept as the normal colors, and recycled
		// rows that were once red get them back.
		if (mNormalColors == null) {
			mNormalColors = item_huxing.getTextColors();
		}
		item_huxing.setText(mList.get(position));
		if (position == getSelectedPosition()) {
			item_huxing.setTextColor(Color.RED);
		} else {
			item_huxing.setTextColor(mNormalColors);
		}
		return convertView;
	}
}
