/*
 * Response whose data is one ProgramDetailBean, beside the inherited result and msg.
 */
package com.zalvafen.heartlinkworld.bean;

/**
 * @description 获取福利项目详情的bean
 */
public class Response4ProgramDetail extends BaseResponseBean {

    public ProgramDetailBean data;

    @Override
    public String toString() {
        return "Response4ProgramDetail [data=" + data + "]";
    }
}
