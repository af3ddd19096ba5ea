/*
 * Response whose data is a list of ProgramInfoBean summaries, beside result and msg.
 */
package com.zalvafen.heartlinkworld.bean;

import java.util.List;

/**
 * @description 请求福利项目列表的返回的bean
 */
public class Response4Program extends BaseResponseBean {

    public List<ProgramInfoBean> data;

    @Override
    public String toString() {
        return "Response4Program [data=" + data + "]";
    }
}
