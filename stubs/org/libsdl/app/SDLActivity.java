/*
 * Stand-in for SDL2's Java activity: SDL and the native game are not rebuilt here. It logs the
 * libraries and arguments it takes at start-up and the keys that native code would receive. No
 * native code loads, so mBrokenLibraries stays false.
 */
package org.libsdl.app;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.util.Arrays;

public abstract class SDLActivity extends Activity {

    protected boolean mBrokenLibraries;

    protected abstract String[] getLibraries();

    protected abstract String[] getArguments();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("SDL", "libraries " + Arrays.toString(getLibraries()));
        Log.v("SDL", "arguments " + Arrays.toString(getArguments()));
    }

    public static void onNativeKeyDown(int keycode) {
        Log.v("SDL", "key down " + keycode);
    }

    public static void onNativeKeyUp(int keycode) {
        Log.v("SDL", "key up " + keycode);
    }
}
