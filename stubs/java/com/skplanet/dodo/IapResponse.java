// Stand-in for OneStore IAP's com.skplanet.dodo.IapResponse.
package com.skplanet.dodo;

public class IapResponse {
    private final String content;

    IapResponse(String content) {
        this.content = content;
    }

    public int getContentLength() {
        return content.length();
    }

    public String getContentToString() {
        return content;
    }
}
