package com.zalvafen.heartlinkworld.bean;

/**
 * @description 首页广告条的一页, as the banner pager tags its views
 */
public interface AdDomain {
}
