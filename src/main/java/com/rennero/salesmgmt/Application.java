/*
 * Sets up crash reporting as the application process starts, configuring ACRA to send JSON crash
 * reports by HTTP POST and then adding user details through Util.
 */
package com.rennero.salesmgmt;

import android.content.Context;
import android.util.Log;

import com.rennero.gftdialer.Util;

import java.util.HashMap;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.config.ACRAConfiguration;
import org.acra.config.ACRAConfigurationException;
import org.acra.config.ConfigurationBuilder;
import org.acra.sender.HttpSender;

public class Application extends android.app.Application {
    @Override
    protected void attachBaseContext(Context base) {
        // attachBaseContext runs before onCreate, so ACRA is ready for later startup code; super
        // must run first to attach the context.
        super.attachBaseContext(base);
        try {
            HashMap<String, String> headers = new HashMap<>();
            // Sent as an HTTP header with each report.
            headers.put("X-KEY", "YOUR_X_KEY");
            // Reports carry only the listed fields, and the user sees a toast with the app_crash
            // text.
            ACRAConfiguration config = new ConfigurationBuilder(this)
                    .setFormUri("https://crash-collector.example/app/log_crash_data.php")
                    .setReportType(HttpSender.Type.JSON)
                    .setHttpMethod(HttpSender.Method.POST)
                    .setCustomReportContent(new ReportField[]{ReportField.APP_VERSION_CODE,
                            ReportField.APP_VERSION_NAME,ReportField.ANDROID_VERSION, ReportField.DEVICE_ID, ReportField.PACKAGE_NAME,
                            ReportField.REPORT_ID, ReportField.BUILD, ReportField.CUSTOM_DATA,
                            ReportField.STACK_TRACE})
                    .setReportingInteractionMode(ReportingInteractionMode.TOAST)
                    .setResToastText(R.string.app_crash)
                    .setHttpHeaders(headers)
                    .build();
            ACRA.init(this, config);
            // Follows ACRA.init so reporting is configured before user details are added.
            Util.addUserInfoToACRA(this);
            Log.e("MydelightLogger", "Starting application");
        } catch (ACRAConfigurationException e) {
            // On a configuration error, init is skipped and the app runs without crash reporting.
            e.printStackTrace();
        }
    }
}
