/*
 * A Room DAO for the visit table: inserts, whole-table or single-row deletes, updates, and a
 * single-row read. getLastVisit orders by pk ascending with LIMIT 1. It returns the row with the
 * smallest pk, or null when the table is empty.
 */
package com.welronor.appointment_module;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

@Dao
public interface VisitFeedbackDao {

    @Insert
    void insertAll(Visit... visits);

    @Query("DELETE FROM visit")
    void deleteAll();

    @Delete
    void delete(Visit visit);

    @Query("SELECT * FROM visit ORDER BY pk LIMIT 1")
    Visit getLastVisit();

    @Update
    void update(Visit visit);

}
