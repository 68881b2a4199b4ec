/*
 * Enumerates the two mail kinds, NORMAL and P2P.
 */
package com.calbevo.mail.factory;

public enum MailType {

	NORMAL, P2P;
	
}
