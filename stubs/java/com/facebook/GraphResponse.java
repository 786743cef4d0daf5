// Stand-in for the Facebook SDK's com.facebook.GraphResponse: a request's error, if it failed.
package com.facebook;

public class GraphResponse {
    private final FacebookRequestError error;

    public GraphResponse(FacebookRequestError error) {
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
