package com.calmeto.mops;

import com.calmeto.mops.common.MyApplication;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;

/**
 * Robolectric calls Application.onTerminate after every test, which no device does; the app's
 * onTerminate ends the process (destoryAll(true) calls System.exit), so the host leaves it out.
 */
@Implements(MyApplication.class)
public class NoTerminateShadow extends ShadowApplication {

    /**
     * Empty so the test JVM outlives each test, and later tests in the suite still run in the same
     * process.
     */
    @Implementation
    public void onTerminate() {
    }
}
