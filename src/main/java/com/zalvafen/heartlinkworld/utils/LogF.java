/*
 * Thin wrappers over Android's Log for debug and info messages under a tag the caller supplies.
 */
package com.zalvafen.heartlinkworld.utils;

import android.util.Log;

/**
 * 日志工具
 */
public class LogF {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
