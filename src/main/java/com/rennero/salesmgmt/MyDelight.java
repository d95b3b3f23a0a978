package com.rennero.salesmgmt;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

public class MyDelight extends CordovaActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUrl(launchUrl);
    }
}
