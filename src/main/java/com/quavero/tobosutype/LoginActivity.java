/*
 * Logs a user in with a mobile number and password and stores the returned session fields. doLogin
 * checks both inputs, then posts them with the version and device through the HttpServer
 * singleton. On error_code 0 it writes userid, token, nickname and mark into the userInfo
 * preferences and closes the screen; any other code only shows the server message. HTTP failures
 * are ignored and JSON errors are printed.
 */
package com.quavero.tobosutype;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quavero.tobosutype.utils.HttpServer;
import com.quavero.tobosutype.utils.ToastUtil;

import java.nio.charset.StandardCharsets;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends Activity {
	private EditText login_username_edittext, login_pwd_edittext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		login_username_edittext = (EditText) findViewById(R.id.login_username_edittext);
		login_pwd_edittext = (EditText) findViewById(R.id.login_pwd_edittext);
		findViewById(R.id.login_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.login_dologin).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doLogin();
			}
		});
	}

	private void doLogin() {
		// The mobile number is trimmed, but the password is sent exactly as typed, spaces
		// included.
		String mobile = login_username_edittext.getText().toString().trim();
		String password = login_pwd_edittext.getText().toString();
		// Whitespace-only mobile input is empty after the trim, so it also hits this prompt and
		// nothing is sent.
		if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(password)) {
			ToastUtil.showShort(this, "请输入手机号和密码");
			return;
		}
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		params.put("password", password);
		params.put("version", FirstActivity.getAppVersionName(this));
		params.put("device", "android");
		HttpServer.getInstance().requestPOST("https://www.decor-app.example/tapp/user/login", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {
							// The body is decoded as UTF-8. A body that is not JSON throws
							// JSONException, which is only printed.
							JSONObject result = new JSONObject(new String(responseBody, StandardCharsets.UTF_8));
							String msg = result.optString("msg");
							if (result.getInt("error_code") == 0) {
								JSONObject data = result.getJSONObject("data");
								// data must contain all four fields. A missing one throws before
								// commit, so none of the values are stored.
								SharedPreferences.Editor editor = getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit();
								editor.putString("userid", data.getString("userid"));
								editor.putString("token", data.getString("token"));
								editor.putString("nickname", data.getString("nickname"));
								editor.putString("mark", data.getString("mark"));
								// commit writes synchronously, so the values are saved before
								// finish returns the user to the previous screen.
								editor.commit();
								ToastUtil.showShort(LoginActivity.this, msg);
								finish();
							} else {
								ToastUtil.showShort(LoginActivity.this, msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					}
				});
	}
}
