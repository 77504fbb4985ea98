/*
 * Implements AppDatabase on Room by building the SQLite open helper whose callback creates, drops
 * and checks the Visit table. It also registers Visit with the invalidation tracker, wipes the
 * table on demand and lazily creates one shared VisitFeedbackDao. Room calls createOpenHelper and
 * createInvalidationTracker while it sets the database up. On open, the callback stores the
 * database in mDatabase and starts change tracking before any registered callbacks run.
 * RoomOpenHelper compares the two hash strings it is given with the value kept in
 * room_master_table to detect a schema mismatch.
 */
package com.welronor.appointment_module;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

public class AppDatabase_Impl extends AppDatabase {
    /**
     * Volatile so that the unlocked null check in visitFeedbackDao sees a fully built instance
     * published by another thread.
     */
    private volatile VisitFeedbackDao _visitFeedbackDao;

    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 1 passed to the delegate must match the version declared on AppDatabase.
        SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            public void createAllTables(SupportSQLiteDatabase _db) {
                // These columns must match the expected TableInfo in validateMigration, or opening
                // the database after a migration throws.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Visit` (`pk` TEXT NOT NULL, `doctor_name` TEXT, `hospital` TEXT, `time` TEXT, `date` TEXT, `recommended` INTEGER, `recommendation_message` TEXT, PRIMARY KEY(`pk`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row 42 stores the schema identity hash that RoomOpenHelper later reads back and
                // compares with the expected one.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"a98d0e0344b48bd37cbade8df85d8996\")");
            }

            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `Visit`");
            }

            protected void onCreate(SupportSQLiteDatabase _db) {
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int _size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
                    }
                }
            }

            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase and the invalidation tracker are set up before the user callbacks run,
                // so those callbacks see a ready database.
                AppDatabase_Impl.this.mDatabase = _db;
                AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int _size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
                    }
                }
            }

            // Builds the expected shape of Visit and compares it with the table on disk. Any
            // difference in column names, types, not-null flags or primary-key position throws.
            protected void validateMigration(SupportSQLiteDatabase _db) {
                HashMap<String, TableInfo.Column> _columnsVisit = new HashMap<>(7);
                // The last argument is the column's position in the primary key, and 0 means it is
                // not part of the key, so pk is the only key column.
                _columnsVisit.put("pk", new TableInfo.Column("pk", "TEXT", true, 1));
                _columnsVisit.put("doctor_name", new TableInfo.Column("doctor_name", "TEXT", false, 0));
                _columnsVisit.put("hospital", new TableInfo.Column("hospital", "TEXT", false, 0));
                _columnsVisit.put("time", new TableInfo.Column("time", "TEXT", false, 0));
                _columnsVisit.put("date", new TableInfo.Column("date", "TEXT", false, 0));
                _columnsVisit.put("recommended", new TableInfo.Column("recommended", "INTEGER", false, 0));
                _columnsVisit.put("recommendation_message", new TableInfo.Column("recommendation_message", "TEXT", false, 0));
                HashSet<TableInfo.ForeignKey> _foreignKeysVisit = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesVisit = new HashSet<>(0);
                TableInfo _infoVisit = new TableInfo("Visit", _columnsVisit, _foreignKeysVisit, _indicesVisit);
                TableInfo _existingVisit = TableInfo.read(_db, "Visit");
                if (!_infoVisit.equals(_existingVisit)) {
                    throw new IllegalStateException("Migration didn't properly handle Visit(com.welronor.appointment_module.Visit).\n Expected:\n" + _infoVisit + "\n" + " Found:\n" + _existingVisit);
                }
            }
        }, "a98d0e0344b48bd37cbade8df85d8996", "c2e446a15286d9f64d1b7d291766bc57");
        SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    protected InvalidationTracker createInvalidationTracker() {
        // Only Visit is tracked, so observers hear only about changes to that table.
        return new InvalidationTracker(this, "Visit");
    }

    public void clearAllTables() {
        // Throws on the main thread because the delete, the checkpoint and VACUUM all block.
        super.assertNotMainThread();
        SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `Visit`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The full WAL checkpoint runs before VACUUM so the space can be reclaimed. VACUUM
            // cannot run inside a transaction, so it is skipped while an outer transaction is
            // still open.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    public VisitFeedbackDao visitFeedbackDao() {
        VisitFeedbackDao visitFeedbackDao;
        // This is the fast path, taken without the lock once the DAO exists. The second null check
        // inside the lock stops two racing threads from each creating a DAO.
        if (this._visitFeedbackDao != null) {
            return this._visitFeedbackDao;
        }
        synchronized (this) {
            if (this._visitFeedbackDao == null) {
                this._visitFeedbackDao = new VisitFeedbackDao_Impl(this);
            }
            visitFeedbackDao = this._visitFeedbackDao;
        }
        return visitFeedbackDao;
    }
}
