/*
 * Displays a success screen whose back image closes the activity, returning to the screen that
 * launched it.
 */
package com.quavero.tobosutype;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class BundleSuccessActivity extends Activity {
    private ImageView bundlesuccess_back;
    private TextView bundlesuccess_desc;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bundlesuccess);
        bundlesuccess_back = findViewById(R.id.bundlesuccess_back);
        bundlesuccess_desc = findViewById(R.id.bundlesuccess_desc);
        // Anonymous listener; finish removes this activity from the back stack.
        bundlesuccess_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
