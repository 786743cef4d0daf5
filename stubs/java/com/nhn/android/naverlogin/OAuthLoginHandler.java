// Stand-in for Naver login's com.nhn.android.naverlogin.OAuthLoginHandler.
package com.nhn.android.naverlogin;

public abstract class OAuthLoginHandler {
    public abstract void run(boolean success);
}
