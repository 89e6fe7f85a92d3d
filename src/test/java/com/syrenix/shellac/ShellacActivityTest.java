package com.syrenix.shellac;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.app.Application.ActivityLifecycleCallbacks;
import android.window.OnBackInvokedCallback;
import android.window.WindowOnBackInvokedDispatcher;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.syrenix.shellac", shadows = ShellacActivityTest.ShadowShellac.class)
public class ShellacActivityTest {

    @Implements(ShellacActivity.class)
    public static class ShadowShellac extends ShadowActivity {
        /**
         * Static, so it outlives a test; it also holds values from the layout pass during setup.
         */
        static int[] insets;

        @Implementation
        protected static void nativeSafeInsets(int left, int top, int right, int bottom) {
            insets = new int[]{left, top, right, bottom};
        }
    }

    private ActivityController<ShellacActivity> controller;
    private ShellacActivity activity;
    private WindowOnBackInvokedDispatcher dispatcher;

    @Before
    public void start() {
        // The host's part, as Debian's aapt can't put enableOnBackInvokedCallback in the manifest.
        ShadowApplication.setEnableOnBackInvokedCallback(true);
        controller = Robolectric.buildActivity(ShellacActivity.class).setup();
        activity = controller.get();
        // The activity's back callback is registered on this view-root dispatcher, so
        // getTopCallback reaches it.
        dispatcher = activity.getWindow().getDecorView().getViewRootImpl().getOnBackInvokedDispatcher();
    }

    private static List<String> sdlLog() {
        // Messages keep log order: the libraries and arguments entries from onCreate always come
        // first.
        return ShadowLog.getLogsForTag("SDL").stream().map(item -> item.msg).toList();
    }

    @Test
    public void launchHandsSdlTheLibrariesAndArguments() {
        String[] arguments = activity.getResources().getStringArray(R.array.scusi_arguments);
        assertEquals(List.of("libraries [SDL2, scusi]", "arguments " + Arrays.toString(arguments)), sdlLog());
    }

    @Test
    public void backGestureSendsOneBackKeyPress() {
        dispatcher.getTopCallback().onBackInvoked();
        // Index 2 skips the two start-up entries; 4 is KeyEvent.KEYCODE_BACK.
        assertEquals(List.of("key down 4", "key up 4"), sdlLog().subList(2, 4));
    }

    @Test
    public void layoutChangeReportsZeroInsetsWithoutCutout() {
        // Cleared so that a value left over from setup cannot satisfy the check.
        ShadowShellac.insets = null;
        activity.getWindow().getDecorView().layout(0, 0, 1, 1);
        // new int[4] is all zeros, as expected when there is no display cutout.
        assertArrayEquals(new int[4], ShadowShellac.insets);
    }

    @Test
    public void destroyWithoutFinishingUnregistersTheBackCallback() {
        // Slot 0 is the top callback before destroy; the proxy fills slot 1 during
        // onActivityDestroyed. An array is used because the lambda cannot assign a local.
        OnBackInvokedCallback[] top = {dispatcher.getTopCallback(), null};
        activity.registerActivityLifecycleCallbacks((ActivityLifecycleCallbacks) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[]{ActivityLifecycleCallbacks.class}, (proxy, method, args) ->
                method.getName().equals("onActivityDestroyed") ? top[1] = dispatcher.getTopCallback() : null));
        controller.destroy();
        assertNotSame(top[0], top[1]);
    }
}
