package start;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import nativeengine.NativeEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the engine-driven app as Android would, with Robolectric as the host: the launcher
 * activity of AndroidManifest.xml is created, started and resumed, and its window gains focus.
 * Then it prints what the screen holds and what the app told the native engine (stand-in,
 * stubs/nativeengine).
 * Run: mvn -B -q test -Dtest=EngineAppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class EngineAppStart {
    @Test
    public void start() throws Exception {
        NativeEngine.clear();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        String name = launch.getComponent().getClassName();
        System.out.println("Launcher activity of " + pkg + ": " + name);
        // as on a device, the shown window then gains focus
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launch)
                .setup().windowFocusChanged(true).get();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Screen of " + activity.getClass().getSimpleName() + ":");
        print(activity.getWindow().getDecorView(), "  ");
        System.out.println("The engine was told:");
        for (NativeEngine.Call call : NativeEngine.calls()) {
            System.out.println("  " + call);
        }
    }

    private static void print(View view, String indent) {
        System.out.println(indent + view.getClass().getName() + " " + view.getWidth() + "x" + view.getHeight()
                + (view.getVisibility() == View.VISIBLE ? "" : " (not visible)"));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
