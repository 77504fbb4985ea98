/*
 * String constants with fixed values, public static final so they are compile-time constants
 * inlined where used; NEW_MESSAGE's value uses a space, while the rest match their constant names.
 */
package com.welronor.chat_module.XmppChatActivity;

public class XmppBundleConstants {

    public final static String NEW_MESSAGE = "NEW MESSAGE";
    public final static String MESSAGE = "MESSAGE";
    public final static String MESSAGE_TYPE = "MESSAGE_TYPE";
    public final static String MESSAGE_TYPE_TEXT = "MESSAGE_TYPE_TEXT";
    public final static String MESSAGE_ATTACHMENT = "MESSAGE_ATTACHMENT";
    public final static String SENDER = "SENDER";
    public final static String TIMESTAMP = "TIMESTAMP";
    public final static String ATTACHMENT_TYPE = "ATTACHMENT_TYPE";
    public final static String ATTACHMENT_SIZE = "ATTACHMENT_SIZE";
    public final static String THUMBNAIL_URL = "THUMBNAIL_URL";
    public final static String DATA_URL = "DATA_URL";

}
