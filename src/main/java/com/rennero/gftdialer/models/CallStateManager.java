package com.rennero.gftdialer.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.rennero.gftdialer.GFTContext;

import java.util.HashSet;
import java.util.Set;

/*
 * The calls in progress, kept in preferences since each phone state broadcast reaches a new receiver
 */
public class CallStateManager {

    public static void addCall(GFTContext gftContext, String phoneNumber) {
        Set<String> calls = getCalls(gftContext);
        calls.add(phoneNumber);
        getSharedPreferences(gftContext).edit().putStringSet("calls", calls).commit();
    }

    public static void deleteCall(GFTContext gftContext, String phoneNumber) {
        Set<String> calls = getCalls(gftContext);
        calls.remove(phoneNumber);
        getSharedPreferences(gftContext).edit().putStringSet("calls", calls).remove("assign_to_" + phoneNumber).commit();
    }

    public static int count(GFTContext gftContext) {
        return getCalls(gftContext).size();
    }

    public static String getOutgoingCallNumber(GFTContext gftContext) {
        return getSharedPreferences(gftContext).getString("outgoingCallNumber", null);
    }

    public static void setOutgoingCallNumber(GFTContext gftContext, String phoneNumber) {
        getSharedPreferences(gftContext).edit().putString("outgoingCallNumber", phoneNumber).commit();
    }

    public static void assignCalls(GFTContext gftContext, String phoneNumber, String groupId) {
        getSharedPreferences(gftContext).edit().putString("assign_to_" + phoneNumber, groupId).commit();
    }

    public static String getAssignTo(GFTContext gftContext, String phoneNumber) {
        return getSharedPreferences(gftContext).getString("assign_to_" + phoneNumber, null);
    }

    private static Set<String> getCalls(GFTContext gftContext) {
        return new HashSet<>(getSharedPreferences(gftContext).getStringSet("calls", new HashSet<String>()));
    }

    private static SharedPreferences getSharedPreferences(GFTContext gftContext) {
        return gftContext.getApplicationContext().getSharedPreferences("com.rennero.gftdialer.call_state", Context.MODE_PRIVATE);
    }
}
