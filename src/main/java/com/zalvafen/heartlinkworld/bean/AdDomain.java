package com.zalvafen.heartlinkworld.bean;

/**
 * @description 首页广告
 */
public interface AdDomain {
}
