/*
 * Declares an empty public class with no fields or methods yet.
 */
package com.brareno.push.api;

public class PPPushApi {
}
