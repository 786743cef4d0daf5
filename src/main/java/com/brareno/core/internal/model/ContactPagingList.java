package com.brareno.core.internal.model;

import com.brareno.core.model.PagingList;

/**
 * A page of friends found through the contacts.
 */
public class ContactPagingList<T> extends PagingList<T> {
}
