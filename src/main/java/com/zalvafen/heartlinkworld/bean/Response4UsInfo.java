/*
 * Response whose data is one AboutUsAndPotocolBean title and content pair.
 */
package com.zalvafen.heartlinkworld.bean;

/**
 * @description 关于我们，服务协议回應的bean
 */
public class Response4UsInfo extends BaseResponseBean {
    public AboutUsAndPotocolBean data;

    @Override
    public String toString() {
        return "Response4UsInfo [data=" + data + "]";
    }
}
