/*
 * Declares the Room database that holds the Visit table at schema version 1 and hands out its
 * feedback DAO.
 */
package com.welronor.appointment_module;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;

@Database(entities = {Visit.class}, version = 1,exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    public abstract VisitFeedbackDao visitFeedbackDao();
}
