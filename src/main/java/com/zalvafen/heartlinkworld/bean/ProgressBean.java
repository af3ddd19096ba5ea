/*
 * Serializable progress step with an id, image url, content and a long progress time; NoticeBean
 * and ProgramDetailBean list these.
 */
package com.zalvafen.heartlinkworld.bean;

import java.io.Serializable;

/**
 * 福利项目进度Bean
 */
public class ProgressBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * id
     */
    public int id;

    /**
     * 进度图片
     */
    public String imgUrl;

    /**
     * 进度内容
     */
    public String content;

    /**
     * 进度时间
     */
    public long progressTime;


}
