/*
 * Static helpers used across the screens. The profile lookup reads the JSON that the avatar upload
 * writes to ACache under UrlConfig.PROFILE. The image options share one builder with a banner
 * placeholder and differ only in corner rounding. Ignored notice ids are kept in their own
 * preferences file.
 */
package com.zalvafen.heartlinkworld.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zalvafen.heartlinkworld.R;
import com.zalvafen.heartlinkworld.bean.PersonInfoBean;

import java.io.ByteArrayOutputStream;
import java.util.HashSet;
import java.util.Set;

public class Utils {

    private static final String NOTICE_IGNORE = "notice_ignore";

    /**
     * 缓存的个人资料
     */
    public static PersonInfoBean getProfile(Context context) {
        // Missing, expired and empty entries all return null, which MainActivity's upload treats
        // as having no profile.
        String profileStr = ACache.get(context).getAsString(UrlConfig.PROFILE);
        if (TextUtils.isEmpty(profileStr)) {
            return null;
        }
        return new Gson().fromJson(profileStr, PersonInfoBean.class);
    }

    /**
     * 校验手机号
     */
    public static String dealPhoneNum(String phone) {
        // matches needs the whole string to fit: 11 digits, a 1, then 3 to 9, then nine more
        // digits. Any other input returns null.
        return phone.matches("1[3-9]\\d{9}") ? phone : null;
    }

    public static boolean isNetWorkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // When there is no active network, info is null and the result is not connected.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect and the bytes hold the full
        // bitmap.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        // Recycling happens only after compress, because encoding still needs the pixels.
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }

    public static DisplayImageOptions getImageLogoConfig() {
        // Adds a 10-pixel corner radius on top of the shared placeholder options.
        return logoOptions().displayer(new RoundedBitmapDisplayer(10)).build();
    }

    public static DisplayImageOptions getImageLogoConfigWithoutRound() {
        return logoOptions().build();
    }

    /**
     * 圆形头像
     */
    public static DisplayImageOptions getRoundImageConfig() {
        // Avatars use the portrait placeholder and a 360-pixel corner radius, compared with 10 for
        // logos.
        return new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.user_portrait_img)
                .showImageForEmptyUri(R.drawable.user_portrait_img).showImageOnFail(R.drawable.user_portrait_img)
                .cacheInMemory(true).displayer(new RoundedBitmapDisplayer(360)).build();
    }

    private static DisplayImageOptions.Builder logoOptions() {
        return new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.banner_default_bg)
                .showImageForEmptyUri(R.drawable.banner_default_bg).showImageOnFail(R.drawable.banner_default_bg)
                .cacheInMemory(true);
    }

    /**
     * 不再关注
     */
    public static void addNoticeId2IgnoreList(Context context, int welfareId) {
        SharedPreferences prefs = context.getSharedPreferences(NOTICE_IGNORE, Context.MODE_PRIVATE);
        // The set returned by getStringSet must not be modified, so it is copied before adding; a
        // duplicate id leaves the set unchanged.
        Set<String> ids = new HashSet<String>(prefs.getStringSet(NOTICE_IGNORE, new HashSet<String>()));
        ids.add(String.valueOf(welfareId));
        // apply writes to disk in the background while the in-memory preferences update at once.
        prefs.edit().putStringSet(NOTICE_IGNORE, ids).apply();
    }
}
