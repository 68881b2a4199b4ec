/*
 * Mutable message holder for a sender account, to and cc recipient lists, subject, body,
 * attachments, date and a MailType. Setters that take a single recipient replace the list with a
 * new one-element list, while setters that take a list store the caller's list by reference. getTo
 * and getCc return a new empty list when unset. getAttachments may return null. getDate sets the
 * date to the current time the first time it is read.
 */
package com.calbevo.mail.bean;

import com.calbevo.mail.factory.MailType;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 
 * 功能： Mail对象
 */
public class Mail {
    
    protected MailAccount from;
    protected List<MailUser> to;
    protected List<MailUser> cc;
    protected String subject;
    protected String body;
    protected List<MailAttachment> attachments;
    protected Date date;
    protected MailType type;
    
    /**
     * By default the subject and body are empty strings, the type is NORMAL, and all other fields
     * are null.
     */
    public Mail() {
        from = null;
        to = null;
        cc = null;
        subject = "";
        body = "";
        date = null;
        type = MailType.NORMAL;
    }

    public MailAccount getFrom() {
        return from;
    }

    /**
     * The new MailAccount has only its account set. Its mailhost and password stay unset, so
     * MailAccount.checkValid fails until they are filled.
     */
    public void setFrom(String email) {
        from = new MailAccount();
        from.setAccount(email);
    }

    public void setFrom(String name, String email) {
        from = new MailAccount();
        from.setAccount(email);
        from.setName(name);
    }

    public void setFrom(MailAccount from) {
        this.from = from;
    }

    public List<MailUser> getTo() {
        // The empty list returned here is not stored, so adding to it does not add recipients; use
        // setTo instead.
        if (to == null) {
            return new ArrayList<MailUser>(0);
        }
        return to;
    }

    public void setTo(String email) {
        MailUser user = new MailUser();
        user.setAccount(email);
        this.setTo(user);
    }

    public void setTo(String name, String email) {
        MailUser user = new MailUser();
        user.setAccount(email);
        user.setName(name);
        this.setTo(user);
    }

    public void setTo(MailUser to) {
        // This replaces any existing recipients, so calling it twice keeps only the second user.
        this.to = new ArrayList<MailUser>(1);
        this.to.add(to);
    }

    public void setTo(List<MailUser> to) {
        // The list is kept by reference, so later changes to the caller's list show up in this
        // mail.
        this.to = to;
    }

    public List<MailUser> getCc() {
        // Works the same way as getTo: a new empty list that is not stored.
        if (cc == null) {
            return new ArrayList<MailUser>(0);
        }
        return cc;
    }

    public void setCc(String email) {
        MailUser user = new MailUser();
        user.setAccount(email);
        this.setCc(user);
    }

    public void setCc(String name, String email) {
        MailUser user = new MailUser();
        user.setAccount(email);
        user.setName(name);
        this.setCc(user);
    }

    public void setCc(MailUser cc) {
        this.cc = new ArrayList<MailUser>(1);
        this.cc.add(cc);
    }

    public void setCc(List<MailUser> cc) {
        this.cc = cc;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String content) {
        this.body = content;
    }

    public Date getDate() {
        // The first read sets the date to now and stores it, and later reads return that same
        // instant.
        if (date == null) {
            date = new Date();
        }
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public List<MailAttachment> getAttachments() {
        // Unlike getTo and getCc, this returns null when no attachment was ever set or added.
        return attachments;
    }

    public void setAttachments(List<MailAttachment> attachments) {
        this.attachments = attachments;
    }

    public void setAttachment(String cid, String name, File file) {
        MailAttachment attachment = new MailAttachment(cid, name, file);
        // This discards all earlier attachments, while addAttachment appends to them.
        attachments = new ArrayList<MailAttachment>();
        attachments.add(attachment);
    }

    public void addAttachment(MailAttachment attachment) {
        // The list is created on the first add.
        if (attachments == null) {
            attachments = new ArrayList<MailAttachment>();
        }
        attachments.add(attachment);
    }

    public void addAttachment(String cid, String name, File file) {
        MailAttachment attachment = new MailAttachment(cid, name, file);
        this.addAttachment(attachment);
    }

    public void setType(MailType type) {
        this.type = type;
    }

    public MailType getType() {
        return type;
    }

}
