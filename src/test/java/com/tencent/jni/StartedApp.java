package com.tencent.jni;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.main.ActivityMain;

import nativeengine.NativeEngine;

import org.junit.Before;
import org.robolectric.Robolectric;

/** The started app, as the engine finds it: ActivityMain and the JNIInterface it handed over. */
public abstract class StartedApp {
    protected ActivityMain activity;
    protected JNIInterface jni;

    @Before
    public void startApp() {
        NativeEngine.clear();
        activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        jni = activity.getJNIInterface();
    }

    /** Runs what the app posted to the main thread. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
