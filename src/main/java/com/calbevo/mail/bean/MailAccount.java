/*
 * Sending account, extending MailUser with a mail host and a password. checkValid adds to the
 * parent's check: the host must match HOST_PATTERN and the password must not be blank. Equality
 * depends on the account alone, clone copies all four fields, and toString masks the password.
 */
package com.calbevo.mail.bean;

import com.calbevo.mail.MailUtils;

import java.util.regex.Pattern;

/**
 * 
 * 功能：发送者
 */
public class MailAccount extends MailUser {

    private static final long serialVersionUID = 3928141460917122788L;
    /**
     * The host is one or more dot-separated labels of word characters, with hyphens allowed only
     * between them. "smtp.example.com" and "mail-1.host" match, but "-a.com", "a..com" and
     * "a.com." do not.
     */
    public static final String HOST_PATTERN = "^(\\w+(-\\w+)*)(\\.(\\w+(-\\w+)*))*$"; 

    protected String mailhost;
    protected String password;

    public String getMailhost() {
        return mailhost;
    }

    public void setMailhost(String mailhost) {
        // Trimming lets input such as " smtp.x.com " match HOST_PATTERN.
        this.mailhost = MailUtils.trim(mailhost);
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
    
    @Override
    public boolean checkValid() {
        // The parent check runs first, then the host is checked for null and pattern, then the
        // password for blankness. The first failure returns false.
        if (!super.checkValid()) {
            return false;
        } 
        if (mailhost == null || !Pattern.matches(HOST_PATTERN, mailhost)) {
            return false;
        }
        if (MailUtils.isEmpty(password)) {
            return false;
        }
        return true;
    }
    
    /**
     * The copy is a plain MailUser holding only the name and account, without the host or
     * password.
     */
    public MailUser newUser() {
        MailUser user = new MailUser();
        user.setAccount(this.getAccount());
        user.setName(this.getName());
        return user;
    }
    
    @Override
    public MailAccount clone() {
        MailAccount accountClone = new MailAccount();
        // The inherited fields are assigned directly rather than through setters.
        accountClone.name = this.name;
        accountClone.account = this.account;
        accountClone.mailhost = this.mailhost;
        accountClone.password = this.password;
        return accountClone;
    }
    
    @Override
    public boolean equals (Object that) {
        if (this == that) {
           return true;
        }
        if (!(that instanceof MailAccount)) {
           return false;
        }
        // Only the accounts are compared, so two instances with different names, hosts or
        // passwords are equal if they share an account.
        if (this.getAccount().equals(((MailAccount) that).getAccount())) {
           return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return  new StringBuffer("MailAccount{")
            .append("name=").append(name)
            .append(", account=").append(this.getAccount())
            .append(", mailhost=").append(mailhost)
            .append(", password=").append(password == null ? null : "******")
            .append("}")
            .toString();
    }
    
}
