/*
 * Serializable child profile with id, name, sex, age, address, school, avatar and summary as
 * strings, change and active times as longs, and the inactive date as a string;
 * Response4ChildDetail holds one and Response4RelationChildren a list.
 */
package com.zalvafen.heartlinkworld.bean;

import java.io.Serializable;

/**
 * @description 关联红心宝贝bean
 */
public class RelationChildBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public int id;

    public String name;//宝贝姓名
    public String sex;//宝贝性别
    public String age;//宝贝年龄
    public String address;//宝贝住址
    public String schoolName;//宝贝学校名字
    public String headImage;//宝贝头像
    public String summary;//宝贝简介
    public long chgDt;//变更时间
    public String inactiveDt;
    public long activeDt;

    /**
     * Prints every field except id.
     */
    @Override
    public String toString() {
        return "RelationChildBean [ name=" + name + ", sex=" + sex + ", age=" + age + ", address=" + address + ", schoolName=" + schoolName + ", headImage=" + headImage + ", summary=" + summary + ", chgDt=" + chgDt+ ", inactiveDt=" + inactiveDt+ ", activeDt=" + activeDt + "]";
    }
}
