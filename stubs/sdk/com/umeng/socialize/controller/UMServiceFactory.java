// Stand-in for the Umeng share SDK's UMServiceFactory. The share panel is not on this machine:
// the service keeps its content and each opened share in OPENED, so a run can read them.
package com.umeng.socialize.controller;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UMServiceFactory {
    public static final List<String> OPENED = new ArrayList<String>();

    public static UMSocialService getUMSocialService(final String descriptor) {
        return new UMSocialService() {
            private String content;

            @Override
            public void setShareContent(String content) {
                this.content = content;
            }

            @Override
            public void openShare(Activity activity, boolean forceLogin) {
                OPENED.add(content);
            }
        };
    }
}
