/*
 * Response whose data is one RelationAddResult, beside the inherited result and msg.
 */
package com.zalvafen.heartlinkworld.bean;

/**
 * @description 关联结果
 */
public class Response4RelationAdd extends BaseResponseBean {

    public RelationAddResult data;

    @Override
    public String toString() {
        return "RelationAddResult [data=" + data + "]";
    }
}
