/*
 * Base of each Response4 class here: an int result and a message, to which every subclass adds a
 * typed data field.
 */
package com.zalvafen.heartlinkworld.bean;

import java.io.Serializable;

/**
 * @description responseBean的基类
 */
public class BaseResponseBean implements Serializable {
    public int result;
    public String msg;

    @Override
    public String toString() {
        return "BaseResponseBean [result=" + result + ", msg=" + msg + "]";
    }
}
