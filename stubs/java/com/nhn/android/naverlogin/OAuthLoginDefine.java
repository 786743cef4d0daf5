// Stand-in for Naver login's com.nhn.android.naverlogin.OAuthLoginDefine.
package com.nhn.android.naverlogin;

public class OAuthLoginDefine {
    public static boolean DEVELOPER_VERSION = false;
}
