/*
 * Response whose data is a list of NoticeBean entries, beside result and msg.
 */
package com.zalvafen.heartlinkworld.bean;

import java.util.List;

public class Response4Notice extends BaseResponseBean {

    public List<NoticeBean> data;

    @Override
    public String toString() {
        return "Response4PerInfo [data=" + data + "]";
    }
}
