/*
 * Response whose data is one PersonInfoBean, beside the inherited result and msg.
 */
package com.zalvafen.heartlinkworld.bean;

/**
 * @description 获取个人资料
 */
public class Response4PerInfo extends BaseResponseBean {

    public PersonInfoBean data;

    @Override
    public String toString() {
        return "Response4PerInfo [data=" + data + "]";
    }
}
