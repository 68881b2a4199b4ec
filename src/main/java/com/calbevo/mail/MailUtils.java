/*
 * Static helpers used around the mail classes. They check for blank strings and lists, take the
 * part of an address before '@', join list items into one string, fill {key} placeholders in a
 * template, copy a Mail, and turn a semicolon-separated address string into a list of distinct,
 * valid MailUser objects. Both instantiateClass overloads lead into
 * instantiateClassWithParameters, which turns any failure into a MailException. No state is kept
 * between calls.
 */
package com.calbevo.mail;

import com.calbevo.mail.bean.Mail;
import com.calbevo.mail.bean.MailAttachment;
import com.calbevo.mail.bean.MailUser;
import com.calbevo.mail.exception.MailError;
import com.calbevo.mail.exception.MailException;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.collections.list.SetUniqueList;

/**
 * 
 * 功能：工具类
 */
public class MailUtils {
    
    /**
     * 是否为空Str
     *
     */
    public static boolean isEmpty(String str) {
        // Whitespace counts as empty, so "  " trims to "" and returns true.
        if (str == null || "".equals(str.trim())) {
           return true; 
        }
        return false;
    }
    
    /**
     * 是否为空list
     *
     */
    public static boolean isEmpty(List<?> list) {
        if (list == null || list.size() == 0) {
            return true;
        }
        return false;
    }
    
    /**
     * 账号前面部分名称
     *
     */
    public static String getMailName (String email) {
        if (isEmpty(email)) {
            throw new IllegalArgumentException("email account is invalid");
        }
        int index = email.indexOf('@');
        if (index > 0) {
            return email.substring(0, index);
        } else {
            throw new IllegalArgumentException("email account is invalid");
        }
    }
    
    /**
     * 字符串空格提出
     *
     */
    public static String trim (String str) {
        // A null input is passed through as null, so callers can trim optional values without
        // checking first.
        if (str != null) {
            return str.trim();
        }
        return null;
    }
    
    /**
     * 连接字符串，使用toString方法
     *
     */
    public static String combineList(List<?> list, String sep) {
        // A null list gives "" rather than null. An empty list also gives "" because the loop
        // never runs.
        if (list == null) {
            return "";
        }
        StringBuffer result = new StringBuffer();
        // The separator starts empty and is set after the first item, so it only appears between
        // items: [a, b, c] with "," gives "a,b,c".
        String seperator = "";
        for (Object item: list) {
            result.append(seperator).append(item.toString());
            seperator = sep;
        }
        return result.toString();
    }
    
    /**
     * 连接字符串字符串，使用属性property
     *
     */
    public static String combineList(List<?> list, String sep, String property, String defaultValue) {
        if (list == null) {
            return "";
        }
        StringBuffer result = new StringBuffer();
        String seperator = "";
        for (Object item: list) {
            String value = defaultValue;
            // If reading the property throws for any reason, the item contributes defaultValue
            // instead, so one unreadable item does not stop the whole join.
            try {
                value = BeanUtils.getProperty(item, property);
            } catch (Exception e) {}
            result.append(seperator).append(value);
            seperator = sep;
        }
        return result.toString();
    }
    
    /**
     * 填写字符串参数
     *
     */
    public static String fillAttribute(String template, Map<String, Object> data) {
        // A null or "" template gives "" at once.
        if (template == null || "".equals(template)) {
            return "";
        }
        String result = template;
        // With null data the template is returned unchanged.
        if (data != null) {
            Iterator<String> itr = data.keySet().iterator();
            while (itr.hasNext()) {
                // Each key k replaces every literal "{k}" with String.valueOf(value), so a null
                // value becomes "null". For example, "Hi {name}" with name=Ann becomes "Hi Ann".
                // Keys are applied in map iteration order, each pass working on the previous
                // result.
                String key = itr.next();
                Object value = data.get(key);
                StringBuffer sb = new StringBuffer();
                sb.append("{").append(key).append("}");
                result = result.replace(sb.toString(), String.valueOf(value));
            }    
            return  result; 
        }
        return result;
    }
    
