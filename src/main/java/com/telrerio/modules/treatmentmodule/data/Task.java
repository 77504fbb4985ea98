package com.telrerio.modules.treatmentmodule.data;

import java.util.Calendar;

/**
 * One dose of one medicine of a treatment, as stored in the tasks table. The name is the treatment
 * name, notes the medicine name and gID the dose text ("1 tablet"). repeatType is 0 for a normal
 * dose, -1 for a treatment without notifications (care treatments) and 1..5 counts the snoozes.
 */
public class Task {

    private int id;
    private String name;
    private boolean isCompleted;
    private int priority;
    private int category;
    private boolean hasDateDue;
    private boolean hasFinalDateDue;
    private boolean isRepeating;
    private int repeatType;
    private int repeatInterval;
    private long dateCreated;
    private long dateModified;
    private long dateDue;
    private String gID;
    private String notes;
    private boolean isOngoing;
    private String remarks;
    private String dueDateTime;

    public Task(int id, String name, boolean isCompleted, int priority, int category, boolean hasDateDue,
                boolean hasFinalDateDue, boolean isRepeating, int repeatType, int repeatInterval,
                long dateCreated, long dateModified, long dateDue, String gID, String notes,
                boolean isOngoing, String remarks, String dueDateTime) {
        this.id = id;
        this.name = name;
        this.isCompleted = isCompleted;
        this.priority = priority;
        this.category = category;
        this.hasDateDue = hasDateDue;
        this.hasFinalDateDue = hasFinalDateDue;
        this.isRepeating = isRepeating;
        this.repeatType = repeatType;
        this.repeatInterval = repeatInterval;
        this.dateCreated = dateCreated;
        this.dateModified = dateModified;
        this.dateDue = dateDue;
        this.gID = gID;
        this.notes = notes;
        this.isOngoing = isOngoing;
        // The notification compares remarks with "Please Select", so it is never null.
        this.remarks = remarks == null ? "Please Select" : remarks;
        this.dueDateTime = dueDateTime;
    }

    public int getID() {
        return id;
    }

    public void setID(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public boolean isCompleted() {
        return isCompleted;
    }

    public void setIsCompleted(boolean isCompleted) {
        this.isCompleted = isCompleted;
    }

    public int getPriority() {
        return priority;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public boolean hasDateDue() {
        return hasDateDue;
    }

    public boolean hasFinalDateDue() {
        return hasFinalDateDue;
    }

    public boolean isRepeating() {
        return isRepeating;
    }

    public void setIsRepeating(boolean isRepeating) {
        this.isRepeating = isRepeating;
    }

    public int getRepeatType() {
        return repeatType;
    }

    public void setRepeatType(int repeatType) {
        this.repeatType = repeatType;
    }

    public int getRepeatInterval() {
        return repeatInterval;
    }

    public long getDateCreated() {
        return dateCreated;
    }

    public long getDateModified() {
        return dateModified;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public long getDateDue() {
        return dateDue;
    }

    public void setDateDue(long dateDue) {
        this.dateDue = dateDue;
    }

    /**
     * A new Calendar each call, so callers may move it without touching the task.
     */
    public Calendar getDateDueCal() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(dateDue);
        return cal;
    }

    public boolean isPastDue() {
        return dateDue < System.currentTimeMillis();
    }

    public String getgID() {
        return gID;
    }

    public String getNotes() {
        return notes;
    }

    public boolean isOngoing() {
        return isOngoing;
    }

    public void setIsOngoing(boolean isOngoing) {
        this.isOngoing = isOngoing;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getDueDateTime() {
        return dueDateTime;
    }

    /**
     * Two objects for the same row are the same task.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Task && ((Task) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
