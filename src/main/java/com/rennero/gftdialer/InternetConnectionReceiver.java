package com.rennero.gftdialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.rennero.gftdialer.services.CallHistoryService;

public class InternetConnectionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Util.isOnline(GFTContext.instance(context)) && Util.authenticatedOnce(GFTContext.instance(context))) {
            new AsyncTask<GFTContext, Void, Void>() {
                @Override
                protected Void doInBackground(GFTContext... params) {
                    GFTContext gftContext = params[0];
                    CallHistoryService.actionAfterCall(gftContext);
                    return null;
                }
            }.execute(GFTContext.instance(context));
        }
    }
}
