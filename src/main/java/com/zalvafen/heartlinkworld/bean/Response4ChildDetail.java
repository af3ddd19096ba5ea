/*
 * Response whose data is a single RelationChildBean, beside result and msg.
 */
package com.zalvafen.heartlinkworld.bean;

public class Response4ChildDetail extends BaseResponseBean {

    public RelationChildBean data;

    @Override
    public String toString() {
        return "RelationChildBean [data=" + data + "]";
    }
}
