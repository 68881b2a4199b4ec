/*
 * Sends the mail as one message to all its recipients, after checking it with
 * DefaultMailValidator. Because sendBreakOnError is true, the first error stops the send. The
 * success and failure hooks take no action.
 */
package com.calbevo.mail.sender;

import com.calbevo.mail.MailUtils;
import com.calbevo.mail.bean.Mail;
import com.calbevo.mail.exception.MailError;
import com.calbevo.mail.exception.MailException;
import com.calbevo.mail.factory.MessageBuilder;
import com.calbevo.mail.validator.MailValidator;
import com.calbevo.mail.validators.DefaultMailValidator;

import java.util.ArrayList;
import java.util.List;

public class NormalMailSender extends MailSender {

	public NormalMailSender(Mail mail) throws MailException {
		super(mail);
		this.sendBreakOnError=true;
	}

	@Override
	protected MailValidator<Mail> initValidator() throws MailException {
		return MailUtils.instantiateClass(DefaultMailValidator.class);
	}

	@Override
	protected List<Mail> formateMail(Mail mail) throws MailException {
		// A one-element list holding the mail itself, so send builds a single message addressed to
		// every recipient.
		List<Mail> mails = new ArrayList<Mail>(1);
		mails.add(mail);
		return mails;
	}

	@Override
	protected void success(MessageBuilder builder) {
		// nothing to do
	}

	@Override
	protected void failed(Mail mail, Exception e) {
		if(e instanceof MailException){
			MailException me=(MailException)e;
			if(MailError.DEAL_SUCCESS_FAILED.equals(me.getError())){
				
			}
		}
	}

}
