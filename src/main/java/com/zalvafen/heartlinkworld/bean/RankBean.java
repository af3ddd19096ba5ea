/*
 * Serializable ranking entry: id, nickname, avatar url and a donated total as a double;
 * Response4Rank carries a list of these.
 */
package com.zalvafen.heartlinkworld.bean;

import java.io.Serializable;

public class RankBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 	id
     */
    public int id;

    /**
     * 昵称
     */
    public String nickName;

    /**
     * 头像
     */
    public String headImgUrl;

    /**
     * 捐款金额
     */
    public double countMoney;


}
