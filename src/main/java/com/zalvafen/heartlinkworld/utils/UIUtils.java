/*
 * Reads the platform's status_bar_height dimension in pixels and returns 0 when that resource id
 * cannot be found.
 */
package com.zalvafen.heartlinkworld.utils;

import android.content.Context;

public class UIUtils {

    /**
     * 状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
