/*
 * Response whose data is one PayBean holding a single url string.
 */
package com.zalvafen.heartlinkworld.bean;

/*
* 支付宝签名返回的data
* */
public class Response4PayBean extends BaseResponseBean {
    public PayBean data;

    @Override
    public String toString() {
        return "Response4Banner [data=" + data + "]";
    }
}
