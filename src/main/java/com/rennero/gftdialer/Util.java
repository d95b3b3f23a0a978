package com.rennero.gftdialer;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telecom.TelecomManager;
import android.util.Log;

import org.acra.ACRA;

public class Util {

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean checkPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean authenticatedOnce(GFTContext gftContext) {
        return !isEmpty(getSharedPreferences(gftContext.getApplicationContext()).getString("authToken", ""));
    }

    public static boolean isOnline(GFTContext gftContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) gftContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void setLastUpdatedTime(GFTContext gftContext, long time) {
        getSharedPreferences(gftContext.getApplicationContext()).edit().putLong("lastUpdatedTime", time).commit();
    }

    public static long getLastUpdatedTime(GFTContext gftContext) {
        return getSharedPreferences(gftContext.getApplicationContext()).getLong("lastUpdatedTime", 0);
    }

    /*
     * Gives the phone time to write the ended call into its call log
     */
    public static void sleep() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public static void addUserInfoToACRA(Context context) {
        SharedPreferences preferences = getSharedPreferences(context);
        ACRA.getErrorReporter().putCustomData("authKey", preferences.getString("authKey", ""));
        ACRA.getErrorReporter().putCustomData("apiContext", preferences.getString("apiContext", ""));
    }

    /*
     * Uncaught exceptions of the calling thread are logged as Java does by default, not reported by ACRA
     */
    public static void overrideACRAUncaughtException(Context context) {
        Thread.currentThread().setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                Log.e("MydelightLogger", "Exception in thread " + thread.getName(), throwable);
            }
        });
    }

    public static void disconnectCall() {
        Context context = GFTContext.instance(null).getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            telecomManager.endCall();
        }
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("com.rennero.gftdialer.auth_key_store", Context.MODE_PRIVATE);
    }
}
