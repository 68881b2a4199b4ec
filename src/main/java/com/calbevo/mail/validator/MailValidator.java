/*
 * Declares one check per part of a mail, each reporting a broken rule by throwing MailException,
 * and performAllValidations to run them together for one Mail subtype.
 */
package com.calbevo.mail.validator;

import com.calbevo.mail.bean.Mail;
import com.calbevo.mail.exception.MailException;

/**
 * 邮件验证器，对账户是否合法，用户列表是否合法，以及邮件主题，内容，附件等的合法性进行验证。
 */
public interface MailValidator<T extends Mail>{

    public void validateFrom(T mail) throws MailException;

    public void validateToList(T mail) throws MailException;

    public void validateCCList(T mail) throws MailException;

    public void validateSubject(T mail) throws MailException;

    public void validateContent(T mail) throws MailException;

    public void validateAttachment(T mail) throws MailException;

    public void performAllValidations(T mail) throws MailException;

}
