/*
 * Collects the outcome of a send, sorting recipients into a success list and a failed list, each
 * created on its first add. It also carries one untyped attachData value, which this class stores
 * but never reads.
 */
package com.calbevo.mail.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 功能：返回发送结果
 */
public class MailResult {

    private List<MailUser> success;
    private List<MailUser> failed;
    
    private Object attachData;
    
    public List<MailUser> getSuccessList() {
        // The empty list returned when nothing was recorded is not stored, so adding to it does
        // not change this result.
        if (success == null) {
            return new ArrayList<MailUser>(0);
        }
        return success;
    }
    
    public List<MailUser> getFailedList() {
        if (failed == null) {
            return new ArrayList<MailUser> (0);
        }
        return failed;
    }

    public void addSuccess(List<MailUser> success) {
        // The list is created lazily, and the given users are appended in order after any earlier
        // entries.
        if (this.success == null) {
            this.success = new ArrayList<MailUser>();
        }
        this.success.addAll(success);
    }
    
    public void addSuccess(MailUser success) {
        if (this.success == null) {
            this.success = new ArrayList<MailUser>();
        }
        this.success.add(success);
    }

    public void addFailed(List<MailUser> failed) {
        // Works like addSuccess, but for recipients whose send failed.
        if (this.failed == null) {
            this.failed = new ArrayList<MailUser>();
        }
        this.failed.addAll(failed);
    }
    
    public void addFailed(MailUser failed) {
        if (this.failed == null) {
            this.failed = new ArrayList<MailUser>();
        }
        this.failed.add(failed);
    }

    public void setAttachData(Object attachData) {
        this.attachData = attachData;
    }

    public Object getAttachData() {
        return attachData;
    }
    
    
}
