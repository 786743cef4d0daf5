package com.brareno.core.model;

/**
 * Result of sending an invitation to a contact.
 */
public class ContactInvitation {
}
