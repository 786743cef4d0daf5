package com.brareno.core.model;

/**
 * A promotion banner of the app.
 */
public class AppBanner {
}
