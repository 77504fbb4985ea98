package com.welronor.body_vital_module.database;

/**
 * One logged measurement of a body vital, as stored in the parameters table. Sorting orders
 * readings by the time they were taken, oldest first, as the trend chart plots them.
 */
public class ParameterTask implements Comparable<ParameterTask> {
    private final int id;
    private final long date;
    private final String measurement;

    public ParameterTask(int id, long date, String measurement) {
        this.id = id;
        this.date = date;
        this.measurement = measurement;
    }

    public int getId() {
        return id;
    }

    /**
     * Time of the reading in epoch milliseconds (the creation_time sent to the server).
     */
    public long getDate() {
        return date;
    }

    /**
     * The value in the parameter's first unit: a decimal, or "systolic/diastolic" for blood
     * pressure.
     */
    public String getMeasurement() {
        return measurement;
    }

    @Override
    public int compareTo(ParameterTask other) {
        return Long.compare(date, other.date);
    }
}
