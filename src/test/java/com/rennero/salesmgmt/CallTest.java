package com.rennero.salesmgmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.rennero.gftdialer.GFTContext;
import com.rennero.gftdialer.db.CallHistoryQueryHelper;
import com.rennero.gftdialer.models.CallStateManager;
import com.rennero.sam.SamServer;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

/** The call popup with SAM's details, its actions, and the call history sync. */
@RunWith(RobolectricTestRunner.class)
public class CallTest {
    private HttpServer sam;
    private int port;

    @Before
    public void setUp() throws Exception {
        Host.start("1", "2");
        SamServer.callHistory.clear();
        sam = SamServer.start(0, "example/contacts.json");
        port = sam.getAddress().getPort();
    }

    @After
    public void tearDown() {
        sam.stop(0);
    }

    private void init() throws Exception {
        Host.exec("init", Host.initArgs("http://127.0.0.1:" + port, true, false));
    }

    private String text(String idName) {
        return ((TextView) Host.view(idName)).getText().toString();
    }

    private int queued() {
        return CallHistoryQueryHelper.instance(GFTContext.instance(Host.application)).readAll().size();
    }

    @Test
    public void ringingCallShowsTheContactFromSam() throws Exception {
        init();
        Host.ring("+919800000001");
        assertEquals("Asha Traders", text("contact_name"));
        assertEquals("Chennai", text("location"));
        assertEquals("12500.5", text("outs_value"));
        assertEquals("2", text("issue_value"));
        assertEquals("2026-12-09 17:40", text("recent_chat"));
        assertEquals(View.GONE, Host.view("warningLayout").getVisibility());
    }

    @Test
    public void warningShowsWhenSamHasNoContactOrCannotBeReached() throws Exception {
        init();
        Host.ring("+919800000005");
        assertEquals("+919800000005", text("contact_name"));
        assertEquals(View.VISIBLE, Host.view("warningLayout").getVisibility());

        sam.stop(0);
        Host.ring("+919800000001");
        assertEquals("+919800000001", text("contact_name"));
        assertTrue(text("warning").startsWith("Unable to reach SAM"));
    }

    @Test
    public void noPopupWithoutOverlayOrPhonePermissions() throws Exception {
        init();
        ShadowSettings.setCanDrawOverlays(false);
        Host.ring("+919800000001");
        assertNull(Host.overlay());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(Host.application).denyPermissions(Manifest.permission.READ_CALL_LOG);
        Host.ring("+919800000001");
        assertNull(Host.overlay());
    }

    @Test
    public void listenerShowsPopupForAnOutgoingCall() throws Exception {
        init();
        Host.application.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "+919800000002"));
        Host.idle();
        shadowOf(Host.application.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "");
        Host.idle();
        assertEquals("Bala Stores", text("contact_name"));
        assertEquals(1, CallStateManager.count(GFTContext.instance(Host.application)));
    }

    @Test
    public void assignedGroupGoesWithTheCallHistoryAfterTheCall() throws Exception {
        init();
        Host.ring("+919800000001");
        Host.overlay().performClick();
        Spinner spinner = (Spinner) Host.view("spinner");
        assertEquals(View.VISIBLE, spinner.getVisibility());
        spinner.setSelection(spinner.getSelectedItem().equals("Support") ? 0 : 1);
        String group = spinner.getSelectedItem().equals("Support") ? "9" : "7";
        Host.view("assign").performClick();
        assertNull(Host.overlay());

        Host.hangup("+919800000001", 65, 1, "1");
        assertEquals(1, SamServer.callHistory.size());
        JSONObject entry = SamServer.callHistory.get(0);
        assertEquals("+919800000001", entry.getString("phone_number"));
        assertEquals(group, entry.getString("assign_to"));
        assertEquals(65, entry.getInt("duration"));
        assertEquals(0, queued());
        assertEquals(0, CallStateManager.count(GFTContext.instance(Host.application)));
    }

    @Test
    public void assignWithoutGroupsLeavesThePopupOpen() throws Exception {
        JSONArray args = new JSONArray(Host.initArgs("http://127.0.0.1:" + port, true, false));
        args.getJSONObject(0).put("assignToGroup", new JSONArray());
        Host.exec("init", args.toString());
        Host.ring("+919800000001");
        Host.overlay().performClick();
        Host.view("assign").performClick();
        assertEquals("Asha Traders", text("contact_name"));
        assertNull(CallStateManager.getAssignTo(GFTContext.instance(Host.application), "+919800000001"));
    }

    @Test
    public void followupAfterTheCallOpensMyDelight() throws Exception {
        init();
        Host.ring("+919800000001");
        Host.hangup("+919800000001", 20, 1, "1");
        Host.view("followup").performClick();
        Intent followup = shadowOf(Host.application).getNextStartedActivity();
        assertEquals(MyDelight.class.getName(), followup.getComponent().getClassName());
        assertTrue(followup.getBooleanExtra("CALL_FOLLOWUP", false));
        assertNull(Host.overlay());
    }

    @Test
    public void syncKeepsTheQueueWithoutSamAndSendsItWhenBackOnline() throws Exception {
        init();
        sam.stop(0);
        Host.addCallLog(new JSONObject("{number: '+911', date: 100, duration: 5, type: 1, subscription_id: '1'}"));
        assertEquals("ERROR \"Problem in syncing\"", Host.exec("sync", "[]"));
        assertEquals(1, queued());

        sam = SamServer.start(port, "example/contacts.json");
        Host.application.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        Host.idle();
        assertEquals(0, queued());
        assertEquals("+911", SamServer.callHistory.get(0).getString("phone_number"));
    }

    @Test
    public void syncSendsOnlyNewEntriesOnThePreferredSim() throws Exception {
        Host.addCallLog(new JSONObject("{number: '+910', date: 100, duration: 5, type: 1, subscription_id: '1'}"));
        Host.exec("init", Host.initArgs("http://127.0.0.1:" + port, true, true));
        Host.exec("setsim", "[\"1\"]");
        long now = System.currentTimeMillis();
        Host.addCallLog(new JSONObject().put("number", "+911").put("date", now + 1).put("duration", 5).put("type", 1).put("subscription_id", "1"));
        Host.addCallLog(new JSONObject().put("number", "+912").put("date", now + 2).put("duration", 5).put("type", 1).put("subscription_id", "2"));
        assertEquals("OK \"OK\"", Host.exec("sync", "[]"));
        assertEquals(1, SamServer.callHistory.size());
        assertEquals("+911", SamServer.callHistory.get(0).getString("phone_number"));
        assertEquals("1", SamServer.callHistory.get(0).getString("subscription_id"));
    }
}
