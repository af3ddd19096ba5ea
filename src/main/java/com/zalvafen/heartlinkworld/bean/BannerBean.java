/*
 * Serializable banner entry with an image path, a link url, a name and an order number, plus
 * creation and update times held as longs; Response4Banner carries a list of these.
 */
package com.zalvafen.heartlinkworld.bean;

import java.io.Serializable;

/**
 * @description 广告Bean
 */
public class BannerBean implements Serializable, AdDomain {

    private static final long serialVersionUID = 1L;

    public int id;
    /**
     * 创建时间
     */
    public long createTime;

    /**
     * 链接
     */
    public String url;

    /**
     * 轮播图名称
     */
    public String name;

    /**
     * 顺序
     */
    public int number;

    /**
     * 轮播图路径
     */
    public String imageUrl;

    /**
     * 修改时间
     */
    public long updateTime;

    /**
     * Lists every field in declaration order, so it must grow with each field added; null strings
     * print as the word null.
     */
    @Override
    public String toString() {
        return "BannerBean [id=" + id + ", createTime=" + createTime + ", url=" + url + ", name=" + name + ", number=" + number + ", imageUrl=" + imageUrl + ", updateTime=" + updateTime + "]";
    }


}
