package com.rennero.salesmgmt;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.providers.calllog.CallLogProvider;
import com.rennero.gftdialer.GFTContext;
import com.rennero.gftdialer.GFTDialer;
import com.rennero.gftdialer.GFTPhoneListener;
import com.rennero.gftdialer.PhoneStateListenerService;
import com.rennero.gftdialer.WindowManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

/**
 * The host's part, as Android and the phone's user do it: granted permissions, SIMs, the call log,
 * services started when the app asks, phone state broadcasts, and the web page's calls into the plug-in.
 */
public class Host {
    public static Application application;
    public static MyDelight activity;

    /** Starts the app as Android does, with the phone's SIMs and the user's grants. */
    public static void start(String... simIds) throws Exception {
        reset(GFTContext.class, "context", null);
        reset(WindowManager.class, "windowManager", null);
        reset(GFTPhoneListener.class, "isRegistered", false);
        reset(PhoneStateListenerService.class, "isRunning", false);
        application = (Application) RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.CALL_PHONE, Manifest.permission.ANSWER_PHONE_CALLS);
        ShadowSettings.setCanDrawOverlays(true);
        List<SubscriptionInfo> sims = new ArrayList<>();
        for (String simId : simIds) {
            if (!simId.isEmpty()) sims.add(SubscriptionInfoBuilder.newBuilder().setId(Integer.parseInt(simId)).buildSubscriptionInfo());
        }
        shadowOf(application.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfoList(sims.isEmpty() ? null : sims);
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(MyDelight.class).setup().get();
    }

    /** The app's singletons outlive a test's Application. */
    private static void reset(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public static GFTDialer plugin() throws Exception {
        Field appView = CordovaActivity.class.getDeclaredField("appView");
        appView.setAccessible(true);
        return (GFTDialer) ((CordovaWebView) appView.get(activity)).getPluginManager().getPlugin("GFTDialer");
    }

    public static String initArgs(String apiContext, boolean callHistoryEnabled, boolean otpRequired) {
        return "[{\"callHistoryEnabled\": " + callHistoryEnabled + ", \"authToken\": \"t0k3n\", \"authKey\": \"agent-17\","
                + " \"assignToGroup\": [{\"name\": \"Sales\", \"id\": \"7\"}, {\"name\": \"Support\", \"id\": \"9\"}],"
                + " \"apiContext\": \"" + apiContext + "\", \"otpRequired\": " + otpRequired + "}]";
    }

    /** The web page's cordova.exec(ok, fail, "GFTDialer", action, args): what comes back, or null. */
    public static String exec(String action, String args) throws Exception {
        final String[] answer = {null};
        plugin().execute(action, new JSONArray(args), new CallbackContext(action, null) {
            @Override
            public void sendPluginResult(PluginResult result) {
                answer[0] = PluginResult.Status.values()[result.getStatus()] + " " + result.getMessage();
            }
        });
        idle();
        return answer[0];
    }

    /** Runs what the main thread has queued and starts the services the app asked for. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent service; (service = shadowOf(application).getNextStartedService()) != null; ) {
            Robolectric.buildService(PhoneStateListenerService.class, service).create().startCommand(0, 1);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The phone's call state, to the manifest's receiver and to the registered listeners. */
    public static void callState(String state, int listenerState, String number) {
        application.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        idle();
        shadowOf(application.getSystemService(TelephonyManager.class)).setCallState(listenerState, number);
        idle();
    }

    public static void ring(String number) {
        callState(TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.CALL_STATE_RINGING, number);
    }

    public static void dial(String number) {
        application.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
        idle();
        callState(TelephonyManager.EXTRA_STATE_OFFHOOK, TelephonyManager.CALL_STATE_OFFHOOK, null);
    }

    /** The call ends: the phone writes it into its call log, then goes IDLE. */
    public static void hangup(String number, int duration, int type, String simId) throws Exception {
        addCallLog(new JSONObject().put("number", number).put("date", System.currentTimeMillis())
                .put("duration", duration).put("type", type).put("subscription_id", simId));
        callState(TelephonyManager.EXTRA_STATE_IDLE, TelephonyManager.CALL_STATE_IDLE, number);
    }

    public static void addCallLog(JSONObject row) throws Exception {
        ContentValues values = new ContentValues();
        for (String column : new String[]{"number", "date", "duration", "type", "subscription_id"}) {
            values.put(column, row.getString(column));
        }
        application.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
    }

    /** The overlay on screen, or null. */
    public static View overlay() {
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(application.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (((android.view.WindowManager.LayoutParams) view.getLayoutParams()).type == android.view.WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                return view;
            }
        }
        return null;
    }

    public static View view(String idName) {
        return overlay().findViewById(application.getResources().getIdentifier(idName, "id", application.getPackageName()));
    }

    /** The overlay's visible views: a TextView's text, a button's name. */
    public static String describe(View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return "";
        }
        String text = view instanceof Spinner ? " spinner=" + ((Spinner) view).getSelectedItem()
                : view instanceof TextView && view.getId() != View.NO_ID
                ? " " + application.getResources().getResourceEntryName(view.getId()) + "=" + ((TextView) view).getText() : "";
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text += describe(((ViewGroup) view).getChildAt(i));
            }
        }
        return text;
    }
}
