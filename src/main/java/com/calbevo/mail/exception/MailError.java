/*
 * String error codes carried by MailException; every failure MessageBuilder wraps is reported with
 * SYSTEM_ERROR.
 */
package com.calbevo.mail.exception;

public class MailError {

	public static final String UNKNOWN = "error_unknown"; 

	public static final String SYSTEM_ERROR = "system_error";

	public static final String NETWORK_ERROR = "network_error";

	public static final String AUTHORITY_ERROR = "auth_error";

	public static final String INVALID_MAIL = "invalid_mail";

	public static final String SEND_FAILED = "send_failed";

	public static final String DEAL_SUCCESS_FAILED = "deal_success_failed";
	
}
