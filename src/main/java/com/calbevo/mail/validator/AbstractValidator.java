/*
 * Checks a mail's sender, recipients, subject, body and attachments, and throws an INVALID_MAIL
 * MailException at the first rule it breaks. The protected flags switch on the optional rules.
 * performAllValidations runs every check in a fixed order, and validateFrom may first fill in the
 * system account, so it can change the mail it checks.
 */
package com.calbevo.mail.validator;

import com.calbevo.mail.MailUtils;
import com.calbevo.mail.bean.Mail;
import com.calbevo.mail.bean.MailAccount;
import com.calbevo.mail.bean.MailAttachment;
import com.calbevo.mail.bean.MailUser;
import com.calbevo.mail.exception.MailError;
import com.calbevo.mail.exception.MailException;
import com.calbevo.mail.factory.MailConfig;

import java.util.List;

/**
 * 抽象的邮件验证器实现，采用异常方式报告校验错误。
 * 继承本类可调整部分属性来改变校验规则。
 * 不一定需要继承本类，可直接实现 MailValidator 接口
 */
public abstract class AbstractValidator<T extends Mail> implements MailValidator<T>{

    /**
     * When true, a mail with no sender gets the configured system account instead of being
     * rejected.
     */
    protected boolean useSystemAccount = false;
    /**
     * Each enforce flag makes its part mandatory; with all flags false, only a valid sender and a
     * non-empty to list are required.
     */
    protected boolean enforceCCUser = false;
    protected boolean enforceSubject = false;
    protected boolean enforceContent = false;
    protected boolean enforceAttachment = false;

    public void validateFrom(T mail) throws MailException {
        MailAccount from = mail.getFrom();
        if(from==null) {
            // The chosen account is written back into the mail, so later steps and callers see it.
            if(useSystemAccount) {
                from = MailConfig.getSystemAccount();
                mail.setFrom(from);
            } else {
                throw MailException.error(MailError.INVALID_MAIL, "Mail 'from' account is empty");
            }
        }
        // Runs for both a given and a defaulted sender, so the system account must also pass
        // checkValid.
        if(!from.checkValid()) {
            throw MailException.error(MailError.INVALID_MAIL, "Mail 'from' account is invalid").attach(from);
        }
    }
    public void validateToList(T mail) throws MailException {
        List<MailUser> tolist = mail.getTo();
        if(MailUtils.isEmpty(tolist)) {
            throw MailException.error(MailError.INVALID_MAIL, "Mail 'to' user is empty");
        }
        // Stops at the first invalid user and attaches it to the error.
        for(MailUser user : tolist) {
            if(!user.checkValid()) {
                throw MailException.error(MailError.INVALID_MAIL, "Mail 'to' users have invalid item").attach(user);
            }
        }
    }
    public void validateCCList(T mail) throws MailException {
        List<MailUser> cclist = mail.getCc();
        // A cc list that is present is always checked; enforceCCUser only decides whether an empty
        // one fails.
        if(!MailUtils.isEmpty(cclist)) {
            for(MailUser user : cclist) {
                if(!user.checkValid()) {
                    throw MailException.error(MailError.INVALID_MAIL, "Mail 'cc' users have invalid item").attach(user);
                }
            }
        } else {
            if(enforceCCUser) {
                throw MailException.error(MailError.INVALID_MAIL, "Mail 'cc' user is empty");
            }
        }
    }

    public void validateSubject(T mail)  throws MailException {
        // Only emptiness is tested, as MailUtils.isEmpty judges it, and only when the flag is set.
        if(enforceSubject) {
            String subject = mail.getSubject();
            if (MailUtils.isEmpty(subject)) {
                throw MailException.error(MailError.INVALID_MAIL, "Mail 'subject' is empty");
            }
        }
    }
    public void validateContent(T mail)  throws MailException {
        if(enforceContent) {
            String content = mail.getBody();
            if (MailUtils.isEmpty(content)) {
                throw MailException.error(MailError.INVALID_MAIL, "Mail 'content' is empty");
            }
        }
    }
    public void validateAttachment(T mail)  throws MailException{
        if(enforceAttachment) {
            List<MailAttachment> attachments = mail.getAttachments();
            if (MailUtils.isEmpty(attachments)) {
                throw MailException.error(MailError.INVALID_MAIL, "Mail 'attachments' is empty");
            }
        }
    }

    /**
     * Stops at the first exception, so a mail with no to users and an empty subject reports only
     * the to error.
     */
    public void performAllValidations(T mail)  throws MailException {
        this.validateFrom(mail);
        this.validateToList(mail);
        this.validateCCList(mail);
        this.validateSubject(mail);
        this.validateContent(mail);
        this.validateAttachment(mail);
    }
}
