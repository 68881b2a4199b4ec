/*
 * Represents a recipient with an optional display name and an account address that is trimmed when
 * set. Equality and hashing use only the account, so two users with the same address but different
 * names count as one, and sets and unique lists keep just one of them. checkValid splits the
 * address at its first @ and checks each side against a pattern.
 */
package com.calbevo.mail.bean;

import com.calbevo.mail.MailUtils;

import java.io.Serializable;
import java.util.regex.Pattern;

/**
 * 
 * 功能：收件人
 */
public class MailUser implements Serializable {

    private static final long serialVersionUID = 6107463325128307913L;
    public static final String USER_PATTERN = "^[\\w.+-]+$";

    protected String name;
    protected String account;

    /**
     * 未设置名称时，使用账号@前面部分
     */
    public String getName() {
        if (MailUtils.isEmpty(name)) {
            return MailUtils.getMailName(account);
        }
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = MailUtils.trim(account);
    }

    public boolean checkValid() {
        if (account == null) {
            return false;
        }
        // A second @ ends up in the host part, where HOST_PATTERN checks it; index 0 (empty local
        // part) and -1 (no @) are rejected below.
        int index = account.indexOf('@');
        if (index <= 0) {
            return false;
        }
        return Pattern.matches(USER_PATTERN, account.substring(0, index))
            && Pattern.matches(MailAccount.HOST_PATTERN, account.substring(index + 1));
    }

    @Override
    public boolean equals (Object that) {
        if (this == that) {
           return true;
        }
        if (!(that instanceof MailUser)) {
           return false;
        }
        // Users whose account is null are equal only to themselves, through the identity check
        // above.
        if (account != null && account.equals(((MailUser) that).getAccount())) {
           return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Null accounts hash to 0, which keeps this consistent with equals.
        return account == null ? 0 : account.hashCode();
    }

    @Override
    public String toString() {
        return  new StringBuffer("MailUser{")
            .append("name=").append(name)
            .append(", account=").append(account)
            .append("}")
            .toString();
    }

}
