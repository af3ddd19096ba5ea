/*
 * Serializable notice with a title, an update time, an item id and a welfare id, plus a list of
 * ProgressBean entries; Response4Notice carries a list of these.
 */
package com.zalvafen.heartlinkworld.bean;

import java.io.Serializable;
import java.util.List;

/**
 * @description 获取公告Bean
 */
public class NoticeBean implements Serializable {

    private static final long serialVersionUID = 1L;



    /**
     * 更新时间
     */
    public long updateTime;

    /**
     * 标题
     */
    public String title;

    /**
     * 福利进行中id
     */
    public int id;

    /**
     * 进度列表
     */
    public List<ProgressBean> progressList;

    /**
     *进行中福利id
     */
    public int welfareId;





}
