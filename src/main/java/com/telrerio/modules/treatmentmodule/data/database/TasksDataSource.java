package com.telrerio.modules.treatmentmodule.data.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telrerio.modules.treatmentmodule.data.Task;

import java.io.File;
import java.util.ArrayList;

/**
 * The device's store of treatment doses (tasks), with the side effects and follow-up tasks the
 * logout clears (and, through deleteAllParameters, the body vitals' measurements). One instance per
 * application; every method is synchronized because activities, AsyncTasks, services and receivers
 * all use it.
 */
public class TasksDataSource {

    private static final String DATABASE_NAME = "treatment_tasks.db";
    private static final int DATABASE_VERSION = 1;

    public static final String TABLE_TASKS = "tasks";
    public static final String TABLE_SIDE_EFFECTS = "side_effects";
    public static final String TABLE_FOL_UP_TASKS = "fol_up_tasks";
    /** Last id handed out per table, so ids (also alarm and notification ids) are never reused. */
    private static final String TABLE_IDS = "ids";

    private static final String[] TASK_COLUMNS = {"id", "name", "is_completed", "priority", "category",
            "has_date_due", "has_final_date_due", "is_repeating", "repeat_type", "repeat_interval",
            "date_created", "date_modified", "date_due", "g_id", "notes", "is_ongoing", "remarks",
            "due_datetime"};

    /** The body vitals module's store of measurements (its parameters table). */
    private static final String VITALS_DATABASE_NAME = "body_vitals.db";

    private static TasksDataSource instance;
    private final Context context;
    private final SQLiteDatabase db;

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_TASKS + " (id INTEGER PRIMARY KEY, name TEXT, is_completed INTEGER, "
                    + "priority INTEGER, category INTEGER, has_date_due INTEGER, has_final_date_due INTEGER, "
                    + "is_repeating INTEGER, repeat_type INTEGER, repeat_interval INTEGER, date_created INTEGER, "
                    + "date_modified INTEGER, date_due INTEGER, g_id TEXT, notes TEXT, is_ongoing INTEGER, "
                    + "remarks TEXT, due_datetime TEXT)");
            db.execSQL("CREATE TABLE " + TABLE_SIDE_EFFECTS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "treatment_name TEXT, side_effect TEXT, date INTEGER)");
            db.execSQL("CREATE TABLE " + TABLE_FOL_UP_TASKS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "name TEXT, date_due INTEGER, notes TEXT)");
            db.execSQL("CREATE TABLE " + TABLE_IDS + " (table_name TEXT PRIMARY KEY, last_id INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private TasksDataSource(Context context) {
        this.context = context;
        db = new Helper(context).getWritableDatabase();
    }

    public static synchronized TasksDataSource getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new TasksDataSource(app);
        }
        return instance;
    }

    /**
     * The next id for the table: one past the largest ever handed out or stored, never reused.
     */
    public synchronized int getNextID(String table) {
        int last = 0;
        Cursor c = db.query(TABLE_IDS, new String[]{"last_id"}, "table_name = ?", new String[]{table}, null, null, null);
        if (c.moveToFirst()) {
            last = c.getInt(0);
        }
        c.close();
        if (TABLE_TASKS.equals(table)) {
            Cursor m = db.rawQuery("SELECT MAX(id) FROM " + TABLE_TASKS, null);
            if (m.moveToFirst() && !m.isNull(0)) {
                last = Math.max(last, m.getInt(0));
            }
            m.close();
        }
        ContentValues values = new ContentValues();
        values.put("table_name", table);
        values.put("last_id", last + 1);
        db.insertWithOnConflict(TABLE_IDS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return last + 1;
    }

    public synchronized void addTask(Task task) {
        db.insert(TABLE_TASKS, null, toValues(task));
    }

    public synchronized void updateTask(Task task) {
        db.update(TABLE_TASKS, toValues(task), "id = ?", new String[]{String.valueOf(task.getID())});
    }

    public synchronized void deleteTask(Task task) {
        db.delete(TABLE_TASKS, "id = ?", new String[]{String.valueOf(task.getID())});
    }

    /**
     * The task with this id, or null when there is none (an alarm may outlive its task).
     */
    public synchronized Task getTask(int id) {
        Cursor c = db.query(TABLE_TASKS, TASK_COLUMNS, "id = ?", new String[]{String.valueOf(id)}, null, null, null);
        Task task = c.moveToFirst() ? fromCursor(c) : null;
        c.close();
        return task;
    }

    /**
     * Every task in the order they were added.
     */
    public synchronized ArrayList<Task> getAllTasks() {
        ArrayList<Task> tasks = new ArrayList<>();
        Cursor c = db.query(TABLE_TASKS, TASK_COLUMNS, null, null, null, null, "id ASC");
        while (c.moveToNext()) {
            tasks.add(fromCursor(c));
        }
        c.close();
        return tasks;
    }

    public synchronized void deleteAllTasks() {
        db.delete(TABLE_TASKS, null, null);
    }

    public synchronized void deleteAllSideEffectsOfTreatment(String treatmentName) {
        db.delete(TABLE_SIDE_EFFECTS, "treatment_name = ?", new String[]{treatmentName});
    }

    public synchronized void deleteAllSideEffects() {
        db.delete(TABLE_SIDE_EFFECTS, null, null);
    }

    public synchronized void deleteAllFolUpTasks() {
        db.delete(TABLE_FOL_UP_TASKS, null, null);
    }

    /**
     * Clears the body vitals' measurements, kept by that module in its own database.
     */
    public synchronized void deleteAllParameters() {
        File file = context.getDatabasePath(VITALS_DATABASE_NAME);
        if (file.exists()) {
            SQLiteDatabase vitals = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            vitals.delete("parameters", null, null);
            vitals.close();
        }
    }

    private static ContentValues toValues(Task t) {
        ContentValues v = new ContentValues();
        v.put("id", t.getID());
        v.put("name", t.getName());
        v.put("is_completed", t.isCompleted() ? 1 : 0);
        v.put("priority", t.getPriority());
        v.put("category", t.getCategory());
        v.put("has_date_due", t.hasDateDue() ? 1 : 0);
        v.put("has_final_date_due", t.hasFinalDateDue() ? 1 : 0);
        v.put("is_repeating", t.isRepeating() ? 1 : 0);
        v.put("repeat_type", t.getRepeatType());
        v.put("repeat_interval", t.getRepeatInterval());
        v.put("date_created", t.getDateCreated());
        v.put("date_modified", t.getDateModified());
        v.put("date_due", t.getDateDue());
        v.put("g_id", t.getgID());
        v.put("notes", t.getNotes());
        v.put("is_ongoing", t.isOngoing() ? 1 : 0);
        v.put("remarks", t.getRemarks());
        v.put("due_datetime", t.getDueDateTime());
        return v;
    }

    private static Task fromCursor(Cursor c) {
        return new Task(c.getInt(0), c.getString(1), c.getInt(2) != 0, c.getInt(3), c.getInt(4),
                c.getInt(5) != 0, c.getInt(6) != 0, c.getInt(7) != 0, c.getInt(8), c.getInt(9),
                c.getLong(10), c.getLong(11), c.getLong(12), c.getString(13), c.getString(14),
                c.getInt(15) != 0, c.getString(16), c.getString(17));
    }
}
