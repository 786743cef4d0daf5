package com.brareno.ui.activity;

/**
 * PPPurchaseGoogleLocalPrice for portrait games: the manifest gives it the portrait orientation.
 */
public class PPPurchaseGoogleLocalPrice_port extends PPPurchaseGoogleLocalPrice {
}
