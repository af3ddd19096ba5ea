/*
 * Holds each server endpoint as a constant built by appending a fixed path to one base address.
 * That base address is read once from a system property when the class loads. PROFILE is not an
 * address but the cache key under which SplashActivity stores the logged-in profile JSON. The
 * private constructor keeps the class from being instantiated.
 */
package com.zalvafen.heartlinkworld.utils;

public class UrlConfig {
    // the server address comes from the setting heartlink.server; its default is the real server
    private static final String BASE_URL=System.getProperty("heartlink.server", "http://203.0.113.10:9091/telecomProject/");

    /**
     * SplashActivity calls this with POST form parameters, while TestActivity calls it with query
     * parameters appended.
     */
    public static final String LOGIN_URL=BASE_URL + "reception/user/logon.do";

    public static final String REGISTER_URL=BASE_URL + "reception/user/register.do";

    public static final String GET_VERIFY_CODE_URL=BASE_URL + "reception/user/sendCode.do";

    public static final String RESET_PASSWORD_URL=BASE_URL + "reception/user/forgetPwd.do";

    /**
     * Each concatenation happens once at class load, so changing the property later does not
     * change these strings.
     */
    public static final String PROGRAM_DATA_URL=BASE_URL + "reception/welfare/list.do";

    public static final String DETAIL_PROGRAM_DATA_URL=BASE_URL + "reception/welfare/detail.do";

    public static final String RELATION_CHILD_LIST_URL=BASE_URL + "reception/child/list.do";

    public static final String PROTOCOL_DATA_URL=BASE_URL + "reception/other/protocol.do";

    public static final String HELP_PERS_URL_DATA_URL=BASE_URL + "reception/image/loveList.do";

    public static final String RANK_ALL_DATA_URL=BASE_URL + "reception/myDonations/totalRank.do";

    public static final String RANK_TODAY_DATA_URL=BASE_URL + "reception/myDonations/nowRank.do";

    public static final String RELATION_ADD_URL=BASE_URL + "reception/relation/add.do";

    public static final String MY_DONATION_DATA_URL=BASE_URL + "reception/myDonations/list.do";

    public static final String ABOUTWE_DATA_URL=BASE_URL + "reception/other/who.do";

    public static final String PAY_URL_DATA_URL=BASE_URL + "reception/myDonations/create.do";

    public static final String NOTICE_URL_DATA_URL=BASE_URL + "reception/myNotice/list.do";

    public static final String BANNER_DATA_URL=BASE_URL + "reception/banner/list.do";

    public static final String CHILD_DETAIL_URL=BASE_URL + "reception/child/get.do";

    public static final String MODIFY_PROFILE_DATA_URL=BASE_URL + "reception/user/update.do";

    public static final String UPLOAD_AVATAR_DATA_URL=BASE_URL + "reception/upload/headImage.do";

    public static final String LOGIN_OTHER_URL=BASE_URL + "reception/user/logonOther.do";

    /**
     * Used as a cache key for the profile JSON, never as part of a request address.
     */
    public static final String PROFILE="per_profile";

    private UrlConfig(){

    }
}
