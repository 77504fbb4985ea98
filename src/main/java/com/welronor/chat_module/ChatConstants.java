package com.welronor.chat_module;

/**
 * Keys and type tags shared across the chat module. Code compares against the string values, so
 * renaming a value stops it matching values stored or sent earlier.
 */
public class ChatConstants {

    /**
     * This field is not final, so it can be reassigned at runtime.
     */
    public static String VERSION_CODE = "VERSION_CODE";
    public static final String APP_NAME = "APP_NAME";

    public static final String SENDER = "SENDER";//who sent message
    public static final String MESSAGE = "MESSAGE";//Content of message
    public static final String TIMESTAMP = "TIMESTAMP";//Time on which message was send message
    public static final String MESSAGE_TYPE = "MESSAGE_TYPE";//this will be text,image or pdf
    public static final String MESSAGE_ATTACHMENT = "MESSAGE_ATTACHMENT";//this will be json encoded attachment of type AttachmentItem
    public static final String ATTACHMENT_SIZE = "ATTACHMENT_SIZE";
    public static final String DATA_URL = "DATA_URL";//this will be url of file in case message has some attachment
    public static final String THUMBNAIL_URL = "THUMBNAIL_URL";//this will be url of thumbnail of image in case message has image as attachment
    /**
     * Unlike the other keys, this value contains a space instead of an underscore.
     */
    public static final String NEW_MESSAGE = "NEW MESSAGE";//if message is new or old.

    public static final String IP_XMPP = "IP_XMPP";
    public static final String ATTACHMENT_TYPE = "ATTACHMENT_TYPE";
    /**
     * These attachment tags are cased "Image" and "Pdf" and differ from the MESSAGE_TYPE_* tags
     * below, so a comparison must use the matching group.
     */
    public static final String ATTACHMENT_TYPE_IMAGE = "Image";
    public static final String ATTACHMENT_TYPE_PDF = "Pdf";
    public static final String MESSAGE_TYPE_PDF = "MESSAGE_TYPE_PDF";
    public static final String MESSAGE_TYPE_IMAGE = "MESSAGE_TYPE_IMAGE";
    public static final String MESSAGE_TYPE_CHAT= "MESSAGE_TYPE_CHAT";
    public static final String MESSAGE_TYPE_TEXT= "MESSAGE_TYPE_TEXT";

}
