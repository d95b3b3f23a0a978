package com.rennero.gftdialer.models;

import org.json.JSONObject;

public class GFTContact {

    private String contactName;
    private String location;
    private Double outstanding;
    private Integer issues;
    private String asa;
    private String lastSupportDatetime;
    private String lastChatDatetime;

    public GFTContact(JSONObject json) {
        this.contactName = json.optString("contact_name");
        this.location = json.optString("location");
        this.outstanding = json.optDouble("outstanding", 0);
        this.issues = json.optInt("issues");
        this.asa = json.optString("asa");
        this.lastSupportDatetime = json.optString("last_support_datetime");
        this.lastChatDatetime = json.optString("last_chat_datetime");
    }

    public String getContactName() {
        return contactName;
    }

    public String getLocation() {
        return location;
    }

    public Double getOutstanding() {
        return outstanding;
    }

    public Integer getIssues() {
        return issues;
    }

    public String getAsa() {
        return asa;
    }

    public String getLastSupportDatetime() {
        return lastSupportDatetime;
    }

    public String getLastChatDatetime() {
        return lastChatDatetime;
    }
}
