/*
 * Popup that collects a phone number for a free design request, as wide as the screen allows and
 * as tall as its content. The caller's click listener is attached to the submit button and can
 * read the entered number through getPhone. Making the popup focusable lets its EditText take
 * keyboard input.
 */
package com.quavero.tobosutype.customview;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.quavero.tobosutype.R;

public class DesignFreePopupWindow extends PopupWindow {
	private EditText dialog_freedesign_phone;

	public DesignFreePopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.call_dialog_freedesign, null);
		dialog_freedesign_phone = (EditText) view.findViewById(R.id.dialog_freedesign_phone);
		Button dialog_freedesign_submit = (Button) view.findViewById(R.id.dialog_freedesign_submit);
		dialog_freedesign_submit.setOnClickListener(itemsOnClick);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}

	public String getPhone() {
		// Trimmed, so input of only spaces comes back as an empty string.
		return dialog_freedesign_phone.getText().toString().trim();
	}
}
