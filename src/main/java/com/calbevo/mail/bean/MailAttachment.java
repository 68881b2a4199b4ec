/*
 * Describes one attachment: a content id, a file name, an optional File and an extra data map. The
 * constructors chain from a path to a File to the two-argument form, and getDataSource wraps the
 * File in a FileDataSource for the activation framework.
 */
package com.calbevo.mail.bean;

import java.io.File;
import java.util.Map;

import javax.activation.DataSource;
import javax.activation.FileDataSource;

/**
 * 
 * <p>附件
 */
public class MailAttachment {
    
    protected String contentId;
    protected String fileName;
    protected File file;
    protected Map<String, Object> extraData;
    
    /**
     * The file stays null here, so getDataSource throws until setFile is called.
     */
    public MailAttachment(String cid, String name) {
        this.contentId = cid;
        this.fileName = name;
    }
    
    /**
     * The path string is turned into a File and passed to the File constructor.
     */
    public MailAttachment(String cid, String name, String filepath) {
        this(cid, name, new File(filepath));
    }
    
    public MailAttachment(String cid, String name, File file) {
        this(cid, name);
        this.file = file;
    }
    
    public String getContentId() {
        return contentId;
    }
    
    public void setContentId(String contentId) {
        this.contentId = contentId;
    }
    
    public String getFileName() {
        return fileName;
    }
    
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
    
    public File getFile() {
        return file;
    }
    
    public void setFile(String filePath) {
        this.file = new File(filePath);
    }
    
    public void setFile(File file) {
        this.file = file;
    }
    
    public DataSource getDataSource() {
        // Without a file there is nothing to read, so this throws IllegalStateException instead of
        // returning a data source.
        if (file == null) {
            throw new IllegalStateException("Not set file for MailAttachment");
        }
        // A new FileDataSource is made on each call, and the file's existence is not checked at
        // this point.
        return new FileDataSource(file);
    }

    public Map<String, Object> getExtraData() {
        return extraData;
    }

    public void setExtraData(Map<String, Object> extraData) {
        this.extraData = extraData;
    }

    @Override
    public String toString() {
        return  new StringBuffer("MailAttachment{")
        .append("contentId=").append(contentId)
        .append(", fileName=").append(fileName)
        .append(", file=").append(file == null? null : file.getAbsolutePath())
        .append("}")
        .toString();
    }
    
}
