/*
 * Response whose data is a list of RankBean entries, beside result and msg.
 */
package com.zalvafen.heartlinkworld.bean;

import java.util.List;

public class Response4Rank extends BaseResponseBean {


    public List<RankBean> data;

    @Override
    public String toString() {
        return "Response4Banner [data=" + data + "]";
    }
}
