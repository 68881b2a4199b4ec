/*
 * Turns a Mail into the parts the MessageBuilder base asks for. It makes a name-to-value map of
 * sender and receiver details and converts the To and Cc user lists into address arrays. It fills
 * placeholders in the subject and body from attributes and passes the attachment through
 * unchanged. The subject and body use getAttributes(), so they see whatever attribute map the base
 * builder holds when they run.
 */
package com.calbevo.mail.factory.impl;

import com.calbevo.mail.MailUtils;
import com.calbevo.mail.bean.Mail;
import com.calbevo.mail.bean.MailAttachment;
import com.calbevo.mail.bean.MailUser;
import com.calbevo.mail.exception.MailError;
import com.calbevo.mail.exception.MailException;
import com.calbevo.mail.factory.MailSpecific.Attribute;
import com.calbevo.mail.factory.MessageBuilder;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.mail.internet.InternetAddress;

public class DefaultMessageBuilder extends MessageBuilder {

	@Override
	protected Map<String, Object> buildAttribute(Mail mail) {
		// LinkedHashMap keeps the four entries in insertion order, sender before receivers.
		Map<String, Object> attributes=new LinkedHashMap<String,Object>();
		attributes.put(Attribute.SENDER_NAME, mail.getFrom().getName());
		attributes.put(Attribute.SENDER_MAIL, mail.getFrom().getAccount());
		// Receivers are joined with ", " using their name or account property, with "UNKNOW"
		// passed to combineList as the fallback text.
		attributes.put(Attribute.RECEIVER_NAME, MailUtils.combineList(mail.getTo(), ", ", "name", "UNKNOW"));
		attributes.put(Attribute.RECEIVER_MAIL, MailUtils.combineList(mail.getTo(), ", ", "account", "UNKNOW"));
		return attributes;
	}

	@Override
	protected InternetAddress[] buildMailTo(List<MailUser> mailUserList) throws MailException {
		// One slot per user, in list order; an empty list gives an empty array.
		InternetAddress[] addressTo = new InternetAddress[mailUserList.size()];
		try {
			for (int i = 0; i < addressTo.length; i++) {
				MailUser acc = mailUserList.get(i);
				if(!MailUtils.isEmpty(acc.getName())){
					addressTo[i] = new InternetAddress(acc.getAccount(), acc.getName());
				}else{
					addressTo[i] = new InternetAddress(acc.getAccount());
				}
			}
			return addressTo;
		} catch (Exception e) {
			// Any failure, such as a malformed address or an unsupported name encoding, is
			// rethrown as a SYSTEM_ERROR MailException, so no partly filled array is returned.
			throw MailException.error(MailError.SYSTEM_ERROR).exception(e);
		}
	}

	@Override
	protected InternetAddress[] buildMailCc(List<MailUser> mailUserList) throws MailException {
		try {
			// Same conversion as for To recipients, applied to the Cc list.
			InternetAddress[] addressCc = new InternetAddress[mailUserList.size()];
			for (int i = 0; i < addressCc.length; i++) {
				MailUser acc = mailUserList.get(i);
				if(!MailUtils.isEmpty(acc.getName())){
					addressCc[i] = new InternetAddress(acc.getAccount(), acc.getName());
				}else{
					addressCc[i] = new InternetAddress(acc.getAccount());
				}
			}
			return addressCc;
		} catch (Exception e) {
			throw MailException.error(MailError.SYSTEM_ERROR).exception(e);
		}
	}

	@Override
	protected String buildSubject(String subject) throws MailException {
		return MailUtils.fillAttribute(subject, getAttributes());
	}

	@Override
	protected String buildBody(String body) throws MailException {
		return MailUtils.fillAttribute(body, getAttributes());
	}

	@Override
	protected MailAttachment buildAttachment(MailAttachment attachment) throws MailException {
		return attachment;
	}
	
}
