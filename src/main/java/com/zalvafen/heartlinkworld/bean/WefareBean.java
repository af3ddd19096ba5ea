/*
 * Serializable welfare project record with an id, title, short description, big and small images,
 * start and end times as longs, an initiator, a summary and a donated total as a double;
 * ProgramDetailBean holds one as its wefare field.
 */
package com.zalvafen.heartlinkworld.bean;

import java.io.Serializable;

/**
 * @description 项目Bean
 */
public class WefareBean implements Serializable {

    private static final long serialVersionUID = 1L;


    public int id;
    /**
     * 标题
     */
    public String title;
    /**
     * 简短描述
     */
    public String descr;
    /**
     * 大图
     */
    public String bigImage;
    /**
     * 小图
     */
    public String samllImage;
    /**
     * 开始时间
     */
    public long startTime;
    /**
     * 结束时间
     */
    public long endTime;
    /**
     * 发起人
     */
    public String initiator;
    /**
     * 内容摘要
     */
    public String summary;
    /**
     * 已捐款金额
     */
    public double countMoney;

    /**
     * Prints all ten fields in declaration order; null strings print as the word null.
     */
    @Override
    public String toString() {
        return "WefareBean [id=" + id + ", title=" + title + ", descr=" + descr + ", bigImage=" + bigImage + ", samllImage=" + samllImage + ", startTime=" + startTime + ", endTime=" + endTime + ", initiator=" + initiator + ", summary=" + summary + ", countMoney=" + countMoney + "]";
    }


}
