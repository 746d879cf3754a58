/*
 * Lets the user edit a nickname and sends it back to the launching screen. Cancel closes without a
 * result. Save trims the field's text and returns it under the key "name" with result code 15, so
 * the caller must start this screen for a result and check that code.
 */
package com.quavero.tobosutype;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.quavero.tobosutype.customview.EditTextDeleteView;

public class ChangeNickNameActivity extends Activity implements View.OnClickListener {
    private TextView changenickname_cancel;
    private TextView changenickname_save;
    private EditTextDeleteView editTextDeleteView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, or the window feature request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_changenickname);
        changenickname_cancel = findViewById(R.id.changenickname_cancel);
        changenickname_save = findViewById(R.id.changenickname_save);
        editTextDeleteView = findViewById(R.id.editTextDeleteView);
        changenickname_cancel.setOnClickListener(this);
        changenickname_save.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.changenickname_cancel:
                // Finishing without setResult gives the caller RESULT_CANCELED.
                finish();
                break;
            case R.id.changenickname_save:
                // Trimming strips outer spaces, so "  Tom " becomes "Tom" and input of only spaces
                // becomes an empty name.
                String name = editTextDeleteView.getText().trim();
                //通过Intent把新昵称以结果码15返回给调用方
                Intent intent = getIntent();
                Bundle bundle = new Bundle();
                bundle.putString("name", name);
                intent.putExtras(bundle);
                // Reusing the launch intent keeps its original extras next to "name"; the caller's
                // onActivityResult must compare against 15.
                setResult(15, intent);
                finish();
                break;
        }
    }
}
