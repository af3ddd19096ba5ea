/*
 * Serializable wrapper for one image url; Response4HelpePers holds a list of them.
 */
package com.zalvafen.heartlinkworld.bean;

import java.io.Serializable;

public class HelpPerImageUrlBean implements Serializable {

    /**
     * 请求头像
     */
    public String url;

}
