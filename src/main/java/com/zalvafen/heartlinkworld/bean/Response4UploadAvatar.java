/*
 * Response whose data is one UploadAvatarBean holding a url, beside result and msg.
 */
package com.zalvafen.heartlinkworld.bean;

public class Response4UploadAvatar extends BaseResponseBean {
    /**
     * 	请求头像
     */
    public UploadAvatarBean data;

    @Override
    public String toString() {
        return "Response4UploadAvatar [data=" + data + "]";
    }
}
