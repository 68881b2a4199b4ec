/*
 * Validator for plain Mail that keeps the base rules and also requires a non-empty subject.
 */
package com.calbevo.mail.validators;

import com.calbevo.mail.bean.Mail;
import com.calbevo.mail.validator.AbstractValidator;

/**
 * 默认的邮件验证器实现，采用异常方式，验证出错时中断流程，抛出异常。
 */
public class DefaultMailValidator extends AbstractValidator<Mail> {

    public DefaultMailValidator() {
        super.enforceSubject = true;
    }
}
