package com.zalvafen.heartlinkworld.bean;

import java.io.Serializable;

/**
 * @description 我捐赠的对应实体
 */
public class MyDonationBean implements Serializable {

    /**
     * Used as a list entry of Response4MyDonation and as the single data of Response4PayDonation,
     * so both depend on this fixed id.
     */
    private static final long serialVersionUID = 1L;


    /**
     * 	标题
     */
    public String title;

    /**
     * 昵称
     */
    public String name;

    /**
     * 图片url
     */
    public String imageUrl;

    /**
     * 福利项目id
     */
    public int welfareId;

    /**
     * 证书编号
     */
    public String number;

    /**
     * 状态  1进行中  2已完成
     */
    public int status;

    /**
     * 排名
     */
    public int ranking;

    /**
     * 金额
     */
    public double money;

    /**
     * 个人id
     */
    public int uid;

    /**
     * 福利进行中id
     */
    public int id;

    /**
     * 更新时间
     */
    public long updateTime;





}
