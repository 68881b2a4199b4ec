/*
 * Resolves which MessageBuilder subclass handles a given Mail through one cached provider instance
 * whose class is named in MailConfig; getBuilderClass delegates to it.
 */
package com.calbevo.mail.factory;

import com.calbevo.mail.MailUtils;
import com.calbevo.mail.bean.Mail;
import com.calbevo.mail.exception.MailException;

public abstract class MessageBuilderProvider {

	private static MessageBuilderProvider provider;

	public abstract Class<? extends MessageBuilder> getBuilder(Mail mail);

	public static MessageBuilderProvider getInstance() throws MailException {
		// The provider is recreated when the configured class name differs from the cached
		// instance's, so a later setBuilderProvider takes effect on the next call. The cast fails
		// if the named class is not a MessageBuilderProvider.
		if (provider == null || !provider.getClass().getCanonicalName().equals(MailConfig.getBuilderProvider())) {
			provider = (MessageBuilderProvider) MailUtils.instantiateClass(MailConfig.getBuilderProvider());
		}

		return provider;
	}

	public static Class<? extends MessageBuilder> getBuilderClass(Mail mail) throws MailException {
		return MessageBuilderProvider.getInstance().getBuilder(mail);
	}

}
