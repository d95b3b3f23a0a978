package com.rennero.salesmgmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.rennero.gftdialer.GFTDialer;
import com.rennero.gftdialer.GFTPhoneListener;
import com.rennero.gftdialer.PhoneCallReceiver;
import com.rennero.gftdialer.PhoneStateListenerService;

import java.util.Collections;

import org.acra.ACRA;
import org.acra.sender.HttpSender;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's start and the plug-in's actions from the web page. */
@RunWith(RobolectricTestRunner.class)
public class GFTDialerTest {

    @Before
    public void setUp() throws Exception {
        Host.start("1", "2");
    }

    private SharedPreferences authStore() {
        return Host.application.getSharedPreferences("com.rennero.gftdialer.auth_key_store", Context.MODE_PRIVATE);
    }

    @Test
    public void appStartsWithAcraAndCordovaLoadsThePlugin() throws Exception {
        assertTrue(ACRA.isInitialised());
        assertEquals(R.string.app_crash, ACRA.getConfig().resToastText());
        assertEquals(HttpSender.Type.JSON, ACRA.getConfig().reportType());
        assertEquals(HttpSender.Method.POST, ACRA.getConfig().httpMethod());
        assertEquals("YOUR_X_KEY", ACRA.getConfig().getHttpHeaders().get("X-KEY"));
        assertEquals("", ACRA.getErrorReporter().getCustomData("authKey"));
        assertTrue(Host.activity.getWindow().getDecorView().isShown());
        assertEquals(GFTDialer.class, Host.plugin().getClass());
    }

    @Test
    public void initStoresAuthAndStartsTheListenerService() throws Exception {
        long before = System.currentTimeMillis();
        Host.exec("init", Host.initArgs("http://127.0.0.1:1", true, true));

        assertEquals("t0k3n", authStore().getString("authToken", null));
        assertEquals("http://127.0.0.1:1", authStore().getString("apiContext", null));
        assertEquals("Support", new org.json.JSONArray(authStore().getString("assignToGroup", null)).getJSONObject(1).get("name"));
        assertTrue(authStore().getLong("lastUpdatedTime", 0) >= before);
        assertTrue(PhoneStateListenerService.isRunning());
        Notification notification = shadowOf(Host.application.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("MyDelight Call service is running", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(GFTPhoneListener.class, shadowOf(Host.application.getSystemService(TelephonyManager.class)).getListener().getClass());
        assertEquals("agent-17", ACRA.getErrorReporter().getCustomData("authKey"));

        TelephonyManager telephonyManager = Host.application.getSystemService(TelephonyManager.class);
        assertTrue(((GFTPhoneListener) shadowOf(telephonyManager).getListener()).unregister());
        shadowOf(telephonyManager).setCallState(TelephonyManager.CALL_STATE_RINGING, "+919800000001");
        Host.idle();
        assertNull(Host.overlay());
        Robolectric.buildService(PhoneStateListenerService.class).create().startCommand(0, 1);
        shadowOf(telephonyManager).setCallState(TelephonyManager.CALL_STATE_RINGING, "+919800000001");
        Host.idle();
        assertNotNull(Host.overlay());
    }

    @Test
    public void initWithoutCallHistoryStopsTheServiceAndDisablesTheReceiver() throws Exception {
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(Host.application, PhoneStateListenerService.class);
        shadowOf(Host.application.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));

        Host.exec("init", Host.initArgs("http://127.0.0.1:1", false, false));

        assertEquals(PhoneStateListenerService.class.getName(), shadowOf(Host.application).getNextStoppedService().getComponent().getClassName());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, Host.application.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(Host.application, PhoneCallReceiver.class)));
    }

    @Test
    public void deleteClearsAuthSoCallsShowNoPopup() throws Exception {
        Host.exec("init", Host.initArgs("http://127.0.0.1:1", true, false));
        Host.exec("delete", "[]");
        Host.ring("+919800000001");
        assertNull(Host.overlay());
        assertEquals("", authStore().getString("authToken", null));
    }

    @Test
    public void setSimThenSimInfoAnswersActiveAndPreferredSims() throws Exception {
        assertEquals("OK \"OK\"", Host.exec("setsim", "[\"2\"]"));
        assertEquals("OK {\"sim_subscription_ids\":[\"1\",\"2\"],\"preferred_sim\":[\"2\"]}", Host.exec("siminfo", "[]"));

        shadowOf(Host.application.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfoList(null);
        assertEquals("OK {\"sim_subscription_ids\":[],\"preferred_sim\":[\"2\"]}", Host.exec("siminfo", "[]"));
    }

    @Test
    public void lastCallAnswersTheNewestRow() throws Exception {
        assertEquals("OK {}", Host.exec("lastcall", "[]"));
        Host.addCallLog(new JSONObject("{number: '+911', date: 200, duration: 5, type: 1, subscription_id: '1'}"));
        Host.addCallLog(new JSONObject("{number: '+912', date: 100, duration: 7, type: 2, subscription_id: '2'}"));
        String answer = Host.exec("lastcall", "[]");
        assertEquals("+911", new JSONObject(answer.substring(3)).getString("number"));
    }

    @Test
    public void makeCallPlacesTheCall() throws Exception {
        Host.exec("makeCall", "[{\"num\": \"+919800000001\"}]");
        Intent call = shadowOf(Host.application).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+919800000001", call.getDataString());
    }
}
