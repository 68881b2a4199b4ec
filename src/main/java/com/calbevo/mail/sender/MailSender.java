/*
 * Sends a Mail over SMTP through one reusable transport, while subclasses decide how the mail is
 * split, validated and handled on success or failure. newInstance builds the sender class chosen
 * by SenderProvider, validates the mail, opens a session for the sender's host and then makes a
 * message builder, in that order, since the builder needs the session. send takes the list from
 * formateMail, builds one message per entry and connects lazily. It records each entry's
 * recipients as sent or failed in a MailResult. The shared transport is closed every
 * MailConfig.getMailNumPerConnection() messages and always when send ends.
 */
package com.calbevo.mail.sender;

import com.calbevo.mail.MailUtils;
import com.calbevo.mail.bean.Mail;
import com.calbevo.mail.bean.MailAccount;
import com.calbevo.mail.bean.MailResult;
import com.calbevo.mail.exception.MailError;
import com.calbevo.mail.exception.MailException;
import com.calbevo.mail.factory.MailConfig;
import com.calbevo.mail.factory.MessageBuilder;
import com.calbevo.mail.factory.MessageBuilderProvider;
import com.calbevo.mail.factory.SenderProvider;
import com.calbevo.mail.validator.MailValidator;

import java.util.List;
import java.util.Properties;

import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.MimeMessage;

public abstract class MailSender {

	protected Session session;

	protected Transport transport;

	protected Mail mail;

	protected MailValidator<Mail> validator;

	protected MessageBuilder builder;

	/**
	 * When true, the first failed mail stops send with an exception carrying the partial result;
	 * when false, send moves on to the next mail. An authentication failure stops it either way.
	 */
	protected boolean sendBreakOnError;

	public static MailSender newInstance(Mail mail) throws MailException {
		// The chosen class must have a constructor taking a single Mail.
		MailSender sender = MailUtils.instantiateClassWithParameters(SenderProvider.getSenderClass(mail),
				new Class[] { Mail.class }, new Object[] { mail });
		sender.validate();
		sender.session = initSession(sender.mail.getFrom());
		sender.builder = sender.initBuilder();
		return sender;
	}

	/**
	 * Account Should has #account,#mailhost,#password These Parameters which is
	 * not Empty.
	 */
	public static boolean isValidAccount(MailAccount account) {

		// Tries a real SMTP login with the account's host, name and password; any connect failure
		// yields false, and the transport is closed either way.
		Transport transport = null;
		Session session = initSession(account);
		try {
			transport = session.getTransport("smtp");
			transport.connect(account.getMailhost(), account.getAccount(),
					account.getPassword());
			return true;
		} catch (IllegalStateException e) {
		} catch (AuthenticationFailedException e) {
		} catch (MessagingException e) {
		} finally {
			if (transport != null) {
				try {
					transport.close();
					transport = null;
				} catch (MessagingException e) {

				}
			}
		}

		return false;
	}

	protected static Session initSession(MailAccount account) {
		Properties props = new Properties();
		props.put("mail.smtp.host", account.getMailhost());
		// Connect and read timeouts are 10000 ms each, and SMTP authentication is always
		// requested.
		props.put("mail.smtp.connectiontimeout", "10000");
		props.put("mail.smtp.timeout", "10000");
		props.put("mail.smtp.auth", "true");
		Session session = Session.getDefaultInstance(props, null);
		session.setDebug(MailConfig.isDebug());
		return session;
	}

	protected MessageBuilder initBuilder() throws MailException {
		Class<? extends MessageBuilder> builderClass = MessageBuilderProvider
				.getBuilderClass(this.mail);
		MessageBuilder builder = MailUtils.instantiateClass(builderClass);
		// The builder receives the session, so initSession must have run before this.
		builder.init(session, mail);
		return builder;
	}

	public MailSender(Mail mail) throws MailException {
		this.mail = mail;
	}

	public void validate() throws MailException {
		this.validator = initValidator();
		validator.performAllValidations(mail);
	}

