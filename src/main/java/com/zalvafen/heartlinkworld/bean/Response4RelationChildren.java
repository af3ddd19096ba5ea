/*
 * Response whose data is a list of RelationChildBean profiles, beside result and msg.
 */
package com.zalvafen.heartlinkworld.bean;

import java.util.List;

public class Response4RelationChildren extends BaseResponseBean {

    public List<RelationChildBean> data;

    @Override
    public String toString() {
        return "Response4RelationChildren [data=" + data + "]";
    }
}
