/*
 * Stores and reads call records in a single SQLite table through the database handles inherited
 * from GFTQueryHelper. The create and drop statements define the table, insert and deleteAll write
 * to it, and readAll turns every row into a CallEntry. Every column is stored as text, so
 * CallEntry's constructors turn the text back into numbers and a Date when a row is read.
 */
package com.rennero.gftdialer.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.rennero.gftdialer.GFTContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final public class CallHistoryQueryHelper extends GFTQueryHelper {
    private static final String TEXT_TYPE = " TEXT";
    private static final String COMMA_SEP = ",";
    /**
     * _ID from BaseColumns is declared INTEGER PRIMARY KEY, which SQLite treats as the rowid, so
     * it gets a value on insert when the ContentValues leave it out.
     */
    public static String SQL_CREATE_ENTRIES = "CREATE TABLE " + CallEntry.TABLE_NAME +
            " (" + CallEntry._ID + " INTEGER PRIMARY KEY," +
            CallEntry.COLUMN_NAME_PHONE_NUMBER + TEXT_TYPE + COMMA_SEP +
            CallEntry.COLUMN_NAME_DURATION + TEXT_TYPE + COMMA_SEP +
            CallEntry.COLUMN_NAME_DATETIME + TEXT_TYPE + COMMA_SEP +
            CallEntry.COLUMN_NAME_ASSIGN_TO + TEXT_TYPE + COMMA_SEP +
            CallEntry.COLUMN_NAME_CALL_TYPE + TEXT_TYPE + " )";
    public static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + CallEntry.TABLE_NAME;

    private CallHistoryQueryHelper(GFTContext gftContext) {
        super(gftContext);
    }

    /**
     * The constructor is private, so objects come only from here, and each call builds a new
     * helper with its own database helper.
     */
    public static CallHistoryQueryHelper instance(GFTContext gftContext) {
        return new CallHistoryQueryHelper(gftContext);
    }

    /**
     * The null column hack means an empty ContentValues makes SQLite reject the row, and the
     * returned row id (or -1 on failure) is ignored.
     */
    public void insert(ContentValues values) {
        getWriteableDatabase().insert(
                CallEntry.TABLE_NAME,
                null,
                values
        );
    }

    /**
     * Every query argument is null, so this selects all columns of all rows with no ORDER BY, and
     * the list follows whatever order SQLite returns.
     */
    public List<CallEntry> readAll() {

        String[] proj = null;
        String sel = null;
        String[] selArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = null;
        String limit = null;

        Cursor cursor = getReadableDatabase().query(
                CallEntry.TABLE_NAME,
                proj,
                sel,
                selArgs,
                groupBy,
                having,
                orderBy,
                limit
        );

        List<CallEntry> callEntries = new ArrayList<>();

        while (cursor.moveToNext()) {
            // The values are read in the five-argument constructor's order (phone, duration,
            // datetime, call type, assign to), not the table's column order, so the constructor
            // can parse each one by position.
            CallEntry entry = new CallEntry(
                    field(cursor, CallEntry.COLUMN_NAME_PHONE_NUMBER),
                    field(cursor, CallEntry.COLUMN_NAME_DURATION),
                    field(cursor, CallEntry.COLUMN_NAME_DATETIME),
                    field(cursor, CallEntry.COLUMN_NAME_CALL_TYPE),
                    field(cursor, CallEntry.COLUMN_NAME_ASSIGN_TO)
            );

            callEntries.add(entry);
        }

        // The cursor is closed only after the loop has copied every row into plain objects, so the
        // returned list stays usable afterwards.
        cursor.close();

        return callEntries;
    }

    public void deleteAll() {
        // A null where clause removes every row but keeps the table, unlike SQL_DELETE_ENTRIES,
        // which drops it.
        getWriteableDatabase().delete(
                CallEntry.TABLE_NAME, null, null
        );
    }

    /**
     * Looks the column up by name on each call, so callers do not depend on the column positions
     * in the result set.
     */
    private String field(Cursor cursor, String field) {
        return cursor.getString(cursor.getColumnIndex(field));
    }

    public static class CallEntry implements BaseColumns {

        public static final String TABLE_NAME = "call_history";
        public static final String COLUMN_NAME_PHONE_NUMBER = "phone_number";
        public static final String COLUMN_NAME_DURATION = "duration";
        public static final String COLUMN_NAME_DATETIME = "datetime";
        public static final String COLUMN_NAME_ASSIGN_TO = "assign_to";
        public static final String COLUMN_NAME_CALL_TYPE = "call_type";

        private String phoneNumber;
        private Integer duration;
        private Date dateTime;
        private Integer callType;

        private String subscriptionValue;
        private String subscriptionColumnName;
        private String assignTo;

        /**
         * The text columns are parsed here: duration "42" becomes 42, and datetime "1700000000000"
         * is read as epoch milliseconds for the Date. Null or non-numeric text throws
         * NumberFormatException.
         */
        public CallEntry(String phoneNumber, String duration, String dateTime, String callType) {
            this.phoneNumber = phoneNumber;
            this.duration = Integer.valueOf(duration);
            this.dateTime = new Date(Long.valueOf(dateTime));
            this.callType = Integer.valueOf(callType);
            this.subscriptionColumnName = null;
            this.subscriptionValue = null;
            this.assignTo = null;
        }

        /**
         * Parses the same way as the four-argument constructor and also keeps assignTo. Both
         * constructors leave the subscription fields null until their setters are called.
         */
        public CallEntry(String phoneNumber, String duration, String dateTime, String callType, String assignTo) {
            this.phoneNumber = phoneNumber;
            this.duration = Integer.valueOf(duration);
            this.dateTime = new Date(Long.valueOf(dateTime));
            this.callType = Integer.valueOf(callType);
            this.assignTo = assignTo;
            this.subscriptionColumnName = null;
            this.subscriptionValue = null;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public Integer getDuration() {
            return duration;
        }

        public Date getDateTime() {
            return dateTime;
        }

        public Integer getCallType() {
            return callType;
        }

        public String getSubscriptionValue() {
            return subscriptionValue;
        }

        public String getSubscriptionColumnName() {
            return subscriptionColumnName;
        }

        public void setSubscriptionValue(String subscriptionValue) {
            this.subscriptionValue = subscriptionValue;
        }

        public void setSubscriptionColumnName(String subscriptionColumnName) {
            this.subscriptionColumnName = subscriptionColumnName;
        }

        public String getAssignTo() {
            return assignTo;
        }

        public void setAssignTo(String assignTo) {
            this.assignTo = assignTo;
        }

        @Override
        public String toString() {
            return "CallEntry{" +
                    "phoneNumber='" + phoneNumber + '\'' +
                    ", duration=" + duration +
                    ", dateTime=" + dateTime +
                    ", callType=" + callType +
                    ", subscriptionValue='" + subscriptionValue + '\'' +
                    ", subscriptionColumnName='" + subscriptionColumnName + '\'' +
                    '}';
        }
    }

}
