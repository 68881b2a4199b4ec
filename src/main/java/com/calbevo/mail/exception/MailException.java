/*
 * Checked exception that carries a MailError code and a description. The constructors are private,
 * so instances come from the static error() factories. The fluent setters then add the failing
 * MailResult, the cause and any attached object, and each returns this, so calls chain as in
 * error(SYSTEM_ERROR, "...").exception(e).
 */
package com.calbevo.mail.exception;

import com.calbevo.mail.bean.MailResult;

public class MailException extends Exception {

	private static final long serialVersionUID = 1222365774721849018L;

	private String error;

	private String description;

	private MailResult result;

	/**
	 * Held in its own field rather than passed to super, so getCause() does not return it; read it
	 * through getException().
	 */
	private Exception exception;

	private Object attachData;

	private MailException(String error) {
		this(error, "");
	}

	private MailException(String error, String description) {
		// The message is fixed here as the error code, a space and the description. A later
		// description() call changes getDescription() but not getMessage(). The one-argument form
		// gives the code followed by a trailing space.
		super(error + " " + description);

		this.description = description;
		this.error = error;
	}

	public static MailException error(String error) {
		return new MailException(error);
	}

	public static MailException error(String error, String description) {
		return new MailException(error, description);
	}

	public MailException description(String description) {
		this.description = description;

		return this;
	}

	public MailException result(MailResult result) {
		this.result = result;

		return this;
	}

	public MailException exception(Exception exception) {
		this.exception = exception;

		return this;
	}

	public MailException attach(Object attachData) {
		this.attachData = attachData;

		return this;
	}

	public String getError() {
		return error;
	}

	public String getDescription() {
		return description;
	}

	public MailResult getResult() {
		return result;
	}

	public Exception getException() {
		return exception;
	}

	public Object getAttach() {
		return attachData;
	}

	@Override
	public String toString() {
		// Lists error, description, exception and attach; the MailResult is not included.
		StringBuffer msg = new StringBuffer("MailException{");

		msg.append("error='").append(error);
		msg.append("', description='").append(description);
		msg.append("', exception='").append(exception);
		msg.append("', attach='").append(attachData);
		msg.append("'}");

		return msg.toString();
	}
	
}
