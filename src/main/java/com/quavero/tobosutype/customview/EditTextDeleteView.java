/*
 * Horizontal row that inflates an EditText and a delete icon into itself. Tapping the icon clears
 * the text, and getText returns the current text untrimmed.
 */
package com.quavero.tobosutype.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quavero.tobosutype.R;

public class EditTextDeleteView extends LinearLayout {
	private EditText ed_username;

	public EditTextDeleteView(Context context) {
		// Passes no attributes to the two-argument constructor, so both ways of creating the view
		// inflate the same layout.
		this(context, null);
	}

	public EditTextDeleteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.edittext_del_layout, this, true);
		ed_username = (EditText) findViewById(R.id.ed_username);
		ImageView img_del = (ImageView) findViewById(R.id.img_del);
		img_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ed_username.setText("");
			}
		});
	}

	public String getText() {
		return ed_username.getText().toString();
	}
}
