/*
 * Keeps one process-wide overlay showing a GFTCallerDialog, wrapping the system window manager. It
 * holds the current dialog and whether its view is attached (viewDisplaying). showDialog detaches
 * any previous dialog before creating and rendering a new one. refresh updates an attached view or
 * attaches it, and delete detaches it. The dialog gets this instance in its constructor.
 */
package com.rennero.gftdialer;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;

public class WindowManager {
    private static WindowManager windowManager;
    private android.view.WindowManager androidWindowManager;
    private GFTCallerDialog dialog;
    private Boolean viewDisplaying = false;
    private String phoneNumber = null;

    private GFTContext gftContext;

    private WindowManager(GFTContext gftContext) {
        this.gftContext = gftContext;
        this.androidWindowManager = (android.view.WindowManager)gftContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Lazily created on first call; later calls return the same instance and ignore their
     * gftContext argument.
     */
    public static WindowManager instance(GFTContext gftContext) {
        if(windowManager == null) {
            windowManager = new WindowManager(gftContext);
        }

        return windowManager;
    }

    public void showDialog(String phoneNumber) {
        // Null or empty numbers leave the current dialog untouched.
        if (phoneNumber == null || phoneNumber.length() == 0) {
            return;
        }

        if(dialog != null) {
            // Detaching the old view first keeps at most one dialog attached through this
            // instance.
            this.delete(dialog);
        }

        this.phoneNumber = phoneNumber;
        dialog = new GFTCallerDialog(gftContext, this, phoneNumber);
        dialog.render();
    }

    public void setIdleState() {
        // Only an unassigned dialog is switched to follow-up; refresh then updates its layout or
        // attaches it if it was never shown.
        if(dialog != null && !dialog.isAssigned()) {
            dialog.setFollowup(true);
            this.refresh(dialog);
        }
    }

    public GFTCallerDialog getDialog() {
        return dialog;
    }

    public void addView(GFTCallerDialog dialog) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Without overlay permission nothing is attached and viewDisplaying stays false, so a
            // later refresh tries addView again.
            if(Settings.canDrawOverlays(gftContext.getApplicationContext())) {
                androidWindowManager.addView(dialog.getDialog(), getLayoutParams());
                viewDisplaying = true;
            }
        } else {
            androidWindowManager.addView(dialog.getDialog(), getLayoutParams());
            viewDisplaying = true;
        }
    }

    public void refresh(GFTCallerDialog dialog) {
        if(viewDisplaying) {
            try {
                // updateViewLayout throws IllegalArgumentException for a view not attached to this
                // window manager; it is logged instead of propagated.
                androidWindowManager.updateViewLayout(dialog.getDialog(), getLayoutParams());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        } else {
            addView(dialog);
        }
    }

    public void delete(GFTCallerDialog dialog) {
        try {
            // Removing a view that isn't attached throws IllegalArgumentException, which is
            // ignored; the flag is cleared either way.
            androidWindowManager.removeView(dialog.getDialog());
        } catch (IllegalArgumentException e) {}

        viewDisplaying = false;
    }

    private android.view.WindowManager.LayoutParams getLayoutParams() {
        int windowType;

        // Apps targeting O and later must use TYPE_APPLICATION_OVERLAY for overlays; older
        // versions use TYPE_SYSTEM_ERROR.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            windowType = android.view.WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            windowType = android.view.WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }

        // Full width and content height; the flags show the overlay over the lock screen and let
        // touches outside it reach windows behind.
        return new android.view.WindowManager.LayoutParams(
                android.view.WindowManager.LayoutParams.MATCH_PARENT,
                android.view.WindowManager.LayoutParams.WRAP_CONTENT,
                windowType,
                android.view.WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT
        );
    }
}
