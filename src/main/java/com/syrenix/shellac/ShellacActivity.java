/*
 * Runs an SDL-based native program inside an Android activity, supplying the native library list
 * and resource-defined arguments. After the base setup, it forwards system back gestures as back
 * key presses on API 33+. It also reports display-cutout safe insets to native code on every
 * layout change. On destroy it unregisters the back callback and ends the process when the
 * activity is finishing.
 */
package com.syrenix.shellac;

import android.os.Build;
import android.os.Bundle;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowInsets;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import org.libsdl.app.SDLActivity;

public class ShellacActivity extends SDLActivity {

    @Override
    protected String[] getLibraries() {
        return new String[]{"SDL2", "scusi"};
    }

    @Override
    protected String[] getArguments() {
        return getResources().getStringArray(R.array.scusi_arguments);
    }

    private OnBackInvokedCallback mBackCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Native libraries failed to load; skip the rest of the setup.
        if(mBrokenLibraries) {
            return;
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33 and later the back gesture goes to this callback, so native code receives
            // it as a back key.
            mBackCallback = new OnBackInvokedCallback() {
                public void onBackInvoked() {
                    // A down then an up event, so the native side sees one full key press.
                    onNativeKeyDown(KeyEvent.KEYCODE_BACK);
                    onNativeKeyUp(KeyEvent.KEYCODE_BACK);
                }
            };
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT, mBackCallback);
        }

        // Fires on each layout change, such as rotation, so the native side always gets the
        // current cutout.
        getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(
                View v, int left, int top, int right, int bottom,
                int oldLeft, int oldTop, int oldRight, int oldBottom
            ) {
                reportSafeInsets(v);
            }
        });
    }

    /**
     * Reports all zeros when the API is below 28, the root insets are null, or there is no cutout.
     */
    private void reportSafeInsets(View v) {
        int left=0;
        int top=0;
        int right=0;
        int bottom=0;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets insets = v.getRootWindowInsets();
            DisplayCutout cutout = insets!=null ? insets.getDisplayCutout() : null;
            if(cutout != null) {
                left = cutout.getSafeInsetLeft();
                top = cutout.getSafeInsetTop();
                right = cutout.getSafeInsetRight();
                bottom = cutout.getSafeInsetBottom();
            }
        }

        // The native symbol may be unavailable; ignore that case.
        try {
            nativeSafeInsets(left, top, right, bottom);
        } catch(UnsatisfiedLinkError e) {}
    }

    private static native void nativeSafeInsets(int left, int top, int right, int bottom);

    @Override
    protected void onDestroy() {
        // The callback is only non-null if it was registered in onCreate.
        if(mBackCallback != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(mBackCallback);
            }
        }

        // Read before super.onDestroy() so the exit decision uses the state at entry.
        boolean finishing = isFinishing();

        super.onDestroy();

        // Terminate the process once the activity is finishing.
        if(finishing) {
            System.exit(0);
        }
    }
}
