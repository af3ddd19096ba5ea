package com.zalvafen.heartlinkworld.bean;

import java.io.Serializable;

/**
 * One entry of ProgramDetailBean.detailList: a paragraph and its picture.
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
