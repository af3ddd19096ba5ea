/*
 * Settings screen with three entries: about, change password and log out. Log out empties mCache,
 * where the SSO screen stores the profile, returns RESULT_OK so the caller can react, and closes.
 * The other two entries only open their screens.
 */
package com.zalvafen.heartlinkworld.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalvafen.heartlinkworld.R;

public class Activity4Setting extends BaseActivity {

    private View viewLogOut,viewModifyPassword,viewAboutUs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_layout);
        actionBarTitle.setText("设置");
        findViewAndListener();
    }

    private void findViewAndListener() {
        viewLogOut = findViewById(R.id.tv_log_out);
        viewModifyPassword = findViewById(R.id.ll_change_password);
        viewAboutUs = findViewById(R.id.ll_about_we);

        viewAboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(Activity4Setting.this,Activity4AboutWe.class);
                startActivity(intent);
            }
        });

        viewLogOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cache is cleared before setResult, so by the time the caller sees RESULT_OK
                // the cached data is already gone.
                mCache.clear();
                setResult(RESULT_OK);
                finish();
            }
        });

        viewModifyPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Activity4Setting.this,Activity4ModifyPassword.class);
                startActivity(intent);
            }
        });
    }
}
