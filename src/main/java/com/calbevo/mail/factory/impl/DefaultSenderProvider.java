/*
 * Picks the sender class from the mail type: P2P mails go to P2PMailSender, which sends one copy
 * per recipient, and every other type goes to NormalMailSender.
 */
package com.calbevo.mail.factory.impl;

import com.calbevo.mail.bean.Mail;
import com.calbevo.mail.factory.SenderProvider;
import com.calbevo.mail.sender.MailSender;
import com.calbevo.mail.sender.NormalMailSender;
import com.calbevo.mail.sender.P2PMailSender;

public class DefaultSenderProvider extends SenderProvider {

	@Override
	public Class<? extends MailSender> getSender(Mail mail) {
		switch(mail.getType()){
		case P2P: return P2PMailSender.class;
		default :return NormalMailSender.class;
		}
	}

}
