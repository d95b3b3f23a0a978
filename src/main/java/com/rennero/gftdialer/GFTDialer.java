package com.rennero.gftdialer;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.CallLog;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.util.Log;

import com.rennero.gftdialer.services.CallHistoryService;

import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova plugin exposing call log, SIM and dialer actions
 */
public class GFTDialer extends CordovaPlugin {

    public static final String LOG_TAG = "PushPlugin";

    private static CordovaWebView gWebView;
    private static CallbackContext pushContext;
    private static Bundle gCachedExtras = null;

    private Context getApplicationContext(){
        return cordova.getActivity().getApplicationContext();
    }

    /*
     * Will be called by cordova to execute any phone call related activities based on the action
     */
    @Override
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext) {
        Log.v(LOG_TAG, "execute: action=" + action);
        
        if (action.equals("init")) {
            init(data);
        } else if(action.equals("delete")) {
            storeAuthInfo("", "", false);
        } else if(action.equals("siminfo")){
            simInfo(callbackContext);
        } else if(action.equals("setsim")){
            setSim(data);
            callbackContext.success();
        } else if(action.equals("sync")) {
            Boolean result = CallHistoryService.actionAfterCall(GFTContext.instance(getApplicationContext()));
            if(result){
                callbackContext.success();
            } else {
                callbackContext.error("Problem in syncing");
            }
        } else if(action.equals("lastcall")) {
            callbackContext.success(lastCall());
        } else if(action.equals("makeCall")) {
            makeCall(data);
        }
        
        return true;
    }

    private void setSim(JSONArray data) {
        try {
            SharedPreferences.Editor sharedPreferencesEditor = getSharedPreferences().edit();
            HashSet<String> preferredSims = new HashSet<>();
            for(int i = 0; i < data.length(); i++){
                preferredSims.add(data.getString(i));
            }

            sharedPreferencesEditor.putStringSet("preferred_sim", preferredSims);
            sharedPreferencesEditor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void simInfo(CallbackContext callbackContext) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            callbackContext.error("Device not supported");
        } else {
            SubscriptionManager subscriptionManager = SubscriptionManager.from(getApplicationContext());
            List<SubscriptionInfo> activeSubscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();
            JSONArray jsonArray = new JSONArray();
            for(int i=0; activeSubscriptionInfoList != null && i < activeSubscriptionInfoList.size(); i++){
                jsonArray.put(String.valueOf(activeSubscriptionInfoList.get(i).getSubscriptionId())); //subscriptionId of SIM1 & SIM2
            }

            JSONObject result = new JSONObject();
            try {
                result.put("sim_subscription_ids", jsonArray);
                result.put("preferred_sim", new JSONArray(getSharedPreferences().getStringSet("preferred_sim", new HashSet<String>())));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            callbackContext.success(result);
        }
    }

    private SharedPreferences getSharedPreferences() {
        return this.getApplicationContext().getSharedPreferences("com.rennero.gftdialer.auth_key_store", Context.MODE_PRIVATE);
    }

    private void init(JSONArray data) {
        try {
            ComponentName component = new ComponentName(cordova.getActivity().getApplicationContext(), PhoneCallReceiver.class);
            int status = cordova.getActivity().getApplicationContext().getPackageManager().getComponentEnabledSetting(component);

            if (data.getJSONObject(0).getBoolean("callHistoryEnabled") == true) {
                storeAuthInfo(data.getJSONObject(0).getString("authToken"),
                        data.getJSONObject(0).getString("authKey"),
                        data.getJSONObject(0).getBoolean("callHistoryEnabled"));
                storeAssignToGroup(data.getJSONObject(0).getJSONArray("assignToGroup"));
                storeApiContext(data.getJSONObject(0).getString("apiContext"));

                if(data.getJSONObject(0).getBoolean("otpRequired") == true) {
                    Util.setLastUpdatedTime(GFTContext.instance(getApplicationContext()), new Date().getTime());
                }

                if (!isMyServiceRunning(PhoneStateListenerService.class, cordova.getActivity().getApplicationContext())) {
                    cordova.getActivity().getApplicationContext().startService(new Intent(cordova.getActivity(), PhoneStateListenerService.class));

                    if(status == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                        cordova.getActivity().getApplicationContext().getPackageManager().
                                setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                    }
                }
            } else {
                if (isMyServiceRunning(PhoneStateListenerService.class, cordova.getActivity().getApplicationContext())) {
                    cordova.getActivity().getApplicationContext().stopService(new Intent(cordova.getActivity(), PhoneStateListenerService.class));

                    if (status == PackageManager.COMPONENT_ENABLED_STATE_ENABLED || status == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
                        cordova.getActivity().getApplicationContext().getPackageManager().
                                setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private boolean isMyServiceRunning(Class<?> serviceClass, Context ctx) {
        ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void makeCall(JSONArray data) {
        try {
            CallHistoryService.makeCallToNum(GFTContext.instance(getApplicationContext()), data.getJSONObject(0).getString("num"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void storeApiContext(String apiContext){
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString("apiContext", apiContext);
        editor.apply();
    }

    private void storeAuthInfo(String authToken, String authKey, boolean callhistoryenabled) {
        SharedPreferences.Editor sharedPreferencesEditor = getSharedPreferences().edit();
        sharedPreferencesEditor.putString("authToken", authToken);
        sharedPreferencesEditor.putString("authKey", authKey);
        sharedPreferencesEditor.putBoolean("callHistoryEnabled", callhistoryenabled);

        sharedPreferencesEditor.apply();
    }

    private void storeAssignToGroup(JSONArray assignToGroups) {
        SharedPreferences.Editor sharedPreferencesEditor = getSharedPreferences().edit();
        sharedPreferencesEditor.putString("assignToGroup", assignToGroups.toString());
        sharedPreferencesEditor.apply();
    }

    private JSONObject lastCall() {
        Cursor managedCursor = getApplicationContext().getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, CallLog.Calls.DATE + " DESC");

        JSONObject jsonObject = new JSONObject();
        if (!managedCursor.moveToNext()) {
            return jsonObject;
        }

        try {
            for (String col : managedCursor.getColumnNames()){
                jsonObject.put(col, managedCursor.getString(managedCursor.getColumnIndex(col)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
    }

    /*
     * This will be called by cordova when the application state changes to pause
     */
    @Override
    public void onPause(boolean multitasking) {
        super.onPause(multitasking);
    }

    /*
     * This will be called by cordova when the application state changes to resume
     */
    @Override
    public void onResume(boolean multitasking) {
        super.onResume(multitasking);
    }

    /* 
     * This will be called by cordova when the application is about to be destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
