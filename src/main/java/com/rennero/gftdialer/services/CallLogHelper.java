package com.rennero.gftdialer.services;

import android.database.Cursor;
import android.provider.CallLog;

import com.rennero.gftdialer.GFTContext;
import com.rennero.gftdialer.db.CallHistoryQueryHelper.CallEntry;

import java.util.ArrayList;
import java.util.List;

/*
 * Reads the phone's call log
 */
public class CallLogHelper {

    private GFTContext gftContext;

    public CallLogHelper(GFTContext gftContext) {
        this.gftContext = gftContext;
    }

    public CallEntry lastCall() {
        List<CallEntry> callEntries = query(null, null, CallLog.Calls.DATE + " DESC");
        return callEntries.isEmpty() ? null : callEntries.get(0);
    }

    public List<CallEntry> callEntriesSince(long time) {
        return query(CallLog.Calls.DATE + " > ?", new String[]{String.valueOf(time)}, CallLog.Calls.DATE + " ASC");
    }

    private List<CallEntry> query(String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = gftContext.getApplicationContext().getContentResolver().query(CallLog.Calls.CONTENT_URI,
                null, selection, selectionArgs, sortOrder);
        List<CallEntry> callEntries = new ArrayList<>();

        while (cursor.moveToNext()) {
            CallEntry entry = new CallEntry(
                    cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER)),
                    cursor.getString(cursor.getColumnIndex(CallLog.Calls.DURATION)),
                    cursor.getString(cursor.getColumnIndex(CallLog.Calls.DATE)),
                    cursor.getString(cursor.getColumnIndex(CallLog.Calls.TYPE)));
            entry.setSubscriptionColumnName(CallLog.Calls.PHONE_ACCOUNT_ID);
            entry.setSubscriptionValue(cursor.getString(cursor.getColumnIndex(CallLog.Calls.PHONE_ACCOUNT_ID)));
            callEntries.add(entry);
        }

        cursor.close();
        return callEntries;
    }
}
