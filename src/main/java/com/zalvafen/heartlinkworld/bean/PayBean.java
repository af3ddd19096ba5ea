/*
 * Serializable single-url holder, which Response4PayBean returns as its data.
 */
package com.zalvafen.heartlinkworld.bean;

import java.io.Serializable;

public class PayBean implements Serializable {

    /**
     * 支付成功后到达url参数
     */
    public String url;
}