	public MailResult send() throws MailException {
		// A null or empty split leaves nothing to send and is reported as an invalid mail.
		List<Mail> mails = formateMail(mail);

		if (mails == null || mails.size() == 0) {
			throw MailException.error(MailError.INVALID_MAIL, "Mail formate failed").attach(mail);
		}

		MailResult result = new MailResult();
		try {
			int mailnum = 0;
			
			for (Mail dmail : mails) {
				try {
					
					// The same builder serves every mail, so it is reset before each build.
					builder.resetBuilder();
					MimeMessage message = builder.build(dmail);
					// connect reuses an open transport or opens a new one, throwing on login or
					// network failure.
					if(connect()!=null){
						transport.sendMessage(message, message.getAllRecipients());
						// Success is recorded before dosuccess runs, so a failing success hook
						// leaves these recipients counted as sent.
						result.addSuccess(dmail.getTo());
						/* success! deal with builder, in case dealSuccess failed */
						dosuccess(builder);
					}
				} catch (MessagingException e) {// 服务器错误
					failed(dmail, e);
					result.addFailed(dmail.getTo());
					
					if(sendBreakOnError){
						throw MailException.error(MailError.SEND_FAILED, "Mail send to server failed")
							.result(result).attach(dmail).exception(e);
					}
				} catch (MailException e) {// 验证错误、识别错误
					this.failed(dmail, e);
					// DEAL_SUCCESS_FAILED arises after the message went out, so those recipients
					// are not added to the failures. An authentication error ends the whole send
					// regardless of sendBreakOnError, since every later mail would use the same
					// login.
					if(!e.getError().equals(MailError.DEAL_SUCCESS_FAILED)){
						result.addFailed(dmail.getTo());
						if(e.getError().equals(MailError.AUTHORITY_ERROR)){
							throw e.attach(mail.getFrom());
						}
					}
					
					if(sendBreakOnError){
						throw e.result(result).attach(dmail);
					}
					
				} catch (Exception e) {// 未知错误
					failed(dmail, e);
					result.addFailed(dmail.getTo());
					if(sendBreakOnError){
						throw MailException.error(MailError.UNKNOWN).exception(e)
							.result(result).attach(dmail);
					}
				}
				// Every attempt counts toward the per-connection limit, whether it succeeded or
				// not.
				++mailnum;
				
				//每一次发送完后，要执行这个操作
				if (MailConfig.getMailNumPerConnection() != 0
						&& MailConfig.getMailNumPerConnection() <= mailnum) {
					// A limit of 0 means no limit; with 5, the connection closes after the fifth
					// mail and the sixth reconnects.
					disconnect();
					mailnum = 0;
				}
			}

		} finally {
			// Closes the transport whether the loop ends normally or by exception.
			disconnect();
		}
		return result;
	}

	protected void dosuccess(MessageBuilder builder) throws MailException {
		try {
			success(builder);
		}catch(Exception e){
			// Wrapped as DEAL_SUCCESS_FAILED so send can tell a failed hook from a failed
			// delivery.
			throw MailException.error(MailError.DEAL_SUCCESS_FAILED).exception(e);
		}	
	}

	protected boolean isConnected() {
		if (transport != null && transport.isConnected()) {
			return true;
		}
		return false;
	}

	protected Transport connect() throws MailException {
		if (isConnected()) {
			return transport;
		}
		MailAccount account = this.mail.getFrom();
		try {
			transport = session.getTransport("smtp");
			transport.connect(account.getMailhost(),
					account.getAccount(), account.getPassword());
		} catch (IllegalStateException e) {
		} catch (AuthenticationFailedException e) {
			// Clearing the field makes the next connect start afresh.
			transport=null;
			throw MailException.error(MailError.AUTHORITY_ERROR, "Account login to server failed: "+account).exception(e);
		} catch (MessagingException e) {
			transport=null;
			throw MailException.error(MailError.NETWORK_ERROR, "Mail server maybe unavailable: "+account).exception(e);
		}
		return transport;
	}

	protected void disconnect() {
		if (transport != null)
			try {
				transport.close();
			} catch (MessagingException e) {

			} finally {
				// Set to null even when close fails, so isConnected reports false afterwards.
				transport = null;
			}
	}

	protected abstract MailValidator<Mail> initValidator() throws MailException;

	/**
	 * Must return at least one mail, or send fails with INVALID_MAIL.
	 */
	protected abstract List<Mail> formateMail(Mail mail) throws MailException;

	protected abstract void success(MessageBuilder builder);

	protected abstract void failed(Mail mail, Exception e);

}
