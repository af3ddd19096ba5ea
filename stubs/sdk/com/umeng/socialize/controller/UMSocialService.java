// Stand-in for the Umeng share SDK's UMSocialService: only the members this app calls.
package com.umeng.socialize.controller;

import android.app.Activity;

public interface UMSocialService {
    void setShareContent(String content);

    void openShare(Activity activity, boolean forceLogin);
}
