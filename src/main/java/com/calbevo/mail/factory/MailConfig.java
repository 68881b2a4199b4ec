/*
 * Process-wide mail settings held in one static map keyed by fixed strings. Setters store values
 * as given, and getters read them back with defaults. The provider class names are read by
 * MessageBuilderProvider and SenderProvider on each lookup, and the content type is read by
 * MessageBuilder.setBody. A later set replaces the earlier value for every caller.
 */
package com.calbevo.mail.factory;

import com.calbevo.mail.bean.MailAccount;

import java.util.HashMap;
import java.util.Map;

public class MailConfig {

	public static final String DEFAULT_BUILDER_PROVIDER = "com.calbevo.mail.factory.impl.DefaultBuilderProvider";

	public static final String DEFAULT_SENDER_PROVIDER = "com.calbevo.mail.factory.impl.DefaultSenderProvider";

	// mail content type
	public static final String DEFAULT_CONTENT_TYPE = "text/html; charset=utf-8";

	// default mail connection mail num
	public static final int DEFAULT_MAILNUM_PERCONNECTION = 5;

	/**
	 * Shared by all callers in the JVM; the keys are the literal strings used in the setters and
	 * getters below.
	 */
	protected static Map<String, Object> MAIL_CONFIG = new HashMap<String, Object>();

	public static void setSystemAccount(String mailhost, String name, String account, String password) {
		MailAccount defaultAccount = new MailAccount();
		defaultAccount.setMailhost(mailhost);
		defaultAccount.setName(name);
		defaultAccount.setAccount(account);
		defaultAccount.setPassword(password);

		MAIL_CONFIG.put("mail.system.account", defaultAccount);
	}
	
	public static void setBuilderProvider(String className) {
		MAIL_CONFIG.put("mail.message.builder.provider", className);
	}

	public static void setSenderProvider(String className) {
		MAIL_CONFIG.put("mail.sender.provider", className);
	}
	
	/**
	 * 调试模式
	 * @param isdebug
	 */
	public static void setDebug(String isdebug) {
		MAIL_CONFIG.put("system.email.debug", isdebug);
	}

	public static void setContentType(String contentType) {
		MAIL_CONFIG.put("mail.content.type", contentType);
	}

	public static void setMailNumPerConnection(int mailnum) {
		MAIL_CONFIG.put("mail.connection.mailnum", mailnum);
	}

	public static MailAccount getSystemAccount() {
		// Stored as a MailAccount by setSystemAccount. The method returns null when no account was
		// ever set, and otherwise returns the stored account's clone().
		MailAccount account = (MailAccount) getConfigValue("mail.system.account");

		if (account == null) {
			return null;
		}

		return account.clone();
	}

	public static String getBuilderProvider() {
		return getConfigString("mail.message.builder.provider", DEFAULT_BUILDER_PROVIDER);
	}
	
	public static String getSenderProvider() {
		return getConfigString("mail.sender.provider", DEFAULT_SENDER_PROVIDER);
	}

	public static boolean isDebug() {
		// Only a string equal to "true", ignoring case, enables debug; an unset key falls back to
		// "false".
		return Boolean.valueOf(getConfigString("system.email.debug", "false"));
	}

	public static String getContentType() {
		return getConfigString("mail.content.type", DEFAULT_CONTENT_TYPE);
	}

	public static int getMailNumPerConnection() {
		// The Integer stored by setMailNumPerConnection is turned into text and parsed back; with
		// nothing set, the default string "5" parses to 5.
		return Integer.valueOf(getConfigString("mail.connection.mailnum", String.valueOf(DEFAULT_MAILNUM_PERCONNECTION)));
	}

	public static String getConfigString(String key) {
		return getConfigString(key, null);
	}

	public static String getConfigString(String key, String defaultString) {
		Object value = getConfigValue(key);

		// Any non-null value comes back as its toString(), so non-string values such as the mail
		// count are returned as text.
		return value == null ? defaultString : value.toString();
	}

	public static Object getConfigValue(String key) {
		return MAIL_CONFIG.get(key);
	}

}
