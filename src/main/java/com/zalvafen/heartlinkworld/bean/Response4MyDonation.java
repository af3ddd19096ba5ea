/*
 * Response whose data is a list of MyDonationBean records, beside result and msg.
 */
package com.zalvafen.heartlinkworld.bean;

import java.util.List;

public class Response4MyDonation extends BaseResponseBean {


    public List<MyDonationBean> data;

    @Override
    public String toString() {
        return "Response4Banner [data=" + data + "]";
    }
}
