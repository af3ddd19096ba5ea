package com.zalvafen.heartlinkworld.utils;

/**
 * 应用常量管理类
 */
public class AppConstant4LocalPic {

    // 跳转到裁剪界面的请求码
    public static final int INTENT_CROP = 0x07;

    // 版本常量
    public static final int KITKAT_ABOVE = 0x08; // Android 4.4 及以上
    public static final int KITKAT_LESS = 0x09; // Android 4.4 以下

}
