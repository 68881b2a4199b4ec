/*
 * Chooses the message builder for a mail; it returns DefaultMessageBuilder whatever the mail
 * holds.
 */
package com.calbevo.mail.factory.impl;

import com.calbevo.mail.bean.Mail;
import com.calbevo.mail.factory.MessageBuilder;
import com.calbevo.mail.factory.MessageBuilderProvider;

public class DefaultBuilderProvider extends MessageBuilderProvider {

	@Override
	public Class<? extends MessageBuilder> getBuilder(Mail mail) {
		return DefaultMessageBuilder.class;
	}

}
