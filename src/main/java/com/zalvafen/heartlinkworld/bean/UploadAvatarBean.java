/*
 * Serializable holder of one url string, returned by Response4UploadAvatar.
 */
package com.zalvafen.heartlinkworld.bean;

import java.io.Serializable;

public class UploadAvatarBean implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * 	请求头像
     */
    public String url;
}
