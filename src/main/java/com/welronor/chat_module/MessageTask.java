/*
 * Holds one chat message for a doctor conversation: the doctor name, the text, a display time
 * string with its long form, and whether the message is the user's own. All values are set in the
 * constructor, and only the own-message flag can change later.
 */
package com.welronor.chat_module;

public class MessageTask {

    private String doctorname;
    private String message;
    private String time;
    private long longtime;
    private boolean myMessage;

    public MessageTask(String doctorname, String message, String time,long longtime, boolean myMessage){
        this.doctorname=doctorname;
        this.message=message;
        this.longtime=longtime;
        this.time=time;
        this.myMessage=myMessage;
    }

    public boolean isMyMessage() {
        return myMessage;
    }

    public void setMyMessage(boolean myMessage) {
        this.myMessage = myMessage;
    }



    public String getDoctorname() {
        return doctorname;
    }

    public long getLongtime() {
        return longtime;
    }

    public String getMessage() {
        return message;
    }

    public String getTime() {
        return time;
    }
}
