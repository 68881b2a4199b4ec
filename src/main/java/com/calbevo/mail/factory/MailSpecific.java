/*
 * Holds predefined attribute key names that a MessageBuilder subclass can use when filling the map
 * it returns from buildAttribute.
 */
package com.calbevo.mail.factory;

public class MailSpecific {

	/**
	 * 预定义邮件属性名称
	 * 用于在实现自己的{@link MessageBuilder}时填充邮件属性，更多自定义可以扩展自定义的属性类并继承{@link MessageBuilder}
	 *
	 */
	public static final class Attribute {

		// 发件人名称
		public static final String SENDER_NAME = "sender_name";

		// 发件人邮件
		public static final String SENDER_MAIL = "sender_mail";

		// 收件人名称
		public static final String RECEIVER_NAME = "receiver_name";

		// 收件人邮件
		public static final String RECEIVER_MAIL = "receiver_mail";

	}
	
}
