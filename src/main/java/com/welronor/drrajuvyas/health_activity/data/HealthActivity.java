package com.welronor.drrajuvyas.health_activity.data;

/**
 * One upcoming item (a treatment task or an appointment) as the home pager and the upcoming
 * activities list show it: a label, the time text, its time in millis, its type and, for the
 * pager, its date text.
 */
public class HealthActivity {

    private String name;
    private String time;
    private long timeMillis;
    private ActivityType type;
    private String date;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public long getTimeMillis() {
        return timeMillis;
    }

    public void setTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
    }

    public ActivityType getType() {
        return type;
    }

    public void setType(ActivityType type) {
        this.type = type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
