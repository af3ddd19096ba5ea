/*
 * Serializable holder for a user's profile fields, stored as JSON in the cache by the utility
 * code; its toString leaves out the password.
 */
package com.zalvafen.heartlinkworld.bean;

import java.io.Serializable;

/**
 * @description 个人资料Bean
 */
public class PersonInfoBean implements Serializable {

    /**
     * A fixed serial version keeps Java-serialized copies readable while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    public int id;

    /**
     * 昵称
     */
    public String nickName;

    /**
     * 手机号
     */
    public String mobile;

    /**
     * 密码
     */
    public String password;

    /**
     * 头像路径
     */
    public String headImgUrl;

    /**
     * 等级
     */
    public int grade;

    @Override
    public String toString() {
        return "PersonInfoBean [id=" + id + ", nickName=" + nickName + ", mobile=" + mobile + ", headImgUrl=" + headImgUrl + ", grade=" + grade + "]";
    }
}
