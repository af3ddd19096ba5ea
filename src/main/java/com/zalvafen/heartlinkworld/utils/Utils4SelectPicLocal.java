/*
 * Single shared helper that starts the system picker for one image, choosing the intent by
 * platform level. The result returns to the given activity's onActivityResult under one of two
 * request codes.
 */
package com.zalvafen.heartlinkworld.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

/**
 * 从相册选择图片
 */
public class Utils4SelectPicLocal {

    private static final Utils4SelectPicLocal INSTANCE = new Utils4SelectPicLocal();

    public static Utils4SelectPicLocal getInstance() {
        return INSTANCE;
    }

    public void selectPicture(Activity activity) {
        // From KitKat on, OPEN_DOCUMENT with CATEGORY_OPENABLE gives a URI that can be opened as a
        // stream; older versions use GET_CONTENT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            activity.startActivityForResult(intent, AppConstant4LocalPic.KITKAT_ABOVE);
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            activity.startActivityForResult(intent, AppConstant4LocalPic.KITKAT_LESS);
        }
    }
}
