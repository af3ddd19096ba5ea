/*
 * Serializable detail payload assembled from other beans: the WefareBean itself, its remaining
 * amount, progress entries, the donor list and donor count, detail images, a follow flag, a total
 * item count used for paging, and a relation flag with RelationBean entries.
 * Response4ProgramDetail carries one of these as its data.
 */
package com.zalvafen.heartlinkworld.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @description 获取福利项目详情页Bean
 */
public class ProgramDetailBean implements Serializable {

    private static final long serialVersionUID = 1L;


    /**
     * 对应福利项目bean
     */
    public WefareBean wefare;

    /**
     * 剩余金额
     */
    public double surplusMoney;

    /**
     * 进度信息
     */
    public ArrayList<ProgressBean> progressList;

    /**
     * 下面捐赠列表
     */
    public List<PeopleBean> peopleList;

    /**
     * 捐赠人数
     */
    public int peopleNumber;

    /**
     * 详情的图片列表
     */
    public List<ProgramDetailSubItemBean> detailList;

    /**
     * 是否关注
     */
    public int attention;

    /**
     * 当前共有多少项，分页使用
     */
    public int welfareNumber;

    /**
     * 是否支持关联孩子
     */
    public int relationFlag;

    //关联宝贝信息
    public List<RelationBean> relationList;



    /**
     * Nested beans and lists are printed through their own toString, so a large payload yields a
     * long string.
     */
    @Override
    public String toString() {
        return "ProgramDetailBean [ wefare=" + wefare + ", surplusMoney=" + surplusMoney
                + ", progressList=" + progressList + ", peopleList=" + peopleList + ", peopleNumber=" + peopleNumber + ", detailList="
                + detailList + ", attention=" + attention + ", welfareNumber=" + welfareNumber
                + ", relationFlag=" + relationFlag + ", relationList=" + relationList + "]";
    }


}
