package com.rennero.gftdialer;

import android.Manifest;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.rennero.gftdialer.models.CallStateManager;
import com.rennero.gftdialer.services.CallHistoryService;
import com.rennero.gftdialer.services.CallLogHelper;

public class GFTPhoneListener extends PhoneStateListener {

    private Context context;
    private static boolean isRegistered;

    GFTPhoneListener(Context context) {
        this.context = context;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        GFTContext gftContext = GFTContext.instance(this.context);

        if (Util.authenticatedOnce(gftContext) && Util.checkPermissions(this.context,
                new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG})) {
            if (state == TelephonyManager.CALL_STATE_RINGING && !Util.isEmpty(incomingNumber)) {
                Log.e("onCallStateChanged", "CALL_STATE_RINGING");
                showPopup(gftContext, incomingNumber);
                CallStateManager.addCall(gftContext, incomingNumber);
            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK && (CallStateManager.getOutgoingCallNumber(gftContext) != null || !Util.isEmpty(incomingNumber))) {
                String outgoingCallNumber = Util.isEmpty(incomingNumber) ? CallStateManager.getOutgoingCallNumber(gftContext) : incomingNumber;
                Log.e("onCallStateChanged", "CALL_STATE_OFFHOOK");
                showPopup(gftContext, outgoingCallNumber);
                CallStateManager.addCall(gftContext, outgoingCallNumber);
            } else if (state == TelephonyManager.CALL_STATE_IDLE && CallStateManager.count(gftContext) > 0) {
                sendCallHistory();
            }

            CallStateManager.setOutgoingCallNumber(gftContext, null);
        }
    }

    private void showPopup(GFTContext gftContext, String phoneNumber) {
        WindowManager windowManager = WindowManager.instance(gftContext);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this.context)) {
                windowManager.showDialog(phoneNumber);
            }
        } else {
            Log.e("sendCallHistory", "showPopup");
            windowManager.showDialog(phoneNumber);
        }
    }

    /*
    * Actions, when phone state is in IDLE
    */
    private void sendCallHistory() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                Util.sleep();
                GFTContext gftContext = GFTContext.instance(context);
                CallLogHelper callLogHelper = new CallLogHelper(gftContext);
                WindowManager windowManager = WindowManager.instance(gftContext);
                if(windowManager.getDialog() == null){
                    windowManager.showDialog(callLogHelper.lastCall().getPhoneNumber());
                }
                windowManager.setIdleState();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Replace ACRA's uncaught exception handler with the default one for this thread
                Util.overrideACRAUncaughtException(context);

                // Syncs the call history
                CallHistoryService.actionAfterCall(GFTContext.instance(context));

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                GFTContext gftContext = GFTContext.instance(context);
                CallLogHelper callLogHelper = new CallLogHelper(gftContext);
                CallStateManager.deleteCall(gftContext, callLogHelper.lastCall().getPhoneNumber());
            }
        }.execute();
    }

    public void register() {
        try{
            if(!isRegistered) {
                Log.e("sendCallHistory", "register");
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                telephonyManager.listen(this, PhoneStateListener.LISTEN_CALL_STATE);
            }
        } finally {
            isRegistered = true;
        }
    }

    public boolean unregister() {
        if(isRegistered) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
            isRegistered = false;
            return true;
        }

        return false;
    }
}
