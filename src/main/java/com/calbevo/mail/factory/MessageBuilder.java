/*
 * Turns a Mail into a JavaMail MimeMessage by a fixed template. build() sets the sent date, from,
 * to, cc, attributes, subject, a body part and one part per attachment, and calls the abstract
 * build hooks a subclass supplies for each piece. The processed pieces are kept in fields so
 * callers can read them back, but those getters refuse until a build has finished. newBuilder
 * picks the subclass through MessageBuilderProvider and binds it to the Session that build()
 * needs.
 */
package com.calbevo.mail.factory;

import com.calbevo.mail.MailUtils;
import com.calbevo.mail.bean.Mail;
import com.calbevo.mail.bean.MailAccount;
import com.calbevo.mail.bean.MailAttachment;
import com.calbevo.mail.bean.MailUser;
import com.calbevo.mail.exception.MailError;
import com.calbevo.mail.exception.MailException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

public abstract class MessageBuilder {

	/**
	 * Stays false from the start of build() until its last step, so a build that throws leaves the
	 * guarded getters throwing too.
	 */
	private boolean isBuilt = false;

	protected Session session;

	protected Map<String, Object> attributes;

	protected InternetAddress[] addressTo;

	protected InternetAddress[] addressCc;

	protected String subject;

	protected String body;

	protected List<MailAttachment> attachments;

	protected Mail mail;

	/**
	 * Holds the Mail passed to the latest build(), which need not be the one given to init.
	 */
	protected Mail dmail;

	public static MessageBuilder newBuilder(Session session, Mail mail) throws MailException {
		// Creates a fresh instance of the class the configured provider picks for this mail on
		// each call, and binds the session and mail before returning it.
		MessageBuilder builder = MailUtils.instantiateClass(MessageBuilderProvider.getBuilderClass(mail));
		builder.init(session, mail);

		return builder;
	}

	/**
	 * 初始化构建器
	 * {@link #resetBuilder()}会重置构建器中构建出的内容
	 * 
	 * @param mail
	 */
	public void init(Session session, Mail mail) {
		this.session = session;
		this.mail = mail;
	}

	/**
	 * Clears everything build() produced but keeps the session and mail from init.
	 */
	public void resetBuilder() {
		isBuilt = false;
		attributes = null;
		addressTo = null;
		addressCc = null;
		subject = null;
		body = null;
		attachments = null;
		dmail = null;
	}

	public final MimeMessage build(final Mail mail) throws MailException {
		// Cleared first so that if a later step throws, the getters keep rejecting calls.
		isBuilt = false;

		// 2. 设置邮件原始信息
		dmail = mail;

		MimeMessage mimemessage = new MimeMessage(session);

		try {
			// Any failure here, including one caused by the mail's date, is ignored and the build
			// goes on.
			mimemessage.setSentDate(mail.getDate());
		} catch (Exception e) {

		}

		// 3. 设置from属性
		setMailFrom(mimemessage, mail.getFrom());

		// 4. 设置收信人
		setMailTo(mimemessage, mail.getTo());

		// 5. 设置抄送人
		setMailCc(mimemessage, mail.getCc());

		// 6. 设置自定义属性
		attributes = buildAttribute(mail);

		// 7. 设置主题
		setSubject(mimemessage, mail.getSubject());

		// The body is added before the attachments, so it is always the first part.
		MimeMultipart mimemultipart = new MimeMultipart();

		// 8. 设置正文
		setBody(mimemultipart, mail.getBody());

		// 9. 设置附件
		setAttachments(mimemultipart, mail.getAttachments());

		try {
			mimemessage.setContent(mimemultipart);
		} catch (MessagingException e) {

		}

		try {
			// Failures here are ignored. saveChanges updates the headers, such as Content-Type,
			// from the content just set.
			mimemessage.saveChanges();
		} catch (MessagingException e) {

		}

		isBuilt = true;

		return mimemessage;
	}

	public void setMailFrom(MimeMessage mimemessage, MailAccount from) throws MailException {
		try {
			// The display name is used only when it is non-empty. A null 'from' or a bad address
			// raises an exception, which the catch below reports as SYSTEM_ERROR.
			if (!MailUtils.isEmpty(from.getName())) {
				mimemessage.setFrom(new InternetAddress(from.getAccount(), from.getName()));
			} else {
				mimemessage.setFrom(new InternetAddress(from.getAccount()));
			}
		} catch (Exception e) {
			throw MailException.error(MailError.SYSTEM_ERROR, "Set 'from' mail cause exception").exception(e);
		}
	}

	public void setMailTo(MimeMessage mimemessage, List<MailUser> recipients) throws MailException {
		try {
			// Any exception, including a MailException from the hook, is wrapped in a new
			// SYSTEM_ERROR that keeps the original as its exception.
			addressTo = buildMailTo(recipients);

			mimemessage.setRecipients(Message.RecipientType.TO, addressTo);
		} catch (Exception e) {
			throw MailException.error(MailError.SYSTEM_ERROR, "Set 'to' mail cause exception").exception(e);
		}
	}

	public void setMailCc(MimeMessage mimemessage, List<MailUser> cc) throws MailException {
		try {
			// A null or empty list adds no CC header and leaves addressCc null.
			if (cc != null && cc.size() > 0) {
				addressCc = buildMailCc(cc);

				mimemessage.setRecipients(Message.RecipientType.CC, addressCc);
			} else {
				addressCc = null;
			}
		} catch (Exception e) {
			throw MailException.error(MailError.SYSTEM_ERROR, "Set 'cc' mail cause exception").exception(e);
		}
	}

