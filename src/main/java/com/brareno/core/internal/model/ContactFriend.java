package com.brareno.core.internal.model;

/**
 * A friend found through the contacts.
 */
public class ContactFriend {
}
