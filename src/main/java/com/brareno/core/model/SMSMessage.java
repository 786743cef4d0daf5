package com.brareno.core.model;

/**
 * Invitation message to send by sms.
 */
public class SMSMessage {
}
