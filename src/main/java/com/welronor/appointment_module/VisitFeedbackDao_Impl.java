/*
 * Maps Visit objects to and from the `Visit` table through Room's support SQLite API. The
 * constructor builds four reusable statements: an insert that binds seven columns in a fixed
 * order, a delete keyed on pk, an update that rebinds all seven columns plus pk for its WHERE
 * clause, and a delete that clears the whole table. Each write method wraps its statement in a
 * database transaction. That transaction is committed only when the statement returns without
 * throwing. The nullable Boolean recommended is stored as the integer 1, the integer 0 or NULL,
 * and getLastVisit reads it back the same way.
 */
package com.welronor.appointment_module;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

@SuppressWarnings("unchecked")
public class VisitFeedbackDao_Impl implements VisitFeedbackDao {
  /**
   * Database that every adapter and query runs against; the transactions opened by the write
   * methods belong to this instance.
   */
  private final RoomDatabase __db;

  /**
   * Binds a Visit into the seven-column insert; used only by insertAll.
   */
  private final EntityInsertionAdapter __insertionAdapterOfVisit;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfVisit;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfVisit;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public VisitFeedbackDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR ABORT means a row that breaks a table constraint fails the statement with an
    // exception. That exception leaves insertAll before the transaction is marked successful.
    this.__insertionAdapterOfVisit = new EntityInsertionAdapter<Visit>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `Visit`(`pk`,`doctor_name`,`hospital`,`time`,`date`,`recommended`,`recommendation_message`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Visit value) {
        // Parameter indexes are 1-based and follow the INSERT column list. Each nullable String is
        // bound with bindNull instead of being passed to bindString, which rejects null.
        if (value.getPk() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPk());
        }
        if (value.getDoctor_name() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDoctor_name());
        }
        if (value.getHospital() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getHospital());
        }
        if (value.getTime() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTime());
        }
        if (value.getDate() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDate());
        }
        // recommended has three states: true binds 1, false binds 0 and null binds NULL. A missing
        // answer therefore stays distinct from a no.
        final Integer _tmp;
        if (value.getRecommended() == null) {
          _tmp = null;
        } else {
          _tmp = value.getRecommended() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp);
        }
        if (value.getRecommendationMessage() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getRecommendationMessage());
        }
      }
    };
    // Deletes only the row whose pk matches the Visit's pk; the other fields are ignored.
    this.__deletionAdapterOfVisit = new EntityDeletionOrUpdateAdapter<Visit>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Visit` WHERE `pk` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Visit value) {
        // A null pk binds NULL, and `pk = NULL` matches no row in SQL, so nothing is deleted.
        if (value.getPk() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPk());
        }
      }
    };
    // Uses eight parameters. The first seven set every column, pk included, and the eighth selects
    // the row by that same pk, so the key is rewritten to its own value.
    this.__updateAdapterOfVisit = new EntityDeletionOrUpdateAdapter<Visit>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `Visit` SET `pk` = ?,`doctor_name` = ?,`hospital` = ?,`time` = ?,`date` = ?,`recommended` = ?,`recommendation_message` = ? WHERE `pk` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Visit value) {
        if (value.getPk() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPk());
        }
        if (value.getDoctor_name() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDoctor_name());
        }
        if (value.getHospital() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getHospital());
        }
        if (value.getTime() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTime());
        }
        if (value.getDate() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDate());
        }
        final Integer _tmp;
        if (value.getRecommended() == null) {
          _tmp = null;
        } else {
          _tmp = value.getRecommended() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp);
        }
        if (value.getRecommendationMessage() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getRecommendationMessage());
        }
        // Index 8 is the WHERE pk. A null pk binds NULL, which matches no row, so the update
        // changes nothing.
        if (value.getPk() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getPk());
        }
      }
    };
    // One shared statement object; the acquire and release calls in deleteAll let it be reused
    // rather than compiled again on each call.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM visit";
        return _query;
      }
    };
  }

  /**
   * All visits are inserted in one transaction. If any insert throws, endTransaction runs without
   * setTransactionSuccessful, and every row from this call is rolled back.
   */
  @Override
  public void insertAll(Visit... visits) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfVisit.insert(visits);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * A Visit with no matching pk changes nothing and does not throw.
   */
  @Override
  public void delete(Visit visit) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfVisit.handle(visit);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(Visit visit) {
    __db.beginTransaction();
    try {
      __updateAdapterOfVisit.handle(visit);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The statement is acquired before the transaction begins. It is released in finally, after
    // endTransaction, so it goes back for reuse even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public Visit getLastVisit() {
    // Ascending pk order with LIMIT 1 yields the smallest pk. When the table holds a single row,
    // as storeNewVisit leaves it, that row is the result.
    final String _sql = "SELECT * FROM visit ORDER BY pk LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are looked up by name once before reading; a missing column throws
      // IllegalArgumentException instead of reading from a wrong position.
      final int _cursorIndexOfPk = _cursor.getColumnIndexOrThrow("pk");
      final int _cursorIndexOfDoctorName = _cursor.getColumnIndexOrThrow("doctor_name");
      final int _cursorIndexOfHospital = _cursor.getColumnIndexOrThrow("hospital");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfRecommended = _cursor.getColumnIndexOrThrow("recommended");
      final int _cursorIndexOfRecommendationMessage = _cursor.getColumnIndexOrThrow("recommendation_message");
      final Visit _result;
      // An empty table gives the cursor no first row, so the method returns null rather than an
      // empty Visit.
      if(_cursor.moveToFirst()) {
        _result = new Visit();
        _result.setPk(_cursor.getString(_cursorIndexOfPk));
        _result.setDoctor_name(_cursor.getString(_cursorIndexOfDoctorName));
        _result.setHospital(_cursor.getString(_cursorIndexOfHospital));
        _result.setTime(_cursor.getString(_cursorIndexOfTime));
        _result.setDate(_cursor.getString(_cursorIndexOfDate));
        final Integer _tmp;
        // isNull is checked first because getInt on a NULL column returns 0, which would turn an
        // unanswered recommended into false.
        if (_cursor.isNull(_cursorIndexOfRecommended)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfRecommended);
        }
        _result.setRecommended(_tmp == null ? null : _tmp != 0);
        _result.setRecommendationMessage(_cursor.getString(_cursorIndexOfRecommendationMessage));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor and the pooled query are released in finally, so an exception while mapping
      // leaks neither.
      _cursor.close();
      _statement.release();
    }
  }
}