	public void setSubject(MimeMessage mimemessage, String subject) throws MailException {
		// A MailException from the hook escapes unwrapped because this call sits outside the try;
		// an empty result sets no subject.
		this.subject = buildSubject(subject);

		// 对邮件主题中文采用编码处理
		if (!MailUtils.isEmpty(this.subject)) {
			try {
				// encodeText leaves pure ASCII unchanged and turns other text, such as Chinese,
				// into an RFC 2047 encoded word in the default MIME charset.
				String subjectText = MimeUtility.encodeText(this.subject);

				mimemessage.setSubject(subjectText);
			} catch (Exception e) {
				throw MailException.error(MailError.SYSTEM_ERROR, "Set 'subject' cause exception").exception(e);
			}
		}
	}

	public void setBody(MimeMultipart mimemultipart, String body) throws MailException {
		this.body = buildBody(body);

		// A null or empty result from the hook becomes "", so a body part is always added.
		if (MailUtils.isEmpty(this.body)) {
			this.body = "";
		}

		try {
			MimeBodyPart mimebodypart = new MimeBodyPart();
			// The content type comes from MailConfig and is text/html in UTF-8 unless it was
			// changed.
			mimebodypart.setContent(this.body, MailConfig.getContentType());

			mimemultipart.addBodyPart(mimebodypart);
		} catch (MessagingException e) {
			throw MailException.error(MailError.SYSTEM_ERROR, "Set 'content' cause exception").exception(e);
		}
	}

	public void setAttachments(MimeMultipart mimemultipart, List<MailAttachment> attachments) throws MailException {
		// With a null list, nothing is added and this field keeps its prior value, which is null
		// after resetBuilder. An empty list gives an empty stored list.
		if (attachments != null) {
			this.attachments = new ArrayList<MailAttachment>();

			MailAttachment attachfile;
			MimeBodyPart mimebodypart;

			for (MailAttachment attachment : attachments) {
				// The hook's result, not the input, supplies the data and names, and it is what
				// getAttachments later returns.
				attachfile = buildAttachment(attachment);

				mimebodypart = new MimeBodyPart();

				try {
					mimebodypart.setDataHandler(new DataHandler(attachfile.getDataSource()));

					// The file name and content id are set only when non-empty; a content id lets
					// the HTML body refer to this part inline through a cid reference.
					if (!MailUtils.isEmpty(attachfile.getFileName())) {
						mimebodypart.setFileName(attachfile.getFileName());
					}

					if (!MailUtils.isEmpty(attachfile.getContentId())) {
						mimebodypart.setContentID(attachfile.getContentId());
					}

					mimemultipart.addBodyPart(mimebodypart);
				} catch (MessagingException e) {
					// The first failing attachment stops the loop, and the earlier ones stay in
					// the multipart and the stored list.
					throw MailException.error(MailError.SYSTEM_ERROR, "Set 'attach file' cause exception").exception(e);
				}

				this.attachments.add(attachfile);
			}
		}
	}

	/**
	 * These are hooks each subclass implements. build() calls them in this order: to, cc (only for
	 * a non-empty list), attribute, subject, body, then once per attachment.
	 */
	protected abstract Map<String, Object> buildAttribute(final Mail mail);

	protected abstract InternetAddress[] buildMailTo(List<MailUser> recipients) throws MailException;

	protected abstract InternetAddress[] buildMailCc(List<MailUser> cc) throws MailException;

	protected abstract String buildSubject(String subject) throws MailException;

	protected abstract String buildBody(String body) throws MailException;

	protected abstract MailAttachment buildAttachment(MailAttachment attachment) throws MailException;

	public Session getSession() {
		return session;
	}

	public Mail getMail() {
		return mail;
	}

	/**
	 * Unlike the getters below, this one is not guarded by isBuilt; it returns whatever
	 * buildAttribute last produced, or null.
	 */
	public Map<String, Object> getAttributes() throws MailException {
		return attributes;
	}

	public Mail getDMail() throws MailException {
		// Each guarded getter throws SYSTEM_ERROR until a build() call has returned since the last
		// start of a build or since resetBuilder.
		if (!isBuilt) {
			throw MailException.error(MailError.SYSTEM_ERROR, "Need call build first");
		}

		return dmail;
	}

	public InternetAddress[] getAddressTo() throws MailException {
		if (!isBuilt) {
			throw MailException.error(MailError.SYSTEM_ERROR, "Need call build first");
		}

		return addressTo;
	}

	public InternetAddress[] getAddressCc() throws MailException {
		if (!isBuilt) {
			throw MailException.error(MailError.SYSTEM_ERROR, "Need call build first");
		}

		return addressCc;
	}

	public String getSubject() throws MailException {
		if (!isBuilt) {
			throw MailException.error(MailError.SYSTEM_ERROR, "Need call build first");
		}

		return subject;
	}

	public String getBody() throws MailException {
		if (!isBuilt) {
			throw MailException.error(MailError.SYSTEM_ERROR, "Need call build first");
		}

		return body;
	}

	public List<MailAttachment> getAttachments() throws MailException {
		if (!isBuilt) {
			throw MailException.error(MailError.SYSTEM_ERROR, "Need call build first");
		}

		return attachments;
	}

}
