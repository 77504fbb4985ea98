/*
 * Immutable holder for one broadcast's title, message, date and sender strings.
 */
package com.welronor.broadcast_module;

/**
 * One broadcast message from the clinic.
 */
public class BroadcastItem {

    private final String title;
    private final String message;
    private final String date;
    private final String sender;

    /**
     * Takes date before sender; passing those two swapped would show the date in the sender view
     * and the sender in the date view.
     */
    public BroadcastItem(String title, String message, String date, String sender) {
        this.title = title;
        this.message = message;
        this.date = date;
        this.sender = sender;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getDate() {
        return date;
    }

    public String getSender() {
        return sender;
    }
}
