/*
 * Response whose data is the list of BannerBean entries, alongside the inherited result and msg.
 */
package com.zalvafen.heartlinkworld.bean;

import java.util.List;

/**
 * @description 获取首页广告图片
 */
public class Response4Banner extends BaseResponseBean {

    public List<BannerBean> data;

    @Override
    public String toString() {
        return "Response4Banner [data=" + data + "]";
    }
}
