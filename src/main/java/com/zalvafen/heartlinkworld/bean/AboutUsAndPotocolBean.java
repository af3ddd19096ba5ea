/*
 * Serializable pair of a title and a content string, carried as the data of Response4UsInfo; both
 * fields default to null.
 */
package com.zalvafen.heartlinkworld.bean;

import java.io.Serializable;

/**
 * @description 关于我们,服务协议和隐私权条款的Bean
 */
public class AboutUsAndPotocolBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String content;
    public String title;

    @Override
    public String toString() {
        return "AboutUsBean [title=" + title + ", content=" + content + "]";
    }


}
