/*
 * Opens the system picture chooser as soon as it starts. When the chooser returns, it passes the
 * result code and data unchanged to whoever started this activity, then closes.
 */
package com.zalvafen.heartlinkworld.ui;

import android.content.Intent;
import android.os.Bundle;

import com.zalvafen.heartlinkworld.utils.Utils4SelectPicLocal;

/**
 * 选择照片
 */
public class SelectPhotoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils4SelectPicLocal.getInstance().selectPicture(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        setResult(resultCode, data);
        finish();
    }
}
