/*
 * Reacts to outgoing-call and phone-state broadcasts by tracking call numbers in CallStateManager
 * and showing a caller overlay through the shared WindowManager. An outgoing-call broadcast stores
 * the dialled number, and the next phone-state broadcast that passes the checks reads it and then
 * clears it. A RINGING or OFFHOOK broadcast shows the popup and adds the call. An IDLE broadcast
 * that finds added calls starts sendCallHistory, which moves the overlay to its idle state, runs
 * CallHistoryService.actionAfterCall off the main thread, and finally deletes the latest call-log
 * number from CallStateManager.
 */
package com.rennero.gftdialer;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.rennero.gftdialer.models.CallStateManager;
import com.rennero.gftdialer.services.CallHistoryService;
import com.rennero.gftdialer.services.CallLogHelper;

public class PhoneCallReceiver extends BroadcastReceiver {
    private static final String ACTION_INCOMING = "android.intent.action.PHONE_STATE";
    private static final String ACTION_OUTGOING_CALL = "android.intent.action.NEW_OUTGOING_CALL";

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences preferences = context.getSharedPreferences("com.rennero.gftdialer.auth_key_store", Context.MODE_PRIVATE);

        // A missing key reads as false, so the listener service is only started after the flag has
        // been written as true.
        boolean callHistoryEnabled = preferences.getBoolean("callHistoryEnabled", false);

        /*Start the phone state listener service when call history is enabled*/
        if(callHistoryEnabled) {
            Log.e("PhoneCallReceiver>>", "onReceive");
            // start returns without sending an intent while the service's static running flag is
            // set, so repeated broadcasts don't start it twice.
            PhoneStateListenerService.start(context);
        }

        if (ACTION_OUTGOING_CALL.equals(intent.getAction())) {
            String phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            GFTContext gftContext = GFTContext.instance(context);

            if(Util.authenticatedOnce(gftContext)) {
                // The OFFHOOK branch below falls back to this stored number when the phone-state
                // broadcast carries no incoming number.
                CallStateManager.setOutgoingCallNumber(gftContext, phoneNumber);
            }
        } else if (ACTION_INCOMING.equals(intent.getAction())) {
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            GFTContext gftContext = GFTContext.instance(context);

            if(Util.authenticatedOnce(gftContext) && Util.checkPermissions(context, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG})) {
                String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

                // Ringing with a known number shows the popup before the call is added; a ringing
                // broadcast without a number does nothing here.
                if(state.equals(TelephonyManager.EXTRA_STATE_RINGING) && !Util.isEmpty(incomingNumber)) {
                    showPopup(gftContext, incomingNumber, context);
                    CallStateManager.addCall(gftContext, incomingNumber);
                } else if(state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK) &&
                        (CallStateManager.getOutgoingCallNumber(gftContext) != null || !Util.isEmpty(incomingNumber))) {

                    // OFFHOOK is handled when an incoming number is present or an outgoing number
                    // was stored; in the outgoing case the stored number replaces the empty
                    // incoming one.
                    if(Util.isEmpty(incomingNumber)) {
                        incomingNumber = CallStateManager.getOutgoingCallNumber(gftContext);
                    }

                    showPopup(gftContext, incomingNumber, context);
                    CallStateManager.addCall(gftContext, incomingNumber);
                } else if(state.equals(TelephonyManager.EXTRA_STATE_IDLE) && CallStateManager.count(gftContext) > 0) {
                    // IDLE only acts when CallStateManager reports at least one call, which the
                    // RINGING and OFFHOOK branches add.
                    sendCallHistory(context);
                }

                // Cleared after every phone-state broadcast that passes the checks, so a dialled
                // number is used for at most one following state change.
                CallStateManager.setOutgoingCallNumber(gftContext, null);
            }
        }
    }

    /**
     * On Android M and later the popup is shown only when overlay permission is granted; on older
     * versions it is always attempted.
     */
    private void showPopup(GFTContext gftContext, String phoneNumber, Context context) {
        WindowManager windowManager = WindowManager.instance(gftContext);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(Settings.canDrawOverlays(context)) {
                windowManager.showDialog(phoneNumber);
            }
        } else {
            windowManager.showDialog(phoneNumber);
        }
    }

    private void sendCallHistory(Context context) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // onPreExecute runs on the main thread before doInBackground, so Util.sleep and
                // the call-log read finish before actionAfterCall starts.
                Util.sleep();

                GFTContext gftContext = GFTContext.instance(context);

                CallLogHelper callLogHelper = new CallLogHelper(gftContext);
                WindowManager windowManager = WindowManager.instance(gftContext);

                // If no popup exists yet, for example because none was shown during the call, one
                // is created for the newest call-log entry before switching it to the idle state.
                if(windowManager.getDialog() == null) {
                    windowManager.showDialog(callLogHelper.lastCall().getPhoneNumber());
                }

                windowManager.setIdleState();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Runs on a worker thread.
                Util.overrideACRAUncaughtException(context);
                CallHistoryService.actionAfterCall(GFTContext.instance(context));
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                GFTContext gftContext = GFTContext.instance(context);

                CallLogHelper callLogHelper = new CallLogHelper(gftContext);
                // Runs on the main thread after actionAfterCall and reads the call log again
                // instead of reusing the number from onPreExecute.
                CallStateManager.deleteCall(gftContext, callLogHelper.lastCall().getPhoneNumber());
            }
        }.execute();
    }
}
