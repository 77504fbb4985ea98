package com.welronor.chat_module;

//will keep show messages on UI
public class MessageItem {

    String senderNo;//this will be on whose no we sending message
    String message;//message
    String time;//message creation time
    /**
     * time and longtime are set independently, and nothing keeps them consistent.
     */
    long longtime;// long time
    boolean myMessage;//true if this message is mine.
    String messageType;//this will be text,image or pdf
    AttachmentItem attachmentItem;//attachment of the message, if any

    /**
     * Every field keeps its default: null strings, 0 for longtime and false for myMessage.
     */
    public MessageItem(){

    }

    /**
     * messageType and attachmentItem are not set here and stay null until their setters are
     * called.
     */
    public MessageItem(String senderNo, String message, String time, long longtime, boolean myMessage){
        this.senderNo=senderNo;
        this.message=message;
        this.longtime=longtime;
        this.time=time;
        this.myMessage=myMessage;
    }

    public void setMyMessage(boolean myMessage) {
        this.myMessage = myMessage;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSenderNo() {
        return senderNo;
    }

    public void setSenderNo(String senderNo) {
        this.senderNo = senderNo;
    }

    public long getLongtime() {
        return longtime;
    }

    public void setLongtime(long longtime) {
        this.longtime = longtime;
    }

    public boolean isMyMessage() {
        return myMessage;
    }

    /**
     * This writes the same field as setMyMessage, so either setter can be used.
     */
    public void setIsMyMessage(boolean myMessage) {
        this.myMessage = myMessage;
    }

    public AttachmentItem getAttachmentItem() {
        return attachmentItem;
    }

    public void setAttachmentItem(AttachmentItem attachmentItem) {
        this.attachmentItem = attachmentItem;
    }

}
