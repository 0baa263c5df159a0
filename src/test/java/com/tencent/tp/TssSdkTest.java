/*
 * Checks under Robolectric that ReflectionHelper.createDexLoader depends on the SDK being
 * initialized with an application. Before that it returns null. After TssSdk.initialize and an
 * SdkInitTask run, the runtime holds the app context and the task's id. Each new loader creates
 * the app's "files" data directory and chains onto the previous loader as its parent.
 */
package com.tencent.tp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TssSdkTest {

    @Test
    public void initializedSdkGivesTheDexLoaderItsDataFolder() {
        Application app = RuntimeEnvironment.getApplication();
        // With a null application, creating a loader yields null and nothing is set up.
        TssSdk.initialize(null, null);
        assertNull(ReflectionHelper.createDexLoader("/nowhere/ext.jar", null));

        TssSdk.initialize(app, "00ff");
        // The task's id "0a1b" replaces the "00ff" passed to initialize, as the id assertion below
        // confirms.
        new SdkInitTask("0a1b").run();
        assertSame(app, TssSdkRuntime.getAppContext());
        assertEquals("0a1b", TssSdk.id);

        File files = new File(app.getApplicationInfo().dataDir, "files");
        assertFalse(files.exists());
        ClassLoader first = ReflectionHelper.createDexLoader("/nowhere/ext.jar", null);
        assertTrue(files.isDirectory());
        ClassLoader second = ReflectionHelper.createDexLoader("/nowhere/ext2.jar", null);
        // The newest loader is the last element of dexLoaders, and its parent is the one made
        // before it.
        assertSame(first, second.getParent());
        assertSame(second, ReflectionHelper.dexLoaders.lastElement());
        // Lookups go through the newest dex loader, whose parent chain reaches the app's classes.
        assertSame(TaskRecord.class, ReflectionHelper.loadClass2("com/tencent/tp/TaskRecord"));
    }
}
