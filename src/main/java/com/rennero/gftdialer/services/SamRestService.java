package com.rennero.gftdialer.services;

import android.content.Context;
import android.content.SharedPreferences;

import com.rennero.gftdialer.GFTContext;
import com.rennero.gftdialer.db.CallHistoryQueryHelper.CallEntry;
import com.rennero.gftdialer.models.GFTContact;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * The SAM server's REST API: GET contacts?phone_number= for a caller, POST call_history for the call log entries
 */
public class SamRestService {

    public static GFTContact fetchGFTContact(GFTContext gftContext, String phoneNumber) throws IOException {
        HttpURLConnection connection = open(gftContext, "contacts?phone_number=" + URLEncoder.encode(phoneNumber, "UTF-8"));
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return new GFTContact(new JSONObject(read(connection.getInputStream())));
        } catch (JSONException e) {
            throw new IOException(e);
        } finally {
            connection.disconnect();
        }
    }

    public static boolean sendCallHistory(GFTContext gftContext, List<CallEntry> callEntries) throws IOException {
        JSONArray body = new JSONArray();
        try {
            for (CallEntry entry : callEntries) {
                JSONObject json = new JSONObject();
                json.put(CallEntry.COLUMN_NAME_PHONE_NUMBER, entry.getPhoneNumber());
                json.put(CallEntry.COLUMN_NAME_DURATION, entry.getDuration());
                json.put(CallEntry.COLUMN_NAME_DATETIME, entry.getDateTime().getTime());
                json.put(CallEntry.COLUMN_NAME_CALL_TYPE, entry.getCallType());
                json.put(CallEntry.COLUMN_NAME_ASSIGN_TO, entry.getAssignTo());
                if (entry.getSubscriptionColumnName() != null) {
                    json.put(entry.getSubscriptionColumnName(), entry.getSubscriptionValue());
                }
                body.put(json);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }

        HttpURLConnection connection = open(gftContext, "call_history");
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(body.toString().getBytes("UTF-8"));
            outputStream.close();
            return connection.getResponseCode() / 100 == 2;
        } finally {
            connection.disconnect();
        }
    }

    private static HttpURLConnection open(GFTContext gftContext, String path) throws IOException {
        SharedPreferences preferences = gftContext.getApplicationContext().getSharedPreferences("com.rennero.gftdialer.auth_key_store", Context.MODE_PRIVATE);
        String server = gftContext.getAppServer();
        HttpURLConnection connection = (HttpURLConnection) new URL(server + (server.endsWith("/") ? "" : "/") + path).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setRequestProperty("authToken", preferences.getString("authToken", ""));
        connection.setRequestProperty("authKey", preferences.getString("authKey", ""));
        return connection;
    }

    private static String read(InputStream inputStream) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int count; (count = inputStream.read(chunk)) != -1; ) {
            buffer.write(chunk, 0, count);
        }
        inputStream.close();
        return buffer.toString("UTF-8");
    }
}
