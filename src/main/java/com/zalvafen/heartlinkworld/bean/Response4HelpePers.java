/*
 * Response whose data is a list of HelpPerImageUrlBean entries, each one url.
 */
package com.zalvafen.heartlinkworld.bean;

import java.util.List;

public class Response4HelpePers extends BaseResponseBean {

    public List<HelpPerImageUrlBean> data;

    @Override
    public String toString() {
        return "Response4Banner [data=" + data + "]";
    }
}
