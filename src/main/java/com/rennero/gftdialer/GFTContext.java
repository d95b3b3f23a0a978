package com.rennero.gftdialer;

import android.content.Context;

public class GFTContext {

    private Context applicationContext;
    private static GFTContext context = null;

    public static GFTContext instance(Context applicationContext) {
        if(context == null) {
            context = new GFTContext(applicationContext);
        }

        return context;
    }

    public GFTContext(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public Context getApplicationContext() {
        return this.applicationContext;
    }

    public String getAppServer() {
      return this.applicationContext.getSharedPreferences("com.rennero.gftdialer.auth_key_store", Context.MODE_PRIVATE)
                      .getString("apiContext", "https://server.example");
    }
}
