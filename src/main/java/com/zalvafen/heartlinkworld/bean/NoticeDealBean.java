/*
 * Serializable entry of image url, progress time and content, like ProgressBean, plus welfareId
 * and id.
 */
package com.zalvafen.heartlinkworld.bean;

import java.io.Serializable;

/**
 * @description 公告
 */
public class NoticeDealBean implements Serializable {

    /**
     * 	图片url
     */
    public String imgUrl;

    /**
     * 福利进度时间
     */
    public long progressTime;

    public int welfareId;

    public int id;

    /**
     * 福利内容
     */
    public String content;


}
