/*
 * Response whose data is one MyDonationBean record, beside result and msg.
 */
package com.zalvafen.heartlinkworld.bean;

public class Response4PayDonation extends BaseResponseBean {
    public MyDonationBean data;

    @Override
    public String toString() {
        return "Response4Banner [data=" + data + "]";
    }
}
