/*
 * Shows the application screen without a title bar. It looks up the back image, the phone and code
 * inputs and the two buttons, and sends clicks on the back image and both buttons to one shared
 * handler in this activity.
 */
package com.quavero.tobosutype;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * 申请成功
 */
public class ApplyforSuccessActivity extends Activity implements View.OnClickListener {
    /**
     * Back arrow; clicking it closes this screen.
     */
    private ImageView applyfor_back;
    //输入手机号
    private EditText applyfor_input_phone;
    //获取验证码
    private Button applyfor_verif_obtain;
    //输入验证码
    private EditText applyfor_verif;
    //申请提交
    private Button applyfor_submit;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because requesting a window feature after content is set
        // throws an exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_applyfor_success);
        applyfor_back = findViewById(R.id.applyfor_back);
        applyfor_input_phone = findViewById(R.id.applyfor_input_phone);
        applyfor_verif = findViewById(R.id.applyfor_verif);
        applyfor_verif_obtain = findViewById(R.id.applyfor_verif_obtain);
        applyfor_submit = findViewById(R.id.applyfor_submit);
        applyfor_back.setOnClickListener(this);
        applyfor_verif_obtain.setOnClickListener(this);
        applyfor_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Picks the action by the clicked view's id; the back arrow's case finishes the activity
        // and returns to the previous screen.
        switch (v.getId()) {
            case R.id.applyfor_back:
                finish();
                break;
        }
    }
}
