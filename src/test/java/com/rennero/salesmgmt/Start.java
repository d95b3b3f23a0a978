package com.rennero.salesmgmt;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.CallLog;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start: Android starts it with the phone's SIMs (-Dsims, empty for none) and call log (-Dcalllog), then each line of
 * -Dcalls is either a web page call into the plug-in (action and JSON args) or what the phone and its user do:
 * ring N, dial N, hangup SECONDS, pick GROUP, tap VIEW_ID (or tap dialog), online.
 * Run: mvn -q test -Dtest=Start -Dcalls=example/calls.txt -Dsims=1,2 -Dcalllog=example/call-log.txt
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        String[] sims = System.getProperty("sims", "1").split(",");
        Host.start(sims);
        System.out.println("started " + Host.application.getClass().getName() + ", " + Host.activity.getClass().getSimpleName()
                + " with plug-in " + Host.plugin().getClass().getName());
        if (System.getProperty("calllog") != null) {
            for (String row : Files.readAllLines(Paths.get(System.getProperty("calllog")))) {
                Host.addCallLog(new JSONObject(row));
            }
        }
        String number = null;
        int type = CallLog.Calls.INCOMING_TYPE;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            String[] words = line.trim().split(" ", 2);
            System.out.println("> " + line);
            if (words[0].equals("ring")) {
                number = words[1];
                type = CallLog.Calls.INCOMING_TYPE;
                Host.ring(number);
            } else if (words[0].equals("dial")) {
                number = words[1];
                type = CallLog.Calls.OUTGOING_TYPE;
                Host.dial(number);
            } else if (words[0].equals("hangup")) {
                Host.hangup(number, Integer.parseInt(words[1]), type, sims[0]);
            } else if (words[0].equals("pick")) {
                Spinner spinner = (Spinner) Host.view("spinner");
                spinner.setSelection(((ArrayAdapter<String>) spinner.getAdapter()).getPosition(words[1]));
            } else if (words[0].equals("tap")) {
                (words[1].equals("dialog") ? Host.overlay() : Host.view(words[1])).performClick();
                Host.idle();
            } else if (words[0].equals("online")) {
                Host.application.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
                Host.idle();
            } else if (!words[0].isEmpty()) {
                String answer = Host.exec(words[0], words[1]);
                System.out.println(words[0] + ": " + (answer == null ? "no answer" : answer));
            } else {
                continue;
            }
            System.out.println("overlay:" + (Host.overlay() == null ? " none" : Host.describe(Host.overlay())));
            for (Intent started; (started = shadowOf(Host.application).getNextStartedActivity()) != null; ) {
                System.out.println("started: " + started + " " + started.getExtras());
            }
        }
    }
}
