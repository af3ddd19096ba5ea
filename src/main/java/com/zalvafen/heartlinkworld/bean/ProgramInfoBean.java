/*
 * Serializable list-item summary of one welfare project: small image, title, description, update
 * time and donor count, with donated and remaining amounts held as floats; Response4Program
 * carries a list of these.
 */
package com.zalvafen.heartlinkworld.bean;

import java.io.Serializable;

/**
 * @description 单个福利列表项目的Bean
 */
public class ProgramInfoBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 小图
     */
    public String samllImage;

    /**
     * 标题
     */
    public String title;

    /**
     * 更新时间
     */
    public long updateTime;

    /**
     * id
     */
    public int id;

    /**
     * 描述
     */
    public String descr;

    /**
     * 已捐赠金额
     */
    public float countMoney;

    /**
     *剩余金额
     */
    public float surplusMoney;

    /**
     * 人数
     */
    public int peopleNumber;


}
