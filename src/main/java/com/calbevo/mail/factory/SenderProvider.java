/*
 * Resolves which MailSender class handles a given Mail through one cached provider instance whose
 * class is named in MailConfig; getSenderClass delegates to it.
 */
package com.calbevo.mail.factory;

import com.calbevo.mail.MailUtils;
import com.calbevo.mail.bean.Mail;
import com.calbevo.mail.exception.MailException;
import com.calbevo.mail.sender.MailSender;

public abstract class SenderProvider {

	private static SenderProvider provider;

	public abstract Class<? extends MailSender> getSender(Mail mail);

	public static SenderProvider getInstance() throws MailException {
		// The provider is recreated when the configured class name differs from the cached
		// instance's, so a later setSenderProvider takes effect on the next call. The cast fails
		// if the named class is not a SenderProvider.
		if (provider == null || !provider.getClass().getCanonicalName().equals(MailConfig.getSenderProvider())) {
			provider = (SenderProvider) MailUtils.instantiateClass(MailConfig.getSenderProvider());
		}

		return provider;
	}

	public static Class<? extends MailSender> getSenderClass(Mail mail) throws MailException {
		return SenderProvider.getInstance().getSender(mail);
	}

}