    /**
     * mail clone（发件人深拷贝，收件人、抄送和附件列表浅拷贝）
     *
     */
    public static Mail cloneMail(Mail mail) {
        // The sender is copied through MailAccount.clone. The to, cc and attachment lists are new
        // ArrayLists that hold the same MailUser and MailAttachment objects. Reading
        // mail.getDate() stamps the current time on the original if it had no date, and the clone
        // gets that same instant.
        Mail clone = new Mail();
        clone.setFrom(mail.getFrom().clone());
        clone.setSubject(mail.getSubject());
        clone.setBody(mail.getBody());
        clone.setDate(mail.getDate());
        clone.setType(mail.getType());
        List<MailUser> to = new ArrayList<MailUser>();
        // getTo returns an empty list when unset, so addAll is given a list even for a mail with
        // no recipients.
        to.addAll(mail.getTo());
        clone.setTo(to);
        if (mail.getCc() != null) {
            List<MailUser> cc = new ArrayList<MailUser>();
            cc.addAll(mail.getCc());
            clone.setCc(cc);
        }
        // getAttachments can return null, and in that case the clone keeps null attachments
        // instead of an empty list.
        if(mail.getAttachments() != null) {
            List<MailAttachment> attachments = new ArrayList<MailAttachment>();
            attachments.addAll(mail.getAttachments());
            clone.setAttachments(attachments);
        }
        return clone;
    }
    
    /**
     * 获取无重复的收件人
     *
     */
    public static List<MailUser> getUniqueList(String mailString) {
        // A blank input returns null, not an empty list.
        if (isEmpty(mailString)) {
            return null;
        }
        // SetUniqueList ignores an add when an equal element (by MailUser equals) is already
        // present. The first occurrence is kept, in input order.
        SetUniqueList list = SetUniqueList.decorate(new ArrayList());
        // The input is split on ';' and empty tokens between ";;" are skipped. Each token is
        // passed to setAccount as it stands.
        StringTokenizer token = new StringTokenizer(mailString, ";");
        while (token.hasMoreTokens()) {
            String receiver = token.nextToken();
            if (!isEmpty(receiver)) {
                MailUser email = new MailUser();
                email.setAccount(receiver);
                // Tokens whose MailUser fails checkValid are dropped without any error.
                if (email.checkValid()) {
                    list.add(email);
                }
            }
        }
        return list;
    }
    
    /**
     *
     * 创建实例（使用默认构建器）
     * 
     */
    public static Object instantiateClass(String className)
            throws MailException {
        try {
            // Only a ClassNotFoundException is wrapped here. Failures during construction are
            // wrapped by the Class overload.
            return instantiateClass(Class.forName(className));
        } catch (ClassNotFoundException e) {
            throw MailException.error(MailError.SYSTEM_ERROR, "instantiateClass cause exception");
        }
    }
    
    /**
     *
     * 创建实例（使用默认构建器）
     * 
     */
    public static <T> T instantiateClass(Class<T> clazz)
            throws MailException {
        // Passing null types and values selects the no-argument path.
        return instantiateClassWithParameters(clazz, null, null);
    }

    /**
     *
     * 创建实例（参数构建器）
     * 
     */
    public static <T> T instantiateClassWithParameters(Class<T> clazz,
            Class<?>[] paramsTypes, Object[] paramValues)
           throws MailException {
        try {
            // If either array is null, the other is ignored and the no-argument constructor is
            // used.
            if (paramsTypes == null || paramValues == null) {
                return clazz.newInstance();
            }
            // This IllegalArgumentException is thrown inside the try block, so the catch below
            // rewraps it as a MailException.
            if (paramsTypes.length != paramValues.length) {
                throw new IllegalArgumentException("Number of types and values must be equal");
            }
            if (paramsTypes.length == 0 && paramValues.length == 0) {
                return clazz.newInstance();
            }
            // getConstructor finds only a public constructor whose declared parameter types match
            // paramsTypes exactly.
            Constructor<T> clazzConstructor = clazz
                    .getConstructor(paramsTypes);
            return clazzConstructor.newInstance(paramValues);
        } catch (Exception e) {
            throw MailException.error(MailError.SYSTEM_ERROR, "instantiateClassWithParameters cause exception").exception(e);
        }
    }
    
}
