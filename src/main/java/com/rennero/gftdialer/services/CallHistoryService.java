package com.rennero.gftdialer.services;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.rennero.gftdialer.GFTContext;
import com.rennero.gftdialer.Util;
import com.rennero.gftdialer.db.CallHistoryQueryHelper;
import com.rennero.gftdialer.db.CallHistoryQueryHelper.CallEntry;
import com.rennero.gftdialer.models.CallStateManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CallHistoryService {

    /*
     * Sends the call log entries since the last sync, with those queued before, to SAM; what can't be sent stays
     * queued. True when nothing stays queued
     */
    public static synchronized Boolean actionAfterCall(GFTContext gftContext) {
        CallHistoryQueryHelper queryHelper = CallHistoryQueryHelper.instance(gftContext);
        Set<String> preferredSims = gftContext.getApplicationContext().getSharedPreferences("com.rennero.gftdialer.auth_key_store", Context.MODE_PRIVATE)
                .getStringSet("preferred_sim", new HashSet<String>());
        List<CallEntry> newEntries = new ArrayList<>();

        for (CallEntry entry : new CallLogHelper(gftContext).callEntriesSince(Util.getLastUpdatedTime(gftContext))) {
            if (preferredSims.isEmpty() || preferredSims.contains(entry.getSubscriptionValue())) {
                entry.setAssignTo(CallStateManager.getAssignTo(gftContext, entry.getPhoneNumber()));
                newEntries.add(entry);
            }
            Util.setLastUpdatedTime(gftContext, entry.getDateTime().getTime());
        }

        List<CallEntry> callEntries = queryHelper.readAll();
        callEntries.addAll(newEntries);
        if (callEntries.isEmpty()) {
            return true;
        }

        try {
            if (Util.isOnline(gftContext) && SamRestService.sendCallHistory(gftContext, callEntries)) {
                queryHelper.deleteAll();
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        for (CallEntry entry : newEntries) {
            ContentValues values = new ContentValues();
            values.put(CallEntry.COLUMN_NAME_PHONE_NUMBER, entry.getPhoneNumber());
            values.put(CallEntry.COLUMN_NAME_DURATION, entry.getDuration().toString());
            values.put(CallEntry.COLUMN_NAME_DATETIME, String.valueOf(entry.getDateTime().getTime()));
            values.put(CallEntry.COLUMN_NAME_CALL_TYPE, entry.getCallType().toString());
            values.put(CallEntry.COLUMN_NAME_ASSIGN_TO, entry.getAssignTo());
            queryHelper.insert(values);
        }
        return false;
    }

    public static void makeCallToNum(GFTContext gftContext, String num) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + num));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        gftContext.getApplicationContext().startActivity(intent);
    }
}
