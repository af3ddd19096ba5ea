/*
 * Serializable donor entry with avatar url and nickname; ProgramDetailBean lists these in
 * peopleList.
 */
package com.zalvafen.heartlinkworld.bean;

import java.io.Serializable;

/**
 * 捐赠人Bean
 */
public class PeopleBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 头像路径
     */
    public String headImgUrl;

    /**
     * 昵称
     */
    public String nickName;

    /**
     * Null fields print as the word null.
     */
    @Override
    public String toString() {
        return "PeopleBean [headImgUrl=" + headImgUrl + ", nickName=" + nickName + "]";
    }


}
