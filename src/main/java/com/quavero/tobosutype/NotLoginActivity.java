/*
 * Screen whose logo opens LoginActivity when tapped. This activity stays beneath LoginActivity in
 * the back stack.
 */
package com.quavero.tobosutype;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * 未登录
 */
public class NotLoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notlogin);
		findViewById(R.id.notlogin_logo).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(NotLoginActivity.this, LoginActivity.class));
			}
		});
	}
}
