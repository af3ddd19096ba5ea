/*
 * Serializable pair of one text paragraph and one image address, for a program's text-and-picture
 * detail entries.
 */
package com.zalvafen.heartlinkworld.bean;

import java.io.Serializable;

/**
 * @description 项目详情的图文Bean
 */
public class ProgramDetailSubItemBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String content;

    public String imgUrl;

    @Override
    public String toString() {
        return "ProgramDetailSubItemBean [content=" + content + ", imgUrl=" + imgUrl + "]";
    }
}
