/*
 * Shared string keys for user-info and token fields, plus six integer codes 1 through 6 that this
 * code assigns no meaning to.
 */
package com.liulishuo.share.b;

public class UserInfoKeys {
    public static final String NICKNAME = "nickname";

    public static final String SEX = "sex";

    public static final String HEAD_IMG_URL = "headimgurl";

    public static final String UNION_ID = "unionid";

    public static final String ACCESS_TOKEN = "access_token";

    public static final int CODE_ONE = 1;

    public static final int CODE_TWO = 2;

    public static final int CODE_THREE = 3;

    public static final int CODE_FOUR = 4;

    public static final int CODE_FIVE = 5;
    public static final int CODE_SIX = 6;
}
