// Stand-in for the Facebook SDK's com.facebook.GraphResponse (used as a type only).
package com.facebook;

public class GraphResponse {
}
