package com.welronor.body_vital_module.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Local store of the body vitals the user has logged. A row is written only after the server
 * accepted the reading, and removed only after the server confirmed its deletion.
 */
public class TasksDataSource {
    private static final String DATABASE_NAME = "body_vitals.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_PARAMETERS = "parameters";
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "parameter_name";
    private static final String KEY_DATE = "date";
    private static final String KEY_UNIT = "unit";
    private static final String KEY_MEASUREMENT = "measurement";

    private static TasksDataSource instance;
    private final Context context;
    private final SQLiteOpenHelper helper;

    private TasksDataSource(Context context) {
        this.context = context;
        helper = new SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE_PARAMETERS + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + KEY_NAME + " TEXT, " + KEY_DATE + " INTEGER, " + KEY_UNIT + " TEXT, " + KEY_MEASUREMENT + " TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * One store per application; called from fragments and from the main thread only.
     */
    public static synchronized TasksDataSource getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new TasksDataSource(app);
        }
        return instance;
    }

    /**
     * Every stored reading of one parameter, in the order they were logged. Never null.
     */
    public static ArrayList<ParameterTask> getParameter(Context context, String parameterName) {
        ArrayList<ParameterTask> tasks = new ArrayList<>();
        Cursor cursor = getInstance(context).helper.getReadableDatabase().query(TABLE_PARAMETERS,
                new String[]{KEY_ID, KEY_DATE, KEY_MEASUREMENT}, KEY_NAME + " = ?", new String[]{parameterName},
                null, null, KEY_ID);
        try {
            while (cursor.moveToNext()) {
                tasks.add(new ParameterTask(cursor.getInt(0), cursor.getLong(1), cursor.getString(2)));
            }
        } finally {
            cursor.close();
        }
        return tasks;
    }

    /**
     * Stores one reading: its parameter, time in epoch ms, unit and value.
     */
    public static void addParameter(TasksDataSource db, String parameterName, long date, String unit, String measurement) {
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, parameterName);
        values.put(KEY_DATE, date);
        values.put(KEY_UNIT, unit);
        values.put(KEY_MEASUREMENT, measurement);
        db.helper.getWritableDatabase().insert(TABLE_PARAMETERS, null, values);
    }

    /**
     * Removes the reading with this row id; returns the number of rows removed.
     */
    public int deleteParameter(int id) {
        return helper.getWritableDatabase().delete(TABLE_PARAMETERS, KEY_ID + " = ?", new String[]{String.valueOf(id)});
    }
}
